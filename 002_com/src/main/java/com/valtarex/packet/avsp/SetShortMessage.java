/*
 * Base request that carries one two-byte value at the start of an eight-byte payload, with a fixed
 * 16-byte packet length. Subclasses fix the type code and label, and setData reads the value from
 * offset 0.
 */
package com.valtarex.packet.avsp;

public class SetShortMessage extends RequestPacket {

    protected int m_value;

    protected String m_description;

    public SetShortMessage(int type, String description, int av) {
        super(type);
        m_packetLength = 16;
        m_value = av;
        m_description = description;
    }

    public void setData(byte[] hdr, byte[] data) {
        m_value = getShort(data, 0);
    }

    public String getDisplayString() {
        return m_description + "(" + m_value + ")";
    }

    public int getLength() {
        return 16;
    }

    public byte[] getPayload() {
        // Bytes 2 to 7 of the payload stay zero.
        byte[] data = new byte[8];
        setShort(m_value, data, 0);
        return data;
    }

}

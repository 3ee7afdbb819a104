/*
 * Base request that carries one byte argument in an eight-byte payload with a fixed 16-byte packet
 * length. Subclasses supply the type code and the label that getDisplayString shows next to the
 * value.
 */
package com.valtarex.packet.avsp;

/**
 * All messages that have a single 1 byte argument
 */
public class SetByteMessage extends RequestPacket {

    protected byte m_value;

    protected String m_description;

    public SetByteMessage(int type, String description, byte av) {
        super(type);
        m_packetLength = 16;
        m_value = av;
        m_description = description;
    }

    public void setValue(byte b) {
        m_value = b;
    }

    public void setData(byte[] hdr, byte[] data) {
        // Only the first payload byte is read, and the mask and cast leave it unchanged, so 0xFF
        // is stored as -1.
        m_value = (byte) (data[0] & 0xff);
    }

    public String getDisplayString() {
        return m_description + "(" + m_value + ")";
    }

    public String toString() {
        return getDisplayString();
    }

    public int getLength() {
        return 16;
    }

    public byte[] getPayload() {
        // Bytes 1 to 7 of the payload stay zero.
        byte[] data = new byte[8];
        data[0] = m_value;
        return data;
    }
}

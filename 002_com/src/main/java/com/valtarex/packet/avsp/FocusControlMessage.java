/*
 * Carries a single focus flag in both directions: setData decodes it from byte 0 and getPayload
 * encodes it back, so the two must stay in step.
 */
package com.valtarex.packet.avsp;

public class FocusControlMessage extends AvspPacket {
    boolean m_hasFocus;

    public FocusControlMessage() {
        super(TYPE_FOCUS_CONTROL);
        // 16 is the whole packet length; getPayload supplies eight of those bytes.
        m_packetLength = 16;
    }

    public FocusControlMessage(boolean hasFocus) {
        super(TYPE_FOCUS_CONTROL);
        m_hasFocus = hasFocus;
        m_packetLength = 16;
    }

    public void setData(byte[] hdr, byte[] data) {
        // Masking with 0xff makes any nonzero byte count as focus, including 0x80-0xFF, which a
        // signed comparison would treat as negative.
        m_hasFocus = ((data[0] & 0xff) > 0);
    }

    public boolean getHasFocus() {
        return m_hasFocus;
    }

    public void setHasFocus(boolean hasFocus) {
        m_hasFocus = hasFocus;
    }

    public byte[] getPayload() {
        byte buf[] = new byte[8];
        buf[0] = (byte) (m_hasFocus ? 1 : 0);
        buf[1] = 0;
        buf[2] = 0;
        buf[3] = 0;
        buf[4] = 0;
        buf[5] = 0;
        buf[6] = 0;
        buf[7] = 0;
        return buf;
    }

    public String getDisplayString() {
        return "FocusControl";
    }

}

package com.valtarex.kvm.avsp.message;

/**
 * Used for controlling focused window on the
 * KVM client.
 */
public class FocusControlMessage extends AvspPacket
{
    /**
     * Creates a Focus control message
     */
    public FocusControlMessage()
    {
        // Both constructors use packet id 520 and a length of 16; the no-argument form leaves the
        // focus flag false.
        super(520);
        m_packetLength = 16;
    }

    /**
     * Creates a Focus control message
     *
     * @param hasFocus true if target has focus
     */
    public FocusControlMessage(boolean hasFocus)
    {
        super(520);
        m_hasFocus = hasFocus;
        m_packetLength = 16;
    }

    /**
     * Sets data
     */
    public void setData(byte[] header, byte[] payload)
    {
        // Any nonzero byte 0 means focus; the other payload bytes are ignored.
        m_hasFocus = (payload[0] & 0xff) > 0;
    }

    /**
     * Returns a boolean indicating whether target is
     * in focus.
     */
    public boolean getHasFocus()
    {
        return m_hasFocus;
    }

    /**
     * Sets a boolean indicating whether target is in focus.
     */
    public void setHasFocus(boolean hasFocus)
    {
        m_hasFocus = hasFocus;
    }

    /**
     * Returns payload
     *
     * @return payload
     */
    public byte[] getPayload()
    {
		byte[] result = new byte[8];
		// Unlike the DVC set flag, true is written as 1 here. The zero writes that follow only
		// repeat the default contents of a new array.
		result[0] = m_hasFocus ? (byte)1 : (byte)0;
		result[1] = 0;
		result[2] = 0;
		result[3] = 0;
		result[4] = 0;
		result[5] = 0;
		result[6] = 0;
		result[7] = 0;
        return result;
    }

    /**
     * Returns the display string
     *
     * @return dispaly string
     */
    public String getDisplayString()
    {
        return "FocusControl";
    }

    /** flag indicating whether target has focus */
    boolean m_hasFocus;
}

package com.valtarex.kvm.avsp.message;

/**
 * Mouse acceleration response.
 */
public class MouseAccelResponse extends ResponsePacket
{
    /**
     * Creates MouseAccel response.
     */
    public MouseAccelResponse()
    {
        super(33026);
    }

    /**
     * Sets data
     * @param header header
     * @param payload payload
     */
    public void setData(byte[] header, byte[] payload)
    {
        // The mode comes from byte 0 and lies in 0 to 255.
        m_mouseAccelMode = (byte) ((payload[0] & 0xff));
    }

    /**
     * Returns mouse acceleration
     *
     * @return mouse acceleration
     */
    public int getMouseAccelerationMode()
    {
        return m_mouseAccelMode;
    }

    /**
     * Returns header
     *
     * @return header
     */
    public byte[] getHeader()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns payload
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns display string.
     *
     * @return display string
     */
    public String getDisplayString()
    {
        return "MouseAccelResponse";
    }

    /** The mouse acceleration mode */
    int m_mouseAccelMode;
}

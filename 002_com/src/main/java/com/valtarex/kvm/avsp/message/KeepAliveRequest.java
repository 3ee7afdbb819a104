package com.valtarex.kvm.avsp.message;

/**
 * A keepAlive packet.
 */
public class KeepAliveRequest extends RequestPacket
{
    /**
     * Creates a KeepAlive packet
     */
    public KeepAliveRequest()
    {
        // Packet id 1024 with a fixed 16-byte length.
        super(1024);
        m_packetLength = 16;
    }

    /**
     * Sets data
     *
     * @param header header
     * @param payload payload
     */
    public void setData(byte[] header, byte[] payload)
    {
    }

    /**
     * Returns payload
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        // The same 8-byte array is returned on every call, so a caller that writes into it changes
        // later payloads.
        return m_emptyBuffer;
    }

    /**
     * Returns the display string
     *
     * @return dispaly string
     */
    public String getDisplayString()
    {
        return "KeepAlive";
    }

    /** empty buffer */
    byte[] m_emptyBuffer = new byte[8];
}

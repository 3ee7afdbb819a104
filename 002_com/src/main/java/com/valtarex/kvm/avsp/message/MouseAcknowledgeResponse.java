package com.valtarex.kvm.avsp.message;

/**
 * Mouse Acknowledge response from the KVM server.
 */
public class MouseAcknowledgeResponse extends ResponsePacket
{
    /**
     * Creates MouseAcknowledge response
     */
    public MouseAcknowledgeResponse()
    {
        super(33025);
    }

    /**
     * Sets the data as a result of raw 
     * socket data.
     * @param header the header
     * @param payload the payload
     */
    public void setData(byte[] header, byte[] payload)
    {
        // The count comes from byte 0 and lies in 0 to 255.
        m_ackCount = (byte) ((payload[0] & 0xff));
    }

    /**
     * Returns ack count
     *
     * @return ack count
     */
    public int getAckCount()
    {
        return m_ackCount;
    }

    /**
     * Returns header (not implemented)
     *
     * @return header
     */
    public byte[] getHeader()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns payload (not implemented)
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
        return "MouseAcknowledgeResponse";
    }

    /** Packet acknowledgement count. */
    int m_ackCount;
}

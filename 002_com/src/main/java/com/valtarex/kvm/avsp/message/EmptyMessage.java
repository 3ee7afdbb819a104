package com.valtarex.kvm.avsp.message;

/**
 * Message for a placeholder.
 */
public class EmptyMessage extends RequestPacket
{
    /**
     * Creates an EmptyMessage
     *
     * @param packetId  packet id
     * @param description description
     */
    public EmptyMessage(int packetId, String description)
    {
        super(packetId);
        // The length is fixed at 16 whatever the packet id, and getLength also returns 16.
        m_packetLength = 16;
        m_description = description;
    }

    /**
     * Sets data
     * @param header header
     * @param payload payload
     */
    public void setData(byte[] header, byte[] payload)
    {
    }

    /**
     * Returns the display string which is
     * the description passed to the constructor.
     * @return display string
     */
    public String getDisplayString()
    {
        return m_description;
    }

    /**
     * Returns length
     * @return length
     */
    public int getLength()
    {
        return 16;
    }

    /**
     * Returns payload
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        // Each call returns a new zeroed 8-byte payload, so callers can't change a shared buffer.
        return new byte[8];
    }

    /** The description */
    protected String m_description;
}

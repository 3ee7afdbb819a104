package com.valtarex.kvm.avsp.message;

/**
 * Get available servers is used to get the
 * available servers in the KVM Switch.
 */
public class GetAvailableServersMessage extends AvspPacket
{
    /**
     * Creates a Get available servers message
     */
    public GetAvailableServersMessage()
    {
        // A fixed 16-byte request with an all-zero payload.
        super(1056);
        m_packetLength = 16;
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
     * Returns payload
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        return new byte[8];
    }

    /**
     * This returns "GetAvailableServers" as its display string.
     */
    public String getDisplayString()
    {
        return "GetAvailableServers";
    }

}

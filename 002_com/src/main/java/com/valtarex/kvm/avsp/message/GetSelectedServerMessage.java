package com.valtarex.kvm.avsp.message;

/**
 * 
 * GetSelectedServerMessage asks for the current selected
 * server of the KVM switch.
 *
 */
public class GetSelectedServerMessage extends AvspPacket
{
    /**
     * Creates a GetSelected server message
     */
    public GetSelectedServerMessage()
    {
        // Packet id 1058 with a fixed 16-byte length and an all-zero payload.
        super(1058);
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
     * Returns payload.
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        return new byte[8];
    }

    /**
     * This shares its display string with GetAvailableServersMessage, so the two look the same in
     * log output.
     */
    public String getDisplayString()
    {
        return "GetAvailableServers";
    }

}

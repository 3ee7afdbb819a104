package com.valtarex.packet.avsp;

/**
 * Sent first on the video connection: the client's and the appliance's random numbers from the
 * login, so that the appliance can join the video connection to its session. 16 bytes in all.
 */
public class VideoChannelAuthenticationRequest extends RequestPacket
{
    int m_clientRandom;

    int m_applianceRandom;

    public VideoChannelAuthenticationRequest()
    {
        super(TYPE_VIDEO_CHANNEL_AUTH_REQUEST);
        // 16 is the header plus the 8-byte payload of getPayload.
        m_packetLength = 16;
    }

    public void setClientRandom(int clientRandom)
    {
        m_clientRandom = clientRandom;
    }

    public void setApplianceRandom(int applianceRandom)
    {
        m_applianceRandom = applianceRandom;
    }

    public void setData(byte[] header, byte[] payload)
    {
        // The payload must hold at least 8 bytes: the client random at 0, then the appliance
        // random at 4, the same order getPayload writes.
        m_clientRandom = getInt(payload, 0);
        m_applianceRandom = getInt(payload, 4);
    }

    public byte[] getPayload()
    {
        byte[] buffer = new byte[8];
        // setInt returns the next free index, here 4.
        int index = setInt(m_clientRandom, buffer, 0);
        setInt(m_applianceRandom, buffer, index);
        return buffer;
    }

    public String getDisplayString()
    {
        return "Video Channel Authentication";
    }
}

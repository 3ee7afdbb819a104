/*
 * Holds a connect flag carried in the first payload byte, where 0 means connected and any other
 * value means not connected. getPayload writes the same encoding back into an 8-byte payload.
 */
package com.valtarex.packet.avsp;

public class VideoConnectStatusResponse extends ResponsePacket
{
    boolean m_isConnected;

    public VideoConnectStatusResponse()
    {
        super(TYPE_VIDEO_CONNECT_STATUS);
        m_packetLength = 16;
    }

    public void setData(byte[] headerBuffer, byte[] packetBuffer)
    {
        // Inverted sense: 0 means connected, so a byte of 1 gives false.
        m_isConnected = (packetBuffer[0] == 0);
        // Also prints each parsed status to standard output.
        System.out.println(" Video connect status: " + m_isConnected);
    }

    public boolean isConnected()
    {
        return m_isConnected;
    }

    public void setIsConnected(
        boolean connected)
    {
        m_isConnected = connected;
    }

    @Override
    public byte[] getPayload()
    {
        byte[] rc = new byte[8];

        if (m_isConnected) {
            rc[0] = 0;
        }
        else {
            rc[0] = 1;
        }

        return rc;
    }

    public String getDisplayString()
    {
        return "Video Connect Status";
    }
}

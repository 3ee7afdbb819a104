/*
 * Holds whether video is connected, decoding it from or encoding it into the first of 8 payload
 * bytes. A zero byte means connected and any other value disconnected.
 */
package com.valtarex.kvm.avsp.message;

public class VideoConnectStatusResponse extends ResponsePacket
{
    boolean m_isConnected;

    public VideoConnectStatusResponse()
    {
        super(132);        
        m_packetLength = 0x10;
    }

    @Override
    public void setData(byte[] header, byte[] payload)
    {
        // Any nonzero first byte counts as not connected; the result is also printed to standard
        // output.
        m_isConnected = payload[0] == 0;
        System.out.println(" Video connect status: " + m_isConnected);
    }
    
    
    public boolean isConnected()
    {
        return m_isConnected;
    }
    
    public void setIsConnected(boolean isConnected)
    {
        m_isConnected = isConnected;
    }

    public byte[] getPayload()
    {
        byte[] payload = new byte[8];
        
        // Mirrors setData: connected writes 0, disconnected writes 1, so a round trip keeps the
        // value.
        payload[0] = m_isConnected ? (byte)0x00 : (byte)0x01;
        
        return payload;
    }

    public String getDisplayString()
    {
        return "Video Connect Status";
    }
}

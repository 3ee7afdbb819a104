/*
 * Holds video data received in a response packet. setData strips the first 8 bytes and keeps the
 * rest, and the packet cannot be serialized.
 */
package com.valtarex.packet.avsp;

public class AndersonVideoPacket extends ResponsePacket
{
    byte[] m_videoData;
    
    public AndersonVideoPacket( int id )
    {
        super( id );
    }
    
    @Override public void setData( byte[] header, byte[] data )
    {      
        // the first 8 bytes of the data are skipped
        m_videoData = new byte[ data.length - 8 ];
        System.arraycopy( data, 8, m_videoData, 0, m_videoData.length );
    }
    
    public byte[] getVideoData()
    {
        return m_videoData;
    }

    /**
     * Only inbound parsing is supported, so both serializing methods throw.
     */
    @Override public byte[] getHeader()
    {
        throw new RuntimeException( "Not implemented" );
    }

    @Override public byte[] getPayload()
    {
        throw new RuntimeException( "Not implemented" );
    }

    public String getDisplayString()
    {
        return "Video Packet";
    }
}

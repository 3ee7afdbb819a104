package com.valtarex.packet.ascp;

import java.io.IOException;

public class VCardInfoRequest extends AscpPacket
{
    public VCardInfoRequest()
    {
        super( TYPE_GET_VCARD_INFO );
        m_packetId = TYPE_GET_VCARD_INFO;
        m_packetLength = 12;
    } 
    
    @Override public void setData( byte[] header, byte[] data ) throws IOException
    {
        //do nothing
    }
    
    @Override public byte[] getHeader()
    {
        return getHeader( m_packetId, m_packetLength );
    }
        
    @Override public byte[] getPayload()
    {
        byte[] returnArr = new byte[2];
        return returnArr;
    }
    
    public String getDisplayString()
    {
        return "VCardInfoRequest"; 
    }
}

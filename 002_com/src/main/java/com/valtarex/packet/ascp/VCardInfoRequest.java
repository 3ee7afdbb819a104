/*
 * Builds an outbound ASCP request for virtual-card information. The request has a 2-byte all-zero
 * payload and a total length of 12.
 */
package com.valtarex.packet.ascp;

import java.io.IOException;

public class VCardInfoRequest extends AscpPacket
{
    public VCardInfoRequest()
    {
        super( TYPE_GET_VCARD_INFO );
        m_packetId = TYPE_GET_VCARD_INFO;
        // 12 is the 10 header bytes plus the 2 payload bytes that getPayload returns.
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
        return new byte[2];
    }
    
    public String getDisplayString()
    {
        return "VCardInfoRequest"; 
    }
}

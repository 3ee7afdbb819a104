/*
 * Builds an outbound ASCP virtual-card request carrying ATR bytes. The payload is a 2-byte disk
 * id, a 2-byte ATR length and the ATR data.
 */
package com.valtarex.packet.ascp;

import java.io.IOException;

public class VCardRequest extends AscpPacket
{
    int diskID;
    byte[] m_ATRData;
       
    public VCardRequest( int did, byte[] data )
    {
        super( TYPE_VCARD_REQUEST );

        diskID = did;
        // The data argument is dereferenced here, so passing null throws a NullPointerException.
        // 14 counts the header plus the two 2-byte fields.
        m_packetLength = data.length + 14;
        m_ATRData = data;
    }
    
    @Override public byte[] getPayload()
    {
        byte[] returnArr = new byte[ m_packetLength - 10 ];
        
        setShort( diskID, returnArr, 0 );
        setShort( m_ATRData.length, returnArr, 2 );
        System.arraycopy( m_ATRData, 0, returnArr, 4, m_ATRData.length );
        
        return returnArr;
    }

    @Override public void setData( byte[] header, byte[] data ) throws IOException
    {
        //do nothing
    }
        
    public String getDisplayString()
    {
        return "VCardRequest"; 
    }
}

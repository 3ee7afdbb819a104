/*
 * Builds an outbound ASCP data-block packet that carries APDU bytes for a virtual card. The
 * payload is a 2-byte card id, a 2-byte data length and then the data itself.
 */
package com.valtarex.packet.ascp;

import java.io.IOException;

public class VCardDataBlockRequest extends AscpPacket
{
    int vCardId;
    byte[] m_APDUData;
        
    public VCardDataBlockRequest( int dId, byte[] data )
    {
        super( TYPE_VCARD_DATA_BLOCK );
        if ( data != null )
        {
            // 14 is the 10 header bytes plus the 2-byte id and the 2-byte length. For example, a
            // 5-byte APDU gives 19, and getPayload then allocates 9 bytes.
            m_packetLength = data.length + 14;
        }
        else
        {
            m_packetLength = 14;
        }
        vCardId = dId;
        m_APDUData = data;
    }
    
    @Override public byte[] getPayload()
    {
        byte[] returnArr = new byte[ m_packetLength - 10 ];
        
        setShort( vCardId, returnArr, 0 );
        if ( m_APDUData != null )
        {
            setShort( m_APDUData.length, returnArr, 2 );
            System.arraycopy( m_APDUData, 0, returnArr, 4, m_APDUData.length );
        }
        else
        {   
            // With no data, the payload is just 4 bytes: the id followed by a zero length.
            setShort( 0x00, returnArr, 2 );
        }
        return returnArr;
    }

    @Override public void setData( byte[] header, byte[] data ) throws IOException
    {
        //do nothing
    }
    
    public String getDisplayString()
    {
        return "VCardDataBlockRequest"; 
    }
}

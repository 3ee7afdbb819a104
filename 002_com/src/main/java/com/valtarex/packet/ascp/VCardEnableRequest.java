/*
 * Builds an outbound ASCP packet that enables a virtual disk. Its 3-byte payload is the card id
 * followed by a flag byte of 1.
 */
package com.valtarex.packet.ascp;

import java.io.IOException;

public class VCardEnableRequest extends AscpPacket
{
    private int vCardID;
   
    public VCardEnableRequest( int vCardID )
    {
        super( TYPE_VDISK_SET_ENABLE );
        this.vCardID = vCardID;
        // 13 is the 10 header bytes plus a 2-byte id and a 1-byte flag.
        m_packetLength = 13;
    }
    
    @Override public byte[] getPayload()
    {
        byte[] returnArr = new byte[ m_packetLength - 10 ];
        
        setShort(vCardID, returnArr, 0 );
        setByte( 1, returnArr, 2 );
        
        return returnArr;
    }

    @Override public void setData(byte[] header, byte[] data) throws IOException
    {
         // Because this packet is only ever sent, parsing it throws.
         throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getDisplayString()
    {
        return "VCardEnableRequest";
    }

}

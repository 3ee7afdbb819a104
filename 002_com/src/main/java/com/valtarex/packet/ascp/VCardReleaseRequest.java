/*
 * Builds an outbound ASCP virtual-disk release request. It has a 2-byte zero payload and a total
 * length of 12, and setData ignores any input.
 */
package com.valtarex.packet.ascp;

import java.io.IOException;

public class VCardReleaseRequest extends AscpPacket
{
    public VCardReleaseRequest()
    {
        super( TYPE_VDISK_RELEASE );
        m_packetLength = 12;
    }
    
    @Override public byte[] getPayload()
    {
        return new byte[2];
    }
    
    @Override public void setData( byte[] header, byte[] data ) throws IOException
    {
        //do nothing
    }
    
    public String getDisplayString()
    {
        return "VCardReleaseRequest"; 
    }
}

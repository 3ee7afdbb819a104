/*
 * Builds a fixed 16-byte video refresh request. The inherited getHeader(id, length) supplies the
 * header with length 0x10, getPayload adds 8 zero bytes, and the constructor ignores its flag.
 */
package com.valtarex.packet.avsp;

public class RefreshRequest
    extends RequestPacket
{
    byte[] m_emptyBuffer = new byte[8];

    public RefreshRequest(boolean dummy)
    {
        super(TYPE_VIDEO_REFRESH);
    }
    
    public void setData(byte[] header, byte[] payload)
    {
    }

    public byte[] getHeader()
    {
        return getHeader(m_packetId, 0x10);
    }
    
    public byte[] getPayload()
    {
        return new byte[8];
    }

    public int getLength()
    {
        return 0x10;
    }
    
    public String getDisplayString()
    {
        return "Refresh";
    }
}

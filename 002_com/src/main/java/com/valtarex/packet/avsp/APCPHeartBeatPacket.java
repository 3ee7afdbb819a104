/*
 * Builds the APCP heartbeat that is sent as a request. Its 4-byte header holds only the marker
 * "APCP", and its 8-byte payload follows. The length methods all report a fixed 12 bytes.
 */
package com.valtarex.packet.avsp;

public class APCPHeartBeatPacket extends RequestPacket
{
    public APCPHeartBeatPacket()
    {
        super(TYPE_APCP_KEEP_ALIVE);
    }

    @Override public byte[] getPayload()
    {
        byte[] returnArr = new byte[8];
        // The innermost call runs first and writes 12 at offset 0. Each setter's return value then
        // becomes the offset for the next write, so 1024 and finally 0 follow in that order.
        setShort(0, returnArr, setShort( 1024, returnArr, setInt(12, returnArr, 0)));       
        return returnArr;
    }

    public String getDisplayString()
    {
        return "APCP: APCPHeart Beat (Type APCCP 0x0400)";
    }

    @Override public void setData(byte[] header, byte[] data)
    {
        //do nothing
    }

    @Override public int getPacketLength()
    {
        return getLength();
    }

    @Override public int getTotalLength()
    {
        return getLength();
    }

    public int getLength()
    {
        // 12 is the 4-byte header plus the 8-byte payload.
        return 12;
    }   
    
    /**
     * Unlike the other headers, this one has no id or length field, just the four marker bytes.
     */
    @Override public byte[] getHeader()
    {
        byte[] returnArr = new byte[4];
        
        //Start of header
        returnArr[0] = 'A';
        returnArr[1] = 'P';
        returnArr[2] = 'C';
        returnArr[3] = 'P';
        return returnArr;
    }
}

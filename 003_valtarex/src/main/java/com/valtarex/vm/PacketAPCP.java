/*
 * Fixed layout over a DSData buffer with the default 10-byte header: bytes 0 to 3 hold the
 * recognizable pattern, 4 to 7 the big-endian total length, 8 to 9 the message type. The
 * constructor wraps an existing buffer and stamps the pattern at once.
 */
package com.valtarex.vm;

public class PacketAPCP extends Packet
{
    public PacketAPCP(DSData packetDataObj)
    {
        super(packetDataObj, Packet.PACKET_HEADER_LENGTH, Packet.PACKET_LENGTH_OFFSET, Packet.NUM_BYTES_PACKET_LENGTH);
        
        setPacketRecognizablePattern(recognizablePattern.getBytes());
    }
    
      
    public void setPacketRecognizablePattern(byte[] recognizablePattern)
    {
        // Copies only the first four bytes, so the source needs at least four.
        byte packetData[] = m_dsData.getData();
        packetData[0] = recognizablePattern[0];
        packetData[1] = recognizablePattern[1];
        packetData[2] = recognizablePattern[2];
        packetData[3] = recognizablePattern[3];
    }

    public int getMessageType()
    {
        byte data[] = m_dsData.getData();        
        // Read as a signed short then widened: bytes 0x80 0x01 give -32767.
        return (short) (data[8] << 8 & 0xff00 | data[9] & 0xff);
    }
    
    /**
     * 
     * @param messageType
     * @param packetLengthIncludingHdr includes the 10 byte header
     */
    public void setMessageType(int messageType, int packetLengthIncludingHdr)
    {
        // Only the low 16 bits of the type are kept; type 5 with length 14 sets bytes 4 to 9 to 00
        // 00 00 0E 00 05.
        m_dsData.setUsedLength(packetLengthIncludingHdr);
        byte data[] = m_dsData.getData();
        data[4] = (byte) ((packetLengthIncludingHdr >> 24) & 0x0ff);
        data[5] = (byte) ((packetLengthIncludingHdr >> 16) & 0x0ff);
        data[6] = (byte) ((packetLengthIncludingHdr >> 8) & 0x0ff);
        data[7] = (byte) ((packetLengthIncludingHdr) & 0x0ff);
        data[8] = (byte) ((messageType >> 8) & 0x0ff);
        data[9] = (byte) ((messageType) & 0x0ff);
    }
    
    private static final String recognizablePattern = "".intern();
}

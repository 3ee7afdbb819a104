/*
 * Wraps a DSData buffer as a packet whose bytes 0–3 hold the ASCII tag "APCP", bytes 4–7 a
 * big-endian 32-bit length and bytes 8–9 a 16-bit message type. The constructor passes header
 * length 10, length offset 4 and four length bytes to Packet, then stamps the tag over whatever
 * the buffer held.
 */
package com.valtarex.vm;

public class PacketAPCP extends Packet
{

    public PacketAPCP(DSData dSData)
    {
        super(dSData, 10, 4, 4);
        setPacketRecognizablePattern("APCP".getBytes());
    }
    
    /**
     * @see com.valtarex.vm.Packet#setPacketRecognizablePattern(byte[])
     */
    @Override
    public void setPacketRecognizablePattern(byte[] btPattern)
    {
        byte[] packets = m_dsData.getData();
        packets[0] = btPattern[0];
        packets[1] = btPattern[1];
        packets[2] = btPattern[2];
        packets[3] = btPattern[3];
    }
    
    /**
     * Gets the message type associated with the packet.
     *
     * @return the message type
     */
    public int getMessageType()
    {
        byte[] dataPackets = m_dsData.getData();
        // The short cast sign-extends, so bytes 0x82,0x00 come back as -32256; types up to 0x7FFF
        // are returned unchanged.
        int type = (short)(((dataPackets[8] << 8) & 0xFF00) | (dataPackets[9] & 0xFF));
        return type;
    }
    
    /**
     * Sets the message type and packet length in the packet data.
     */
    public void setMessageType(int type, int length)
    {
        // The same value becomes the used length and bytes 4–7, e.g. 300 is written as 00 00 01
        // 2C; only the low 16 bits of type are kept.
        m_dsData.setUsedLength(length);
        byte[] data = m_dsData.getData();
        data[4] = (byte)((length >> 24) & 0xFF);
        data[5] = (byte)((length >> 16) & 0xFF);
        data[6] = (byte)((length >> 8) & 0xFF);
        data[7] = (byte)(length & 0xFF);
        data[8] = (byte)((type >> 8) & 0xFF);
        data[9] = (byte)(type & 0xFF);
    }

}

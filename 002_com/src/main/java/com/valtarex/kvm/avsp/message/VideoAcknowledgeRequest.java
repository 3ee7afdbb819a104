/*
 * Builds an outgoing video acknowledgement whose 8-byte payload carries an acknowledgement count.
 * The count can be set outright or added to before sending; incoming data is ignored.
 */
package com.valtarex.kvm.avsp.message;

public class VideoAcknowledgeRequest extends RequestPacket    
{
    int m_ackCount;
    
    public VideoAcknowledgeRequest(int ackCount)
    {
        super(0);
        m_ackCount = ackCount;
        // 16 bytes in all, twice the 8-byte payload, the same value getLength returns.
        m_packetLength = 0x10;
    }
    
    public void setAckCount(int ackCount)
    {
        m_ackCount = ackCount;
    }
    
    public void addToAckCount(int inc)
    {
        // Adds to the running count with no upper limit; only its low byte reaches the payload.
        m_ackCount += inc;
    }
    
    @Override
    public void setData(byte[] header, byte[] payload)
    {
    }

    public int getLength()
    {
        return 0x10;
    }
    
    public byte[] getPayload()
    {
        byte[] payload = new byte[8];

        // Only the low 8 bits are sent, so a count of 260 goes out as 4; the other seven bytes are
        // always zero.
        payload[0] = (byte)(m_ackCount & 0xFF);
        payload[1] = 0;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = 0;
        payload[5] = 0;
        payload[6] = 0;
        payload[7] = 0;
        
        return payload;
    }

    public String getDisplayString()
    {
        return "Video Ack";
    }

}

/*
 * Builds a 16-byte acknowledgement whose 8-byte payload carries only the low byte of a running
 * count, which the setters replace or increase. setData ignores its input.
 */
package com.valtarex.packet.avsp;

public class VideoAcknowledgeRequest extends RequestPacket
{

    int m_ackCount;

    public VideoAcknowledgeRequest(int ackCount)
    {
        // Passes type 0 to the superclass rather than a named type constant.
        super(0);
        m_ackCount = ackCount;
        m_packetLength = 16;
    }

    public void setAckCount(
        int count)
    {
        m_ackCount = count;
    }

    public void addToAckCount(
        int count)
    {
        m_ackCount += count;
    }

    public void setData(byte[] headerBuffer, byte[] packetBuffer)
    {
    }

    public int getLength()
    {
        return 16;
    }

    @Override
    public byte[] getPayload()
    {
        byte[] buffer = new byte[8];

        // Only the low 8 bits are sent: a count of 300 goes out as 44. The other seven bytes stay
        // zero.
        buffer[0] = (byte) (m_ackCount & 0xff);
        buffer[1] = 0;
        buffer[2] = 0;
        buffer[3] = 0;
        buffer[4] = 0;
        buffer[5] = 0;
        buffer[6] = 0;
        buffer[7] = 0;

        return buffer;
    }

    public String getDisplayString()
    {
        return "Video Ack";
    }
}

package com.valtarex.packet.avsp;

public class AutoVideoAdjust extends RequestPacket
{
    /**
     * Empty payload of this packet.
     */
    byte[] m_emptyBuffer;

    /**
     * Creates a new instance of AutoVideoAdjust.
     */
    public AutoVideoAdjust()
    {
        super(TYPE_AUTO_VIDEO_ADJUST);
        m_packetLength = 16;
        m_emptyBuffer = new byte[8];
    }

    @Override public void setData(byte[] header, byte[] data)
    {
        // Nothing to do here.
    }

    @Override public byte[] getPayload()
    {
        // Returns the same array each call, so writing into it changes every later payload of this
        // packet.
        return m_emptyBuffer;
    }

    public String getDisplayString()
    {
        return "AutoVideoAdjust";
    }
}

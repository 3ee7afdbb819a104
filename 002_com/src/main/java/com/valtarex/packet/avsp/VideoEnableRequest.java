/*
 * Builds and parses a 16-byte video enable request. Byte 0 of its 8-byte payload is the enable
 * flag and byte 1 is a type value that defaults to 1.
 */
package com.valtarex.packet.avsp;

public class VideoEnableRequest extends RequestPacket
{

    boolean m_enable;

    int m_type = 1;

    public VideoEnableRequest(boolean enable)
    {
        super(TYPE_VIDEO_ENABLE);
        m_enable = enable;
        m_packetLength = 16;
    }

    public VideoEnableRequest()
    {
        super(TYPE_VIDEO_ENABLE);
        m_packetLength = 16;
    }

    public void setData(byte[] headerBuffer, byte[] packetBuffer)
    {
        // Reads only the flag, and it is signed: 1..127 means enabled, while 0 or 128..255 means
        // disabled. The type byte is not read back.
        m_enable = (packetBuffer[0] > 0);
    }

    public void setEnabled(
        boolean enable)
    {
        m_enable = enable;
    }

    public String getDisplayString()
    {
        return "Video Enable Request";
    }

    public int getType()
    {
        return m_type;
    }

    public void setType(int type)
    {
        m_type = type;
    }

    public int getLength()
    {
        return 16;
    }

    @Override
    public byte[] getPayload()
    {
        byte[] buffer = new byte[8];

        if (m_enable) {
            buffer[0] = 1;
        }
        else {
            buffer[0] = 0;
        }

        // Only the low 8 bits of the type are written, and bytes 2 to 7 stay zero.
        buffer[1] = (byte) m_type;

        return buffer;
    }
}

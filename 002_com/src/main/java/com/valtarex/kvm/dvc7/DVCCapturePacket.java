/*
 * Carries one video capture packet. setData splits a fixed header into capture time, size and
 * frame flags, and copies the payload into a reusable buffer that the getters expose through the
 * DVCVideoPacket view. getPacketLength reports the size from the stored payload length.
 */
package com.valtarex.kvm.dvc7;

import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.AbstractKvmPacket;

public class DVCCapturePacket extends AbstractKvmPacket implements VideoPacket, DVCVideoPacket
{
    public static final int HEADER_LENGTH = 16;
    public static final int DVC15 = 0;
    public static final int DVC7 = 1;
    public static final int DVC7_GREY = 2;

    /**
     * Count of valid bytes in m_videoData; the buffer itself can be longer because setVideoData
     * reuses it.
     */
    int m_videoDataLength;
    byte [] m_videoData;
    int m_captureTime;
    int m_width;
    int m_height;
    boolean m_isBOF;
    boolean m_isEOF;
    protected boolean m_isReference;
    protected int m_dataType = 0;

    public void setCaptureTime(int dwordCaptureTime)
    {
        m_captureTime = dwordCaptureTime;
    }

    public void setWidth(int realWidth)
    {
        m_width = realWidth;
    }

    public void setHeight(int realHeight)
    {
        m_height = realHeight;
    }

    public void setIsBOF(boolean realBOF)
    {
        m_isBOF = realBOF;
    }

    public void setIsEOF(boolean realEOF)
    {
        m_isEOF = realEOF;
    }

    public int getCaptureTime()
    {
        return m_captureTime;
    }
    
    public int getWidth()
    {
        return m_width;
    }
    
    public int getHeight()
    {
        return m_height;
    }
    
    public boolean getIsBOF()
    {
        return m_isBOF;
    }
    
    public boolean getIsEOF()
    {
        return m_isEOF;
    }

    /**
     * Reallocates only when the buffer is too small, so a 600-byte payload after a 1000-byte one
     * keeps the old array and sets the length to 600.
     */
    public void setVideoData(byte[] video, int offset, int length)
    {
        if (m_videoData == null || m_videoData.length < length) {
            m_videoData = new byte[length];
        }
        
        m_videoDataLength = length;
        
        System.arraycopy(video, offset, m_videoData, 0, length);
    }

    private byte [] magic = new byte[4];
    
    protected static byte [] MAGIC = new byte []{(byte)0xde, (byte)0xad, (byte)0xbe, (byte)0xef};

    public void setData(byte[] header, byte[] payload)
    {
        setData(header, payload, payload.length);
    }
    
    public void setData(byte[] header, byte[] payload, int payloadLength)
    {
        setVideoData(payload, 0, payloadLength);
        
        // Header offsets read here: capture time at 4, width at 8, height at 10, flags at 12 and
        // data type at 13; bytes 0 to 3 are not read.
        m_captureTime = getInt(header, 4);

        m_width = getShort(header, 8);

        m_height = getShort(header, 10);

        byte flags = (byte)header[12];
        
        // Bit 0 sets m_isBOF, bit 1 sets m_isEOF and bit 2 sets m_isReference, so flags 0x05 give
        // BOF and reference but not EOF.
        m_isBOF = (flags & 1) > 0;
    
        m_isEOF = (flags & 2) > 0;
        
        m_isReference = (flags & 4) > 0;

        // The type byte is sign-extended, so 0x80 becomes -128.
        m_dataType = (int)header[13];
    }

    public byte[] getHeader()
    {
        return new byte[0x14];
    }

    public byte[] getPayload()
    {
        return null;
    }

    public byte [] getVideoData()
    {
        return m_videoData;
    }

    public int getVideoDataLength()
    {
        return m_videoDataLength;
    }

    public String getDisplayString()
    {
        return "Video Capture Packet";
    }

    public int getPacketLength()
    {
        // Adds the 4 magic bytes and the 16-byte header to the payload, so 100 payload bytes give
        // 120.
        return m_videoDataLength + MAGIC.length + HEADER_LENGTH;
    }

    public int getTotalLength()
    {
        return getPacketLength();
    }

    public int getHEADER_LENGTH()
    {
        return HEADER_LENGTH;
    }
}

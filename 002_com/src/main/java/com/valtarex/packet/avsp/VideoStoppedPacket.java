/*
 * Decodes a video-stopped notice from the first seven payload bytes: a reason code, an extra info
 * code, two 16-bit detected resolutions and a color depth. The constructors pass the superclass
 * only the low byte of a reason code, or zero when none is given.
 */
package com.valtarex.packet.avsp;

public class VideoStoppedPacket extends SetByteMessage
{
    protected int m_reasonCode;

    protected int m_additionalInfoCode;

    protected int m_detectedVerticalResolution;

    protected int m_detectedHorizontalResolution;

    protected int m_hostColorDepth;

    public VideoStoppedPacket(int packetId)
    {
        super(packetId, "VideoStopped", (byte) 0);
    }

    public VideoStoppedPacket(int packetId, int reasonCode)
    {
        // Only the low 8 bits are kept: a reason code of 300 is passed as 44.
        super(packetId, "VideoStopped", (byte) (reasonCode & 0xFF));
    }

    public void setData(byte[] headerBuffer, byte[] packetBuffer)
    {
        // Masking with 0xFF gives values in 0..255 rather than signed bytes.
        m_reasonCode = packetBuffer[0] & 0xFF;
        m_additionalInfoCode = packetBuffer[1] & 0xFF;
        // Big-endian: bytes 0x04 and 0x38 give 4 * 256 + 56 = 1080.
        m_detectedVerticalResolution = (packetBuffer[2] & 0xFF) << 8 | packetBuffer[3] & 0xFF;
        m_detectedHorizontalResolution = (packetBuffer[4] & 0xFF) << 8 | packetBuffer[5] & 0xFF;
        m_hostColorDepth = packetBuffer[6] & 0xFF;
    }

    public int getReasonCode()
    {
        return m_reasonCode;
    }

    public void setReasonCode(
        int reasonCode)
    {
        m_reasonCode = reasonCode;
    }

    public int getAdditionalInfoCode()
    {
        return m_additionalInfoCode;
    }

    public int getDetectedVerticalResolution()
    {
        return m_detectedVerticalResolution;
    }

    public int getDetectedHorizontalResolution()
    {
        return m_detectedHorizontalResolution;
    }

    public int getHostColorDepth()
    {
        return m_hostColorDepth;
    }

    public long getAbsoluteTime()
    {
        // Always 0; no time is parsed from the packet.
        return 0;
    }
}

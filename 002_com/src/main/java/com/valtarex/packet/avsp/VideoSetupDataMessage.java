/*
 * Carries ten video setup values as consecutive 2-byte fields. setData reads them from payload
 * offsets 0 through 18 in a fixed order, and getPayload writes them back at the same offsets into
 * a 24-byte buffer, so both methods depend on that shared field order. The packet length of 32 is
 * the 24-byte payload plus the header. Each getter returns the value last parsed, or 0 before any
 * parse.
 */
package com.valtarex.packet.avsp;

public class VideoSetupDataMessage extends ResponsePacket
{

    protected int m_brightness;

    protected int m_contrast;

    protected int m_horizontalPosition;

    protected int m_verticalPosition;

    protected int m_width;

    protected int m_fineAdjust;

    protected int m_horizontalResolution;

    protected int m_vertialResolution;

    protected int m_noiseThreshold;

    protected int m_priorityThreshold;

    public VideoSetupDataMessage()
    {
        super(TYPE_VIDEO_SETUP_DATA);

        m_packetLength = 32;
    }

    /**
     * Each field takes two bytes, so the last read starts at offset 18 and the buffer needs at
     * least 20 bytes. Bytes 20 to 23 are neither read nor checked.
     */
    public void setData(byte[] headerBuffer, byte[] packetBuffer)
    {
        int offset = 0;

        m_brightness = getShort(packetBuffer, offset);
        offset += 2;
        m_contrast = getShort(packetBuffer, offset);
        offset += 2;
        m_horizontalPosition = getShort(packetBuffer, offset);
        offset += 2;
        m_verticalPosition = getShort(packetBuffer, offset);
        offset += 2;
        m_width = getShort(packetBuffer, offset);
        offset += 2;
        m_fineAdjust = getShort(packetBuffer, offset);
        offset += 2;
        m_horizontalResolution = getShort(packetBuffer, offset);
        offset += 2;
        m_vertialResolution = getShort(packetBuffer, offset);
        offset += 2;
        m_noiseThreshold = getShort(packetBuffer, offset);
        offset += 2;
        m_priorityThreshold = getShort(packetBuffer, offset);
    }

    @Override
    public byte[] getPayload()
    {
        // The buffer is 24 bytes, but only the first 20 are filled; the trailing 4 stay zero to
        // match the 32-byte packet length.
        byte[] buffer = new byte[24];

        // Offsets must match the order used in setData: brightness at 0, contrast at 2, and so on
        // up to the priority threshold at 18.
        setShort(m_brightness, buffer, 0);
        setShort(m_contrast, buffer, 2);
        setShort(m_horizontalPosition, buffer, 4);
        setShort(m_verticalPosition, buffer, 6);
        setShort(m_width, buffer, 8);
        setShort(m_fineAdjust, buffer, 10);
        setShort(m_horizontalResolution, buffer, 12);
        setShort(m_vertialResolution, buffer, 14);
        setShort(m_noiseThreshold, buffer, 16);
        setShort(m_priorityThreshold, buffer, 18);

        return buffer;
    }

    public String getDisplayString()
    {
        return "VideoSetupData";
    }

    public int getBrightness()
    {
        return m_brightness;
    }

    public int getContrast()
    {
        return m_contrast;
    }

    public int getHorizontalPosition()
    {
        return m_horizontalPosition;
    }

    public int getVerticalPosition()
    {
        return m_verticalPosition;
    }

    public int getWidth()
    {
        return m_width;
    }

    public int getFineAdjust()
    {
        return m_fineAdjust;
    }

    public int getNoiseThreshold()
    {
        return m_noiseThreshold;
    }

    public int getPriorityThreshold()
    {
        return m_priorityThreshold;
    }

    public int getHorizontalResolution()
    {
        return m_horizontalResolution;
    }

    public int getVerticalResolution()
    {
        return m_vertialResolution;
    }

}

/*
 * Moves a block of video adjustment settings between the wire and fields: ten 16-bit values at
 * even offsets 0 to 0x12 of the payload. setData and getPayload use the same offsets in the same
 * order, so values round-trip unless they exceed 16 bits. Horizontal and vertical resolution are
 * decoded and encoded but have no getters.
 */
package com.valtarex.kvm.avsp.message;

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
        super(33282);
        // 32 bytes in all, 8 more than the 24-byte payload getPayload builds.
        m_packetLength = 0x20;
    }

    /**
     * Reads the first 20 payload bytes, two per field in this order; e.g. contrast comes from
     * bytes 2 and 3 and priority threshold from 0x12 and 0x13. A shorter payload makes getShort
     * read past its end.
     */
    public void setData(byte[] header, byte[] payload)
    {        
        m_brightness = getShort(payload, 0);
        m_contrast = getShort(payload, 2);
        m_horizontalPosition = getShort(payload, 4);
        m_verticalPosition = getShort(payload, 6);
        m_width = getShort(payload, 8);
        m_fineAdjust = getShort(payload, 0x0a);
        m_horizontalResolution = getShort(payload, 0x0c);
        m_vertialResolution = getShort(payload, 0x0e);
        m_noiseThreshold = getShort(payload, 0x10);
        m_priorityThreshold = getShort(payload, 0x12);               
    }

    public byte[] getPayload()
    {
        // Ten 2-byte fields fill bytes 0 to 0x13; the last four bytes, 0x14 to 0x17, stay zero.
        byte[] payload = new byte[0x18];
        
        setShort(m_brightness, payload, 0);
        setShort(m_contrast, payload, 2);
        setShort(m_horizontalPosition, payload, 4);
        setShort(m_verticalPosition, payload, 6);
        setShort(m_width, payload, 8);
        setShort(m_fineAdjust, payload, 0x0a);
        setShort(m_horizontalResolution, payload, 0x0c);
        setShort(m_vertialResolution, payload, 0x0e);
        setShort(m_noiseThreshold, payload, 0x10);
        setShort(m_priorityThreshold, payload, 0x12);
        
        return payload;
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

    /**
     * Returns the fine adjust value read from offset 0x0a.
     */
    public int getFindAdjust()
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
}

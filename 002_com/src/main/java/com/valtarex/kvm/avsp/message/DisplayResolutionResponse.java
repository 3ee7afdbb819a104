package com.valtarex.kvm.avsp.message;

import java.io.IOException;

/**
 * display resolution response is used to get display resolution.
 */
public class DisplayResolutionResponse extends ResponsePacket
{

    /**
     * Creates a Display resolution packet
     */
    public DisplayResolutionResponse()
    {
        super(33281);
    }

    /**
     * Sets the header and payload data.
     *
     * @param header header
     * @param payload payload
     * @throws IOException if error occurs
     */
    public void setData(byte[] header, byte[] payload) throws IOException
    {
        // Each resolution is a big-endian unsigned 16-bit value; for example bytes 0x05 0x00 give
        // 1280.
        m_horizontalResolution = ((payload[0] & 0xff) << 8) | (payload[1] & 0xff);
        m_verticalResolution = ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
    }

    /**
     * Returns the horizontal resolution
     *
     * @return horizontal resolution
     */
    public int getHorizontalResolution()
    {
        return m_horizontalResolution;
    }

    /**
     * Returns the vertical resolution
     *
     * @return vertical resolution
     */
    public int getVerticalResolution()
    {
        return m_verticalResolution;
    }

    /**
     * Returns the header (not implemented)
     *
     * @return header
     */
    public byte[] getHeader()
    {
        // This packet is only ever parsed, so the encoding methods throw instead of returning
        // data.
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns the payload (not implemented)
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns the display string
     *
     * @return dispaly string
     */
    public String getDisplayString()
    {
        return "Display Resolution Response";
    }

    /** Horizontal resolution */
    int m_horizontalResolution;
    /** Vertical resolution */
    int m_verticalResolution;
}

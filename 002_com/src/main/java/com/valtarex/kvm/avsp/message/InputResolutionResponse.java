package com.valtarex.kvm.avsp.message;

import java.io.IOException;

/**
 * Input resolution response is used to get resolution of video being input by server.
 */
public class InputResolutionResponse extends ResponsePacket
{
    /**
     * Creates an InputResolutionResponse packet
     */
    public InputResolutionResponse()
    {
        super(33280);
        m_packetLength = 16;
    }

    /**
     * Sets the header and payload data
     *
     * @param header header
     * @param payload payload
     * @throws IOException if error occurs
     */
    public void setData(byte[] header, byte[] payload)
		throws IOException
    {
        // Width and height are big-endian unsigned 16-bit values, for example bytes 0x04 0x00 give
        // 1024.
        m_horizontalResolution = ((payload[0] & 0xff) << 8) | (payload[1] & 0xff);
        m_verticalResolution = ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
        // "P3" marker in bytes 4 and 5
        if (payload[4] == 0x50 && payload[5] == 0x33)
        {
            isP3 = true;
        }
    }
    
    /**
     * Returns true if P3 input resolution.
     *
     * @return true if this was a P3 input resolution
     */
    public boolean isP3()
    {
        return isP3;
    }

    /**
     * Returns horizontal resolution
     *
     * @return horizontal resolution
     */
    public int getHorizontalResolution()
    {
        return m_horizontalResolution;
    }

    /**
     * Returns vertical resolution
     *
     * @return vertical resolution
     */
    public int getVerticalResolution()
    {
        return m_verticalResolution;
    }

    /**
     * Returns payload
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        byte[] result = new byte[8];
        // Only width and height are written back; the P3 marker is not, so encoding and then
        // parsing again loses isP3.
        setShort(m_horizontalResolution, result, 0);
        setShort(m_verticalResolution, result, 2);
        return result;
    }

    /**
     * Returns the display string
     *
     * @return dispaly string
     */
    public String getDisplayString()
    {
        return "Input Resolution Response";
    }

    /**
     * Sets the width
     *
     * @param width width
     */
    public void setWidth(int width)
    {
        m_horizontalResolution = width;
    }

    /**
     * Sets the height
     *
     * @param height height
     */
    public void setHeight(int height)
    {
        m_verticalResolution = height;
    }

    /** The horizontal resolution */
    int m_horizontalResolution;
    /** The vertical resolution */
    int m_verticalResolution;
    /** True if this was a P3 input resolution */
    boolean isP3;
}

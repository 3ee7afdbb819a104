package com.valtarex.kvm.avsp.message;

import java.io.IOException;

/**
 * DVC Color Mode response contains
 * The DVC Color mode parameters.
 */
public class DVCColorModeResponse extends RequestPacket
{
    /**
     * Creates a DVC color mode response packet
     */
    public DVCColorModeResponse()
    {
        // Packet id 33284; unlike the request, no packet length is set here.
        super(33284);
    }

    /**
     * Sets the color depth.
     * @param colorDepth the new color depth
     */
    public void setColorDepth(int colorDepth)
    {
        m_colorDepth = colorDepth;
    }

    /**
     * Sets the color enabled flag. A value of false means the server is
     * using indexed color mode. A true value means the server is using
     * full color mode.
     *
     * @param colorEnabled whether color is enabled.
     * 
     */
    public void setColorEnabled(boolean colorEnabled)
    {
        m_colorEnabled = colorEnabled;
    }

    /**
     * Sets the 'requestReferenceFrames' flag.
     * This flag tells whether the
     * next DVC data must include a 
     * reference frame.
     *
     * @param requestReferenceFrames true if reference frame request for next video packet.
     */
    public void setReferenceFrameRequested(boolean requestReferenceFrames)
    {
        m_referenceFrameRequested = requestReferenceFrames;
    }

    /**
     * Returns color depth
     *
     * @return color depth
     */
    public int getColorDepth()
    {
        return m_colorDepth;
    }

    /**
     * Returns true if the next video packet must contain
     * a reference frame.
     *
     * @return true if a reference frame request has been made
     */
    public boolean isReferenceFrameRequested()
    {
        return m_referenceFrameRequested;
    }

    /**
     * Returns true if full color.
     *
     * @return true if full color
     */
    public boolean isColorEnabled()
    {
        return m_colorEnabled;
    }

    /**
     * Returns the payload
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        // The layout matches the request without its set byte: depth, color flag and
        // reference-frame flag in bytes 0 to 2, with bytes 3 to 7 zero.
        byte[] result = new byte[8];
        int offset = 0;
        offset = setByte(m_colorDepth, result, offset);
        offset = setByte(m_colorEnabled ? 1 : 0, result, offset);
        offset = setByte(m_referenceFrameRequested ? 1 : 0, result, offset);
        return result;
    }

    /**
     * Returns the display string
     *
     * @return dispaly string
     */
    public String getDisplayString()
    {
        return "DVCColorModeResponse";
    }

    /**
     * Sets the header and payload data
     *
     * @param header header
     * @param payload payload
     * @throws IOException if error occurs
     */
    public void setData(byte[] header, byte[] payload) throws IOException
    {
        // Offsets are one lower than in DVCColorModeMessage because this packet has no set byte.
        m_colorDepth = payload[0] & 0xff;
        m_colorEnabled = (payload[1] & 0xff) > 0;
        m_referenceFrameRequested = (payload[2] & 0xff) > 0;
    }

    /** Color Depth requested. */
    protected int m_colorDepth;
    /** 'Color Enabled' flag. True if full color, false if
     * indexed color. */
    protected boolean m_colorEnabled;
    /**
     * Flag specifying whether the next video packet
     * must include a reference frame or not.
     */
    protected boolean m_referenceFrameRequested;
}

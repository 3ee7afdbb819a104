package com.valtarex.kvm.avsp.message;

import java.io.IOException;

/**
 * DVC Color Mode message used to set or get
 * the DVC color mode.
 */
public class DVCColorModeMessage extends RequestPacket
{
    /**
     * Create a new Set DVC color depth message
     */
    public DVCColorModeMessage()
    {
        // Packet id 1027 is fixed for this message; the length is always 16, an 8-byte payload
        // after the header.
        super(1027);
        setPacketLength(16);
    }

    /**
     * Sets the 'set' command flag.
     * It is written as 0 (true) or 1 (false).
     * @param setCommand true for 'set' or false for 'get'
     */
    public void setSetCommand(boolean setCommand)
    {
        m_setCommand = setCommand;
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
     */
    public void setColorEnabled(boolean colorEnabled)
    {
        m_colorEnabled = colorEnabled;
    }

    /**
     * Set the 'request reference frame' flag.
     * Reference frames represent full frames of
     * video data.
     *
     * @param referenceFrameRequested true if reference frame request for next video packet.
     */
    public void setReferenceFrameRequested(boolean referenceFrameRequested)
    {
        m_referenceFrameRequested = referenceFrameRequested;
    }

    /**
     * Returns true if this is a 'set' message
     *
     * @return true if this is a 'set' message
     */
    public boolean isSetCommand()
    {
        return m_setCommand;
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
     * Returns the reference frame requested flag
     * 
     * @return true if next video packet must contain a complete
     * reference frame.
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
        // The payload is always 8 bytes: set flag, depth, color flag and reference-frame flag fill
        // bytes 0 to 3 and bytes 4 to 7 stay zero.
        byte[] result = new byte[8];
        int offset = 0;
        // The set flag is inverted on the wire, so 'set' is written as 0 and 'get' as 1.
        offset = setByte(m_setCommand ? 0 : 1, result, offset); 
        // setByte is given an int, so a depth above 255 does not fit the one byte it is written
        // into.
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
        return "SetDVCColorDepthMessage";
    }

    /**
     * Sets the header and payload data
     *
     * @param header  header
     * @param payload payload
     * @throws IOException if error occurs
     */
    public void setData(byte[] header, byte[] payload)
        throws IOException
    {
        // This reads byte 0 as true when it is zero, which matches how getPayload
        // writes it, so a message written with set true reads back as true.
        m_setCommand = (payload[0] & 0xff) == 0;
        // Masking with 0xff keeps the depth in 0 to 255 rather than letting a high byte turn
        // negative.
        m_colorDepth = payload[1] & 0xff;
        // Any nonzero byte counts as true, not just 1.
        m_colorEnabled = (payload[2] & 0xff) > 0;
        m_referenceFrameRequested = (payload[3] & 0xff) > 0;
    }

    /**
     * 'set' flag boolean flag.
     * Written as 0x0 (true) or 0x1 (false).
     */
    protected boolean m_setCommand = true;
    /**
     * Color Depth requested.
     */
    protected int m_colorDepth;
    /**
     * 'color enabled' flag. True if full color, false if
     * indexed color.
     */
    protected boolean m_colorEnabled;
    /**
     * 'reference frame requested' flag. 
     * True if the next video packet must contain a reference frame.
     */
    protected boolean m_referenceFrameRequested;
}

/*
 * Encodes and decodes the DVC color-mode request, which either sets or queries the color depth, a
 * color-enabled flag and a reference-frame request. getPayload and setData share one four-byte
 * layout: command, depth, color flag, reference flag. The packet length is 16, an eight-byte
 * header plus eight payload bytes.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;

public class DVCColorModeMessage extends RequestPacket {
	/**
	 * True means set. On the wire, set is byte 0 and get is byte 1, the reverse of the boolean's
	 * usual numeric sense.
	 */
	protected boolean m_setCommand = true;    
	protected int m_colorDepth;
	protected boolean m_colorEnabled;
	protected boolean m_referenceFrameRequested;
    
    
	public DVCColorModeMessage() {
		super( TYPE_DVC_COLOR_MODE );
		setPacketLength(16);
	}
	
	public void setSetCommand(boolean setCommand) {
		this.m_setCommand = setCommand;
	}
    
	public void setColorDepth(int colorDepth) {
		m_colorDepth = colorDepth;
	}
    
	public void setColorEnabled(boolean b) {
		m_colorEnabled = b;
	}
    
    public void setReferenceFrameRequested(boolean referenceFrameRequested) {
    m_referenceFrameRequested = referenceFrameRequested;
    }
	
    public boolean isSetCommand()
    {
        return m_setCommand;
    }
    
	public int getColorDepth() {
		return m_colorDepth;
	}

	public boolean isReferenceFrameRequested() {
		return m_referenceFrameRequested;	
	}
	
	public boolean isColorEnabled() {
		return m_colorEnabled;
	}
	

	/**
	 * Each setByte call returns the offset for the next field, so the fields land in bytes 0-3 and
	 * bytes 4-7 stay zero. A set command with depth 15, color on and no reference frame gives 00
	 * 0F 01 00.
	 */
	public byte[] getPayload() 
    {
        int pos = 0;
        
        byte[] p = new byte[8];
        pos = setByte(m_setCommand ? 0 : 1, p, pos);
        pos = setByte(m_colorDepth, p, pos);
        pos = setByte( m_colorEnabled ? 1 : 0, p, pos);
        setByte( m_referenceFrameRequested ? 1 : 0, p, pos);

        return p;
    }

	public String getDisplayString() {
		return "SetDVCColorDepthMessage";
	}

	public void setData(byte[] m_header, byte[] payload) throws IOException {	    
        // first byte is command.  0=set and 1=get
        m_setCommand             =     (payload[0] & 0xFF) == 0; 
        // The depth is read unsigned, 0 to 255, and each flag is true for any nonzero byte.
        m_colorDepth             =     payload[1] & 0xFF; 
        m_colorEnabled           =     (payload[2] & 0xFF) > 0;
        m_referenceFrameRequested=     (payload[3] & 0xFF) > 0;
	}
}

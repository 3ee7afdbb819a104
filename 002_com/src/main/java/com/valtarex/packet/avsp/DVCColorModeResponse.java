/*
 * Holds the reply to a DVC color-mode request: color depth, color-enabled flag and reference-frame
 * flag. It has no command byte, so the fields sit at bytes 0-2 both when getPayload builds the
 * eight-byte payload and when setData reads one.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;

public class DVCColorModeResponse  extends RequestPacket{   
	protected int m_colorDepth;
	protected boolean m_colorEnabled;
	protected boolean m_referenceFrameRequested;

	public DVCColorModeResponse() {
		super( TYPE_DVC_COLOR_MODE_RESPONSE );
	}
	
	public void setColorDepth(int colorDepth) {
		this.m_colorDepth = colorDepth;
	}
    
	public void setColorEnabled(boolean b) {
		this.m_colorEnabled = b;
	}
    
    public void setReferenceFrameRequested(boolean referenceFrameRequested) {
    this.m_referenceFrameRequested = referenceFrameRequested;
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
	

	public byte[] getPayload() 
    {
        int pos = 0;
        
        byte[] p = new byte[8];
        // Fields go to bytes 0-2 in order and the rest stay zero, so depth 16 with both flags on
        // gives 10 01 01 00.
        pos = setByte(m_colorDepth, p, pos);
        pos = setByte( m_colorEnabled ? 1 : 0, p, pos);
        setByte( m_referenceFrameRequested ? 1 : 0, p, pos);

        return p;
    }

	public String getDisplayString() {
		return "DVCColorModeResponse";
	}

	public void setData(byte[] m_header, byte[] payload) throws IOException {	    
        // Any nonzero flag byte reads as true, and the depth is masked to 0-255.
        m_colorDepth             =     payload[0] & 0xFF; 
        m_colorEnabled           =     (payload[1] & 0xFF) > 0;
        m_referenceFrameRequested =     (payload[2] & 0xFF) > 0;
	}
}

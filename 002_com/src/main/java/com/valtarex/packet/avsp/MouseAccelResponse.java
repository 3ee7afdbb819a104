/*
 * Decodes a mouse-acceleration reply whose first data byte is the mode; getPayload returns eight
 * zero bytes.
 */
package com.valtarex.packet.avsp;

public class MouseAccelResponse extends ResponsePacket {
    int m_mouseAccelMode;

    public MouseAccelResponse() {
        super(TYPE_MOUSE_ACCEL_RESPONSE);
    }

    public void setData(byte[] hdr, byte[] data) {
        // The byte cast undoes the mask, so modes above 0x7F are returned as negative numbers.
        m_mouseAccelMode = (byte) (data[0] & 0xff);
    }
    
    public int getMouseAccelerationMode() {
    	return m_mouseAccelMode;
    }
    
    public byte[] getPayload() {
        byte hdr[] = new byte[8];
        return hdr;
    }

	public String getDisplayString() {
		return "MouseAccelResponse";
	}
}

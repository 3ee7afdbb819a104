/*
 * Sends a keyboard-LED request with a 16-byte packet length and an eight-byte zero payload;
 * setData ignores incoming data.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;

/*
 * This is the keyboard LED request packet.
 * Packet (0x0204)
 */
public class KeyboardLEDRequest extends AvspPacket {
	
	public KeyboardLEDRequest() {
		super(TYPE_KEYBOARD_LED_REQUEST);
		m_packetLength = 16;
	}
	
    public byte[] getPayload() {
       byte []p = new byte[8];
       return p;

    }

	public void setData ( byte[] hdr, byte[] data ) throws IOException
    {
    }
    
    public String getDisplayString()
    {
    	return "Keyboard LED Request";
    }
}

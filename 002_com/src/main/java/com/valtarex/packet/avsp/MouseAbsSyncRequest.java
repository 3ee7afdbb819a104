/*
 * Carries two flags for absolute mouse synchronisation, written by the setters or by setData and
 * packed into bytes 0 and 1 of an eight-byte payload by getPayload.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;

// Payload byte 0 is the set-command flag, byte 1 the enable-mouse-sync flag.
public class MouseAbsSyncRequest extends RequestPacket {

	private boolean bSetCommand;
	private boolean bEnableMouseSync;

	public MouseAbsSyncRequest() {
		super( TYPE_MOUES_ABS_SYNC_REQUEST );
		// A new request encodes as 1, 0 until setEnableMouseSync(true) is called.
		bSetCommand = true;
		bEnableMouseSync = false;
		setPacketLength( 16 );
	}

	public void setCommand( boolean command )
	{
		bSetCommand = command;
	}

	public void setEnableMouseSync( boolean enableMouseSync )
	{
		bEnableMouseSync = enableMouseSync;
	}
	
	public void setData(byte[] hdr, byte[] data) throws IOException {
	    // Bytes are signed here, so 0x80-0xFF decode as false; only 0x01-0x7F read as set.
	    bSetCommand =  (data[0] > 0);
	    bEnableMouseSync = (data[1] > 0);
	}

	public byte[] getPayload() {
	    byte p[] = new byte[8];
	    p[0] = bSetCommand ? (byte)1 : (byte)0;
	    p[1] = bEnableMouseSync ? (byte)1 : (byte)0;
	    // Bytes 2-7 stay zero.
	    return p;
	}

	public String getDisplayString() {
		return "MouseAbsSyncRequest";
	}

}

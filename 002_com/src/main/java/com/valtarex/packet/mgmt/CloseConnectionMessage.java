/*
 * Builds a fixed 16-byte close-connection request made of a 4-byte "APCP" header and a 12-byte
 * payload.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.RequestPacket;

public class CloseConnectionMessage extends RequestPacket {
	int sessionId;

	public CloseConnectionMessage(int sessionID) {
		super(TYPE_CLOSE_CONNECTION);
		sessionId = sessionID;
	}

	public String getDisplayString() {
		return "AVSP: Close Connection (Type 0x01FF)";
	}

	/**
	 * getTotalLength, getPacketLength and getLength all report 16, header included.
	 */
	public int getTotalLength() {
		return getLength();
	}

	public void setData(byte[] header, byte[] payload) {
	}

	public byte[] getHeader() {
		byte[] header = new byte[4];
		int offset = 0;
		header[offset++] = 'A';
		header[offset++] = 'P';
		header[offset++] = 'C';
		header[offset++] = 'P';
		return header;
	}

	public byte[] getPayload() {
		// The payload holds total length 16, type 511 (0x01FF, as in the display string), a zero
		// short and a zero int.
		byte[] payload = new byte[12];
		//AVSP_TYPE_CLOSE_CON
		int offset = 0;
		offset = setInt(16,payload,offset);
		offset = setShort(511,payload,offset);
		offset = setShort(0x00,payload,offset);
		offset = setInt(0x00,payload,offset);

		return payload;
	}

	public int getPacketLength() {
		return getLength();
	}

	public int getLength() {
		return 16;
	}
}

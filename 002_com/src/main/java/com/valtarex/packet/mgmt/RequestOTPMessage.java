/*
 * Builds a fixed 48-byte one-time-password request made of a 4-byte "APCP" header and a 44-byte
 * payload.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.RequestPacket;

public class RequestOTPMessage extends RequestPacket {
	int conPurpose = 0;

	public RequestOTPMessage() {
		super(TYPE_REQUEST_OTP);
		// conPurpose starts at 1 here and is read back through getConnectionPurpose.
		conPurpose = 0x01;
	}

	public String getDisplayString() {
		return "AVSP: Request OTP Message (Type 0x0103)";
	}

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

	public void setConnectionPurpose(int purpose) {
		conPurpose = purpose;
	}

	public int getConnectionPurpose() {
		return conPurpose;
	}

	public byte[] getPayload() {
		byte[] payload = new byte[44];
		int offset = 0;
		// The payload holds total length 48, type 259 (0x0103, as in the display string), a zero
		// short and a zero int. Byte 12 is then set to 1 and bytes 13 to 43 stay zero.
		offset = setInt(48, payload, offset);
		offset = setShort(259, payload, offset);
		offset = setShort(0x00, payload, offset);
		offset = setInt(0x00, payload, offset);
		payload[offset] = 1;
		offset++;
		//make the remaining bytes 0

		for (int i = offset; i < 44; i++) {
			payload[i] = 0;
		}

		return payload;
	}

	public int getPacketLength() {
		return getLength();
	}

	public int getLength() {
		return 48;
	}
}

/*
 * Holds a received boot device result. setData keeps the raw header and payload, and for an 8-byte
 * header starting with "MGMT" it also reads the message type, the length and the result byte.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.AvspPacket;

public class MgmtBootDeviceResult extends AvspPacket {
	public static final int STATUS_OK = 0;

	public static final int STATUS_FAIL = 1;

	public static final int STATUS_INVALID_REQUEST = 2;

	public static final int STATUS_DEVICE_UNAVAILABLE = 3;

	private int messageType = 0; // read when the header is read

	private int messageLength = 0; //read when the header is read

	private int m_result = 0; //read from the payload

	private byte[] header = new byte[0];

	private byte[] payload = new byte[0];

	public MgmtBootDeviceResult() {
		super(TYPE_MGMT_BOOT_DEVICE_RESULT);
	}

	public void setData(byte[] header, byte[] payload) {
		this.header = header;
		this.payload = payload;

		// Need to parse the header information
		if ((header.length == 8) && (header[0] == 'M') && (header[1] == 'G') && (header[2] == 'M') && (header[3] == 'T')) {
			messageType = getShort(header, 4);
			messageLength = getShort(header, 6);
		    // The result is the signed first payload byte, compared against the STATUS constants;
		    // an empty payload throws here.
		    m_result = payload[0];
		}
	}

	public byte[] getHeader() {
		return header;
	}

	public byte[] getPayload() {
		return payload;
	}

	public String getDisplayString() {
		return "MgmtBootDeviceResult";
	}

	public int getMessageType() {
		return messageType;
	}

	public int getMessageLength() {
		return messageLength;
	}

	public int getResult() {
		return m_result;
	}
}

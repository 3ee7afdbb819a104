/*
 * Prebuilds a fixed 68-byte management session request. Its header and payload arrays are created
 * once and returned as the same objects on every call.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.RequestPacket;

public class MgmtSessionRequest extends RequestPacket {

	protected String m_description = "MgmtSessionRequest";

	public MgmtSessionRequest() {
		super(158);

		m_packetLength = 18 + 50;
		m_header = new byte[18];
		m_payload = new byte[50];

		m_header[0] = 'A';
		m_header[1] = 'P';
		m_header[2] = 'C';
		m_header[3] = 'P';
		setInt(m_packetLength, m_header, 4);
		setShort(0x100, m_header, 8);
		// 0x9e is 158, the type passed to super. Bytes not set here stay zero, including all 50
		// payload bytes.
		m_header[12] = (byte) 0x9e;
	}

	public void setData(byte[] header, byte[] payload) {
	}

	public String getDisplayString() {
		return m_description;
	}

	public int getLength() {
		return m_packetLength;
	}

	public byte[] getHeader() {
		return m_header;
	}

	public byte[] getPayload() {
		return m_payload;
	}
}

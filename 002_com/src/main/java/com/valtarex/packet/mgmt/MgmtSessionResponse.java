/*
 * Response holding the capabilities value given at construction, with a fixed packet length of 14
 * and a null payload.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.ResponsePacket;

public class MgmtSessionResponse extends ResponsePacket {
	int m_capabilities;

	public MgmtSessionResponse(int capabilities) {
		super(TYPE_MGMT_SESSION_RESPONSE);

		m_packetLength = 14;
		m_capabilities = capabilities;
	}

	public byte[] getPayload() {
		return null;
	}

	public String getDisplayString() {
		return "MgmtSessionResponse";
	}

	public int getCapabilities() {
		return m_capabilities;
	}
}

/*
 * Carries one server id as a 2-byte length prefix followed by that many UTF-8 bytes. setData
 * decodes this layout into m_targetId, and getPayload encodes it back the same way.
 */
package com.valtarex.kvm.avsp.message;

import java.nio.charset.StandardCharsets;

public class SelectedServerUpdateMessage extends AvspPacket {
	protected String m_targetId;

	public SelectedServerUpdateMessage() {
		super(0x8431);
	}

	public void setData(byte[] header, byte[] payload) {
		int pos = 0;

		// The prefix counts UTF-8 bytes, not characters, and the id starts right after it at
		// offset 2.
		int len = getShort(payload, pos);
		pos += 2;

		m_targetId = getUTF8(payload, pos, len);
	}

	public byte[] getPayload() {
		// Buffer size is based on the UTF-8 byte count of the id.
		int byteLen = m_targetId.getBytes(StandardCharsets.UTF_8).length;
		byte[] payload = new byte[2 + byteLen];

		int pos = 0;

		// Each setter returns the next write position, so the id bytes follow the prefix with no
		// gap.
		pos = setShort(byteLen, payload, pos);
		pos = setUTF8(m_targetId, payload, pos, byteLen);

		return payload;
	}

	public String getDisplayString() {
		return "SelectedServerUpdate";
	}
	
	public String getServerId() {
		return m_targetId;
	}
	
	public void setServerId(String serverId) {
		m_targetId = serverId;
	}
}

/*
 * Carries a server id under packet id 0x0423 as a 2-byte UTF-8 byte count followed by the id
 * bytes. setData reads this layout and getPayload writes the same one.
 */
package com.valtarex.kvm.avsp.message;

import java.nio.charset.StandardCharsets;

public class SetSelectedServerMessage extends AvspPacket {
	protected String m_targetId;

	public SetSelectedServerMessage() {
		super(0x0423);
	}

	public void setData(byte[] header, byte[] payload) {
		int pos = 0;
		int len = getShort(payload, pos);

		pos += 2;
		m_targetId = getUTF8(payload, pos, len);
	}

	public byte[] getPayload() {
		// The buffer is sized by UTF-8 bytes, so a character such as 'é' adds 2, not 1; a null id
		// throws here.
		int targetIdLen = m_targetId.getBytes(StandardCharsets.UTF_8).length;
		byte[] payload = new byte[2 + targetIdLen];

		int pos = 0;
		pos = setShort(targetIdLen, payload, pos);
		pos = setUTF8(m_targetId, payload, pos, targetIdLen);

		return payload;
	}

	public String getDisplayString() {
		return "SetSelectedServer";
	}

	public String getServerId() {
		return m_targetId;
	}

	public void setServerId(String serverId) {
		this.m_targetId = serverId;
	}
}

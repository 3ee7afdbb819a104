/*
 * Decodes an incoming server status record into the ServerInfo held by this packet, in the order
 * id, status, slot, name. getPayload throws, so the packet cannot be encoded.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.ServerInfo;

public class ServerStatusUpdate extends AvspPacket {
	protected ServerInfo m_serverInfo = new ServerInfo();

	public ServerStatusUpdate() {
		super(0x8432);
	}

	public void setData(byte[] header, byte[] payload) {
		int pos = 0;

		// pos advances past each field in turn; for a 3-byte id, status sits at 5, slot at 7 and
		// the name length at 9.
		int len = getShort(payload, pos);
		pos += 2;

		m_serverInfo.setId(getUTF8(payload, pos, len));
		pos += len;

		m_serverInfo.setStatus(getShort(payload, pos));
		pos += 2;

		m_serverInfo.setSlot(getShort(payload, pos));
		pos += 2;

		len = getShort(payload, pos);
		pos += 2;

		m_serverInfo.setName(getUTF8(payload, pos, len));
	}

	public byte[] getPayload() {
		throw new RuntimeException("Method not implemented.");
	}

	public String getDisplayString() {
		return "ServerStatusUpdate";
	}

	public ServerInfo getServerInfo() {
		return m_serverInfo;
	}
}

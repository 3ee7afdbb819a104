/*
 * Parses a length-prefixed server list into ServerInfo entries kept in arrival order and read back
 * by count and index. Encoding through getPayload is not supported.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.ServerInfo;

import java.util.ArrayList;

public class AvailableServerNamesMessage extends AvspPacket {

	protected ArrayList m_serverList = new ArrayList();

	public AvailableServerNamesMessage() {
		super(TYPE_AVAILABLE_SERVERS);
	}

	public void setData(byte[] header, byte[] payload) {

		int length;
		int index = 0;
		int nameLength;
		ServerInfo serverInfo;
		checkRange(payload, index, 2);
		// Layout: a 2-byte count, then for each server a 2-byte length and UTF-8 ID, a 2-byte
		// status, a 2-byte slot, and a 2-byte length and UTF-8 name. Every read is range-checked
		// first, so a truncated payload throws, and any entries already added stay in the list.
		int numServers = this.getShort(payload, index);
		index += 2; //skip over numServers

		for (int i = 0; i < numServers; i++) {
			serverInfo = new ServerInfo();

			checkRange(payload, index, 2);
			length = getShort(payload, index);
			index += 2;
			checkRange(payload, index, length);
			serverInfo.setId(getUTF8(payload, index, length));
			index += length;

			checkRange(payload, index, 2);
			int status = getShort(payload, index);
			index += 2;
			serverInfo.setStatus(status);

			checkRange(payload, index, 2);
			int slot = getShort(payload, index);
			index += 2;
			serverInfo.setSlot(slot);

			checkRange(payload, index, 2);
			nameLength = getShort(payload, index);
			index += 2;
			checkRange(payload, index, nameLength);
			serverInfo.setName(getUTF8(payload, index, nameLength));
			index += nameLength;

			// The list is not cleared at the start of setData, so entries accumulate across calls.
			m_serverList.add(serverInfo);
		}
	}

	private static void checkRange(byte[] payload, int index, int length) {
		// Comparing index with payload.length - length avoids integer overflow. A zero length
		// exactly at the end of the buffer passes.
		if (length < 0 || index < 0 || index > payload.length - length) {
			throw new IllegalArgumentException("Server list data exceeds payload length");
		}
	}

	/**
	 * This method is not implemented.
	 */
	public byte[] getPayload() {
		throw new RuntimeException("Method not implemented.");
	}

	public String getDisplayString() {
		return "AvailableServerNames";
	}

	public int getServerCount() {
		return m_serverList.size();
	}

	public ServerInfo getServerInfoAt(int i) {
		return (ServerInfo) m_serverList.get(i);
	}

}

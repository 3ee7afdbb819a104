/*
 * Payload of two length-prefixed UTF-8 strings, the server id and then the new name, with packet
 * id 0x0421. setData reads this layout and getPayload writes the same one, so a decoded packet
 * re-encodes unchanged.
 */
package com.valtarex.kvm.avsp.message;

import java.nio.charset.StandardCharsets;

public class SetAvailableServerNameMessage extends AvspPacket {
	protected String m_targetId;

	protected String m_newName;

	public SetAvailableServerNameMessage() {
		super(0x0421);		
	}
	
	public void setData(byte[] header, byte[] payload) {
		int pos = 0;
		// Each prefix is 2 bytes and counts UTF-8 bytes, so the second prefix starts at 2 plus the
		// id's byte length.
		int len = getShort(payload,pos);
		
		pos += 2;
		m_targetId = getUTF8(payload, pos, len);
		pos += len;
		
		len = getShort(payload, pos);
		pos += 2;
		
		m_newName = getUTF8(payload, pos, len);
	}
	
	public byte[] getPayload() {
		// Size is 2 + id length + 2 + name length in UTF-8 bytes; for example, id "ab" and name
		// "xyz" give 9 bytes.
		int targetIdLen = m_targetId.getBytes(StandardCharsets.UTF_8).length;
		int newNameLen = m_newName.getBytes(StandardCharsets.UTF_8).length;
		byte[] payload = new byte[2+  targetIdLen + 2 + newNameLen];
		
		int pos = 0;
		// setShort and setUTF8 return the next write position, which chains the four fields
		// without gaps; both strings must be non-null, because their byte lengths are taken first
		// to size the buffer.
		pos = setShort(targetIdLen, payload, pos);
		pos = setUTF8(m_targetId, payload, pos, targetIdLen);
		
		pos = setShort(newNameLen, payload, pos);
		pos = setUTF8(m_newName, payload, pos, newNameLen);
		
		return payload;
	}


	public String getDisplayString() {
		return "SetAvailableServerName";
	}

	public String getServerId() {
		return m_targetId;
	}
	
	public void setServerId(String serverId) {
		this.m_targetId = serverId;
	}
	
	public String getNewName() {
		return m_newName;
	}
	
	public void setNewName(String name) {
		this.m_newName = name;
	}
}

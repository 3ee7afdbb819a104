package com.valtarex.kvm.avsp.message;

/**
 * Renames a server: target id then new name, each as a 2-byte length followed by its text.
 */
public class SetAvailableServerNameMessage extends AvspPacket {
	protected String m_targetId;

	protected String m_newName;

	public SetAvailableServerNameMessage() {
		super(0x0421);		
	}
	
	public void setData(byte[] header, byte[] payload) {
		int pos = 0;
		int len = getShort(payload,pos);
		
		pos += 2;
		m_targetId = getUTF8(payload, pos, len);
		pos += len;
		
		len = getShort(payload, pos);
		pos += 2;
		
		m_newName = getUTF8(payload, pos, len);
	}
	
	public byte[] getPayload() {
		// Size is 2 + id length + 2 + name length; for example, id "ab" and name "xyz" give 9
		// bytes.
		byte[] payload = new byte[2+  m_targetId.length() + 2 + m_newName.length()];
		
		int pos = 0;
		pos = setShort(m_targetId.length(), payload, pos);
		pos = setUTF8(m_targetId, payload, pos, m_targetId.length());
		
		// The name must follow the id, because the reader takes the fields in this order.
		pos = setShort(m_newName.length(), payload, pos);
		pos = setUTF8(m_newName, payload, pos, m_newName.length());
		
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

/*
 * Reads a username and password from two 32-byte zero-terminated fields. As a request it sends an
 * 8-byte zero payload under a 16-byte header length.
 */
package com.valtarex.kvm.avsp.message;

/**
 * Credentials Packet
 * <code>
 * struct 
 * { 
 *     char Username[32]; 
 *     char Password[32];
 * } Credentials;
 * </code>
 *
 */
public class CredentialsMessage extends RequestPacket {

	String m_username;
	String m_password;
	byte[] m_emptyBuffer = new byte[8];
	
	public CredentialsMessage() {
		super(TYPE_TEMP_CREDENTIALS);
	}

	public void setData(byte [] header, byte[] payload){
		int index;
		int len = 0;
		// Counts bytes up to the first zero or 32 bytes; e.g. "admin" followed by a zero gives 5.
		// The password loop always reads byte 32, so the payload needs at least 33 bytes, and both
		// strings decode with the platform default charset.
		for (index = 0; index < 32; ) {
			if (payload[index++] == 0) break;
			len++;
		}
		m_username = new String(payload, 0, len);
		len = 0;
		for (index = 32; index < 64; ) {
			if (payload[index++] == 0) break;
			len++;
		}
		m_password = new String(payload, 32, len);
	}

	public byte[] getHeader(){
		return getHeader(m_packetId, 16);
	}
	
	public byte [] getPayload() {
		return m_emptyBuffer;
	}

	public int getLength() {
		return AvspPacket.HEADER_LENGTH + 8;
	}
	
	public String getDisplayString() {
		return "RequestCredentialsMessage";
	}
	
	public String getUsername() { 
		return m_username;
	}
	public String getPassword() {
		return m_password;
	}
}

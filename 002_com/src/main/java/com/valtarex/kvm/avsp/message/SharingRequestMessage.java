package com.valtarex.kvm.avsp.message;

/**
 * Incoming request to share a session: a 2-byte id, a 1-byte timeout, then the username.
 */
public class SharingRequestMessage extends AvspPacket {
	int m_id;
	int m_timeout;
	String m_username;

	public SharingRequestMessage() {
		super(0x8401);
		m_packetLength = 16;
	}

	public void setId(int val) {
		m_id = val;
	}

	public void setTimeout(int val) {
		m_timeout = val;
	}

	public int getId() {
		return m_id;
	}

	public int getTimeout() {
		return m_timeout;
	}
	
	public String getUsername() {
		return m_username;
	}

	public void setData(byte[] header, byte[] payload) {
		// Total packet length is taken from header bytes 6-7, and it includes the 8-byte header.
		int len = (header[6] << 8) | (header[7] & 0xFF);

		// Request id is first 2 bytes
		m_id = (payload[0] << 8) | (payload[1] & 0xFF);

		// Timeout value
		m_timeout = payload[2];

		// Username, skipping NULL bytes
		StringBuffer sb = new StringBuffer();

		// The name runs from offset 3 to len - 9, skipping zero bytes; for example, len 20 reads
		// bytes 3 to 11.
		for (int i = 3; i < len - 8; i++) {
			if (payload[i] != 0)
				sb.append((char) payload[i]);
		}

		m_username = sb.toString();
	}

	public byte[] getPayload() {
		return new byte[8];
	}

	public String getDisplayString() {
		return "SharingRequest";
	}

}

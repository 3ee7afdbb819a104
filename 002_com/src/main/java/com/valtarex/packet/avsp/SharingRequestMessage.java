package com.valtarex.packet.avsp;

/**
 * Sharing request packet.
 */
public class SharingRequestMessage extends AvspPacket {

	int m_id;

	int m_timeout;

    // user name of the requester, read only when unamePreset is set
    String m_username = null; 
    
    boolean unamePreset = true; 
    
	public SharingRequestMessage() {

		// Type 33793 and always parses a user name. The boolean constructor uses 33792.
		super(33793);
		m_packetLength = 16;
		unamePreset = true;
	}

	public SharingRequestMessage(boolean unamePreset) {
		super(33792);
		m_packetLength = 16;
		this.unamePreset = unamePreset;
	}

	public void setId(int id) {
		m_id = id;
	}

	public void setTimeout(int timeout) {
		m_timeout = timeout;
	}

	public int getId() {
		return m_id;
	}

	public int getTimeout() {
		return m_timeout;
	}

    /**
     * @return the username for this request packet.
     */
    public String getUsername() {
        return m_username; 
    }

	public void setData(byte[] hdr, byte[] data) {

		// Total packet length, big-endian in header bytes 6-7. It bounds the name.
		int len = hdr[6] << 8 | (hdr[7] & 0xff);

        // Id is big-endian in payload bytes 0-1. Timeout is byte 2, read signed.
        m_id = data[0] << 8 | (data[1] & 0xff);

        m_timeout = data[2];
		
        // the user name follows the id and timeout; NUL bytes are skipped
        if(unamePreset){
		  StringBuffer sb = new StringBuffer();
	       int index = 3;
	       // The name runs from payload byte 3 to the packet end (len minus 8 header bytes minus
	       // 3). It is capped at the bytes actually present. Example: len 40 allows 29.
	       int endIndex = Math.min(len - 8 - 3, data.length - index);
	       for (int i = 0; i < endIndex; ++i) {
            // Each non-NUL byte becomes one char with no charset decoding.
            if(data[index++] != '\0') sb.append((char)data[index-1]);    
	       }
		    m_username = sb.toString();
        }
  
	}

	public byte[] getPayload() {
		return new byte[8];
	}

	public String getDisplayString() {
		return "SharingRequest";
	}
}

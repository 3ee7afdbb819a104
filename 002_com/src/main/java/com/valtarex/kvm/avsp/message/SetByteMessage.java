/*
 * Request that carries one byte value under a packet id and label chosen by the caller. The value
 * sits in byte 0 of an 8-byte payload, and the packet length is fixed at 16.
 */
package com.valtarex.kvm.avsp.message;

public class SetByteMessage extends RequestPacket {
	protected byte m_value;
	protected String m_description;
	
	public SetByteMessage(int packetId, String desc,byte value) {
		super(packetId);
		
		m_packetLength = 16;
		m_value = value;
		m_description = desc;
	}

	public void setValue(byte value) {
		m_value = value;
	}

	public void setData(byte[] header, byte[] payload) {
		m_value = (byte)(payload[0] & 0xFF);
	}

	public String getDisplayString() {
		// The byte is widened with its sign, so a value of 0xFF displays as -1.
		return m_description + "(" + (int)m_value + ")";
	}
	
	public String toString() {
		return getDisplayString();
	}

	public int getLength() {
		return 16;
	}

	public byte[] getPayload() {
		// 8 byte payload
		byte[] payload = new byte[8];

		payload[0] = m_value;

		return payload;
	}
}

/*
 * Request that carries a single short value under a packet id and label chosen by the caller. The
 * value sits in the first two bytes of an 8-byte payload, and the packet length is fixed at 16.
 */
package com.valtarex.kvm.avsp.message;

public class SetShortMessage extends RequestPacket {
	protected int m_value;
	protected String m_description;
	
	public SetShortMessage(int packetId, String desc, int value) {
		super(packetId);
		
		m_packetLength = 16;
		m_value = value;
		m_description = desc;
	}

	public void setData(byte[] header, byte[] payload) {
		m_value = getShort(payload, 0);
	}

	public String getDisplayString() {
		return m_description + "(" + m_value + ")";
	}

	public int getLength() {
		return 16;
	}

	public byte[] getPayload() {
		// 8 byte payload
		byte[] payload = new byte[8];

		// Payload bytes 2-7 stay zero.
		setShort(m_value, payload, 0);

		return payload;
	}

}

/*
 * Request 0x302 that sends a horizontal and a vertical size as two shorts at payload offsets 0 and
 * 2. The packet length is fixed at 16.
 */
package com.valtarex.kvm.avsp.message;

public class SetDisplayAreaRequest extends RequestPacket {
	byte[] m_emptyBuffer = new byte[4];
	int m_horizontal;
	int m_vertical;

	public SetDisplayAreaRequest() {
		super(0x302);

		// With this constructor both sizes stay 0 until setData fills them.
		m_packetLength = 16;
	}

	public SetDisplayAreaRequest(int h, int v) {
		super(0x302);

		m_horizontal = h;
		m_vertical = v;

		m_packetLength = 16;
	}

	public void setData(byte[] header, byte[] payload) {
		m_horizontal = getShort(payload, 0);
		m_vertical = getShort(payload, 2);
	}

	public int getLength() {
		return 16;
	}

	public byte[] getPayload() {
		// 8 byte payload
		byte[] payload = new byte[8];

		// Payload bytes 4-7 stay zero.
		setShort(m_horizontal, payload, 0);
		setShort(m_vertical, payload, 2);

		return payload;
	}

	public String getDisplayString() {
		return "Set Display Area";
	}

}

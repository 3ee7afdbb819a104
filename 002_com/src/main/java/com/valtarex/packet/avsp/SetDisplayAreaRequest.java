/*
 * Request that carries a horizontal and a vertical size as two-byte values in bytes 0 to 3 of an
 * eight-byte payload, with a fixed 16-byte packet length. setData reads both values back from the
 * same offsets.
 */
package com.valtarex.packet.avsp;

/**
 * This is used to send the display area request to the device.
 */
public class SetDisplayAreaRequest extends RequestPacket {

	int m_horizontal;

	int m_vertical;

	byte[] m_emptyBuffer = new byte[4];

	public SetDisplayAreaRequest() {
		super(TYPE_SET_DISPLAY_AREA);

		m_packetLength = 16;
	}

	public SetDisplayAreaRequest(int horizontal, int vertical) {
		super(TYPE_SET_DISPLAY_AREA);

		m_horizontal = horizontal;
		m_vertical = vertical;

		m_packetLength = 16;
	}

	public void setData(byte[] hdr, byte[] data) {
		m_horizontal = getShort(data, 0);
		m_vertical = getShort(data, 2);
	}

	public int getLength() {
		return 16;
	}

	public byte[] getPayload() {
		// Bytes 4 to 7 of the payload stay zero.
		byte[] data = new byte[8];

		setShort(m_horizontal, data, 0);
		setShort(m_vertical, data, 2);

		return data;
	}

	public String getDisplayString() {
		return "Set Display Area";
	}
}

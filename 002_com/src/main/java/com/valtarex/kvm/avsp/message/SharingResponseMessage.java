/*
 * Reply packet 0x413 that carries a response code and a request id in a fixed 16-byte packet.
 * setData reads nothing, so the packet is only ever filled through its setters.
 */
package com.valtarex.kvm.avsp.message;

public class SharingResponseMessage extends AvspPacket {

	int m_id;
	int m_response;

	public SharingResponseMessage() {
		super(0x413);
		m_packetLength = 16;
	}

	public void setId(int id) {
		m_id = id;
	}

	public void setResponse(int val) {
		m_response = val;
	}

	public void setData(byte[] header, byte[] payload) {
		// Not used
	}

	/**
	 * The response goes in byte 0, byte 1 stays zero, and the id is written high byte first into
	 * bytes 2-3, so id 0x1234 gives 0x12, 0x34.
	 */
	public byte[] getPayload() {
		// 8 byte payload
		byte[] payload = new byte[8];

		// Response
		payload[0] = (byte) (m_response & 0xFF);

		// id
		payload[2] = (byte) ((m_id >>> 8) & 0xFF);
		payload[3] = (byte) (m_id & 0xFF);

		return payload;
	}

	public String getDisplayString() {
		return "SharingResponse";
	}

}

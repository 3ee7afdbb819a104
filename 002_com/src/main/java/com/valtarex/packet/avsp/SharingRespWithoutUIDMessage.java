package com.valtarex.packet.avsp;

/**
 * This class is used to send the Response packet to the server.
 */
public class SharingRespWithoutUIDMessage extends AvspPacket {

	int m_response;

	public SharingRespWithoutUIDMessage() {
		super(TYPE_SHARE_RESPONSE_WITHOUT_UID);
		m_packetLength = 16;
	}

	public void setResponse(int resp) {
		m_response = resp;
	}

	/**
	 * Incoming data is not parsed.
	 */
	public void setData(byte[] hdr, byte[] data) {
	}

	public byte[] getPayload() {
		byte[] buffer = new byte[8];
		// Only the low byte of the response is sent. The rest of the payload is zero.
		buffer[0] = (byte) (m_response & 0xff);
		return buffer;
	}

	public String getDisplayString() {
		return "SharingResponseWithout User ID";
	}
}

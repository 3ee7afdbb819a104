/*
 * Reply with a fixed 16-byte length that carries a response code and a request id. setData ignores
 * its input.
 */
package com.valtarex.packet.avsp;

/**
 * This class is used to send the Response packet to the server.
 */
public class SharingResponseMessage extends AvspPacket {

	int m_id;

	int m_response;

	public SharingResponseMessage() {
		super(TYPE_SHARE_RESPONSE);
		m_packetLength = 16;
	}

	public void setId(int id) {
		m_id = id;
	}

	public void setResponse(int resp) {
		m_response = resp;
	}

	public void setData(byte[] hdr, byte[] data) {
	}

	public byte[] getPayload() {
		// The response goes in byte 0 and the id goes high byte first into bytes 2 and 3, so id
		// 0x1234 gives 0x12 then 0x34. Byte 1 and bytes 4 to 7 stay zero.
		byte[] buffer = new byte[8];
		buffer[0] = (byte) (m_response & 0xff);
		buffer[2] = (byte) ((m_id >>> 8) & 0xff);
		buffer[3] = (byte) (m_id & 0xff);
		return buffer;
	}

	public String getDisplayString() {
		return "SharingResponse";
	}
}

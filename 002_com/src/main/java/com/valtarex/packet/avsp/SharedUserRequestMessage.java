package com.valtarex.packet.avsp;

import java.io.IOException;

/**
 * This class is used to request the User Id.
 */
public class SharedUserRequestMessage extends RequestPacket {

	/**
	 * Takes no argument. Always 16 bytes with an all-zero 8-byte payload.
	 */
	public SharedUserRequestMessage() {
		super(TYPE_SHARED_USER_REQUEST);
		setPacketLength(16);
	}

	public void setData(byte[] hdr, byte[] data) throws IOException {
		// nothing to do
	}

	public byte[] getPayload() {
		return new byte[8];
	}

	public String getDisplayString() {
		return "SharedUserRequestMessage";
	}
}

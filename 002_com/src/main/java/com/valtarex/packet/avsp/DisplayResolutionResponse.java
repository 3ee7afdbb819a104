/*
 * Parses a display-resolution reply into width and height. It cannot be sent, because getPayload
 * throws.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;

public class DisplayResolutionResponse extends ResponsePacket {
	int m_horizontalResolution;
	int m_verticalResolution;

	public DisplayResolutionResponse() {
		super(TYPE_DISPLAY_RESOLUTION_RESPONSE);
	}

	@Override
	public void setData(byte[] header, byte[] payload) throws IOException {
		// Each dimension is two big-endian bytes, so 0x05 0x00 followed by 0x04 0x00 gives 1280 by
		// 1024.
		m_horizontalResolution = (payload[0] & 0xff) << 8 | payload[1] & 0xff;
		m_verticalResolution = (payload[2] & 0xff) << 8 | payload[3] & 0xff;
	}

	public int getHorizontalResolution() {
		return m_horizontalResolution;
	}

	public int getVerticalResolution() {
		return m_verticalResolution;
	}

	@Override
	public byte[] getPayload() {
		throw new RuntimeException("Not implemented");
	}

	public String getDisplayString() {
		return "Display Resolution Response";
	}
}

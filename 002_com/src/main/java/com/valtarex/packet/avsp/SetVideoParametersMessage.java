/*
 * Builds a video settings request with a 28-byte payload. The payload holds a two-byte mode,
 * horizontal and vertical resolution shorts, brightness and contrast shorts, and single bytes for
 * bits per pixel, color enable, compression and RLE, each at a fixed offset. The setters fill the
 * fields before getPayload packs them. setData reads back only the mode.
 */
package com.valtarex.packet.avsp;

public class SetVideoParametersMessage extends RequestPacket {

	private byte[] m_mode;

	private short m_hRes;

	private short m_vRes;

	private byte m_bitsPerPixel;

	private byte m_colorEnable;

	private byte m_compression;

	private byte m_rle;

	short brightness;

	short contrast;

	private static final int m_payloadLen = 28;

	public static final byte COLOR_ENABLE_FGS = 0;

	public static final byte COLOR_ENABLE_COLOR = 1;

	public static final byte COLOR_ENABLE_LOW = 2;

	public static final byte PIXEL_LAYOUT_RAW = 0;

	public static final byte PIXEL_LAYOUT_BYTEPLANE = 1;

	public static final byte PIXEL_LAYOUT_BITPLANE = 2;

	public static final byte RLE_DISABLED = 2;

	public static final byte RLE_ENABLED = 1;

	public SetVideoParametersMessage() {
		super(TYPE_SET_VIDEO_PARAMETERS);

		// The packet length is 8 plus the 28-byte payload, 36 in all.
		m_packetLength = 8 + m_payloadLen;
		// The mode is a fixed two-byte array. setMode and setData copy just the first two bytes of
		// their argument, so a shorter array throws.
		m_mode = new byte[2];
		
		// Unless the setters change them, the defaults are 24 bits per pixel, color enabled,
		// compression 1 and RLE enabled.
		m_compression = 1;
		m_bitsPerPixel = 24;
		m_colorEnable = COLOR_ENABLE_COLOR;
		m_rle = RLE_ENABLED;
		
		System.out.println("TODO: SetVideoParameters: complete this package implementation");
	}

	public void setMode(byte[] mode) {
		m_mode[0] = mode[0];
		m_mode[1] = mode[1];
	}

	public void setCompression(byte b) {
		m_compression = b;
	}

	public void setResolution(short h, short v) {
		m_hRes = h;
		m_vRes = v;
	}

	public void setBitsPerPixel(byte b) {
		m_bitsPerPixel = b;
	}

	public void setColorEnable(byte b) {
		m_colorEnable = b;
	}

	public void setRLE(byte b) {
		m_rle = b;
	}
	
	public void setContrast(short contrast) {
		this.contrast = contrast;
	}

	/**
	 * Set the data for this packet.
	 * 
	 * @param hdr
	 *            The header of the packet.
	 * @param data
	 *            THe packet payload.
	 */
	public void setData(byte[] hdr, byte[] data) {
		m_mode[0] = data[0];
		m_mode[1] = data[1];
	}

	/**
	 * Return the payload for the packet.
	 */
	public byte[] getPayload() {

		System.out.println("SetVideoParametersMessage.getPayload resolution: " + m_hRes + " " + m_vRes);
		byte[] data = new byte[m_payloadLen];

		// Only the offsets written below carry data. Bytes 6 to 17, 24 and 27 stay zero.
		data[0] = m_mode[0];
		data[1] = m_mode[1];
		setShort(m_hRes, data, 2);
		setShort(m_vRes, data, 4);
		setShort(brightness, data, 18);
		setShort(contrast, data, 20);
		data[22] = m_bitsPerPixel;
		data[23] = m_colorEnable;
		
		// byte 24 is left at 0
		data[25] = m_compression;
		data[26] = m_rle;

		return data;
	}

	public String getDisplayString() {
		return "SetVideoParameters";
	}
}

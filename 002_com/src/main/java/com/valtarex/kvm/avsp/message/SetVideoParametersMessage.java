package com.valtarex.kvm.avsp.message;

/**
 * Video parameter request with a fixed 28-byte payload, so the packet is 36 bytes.
 */
public class SetVideoParametersMessage extends RequestPacket {
	private byte[] m_mode;
	private short m_hRes;
	private short m_vRes;
			
	/** Payload length, used to set packet length */
	private static final int m_payloadLen = 28;
	
	private byte m_bitsPerPixel;
	private byte m_colorEnable;
	private byte m_compression;
	private byte m_rle;
		
	public final static byte COLOR_ENABLE_FGS = 0;
	public final static byte COLOR_ENABLE_COLOR = 1; // color
	public final static byte COLOR_ENABLE_LOW = 2; // low color
	
	public final static byte PIXEL_LAYOUT_RAW = 0; // raw
	public final static byte PIXEL_LAYOUT_BYTEPLANE = 1; // byte-plane
	public final static byte PIXEL_LAYOUT_BITPLANE = 2; // bit-plane
	
	public final static byte RLE_DISABLED = 2; // rle disabled
	public final static byte RLE_ENABLED = 1; // rle enabled

	public SetVideoParametersMessage() {
		super(0x0310);
		
		// 8 byte header plus payload
		m_packetLength = 8 + m_payloadLen;
		// The mode is always two bytes; setMode and setData copy only the first two bytes of their
		// input.
		m_mode = new byte[2];
		m_compression = 1;
		m_bitsPerPixel = 24;
		m_colorEnable = COLOR_ENABLE_COLOR;
		m_rle = RLE_ENABLED;
		System.out.println("TODO: SetVideoParameters: complete this package implementation");
	}
	
	/** Sets the mode */
	public void setMode(byte[] mode) {
		// The caller's array must hold at least two bytes, or an index exception is thrown.
		m_mode[0] = mode[0];
		m_mode[1] = mode[1];
	}
	
	/** Sets the compression style */
	public void setCompression(byte compression) {
		m_compression = compression;
	}
	
	/** Sets the resolution */
	public void setResolution(short hres, short vres) {
		m_hRes = hres;
		m_vRes = vres;
	}
	
	public void setBitsPerPixel(byte bpp) {
		m_bitsPerPixel = bpp;
	}
	
	public void setColorEnable(byte colorEnable) {
		m_colorEnable = colorEnable;
	}
	
	public void setRLE(byte rle) {
		m_rle = rle;
	}
	
	public void setData(byte[] header, byte[] payload) {
		// Only the mode is decoded from incoming data; resolution and the other fields keep their
		// current values.
		m_mode[0] = payload[0];
		m_mode[1] = payload[1];
	}

	public byte[] getPayload() {
		System.out.println("SetVideoParametersMessage.getPayload resolution: " + m_hRes + " " + m_vRes);
		// Bytes not set below, namely 6-21, 24 and 27, stay zero.
		byte[] payload = new byte[m_payloadLen];
		
		// set the mode payload
		payload[0] = m_mode[0];
		payload[1] = m_mode[1];
		
		// set resolution
		setShort(m_hRes, payload, 2);
		setShort(m_vRes, payload, 4);

		// set bits per pixel and color enable
		payload[22] = m_bitsPerPixel;
		payload[23] = m_colorEnable;
		
		// set compression
		payload[25] = m_compression;
		
		// set rle
		payload[26] = m_rle;
		
		return payload;
	}

	public String getDisplayString() {
		return "SetVideoParameters";
	}
}

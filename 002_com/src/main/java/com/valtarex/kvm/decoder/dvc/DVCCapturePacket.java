/*
 * Holds one captured video packet whose metadata comes from a separate header array. The header
 * supplies the capture time, width, height, flags and an encoding type that matches the TYPE_
 * constants. On every call the payload is copied into a new array sized to fit, so getVideoData
 * returns exactly getVideoDataLength bytes.
 */
package com.valtarex.kvm.decoder.dvc;

import com.valtarex.packet.kvm.AbstractKvmPacket;
import com.valtarex.packet.kvm.VideoPacket;

public class DVCCapturePacket extends AbstractKvmPacket implements VideoPacket, DVCVideoPacket {

	private final int HEADER_LENGTH = 16;

	int m_videoDataLength;
	byte m_videoData[];
	int m_height;
	int m_width;
	boolean m_isBOF;
	boolean m_isEOF;
	protected boolean m_isReference;
	protected int m_captureTime;

	public static final int TYPE_DVC15 = 0;
	public static final int TYPE_DVC7 = 1;
	public static final int TYPE_DVC7_GRAY = 2;
	public static final int TYPE_DVC23 = 3;

	/**
	 * Stays TYPE_DVC15 until setData reads byte 13 of a header.
	 */
	protected int m_dataType = TYPE_DVC15;

	public void setCaptureTime(int i) {
		m_captureTime = i;
	}

	public void setWidth(int i) {
		m_width = i;
	}

	public void setHeight(int i) {
		m_height = i;
	}

	public void setIsBOF(boolean b) {
		m_isBOF = b;
	}

	public void setIsEOF(boolean b) {
		m_isEOF = b;
	}

	public int getCaptureTime() {
		return m_captureTime;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public boolean getIsBOF() {
		return m_isBOF;
	}

	public boolean getIsEOF() {
		return m_isEOF;
	}

	public boolean getIsReference() {
		return m_isReference;
	}

	/**
	 * Throws IllegalArgumentException on a negative index or length, or on a range past the end of
	 * i_data, before any field changes.
	 */
	public void setVideoData(byte[] i_data, int i_index, int i_length) {

		if (i_index < 0 || i_length < 0 || i_index > i_data.length - i_length) {
			throw new IllegalArgumentException("Invalid video data length: " + i_length);
		}

		m_videoData = new byte[i_length];

		m_videoDataLength = i_length;

		System.arraycopy(i_data, i_index, m_videoData, 0, i_length);
	}

	/**
	 * Treats the whole data array as payload.
	 */
	public void setData(byte[] header, byte[] data) {
		setData(header, data, data.length);
	}

	/**
	 * Header layout read here: an int capture time at offset 4, width at 8, height at 10 (width
	 * first, the reverse of AVSPVideoPacket), flags at 12 and data type at 13.
	 */
	public void setData(byte[] header, byte[] data, int dataLength) {
		setVideoData(data, 0, dataLength);
		m_captureTime = getInt(header, 4);
		m_width = getShort(header, 8);
		m_height = getShort(header, 10);
		byte flags = header[12];
		m_isBOF = ((flags & 0x01) > 0);
		m_isEOF = ((flags & 0x02) > 0);
		// Bit 2 marks a reference frame; for example, flags 0x05 gives BOF and reference but not
		// EOF.
		m_isReference = ((flags & 0x04) > 0);

		m_dataType = header[13];
	}
	
	public int getDataType() {
		return m_dataType;
	}

	public byte[] getHeader() {
		return new byte[20];
	}

	public byte[] getPayload() {
		return (null);
	}

	public byte[] getVideoData() {
		return m_videoData;
	}

	public int getVideoDataLength() {
		return m_videoDataLength;
	}

	public String getDisplayString() {
		return "Video Capture Packet";
	}

	public int getPacketLength() {
		// Adds 4 and HEADER_LENGTH to the payload; 100 payload bytes give 120.
		return (getVideoDataLength() + 4 + HEADER_LENGTH);
	}
	
	public int getTotalLength() {
		return getPacketLength();
	}
}

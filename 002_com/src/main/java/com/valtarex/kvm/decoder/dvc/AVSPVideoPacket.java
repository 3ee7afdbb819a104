/*
 * Holds one video response packet. setData pulls the frame height, width and begin/end-of-frame
 * flags from fixed offsets of the data array and copies the bytes after them into a reusable video
 * buffer. Callers must read pixels through getVideoData together with getVideoDataLength, because
 * the buffer can be longer than the valid data.
 */
package com.valtarex.kvm.decoder.dvc;

import com.valtarex.packet.avsp.ResponsePacket;
import com.valtarex.packet.kvm.KvmPacket;
import com.valtarex.packet.kvm.VideoPacket;

public class AVSPVideoPacket extends ResponsePacket implements KvmPacket, VideoPacket, DVCVideoPacket {
	private static final String TRACE_CONTEXT = "AVSPVideoPacket";

	public static final int VIDEO_HEADER = 8;

	int m_videoDataLength;
	/**
	 * Starts at 8196 bytes and is kept only when a later payload is strictly shorter.
	 */
	byte m_videoData[] = new byte[8196];
	int m_height;
	int m_width;
	boolean m_isBOF;
	boolean m_isEOF;
	protected int m_rawDataChecksum;

	byte m_flags;
	
	public AVSPVideoPacket() {
		super(0);
	}

	public AVSPVideoPacket(int i_packetType) {
		super(i_packetType);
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

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public boolean getIsBOF() {
		return m_isBOF;
	}
	//RawDataChecksum
	public int getRawDataChecksum() {
		return m_rawDataChecksum;
	}

	public boolean getIsEOF() {
		return m_isEOF;
	}

	protected void setVideoData(byte[] i_data, int i_index, int i_length) {

		// Rejects negative values and ranges that run past the end of i_data. The last test is
		// written as a subtraction, which cannot overflow once i_length is known to be
		// non-negative.
		if (i_index < 0 || i_length < 0 || i_index > i_data.length - i_length) {
			throw new IllegalArgumentException("Invalid video data length: " + i_length);
		}

		// A payload of exactly the buffer length still reallocates; for example, 8196 bytes into
		// the initial 8196-byte buffer gets a new array of the same size.
		if (m_videoData == null || m_videoData.length <= i_length) {
			m_videoData = new byte[i_length];
		}

		m_videoDataLength = i_length;

		System.arraycopy(i_data, i_index, m_videoData, 0, i_length);
	}
	
	// The video data follows a 12-byte header holding height, width and flags
	public void setData(byte[] header, byte[] data, int dataLength) {
		// Every field comes from data, not header. A dataLength under 12 gives a negative length
		// and throws before any field changes.
		setVideoData(data, 12, dataLength - 12);
		m_height = getShort(data, 4);
		m_width = getShort(data, 6);
		m_flags = data[8];
		// Bit 0 marks the beginning of a frame and bit 1 its end; for example, flags 0x03 sets
		// both.
		m_isBOF = ((m_flags & 0x01) > 0);
		m_isEOF = ((m_flags & 0x02) > 0);
	}
	
	public byte getFlags() {
		return m_flags;
	}

	public byte[] getPayload() {
		throw new RuntimeException("Not implemented");
	}

	public byte[] getVideoData() {
		return m_videoData;
	}

	public int getVideoDataLength() {
		return m_videoDataLength;
	}
	
	public String getDisplayString() {
		return "Video Packet";
	}
	
	public int getTotalLength() {
		// Counts the payload, the 12 bytes before it and VIDEO_HEADER; 100 payload bytes give 120.
		return getVideoDataLength() + 12 + VIDEO_HEADER;
	}
}

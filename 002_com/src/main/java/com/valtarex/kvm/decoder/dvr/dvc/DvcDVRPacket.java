/*
 * Holds one DVC video frame as a DVR record: a 20-byte header followed by the raw video bytes. The
 * header holds the length, user tag, millisecond offset, width, height, flags, decoder type and
 * reserved bytes. Live frames come in through setLiveData, which copies an AVSPVideoPacket and
 * sets the length that getByteData sizes its array with. Stored frames come in through setData,
 * which takes the header and payload separately. On both paths the flags byte decides isBOF, isEOF
 * and isRefFrame.
 */
package com.valtarex.kvm.decoder.dvr.dvc;

import com.valtarex.kvm.decoder.dvc.AVSPVideoPacket;
import com.valtarex.kvm.decoder.dvc.DVCVideoPacket;
import com.valtarex.kvm.decoder.dvr.DVRPacket;
import com.valtarex.packet.avsp.ResponsePacket;
import com.valtarex.packet.kvm.AbstractKvmPacket;

import java.io.IOException;

public class DvcDVRPacket extends AbstractKvmPacket implements DVRPacket,
		DVCVideoPacket {
	protected int length;

	protected String magicStr = "deadbeef";
	protected int userTag;

	protected int ms_offset;
	protected int hres;
	protected int vres;
	protected byte flags;
	protected int dvcType;
	protected byte reserved = 0;
	protected byte[] videoData;
	protected boolean m_isBOF;
	protected boolean m_isEOF;

	protected boolean m_refFrame = false;
	/**
	 * Subclasses may enlarge this value; getLength, getTotalLength and getPacketLength all add it
	 * to the video data length.
	 */
	protected int HEADER_LENGTH = 20;

	protected int m_videoDataLength;

	protected long m_headerStartTime;

	/**
	 * Copies videoDataLength bytes, starting at yuvDataOffset, into a new array. The source must
	 * hold that many bytes past the offset, or arraycopy throws IndexOutOfBoundsException.
	 */
	public void setVideoData(byte[] videoData, int yuvDataOffset,
			int videoDataLength) {
		this.videoData = new byte[videoDataLength];
		m_videoDataLength = videoDataLength;
		System.arraycopy(videoData, yuvDataOffset, this.videoData, 0,
				m_videoDataLength);
	}

	public void setData(byte[] arg0, byte[] arg1) throws IOException {
		// Treats the whole second array as the payload; a null payload throws NullPointerException
		// here.
		setData(arg0, arg1, arg1.length);
	}

	/**
	 * Reads the header at the offsets getByteData writes: 8 for the offset, 12 for the width, 14
	 * for the height, 16 for the flags and 17 for the type. The length and tag in the first 8
	 * bytes are not read, so userTag and length keep their previous values.
	 */
	public void setData(byte[] header, byte[] payload, int payloadLen) {

		setVideoData(payload, 0, payloadLen);

		ms_offset = getInt(header, 8);

		hres = getShort(header, 12);

		vres = getShort(header, 14);

		// flag bits: 0x01 BOF, 0x02 EOF, 0x04 reference frame
		flags = header[16];
		// Example: a flags byte of 5 sets BOF and reference frame but not EOF.
		m_isBOF = ((flags & 1) > 0);
		m_isEOF = ((flags & 2) > 0);
		m_refFrame = ((flags & 4) > 0);

		dvcType = header[17];
	}

	public boolean isRefFrame() {
		return m_refFrame;
	}

	public int getUserTag() {
		return userTag;
	}

	public void setMs_offset(int ms_offset) {
		this.ms_offset = ms_offset;
	}

	public int getMs_offset() {
		return ms_offset;
	}

	public int getFlags() {
		return flags;
	}

	public int getDvcType() {
		return dvcType;
	}

	public void setDvcType(int type) {
		this.dvcType = type;
	}

	public int getReserved() {
		return reserved;
	}

	public byte[] getVideoData() {
		return this.videoData;
	}

	public byte[] getHeader() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public byte[] getPayload() {
		return videoData;
	}

	public String getDisplayString() {
		return "DvcDvrPacket";
	}

	public int getTotalLength() {
		return m_videoDataLength + HEADER_LENGTH;
	}
	
	/**
	 * The array is sized from length, which only setLiveData sets in this class. length must
	 * therefore already equal HEADER_LENGTH plus the video length before this runs. The video
	 * bytes are copied in starting at offset HEADER_LENGTH.
	 */
	public byte[] getByteData() {
		byte[] data = new byte[length];
		int index = 0;

		setInt(length, data, index);
		index += 4;

		setInt(userTag, data, index);
		index += 4;

		setInt(ms_offset, data, index);
		index += 4;

		setShort(hres, data, index);
		index += 2;

		setShort(vres, data, index);
		index += 2;

		setByte(flags, data, index);
		index += 1;

		setByte(dvcType, data, index);
		index += 1;

		// The reserved byte is written as two bytes, which brings the header to 20 bytes.
		setShort(reserved, data, index);
		index += 2;

		System.arraycopy(videoData, 0, data, HEADER_LENGTH,
				m_videoDataLength);

		return data;
	}

	public int getPacketLength() {
		return m_videoDataLength + HEADER_LENGTH;
	}

	public int getVideoDataLength() {
		return m_videoDataLength;
	}

	public int getHeight() {
		return vres;
	}

	public int getWidth() {
		return hres;
	}

	public boolean getIsBOF() {
		return m_isBOF;
	}

	public boolean getIsEOF() {
		return m_isEOF;
	}

	
	public boolean isBOF() {
		return m_isBOF;
	}

	
	public boolean isEOF() {
		return m_isEOF;
	}

	public void setLiveData(ResponsePacket instance) {

		// The cast throws ClassCastException for any ResponsePacket that is not an
		// AVSPVideoPacket.
		AVSPVideoPacket vp = (AVSPVideoPacket) instance;

		userTag = (int) Long.parseLong(magicStr, 16);

		m_videoDataLength = vp.getVideoDataLength();

		length = m_videoDataLength + HEADER_LENGTH;
		hres = vp.getWidth();
		vres = vp.getHeight();
		flags = vp.getFlags();
		m_isBOF = ((flags & 1) > 0);
		m_isEOF = ((flags & 2) > 0);
		m_refFrame = ((flags & 4) > 0);

		// map the AVSP video packet type to the decoder type
		switch (vp.getType()) {

		// Each decoder type accepts two type codes, and any code not listed falls back to type 0.
		case 129:
		case 34305:
			dvcType = 0;
			break;
		case 130:
		case 34306:
			dvcType = 1;
			break;
		case 131:
		case 34307:
			dvcType = 2;
			break;
		case 138:
		case 34314:
			dvcType = 3;
			break;
		default:
			dvcType = 0;
			break;

		}

		// The new array is sized to the source array, but only m_videoDataLength bytes are copied
		// into it. When the source has no video data, the previous videoData is kept.
		if (vp.getVideoData() != null) {
			videoData = new byte[vp.getVideoData().length];
			System.arraycopy(vp.getVideoData(), 0, videoData, 0,
					m_videoDataLength);
		}

	}

	public int getLength() {
		return m_videoDataLength + HEADER_LENGTH;
	}

	public int getDecoderType() {
		return dvcType;
	}

	public void setByteData(byte[] data) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setHeaderStartTime(long m_headerStartTime) {
		this.m_headerStartTime = m_headerStartTime;
	}

	@Override
	public long getAbsoluteTime() {

		return m_headerStartTime + ms_offset;
	}
}

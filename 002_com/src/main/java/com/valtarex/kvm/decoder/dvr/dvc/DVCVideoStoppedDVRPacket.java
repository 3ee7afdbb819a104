/*
 * Adds a video-stopped body to the DVC record format, 32 bytes in total. getByteData writes the
 * 20-byte DVC prefix, then a 4-byte body size, then 8 bytes of type, reason, additional info,
 * colour depth and the two resolutions. The reason and resolution fields here are private and
 * separate from the inherited hres and vres, which setLiveData sets to zero. The constructor and
 * setLiveData set flags to 3, marking the packet as both the beginning and end of a frame, while
 * setData only resets the length and the type.
 */
package com.valtarex.kvm.decoder.dvr.dvc;

import com.valtarex.packet.avsp.VideoStoppedPacket;

public class DVCVideoStoppedDVRPacket extends DvcDVRPacket {

	private int m_reasonCode;

	private int m_additionalInfoCode;

	private int m_detectedVerticalResolution;

	private int m_detectedHorizontalResolution;

	private int m_hostColorDepth;

	int totalLength = 32;// 20-byte DVR header + 12-byte video-stopped payload

	int packetType = 0xFF;

	/**
	 * HEADER_LENGTH is raised to 32, so getLength and getTotalLength report the whole record when
	 * there is no video data: 0 + 32.
	 */
	public DVCVideoStoppedDVRPacket() {
		HEADER_LENGTH = 32;
		dvcType = 0xFF;
		flags = 3;
		m_isBOF = true;
		m_isEOF = true;

	}

	/**
	 * Reads the body from arg1 at offsets 5-11. These line up with getByteData's layout when arg1
	 * starts at the body-size field, record byte 20; for example, arg1[5] is record byte 25, the
	 * reason code. When arg1 is null, the reason becomes 1 and the other body fields keep their
	 * current values.
	 */
	@Override
	public void setData(byte[] arg0, byte[] arg1) {
		length = HEADER_LENGTH;

		dvcType = 0xFF;

		if (arg1 != null) {
			m_reasonCode = arg1[5] & 0xff;

			m_additionalInfoCode = arg1[6] & 0xff;

			m_hostColorDepth = arg1[7] & 0xff;

			m_detectedHorizontalResolution = (((int) arg1[8] & 0xff) << 8)
					| ((int) arg1[9] & 0xff);

			m_detectedVerticalResolution = (((int) arg1[10] & 0xff) << 8)
					| ((int) arg1[11] & 0xff);
		} else {
			m_reasonCode = 1;
		}

	}

	/**
	 * Takes a VideoStoppedPacket rather than a ResponsePacket and resets every inherited frame
	 * field: no video data, zero resolution, flags 3 so isBOF and isEOF hold, and not a reference
	 * frame.
	 */
	public void setLiveData(VideoStoppedPacket packet) {
		userTag = (int) Long.parseLong(magicStr, 16);

		m_videoDataLength = 0;

		length = m_videoDataLength + HEADER_LENGTH;
		hres = 0;
		vres = 0;
		flags = 3;
		m_isBOF = true;
		m_isEOF = true;
		m_refFrame = false;
		dvcType = 0xFF;

		this.m_reasonCode = packet.getReasonCode();

		this.m_additionalInfoCode = packet.getAdditionalInfoCode();

		this.m_detectedVerticalResolution = packet.getDetectedVerticalResolution();

		this.m_detectedHorizontalResolution = packet.getDetectedHorizontalResolution();

		this.m_hostColorDepth = packet.getHostColorDepth();

	}

	@Override
	public byte[] getByteData() {
		byte[] data = new byte[totalLength];
		int index = 0;

		setInt(totalLength, data, index);
		index += 4;

		setInt(userTag, data, index);
		index += 4;

		setInt(ms_offset, data, index);
		index += 4;

		setShort(this.hres, data, index);
		index += 2;

		setShort(this.vres, data, index);
		index += 2;

		setByte(this.flags, data, index);
		index += 1;

		setByte(this.dvcType, data, index);
		index += 1;

		setShort(this.reserved, data, index);
		index += 2;

		// Stores 32 - 20 = 12, the number of bytes from this field to the end of the record.
		setInt(totalLength - 20, data, index);
		index += 4;

		setByte(packetType, data, index);
		index += 1;

		setByte(m_reasonCode, data, index);
		index += 1;

		setByte(m_additionalInfoCode, data, index);
		index += 1;

		setByte(m_hostColorDepth, data, index);
		index += 1;

		setShort(m_detectedHorizontalResolution, data, index);
		index += 2;

		setShort(m_detectedVerticalResolution, data, index);
		index += 2;
		return data;

	}

	public void setReasonCode(int reasonCode) {
		this.m_reasonCode = reasonCode;
	}

	public int getReasonCode() {

		return m_reasonCode;
	}

	public int getPacketType() {
		return packetType;
	}

	public int getAdditionalInfoCode() {
		return m_additionalInfoCode;
	}

	public int getDetectedVerticalResolution() {

		return m_detectedVerticalResolution;
	}

	public int getDetectedHorizontalResolution() {

		return m_detectedHorizontalResolution;
	}

	public int getHostColorDepth() {

		return m_hostColorDepth;
	}
}

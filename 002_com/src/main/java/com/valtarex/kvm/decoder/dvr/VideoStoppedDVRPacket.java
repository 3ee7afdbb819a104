/*
 * Records a video-stopped event as a 24-byte DVR record. The record has a 16-byte prefix (length,
 * user tag, millisecond offset, body size) and an 8-byte body (packet type, reason, additional
 * info, colour depth, horizontal and vertical resolution). setLiveData copies the fields from a
 * live VideoStoppedPacket and fills in the user tag, so it must run before getByteData for the tag
 * to be set. setData restores the body from a stored record. The packet always reports itself as
 * both the beginning and end of a frame and never as a reference frame.
 */
package com.valtarex.kvm.decoder.dvr;

import com.valtarex.packet.avsp.ResponsePacket;
import com.valtarex.packet.avsp.VideoStoppedPacket;

public class VideoStoppedDVRPacket extends VideoStoppedPacket implements DVRPacket{
	
	private static final String TRACE_CONTEXT = "VideoStoppedDVRPacket";
	
	String magicStr = "deadbeef";
	int userTag;
	long m_headerStartTime;
	int ms_offset;
	/**
	 * Fixed record size. getByteData stores it in the prefix and stores length - 12 as the body
	 * size, so changing it changes both.
	 */
	int length = 24;
	
	int packetType = 0xFF;
	
	public VideoStoppedDVRPacket()
	{
		super(0x8605);
		
	}
	public VideoStoppedDVRPacket(int reasonCode)
	{
		super(0x8605);
		m_reasonCode = reasonCode;
	}
	public boolean isRefFrame() {
		return false;
	}

	public boolean isBOF() {
		return true;
	}

	public boolean isEOF() {
		return true;
	}
	@Override
	public void setData(byte[] arg0, byte[] arg1) {
		// Reads the stopped payload from arg0 at offsets 17-23; arg1 is ignored. The byte
		// order here matches getByteData, which writes horizontal before vertical.
		m_reasonCode = arg0[17] & 0xff;

		m_additionalInfoCode = arg0[18] & 0xff;

		m_detectedVerticalResolution  = (((int)arg0[22] & 0xff) << 8) |
		((int)arg0[23] & 0xff); 
	
		m_detectedHorizontalResolution = (((int)arg0[20] & 0xff) << 8) |
		((int)arg0[21] & 0xff); 
		
		m_hostColorDepth  = arg0[19] & 0xff ;	
		

	}
	public void setLiveData(VideoStoppedPacket packet) {
		
		// The hex string is parsed as a long and then narrowed to int, which keeps only its low 32
		// bits.
		userTag = (int)Long.parseLong(magicStr, 16);
		
		this.m_reasonCode = packet.getReasonCode();

		this.m_additionalInfoCode = packet.getAdditionalInfoCode();

		this.m_detectedVerticalResolution  =  packet.getDetectedVerticalResolution();
	
		this.m_detectedHorizontalResolution = packet.getDetectedHorizontalResolution(); 
		
		this.m_hostColorDepth  = packet.getHostColorDepth() ;	
		
		
	}
    public void setMs_offset(int ms_offset) {
		this.ms_offset = ms_offset;
	}

	public int getMs_offset() {
		return ms_offset;
	}
	
	/**
	 * Example: with length 24, the body-size field at offset 12 holds 12. Bytes 16-19 are type,
	 * reason, additional info and colour depth, and bytes 20-23 hold the two 2-byte resolutions.
	 */
	public byte[] getByteData() {
		byte[] data = new byte[length];
		int index = 0;

		setInt(length, data, index);
		index += 4;
		
		setInt(userTag, data, index);
		index+=4;
		
		setInt(ms_offset, data, index);
		index+=4;
		
		setInt(length - 12, data, index);
		index+=4;
		
		setByte(packetType, data, index );
		index+=1;

		setByte(m_reasonCode, data, index );
		index+=1;

		setByte(m_additionalInfoCode, data, index );
		index+=1;

		setByte(m_hostColorDepth, data, index );
		index+=1;

		setShort(m_detectedHorizontalResolution, data, index );
		index+=2;
		
		setShort(m_detectedVerticalResolution, data, index );
		index+=2;
		return data;

	}
	
	/**
	 * Returns -1, which is outside the 0-3 range of decoder types that DvcDVRPacket assigns.
	 */
	public int getDecoderType() {
		return -1;
	}
	public void setByteData(byte[] data) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	@Override
	public int getWidth() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}
	
	@Override
	public int getHeight() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}
	
	@Override
	public int getVideoDataLength() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	@Override
	public byte[] getVideoData() {
	 	throw new UnsupportedOperationException("Not supported yet."); 
	}
	@Override
	public void setLiveData(ResponsePacket instance) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}
	public void setHeaderStartTime(long m_headerStartTime) {
		this.m_headerStartTime = m_headerStartTime;
	}
	/**
	 * Example: a header start of 1000 plus an offset of 250 gives 1250. The sum is computed in
	 * long, so adding the int offset cannot overflow.
	 */
	public long getAbsoluteTime() {
		return m_headerStartTime + ms_offset;
	}

    public int getLength() {
		return length;
	}
    
	public int getPacketType() {
		return packetType ;
	}
}

/*
 * Represents the fixed 48-byte header of a recorded DVR file. getByteData writes the tag, the
 * platform, version, flags and reserved bytes, and four 8-byte counters into a new array, and
 * setData reads them back from the same offsets. The constructor and the field initializers set
 * the defaults, and the setters change them before the header is written.
 */
package com.valtarex.kvm.decoder.dvr;

import com.valtarex.packet.kvm.AbstractKvmPacket;
import com.valtarex.util.log.Trace;

import java.io.IOException;

public class DVRFileHeader extends AbstractKvmPacket {

	private static final String TRACE_CONTEXT = "DVRFileHeader";

	/**
	 * Byte size of the serialized header: 16 bytes of tag and single-byte fields, then four 8-byte
	 * longs at offsets 16, 24, 32 and 40, ending at 48.
	 */
	private static final int TOTAL_LENGTH = 48;
	String strTag;
	int platform;
	int version = 0x01;
	int flags = 0;
	int reserved = 0;
	long refFrameIndexOffset = 0;
	long totalNoOfFrames = 0;
	long totalTime = 0;
	long startTime = 0;
	/**
	 * Only the tag gets a value here; platform stays 0 until setPlatform or setData is called.
	 */
	public DVRFileHeader()
	{
		
		strTag = "KVMDVR";
	}
	
	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getTag() {
		return strTag;
	}

	public int getVersion() {
		return version;
	}

	public int getFlags() {
		return flags;
	}

	public int getReserved() {
		return reserved;
	}

	public long getRefFrameIndexOffset() {
		return refFrameIndexOffset;
	}

	public void setTotalNoOfFrames(long totalNoOfFrames) {
		this.totalNoOfFrames = totalNoOfFrames;
	}

	public long getTotalNoOfFrames() {
		return totalNoOfFrames;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setRefFrameIndexOffset(long refFrameIndexOffset) {
		this.refFrameIndexOffset = refFrameIndexOffset;
	}
	
	public String getStrTag() {
		return strTag;
	}

	public void setStrTag(String strTag) {
		this.strTag = strTag;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * Parses a header laid out as getByteData writes it, so data must hold at least 48 bytes. The
	 * tag is read from the first 6 bytes only. The single-byte fields are sign-extended when
	 * widened to int, so a stored byte of 0xFF comes back as -1.
	 */
	public void setData(byte[] data) {
		
		this.strTag = getUTF8(data, 0, 6);
		this.platform = data[12];
		this.version = data[13];
		this.flags = data[14];
		this.reserved = data[15];
		this.refFrameIndexOffset = getLong(data, 16);
		this.totalNoOfFrames = getLong(data,24);
		this.totalTime = getLong(data,32);
		this.startTime = getLong(data,40);

	}	
	/**
	 * Builds a fresh array on each call and logs the main fields first. The tag goes into a
	 * 12-byte slot at offset 0, the single bytes into offsets 12-15 and the longs into 16-47,
	 * which are the offsets setData reads.
	 */
	public byte[] getByteData() {
		
		Trace.logInfo(TRACE_CONTEXT,"strTag::"+strTag+" platform::"+platform+" " +"refFrameIndexOffset::"+refFrameIndexOffset+" totalNoOfFrames::"+totalNoOfFrames+" totalTime::"+totalTime);
		
		byte[] data = new byte[TOTAL_LENGTH];
		this.setUTF8(strTag, data, 0, 12);
		setByte(platform, data, 12);
		setByte(version, data, 13);
		setByte(flags, data, 14);
		setByte(reserved, data, 15);
		setLong(refFrameIndexOffset, data, 16);
		setLong(totalNoOfFrames, data, 24);
		setLong(totalTime,data,32);
		setLong(startTime,data,40);
		return data;
	}	

	public byte[] getHeader() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public byte[] getPayload() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setData(byte[] arg0, byte[] arg1)
			throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getDisplayString() {
		return "DVRFileHeader";
	}
	
	public int getTotalLength() {
		return TOTAL_LENGTH;
	}

}

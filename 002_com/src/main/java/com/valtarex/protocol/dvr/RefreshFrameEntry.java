/*
 * Holds one 28-byte index record: a refresh frame number, a byte offset, a frame time and a frame
 * count. The record is packed to and from a byte array with the inherited getInt/getLong and
 * setInt/setLong helpers at fixed offsets 0, 4, 12 and 20. The header, payload, display and length
 * overrides throw UnsupportedOperationException, so callers encode an entry only through
 * setData(byte[]) and getBytesData.
 */
package com.valtarex.protocol.dvr;

import com.valtarex.packet.kvm.AbstractKvmPacket;

import java.io.IOException;

public class RefreshFrameEntry extends AbstractKvmPacket implements Cloneable
{
	private static final String TRACE_CONTEXT = "RefreshFrameEntry";
	
	/**
	 * 4 + 8 + 8 + 8 = 28, so it must change together with the offsets in setData and getBytesData.
	 */
	private static final int TOTAL_LENGTH = 28;
	
	int refreshFrameNumber;
	long    offsetPos;
	long    frameTime;
	/**
	 * Has no setter, so it is set only by the four-argument constructor or by setData.
	 */
	long    frameCount = 0 ;

	
	
	public RefreshFrameEntry() {
		super();
	}

	public RefreshFrameEntry(int refreshFrameNumber, long offsetPos,
								long frameTime, long frameCount) 
	{
		super();
		this.refreshFrameNumber = refreshFrameNumber;
		this.offsetPos = offsetPos;
		this.frameTime = frameTime;
		this.frameCount = frameCount;
	}

	
	@Override
	public RefreshFrameEntry clone()
	{
		// Stays null, and is returned as null, only if super.clone throws
		// CloneNotSupportedException.
		RefreshFrameEntry refreshFrameEntry = null;
		try
		{
			refreshFrameEntry = (RefreshFrameEntry) super.clone();
		}
		catch (CloneNotSupportedException e)
		{}
		return refreshFrameEntry;
	}

	public void setRefreshFrameIndexNumber(int refreshFrameNumber) {
		this.refreshFrameNumber = refreshFrameNumber;
	}
	
	public void setOffsetPos(long offsetPos) {
		this.offsetPos = offsetPos;
	}


	public void setFrameTime(long frameTime) {
		this.frameTime = frameTime;
	}
	
	public long getFrameCount() {
		return frameCount;
	}

	public int getRefreshFrameIndexNumber() {
		return refreshFrameNumber;
	}

	public long getOffsetPos() {
		return offsetPos;
	}

	public long getFrameTime() {
		return frameTime;
	}

	/**
	 * Needs at least 28 bytes; the int sits at 0 and the longs at 4, 12 and 20, so a shorter array
	 * fails while reading the last field.
	 */
	public void setData(byte[] byData)
	{
		refreshFrameNumber       = getInt(byData, 0);			// 4 bytes
		offsetPos                = getLong(byData, 4); 			// 8 bytes
		frameTime                = getLong(byData, 12);			// 8 bytes
		frameCount               = getLong(byData, 20);			// 8 bytes
	}

	public byte[] getBytesData()
	{
		// Writes the fields in the same order and at the same offsets that setData reads, so
		// passing the output back to setData gives the same four values.
		byte[] byData = new byte[TOTAL_LENGTH]; // (4+8+8+8 = 28)

		setInt(refreshFrameNumber, byData, 0);
		setLong(offsetPos, byData, 4);
		setLong(frameTime, byData, 12);
		setLong(frameCount, byData, 20);
		return byData;
	}



	@Override
	public byte[] getHeader() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public byte[] getPayload() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setData(byte[] bytes, byte[] bytes1) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getDisplayString() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getTotalLength() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}

/*
 * Passes a UI-update signal along the video packet path in place of frame data. It holds only
 * whether the UI may be updated and a time increment, both fixed at construction. The VideoPacket
 * size and data methods throw UnsupportedOperationException.
 */
package com.valtarex.kvm.decoder.dvr;

import com.valtarex.packet.kvm.VideoPacket;

public class VideoUpdateUIPacket implements VideoPacket{

	
	boolean bUpdateUI = false;
	long incrementTime;
	
	public VideoUpdateUIPacket(boolean bUpdateUI, final long incrementTime) {
		this.bUpdateUI = bUpdateUI;
		this.incrementTime = incrementTime;
	}

	public boolean canUpdateUI() {
		return bUpdateUI;
	}

	public long getIncrementTime() {
		return incrementTime;
	}
	
	
	public int getPacketLength() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public int getVideoDataLength() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public byte[] getVideoData() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

}

/*
 * Common view of a video packet's size, payload and frame-boundary flags.
 */
package com.valtarex.kvm.decoder.dvc;

public interface DVCVideoPacket {

	public int getHeight();
	public int getWidth();

	public byte[] getVideoData();
	public int getVideoDataLength();
	
	public boolean getIsBOF();
	public boolean getIsEOF();
}

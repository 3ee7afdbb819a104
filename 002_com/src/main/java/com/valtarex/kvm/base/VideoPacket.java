package com.valtarex.kvm.base;

/**
 * Each packet reports two lengths: the video data it carries and its size on the original medium.
 */
public interface VideoPacket {
	/**
	 * @return The length of the video data in the packet
	 */
	public int getVideoDataLength();

	/**
	 * @return The video data of the packet
	 */
	public byte[] getVideoData();

	/**
	 * @return The size of the packet from the original medium
	 */
	public int getPacketLength();
}

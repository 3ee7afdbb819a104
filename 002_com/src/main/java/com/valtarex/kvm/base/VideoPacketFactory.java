/*
 * Creates video packets of a requested class and is told when one is released.
 */
package com.valtarex.kvm.base;

public interface VideoPacketFactory
{
	public VideoPacket newVideoPacket(Class cls);

	public void videoPacketReleased(VideoPacket p);
}

/*
 * Adds width and height accessors to the base video packet contract.
 */
package com.valtarex.kvm.aspeed.jpg;

import com.valtarex.kvm.base.VideoPacket;

public interface ASpeedVideoPacket extends VideoPacket
{
	public int getWidth();

	public int getHeight();
}

/*
 * Contract for decoders told when a new video packet becomes current.
 */
package com.valtarex.kvm.dvc7;

import com.valtarex.kvm.base.VideoPacket;

public interface DvcPacketDecoder
{	
	public void setupForNewPacket(VideoPacket currentPacket, boolean startOfFrame, boolean endOfFramePending);

}

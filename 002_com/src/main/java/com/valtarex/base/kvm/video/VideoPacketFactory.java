package com.valtarex.base.kvm.video;

import com.valtarex.packet.kvm.VideoPacket;

/**
 * Factory to create or dispose video packets for specific video engines.  Since the engines tend to produce lots of packets, 
 * this allows the engine to use pool mechanism to keep the GC to a minimum
 */
public interface VideoPacketFactory
{
    /**
     * Payload type picks the packet kind; packets may come from a pool.
     */
    public VideoPacket newVideoPacket(Class payloadType);
    /**
     * Hands a packet back so it can be reused; it should not be touched afterwards.
     */
    public void videoPacketReleased(VideoPacket packet);
}

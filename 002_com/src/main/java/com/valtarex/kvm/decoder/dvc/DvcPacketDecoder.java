package com.valtarex.kvm.decoder.dvc;

import com.valtarex.packet.kvm.VideoPacket;

/**
 * This interface is meant to be implemented by classes that are designed to decode incoming DVC
 * packets.
 */
public interface DvcPacketDecoder {

    /**
     * Called when a new packet is available for decoding.
     * 
     * @param newPacket
     *            the new packet from the device that will be processed.
     * @param startOfFramePending
     *            true if the specified packet occurs immediately after the boundary between two
     *            frames. false if the packet can be decoded immediately.
     * @param markerAvail
     *            marker flag.
     */
    public void setupForNewPacket(VideoPacket newPacket, boolean startOfFramePending, boolean markerAvail);

}

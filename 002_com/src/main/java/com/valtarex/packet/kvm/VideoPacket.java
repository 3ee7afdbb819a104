package com.valtarex.packet.kvm;

/**
 * Contract for a video packet's total length, video data length and video bytes.
 */
public interface VideoPacket {

    public abstract int getPacketLength();

    public abstract int getVideoDataLength();

    public abstract byte[] getVideoData();

}

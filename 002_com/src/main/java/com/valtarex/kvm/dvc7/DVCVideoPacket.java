/*
 * Read-only view of a video packet's frame size, pixel data and frame-boundary flags.
 */
package com.valtarex.kvm.dvc7;

public interface DVCVideoPacket
{
    int getHeight();
    int getWidth();
    byte [] getVideoData();
    int getVideoDataLength();
    boolean getIsBOF();
    boolean getIsEOF();
}

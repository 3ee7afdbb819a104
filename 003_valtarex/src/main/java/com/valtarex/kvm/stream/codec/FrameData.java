/*
 * Exposes a decoded frame's size, byte buffer, row stride and whether the frame is complete.
 */
package com.valtarex.kvm.stream.codec;

public interface FrameData {
  int getWidth();

  int getHeight();

  byte[] getBuffer();

  int getStride();

  boolean isComplete();
}

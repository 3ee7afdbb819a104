package com.valtarex.kvm.base;

/**
 * <p>
 * Title: com.valtarex.kvm - KVMProtocolListener
 * </p>
 * <p>
 * Listens for protocol level events generated while reading KVM messages.
 * </p>
 * 
 */

public interface KVMProtocolListener
{
  /**
   * checksum is the one carried with the packet; encoded tells whether pixelData still needs
   * decoding.
   */
  void videoPacketReceived(byte[] pixelData, int checksum, boolean encoded,
      boolean serverMessage);

  /**
   * This form also carries an RLE count and the last pixel value alongside the data.
   */
  void videoPacketReceived(byte[] pixelData, int checksum, int rleCount,
      int lastPixel, boolean encoded, boolean serverMessage);

  void videoSizeChanged(int width, int height);
}

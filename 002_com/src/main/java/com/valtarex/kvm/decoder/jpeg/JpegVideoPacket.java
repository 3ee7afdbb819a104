package com.valtarex.kvm.decoder.jpeg;

import com.valtarex.packet.kvm.VideoPacket;

/**
 * This interface represents a video packet carrying JPEG video data, along
 * with the dimensions of the uncompressed image.
 */
public interface JpegVideoPacket extends VideoPacket {

   /**
    * Width and height are in pixels of the uncompressed image, not the size of the JPEG data.
    */
   public int getWidth();

   public int getHeight();

}

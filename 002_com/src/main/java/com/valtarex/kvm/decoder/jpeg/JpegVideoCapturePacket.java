package com.valtarex.kvm.decoder.jpeg;

import com.valtarex.packet.avsp.ResponsePacket;

/**
 * Represents a frame of JPEG video.
 */

public class JpegVideoCapturePacket extends ResponsePacket implements
        JpegVideoPacket, Cloneable {

   /**
    * 
    * Constructor.
    * 
    */
   public JpegVideoCapturePacket() {
   	super(134);
      // Start with a default buffer. setVideoData and combineData grow it when needed.
      m_videoData = new byte[8196];
   }

   // the size in bytes of the header for this packet
   public static final int VIDEO_HEADER = 8;

   public void setWidth(int _width) { m_width = _width; }
   public void setHeight(int _height) { m_height = _height; }

   public int getCursorX(){ return m_cursorX; }
   public int getCursorY(){ return m_cursorY; }

   public int getCursorBitmapXOffset() { return m_cursorXOffset; }
   public int getCursorBitmapYOffset() { return m_cursorYOffset; }

   public void setCompressionMode(int mode) { m_compressionMode = mode; }
   public void setUVSelector(int selector) { m_uvTableSelector = selector; }
   public void setYSelector(int selector) { m_yTableSelector = selector; }

   /**
    * Returns the width in pixels of the uncompressed image.
    */
   @Override
   public int getWidth() {
      return m_width;
   }

   /**
    * Returns the height in pixels of the uncompressed image.
    */
   @Override
   public int getHeight() {
      return m_height;
   }

   /**
    * Returns the compression mode flag.
    */
   public int getCompressionMode() {
      return m_compressionMode;
   }

   /**
    * Returns a value that indicates a Begin Of Frame marker has occurred in the
    * stream of packets.
    */
   public boolean isBOF() {
      return (m_flags & 1) > 0;
   }

   /**
    * Returns a value that indicates an End Of Frame marker has occurred in the
    * stream of packets.
    */
   public boolean isEOF() {
      return (m_flags & 2) > 0;
   }

   /**
    * Returns true if the video data embedded in the video frame should go
    * towards the reference frame for future video.
    */
   public boolean isReference() {
      return m_isReference;
   }

   public boolean isCursorDirty() {
      return m_isCursorDirty;
   }

   public boolean isVideoFaulty() {
      return m_isVideoFaulty;
   }

   public int getUVSelector() {
      return m_uvTableSelector;
   }

   public int getYSelector() {
      return m_yTableSelector;
   }

   protected void setVideoData(byte[] data, int off, int len) {
      // The buffer is reused when it is large enough, so bytes past m_videoDataLength may be
      // stale. Always read with getVideoDataLength.
      if ((m_videoData == null) || (m_videoData.length <= len)) {
         m_videoData = new byte[len];
      }
      m_videoDataLength = len;
      System.arraycopy(data, off, m_videoData, 0, len);
   }

   @Override
   public void setData(byte[] header, byte[] payload, int length) {

      // The first 12 payload bytes are header fields read below, and the video bytes follow them.
      // Shorter payloads are rejected.
      if (payload == null || length < VIDEO_HEADER + 4
              || length > payload.length) {
         throw new IllegalArgumentException(
                 "Invalid length for JPEG video packet: " + length);
      }

      setVideoData(payload, VIDEO_HEADER + 4, length - VIDEO_HEADER - 4);

      m_compressionMode = payload[0] & 0xff;

      // Bytes 1..3 form a 24-bit big-endian value. The upper 12 bits are the cursor X and the
      // lower 12 bits are the cursor Y. For example, 0x12 0x34 0x56 gives X 0x123 and Y 0x456.
      int val = ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8)
              | (payload[3] & 0xff);

      int ribbon1 = val;

      m_cursorX = ((ribbon1 >> 12) & 0xfff);
      m_cursorY = ((ribbon1) & 0xfff);

      m_height = getShort(payload, 4);
      m_width = getShort(payload, 6);
      // The byte is sign-extended, so getFlags is negative when bit 7 is set. The bit tests in
      // isBOF and isEOF are unaffected.
      m_flags = payload[8];
      m_isBOF = ((payload[8] & 0x1) > 0);
      m_isEOF = ((payload[8] & 0x2) > 0);
      m_isReference = ((payload[8] & 0x4) > 0);
      m_isCursorDirty = ((payload[8] & 0x8) > 0);
      m_isVideoFaulty = ((payload[8] & 0x10) > 0);

      // Bits 15..10 hold the X offset (0..63), bits 9..4 hold the Y offset (0..63), and bits 3..0
      // hold the cursor cache entry.
      m_cursorInfo = getShort(payload, 9);

			m_cursorXOffset = (m_cursorInfo >> 10) & 0x3f;
			m_cursorYOffset = (m_cursorInfo >> 4) & 0x3f;
         // lower nibble per byte indicating entry number (0-15) for cursor cache
			m_cursorEntry = m_cursorInfo & 0xf;

      // This is the raw signed byte, so it can be negative. The two selectors below are masked to
      // 0..15.
      m_yuvTableSelector = payload[11];

      // The low nibble selects the UV table and the high nibble selects the Y table. For example,
      // 0x3A gives UV 10 and Y 3.
      m_uvTableSelector = payload[11] & 0xf;
      m_yTableSelector = (payload[11] & 0xf0) >> 4;
   }

   public int getYUVTableSelector() {
      return m_yuvTableSelector;
   }

   /**
    * Returns the cursor display bitmap offsets and cache index.
    */
   public int getCursorInfo() {
      return m_cursorInfo;
   }

   /**
    * Returns the 8 bits following the dimensions.
    */
   public int getFlags() {
      return m_flags;
   }

   public int getCursorPos() {
      return m_cursorPos;
   }

   public void combineData(JpegVideoCapturePacket packet) {
      // Append the other packet's video bytes after this packet's own. When the buffer grows, the
      // existing bytes are copied first.
      int newLength = m_videoDataLength + packet.getVideoDataLength();

      if ((m_videoData == null) || (m_videoData.length <= newLength)) {
         byte[] oldData = m_videoData;
         m_videoData = new byte[newLength];
         if (oldData != null)
            System.arraycopy(oldData, 0, m_videoData, 0, m_videoDataLength);
      }
      System.arraycopy(packet.getVideoData(), 0, m_videoData, m_videoDataLength,
              packet.getVideoDataLength());
      m_videoDataLength = newLength;
   }

   /**
    * Not used for JPEG streams
    */
   @Override
   public byte[] getPayload() {
      throw new RuntimeException("Not implemented");
   }

   /**
    * Returns the cursor cache index
    */
   public int getCursorIndex() {
      return m_cursorEntry;
   }

   public byte[] getVideoData() {
      return m_videoData;
   }

   public int getVideoDataLength() {
      return m_videoDataLength;
   }

   public String getDisplayString() {
      return "ASpeed JPEG Video";
   }

   @Override
   public int getTotalLength() {
      return m_videoDataLength + 11 + 8;
   }

   protected byte[] m_videoData;

   protected int m_videoDataLength;
   boolean m_isEOF;
   boolean m_isBOF;
   boolean m_isReference;

   protected int m_height;
   protected int m_width;
   protected int m_compressionMode;

   protected int m_uvTableSelector;
   protected int m_yTableSelector;

   protected int m_yuvTableSelector; // combined Y and UV selector byte

   protected int m_cursorX;
   protected int m_cursorY;
   protected int m_cursorXOffset;
   protected int m_cursorYOffset;
   protected int m_cursorEntry;
   protected int m_cursorInfo;
   protected int m_cursorPos;
   protected boolean m_isCursorDirty;
   protected boolean m_isVideoFaulty;
   protected int m_flags;
}

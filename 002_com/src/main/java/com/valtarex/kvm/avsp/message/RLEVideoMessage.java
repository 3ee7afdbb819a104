/*
 * Parses one run-length video message into fields. setData reads the subtype from the first byte,
 * decodes that subtype's fixed-size header into the matching fields, and copies the remaining
 * bytes into a reusable video buffer. Fields that the current subtype does not write keep the
 * values from an earlier setData call on the same object, so callers should read only the getters
 * that belong to getSubType(). The flag predicates all test one flags byte. For text subtypes its
 * bits are display options, and for pixel subtypes they are frame markers.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.KvmPacket;

public final class RLEVideoMessage extends ResponsePacket implements KvmPacket, VideoPacket
{

   final public static int VIDEO_HEADER = 8;
   /**
    * Subtype codes that setData matches against the first payload byte.
    */
   final public static int AVSP_RLE_NOCHANGE = 0;
   final public static int AVSP_RLE_CURSORPOS = 1;
   final public static int AVSP_RLE_ATTRIBUTE = 2;
   final public static int AVSP_RLE_ASCII = 3;
   final public static int AVSP_RLE_RAW = 4;
   final public static int AVSP_RLE_BYTEPLANE = 5;
   final public static int AVSP_RLE_BITSLICE = 6;
   final public static int AVSP_RLE_CURSOR_BITMAP = 7;
   final public static int AVSP_RLE_CURSOR_POS = 8;
   /**
    * Several graphics flag bits share values with the ASCII flags below (0x08, 0x10, 0x20, 0x80).
    * The same bit is therefore read by different predicates depending on the subtype.
    */
   final public static byte AVSP_RLE_GRAPHICS_FLAGS_SOF = 0x01;
   final public static byte AVSP_RLE_GRAPHICS_FLAGS_EOF = 0x02;
   final public static byte AVSP_RLE_GRAPHICS_FLAGS_REF = 0x04;
   final public static byte AVSP_RLE_GRAPHICS_FLAGS_ALPHA = 0x08;
   final public static byte AVSP_RLE_GRAPHICS_FLAGS_SOB = 0x10;
   final public static byte AVSP_RLE_GRAPHICS_FLAGS_EOB = 0x20;
   final public static byte AVSP_RLE_GRAPHICS_FLAGS_PALLETED = 0x40;
   final public static int AVSP_RLE_GRAPHICS_FLAGS_PACKED = 0x80;
   final public static int AVSP_RLE_CURSOR_TYPE_3COLOR = 0x01;
   final public static int AVSP_RLE_CURSOR_TYPE_XGA = 0x02;
   final public static int AVSP_RLE_CURSOR_TYPE_XWINDOWS = 0x03;
   final public static int AVSP_RLE_CURSOR_TYPE_16COLOR = 0x04;
   final public static int AVSP_RLE_ASCII_BLINKING = 0x8;
   final public static int AVSP_RLE_ASCII_GRAPHICS = 0x10;
   final public static int AVSP_RLE_ASCII_SCROLLING = 0x20;
   final public static int AVSP_RLE_ASCII_CURSOR_ENABLED = 0x80;

   private int m_subType;
   private int m_lines;
   private int m_chars;
   private int m_xResolution;
   private int m_yResolution;
   private int m_cursorLoc;
   private int m_firstLine;
   private int m_lastLine;
   private int m_scrollOffset;
   private int m_splitScreenRow;
   private int m_repeatCode;
   private int m_tripletCode;
   private int m_underlineRow;
   private int m_cursorType;
   private int m_cursorYOffset;
   private int m_cursorXOffset;
   private int m_bitsPerPixel;
   private int m_blockCount;
   private int m_firstX;
   private int m_firstY;
   private int m_lastX;
   private int m_lastY;
   /**
    * Set from data[1] only by subtypes 1 through 6. After a no-change, cursor bitmap or cursor
    * position message it still holds the previous message's flags.
    */
   private byte m_flags;
   private boolean m_isReference;
   private int m_videoDataLength;
   private int m_videoDataOffset;
   /**
    * Reusable copy of the message body. It starts at 8192 bytes and only grows, so bytes past
    * getVideoDataLength() may be left over from an earlier message.
    */
   private byte[] m_videoData;
   private int m_cursorColors;
   private int m_sliceMode;
   private int m_cursorXpos;
   private int m_cursorYpos;

   public RLEVideoMessage(int packetId)
   {
      super(packetId);
      m_videoData = new byte[8192];
   }

   public RLEVideoMessage()
   {
      super(0);
      m_videoData = new byte[8192];
   }

   public int getSubType()
   {
      return m_subType;
   }

   public int getCursorYpos()
   {
      return m_cursorYpos;
   }

   public int getCursorXpos()
   {
      return m_cursorXpos;
   }

   public int getCursorYoffset()
   {
      return m_cursorYOffset;
   }

   public int getCursorXoffset()
   {
      return m_cursorXOffset;
   }

   public int getCursorType()
   {
      return m_cursorType;
   }

   public int getSliceMode()
   {
      return m_sliceMode;
   }

   public int getCursorColors()
   {
      return m_cursorColors;
   }

   public boolean isBOF()
   {
      return ((m_flags & AVSP_RLE_GRAPHICS_FLAGS_SOF) > 0);
   }

   public boolean isBlinking()
   {
      return ((m_flags & AVSP_RLE_ASCII_BLINKING) > 0);
   }

   public boolean isGraphics()
   {
      return ((m_flags & AVSP_RLE_ASCII_GRAPHICS) > 0);
   }

   public boolean isScrolling()
   {
      return ((m_flags & AVSP_RLE_ASCII_SCROLLING) > 0);
   }

   public boolean isCursorEnabled()
   {
      return ((m_flags & AVSP_RLE_ASCII_CURSOR_ENABLED) > 0);
   }

   public boolean isEOF()
   {
      return ((m_flags & AVSP_RLE_GRAPHICS_FLAGS_EOF) > 0);
   }

   public boolean isAlpha()
   {
      return ((m_flags & AVSP_RLE_GRAPHICS_FLAGS_ALPHA) > 0);
   }

   public boolean isPalleted()
   {
      return ((m_flags & AVSP_RLE_GRAPHICS_FLAGS_PALLETED) > 0);
   }

   public boolean isPacked()
   {
      // The byte is widened with its sign, which sets the high bits when 0x80 is present. Masking
      // with 0x80 still leaves exactly 0x80, so a packed frame tests true.
      return ((m_flags & AVSP_RLE_GRAPHICS_FLAGS_PACKED) > 0);
   }

   public boolean isReference()
   {
      return m_isReference;
   }

   private void setVideoData(byte[] data, int offset, int length)
   {
      // An empty or negative length leaves the buffer untouched. setData has already stored that
      // length, so getVideoDataLength can report zero or a negative value.
      if (length < 1) return;
      // The buffer is reallocated only when the incoming data is larger. For example, a 10000-byte
      // body replaces the 8192-byte buffer, and later smaller bodies reuse it.
      if (m_videoData == null || m_videoData.length < length) m_videoData = new byte[length];
      m_videoDataLength = length;
      System.arraycopy(data, offset, m_videoData, 0, length);
   }

   /**
    * dataLength counts the valid bytes in data. The video body is everything from the subtype's
    * header size up to dataLength.
    */
   public void setData(byte[] header, byte[] data, int dataLength)
   {
      m_subType = data[0] & 0xff;

      switch (m_subType)
      {
      // A no-change message carries only the mode, meaning bits per pixel and resolution, in a
      // 6-byte header.
      case AVSP_RLE_NOCHANGE:
         m_bitsPerPixel = data[1] & 0xff;
         // In every subtype that carries both values, the y resolution comes before the x
         // resolution.
         m_yResolution = getShort(data, 2);
         m_xResolution = getShort(data, 4);
         m_videoDataOffset = 6;
         break;
      case AVSP_RLE_CURSORPOS:
         m_flags = data[1];
         m_lines = data[2] & 0xff;
         m_chars = data[3] & 0xff;
         m_yResolution = getShort(data, 4);
         m_xResolution = getShort(data, 6);
         m_cursorLoc = getShort(data, 8);
         m_firstLine = data[10] & 0xff;
         m_lastLine = data[11] & 0xff;
         m_scrollOffset = getShort(data, 12);
         m_splitScreenRow = getShort(data, 14);
         m_videoDataOffset = 16;
         break;
      // Attribute and ASCII messages share one 12-byte layout, and byte 11 is not read.
      case AVSP_RLE_ATTRIBUTE:
         m_flags = data[1];
         m_repeatCode = data[2] & 0xff;
         m_tripletCode = data[3] & 0xff;
         m_yResolution = getShort(data, 4);
         m_xResolution = getShort(data, 6);
         m_underlineRow = data[8] & 0xff;
         m_lines = data[9] & 0xff;
         m_chars = data[10] & 0xff;
         m_videoDataOffset = 12;
         break;
      case AVSP_RLE_ASCII:
         m_flags = data[1];
         m_repeatCode = data[2] & 0xff;
         m_tripletCode = data[3] & 0xff;
         m_yResolution = getShort(data, 4);
         m_xResolution = getShort(data, 6);
         m_underlineRow = data[8] & 0xff;
         m_lines = data[9] & 0xff;
         m_chars = data[10] & 0xff;
         m_videoDataOffset = 12;
         break;
      // The three pixel encodings share a 12-byte header, and bytes 10 and 11 are not read.
      case AVSP_RLE_RAW:
      case AVSP_RLE_BYTEPLANE:
      case AVSP_RLE_BITSLICE:
         m_flags = data[1];
         m_repeatCode = data[2] & 0xff;
         m_tripletCode = data[3] & 0xff;
         m_yResolution = getShort(data, 4);
         m_xResolution = getShort(data, 6);
         m_bitsPerPixel = data[8] & 0xff;
         m_blockCount = data[9] & 0xff;
         m_videoDataOffset = 12;
         break;
      case AVSP_RLE_CURSOR_BITMAP:
         m_cursorType = data[1] & 0xff;
         m_cursorColors = data[2] & 0xff;
         m_sliceMode = data[3] & 0xff;
         m_videoDataOffset = 4;
         break;
      case AVSP_RLE_CURSOR_POS:
         m_cursorYOffset = data[2] & 0xff;
         m_cursorXOffset = data[3] & 0xff;
         m_cursorYpos = getShort(data, 4);
         m_cursorXpos = getShort(data, 6);
         m_videoDataOffset = 8;
         break;
      default:
         // An unknown subtype only logs a line. m_videoDataOffset keeps its value from the last
         // call (0 on a new object), and the copy below uses that header size.
         System.out.println("RLEVideoMessage.setData: unknow rle type: " + m_subType);
      }
      // Example: a RAW message with dataLength 100 gives 100 - 12 = 88 bytes, copied from
      // data[12].
      m_videoDataLength = dataLength - m_videoDataOffset;
      setVideoData(data, m_videoDataOffset, m_videoDataLength);
   }

   public byte[] getPayload()
   {
      throw new RuntimeException("Not implemented");
   }

   public byte[] getVideoData()
   {
      // Returns the internal array itself, which the next setData overwrites. Only the first
      // getVideoDataLength() bytes belong to the current message.
      return m_videoData;
   }

   public int getVideoDataLength()
   {
      return m_videoDataLength;
   }

   public int getVideoDataOffset()
   {
      return m_videoDataOffset;
   }

   public String getDisplayString()
   {
      return "RLE Video";
   }

   /**
    * @see com.valtarex.kvm.avsp.message.AvspPacket#getTotalLength()
    */
   public int getTotalLength()
   {
      // With the RAW example above, 88 + 12 + 8 = 108, which is dataLength plus 8.
      return m_videoDataLength + m_videoDataOffset + 8;
   }

   public int getLines()
   {
      return m_lines;
   }

   public int getChars()
   {
      return m_chars;
   }

   public int getXresolution()
   {
      return m_xResolution;
   }

   public int getYresolution()
   {
      return m_yResolution;
   }

   public int getCursorLoc()
   {
      return m_cursorLoc;
   }

   public int getFirstLine()
   {
      return m_firstLine;
   }

   public int getLastLine()
   {
      return m_lastLine;
   }

   public int getScrollOffset()
   {
      return m_scrollOffset;
   }

   public int getSplitScreenRow()
   {
      return m_splitScreenRow;
   }

   public int getRepeatCode()
   {
      return m_repeatCode;
   }

   public int getTripletCode()
   {
      return m_tripletCode;
   }

   public int getUnderlineRow()
   {
      return m_underlineRow;
   }

   public int getBitsPerPixel()
   {
      return m_bitsPerPixel;
   }

   public int getBlockCount()
   {
      return m_blockCount;
   }

   public int getFirstX()
   {
      return m_firstX;
   }

   public int getFirstY()
   {
      return m_firstY;
   }

   public int getLastX()
   {
      return m_lastX;
   }

   public int getLastY()
   {
      return m_lastY;
   }
}

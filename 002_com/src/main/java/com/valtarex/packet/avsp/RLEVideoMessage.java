/*
 * Decodes inbound RLE video messages; getPayload throws, so this class is never sent. setData
 * reads the subtype from payload[0], parses the header fields that subtype carries, records in
 * m_videoDataOffset where its data starts, and copies the rest into m_videoData. A subtype writes
 * only the fields it parses, so every other field keeps whatever an earlier message left there.
 * Readers should therefore use only the getters that match getSubType. All the flag predicates
 * test the same m_flags byte, whose meaning changes with the subtype.
 */
package com.valtarex.packet.avsp;

import com.valtarex.packet.kvm.KvmPacket;
import com.valtarex.packet.kvm.VideoPacket;

public class RLEVideoMessage extends ResponsePacket
implements KvmPacket, VideoPacket
{
   public static final int VIDEO_HEADER = 8;
   public static final int AVSP_RLE_NOCHANGE = 0x00; // no video change
   public static final int AVSP_RLE_CURSORPOS = 0x01; // change cursor position
   public static final int AVSP_RLE_ATTRIBUTE = 0x02; // text attributes
   public static final int AVSP_RLE_ASCII = 0x03; // ASCII video
   public static final int AVSP_RLE_RAW = 0x04; // raw pixels
   public static final int AVSP_RLE_BYTEPLANE = 0x05; // plane to plane
   public static final int AVSP_RLE_BITSLICE = 0x06; // bit slice mode
   public static final int AVSP_RLE_CURSOR_BITMAP = 0x07; // cursor bitmap bits
   /**
    * This is distinct from AVSP_RLE_CURSORPOS above. setData parses this one as cursor offsets
    * plus an x/y position, and that one as text screen geometry with a cursor location.
    */
   public static final int AVSP_RLE_CURSOR_POS = 0x08; // change cursor position
   /*
   ** ----------------------------------------------------------------
   ** Graphics flags
   **
   **     SOF/EOF mark the start and end of a frame,
   **     SOB/EOB the start and end of a block (slice) within it.
   **     Flags are ORed together.
   */
   public static final byte AVSP_RLE_GRAPHICS_FLAGS_SOF = (byte) 0x01;
   public static final byte AVSP_RLE_GRAPHICS_FLAGS_EOF = (byte) 0x02;
   public static final byte AVSP_RLE_GRAPHICS_FLAGS_REF = (byte) 0x04;
   public static final byte AVSP_RLE_GRAPHICS_FLAGS_ALPHA = (byte) 0x08;
   public static final byte AVSP_RLE_GRAPHICS_FLAGS_SOB = (byte) 0x10;
   public static final byte AVSP_RLE_GRAPHICS_FLAGS_EOB = (byte) 0x20;
   public static final byte AVSP_RLE_GRAPHICS_FLAGS_PALLETED = (byte) 0x40;
   /**
    * isPacked masks the sign-extended m_flags with 0x80, so a flag byte of (byte) 0x80, which is
    * -128, still tests true.
    */
   public static final int AVSP_RLE_GRAPHICS_FLAGS_PACKED = 0x80;
   //** ----------------------------------------------------------------
   //** Cursor types
   public static final int AVSP_RLE_CURSOR_TYPE_3COLOR = 1; // 3 color cursor
   public static final int AVSP_RLE_CURSOR_TYPE_XGA = 2; // XGA cursor
   public static final int AVSP_RLE_CURSOR_TYPE_XWINDOWS = 3; // XWindows cursor
   public static final int AVSP_RLE_CURSOR_TYPE_16COLOR = 4; // 16 color cursor
   //** ----------------------------------------------------------------
   //** ASCII flags
   public static final int AVSP_RLE_ASCII_BLINKING = 8; // text blinks
   /**
    * These ASCII flag values share bits with the graphics flags: 8 is ALPHA, 16 is SOB, 32 is EOB
    * and 128 is PACKED. As a result isBlinking and isAlpha read the same bit, as do
    * isCursorEnabled and isPacked.
    */
   public static final int AVSP_RLE_ASCII_GRAPHICS = 16; // text is graphics mode
   public static final int AVSP_RLE_ASCII_SCROLLING = 32; // text is scrolling
   public static final int AVSP_RLE_ASCII_CURSOR_ENABLED = 128; // cursor is enabled
   
   /**
    * The unsigned subtype from payload[0], from 0 to 255; any value above 8 falls to the default
    * branch.
    */
   protected int m_subType;
   
   protected int m_lines;
   
   protected int m_chars;
   
   protected int m_xResolution;
   
   protected int m_xValidResolution;   
   
   protected int m_yResolution;
   
   protected int m_cursorLoc;
   
   protected int m_firstLine;
   
   protected int m_lastLine;
   
   protected int m_scrollOffset;
   
   protected int m_splitScreenRow;
   
   protected int m_repeatCode;
   
   protected int m_tripletCode;
   
   protected int m_underlineRow;
   
   protected int m_cursorType;
   
   protected int m_cursorYOffset;
   
   protected int m_cursorXOffset;
   
   protected int m_bitsPerPixel;
   
   protected int m_blockCount;
   
   protected int m_firstX;
   
   protected int m_firstY;
   
   protected int m_lastX;
   
   protected int m_lastY;
   
   protected byte m_flags;
   
   protected boolean m_isReference;
   
   protected int m_videoDataLength;
   
   protected int m_videoDataOffset;
   
   protected byte[] m_videoData;
   
   protected int m_cursorColors;
   
   protected int m_sliceMode;
   
   protected int m_cursorXpos;
   
   protected int m_cursorYpos;
   
   /**
    * Starts with an 8192-byte buffer, which setVideoData reuses until a message needs more room.
    */
   public RLEVideoMessage(int len)
   {
      super(len);
      m_videoData = new byte[8192];
   }
   
   public RLEVideoMessage()
   {
      this(0);
   }
   
    public int getSubType() 
	{
		return this.m_subType;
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
   
   public byte getFlag()
   {
      return m_flags;
   }
   
   public boolean isBOF()
   {
      return (m_flags & AVSP_RLE_GRAPHICS_FLAGS_SOF) > 0;
   }
   
   public boolean isBlinking()
   {
      return (m_flags & AVSP_RLE_ASCII_BLINKING) > 0;
   }
   
   public boolean isGraphics()
   {
      return (m_flags & AVSP_RLE_ASCII_GRAPHICS) > 0;
   }
   
   public boolean isScrolling()
   {
      return (m_flags & AVSP_RLE_ASCII_SCROLLING) > 0;
   }   
   
   public boolean isCursorEnabled()
   {
      return (m_flags & AVSP_RLE_ASCII_CURSOR_ENABLED) > 0;
   }   
   
   public boolean isEOF()
   {
      return (m_flags & AVSP_RLE_GRAPHICS_FLAGS_EOF) > 0;
   }
   
   public boolean isAlpha()
   {
      return (m_flags & AVSP_RLE_GRAPHICS_FLAGS_ALPHA) > 0;
   }
   
   public boolean isPalleted()
   {
      return (m_flags & AVSP_RLE_GRAPHICS_FLAGS_PALLETED) > 0;
   }
   
   public boolean isPacked()
   {
      return (m_flags & AVSP_RLE_GRAPHICS_FLAGS_PACKED) > 0;
   }
   
   public boolean isReference()
   {
      return (m_flags & AVSP_RLE_GRAPHICS_FLAGS_REF) > 0;
   } 
   
   /**
    * Grows m_videoData only when it is too small and never shrinks it. The array can therefore be
    * longer than the data and hold stale bytes past m_videoDataLength. A length below 1 copies
    * nothing and leaves the previous contents in place.
    */
   private void setVideoData(byte[] payload, int offset, int len)
   {
      if (len < 1)
      {
         return;
      }
      else if (m_videoData == null || m_videoData.length < len)
      {
         m_videoData = new byte[len];
      }
      m_videoDataLength = len;
      System.arraycopy(payload, offset, m_videoData, 0, len);
   }
   
   /**
    * len is the payload byte count that the caller treats as valid, subtype header included. The
    * data length is len minus the subtype's offset, clamped to what payload actually holds.
    */
   public void setData(byte[] header, byte[] payload, int len)
   {
      // parse sub-type
	   m_subType = payload[0] & 0xff;	   
	  
         
      switch (m_subType)
      {
         // Leaves m_flags untouched, so the flag tests still report the previous message's flags.
         case AVSP_RLE_NOCHANGE:
        	m_bitsPerPixel = payload[1] & 0xff;
  			m_yResolution = getShort(payload, 2);
  			m_xResolution = getShort(payload, 4);
  			m_videoDataOffset = 6;
            break;
            
         // Carries the text screen layout and cursor location; the data begins at byte 16.
         case AVSP_RLE_CURSORPOS:
        	m_flags = payload[1];
 			m_lines = payload[2] & 0xff;
 			m_chars = payload[3] & 0xff;
 			m_yResolution = getShort(payload, 4);
 			m_xResolution = getShort(payload, 6);
 			m_cursorLoc = getShort(payload, 8);
 			m_firstLine = payload[10] & 0xff;
 			m_lastLine = payload[11] & 0xff;
 			m_scrollOffset = getShort(payload, 12);
 			m_splitScreenRow = getShort(payload, 14);
 			m_videoDataOffset = 16;
            break;
            
         case AVSP_RLE_ATTRIBUTE:
        	m_flags  = payload[1];
 			m_repeatCode = payload[2] & 0xff;
 			m_tripletCode = payload[3] & 0xff;
 			m_yResolution = getShort(payload, 4);
 			m_xResolution = getShort(payload, 6);
 			m_underlineRow = payload[8] & 0xff;
 			m_lines = payload[9] & 0xff;
 			m_chars = payload[10] & 0xff;
 			m_videoDataOffset = 12;
            break;
            
         case AVSP_RLE_ASCII:
        	m_flags = payload[1];
 			m_repeatCode = payload[2] & 0xff;
 			m_tripletCode = payload[3] & 0xff;
 			m_yResolution = getShort(payload, 4);
 			m_xResolution =  getShort(payload, 6);
 			m_underlineRow = payload[8] & 0xff;
 			m_lines = payload[9] & 0xff;
 			m_chars = payload[10] & 0xff;
 			m_videoDataOffset = 12;
            break;
            
         // The three pixel subtypes share one 12-byte header layout, and m_xValidResolution is set
         // only here.
         case AVSP_RLE_RAW:
         case AVSP_RLE_BYTEPLANE:
         case AVSP_RLE_BITSLICE:
        	m_flags = payload[1];
 			m_repeatCode = payload[2] & 0xff;
 			m_tripletCode = payload[3] & 0xff;
 			m_yResolution = getShort(payload, 4);
 			m_xResolution = getShort(payload, 6);
 			m_bitsPerPixel = payload[8] & 0xff;
 			m_blockCount = payload[9] & 0xff;
 			m_xValidResolution = getShort(payload, 10);
 			m_videoDataOffset = 12;
            break;
            
         // Flags are cleared, so every flag test reads false for cursor messages.
         case AVSP_RLE_CURSOR_BITMAP:
        	m_flags = 0;
        	m_cursorType = payload[1] & 0xff;
        	m_cursorColors = payload[2] & 0xff;
        	m_sliceMode = payload[3] & 0xff;
        	m_videoDataOffset = 4;
            break;
            
         // payload[1] is skipped; the offsets are single bytes and the positions are shorts.
         case AVSP_RLE_CURSOR_POS:
        	m_flags = 0;
 			m_cursorYOffset = payload[2] & 0xff;
 			m_cursorXOffset = payload[3] & 0xff;
 			m_cursorYpos = getShort(payload, 4);
 			m_cursorXpos = getShort(payload, 6);
 			m_videoDataOffset = 8;
            break;
            
         // m_videoDataOffset is not reset here, so the copy below starts at the previous message's
         // offset, or 0 on a new object.
         default:
            System.out.println("RLEVideoMessage.setData: unknow rle type: "
                  + m_subType);
            break;
      }
      // Example: a RAW message (offset 12) with len 200 but a 100-byte payload gives 188.
      // Available is only 88, so 88 bytes are copied. A payload shorter than the offset clamps to
      // 0. A len below the offset leaves a negative length and copies nothing.
      m_videoDataLength = len - m_videoDataOffset;
      int available = payload.length - m_videoDataOffset;
      if (m_videoDataLength > available)
      {
         m_videoDataLength = Math.max(available, 0);
      }
      setVideoData(payload, m_videoDataOffset, m_videoDataLength);
   }
   
   public byte[] getPayload()
   {
      throw new RuntimeException("Not implemented");
   }

   /**
    * Returns the internal buffer itself, and only its first getVideoDataLength() bytes belong to
    * the current message.
    */
   public byte[] getVideoData()
   {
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
    * Adds the 8-byte VIDEO_HEADER to the subtype header and the data, e.g. 88 + 12 + 8 = 108 for
    * the RAW example above.
    */
   public int getTotalLength()
   {
      return m_videoDataLength + m_videoDataOffset + VIDEO_HEADER;
   }
   
   public int getLines() {
	   return this.m_lines;
   }
   
   public int getChars() {
	   return this.m_chars;
   }
   
   public int getXresolution() {
	   return this.m_xResolution;
   }

   public int getXValidresolution() {
	   return this.m_xValidResolution;
   }   
   
   public int getYresolution() {
	   return this.m_yResolution;
   }

   public int getCursorLoc() {		 
	   return this.m_cursorLoc;
   }

   public int getFirstLine() {
	   return this.m_firstLine;
   }

   public int getLastLine() {
	   return this.m_lastLine;
   }

   public int getScrollOffset() {
	   return this.m_scrollOffset;
   }

   public int getSplitScreenRow(){
	   return this.m_splitScreenRow;
   }

   public int getRepeatCode() {
	   return this.m_repeatCode;
   }

   public int getTripletCode() {
	   return this.m_tripletCode;
   }

   public int getUnderlineRow() {
	   return this.m_underlineRow;
   }
   
   public int getBitsPerPixel() {
	   return this.m_bitsPerPixel;
   }
   
   public int getBlockCount() {
	   return this.m_blockCount;
   }
   public int getFirstX() {
	   return this.m_firstX;
   }
   public int getFirstY() {
	   return this.m_firstY;
   }
   public int getLastX() {
	   return this.m_lastX;
   }
   public int getLastY() {
	   return this.m_lastY;
   }
   
}

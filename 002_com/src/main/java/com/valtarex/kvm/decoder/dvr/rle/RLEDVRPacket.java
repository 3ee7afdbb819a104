/*
 * Carries one RLE video message as a DVR record whose header layout depends on a one-byte type at
 * offset 16. It is filled from a stored header and payload through setData or from a live
 * RLEVideoMessage through setLiveData. Both paths set packetType, which getHeaderPacketLength maps
 * to a header size, and the video bytes that getByteData places right after that header.
 * setHeaderData reads just the size and type, which is enough for getHeaderPacketLength before
 * setData runs. Reference state comes from the flag bit with value 4, and getAbsoluteTime adds
 * ms_offset to the start time from setHeaderStartTime.
 */
package com.valtarex.kvm.decoder.dvr.rle;

import com.valtarex.packet.avsp.RLEVideoMessage;
import com.valtarex.packet.avsp.ResponsePacket;

import java.io.IOException;

public class RLEDVRPacket extends RLEVideoMessage implements RLEDVRHeaderPacket
{
   private static final String TRACE_CONTEXT = RLEDVRPacket.class.getSimpleName();

   /**
    * Cached by getLength and getByteData; recomputed on each call.
    */
   int length;
   String magicStr = "deadbeef";
   int userTag;

   /**
    * Written at bytes 8 to 11 and added to m_headerStartTime in getAbsoluteTime.
    */
   int ms_offset;
   /**
    * Selects the header layout in setData, getByteData and getHeaderPacketLength; for types 0 to 8
    * it equals m_subType.
    */
   int packetType;
   /**
    * Set from header bytes 12 to 15 by setHeaderData, or as length minus 12 by getByteData.
    */
   int packetSize;
   long m_headerStartTime;
   boolean m_isBOF;
   boolean m_isEOF;


   public RLEDVRPacket()
   {
      // packetType stays 0 until one of the fill methods runs.
      m_packetId = 139;
   }

   @Override
   public byte[] getHeader()
   {
      throw new UnsupportedOperationException( "Not supported yet." );
   }

    @Override
    public byte[] getPayload() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
   public String getDisplayString()
   {
      return TRACE_CONTEXT;
   }

   @Override
   public int getTotalLength()
   {
      throw new UnsupportedOperationException( "Not supported yet." );
   }

   public boolean isRefFrame()
   {
       // Tests the flag bit with value 4: flags 0x05 give true, 0x03 give false.
       return ((m_flags & 4) > 0);
   }

   private void setVideoData( byte[] data, int offset, int len )
   {
      // A length below one leaves both the buffer and m_videoDataLength as they were.
      if( len < 1 )
      {
         return;
      }

      // the video data buffer is only reallocated when it is too small
      if( m_videoData == null || m_videoData.length < len )
      {
         m_videoData = new byte[len];
      }

      // The buffer may be longer than len, so readers must bound it by m_videoDataLength rather
      // than by the array length.
      m_videoDataLength = len;
      System.arraycopy( data, offset, m_videoData, 0, len );
   }

   @Override
   public void setData( byte[] header, byte[] payload, int dataLength )
   {
      // Header byte 16, masked to 0 to 255, is both the stored type and the switch selector.
      switch( packetType = (0xFF & header[16]) )
      {
         case 0:
            m_subType = 0;
            // Init resolution is read height first at byte 17, then width at byte 19.
            m_yResolution = getShort( header, 17 );
            m_xResolution = getShort( header, 19 );
            m_bitsPerPixel = header[21];
            m_videoDataOffset = 0;
            // Init records carry no video data, so any payload passed in is ignored.
            dataLength = 0;
            break;
         case 1:
             m_subType = 1;
             // Text header fields span bytes 17 to 31; the single-byte counts are masked to 0 to
             // 255, while the flags byte is taken without masking.
             m_flags = header[17];
             m_lines = header[18] & 0xFF;
             m_chars = header[19] & 0xFF;
             m_yResolution = getShort( header, 20 );
             m_xResolution = getShort( header, 22 );
             m_cursorLoc = getShort( header, 24 );
             m_firstLine = header[26] & 0xFF;
             m_lastLine = header[27] & 0xFF;
             m_scrollOffset = getShort( header, 28 );
             m_splitScreenRow = getShort( header, 30 );
             m_videoDataOffset = 0;
             break;
         case 2:
         case 3:
            if( packetType == 2 )
                m_subType = 2;
            else
                m_subType = 3;
             // Expanded text puts the underline row at byte 24 and the line and character counts
             // at 25 and 26.
             m_flags = header[17];
             m_repeatCode = header[18] & 0xFF;
             m_tripletCode = header[19] & 0xFF;
             m_yResolution = getShort( header, 20 );
             m_xResolution = getShort( header, 22 );
             m_underlineRow = header[24];
             m_lines = header[25] & 0xFF;
             m_chars = header[26] & 0xFF;
             m_videoDataOffset = 0;
             break;
          case 4:
          case 5:
          case 6:
             if( packetType == 4 )
                m_subType = 4;
             else if( packetType == 5 )
                m_subType = 5;
             else if( packetType == 6 )
                m_subType = 6;
             // Pixel headers share bytes 17 to 23 with expanded text, then read bits per pixel,
             // block count and a valid width at 26 and 27.
             m_flags = header[17];
             m_repeatCode = header[18] & 0xFF;
             m_tripletCode = header[19] & 0xFF;
             m_yResolution = getShort( header, 20 );
             m_xResolution = getShort( header, 22 );
             m_bitsPerPixel = header[24];
             m_blockCount = header[25];
             m_xValidResolution = getShort( header, 26 );
             m_videoDataOffset = 0;
             break;
          case 7:
             m_subType = 7;
             m_cursorType = header[17];
             m_cursorColors = header[18];
             m_sliceMode = header[19];
             m_videoDataOffset = 0;
             break;
          case 8:
             m_subType = 8;
             // Byte 17 is skipped for cursor position; offsets come from bytes 18 and 19 and
             // positions from 20 to 23.
             m_cursorYOffset = header[18] & 0xFF;
             m_cursorXOffset = header[19] & 0xFF;
             m_cursorYpos = getShort( header, 20 );
             m_cursorXpos = getShort( header, 22 );
             break;
          default:
             // An unknown type only logs; the fields keep their earlier values and the payload is
             // still copied below.
             System.out.println( "RLEVideoMessage.setData: unknow rle type: " + m_subType );
      }

      // Types 0, 7 and 8 read no flags byte, so for them m_flags, and the reference state derived
      // here, keep the value from the previous packet.
      m_isReference = ((m_flags & 4) > 0);

      // A positive length copies the payload; otherwise only the length is zeroed, and the old
      // buffer stays for reuse.
      if( dataLength > 0 ) {
          setVideoData( payload, 0, dataLength);
      }
      else
      {
          m_videoDataLength = 0;
      }

   }

   @Override
   public void setData( byte[] header, byte[] payload ) throws IOException
   {
       // A null payload is passed on with length zero, which zeroes m_videoDataLength.
       int dataLen = 0;

       if( payload != null ) {
          dataLen = payload.length;
       }

       setData( header, payload, dataLen );
   }

   public byte[] getByteData()
   {
      // Worked size: type 4 with 1000 video bytes gives 28 + 1000 = 1028 bytes and a packetSize of
      // 1016.
      length = getLength();
      byte[] data = new byte[ length ];

      setInt( length, data, 0 ); //pkt->len
      setInt( userTag, data, 4 ); //pkt->magic
      setInt( ms_offset, data, 8 );

      packetSize = length - 12;
      setInt( packetSize, data, 12 );
      setByte( packetType, data, 16 );

      // The header length follows packetType, so the video bytes land right after the last header
      // field for this type.
      int headerLen = getHeaderPacketLength();
      switch( packetType )
      {
         case 0:
             // RLE_INIT
            setShort( m_yResolution, data, 17 );
            setShort( m_xResolution, data, 19 );
            setByte( m_bitsPerPixel, data, 21 );
            break;
         case 1:
             // RLE_TEXT
             setByte( m_flags, data, 17 );
             setByte( m_lines, data, 18 );
             setByte( m_chars, data, 19 );
             setShort( m_yResolution, data, 20 );
             setShort( m_xResolution, data, 22 );
             setShort( m_cursorLoc, data, 24 );
             setByte( m_firstLine, data, 26 );
             setByte( m_lastLine, data, 27 );
             setShort( m_scrollOffset, data, 28 );
             setShort( m_splitScreenRow, data, 30 );
            break;
         case 2:
         case 3:
             // expanded text
             setByte( m_flags, data, 17 );
             setByte( m_repeatCode, data, 18 );
             setByte( m_tripletCode, data, 19 );
             setShort( m_yResolution, data, 20 );
             setShort( m_xResolution, data, 22 );
             setByte( m_underlineRow, data, 24 );
             setByte( m_lines, data, 25 );
             setByte( m_chars, data, 26 );
            break;
         case 4:
         case 5:
         case 6:
             // expanded pixel data
             setByte( m_flags, data, 17 );
             setByte( m_repeatCode, data, 18 );
             setByte( m_tripletCode, data, 19 );
             setShort( m_yResolution, data, 20 );
             setShort( m_xResolution, data, 22 );
             setByte( m_bitsPerPixel, data, 24 );
             setByte( m_blockCount, data, 25 );

             // Bytes 26 and 27 are written only for type 6; for types 4 and 5 they stay zero,
             // though the header is still 28 bytes.
             if( packetType == 6 )
             {
                 setShort( m_xValidResolution, data, 26 );
             }
             break;
         case 7:
             //RLE_CURSOR_TYPE
             setByte( m_cursorType, data, 17 );
             setByte( m_cursorColors, data, 18 );
             setByte( m_sliceMode, data, 19 );
            break;
         case 8:
             // RLE_CURSOR_POSITION
             setByte( m_cursorYOffset, data, 18 );
             setByte( m_cursorXOffset, data, 19 );
             setShort( m_cursorYpos, data, 20 );
             setShort( m_cursorXpos, data, 22 );
            break;
         default:
            break;
      }

      // Only m_videoDataLength bytes are copied, so a larger reused buffer does not spill past the
      // record.
      if( m_videoDataLength > 0 )
      {
         System.arraycopy( m_videoData, 0, data, headerLen, m_videoDataLength );
      }

      return data;
   }

   public void setLiveData( ResponsePacket resp )
   {
      // A response that is not an RLEVideoMessage fails here with ClassCastException.
      RLEVideoMessage rlevm = (RLEVideoMessage) resp;
      userTag = (int)Long.parseLong( magicStr, 16 );

      m_subType = rlevm.getSubType();

      // The live subtype picks the layout and becomes packetType one to one for 0 to 8; an unknown
      // subtype leaves packetType as it was.
      switch( m_subType )
      {
         case 0:
         // RLE_INIT
            packetType = 0;
            m_flags = rlevm.getFlag();
            m_bitsPerPixel = rlevm.getBitsPerPixel();
            m_yResolution = rlevm.getYresolution();
            m_xResolution = rlevm.getXresolution();
            break;
         case 1:
         // RLE_TEXT
            packetType = 1;
            m_flags = rlevm.getFlag();
            m_lines = rlevm.getLines();
            m_chars = rlevm.getChars();
            m_yResolution = rlevm.getYresolution();
            m_xResolution = rlevm.getXresolution();
            m_cursorLoc = rlevm.getCursorLoc();
            m_firstLine = rlevm.getFirstLine();
            m_lastLine = rlevm.getLastLine();
            m_scrollOffset = rlevm.getScrollOffset();
            m_splitScreenRow = rlevm.getSplitScreenRow();
            break;
         case 2:
         case 3:
         // expanded text
            if( m_subType == 2 )
                packetType = 2;
            else
                packetType = 3;
            m_flags = rlevm.getFlag();
            m_repeatCode = rlevm.getRepeatCode();
            m_tripletCode = rlevm.getTripletCode();
            m_yResolution = rlevm.getYresolution();
            m_xResolution = rlevm.getXresolution();
            m_underlineRow = rlevm.getUnderlineRow();
            m_lines = rlevm.getLines();
            m_chars = rlevm.getChars();
            m_videoDataOffset = 0;
            break;
         case 4:
         case 5:
         case 6:
         // expanded pixel data
            if( m_subType == 4 )
                packetType = 4;
            else if( m_subType == 5 )
                packetType = 5;
            else if( m_subType == 6 )
                packetType = 6;
            m_flags = rlevm.getFlag();
            m_repeatCode = rlevm.getRepeatCode();
            m_tripletCode = rlevm.getTripletCode();
            m_xResolution = rlevm.getXresolution();
            m_yResolution = rlevm.getYresolution();
            m_bitsPerPixel = rlevm.getBitsPerPixel();
            m_blockCount = rlevm.getBlockCount();
            m_xValidResolution = rlevm.getXValidresolution();
            break;
         case 7:
         //RLE_CURSOR_TYPE
            packetType = 7;
            m_flags = rlevm.getFlag();
            m_cursorType = rlevm.getCursorType();
            m_cursorColors = rlevm.getCursorColors() ;
            m_sliceMode = rlevm.getSliceMode();
            break;
         case 8:
         // RLE_CURSOR_POSITION
            packetType = 8;
            m_flags = rlevm.getFlag();
            m_cursorYOffset = rlevm.getCursorYoffset();
            m_cursorXOffset = rlevm.getCursorXoffset();
            m_cursorYpos = rlevm.getCursorYpos();
            m_cursorXpos = rlevm.getCursorXpos();
            break;
         default:
            System.out.println( "*********RLEVideoMessage.setData: unknow rle type: " + m_subType );
      }

      m_isReference = (m_flags & 4) > 0;

      m_videoDataLength = rlevm.getVideoDataLength();
      if( rlevm.getVideoData() != null )
      {
         // The new array takes the source array's full length, but only m_videoDataLength bytes
         // are copied into it.
         m_videoData = new byte[rlevm.getVideoData().length];
         System.arraycopy( rlevm.getVideoData(), 0, m_videoData, 0, m_videoDataLength );
      }
   }

   public void setMs_offset( int ms_offset )
   {
      this.ms_offset = ms_offset;
   }

   public int getMs_offset()
   {
      return ms_offset;
   }

   public int getLength()
   {
      // Depends on packetType: a type 1 record with 500 video bytes gives 32 + 500 = 532.
      length = getHeaderPacketLength() + m_videoDataLength;
      return length;
   }

   public int getPacketType()
   {
      return packetType;
   }

   public int getDecoderType()
   {
      return 5;
   }

   public void setByteData( byte[] data )
   {
      throw new UnsupportedOperationException( "Not supported yet." );
   }

   @Override
   public int getPacketLength()
   {
      // The packet length here is the full record length, header plus video bytes.
      return getLength();
   }

   @Override
   public int getVideoDataLength()
   {
      return m_videoDataLength;
   }

   @Override
   public byte[] getVideoData()
   {
      return m_videoData;
   }

   public void setHeaderStartTime( long startTime )
   {
      m_headerStartTime = startTime;
   }

   public long getAbsoluteTime()
   {
      // ms_offset is widened to long before the addition.
      return m_headerStartTime + ms_offset;
   }

   public int getWidth()
   {
      return m_xResolution;
   }

   public int getHeight()
   {
      return m_yResolution;
   }

   public int getPacketSize()
   {
      return packetSize;
   }

   /**
    * return the total header length
    */
   public int getHeaderPacketLength()
   {
      // Each size is one past the last header byte getByteData writes for that type: type 0 ends
      // with bits per pixel at 21, giving 22, and type 8 ends with a short at 22, giving 24.
      // Unknown types get 12, which covers only the length, tag and offset words.
      int length = 12;
      switch( packetType )
      {
         case 0:
            // RLE_INIT
            length = 22;
            break;
         case 1:
            // RLE_TEXT
            length = 32;
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            // 2, 3 -> expanded text
            // 4, 5, 6 -> expanded pixel data
            length = 28;
            break;
         case 7:
            // RLE_CURSOR_TYPE
            length = 20;
            break;
         case 8:
            // RLE_CURSOR_POSITION
            length = 24;
            break;
         default:
            System.out.println( "Wrong packet received::*******************" );
      }
      return length;

   }

   public void setHeaderData( byte[] header )
   {
      // Reads only the size and the type, masked to 0 to 255 as in setData; the remaining header
      // fields are left for setData.
      packetSize = getInt( header, 12 );
      packetType = 0xFF & header[16];
   }

}//eof class def

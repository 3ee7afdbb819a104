/*
 * Carries a font table as a DVR record: setData fills it from a stored header and payload,
 * setLiveData copies it from a live font table message, and getByteData writes it as a 20-byte
 * header followed by the font bytes. Header byte 17 holds the font id and byte 18 the number of
 * character sets. Byte 19 is neither read nor written, so it serializes as zero. packetSize only
 * gets a value inside getByteData, so getPacketSize reports zero before the first serialization.
 */
package com.valtarex.kvm.decoder.dvr.rle;

import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.packet.avsp.ResponsePacket;

public class FontTableDVRMessage extends FontTableMessage implements RLEDVRHeaderPacket {

   private static final String TRACE_CONTEXT = FontTableDVRMessage.class.getSimpleName();

   String magicStr = "deadbeef";
   /**
    * Only setLiveData assigns it; a record built through setData writes zero at bytes 4 to 7.
    */
   int userTag;
   int packetSize;
   int packetType = 137;
   private int ms_offset;
   private int length;
   int headerLength = 20;
   long m_headerStartTime;

   public void setHeaderData( byte[] headerData )
   {
      throw new UnsupportedOperationException( "Not supported yet." );
   }

   public int getPacketSize()
   {
      return packetSize;
   }

   public int getPacketType()
   {
      return packetType;
   }

   public int getHeaderPacketLength()
   {
      throw new UnsupportedOperationException( "Not supported yet." );
   }

   public boolean isRefFrame()
   {
      throw new UnsupportedOperationException( "Not supported yet." );
   }

   public boolean isBOF()
   {
      return true;
   }

   public boolean isEOF()
   {
      return true;
   }

    @Override
   public byte[] getPayload()
   {
      throw new UnsupportedOperationException( "Not supported yet." );
   }

   public void setData( byte[] header, byte[] payload )
   {
      // Masked to 0 to 255 like the other DVR types; bytes 17 and 18 sit where getByteData writes
      // them.
      packetType = 0xFF & header[16];
      m_fontId = header[17];
      m_noCharacterSets = header[18];

      // The whole payload becomes the font data from its first byte, so tableOffset is reset; an
      // empty payload gives zero font bytes and a bare 20-byte record.
      tableOffset = 0;
      m_fontDataLength = payload.length;
      fontData = new byte[m_fontDataLength];
      System.arraycopy( payload, 0, fontData, 0, m_fontDataLength );
   }

   public void setLiveData( ResponsePacket resp )
   {
      userTag = (int)Long.parseLong( magicStr, 16 );
      FontTableMessage ftm = (FontTableMessage) resp;
      m_fontId = ftm.getFontId();
      m_noCharacterSets = ftm.getNoCharacterSets();
      tableOffset = ftm.getTableOffset();
      // Copies fontDataLength bytes from the message's font array, which must hold at least that
      // many.
      m_fontDataLength  = ftm.getFontDataLength();
      fontData = new byte[m_fontDataLength];

      System.arraycopy( ftm.getFontData(), 0, fontData, 0, m_fontDataLength );
   }

   public byte[] getByteData()
   {
      // Size is the 20 header bytes plus the font length: 4096 font bytes give 4116, and
      // packetSize 4104.
      length = getLength();
      byte[] data = new byte[ length ];

      setInt( length, data, 0 ); //pkt->len
      setInt( userTag, data, 4 ); //pkt->magic

      setInt( ms_offset, data, 8 );
      packetSize = length - 12;
      setInt( packetSize, data, 12 );
      setByte( packetType, data, 16 );
      setByte( m_fontId, data, 17 );
      setByte( m_noCharacterSets, data, 18 );

      // Font bytes follow directly after the 20-byte header.
      System.arraycopy( fontData, 0, data, headerLength, m_fontDataLength );

      return data;
   }

   public void setMs_offset( int value )
   {
      ms_offset = value;
   }

   public int getMs_offset()
   {
      return ms_offset;
   }

   public int getLength()
   {
      return headerLength + getFontDataLength();
   }

   public int getDecoderType()
   {
      return 5;
   }

   public void setByteData( byte[] data )
   {
      throw new UnsupportedOperationException( "Not supported yet." );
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
      throw new UnsupportedOperationException( "Not supported yet." );
   }

   public int getHeight()
   {
      throw new UnsupportedOperationException( "Not supported yet." );
   }

    @Override
    public int getPacketLength() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getVideoDataLength() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public byte[] getVideoData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

/*
 * Builds the font-table record used in DVR text-mode recording and serializes it. setData takes
 * the font id and character-set count from header bytes 24 and 25 and treats the whole data array
 * as font bytes. setLiveData copies these fields, including the table offset, from a live
 * FontTableMessage. getByteData writes a 27-byte header followed by the font bytes. Instances
 * report BOF and EOF but are not reference frames, and the video accessors and the size getters
 * throw UnsupportedOperationException.
 */
package com.valtarex.kvm.decoder.dvr.text;

import com.valtarex.kvm.decoder.dvr.DVRPacket;
import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.packet.avsp.ResponsePacket;

public class FontTableTextDVRMessage extends FontTableMessage implements DVRPacket
{

    private static final String TRACE_CONTEXT = "FontTableTextDVRMessage";
    String magicStr = "deadbeef";
    int userTag;
    int packetSize; //length - 20
    private int ms_offset;
    private int length;
    /**
     * The font bytes follow the header at byte 27, and byte 26 is never written, so it stays zero.
     */
    int headerLength = 27;
    long m_headerStartTime; //ms_offset+m_headerStartTime=absolute time
    protected int hres;//int
	protected int vres;//int
	protected byte flags;
	protected int mode;
	protected byte reserved=0; //short
	
    public FontTableTextDVRMessage()
    {
        super();
	// getByteData writes this value at byte 17; the palette record writes 0x88 there instead.
	mode = 0x89;
    }

    public boolean isRefFrame()
    {
        return false;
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
    public void setData(byte[] subPacketHeader, byte[] destinationData)
    {
        // These are the positions where getByteData writes the two fields: 4+4+4+2+2+1+1+2+4 = 24
        // bytes come before the font id.
        m_fontId = subPacketHeader[24];
        m_noCharacterSets = subPacketHeader[25];
		
		// Recorded data carries only font bytes, so the table offset is 0 and the entire array
		// becomes fontData.
		tableOffset= 0;
		m_fontDataLength = destinationData.length;
	
	fontData = new byte[m_fontDataLength];
	System.arraycopy(destinationData, 0, fontData, 0, m_fontDataLength);
    }

    @Override
    public void setLiveData(ResponsePacket pkt)
    {
		// The hex string is parsed as a long and cast, keeping its low 32 bits even when they
		// exceed Integer.MAX_VALUE.
		userTag = (int)Long.parseLong(magicStr, 16);
		FontTableMessage fontTableMsg = (FontTableMessage)pkt;
                m_fontId = fontTableMsg.getFontId();
                m_noCharacterSets = fontTableMsg.getNoCharacterSets();
                
		tableOffset = fontTableMsg.getTableOffset();
		m_fontDataLength = fontTableMsg.getFontDataLength();
	
		fontData = new byte[m_fontDataLength];
		// The live font data array must hold at least m_fontDataLength bytes, or arraycopy throws.
		System.arraycopy(fontTableMsg.getFontData(), 0, fontData, 0, m_fontDataLength);
    }

    public void setMs_offset(int ms_offset)
    {//relative time
        this.ms_offset = ms_offset;
    }

    public int getMs_offset()
    {
        return this.ms_offset;
    }

    @Override
    public byte[] getByteData()
    {
        int offset = 0;
        // For example, 4096 font bytes give a length of 4123 and a packetSize of 4103.
        length = headerLength+ getFontDataLength();

		byte[] destinationData = new byte[length];
	
		setInt(length,destinationData,offset);
		offset+=4;
		setInt(userTag,destinationData,offset);
		offset+=4;
		setInt(ms_offset,destinationData,offset);
		offset+=4;
		setShort(hres,destinationData,offset);
		offset+=2;
		setShort(vres,destinationData,offset);
		offset+=2;
		setByte(flags,destinationData,offset);
		offset+=1;
		setByte(mode,destinationData,offset);
		offset+=1;
		setShort(reserved,destinationData,offset);
		offset+=2;
		packetSize = length - 20;//FontTableTextDVR Header Length=27
		setInt(packetSize,destinationData,offset);
                offset+=4;
                setByte(m_fontId,destinationData,offset);
                offset+=1;
                setByte(m_noCharacterSets,destinationData,offset);
		// The font bytes start at headerLength, after the header bytes written above.
		System.arraycopy(this.fontData,0,destinationData,headerLength,this.m_fontDataLength);
		return destinationData;
    }

    @Override
    public int getLength()
    {
        return headerLength + getFontDataLength();
    }

    @Override
    public int getDecoderType()
    {
        return 6;
    }

    @Override
    public void setByteData(byte[] byteData)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setHeaderStartTime(long headerStartTime)
    {
        m_headerStartTime = headerStartTime;
    }

    @Override
    public long getAbsoluteTime()
    {
        // The absolute time is the start time given to setHeaderStartTime plus the relative
        // ms_offset.
        return m_headerStartTime + (long) ms_offset;
    }

    @Override
    public int getWidth()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getHeight()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getVideoDataLength()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] getVideoData()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

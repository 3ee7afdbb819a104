/*
 * Converts text-mode video frames into DVR records and reads them back. setLiveData copies every
 * field from a live TextModeVideoMessage and sets mode 1. setData parses a recorded record: it
 * reads flags, dimensions, row and column counts, and cursor fields from fixed offsets, and takes
 * the character data from offset 16. getByteData writes a 24-byte DVR header, then 8 bytes of
 * frame fields, then 4 cursor bytes when they apply, and then the data from byte 36. getLength
 * predicts that same size.
 */
package com.valtarex.kvm.decoder.dvr.text;

import com.valtarex.kvm.decoder.dvc.DVCVideoPacket;
import com.valtarex.kvm.decoder.dvr.DVRPacket;
import com.valtarex.packet.avsp.ResponsePacket;
import com.valtarex.packet.avsp.TextModeVideoMessage;

public class TextModeDVRVideoMessage extends TextModeVideoMessage implements DVRPacket,DVCVideoPacket{
	
	/**
	 * The 36 bytes are 24 DVR header bytes, 8 frame-field bytes and 4 cursor bytes.
	 */
	private int HEADER_LENGTH = 36;
	protected int length;    //length  = headerlength + vedlength
	protected String magicStr = "deadbeef";
	protected int userTag;
	protected int packetSize; //length - 20
	protected int ms_offset;
	protected int hres;
	protected int vres;
	protected byte headerFlag;
	protected int mode;
	protected byte reserved=0; //short
	protected long m_headerStartTime; //ms_offset+m_headerStartTime=absolute time
	
	public TextModeDVRVideoMessage() {
		super();
	}


	public boolean isRefFrame() {
		// A frame counts as a reference only when its refresh flag (bit 0x4) is set.
		return m_isRefresh;
	}


	@Override
	public void setData(byte[] subPacketHeader,byte[] destinationData) {
		int packetLength = destinationData.length;	
		m_flags = destinationData[4];
		// The flag bits are bit 0 BOF, bit 1 EOF, bit 2 refresh, bit 3 blinking and bit 4 line
		// graphics. For example, 0x07 gives BOF, EOF and refresh.
		m_isBOF = (destinationData[4] & 0x1) > 0;
        m_isEOF = (destinationData[4] & 0x2) > 0;
        m_isRefresh = (destinationData[4] & 0x4) > 0;
        m_isBlinking = (destinationData[4] & 0x8) > 0;
        m_lineGraphics = (destinationData[4] & 0x10) > 0;
        m_height = getShort(destinationData, 5);
        m_width = getShort(destinationData, 7);
        m_underlineRow = (destinationData[9] & 0xFF);
        m_lineCount = (destinationData[10] & 0xFF);
        m_columnCount = (destinationData[11] & 0xFF);
        
        // The record kind comes from its size: 16 bytes is a blank message, and 20 bytes with both
        // BOF and EOF is a cursor-only message. Any other size carries character data from offset
        // 16, so a 116-byte array yields 100 data bytes.
        if(packetLength == 16) {
        	m_blankMessage = true;
        	m_cursorMessage = false;
	    } else if (packetLength == 20 && m_isBOF && m_isEOF) {
	        m_blankMessage = false;
	    	m_cursorMessage = true;
        	m_cursorPosition = getShort(destinationData, 12);
            m_firstScanLine = (destinationData[14] & 0xFF);
            m_lastScanLine = (destinationData[15] & 0xFF);
	    } else {
	        m_blankMessage = false;
	    	m_cursorMessage = false;
		    setVideoData(destinationData, 16, (packetLength - 16));
		    // Cursor fields are read only for EOF records; other data records keep the cursor
		    // values already held.
		    if (m_isEOF) {
	        	m_cursorPosition = getShort(destinationData, 12);
		    	m_firstScanLine = (destinationData[14] & 0xFF);
		    	m_lastScanLine = (destinationData[15] & 0xFF);
		    }
        }
		
	}

	public void setLiveData(ResponsePacket pkt) {		
		TextModeVideoMessage textModePkt = (TextModeVideoMessage)pkt;
		
		userTag = (int)Long.parseLong(magicStr, 16);
		// In live data, the DVR header resolution is the frame width and height.
		hres=textModePkt.getWidth();
		vres=textModePkt.getHeight();
		m_flags=textModePkt.getFlag();
		m_isBOF=textModePkt.isBOF();
		m_isEOF=textModePkt.isEOF();
		m_isRefresh=textModePkt.isReference();
		// getByteData writes this mode at byte 17, and getDvcType returns it.
		mode = 0x1;
		m_height=textModePkt.getHeight();
		m_width=textModePkt.getWidth();
		m_isBlinking=textModePkt.isBlinking();
		m_lineGraphics=textModePkt.isLineGraphics();
		m_underlineRow=textModePkt.getUnderlineRow();
		m_lineCount=textModePkt.getLineCount();
		m_columnCount=textModePkt.getColumnCount();
		m_blankMessage=textModePkt.isBlankMessage();
		m_cursorMessage=textModePkt.isCursorMessage();
		m_cursorPosition=textModePkt.getCursorPosition();
		m_firstScanLine=textModePkt.getFirstScanLine();
		m_lastScanLine=textModePkt.getLastScanLine();
		
		// Data is copied only when present. Otherwise the length is set to 0, which makes
		// getByteData and getLength ignore any earlier m_videoData.
		if(textModePkt.getVideoDataLength()>0){
			m_videoDataLength=textModePkt.getVideoDataLength();
			m_videoData=new byte[m_videoDataLength];
			System.arraycopy(textModePkt.getVideoData(), 0, m_videoData, 0, m_videoDataLength);}
		else
			m_videoDataLength=0;

	}

	public void setMs_offset(int ms_offset) {//relative time
		this.ms_offset = ms_offset;
	}

	public int getMs_offset() {
		return this.ms_offset;
	}

	public byte[] getByteData() {
		int offset=0;
		length=HEADER_LENGTH + m_videoDataLength;
		// The 4 cursor bytes are dropped only from an empty record that is not both BOF and EOF. A
		// data record keeps them, so 100 data bytes give 136 bytes with or without EOF.
		if(m_videoDataLength==0 && (!m_isBOF || !m_isEOF))
			length=length-4;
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
		setByte(headerFlag,destinationData,offset);
		offset+=1;
		setByte(mode,destinationData,offset);
		offset+=1;
		setShort(reserved,destinationData,offset);
		offset+=2;
		packetSize = length - 20;
		setInt(packetSize,destinationData,offset);
	
		offset+=4;//packetSize end at the 24th byte

		// The frame fields take bytes 24 to 31 in the same order that setData reads them, and the
		// cursor fields follow from byte 32.
		setByte(m_flags, destinationData, offset);
        offset+=1;
		setShort(m_height, destinationData, offset);
        offset+=2;
		setShort(m_width, destinationData, offset);
        offset+=2;
        
		setByte(m_underlineRow, destinationData, offset);
        offset+=1;

		setByte(m_lineCount, destinationData, offset);
        offset+=1;

        setByte(m_columnCount, destinationData, offset);
        offset+=1;
        
        // The cursor fields are written for a cursor-only record and for data records, whose
        // payload starts at HEADER_LENGTH 36, where setData reads it; setData reads the cursor
        // fields of EOF records only.
        if(m_videoDataLength==0 && m_isBOF && m_isEOF){
        	setShort(m_cursorPosition, destinationData, offset);
        	offset+=2;
        	setByte(m_firstScanLine, destinationData, offset);
        	offset+=1;
        	setByte(m_lastScanLine, destinationData, offset);
        }else if(m_videoDataLength>0){
        	setShort(m_cursorPosition, destinationData, offset);
        	offset+=2;
        	setByte(m_firstScanLine, destinationData, offset);
        	offset+=1;
        	setByte(m_lastScanLine, destinationData, offset);
        	// The character data always starts at HEADER_LENGTH, whatever offset the writes above
        	// reached.
        	System.arraycopy(m_videoData,0,destinationData,HEADER_LENGTH,m_videoDataLength);
        }
        
		return destinationData;
	}

	public int getLength() {
		// This uses the same sizing as getByteData and updates the length field. For example, an
		// empty BOF-only record is 32 bytes, a cursor-only record is 36, and 100 data bytes give
		// 136.
		length=HEADER_LENGTH + m_videoDataLength;
		if(m_videoDataLength==0 && (!m_isBOF || !m_isEOF))
			length=length-4;
		return length;
	}

	public int getDecoderType() {
		return 6;
	}

	public void setByteData(byte[] byteData) {
       throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setHeaderStartTime(long headerStartTime) {
		m_headerStartTime=headerStartTime;
	}

	@Override
	public long getAbsoluteTime() {
		// The absolute time is the start time given to setHeaderStartTime plus the relative
		// ms_offset.
		return m_headerStartTime + (long)ms_offset;
	}
	
    @Override
    public boolean getIsBOF() {
        return m_isBOF;
    }

	@Override
	public boolean getIsEOF() {
		return m_isEOF;
	}

	/**
	 * The DVC type is the mode byte, which setLiveData sets to 1.
	 */
	public int getDvcType() {
		return mode;
	}

}

/*
 * Decodes one text-mode video packet from the device into screen size, flag bits, cursor data and
 * a copy of the character data, for readers going through VideoPacket. setData is the only entry
 * point that fills the object; the getters just return what the last call decoded. The byte buffer
 * is kept across calls and grows only when a longer message arrives. Because blank and cursor-only
 * messages do not touch it, it may still hold an earlier message's data then. The header and
 * payload getters throw, so this class is only ever parsed, never sent.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.KvmPacket;

public class TextModeVideoMessage extends ResponsePacket implements KvmPacket, VideoPacket {            
    public static final int VIDEO_HEADER = 8;
    protected int m_width;
    protected int m_height;    
    boolean m_isEOF;
    boolean m_isBOF;
    boolean m_isRefresh;
    boolean m_lineGraphics;
    int m_underlineRow;
    int m_cursorPosition;
    int m_firstScanLine;
    int m_lastScanLine;
    boolean blankMessage;
    boolean cursorMessage;
    protected int m_lineCount;
    protected int m_columnCount;
    boolean m_isBlinking;

    protected int m_videoDataLength;
    /**
     * Starts at 3200 bytes and is reused; only the first m_videoDataLength bytes belong to the
     * current message.
     */
    protected byte[] m_videoData = new byte[3200];
    
    public boolean isBlankMessage()
    {
    	return blankMessage;
    }
    
    public boolean isCursorMessage()
    {
    	return cursorMessage;
    }
    
    public int getCursorPosition()
    {
    	return m_cursorPosition;
    }
        
    public int getFirstScanLine()
    {
    	return m_firstScanLine;
    }
    public int getLastScanLine()
    {
    	return m_lastScanLine;
    }
       
    public boolean isLineGraphics()
    {
    	return m_lineGraphics;
    }
    public void setLineGraphics(boolean lineGraphics)
    {
    	this.m_lineGraphics = lineGraphics;
    }
    public int getUnderlineRow()
    {
    	return m_underlineRow;
    }
    public void setUnderlineRow(int underlineRow)
    {
    	this.m_underlineRow = underlineRow;
    }
    
    public TextModeVideoMessage(int type)
    {
        super(type);
    }
    
    
    public TextModeVideoMessage()
    {
        super(0);
    }

    public void setWidth(int width)
    {
    	m_width = width;
    }
    
    public void setHeight(int height)
    {
    	m_height = height;
    }
    
    public int getWidth()
    {
        return m_width;
    }
    public int getHeight()
    {
    	return m_height;
    }
    
    public boolean isBOF()
    {
        return m_isBOF;
    }
    
    public boolean isEOF()
    {
        return m_isEOF;
    }
    
    public boolean isBlinking()
    {
        return m_isBlinking;
    }
    
    public boolean isReference()
    {
        return m_isRefresh;
    }
    
    /**
     * Copies the bytes src[src_offset .. src_offset+length) into the front of m_videoData and
     * records their count; the array is replaced by one of exactly length bytes only when the
     * current one is too short.
     */
    protected void setVideoData(byte[] src, int src_offset, int length)
    {
        // Writing the test as src_offset > src.length - length keeps it free of the int overflow
        // that src_offset + length could cause; a negative length, such as from a payload shorter
        // than 12 bytes, also lands here.
        if(src == null || src_offset < 0 || length < 0 || src_offset > src.length - length)
        {
            throw new IndexOutOfBoundsException("Video data length out of range: " + length);
        }
        
        if(m_videoData == null || m_videoData.length < length)
        {
            m_videoData = new byte[length];
        }
        
        m_videoDataLength = length;
        
        System.arraycopy(src, src_offset, m_videoData, 0, length);
    }

    /**
     * Fixed layout: height at 4, column width at 6, flag bits at 8 (BOF, EOF, refresh, blink, line
     * graphics from bit 0 up), then underline row, line count and column count as unsigned bytes
     * at 9, 10 and 11.
     */
    public void setData(byte[] header, byte[] payload, int length)
    {
        m_height = getShort(payload, 4);
        m_width = getShort(payload, 6);//columns
        m_isBOF = (payload[8] & 0x01) > 0;
        m_isEOF = (payload[8] & 0x02) > 0;
        m_isRefresh = (payload[8] & 0x04) > 0;
        m_isBlinking = (payload[8] & 0x08) > 0;
        m_lineGraphics = (payload[8] & 0x10) > 0;
        m_underlineRow = payload[9] & 0xFF;
        m_lineCount = payload[10] & 0xff;
        m_columnCount = payload[11] & 0xff;

        if(length == 12)//blank screen
        {
            // Exactly 12 bytes means a header with nothing after it; the old video data and cursor
            // fields are left as they were.
            blankMessage = true;
            cursorMessage = false;
        }
        else if(length == 16 && m_isBOF && m_isEOF)//cursor update
        {
            blankMessage = false;
            // A 16-byte message that is both first and last carries only cursor position (bytes
            // 12-13) and scan lines (14, 15); a 16-byte one without both flags falls through and
            // is treated as 4 bytes of video data.
            cursorMessage = true;
            m_cursorPosition = getShort(payload, 12);
            m_firstScanLine = payload[14] & 0xFF;
            m_lastScanLine = payload[15] & 0xFF;
        }
        else
        {
            blankMessage = false;
            cursorMessage = false;
            
            // All bytes after the 12-byte header are copied, so for an EOF message the video data
            // also includes its 4-byte cursor trailer.
            setVideoData(payload, 12, length - 12);
            
            if(m_isEOF)
            {
                // The last frame ends with cursor data: for length 100, position from bytes 96-97,
                // first and last scan line from 98 and 99.
                m_cursorPosition = getShort(payload, length - 4);
                m_firstScanLine = payload[length - 2] & 0xFF;
                m_lastScanLine = payload[length - 1] & 0xFF;
            }
        }
    }
    
    public byte[] getHeader()
    {
        throw new RuntimeException("Not implemented");
    }

    public byte[] getPayload()
    {
        throw new RuntimeException("Not implemented");
    }
   
    public byte[] getVideoData()
    {
        return m_videoData;
    }
    
    public int getVideoDataLength()
    {
        return m_videoDataLength;
    }
    
    public String getDisplayString()
    {
        return "Text Mode Video";
    }
    
    public int getTotalLength()
    {
        // Adds the 12 payload header bytes and the 8-byte video header back on; 88 data bytes give
        // 108.
        return m_videoDataLength + 12 + VIDEO_HEADER;
    }
    public int getLineCount()
    {
    	return m_lineCount;
    }
    public int getColumnCount()
    {
    	return m_columnCount;
    }
}

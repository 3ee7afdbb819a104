package com.valtarex.packet.avsp;

import com.valtarex.packet.kvm.KvmPacket;
import com.valtarex.packet.kvm.VideoPacket;

/**
 * Text-mode video from the device. setData picks one of three shapes by payload length: 12 is
 * blank, 16 with BOF and EOF is cursor-only, and anything else carries character data.
 */
public class TextModeVideoMessage extends ResponsePacket implements KvmPacket,
        VideoPacket {

    public final static int VIDEO_HEADER = 8;

    protected int m_height, m_width;

    protected boolean m_isEOF;

    protected byte m_flags;

    protected boolean m_isBOF;

    protected boolean m_isRefresh;

    protected boolean m_lineGraphics;

    /**
     * Set when the message carries only the header (blank display).
     */
    protected boolean m_blankMessage;

    /**
     * Set when the message only carries the cursor position and no video.
     */
    protected boolean m_cursorMessage;

    protected int m_underlineRow;

    /**
     * Line count from the video header.
     */
    protected int m_lineCount;

    /**
     * Column count from the video header.
     */
    protected int m_columnCount;

    protected boolean m_isBlinking;

    protected int m_cursorPosition;

    protected int m_firstScanLine, m_lastScanLine;

    protected int m_videoDataLength;

    /**
     * Grown by setVideoData but never shrunk, so it can be longer than the current data. Callers
     * must use getVideoDataLength.
     */
    protected byte m_videoData[] = new byte[3200];

    /**
     * Set when the message carries only the header (blank display).
     */
    public boolean isBlankMessage() {
        return m_blankMessage;
    }

    /**
     * Set when the message only carries the cursor position and no video.
     */
    public boolean isCursorMessage() {
        return m_cursorMessage;
    }

    public int getCursorPosition() {
        return m_cursorPosition;
    }

    /**
     * Used for cursor calculation. these come from the video packet.
     */
    public int getFirstScanLine() {
        return m_firstScanLine;
    }

    /**
     * this is used for cursor calculation
     */
    public int getLastScanLine() {
        return m_lastScanLine;
    }

    public boolean isLineGraphics() {
        return m_lineGraphics;
    }

    public void setLineGraphics(boolean lineGraphics) {
        m_lineGraphics = lineGraphics;
    }

    public int getUnderlineRow() {
        return m_underlineRow;
    }

    public void setUnderlineRow(int m_underlineRow) {
        this.m_underlineRow = m_underlineRow;
    }

    public TextModeVideoMessage(int type) {
        super(type);
    }

    public TextModeVideoMessage() {
        super(0);
    }

    public void setWidth(int width) {
        m_width = width;
    }

    public void setHeight(int height) {
        m_height = height;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public boolean isBOF() {
        return m_isBOF;
    }

    public boolean isEOF() {

        return m_isEOF;
    }

    public boolean isBlinking() {
        return m_isBlinking;
    }

    public boolean isReference() {
        return m_isRefresh;
    }

    /**
     * Copies the character data into the video buffer, growing it if needed.
     * 
     * @param b
     * @param off
     * @param len
     */
    protected void setVideoData(byte[] b, int off, int len) {
        // Reallocated only when too small. Bytes past len keep data from earlier frames.
        if (m_videoData == null || m_videoData.length < len)
            m_videoData = new byte[len];

        m_videoDataLength = len;

        System.arraycopy(b, off, m_videoData, 0, len);
    }

    /**
     * len is the payload length. data may be longer than len.
     */
    public void setData(byte[] hdr, byte[] data, int len) {

        // Header layout: height at 4, width at 6, flags at 8, underline row 9, line count 10,
        // column count 11.
        m_height = getShort(data, 4);
        m_width = getShort(data, 6);

        m_flags = data[8];
        // Flag bits: 0x01 BOF, 0x02 EOF, 0x04 refresh (isReference), 0x08 blinking, 0x10 line
        // graphics.
        m_isBOF = (data[8] & 0x01) > 0;
        m_isEOF = (data[8] & 0x02) > 0;
        m_isRefresh = (data[8] & 0x04) > 0;
        m_isBlinking = (data[8] & 0x08) > 0;

        m_lineGraphics = (data[8] & 0x10) > 0;
        m_underlineRow = data[9] & 0xff;
        m_lineCount = data[10] & 0xff;
        m_columnCount = data[11] & 0xff;

        // Reset so blank and cursor-only messages report no video data.
        m_videoDataLength = 0;

        // A 16-byte packet without both BOF and EOF falls through to the data branch with zero
        // data bytes.
        if (len == 12) {
            m_blankMessage = true;
            m_cursorMessage = false;
        } else if (len == 16 && m_isBOF && m_isEOF) {
            m_blankMessage = false;
            m_cursorMessage = true;

            m_cursorPosition = getShort(data, 12);
            m_firstScanLine = data[14] & 0xff;
            m_lastScanLine = data[15] & 0xff;
        } else {
            m_blankMessage = false;
            m_cursorMessage = false;

            // len - 16 skips the 12 header bytes and reserves the 4 trailing cursor bytes even
            // without EOF. Example: len 2016 copies 2000 bytes from offset 12.
            setVideoData(data, 12, len - 16);

            // Without EOF the cursor fields keep their values from an earlier message.
            if (m_isEOF) {
                // the last 4 bytes after the payload hold the cursor
                // position and the first and last scan lines
                m_cursorPosition = getShort(data, len - 4);
                m_firstScanLine = data[len - 2] & 0xff;
                m_lastScanLine = data[len - 1] & 0xff;
            }
        }
    }

    public byte[] getPayload() {
        throw new RuntimeException("Not implemented");
    }

    public byte[] getVideoData() {
        return m_videoData;
    }

    public int getVideoDataLength() {
        return m_videoDataLength;
    }

    public String getDisplayString() {
        return "Text Mode Video";
    }

    public int getTotalLength() {
        // Example: 2000 data bytes give 2000 + 12 + 8 = 2020.
        return m_videoDataLength + 12 + VIDEO_HEADER;
    }

    public int getLineCount() {
        return m_lineCount;
    }

    public int getColumnCount() {
        return m_columnCount;
    }

    public byte getFlag() {
        return m_flags;
    }
}

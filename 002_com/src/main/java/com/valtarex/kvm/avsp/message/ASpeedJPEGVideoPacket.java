/*
 * Decodes one ASpeed JPEG video payload into frame size, fragment flags, compression mode, table
 * selectors and a private copy of the compressed bytes. combineData can append a later fragment's
 * bytes to an earlier packet. setData fills every field from the payload, while the setters let
 * other code set fields directly. The data array can be longer than the valid data, so readers
 * pair getVideoData with getVideoDataLength.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.aspeed.jpg.ASpeedVideoPacket;
import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.KvmPacket;

public class ASpeedJPEGVideoPacket extends ResponsePacket implements KvmPacket, VideoPacket, ASpeedVideoPacket {

    public static final int VIDEO_HEADER = 8;
    protected int m_videoDataLength;
    /**
     * Starts at 8196 bytes. setVideoData and combineData replace it with an array of exactly the
     * needed size once the content reaches or exceeds its length, so only the first
     * m_videoDataLength bytes are meaningful.
     */
    protected byte[] m_videoData = new byte[8196];
    protected int m_height;
    protected int m_width;
    protected int m_compressionMode;
    boolean m_isEOF;
    boolean m_isBOF;
    boolean m_isReference;
    protected int m_uvTableSelector;
    protected int m_yTableSelector;

    public ASpeedJPEGVideoPacket(int packetId) {
        super(packetId);
    }

    public void setWidth(int width) {
        m_width = width;
    }

    public void setHeight(int height) {
        m_height = height;
    }

    public void setCompressionMode(int mode) {
        m_compressionMode = mode;
    }

    public void setUVSelector(int selector) {
        m_uvTableSelector = selector;
    }

    public void setYSelector(int selector) {
        m_yTableSelector = selector;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public int getMode() {
        return m_compressionMode;
    }

    public boolean isBOF() {
        return m_isBOF;
    }

    public boolean isEOF() {
        return m_isEOF;
    }

    public boolean isReference() {
        return m_isReference;
    }

    public int getUVSelector() {
        return m_uvTableSelector;
    }

    public int getYSelector() {
        return m_yTableSelector;
    }

    protected void setVideoData(byte[] buf, int offset, int length) {
        // Comparing offset with buf.length - length, instead of adding length to offset, keeps the
        // test from overflowing. A negative length, as setData produces for a payload under 12
        // bytes, throws here.
        if (length < 0 || offset < 0 || offset > buf.length - length) {
            throw new IllegalArgumentException("Invalid video data length: " + length);
        }
        if (m_videoData == null || m_videoData.length <= length) {
            m_videoData = new byte[length];
        }
        m_videoDataLength = length;
        System.arraycopy(buf, offset, m_videoData, 0, m_videoDataLength);
    }

    public void setData(byte[] header, byte[] payload, int payLoadLength) {
        // Payload layout: bytes 4-5 height, 6-7 width, byte 8 flags, byte 9 mode, byte 10
        // selectors, and compressed data from byte 12 on. The copy runs first, so a too-short
        // payload throws before any field changes.
        setVideoData(payload, 12, payLoadLength - 12);
        m_height = getShort(payload, 4);
        m_width = getShort(payload, 6);
        m_isBOF = (payload[8] & 1) > 0;
        m_isEOF = (payload[8] & 2) > 0;
        // Bit 0 marks beginning of frame, bit 1 end of frame and bit 2 the reference flag; e.g. a
        // flags byte of 0x05 sets BOF and reference but not EOF.
        m_isReference = (payload[8] & 4) > 0;
        m_compressionMode = payload[9] & 0xFF;
        // The low nibble goes to the UV selector and the high nibble to Y; e.g. 0x3A gives UV 10
        // and Y 3.
        m_uvTableSelector = payload[10] & 0xF;
        m_yTableSelector = (payload[10] & 0xF0) >> 4;
    }

    public void combineData(ASpeedJPEGVideoPacket that) {
        int newLen = m_videoDataLength + that.getVideoDataLength();
        // When growing, the bytes already held are copied over first so the appended fragment
        // lands right after them; e.g. 100 held bytes plus 50 gives a 150-byte array with the new
        // bytes at 100..149.
        if (m_videoData == null || m_videoData.length <= newLen) {
            byte[] oldData = m_videoData;
            m_videoData = new byte[newLen];
            if (oldData != null) {
                System.arraycopy(oldData, 0, m_videoData, 0, m_videoDataLength);
            }
        }
        System.arraycopy(that.getVideoData(),
                         0,
                         m_videoData,
                         m_videoDataLength,
                         that.getVideoDataLength());
        m_videoDataLength = newLen;
    }

    /**
     * This method is not implemented.
     */
    public byte[] getHeader() {
        throw new RuntimeException("Not implemented");
    }

    /**
     * This method is not implemented.
     */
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
        return "ASpeed JPEG Video";
    }

    public int getTotalLength() {
        return m_videoDataLength + 8 + 11;
    }
}

/*
 * Decodes one video payload into frame height and width, begin- and end-of-frame flags and a
 * private copy of the video bytes, exposed through getters. setData fills these fields from the
 * payload, and the setters let other code build a packet directly. Only the first
 * getVideoDataLength bytes of getVideoData are valid, since the array can be longer.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.kvm.dvc7.DVCVideoPacket;

public class AVSPVideoPacket extends ResponsePacket implements KvmPacket, VideoPacket, DVCVideoPacket {

    public static final int VIDEO_HEADER = 8;
    int m_videoDataLength;
    byte[] m_videoData = new byte[8196];
    int m_height;
    int m_width;
    boolean m_isBOF;
    boolean m_isEOF;
    protected int m_rawDataChecksum;

    /**
     * The no-argument form uses packet ID 0.
     */
    public AVSPVideoPacket() {
        super(0);
    }

    public AVSPVideoPacket(int packetID) {
        super(packetID);
    }

    public void setWidth(int width) {
        m_width = width;
    }

    public void setHeight(int height) {
        m_height = height;
    }

    public void setIsBOF(boolean isBOF) {
        m_isBOF = isBOF;
    }

    public void setIsEOF(boolean isEOF) {
        m_isEOF = isEOF;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public boolean getIsBOF() {
        return m_isBOF;
    }

    public int getRawDataChecksum() {
        return m_rawDataChecksum;
    }

    public boolean getIsEOF() {
        return m_isEOF;
    }

    protected void setVideoData(byte[] buf, int offset, int length) {
        // Written as offset > buf.length - length so the check cannot overflow. A payload shorter
        // than 12 bytes reaches here with a negative length and throws.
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
        // Height comes from bytes 4-5 and width from bytes 6-7, and video data starts at byte 12.
        // The copy runs before any field is set, so a failing payload leaves the packet unchanged.
        setVideoData(payload, 12, payLoadLength - 12);
        m_height = getShort(payload, 4);
        m_width = getShort(payload, 6);
        int flags;
        // Only bits 0 and 1 of byte 8 are read: 0x01 sets beginning of frame, 0x02 end of frame,
        // and 0x03 sets both.
        flags = payload[8];
        m_isBOF = (flags & 0x1) > 0;
        m_isEOF = (flags & 0x2) > 0;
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
        return "Video Packet";
    }

    public int getTotalLength() {
        return m_videoDataLength + 12 + 8;
    }
}

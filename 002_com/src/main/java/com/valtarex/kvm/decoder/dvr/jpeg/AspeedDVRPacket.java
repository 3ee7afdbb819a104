/*
 * Holds one video packet as a recorder stores it: header fields (size, flags, a packed cursor
 * position, compression mode, Y/UV table selectors, cursor bitmap info) plus a body buffer. The
 * packet can be filled from a separate header and body (setData), from a serialized record header
 * (setByteData), or from a live capture packet (setLiveData). getByteData writes the record
 * layout: total length, user tag, millisecond offset, then the same fields at the same offsets
 * that setData reads, followed by the body. combineData appends another packet's body to this one,
 * and getAbsoluteTime adds ms_offset to a start time set through setHeaderStartTime.
 */
package com.valtarex.kvm.decoder.dvr.jpeg;

import com.valtarex.kvm.decoder.dvr.DVRPacket;
import com.valtarex.kvm.decoder.jpeg.JpegVideoCapturePacket;
import com.valtarex.kvm.decoder.jpeg.JpegVideoPacket;
import com.valtarex.packet.avsp.ResponsePacket;
import com.valtarex.packet.kvm.AbstractKvmPacket;

import java.io.IOException;

public class AspeedDVRPacket extends AbstractKvmPacket implements JpegVideoPacket, DVRPacket, Cloneable
{
    private static final String TRACE_CONTEXT = "AspeedDVRPacket";
    /**
     * Not final because a subclass sets it to 38. It is the offset where getByteData places the
     * body and is added to the body size in getTotalLength and getLength; the header fields end at
     * 0x17, so bytes 0x18-0x19 stay zero.
     */
    protected int HEADER_LENGTH = 26;
    public static final int VIDEO_HEADER = 8;
    
    /**
     * The buffer can be larger than the valid data, because setVideoData keeps it unless the new
     * length reaches its capacity. getVideoData returns the whole array, so callers must bound
     * reads by getVideoDataLength.
     */
    protected byte[] m_videoData = new byte[8196];
    protected int m_videoDataLength;
    
    protected boolean m_isEOF;
    protected boolean m_isBOF;
    protected boolean m_isReference;
    String magicStr = "deadbeef";
    int userTag;
    public void setMs_offset(int ms_offset) {
        this.ms_offset = ms_offset;
    }

    protected int ms_offset;

    public int getMs_offset() {
        return ms_offset;
    }

    protected int m_height;
    protected int m_width;
    protected int m_compressionMode;
    protected int m_uvTableSelector;
    protected int m_yTableSelector;
    protected int m_yuvTableSelector;
    protected int m_cursorX;
    protected int m_cursorY;
    protected int m_cursorXOffset;
    protected int m_cursorYOffset;
    protected int m_cursorEntry;
    protected int m_cursorInfo;
    protected int m_cursorPos;
    protected boolean m_isCursorDirty;
    protected boolean m_isVideoFaulty;
    protected int m_flags;

    public void setWidth(int m_width) {
        this.m_width = m_width;
    }

    public void setHeight(int m_height) {
        this.m_height = m_height;
    }

    public int getCursorX() {
        return m_cursorX;
    }

    public int getCursorY() {
        return m_cursorY;
    }

    public int getCursorBitmapXOffset() {
        return m_cursorXOffset;
    }

    public int getCursorBitmapYOffset() {
        return m_cursorYOffset;
    }

    public void setCompressionMode(int m_compressionMode) {
        this.m_compressionMode = m_compressionMode;
    }

    public void setUVSelector(int m_uvTableSelector) {
        this.m_uvTableSelector = m_uvTableSelector;
    }

    public void setYSelector(int m_yTableSelector) {
        this.m_yTableSelector = m_yTableSelector;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public int getCompressionMode() {
        return m_compressionMode;
    }

    /**
     * Tests bit 0 of m_flags rather than the m_isBOF field, so it follows whichever path last set
     * m_flags, including setByteData, which leaves the boolean fields untouched.
     */
    public boolean isBOF() {
        return (m_flags & 0x01) > 0;
    }

    public boolean isEOF() {
        return (m_flags & 0x02) > 0;
    }
    
    public boolean isVideoFaulty() {
        return m_isVideoFaulty;
    }

    public int getUVSelector() {
        return m_uvTableSelector;
    }

    public int getYSelector() {
        return m_yTableSelector;
    }
    
    protected void setVideoData(byte[] videoData, int offset, int length) {
        // A length equal to the capacity also reallocates. When the length is 0 the copy is
        // skipped, so a null source is accepted then.
        if ((m_videoData == null) || m_videoData.length <= length) {
            m_videoData = new byte[length];
        }
        m_videoDataLength = length;
        if (m_videoDataLength > 0) {
            System.arraycopy(videoData, offset, m_videoData, 0, m_videoDataLength);
        }
    }

    @Override
    public void setData(byte[] header, byte[] body, int bodyLength) {
        // update our attributes
        m_height = getShort(header, 0xC);
        m_width = getShort(header, 0xE);
        // The byte is sign-extended, so flags with bit 7 set give a negative int; the bit tests
        // for bits 0-4 below are unaffected.
        m_flags = header[0x10];

        // flags
        m_isBOF = (m_flags & 0x01) > 0;
        m_isEOF = (m_flags & 0x02) > 0;
        m_isReference = (m_flags & 0x04) > 0;
        m_isCursorDirty = (m_flags & 0x08) > 0;
        m_isVideoFaulty = (m_flags & 0x10) > 0;

        // The 24-bit position is big-endian; X takes the upper 12 bits and Y the lower 12. For
        // example, bytes 0x12 0x34 0x56 give 0x123456, so X = 0x123 = 291 and Y = 0x456 = 1110.
        m_cursorPos = ((header[0x11] & 0xFF) << 16)
                | ((header[0x12] & 0xFF) << 8) | (header[0x13] & 0xFF);
        m_cursorX = ((m_cursorPos >> 12) & 0xFFF);
        m_cursorY = (m_cursorPos & 0xFFF);

        m_compressionMode = header[0x14] & 0xFF;

        // table selector byte for decoding the video update:
        // high nibble selects the Y table, low nibble the UV table
        m_yuvTableSelector = header[0x15];

        // The stored selector byte is signed, so getYUVTableSelector can return a negative value.
        // The masks still give both nibbles: 0xA3 is stored as -93, which yields Y = 10 and UV =
        // 3.
        m_uvTableSelector = (m_yuvTableSelector & 0x0F);
        m_yTableSelector = (m_yuvTableSelector & 0xF0) >> 4;

        // Bits 15-10 hold the bitmap X offset, bits 9-4 the Y offset, and bits 3-0 the cursor
        // entry. For example, 0x8C25 gives X offset 35, Y offset 2 and entry 5.
        m_cursorInfo = getShort(header, 0x16);
        m_cursorXOffset = ((m_cursorInfo >> 10) & 0x3F);
        m_cursorYOffset = ((m_cursorInfo >> 4) & 0x3F);
        m_cursorEntry = (m_cursorInfo & 0x0F);
       
        // The body is copied into this packet's own buffer, so the caller may reuse its array
        // afterwards.
        setVideoData(body, 0, bodyLength);

    }

    public int getYUVTableSelector() {
        return m_yuvTableSelector;
    }

    public int getCursorInfo() {
        return m_cursorInfo;
    }

    public int getFlags() {
        return m_flags;
    }

    public int getCursorPos() {
        return this.m_cursorPos;
    }

    public byte[] getPayload() {
        throw new RuntimeException("Not implemented");
    }

    public int getCursorIndex() {
        return m_cursorEntry;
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
        return (m_videoDataLength + HEADER_LENGTH);
    }

    /**
     * Reads only the record header that getByteData writes, at the same offsets; the body is not
     * loaded here.
     */
    public void setByteData(byte[] data) {
        int packetLen = getInt(data, 0);
        userTag = getInt(data, 4);
        this.ms_offset = getInt(data, 8);
        m_height = getShort(data, 0xC);
        m_width = getShort(data, 0xE);
        m_flags = data[0x10];
        m_cursorPos = ((data[0x11] & 0xFF) << 16)
                | ((data[0x12] & 0xFF) << 8) | (data[0x13] & 0xFF);
        m_cursorX = ((m_cursorPos >> 12) & 0xFFF);
        m_cursorY = (m_cursorPos & 0xFFF);
        m_compressionMode = data[0x14] & 0xFF;

        m_yuvTableSelector = data[0x15];
        m_uvTableSelector = (m_yuvTableSelector & 0x0F);
        m_yTableSelector = (m_yuvTableSelector & 0xF0) >> 4;
        m_cursorInfo = getShort(data, 0x16);
        m_cursorXOffset = ((m_cursorInfo >> 10) & 0x3F);
        m_cursorYOffset = ((m_cursorInfo >> 4) & 0x3F);
        m_cursorEntry = (m_cursorInfo & 0x0F);        
    }

    /**
     * Record layout: 0 total length (header included), 4 user tag, 8 ms_offset, 0xC height, 0xE
     * width, 0x10 flags, 0x11-0x13 cursor position, 0x14 compression mode, 0x15 selector byte,
     * 0x16 cursor info, then the body at HEADER_LENGTH. For example, a 1000-byte body gives a
     * 1026-byte array with the body starting at 26.
     */
    public byte[] getByteData() {
        int totalLen = m_videoDataLength + HEADER_LENGTH;
        byte[] data = new byte[totalLen];
        setInt(totalLen, data, 0);
        setInt(userTag, data, 4);
        setInt(ms_offset, data, 8);
        setShort(m_height, data, 0xC);
        setShort(m_width, data, 0xE);
        setByte(m_flags, data, 0x10);
        // The cursor position is written high byte first, mirroring how setData and setByteData
        // assemble it.
        data[0x11] = ((byte) ((m_cursorPos >>> 16) & 0xFF));
        data[0x12] = ((byte) ((m_cursorPos >>> 8) & 0xFF));//m_cursorX, m_cursorY
        data[0x13] = ((byte) ((m_cursorPos) & 0xFF));
        setByte(m_compressionMode, data, 0x14);
        setByte(m_yuvTableSelector, data, 0x15);
        setShort(m_cursorInfo, data, 0x16);
        System.arraycopy(m_videoData, 0, data, HEADER_LENGTH, m_videoDataLength);
        return data;
    }


    @Override
    public byte[] getHeader() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
 

    @Override
    public void setData(byte[] header, byte[] body) throws IOException {
        // A null body is passed on with length 0, which setVideoData accepts without copying.
        int length =0;
        if (body != null)
        {
            length =body.length;
        }
        this.setData(header, body, length);
    }

  
    @Override
    public int getPacketLength() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isRefFrame() {
           return (m_flags & 0x04) > 0;
    }
    
    public void setLiveData(ResponsePacket packet) {
        // The argument must be a JpegVideoCapturePacket, or the cast throws ClassCastException.
        JpegVideoCapturePacket videoPacket= (JpegVideoCapturePacket) packet;        
        // The hex string is parsed through Long and cast, so the int keeps the low 32 bits of the
        // parsed value.
        this.userTag=(int) Long.parseLong(magicStr,16);
        this.m_compressionMode = videoPacket.getCompressionMode();
        this.m_cursorPos = videoPacket.getCursorPos();
        this.m_cursorX = videoPacket.getCursorX();
        this.m_cursorY = videoPacket.getCursorY();
        this.m_height = videoPacket.getHeight();
        this.m_width = videoPacket.getWidth();
        this.m_flags = videoPacket.getFlags();
        this.m_isBOF = videoPacket.isBOF();
        this.m_isEOF = videoPacket.isEOF();        
        this.m_isReference = videoPacket.isReference();        
        this.m_isCursorDirty = videoPacket.isCursorDirty();        
        this.m_isVideoFaulty = videoPacket.isVideoFaulty();        
        this.m_cursorInfo = videoPacket.getCursorInfo();
        this.m_cursorXOffset = videoPacket.getCursorBitmapXOffset();
        this.m_cursorYOffset = videoPacket.getCursorBitmapYOffset();
        this.m_cursorEntry = videoPacket.getCursorIndex();
        this.m_yuvTableSelector = videoPacket.getYUVTableSelector();
        this.m_uvTableSelector = (m_yuvTableSelector & 0x0F);
        this.m_yTableSelector = (m_yuvTableSelector & 0xF0) >> 4;
        // The length comes from the source, and the new array matches the source buffer's size,
        // not the valid length; if the source data is null, the existing buffer is kept.
        this.m_videoDataLength = videoPacket.getVideoDataLength();
        if (videoPacket.getVideoData() != null)
        {
        this.m_videoData = new byte[videoPacket.getVideoData().length];
        System.arraycopy(videoPacket.getVideoData(),0, m_videoData, 0, m_videoDataLength);
        }
    }

    /**
     * Appends the other packet's valid bytes after this packet's own and leaves every header field
     * unchanged. For example, 500 + 300 bytes in an 8196-byte buffer needs no reallocation: the
     * copy lands at 500 and the length becomes 800.
     */
    public void combineData(AspeedDVRPacket videoPacket) {
        int newLength = m_videoDataLength + videoPacket.getVideoDataLength();
            // When the buffer must grow, it grows to exactly the combined length, and the existing
            // valid bytes are carried over before the append.
            if ((m_videoData == null) || m_videoData.length <= newLength) {
                byte[] temp = m_videoData;
                m_videoData = new byte[newLength];
                if (temp != null) {
                    System.arraycopy(temp, 0, m_videoData, 0, m_videoDataLength);
                }
        }
        System.arraycopy(videoPacket.getVideoData(), 0, this.m_videoData, m_videoDataLength, videoPacket.getVideoDataLength());
        this.m_videoDataLength = newLength;
    }

    @Override
    public int getLength() {
        return m_videoDataLength + HEADER_LENGTH;
     
    }

    @Override
    public int getDecoderType() {
        return 4;
    }
    
    public void setHeaderStartTime(final long time)
    {
        m_headerStartTime = time;
    }
    
    long m_headerStartTime;
    
    /**
     * The sum of the start time and the per-packet offset; for example, a start of 10000 and an
     * offset of 250 return 10250.
     */
    public long getAbsoluteTime()
    {
        return m_headerStartTime + ms_offset;
    }
  
}

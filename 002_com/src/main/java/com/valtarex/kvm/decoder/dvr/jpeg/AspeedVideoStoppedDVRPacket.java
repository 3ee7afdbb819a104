/*
 * Represents a "video stopped" record with no body, marked by compression mode 255 and flags 3
 * (the BOF and EOF bits). The stop details (reason, additional info, host color depth, detected
 * resolution) come either from a raw payload in setData or from a live VideoStoppedPacket in
 * setLiveData. getByteData writes them after the inherited 26-byte header prefix as a 38-byte
 * record.
 */
package com.valtarex.kvm.decoder.dvr.jpeg;

import com.valtarex.packet.avsp.VideoStoppedPacket;
import com.valtarex.util.log.Trace;

public class AspeedVideoStoppedDVRPacket extends AspeedDVRPacket{
  private static final String TRACE_CONTEXT = "AspeedVideoStoppedDVRPacket";

  private int m_reasonCode;
  private int m_additionalInfoCode;
  private int m_detectedVerticalResolution;
  private int m_detectedHorizontalResolution;
  private int m_hostColorDepth;
  int packetType=255;
  public AspeedVideoStoppedDVRPacket() {
    // 26 bytes of shared header plus a 12-byte stop-info block.
    HEADER_LENGTH = 38;
    m_compressionMode=255;
    m_flags=3;
    m_isBOF =true;
    m_isEOF =true;
  }
  
  @Override
  public void setData(byte[] header, byte[] payload) {
      m_compressionMode=255;
    if (payload != null) {
      m_reasonCode = payload[5] & 0xFF;
      m_additionalInfoCode = payload [6] & 0xFF;
      m_hostColorDepth = payload [7] & 0xFF;
      m_detectedHorizontalResolution = ((payload [8] & 0xFF) << 8) | (payload [9] & 0xFF);
      m_detectedVerticalResolution = ((payload [10] & 0xFF) << 8) | (payload [11] & 0xFF);
    
    }
    else {
      m_reasonCode = 1;
    }
  }

    /**
     * This overload is chosen by the argument's compile-time type. Unlike the parent's
     * setLiveData, it leaves userTag, cursor, size and body untouched.
     */
    public void setLiveData(VideoStoppedPacket packet) {
    m_compressionMode=255;
    m_reasonCode = packet.getReasonCode();
    m_additionalInfoCode = packet.getAdditionalInfoCode();
    m_detectedVerticalResolution = packet.getDetectedVerticalResolution();
    m_detectedHorizontalResolution = packet.getDetectedHorizontalResolution();
    m_hostColorDepth = packet.getHostColorDepth();
    m_flags = 3;
    }

    @Override
    public byte[] getByteData() {
        // No body is written; the length field at offset 0 is always 38.
        int totalLen = HEADER_LENGTH;
        byte[] data = new byte[totalLen];
        setInt(totalLen, data, 0);
        setInt(userTag, data, 4);
        setInt(ms_offset, data, 8);
        setShort(m_height, data, 0xC);
        setShort(m_width, data, 0xE);
        setByte(m_flags, data, 0x10);
        data[0x11] = ((byte) ((m_cursorPos >>> 16) & 0xFF));
        data[0x12] = ((byte) ((m_cursorPos >>> 8) & 0xFF));//m_cursorX, m_cursorY
        data[0x13] = ((byte) ((m_cursorPos) & 0xFF));
        setByte(m_compressionMode, data, 0x14);
        setByte(m_yuvTableSelector, data, 0x15);
        setShort(m_cursorInfo, data, 0x16);
        Trace.logInfo(TRACE_CONTEXT,"getByteData()::m_reasonCode::"+m_reasonCode);
        // Writes 12 (38 - 26) at offset 26 as the size of the stop-info block, which then fills
        // offsets 0x1e to 0x25.
        setInt(totalLen-26, data, 26); 
        setByte(packetType,data, 0x1e);//Flag data type of this message. Fixed at 0xFF
        setByte(m_reasonCode,data, 0x1f);
        setByte(m_additionalInfoCode, data, 0x20);
        setByte(m_hostColorDepth, data, 0x21);
        // Horizontal resolution is written before vertical here, in the same order as the
        // payload is read in setData.
        setShort(m_detectedHorizontalResolution, data, 0x22);
        setShort(m_detectedVerticalResolution, data, 0x24);
        return data;
    }

  public void setReasonCode(int reasonCode) {
    m_reasonCode = reasonCode;
  }
  
  public int getReasonCode() {
    return m_reasonCode;
  }
  
  public int getPacketType() {
    return packetType;
  }

  public int getAdditionalInfoCode() {
        return m_additionalInfoCode;
  }
  
  public int getDetectedVerticalResolution() {
        return m_detectedVerticalResolution;
  }

  public int getDetectedHorizontalResolution() {
        return m_detectedHorizontalResolution;
  }
  
  public int getHostColorDepth() {
        return m_hostColorDepth;
  }


}

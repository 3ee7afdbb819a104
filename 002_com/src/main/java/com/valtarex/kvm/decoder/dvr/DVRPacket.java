/*
 * Declares what every packet stored in or replayed from a DVR recording provides: flags marking
 * the beginning and end of a frame and reference frames, a millisecond offset that is combined
 * with a header start time to give an absolute time, and raw byte serialization.
 */
package com.valtarex.kvm.decoder.dvr;

import com.valtarex.packet.avsp.ResponsePacket;
import com.valtarex.packet.kvm.VideoPacket;

public interface DVRPacket extends VideoPacket{
	public boolean isRefFrame();
	public boolean isBOF();
	public boolean isEOF();
	public void setLiveData(ResponsePacket packet);
	public void setMs_offset(int ms_offset);
	public int getMs_offset();
	public byte[] getByteData();
	public int getLength();
	public int getDecoderType();
	public void setByteData(byte[] data);
	public void setHeaderStartTime(long m_headerStartTime);
	public long getAbsoluteTime();
	public int getWidth();
	public int getHeight();
	public byte[] getPayload();

}

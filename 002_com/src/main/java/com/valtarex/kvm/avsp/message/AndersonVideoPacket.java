/*
 * Keeps the video bytes that follow the payload's first 8 bytes. The header and payload getters
 * throw instead of encoding.
 */
package com.valtarex.kvm.avsp.message;

public class AndersonVideoPacket extends ResponsePacket
{

	public AndersonVideoPacket(int packetID)
	{
		super(packetID);
	}
	byte [] m_videoData;
	@Override
	public void setData(byte[] header, byte[] payload) {
		// A payload under 8 bytes gives a negative size and throws NegativeArraySizeException.
		m_videoData= new byte[payload.length - 8];
		System.arraycopy(payload,8,m_videoData,0, m_videoData.length);
	}
	public byte[] getVideoData() {
		return m_videoData;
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
	
	public String getDisplayString() {
		return "Video Packet";
	}
}

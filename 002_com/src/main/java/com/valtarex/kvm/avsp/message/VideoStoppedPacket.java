/*
 * Carries a video-stopped reason code: constructors hand SetByteMessage a single byte, and setData
 * reads the code back from a received payload.
 */
package com.valtarex.kvm.avsp.message;

public class VideoStoppedPacket extends SetByteMessage
{
	public VideoStoppedPacket(int protocolVersion)
	{
		super(protocolVersion, "VideoStopped", (byte) 0);
	}

	public VideoStoppedPacket(int protocolVersion, int reason)
	{
		// Only the low 8 bits are kept, so a reason of 300 is sent as 44.
		super(protocolVersion, "VideoStopped", (byte) (reason & 0xFF));
	}

	public void setData(byte[] headerData, byte[] packetData)
	{
		// The header is ignored, and the payload must hold at least one byte.
		m_reasonCode = packetData[0] & 0xFF;
	}

	public int getReasonCode()
	{
		return m_reasonCode;
	}

	public void setReasonCode(int reason)
	{
		m_reasonCode = reason;
	}

	protected int m_reasonCode;
}

/*
 * Parses a version reply: setData takes payload[0] as the major and payload[1] as the minor
 * version, sign-extending each, so bytes above 127 read as negative.
 */
package com.valtarex.packet.avsp;

public class ProtocolVersionResponse 
extends ResponsePacket
{
	int m_majorVersion;
	int m_minorVersion;
	
	public ProtocolVersionResponse(int packetId)
	{
		super(packetId);
	}

	public void setData(byte[] header, byte[] payload)
	{
		m_majorVersion = payload[0];
		m_minorVersion = payload[1];
	}

	public byte[] getPayload()
	{
        // payload length always equals 8
		return new byte[8];
	}
	
	public String getDisplayString()
	{
		return "Protocol Version";
	}
}

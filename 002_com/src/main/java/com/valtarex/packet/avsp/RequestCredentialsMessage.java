/*
 * Builds a 16-byte request for temporary credentials. getPayload writes m_timeout, 30 by default,
 * at the start of one reused 8-byte buffer. Every call returns that same array, with the rest left
 * zero.
 */
package com.valtarex.packet.avsp;

public class RequestCredentialsMessage extends RequestPacket
{
	byte[] m_payloadBuffer = new byte[8];
	protected int m_timeout = 30;

	public RequestCredentialsMessage()
	{
		super(TYPE_REQUEST_TEMP_CREDENTIALS);
	}

	public void setData(byte[] header, byte[] payload)
	{
	}

	public byte[] getHeader()
	{
		return getHeader(m_packetId, 0x10);
	}

	public byte[] getPayload()
	{
		setInt(m_timeout, m_payloadBuffer, 0);
		return m_payloadBuffer;
	}

	public int getLength()
	{
		return 0x10;
	}

	public String getDisplayString()
	{
		return "RequestCredentialsMessage";
	}

	public int getPacketLength()
	{
		return getLength();
	}

}

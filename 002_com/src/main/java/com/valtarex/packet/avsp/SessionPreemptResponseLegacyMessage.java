package com.valtarex.packet.avsp;

/**
 * Fixed 16-byte message: 8-byte header plus 8 zero bytes. Incoming content is ignored.
 */
public class SessionPreemptResponseLegacyMessage extends AvspPacket
{
	public SessionPreemptResponseLegacyMessage()
	{
		super(0x0412);
		m_packetLength = 0x10;
	}

	public void setData( byte[] header, byte[] payload )
	{
		return;
	}

	public byte[] getPayload()
	{
		return new byte[8];
	}

	public String getDisplayString()
	{
		return "SessionPreemptResponseLegacyMessage";
	}

}

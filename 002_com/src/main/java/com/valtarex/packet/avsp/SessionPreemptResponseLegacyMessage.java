/*
 * Fixed 16-byte legacy preemption response: setData ignores its input and getPayload returns 8
 * zero bytes.
 */
package com.valtarex.packet.avsp;

public class SessionPreemptResponseLegacyMessage extends AvspPacket
{
	public SessionPreemptResponseLegacyMessage()
	{
		super(TYPE_LEGACY_PREEMPTION_RESPONSE);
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

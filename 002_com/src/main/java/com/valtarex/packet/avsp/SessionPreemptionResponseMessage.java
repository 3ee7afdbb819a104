/*
 * Builds a 16-byte preemption response whose 8-byte payload carries the response code and timeout
 * set beforehand. setData ignores its input.
 */
package com.valtarex.packet.avsp;

public class SessionPreemptionResponseMessage extends AvspPacket
{
	int m_id;
	int m_response;
	int m_timeout;

	public SessionPreemptionResponseMessage()
	{
		super(TYPE_PREEMPTION_RESPONSE);
		m_packetLength = 0x10;
	}

	public void setId( int id )
	{
		this.m_id = id;
	}

	public void setResponse( int response )
	{
		this.m_response = response;
	}

	public void setTimeout( int timeout )
	{
		this.m_timeout = timeout;
	}

	public void setData( byte[] header, byte[] payload )
	{
		return;
	}

	public byte[] getPayload()
	{
		byte[] payload = new byte[8];
		// Only the low 8 bits of each value fit, so a timeout of 300 is sent as 44; bytes 2 to 7
		// stay zero.
		payload[0] = (byte) (m_response & 0xFF);
		payload[1] = (byte) (m_timeout & 0xFF);
		return payload;
	}

	public String getDisplayString()
	{
		return "PreemptionResponseMessage";
	}

}

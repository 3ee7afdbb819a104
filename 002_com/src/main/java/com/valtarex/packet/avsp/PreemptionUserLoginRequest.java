/*
 * Builds an outgoing login request whose header and payload are laid out by hand. Callers fill in
 * the credentials, port, channel, RIP id and client random through the setters, then getHeader and
 * getPayload serialize them into a 216-byte packet. setRipId decodes its hex text into the fixed
 * 8-byte m_encodedRipId and also zeroes the port, so only a later setPortId call puts a port back.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;

public class PreemptionUserLoginRequest extends RequestPacket
{
	protected String m_userName = "";
	
	protected String m_password = "";
	
	protected String m_ripId;
	
	protected byte[] m_encodedRipId = new byte[8];
	
	protected int m_port;
	
	protected int m_channel;
	
	protected int m_shareMode;
	
	protected int m_clientRandomNumber;
	
	protected boolean m_hasPreemptionShareMode = false;
	
	protected int m_preemptionShareMode;	
	
	public PreemptionUserLoginRequest()
	{
		super(TYPE_DISCONNECT_LOGIN);
	}
	
	public void setData(byte[] header, byte[] payload) throws IOException
	{
		System.out.println("In PreemptionUserLoginReq - SetData");
	}
	
	public byte[] getHeader()
	{
		byte[] header = new byte[8];
		// set signature
		header[0] = 0x42;
		header[1] = 0x45;
		header[2] = 0x45;
		header[3] = 0x46;
		// set packet id
		int id = 0x0101;
		// The id field is fixed at 0x0101 rather than taken from m_packetId, and it is written
		// high byte first.
		header[4] = (byte) ((id >>> 8) & 0xff);
		header[5] = (byte) ((id) & 0xff);
		// set packet length
		int len = 202 + m_encodedRipId.length + 1 + 1 + 4;
		// 202 covers the 8-byte header plus the two 97-byte credential fields. Adding 8 + 1 + 1 +
		// 4 gives 216, so byte 6 is 0 and byte 7 is 216.
		header[6] = (byte) ((len >>> 8) & 0xff);
		header[7] = (byte) ((len) & 0xff);
		return header;
	}
	
	public void setCredentials(String userName, String password)
	{
		m_userName = userName;
		m_password = password;
	}
	
	public void setChannelId(int id)
	{
		m_channel = id;
	}
	
	public void setPortId(int id)
	{
		m_port = id;
	}
	
	/**
	 * Only the first dash is removed, then each pair of hex digits in either case becomes one
	 * byte, so "0A-1F" gives 0x0A, 0x1F. An odd trailing digit is ignored. Bytes not reached keep
	 * their earlier values. More than 16 digits run past the 8-byte array. An empty id changes
	 * nothing, not even the port.
	 */
	public void setRipId(String ripId)
	{
		m_ripId = ripId;
		if (m_ripId.length() > 0)
		{
			m_port = 0;
			if (m_ripId.indexOf('-') >= 0)
			{
				int idx = m_ripId.indexOf('-');
				m_ripId = m_ripId.substring(0, idx) + m_ripId.substring(idx + 1);
			}
			byte bytes[] = m_ripId.getBytes();
			for (int i = 0; i < bytes.length / 2; i++)
			{
				byte b1, b2;
				if (bytes[2 * i] >= 0x30 && bytes[2 * i] <= 0x39)
				{
					b1 = (byte) (bytes[2 * i] - 0x30);
				}
				else if (bytes[2 * i] >= 0x41 && bytes[2 * i] <= 0x46)
				{
					b1 = (byte) (bytes[2 * i] - 0x41 + 10);
				}
				else if (bytes[2 * i] >= 0x61 && bytes[2 * i] <= 0x66)
				{
					b1 = (byte) (bytes[2 * i] - 0x61 + 10);
				}
				else
				{
					throw new RuntimeException("RIP ID contains non-hex characters");
				}
				
				if (bytes[2 * i + 1] >= 0x30 && bytes[2 * i + 1] <= 0x39)
				{
					b2 = (byte) (bytes[2 * i + 1] - 0x30);
				}
				else if (bytes[2 * i + 1] >= 0x41 && bytes[2 * i + 1] <= 0x46)
				{
					b2 = (byte) (bytes[2 * i + 1] - 0x41 + 10);
				}
				else if (bytes[2 * i + 1] >= 0x61 && bytes[2 * i + 1] <= 0x66)
				{
					b2 = (byte) (bytes[2 * i + 1] - 0x61 + 10);
				}
				else
				{
					throw new RuntimeException("RIP ID contains non-hex characters");
				}
				// The first digit goes in the upper nibble, so 'A' then '3' gives (10 << 4) | 3 =
				// 0xA3.
				m_encodedRipId[i] = (byte) ((b1 << 4) | b2);
			}
		}
	}
	
	public int getLength()
	{
		return 202 + m_encodedRipId.length + 1 + 1 + 4;
	}
	
	public byte[] getPayload()
	{
		// The field widths 1 + 96 + 1 + 96 + 8 + 1 + 1 + 4 add up to 208, exactly this size.
		int sz = getLength() - 8;
		byte[] payload = new byte[sz];
		int pos = 0;
		// Each length byte is the UTF-8 byte count, written before a fixed 96-byte field.
		pos = setByte(getUTF8Length(m_userName), payload, pos);
		pos = setUTF8(m_userName, payload, pos, 96);
		pos = setByte(getUTF8Length(m_password), payload, pos);
		pos = setUTF8(m_password, payload, pos, 96);
		pos = setBytes(m_encodedRipId, payload, pos);
		pos = setByte(m_port, payload, pos);
		pos = setByte(m_channel, payload, pos);
		setInt(m_clientRandomNumber, payload, pos);
		return payload;
	}
	
	public String getDisplayString()
	{
		return "Login Request";
	}
	
	public void setClientRandom(int clientRandomNumber)
	{
		m_clientRandomNumber = clientRandomNumber;
	}
	
}

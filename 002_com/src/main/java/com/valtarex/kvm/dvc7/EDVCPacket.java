package com.valtarex.kvm.dvc7;

import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.AbstractKvmPacket;

public class EDVCPacket
		extends AbstractKvmPacket
		implements VideoPacket, DVCVideoPacket
{
	public final static int HEADER_LENGTH = 20;


	/**
	 * video data buffer and the length of the valid data in it.
	 * The buffer is reused and only grows, so it may be larger than
	 * the data it holds.
	 */
	int m_videoDataLength;
	byte [] m_videoData;

	int m_height;
	int m_width;
	boolean m_isBOF;
	boolean m_isEOF;
	protected boolean m_isReference;
	
	protected int m_rawDataChecksum;
	protected int m_frameNumber;
	protected int m_sequenceNumber;

	private byte [] magic = new byte[8];
	protected static byte [] MAGIC =
	{
		'\r', '\u000E', '\n', '\r', '\u000B', '\u000E', '\u000E', '\u000F'
	};

	public EDVCPacket()
	{
	}
	
	public void setFrameNumber(int frameNumber)
	{
		m_frameNumber = frameNumber;
	}
	public void setSequenceNumber(int sequenceNumber)
	{
		m_sequenceNumber = sequenceNumber;
	}
	
	public void setWidth(int width)
	{
		m_width = width;
	}
	
	public void setHeight(int height)
	{
		m_height = height;
	}
	
	public void setIsBOF(boolean isBOF)
	{
		m_isBOF = isBOF;
	}
	
	public void setIsEOF(boolean isEOF)
	{
		m_isEOF = isEOF;
	}
	
	public int getFrameNumber()
	{
		return m_frameNumber;
	}
	public int getSequenceNumber()
	{
		return m_sequenceNumber;
	}
	
	public int getWidth()
	{
		return m_width;
	}
	public int getHeight()
	{
		return m_height;
	}
	public boolean getIsBOF()
	{
		return m_isBOF;
	}
	
	public int getRawDataChecksum()
	{
		return m_rawDataChecksum;
	}
	
	public boolean getIsEOF()
	{
		return m_isEOF;
	}

	public void setVideoData(byte[] bytes, int offset, int len)
	{
		if (m_videoData == null || m_videoData.length < len)
		{
			m_videoData = new byte[len];
		}
		m_videoDataLength = len;
		System.arraycopy(bytes, offset, m_videoData, 0, len);
	}		
	
	public void setData(byte [] header, byte [] payload)
	{
		setData(header, payload, payload.length);
	}

	public void setData(byte [] header, byte [] payload, int payloadLength)
	{
		setVideoData(payload, 0, payloadLength);
		
		int offset = 4;
		m_frameNumber = getShort(header, offset);
		offset += 2;
		m_sequenceNumber = getShort(header, offset);
		offset += 2;
		m_width = getShort(header, offset);
		offset += 2;
		m_height = getShort(header, offset);
		offset += 2;
		byte control = header[offset];
		
		m_isBOF = (control & 0x1) > 0;
		m_isEOF = (control & 0x2) > 0;
		m_isReference = (control & 0x4) > 0;
		
		if (m_isEOF)
		{
			m_rawDataChecksum = getShort(header, offset + 1);
		}
	}

	public byte [] getHeader()
	{
		byte [] rc = new byte[HEADER_LENGTH];
		
		int offset = 0;
		int control = 0;
		
		if (m_isBOF)
		{
			control |= 0x1;
		}
		if (m_isEOF)
		{
			control |= 0x2;
		}
		if (m_isReference)
		{
			control |= 0x4;
		}
		
		offset = setBytes(MAGIC, rc, offset);
		offset = setShort(m_frameNumber, rc, offset);
		offset = setShort(m_sequenceNumber, rc, offset);
		offset = setShort(m_width, rc, offset);
		offset = setShort(m_height, rc, offset);
		offset = setByte(control, rc, offset);
		offset = setShort(m_rawDataChecksum, rc, offset);
		
		// reserved
		offset = setByte(0, rc, offset);
		
		return rc;
	}

	public byte[] getPayload()
	{
		byte [] newArray;
		if (m_videoData.length != m_videoDataLength)
		{
			newArray = new byte [m_videoDataLength];
			System.arraycopy(m_videoData, 0, newArray, 0, m_videoDataLength);
		}
		else
		{
			newArray = m_videoData;
		}
		return newArray;
	}
	
	public byte[] getVideoData()
	{
		return m_videoData;
	}

	public int getVideoDataLength()
	{
		return m_videoDataLength;
	}

	public String getDisplayString()
	{
		return "Video Packet";
	}

	public int getPacketLength()
	{
		return m_videoDataLength + 4 + HEADER_LENGTH;
	}

	public int getTotalLength()
	{
		return getPacketLength();
	}
	
	public int getHEADER_LENGTH()
	{
		return HEADER_LENGTH;
	}

}

/*
 * Base for framed messages kept in a DSData buffer whose header holds a length field at a
 * configurable offset and width. Subclasses supply setPacketRecognizablePattern() to stamp their
 * identifying bytes; setDataAndType() installs a buffer, stamps the pattern and writes the length,
 * and getPacketLength() reads it back. The length writers encode big-endian and also set the
 * buffer's used length. transferDataObject() hands a buffer from one packet to another.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;

public abstract class Packet
{
    protected DSData m_dsData;
    private int m_nPacketHeaderLength;
    private int m_nPacketLengthOffset;
    private int m_nNumBytesPacketLength;
    
    /**
     * Defaults: a 10-byte header with a four-byte length field starting at byte 4.
     */
    protected static final int PACKET_HEADER_LENGTH = 10;
	protected static final int PACKET_LENGTH_OFFSET = 4;
	protected static final int NUM_BYTES_PACKET_LENGTH = 4;	
	
    public Packet()
    {
        m_dsData = new DSData(PACKET_HEADER_LENGTH, PACKET_LENGTH_OFFSET);
        m_nPacketHeaderLength = PACKET_HEADER_LENGTH;
        m_nPacketLengthOffset =  PACKET_LENGTH_OFFSET;
        m_nNumBytesPacketLength = NUM_BYTES_PACKET_LENGTH; 
    }
    
    public Packet(int nPacketHeaderLength, int nPacketLengthOffset, int nNumBytesPacketLength)
    {
        m_dsData = new DSData(nPacketHeaderLength, nPacketLengthOffset); 
        m_nPacketHeaderLength = nPacketHeaderLength;
        m_nPacketLengthOffset =  nPacketLengthOffset;
        m_nNumBytesPacketLength = nNumBytesPacketLength;   
    }
    
     /**
      * Wraps an existing buffer without allocating; the other constructors pass header length and
      * length offset to a new DSData.
      */
     public Packet(DSData dsData, int nPacketHeaderLength, int nPacketLengthOffset, int nNumBytesPacketLength)
     {
         m_dsData = dsData;
         m_nPacketHeaderLength = nPacketHeaderLength;
         m_nPacketLengthOffset = nPacketLengthOffset;
         m_nNumBytesPacketLength = nNumBytesPacketLength;

     }

    public DSData getData()
    {
        return m_dsData;
    }        

    public void setData(DSData packetDataObj)
    {
        m_dsData = packetDataObj;
    }
    
    /**
     * Writes one byte straight into the backing array, so index must lie within it.
     */
    public void setData(byte data, int index)
    {
        m_dsData.getData()[index] = data;
    }
        
    /**
     * transfer the alloacte data object to a new packet
     * 
     * @param packetSrc
     */
    protected void transferDataObject(Packet packetSrc)
    {
        // Afterwards only this packet refers to the buffer; data accessors on the source then
        // throw NullPointerException.
        m_dsData = packetSrc.m_dsData;
        packetSrc.m_dsData = null;
    }
    
    public byte getData(int size)
    {
        return m_dsData.getData()[size];
    }

    public void setDataAndType(DSData packetDataObj, byte recognizablePattern[], short packetDataLength)
    {
        setData(packetDataObj);
        setPacketRecognizablePattern(recognizablePattern);
        // A four-byte field takes the int overload; any other width takes the short one, which
        // writes two bytes.
        if (m_nNumBytesPacketLength == Packet.NUM_BYTES_PACKET_LENGTH)
        {
            setPacketLength((int) packetDataLength);
        }
        else
            setPacketLength(packetDataLength);
                
    }

    protected void clearDataObject()
    {
        m_dsData = null;
    }

    public void setPacketLength(short packetLengthIncludingHdr)
    {
        byte packetData[] = m_dsData.getData();
        // Big-endian: a length of 300 writes 0x01 then 0x2C at the offset.
        packetData[m_nPacketLengthOffset] = (byte) ((packetLengthIncludingHdr >> 8) & 0x0ff);
        packetData[m_nPacketLengthOffset + 1] = (byte) ((packetLengthIncludingHdr) & 0x0ff);
        m_dsData.setUsedLength(packetLengthIncludingHdr);
    }
    
    public void setPacketLength(int packetLengthIncludingHdr)
    {
        byte packetData[] = m_dsData.getData();
        // Big-endian over four bytes: 300 writes 0x00, 0x00, 0x01, 0x2C.
        packetData[m_nPacketLengthOffset+0] = (byte) ((packetLengthIncludingHdr >> 24) & 0x0ff);
        packetData[m_nPacketLengthOffset+1] = (byte) ((packetLengthIncludingHdr >> 16) & 0x0ff);
        packetData[m_nPacketLengthOffset+2] = (byte) ((packetLengthIncludingHdr >> 8) & 0x0ff);
        packetData[m_nPacketLengthOffset+3] = (byte) ((packetLengthIncludingHdr) & 0x0ff);
        m_dsData.setUsedLength(packetLengthIncludingHdr);
    }

    public abstract void setPacketRecognizablePattern(byte[] recognizablePattern);

    /**
     * @return short
     */
    protected short getPacketLength()
    {
        byte data[] = m_dsData.getData();
        // Both branches return a short; the four-byte case reads only the last two bytes, so 00 00
        // 01 2C gives 300 and lengths above 32767 come back negative. Any other width passes the
        // width to b.b and yields 0.
        if (m_nNumBytesPacketLength == 2)
            return (short) (data[m_nPacketLengthOffset] << 8 & 0xff00 | data[m_nPacketLengthOffset + 1] & 0xff);
        else
            if (m_nNumBytesPacketLength == 4)
                return (short) (data[m_nPacketLengthOffset + 2] << 8 & 0xff00 | data[m_nPacketLengthOffset + 3] & 0xff);
        else
        {
            b.b(TRACE_CONTEXT, messagePrefix + m_nNumBytesPacketLength);
            return 0;
        }
    }
    private static final String messagePrefix = "".intern();
    private static final String TRACE_CONTEXT = "".intern();
    
    protected byte getHeaderLength()
    {
        // Narrowed to a byte, so header lengths up to 127 come back unchanged.
        return (byte)m_nPacketHeaderLength;
    }
    
}

package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

/**
 * This is the base for framed packets. The header holds a 4-byte pattern, then a big-endian length
 * field at m_nPacketLengthOffset. Subclasses decide what the pattern is and how wide the length
 * field is.
 */
public abstract class Packet
{
    private static final String TRACE_CONTEXT = "VirtualMedia";

    /** Default length of packet headers */
    protected static final int PACKET_HEADER_LENGTH = 10;
    /** Default offset of packet length in header */
    protected static final int PACKET_LENGTH_OFFSET = 4;
    /** Number of bytes used for packet length */
    protected static final int NUM_BYTES_PACKET_LENGTH = 4;
    
    /** Data stored in this Packet object. */
    protected DSData m_dsData;

    /** Length of packet headers of this object data */
    private int m_nPacketHeaderLength;
    /** Where the length of the packet is in the header apcp 4 vmedia 4 */
    private int m_nPacketLengthOffset;
    /** How many bytes make up the packet length */
    private int m_nNumBytesPacketLength;
    
    public Packet()
    {
        // DSData gets only the header length and length offset. The width of the length field is
        // kept only in this class.
        m_dsData = new DSData(PACKET_HEADER_LENGTH, PACKET_LENGTH_OFFSET);
        m_nPacketHeaderLength = PACKET_HEADER_LENGTH;
        m_nPacketLengthOffset = PACKET_LENGTH_OFFSET;
        m_nNumBytesPacketLength = NUM_BYTES_PACKET_LENGTH;
    }
    
    public Packet(int nPacketHeaderLength, int nPacketLengthOffset, int nNumBytesPacketLength)
    {
        m_dsData = new DSData(nPacketHeaderLength, nPacketLengthOffset);
        m_nPacketHeaderLength = nPacketHeaderLength;
        m_nPacketLengthOffset = nPacketLengthOffset;
        m_nNumBytesPacketLength = nNumBytesPacketLength;
    }
    
    public Packet(DSData dSData, int nPacketHeaderLength, int nPacketLengthOffset, int nNumBytesPacketLength)
    {
        // The given DSData is shared, not copied. Writes made through this packet change the
        // caller's buffer.
        m_dsData = dSData;
        m_nPacketHeaderLength = nPacketHeaderLength;
        m_nPacketLengthOffset = nPacketLengthOffset;
        m_nNumBytesPacketLength = nNumBytesPacketLength;
    }
    
    public DSData getData()
    {
	return m_dsData;
    }
    
    public void setData(DSData dSData)
    {
	m_dsData = dSData;
    }    
    
    public void setData(byte ucData, int nIndex)
    {
        // No bounds check is done. An index past the backing array throws
        // ArrayIndexOutOfBoundsException.
        m_dsData.getData()[nIndex] = ucData;
    }
        
    /**
     * Set this packet's data object to the one provided.  Then set the
     * provided packet's data object to null.  Note that the header length,
     * the packet length offset, and the number of bytes in the packet length remain
     * unchanged.
     * @param packet packet to transfer data object
     */
    protected void transferDataObject(Packet packet)
    {
        m_dsData = packet.m_dsData;
	// The source gives up its buffer, so two packets never write into the same array. After this,
	// any access through the source packet throws NullPointerException.
	packet.m_dsData = null;
    }
  
    public byte getData(int nIndex)
    {
	return m_dsData.getData()[nIndex];
    }
        
    /**
     * Sets the given DSData object as this packet's data and writes the
     * specified type and usedLength into it.  Used when receiving data.
     *
     * @param newData The new data
     * @param type The type associated with the data
     * @param usedLength length used
     */
    public void setDataAndType(DSData newData, byte[] type, short usedLength)
    {
        // The buffer is replaced first, so the pattern and length are written into newData, not
        // the old buffer.
        setData(newData);
        setPacketRecognizablePattern(type);
        // Choosing the overload picks how many bytes are written. The int version writes 4 bytes,
        // the short version writes 2.
        if (m_nNumBytesPacketLength == 4)
        {
            setPacketLength((int)usedLength);
        }
        else
        {
            setPacketLength(usedLength);
        }
    }
    
    /**
     * Set this packet's data object to null.
     */
    protected void clearDataObject()
    {
        m_dsData = null;
    }

    /**
     * Sets the packet length in the packet.
     *
     * @param length number of bytes used in the packet
     */
    public void setPacketLength(short length)
    {
        byte[] dataPackets = m_dsData.getData();
        // This writes 2 bytes big-endian at the offset. For example, 300 gives 0x01 0x2C.
        dataPackets[m_nPacketLengthOffset] = (byte)((length >> 8) & 0xFF);
        dataPackets[m_nPacketLengthOffset + 1] = (byte)(length & 0xFF);
        m_dsData.setUsedLength(length);
    }
    
    /**
     * Sets the packet length in the packet.
     *
     * @param length number of bytes used in the packet
     */
    public void setPacketLength(int length)
    {
        byte[] dataPackets = m_dsData.getData();
        // This writes 4 bytes big-endian. For example, 300 gives 0x00 0x00 0x01 0x2C.
        dataPackets[m_nPacketLengthOffset + 0] = (byte)((length >> 24) & 0xFF);
        dataPackets[m_nPacketLengthOffset + 1] = (byte)((length >> 16) & 0xFF);
        dataPackets[m_nPacketLengthOffset + 2] = (byte)((length >> 8) & 0xFF);
        dataPackets[m_nPacketLengthOffset + 3] = (byte)(length & 0xFF);
        m_dsData.setUsedLength(length);
    }
    
    public abstract void setPacketRecognizablePattern(byte[] btPattern);
    
    /**
     * Gets the packet length from the packet.
     *
     * @return the packet length
     */
    protected short getPacketLength()
    {
        byte[] dataPackets = m_dsData.getData();
        short length = 0;
        if (m_nNumBytesPacketLength == 2)
        {
            length = (short)(((dataPackets[m_nPacketLengthOffset] << 8) & 0xFF00) | (dataPackets[m_nPacketLengthOffset + 1] & 0xFF));
        }
        else if (m_nNumBytesPacketLength == 4)
        {
            // For a 4-byte field, only the low two bytes are read. Lengths of 32768 and above come
            // back wrapped, as negative short values.
            length = (short)(((dataPackets[m_nPacketLengthOffset + 2] << 8) & 0xFF00) | (dataPackets[m_nPacketLengthOffset + 3] & 0xFF));
        } 
        else
        {
            // Any width other than 2 or 4 is logged, and the method returns 0.
            Trace.logError(TRACE_CONTEXT, "getPacketLength Invalid number of bytes: " + m_nNumBytesPacketLength);
        }  
        return length;
    }

    protected byte getHeaderLength()
    {
        // The cast keeps only the low 8 bits. A header longer than 127 comes back negative.
        return (byte)m_nPacketHeaderLength;
    }
}

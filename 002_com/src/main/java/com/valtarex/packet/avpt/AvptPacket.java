package com.valtarex.packet.avpt;

import com.valtarex.packet.kvm.AbstractKvmPacket;

import java.io.IOException;

/**
 * AVPT packet are AVPT data packets.  Custom usage make by extending this class.
 */
public abstract class  AvptPacket extends AbstractKvmPacket
{
    /**
     * Header layout is "AVPT", a 2-byte packet id, then a 2-byte length, both big-endian.
     */
    public static final int HEADER_LENGTH = 8;   //in bytes
    int m_packetId;
    protected int m_packetLength;
    protected String m_starOfHeader = "AVPT";


    public AvptPacket( int packetId )
    {
        m_packetId = packetId;
    }

    @Override public void setPacketId( int packetId )
    {
        m_packetId = packetId;
    }

    @Override public int getPacketId()
    {
        return m_packetId;
    }

    public int getType()
    {
        return m_packetId;
    }

    public void setPacketLength( int length )
    {
        m_packetLength = length;
    }

    public byte[] getHeader()
    {
        // Subclasses set the packet length to include the header, e.g. 16 for AvptMessage, and
        // that is what the length field carries.
        return getHeader( m_packetId, getPacketLength() );
    }

    public int getPacketLength()
    {
        return m_packetLength;
    }

    public int getTotalLength()
    {
        return m_packetLength;
    }

    public abstract byte[] getPayload();
  
    public abstract void setData( byte[] header, byte [] data) throws IOException;
    
    static byte[] getHeader(int data, int payloadLength)
    {
        byte[] returnArr = new byte[HEADER_LENGTH];
        
        //Start of header
        returnArr[0] = 'A';
        returnArr[1] = 'V';
        returnArr[2] = 'P';
        returnArr[3] = 'T';
        
        //Packet ID
        returnArr[4] = (byte)(data >>> 8 & 0xFF);
        returnArr[5] = (byte)(data & 0xFF);
                
        //Payload Length
        returnArr[6] = (byte)(payloadLength >>> 8 & 0xFF);
        returnArr[7] = (byte)(payloadLength & 0xFF);
        
        return returnArr;
    }

    /**
     * Read the packet id and the packet length from an AVPT header.
     *
     * @param header The header bytes
     */
    protected void parseHeader(final byte[] header)
    {
        // Masking with 0xFF stops bytes of 0x80 and above from sign-extending; the header must
        // hold at least 8 bytes.
        m_packetId = ((header[4] & 0x00FF) <<8) | (header[5] & 0x00FF);
        m_packetLength = getShort( header, 6 );
    }
}

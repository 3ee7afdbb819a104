/*
 * Base class for ASCP packets, which share a 10-byte header: the four bytes "ASCP", a 4-byte
 * big-endian length and a 2-byte big-endian packet id. Subclasses set m_packetLength to the total
 * length of header plus payload. getHeader writes that total into the length field, and getPayload
 * must return exactly m_packetLength minus 10 bytes. The same integer serves as both packet id and
 * type.
 */
package com.valtarex.packet.ascp;

import com.valtarex.packet.kvm.AbstractKvmPacket;

import java.io.IOException;

public abstract class  AscpPacket extends AbstractKvmPacket
{
    public static final int HEADER_LENGTH = 10;   //in bytes
    
    public static final int DRIVE_IS_SMARTCARD = 8;
    
    public static final int TYPE_GET_VCARD_INFO = 0x0500;
    public static final int TYPE_VCARD_INFO = 0x8500;
    public static final int TYPE_VCARD_REQUEST = 0x0501;   
    public static final int TYPE_VDISK_RELEASE = 0x0502;
    public static final int TYPE_VDISK_SET_ENABLE = 0x0503;   
    
    public static final int TYPE_VCARD_SET_PROTO = 0x8510;
    public static final int TYPE_VCARD_XFER_BLOCK = 0x8520;
    public static final int TYPE_VCARD_DATA_BLOCK = 0x0520;

    //Client Status Constants
    public static final int TYPE_VCARD_RESTART = 0x8530;
    /**
     * This constant has the same value, 0x8540, as TYPE_CLIENT_STATUS, so the two cannot be told
     * apart by type alone.
     */
    public static final int TYPE_DEVICE_STATUS = 0x8540;
    public static final int TYPE_CLIENT_STATUS = 0x8540;
    
    // Drive Status
    public static final int DRIVE_STATUS_IDLE = 0;
    public static final int DRIVE_STATUS_ATTACHED = 1;
    public static final int DRIVE_STATUS_DISABLED = 2;
    public static final int DRIVE_STATUS_BROKEN = 3;

    // Device Status
    public static final int DEVICE_STATUS_OK = 0;
    public static final int DEVICE_STATUS_COMMAND_NOT_SUPPORTED = 1;
    public static final int DEVICE_STATUS_APDU_TRANSACTION_FAILED = 2;
    public static final int DEVICE_STATUS_DRIVE_ALREADY_ATTACHED = 3;
    public static final int DEVICE_STATUS_DRIVE_DISABLED = 4;
    public static final int DEVICE_STATUS_VCARD_REQUEST_FAILED = 5;

    // Device status defines
    public static final int DEVICE_ERROR_UNKNOWN_CAUSE = -1;

    int m_packetId;
    /**
     * This is the total on-wire length, header included. For example, VCardInfoRequest uses 12,
     * which is the 10 header bytes plus a 2-byte payload.
     */
    protected int m_packetLength;
    protected String m_starOfHeader = "ASCP";

    public AscpPacket(int packetId)
    {
        m_packetId = packetId;
    }

    @Override public void setPacketId(int packetId)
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

    public void setPacketLength(int length)
    {
        m_packetLength = length;
    }

    /**
     * The length written into the header is the total length from getPacketLength, not the payload
     * length alone.
     */
    public byte[] getHeader()
    {
        return getHeader(m_packetId, getPacketLength());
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
  
    public abstract void setData(byte[] header, byte [] data) throws IOException;
    
    /**
     * The payloadLength argument is written unchanged, and callers pass the total packet length.
     * Only the low 16 bits of the id survive; for example, id 0x8520 becomes bytes 0x85 0x20.
     */
    static byte[] getHeader(int data, int payloadLength)
    {
        byte[] returnArr = new byte[HEADER_LENGTH];
        
        //Start of header
        returnArr[0] = 'A';
        returnArr[1] = 'S';
        returnArr[2] = 'C';
        returnArr[3] = 'P';
        
        //Packet Length
        returnArr[4] = (byte)(payloadLength >>> 24 & 0xFF);
        returnArr[5] = (byte)(payloadLength >>> 16 & 0xFF);
        returnArr[6] = (byte)(payloadLength >>> 8 & 0xFF);
        returnArr[7] = (byte)(payloadLength & 0xFF);
        
        //Packet Id
        returnArr[8] = (byte)(data >>> 8 & 0xFF);
        returnArr[9] = (byte)(data & 0xFF);

        return returnArr;
    }
}

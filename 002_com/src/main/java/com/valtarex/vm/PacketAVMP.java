/*
 * Builds and parses virtual-media packets over a DSData buffer: bytes 0–3 hold the ASCII tag
 * "AVMP", 4–7 a big-endian 32-bit total length, 8–9 the 16-bit message type, and from byte 10 a
 * body laid out per message type. Getters decode big-endian fields at fixed offsets, and setters
 * write them in place; the read-data and smart-card setters replace the buffer with a larger one
 * when the payload would not fit. setMessageType writes the header and used length, while the
 * field setters write only body bytes. Several layouts reuse the same offsets (bytes 12–15 serve
 * as start block, disconnect reason/status/timeout, status word or APDU length), so each accessor
 * only makes sense for its own message type.
 */
package com.valtarex.vm;

public class PacketAVMP extends Packet
{
    // Packet types sent from client to appliance
    
    public static final int PACKET_TYPE_PREEMPT_RESPONSE    = 0x0120;

    // from client
    public static final int PACKET_TYPE_GET_VDISK_INFO		= 0x0200; // vdisk info request
    /**
     * Client-side types keep bit 0x8000 clear; getMessageType returns them as the plain values
     * listed here.
     */
    public static final int PACKET_TYPE_VDISK_REQUEST		= 0x0210;
    public static final int PACKET_TYPE_VDISK_REQUEST2		= 0x0211;
    public static final int PACKET_TYPE_VCARD_REQUEST       = 0x0213;
    public static final int PACKET_TYPE_VDISK_RELEASE		= 0x0220; // vdisk release request
    public static final int PACKET_TYPE_VDISK_SET_ENABLE    = 0x0230;
    
    public static final int PACKET_TYPE_VDISK_READ_DATA		= 0x0300;
    public static final int PACKET_TYPE_VCARD_DATA_BLOCK    = 0x0301; // (smartcard APDU)
    
    public static final int PACKET_TYPE_VDISK_ALTERNATE_TOC_DATA = 0x0320;
    
    public static final int PACKET_TYPE_HEARTBEAT			= 0x0400;
    public static final int PACKET_TYPE_CLIENT_STATUS		= 0x0410; // client status
    public static final int PACKET_TYPE_USB_RESET           = 0x0420;
    public static final int PACKET_TYPE_CLIENT_CONFIGURATION_OPTION = 0x0430;

    // from appliance
    
    public static final int PACKET_TYPE_DISCONNECT							= 0x8110;
    /**
     * The appliance-side types all have bit 0x8000 set; VDISK_INFO 0x8200 differs from
     * GET_VDISK_INFO 0x0200 only in that bit.
     */
    public static final int PACKET_TYPE_DISCONNECT_CANCEL					= 0x8120;
    public static final int PACKET_TYPE_VDISK_INFO							= 0x8200;
    public static final int PACKET_TYPE_VDISK_READ							= 0x8300;
    public static final int PACKET_TYPE_VCARD_XFER_BLOCK       				= 0x8301; 
    public static final int PACKET_TYPE_VDISK_WRITE							= 0x8310;
    public static final int PACKET_TYPE_DEVICE_STATUS						= 0x8410;
    public static final int PACKET_TYPE_VDISK_REQUEST_RELEASE               = 0x8240;  
    public static final int PACKET_TYPE_VDISK_GET_ALTERNATE_TOC_DATA        = 0x8320;
    public static final int PACKET_TYPE_DEVICE_CONFIGURATION_OPTION         = 0x8430;

    /**
     * Reason codes are single bytes written by setDisconnectReason and read by getDisconnectReason
     * at offset 12; the list skips 5.
     */
    public static final byte PACKET_DISCONNECT_REASON_ADMINISTRATOR			= 0;
    public static final byte PACKET_DISCONNECT_REASON_IDLE_TIMEOUT			= 1;
    public static final byte PACKET_DISCONNECT_REASON_APPLIANCE_REBOOT		= 2;
    public static final byte PACKET_DISCONNECT_REASON_DSRIQ_UPGRADE			= 3;
    public static final byte PACKET_DISCONNECT_REASON_CHANNEL_PREEMPTED_BY_LOCAL_USER  = 4;
    public static final byte PACKET_DISCONNECT_REASON_KVM_LOCK_KVM_CLOSED  = 6;
    
    // Valid values for Disconnect Status are:
    public static final byte PACKET_DISCONNECT_PREEMPT_SUCCESS				= 0;
    /**
     * getDisconnectStatus reads this byte from offset 13.
     */
    public static final byte PACKET_DISCONNECT_PREEMPT_REFUSE				= 52;
    
    // Alternate spellings of the disconnect packet types
    public static final int PACKET_TYPE_DISSCONNECT = PACKET_TYPE_DISCONNECT;
    /**
     * These equal the DISCONNECT constants, so a switch cannot list both spellings as separate
     * case labels.
     */
    public static final int PACKET_TYPE_DISSCONNECT_CANCEL = PACKET_TYPE_DISCONNECT_CANCEL;

    /**
     * The buffer must already hold at least four bytes for the tag stamp; a received packet's own
     * tag bytes are overwritten with "AVMP".
     */
    public PacketAVMP(DSData dSData)
    {
        super(dSData, 10, 4, 4);
        setPacketRecognizablePattern("AVMP".getBytes());
    }
    
    /**
     * Gets the message type associated with the packet.
     *
     * @return the message type
     */
    public int getMessageType()
    {
        byte[] packets = m_dsData.getData();
        // There is no short cast here, so the result is 0–65535: bytes 0x82,0x00 give 33280, which
        // equals PACKET_TYPE_VDISK_INFO.
        return (int)(((packets[8] << 8) & 0xFF00) | (packets[9] & 0xFF));
    }
    
    /**
     * Gets the disk ID.
     *
     * @return the disk id
     */
    public short getDiskId()
    {
        byte[] data = m_dsData.getData();
        // The short cast makes ids above 0x7FFF negative.
        return (short)(((data[10] << 8) & 0xFF00) | (data[11] & 0xFF));
    }
    
    /**
     * Gets the disk start block.
     *
     * @return the start block
     */
    public int getDiskStartBlock()
    {
        byte[] data = m_dsData.getData();
        // The top byte needs no mask, because shifting left by 24 pushes its sign-extension bits
        // out of the int; bytes 00 00 01 00 give 256.
        return ((data[12] << 24)| ((data[13] << 16) & 0x00FF0000) | ((data[14] << 8) & 0x0000FF00) | ((data[15]) & 0x000000FF));
    }
    
    /**
     * Gets the disk number of blocks.
     *
     * @return the number of blocks
     */
    public int getDiskNumberOfBlocks()
    {
        byte[] data = m_dsData.getData();
        // Big-endian count at bytes 16–19, decoded the same way as the start block; getWriteData
        // multiplies it by the block size.
        return ((data[16] << 24) | ((data[17] << 16) & 0x00FF0000) | ((data[18] << 8) & 0x0000FF00) | ((data[19]) & 0x000000FF));
    }
    
    
    /**
     * Gets the disk blocking factor.
     *
     * @return the blocking factor
     */
    public int getDiskBlockingFactor()
    {
        byte[] data = m_dsData.getData();
        // Big-endian at bytes 20–23; setVDiskReadDataFields uses these same bytes for payload.
        return ((data[20] << 24) | ((data[21] << 16) & 0x00FF0000) | ((data[22] << 8) & 0x0000FF00) | ((data[23]) & 0x000000FF));
    }
    
    /**
     * Return's user name used to login with VMP.
     * @return user name used to login with VMP
     */
    public String getUserName()
    {
    	String userName = null;
    	final int USER_NAME_BUFFER_OFFSET = 16;
    	byte[] packets = m_dsData.getData();

    	// The length byte at 15 is read unsigned (0–255), and the name follows at byte 16. For
    	// example, length 5 reads bytes 16–20. A buffer shorter than 16 plus the length throws
    	// ArrayIndexOutOfBoundsException.
    	int userNameLength = packets[15] & 0xFF;
    	
    	byte[] btLoginID = new byte[userNameLength];
    	for (int i = 0; i < userNameLength; i++)
    	{
    		btLoginID[i] = packets[USER_NAME_BUFFER_OFFSET + i];
    	}
    	try
    	{
    		// UTF-8 is a charset every Java platform must support, so the null result stays only
    		// if construction throws.
    		userName = new String(btLoginID, "UTF-8");
    	}
    	catch (Exception e)
    	{
    	}
    	return userName;
    }
    
    @Override
    public void setPacketRecognizablePattern(byte[] btPattern)
    {
        // Exactly the first four pattern bytes are copied; a shorter pattern throws
        // ArrayIndexOutOfBoundsException.
        byte[] packets = m_dsData.getData();
        packets[0] = btPattern[0];
        packets[1] = btPattern[1];
        packets[2] = btPattern[2];
        packets[3] = btPattern[3];
    }
    
    /**
     * Sets the message type and packet length in the packet data.
     */
    public void setMessageType(int type, int length)
    {
        // length is the total used byte count including the 10-byte header; 24 is written as 00 00
        // 00 18.
        m_dsData.setUsedLength(length);
        byte[] data = m_dsData.getData();
        data[4] = (byte)((length >> 24) & 0xFF);
        data[5] = (byte)((length >> 16) & 0xFF);
        data[6] = (byte)((length >> 8) & 0xFF);
        data[7] = (byte)(length & 0xFF);
        data[8] = (byte)((type >> 8) & 0xFF);
        data[9] = (byte)(type & 0xFF);
        switch (type)
        {
        // The disk id bytes are cleared for an info request, so a later setVDiskDiskID call is
        // needed to send any other id.
        case PACKET_TYPE_GET_VDISK_INFO:
            data[10] = 0; // force drive id to 0
            data[11] = 0;
            break;
        default:
            break;
        }
    }
    
    /**
     * Fills in the vdisk info request buffer.
     */
    public void setVDiskDiskID(short diskID)
    {
        byte[] data = m_dsData.getData();
        // Big-endian at bytes 10–11; id 3 is written as 00 03.
        data[10] = (byte)((diskID >> 8) & 0xFF);
        data[11] = (byte)(diskID & 0xFF);
    }

    public void setDisconnectReason(byte bReason)
    {
        m_dsData.getData()[12] = bReason;
    }
    
    public void setReserveKVM(boolean bReserve)
    {        
        // Body layout: 0xFFFF in the disk-id slot, client version 1 at 12–15, data length 1 at
        // 16–19, and the single reserve/release byte at 20, so the buffer needs at least 21 bytes.
        // The type and length are left to setMessageType.
        int nType = 1; // 1 reserves, 0 releases
		if (!bReserve) {
		    nType = 0;
		}
		
		int CLIENT_VERSION = 0x1;
		int DATA_LENGTH = 0x1;
		byte[] data = m_dsData.getData();
        data[10] = (byte)0xff;
		data[11] = (byte)0xff;
		data[12] = (byte)((CLIENT_VERSION >> 24) & 0xFF);
		data[13] = (byte)((CLIENT_VERSION >> 16) & 0xFF);
		data[14] = (byte)((CLIENT_VERSION >> 8) & 0xFF);
		data[15] = (byte)((CLIENT_VERSION) & 0xFF);
		data[16] = (byte)((DATA_LENGTH >> 24) & 0xFF);
		data[17] = (byte)((DATA_LENGTH >> 16) & 0xFF);
		data[18] = (byte)((DATA_LENGTH >> 8) & 0xFF);
		data[19] = (byte)((DATA_LENGTH) & 0xFF);
		data[20] = (byte)((nType) & 0xFF);
    }
    
    public int getDeviceStatus()
    {
        byte[] data = m_dsData.getData();
        // Bytes 12–15 (header length plus 2), the same slot that setClientStatus writes.
        return (data[PACKET_HEADER_LENGTH + 2] << 24) | ((data[PACKET_HEADER_LENGTH + 3] << 16) & 0x00FF0000) | ((data[PACKET_HEADER_LENGTH + 4] << 8) & 0x0000FF00) | ((data[PACKET_HEADER_LENGTH + 5]) & 0x000000FF);
    }

    /**
     * Gets the disconnect reason.
     *
     * @return the disconnect reason
     */
	public byte getDisconnectReason()
	{
		// Signed byte; reasons above 127 would read negative unless the caller masks with 0xFF.
		return m_dsData.getData()[12];
	}

	/**
	 * Gets the disconnect status.
	 *
	 * @return the disconnect status
	 */
	public byte getDisconnectStatus() 
	{
		return m_dsData.getData()[13];
	}
	
	/**
	 * Gets the disconnect timeout.  The number of seconds within which the client
	 * must respond (only for certain status cases).
	 *
	 * @return the disconnect timeout
	 */
	public byte getDisconnectTimeout() 
	{
		// Returned as a signed byte, so a timeout above 127 seconds reads negative without
		// masking.
		return m_dsData.getData()[14];
	}
    
    public void setClientStatus(int lClientStatus)
    {
	    byte[] data = m_dsData.getData();
	    // Big-endian at bytes 12–15; status 0x00000102 is written as 00 00 01 02.
	    data[PACKET_HEADER_LENGTH + 2] = (byte)((lClientStatus >> 24) & 0xFF);
	    data[PACKET_HEADER_LENGTH + 3] = (byte)((lClientStatus >> 16) & 0xFF);
	    data[PACKET_HEADER_LENGTH + 4] = (byte)((lClientStatus >> 8) & 0xFF);
	    data[PACKET_HEADER_LENGTH + 5] = (byte)((lClientStatus) & 0xFF);
    }
    
    public void setVDiskRequestFieldsForFloppy(short diskId, int startBlock, int numberOfBlocks, boolean format)
    {
        // Layout: id 10–11, start block 12–15, count 16–19, format flag 20, blocks per APDU 21,
        // and zeros at 22–23. The buffer must hold at least 24 bytes.
        byte[] data = m_dsData.getData();
        
        // disk id
        data[10] = (byte)((diskId >> 8) & 0xFF);
		data[11] = (byte)(diskId & 0xFF);
        // start block
		data[12] = (byte)((startBlock >> 24) & 0xFF);
		data[13] = (byte)((startBlock >> 16) & 0xFF);
		data[14] = (byte)((startBlock >> 8) & 0xFF);
		data[15] = (byte)(startBlock & 0xFF);
		// number of blocks
		data[16] = (byte)((numberOfBlocks >> 24) & 0xFF);
		data[17] = (byte)((numberOfBlocks >> 16) & 0xFF);
		data[18] = (byte)((numberOfBlocks >> 8) & 0xFF);
		data[19] = (byte)(numberOfBlocks & 0xFF);
		
		data[20] = format ? (byte)1 : (byte)0;		
		// Caps the per-APDU count at 255: 1000 gives 0xFF and 16 stays 16; a negative count is not
		// capped and keeps only its low byte.
		int numberOfBlocksPerAPDU = numberOfBlocks > 0xFF ? 0xFF : numberOfBlocks;
		data[21] = (byte)(numberOfBlocksPerAPDU & 0xFF);
		data[22] = 0;
		data[23] = 0;
    }
    
    public void setVDiskRequest2FieldsForFloppy(short diskId, int startBlock, int numberOfBlocks, boolean format, int blockSize, int sunId, int sunIdLength)
    {
        // Same as the first request layout up to byte 21, then block size at 22–23 (only the low
        // 16 bits, 512 gives 02 00) and the low bytes of sunId and sunIdLength at 24 and 25. The
        // buffer needs 26 bytes.
        byte[] data = m_dsData.getData();
        
        // disk id
        data[10] = (byte)((diskId >> 8) & 0xFF);
        data[11] = (byte)(diskId & 0xFF);
        // start block
        data[12] = (byte)((startBlock >> 24) & 0xFF);
        data[13] = (byte)((startBlock >> 16) & 0xFF);
        data[14] = (byte)((startBlock >> 8) & 0xFF);
        data[15] = (byte)(startBlock & 0xFF);
        // number of blocks
        data[16] = (byte)((numberOfBlocks >> 24) & 0xFF);
        data[17] = (byte)((numberOfBlocks >> 16) & 0xFF);
        data[18] = (byte)((numberOfBlocks >> 8) & 0xFF);
        data[19] = (byte)(numberOfBlocks & 0xFF);
        
        data[20] = format ? (byte)1 : (byte)0;        
        int numberOfBlocksPerAPDU = numberOfBlocks > 0xFF ? 0xFF : numberOfBlocks;
        data[21] = (byte)(numberOfBlocksPerAPDU & 0xFF);
        data[22] = (byte)((blockSize >> 8) & 0xFF);
        data[23] = (byte)(blockSize & 0xFF);
        data[24] = (byte)(sunId & 0xFF);
        data[25] = (byte)(sunIdLength & 0xFF);
    }
    
    public void setVDiskRequestFieldsForCd(short diskId, int startBlock, int numberOfBlocks, int sunIdLength, byte[] sunId)
    {
        // The format byte is fixed to 1, the per-APDU count is capped at 255 inline, and the id
        // length at 22–23 is followed by that many bytes from offset 24. Both sunId and the buffer
        // must be long enough, or the copy throws.
        byte[] data = m_dsData.getData();
        
        // disk id
        data[10] = (byte)((diskId >> 8) & 0xFF);
		data[11] = (byte)(diskId & 0xFF);
        // start block
		data[12] = (byte)((startBlock >> 24) & 0xFF);
		data[13] = (byte)((startBlock >> 16) & 0xFF);
		data[14] = (byte)((startBlock >> 8) & 0xFF);
		data[15] = (byte)(startBlock & 0xFF);
		// number of blocks
		data[16] = (byte)((numberOfBlocks >> 24) & 0xFF);
		data[17] = (byte)((numberOfBlocks >> 16) & 0xFF);
		data[18] = (byte)((numberOfBlocks >> 8) & 0xFF);
		data[19] = (byte)(numberOfBlocks & 0xFF);
		
		data[20] = (byte)1; // format		
		// For counts up to 255 the byte cast keeps the count exactly; 200 is stored as 0xC8.
		data[21] = numberOfBlocks > 0xFF ? (byte)0xFF : (byte)numberOfBlocks;
		data[22] = (byte)((sunIdLength >> 8) & 0xFF); // SUN id length
		data[23] = (byte)(sunIdLength & 0xFF); // SUN id length
		
		for (int i = 0; i < sunIdLength; i++)
		{
		    data[24 + i] = sunId[i];
		}
    }
    
    public void setVDiskRequestFieldsForSmartCard(short diskId, byte[] sunId)
    {
        // Length at 12–13 with the bytes from 14, the same layout getAPDU reads back; no block
        // fields are written.
        byte[] data = m_dsData.getData();
        
        // disk id
        data[10] = (byte)((diskId >> 8) & 0xFF);
        data[11] = (byte)(diskId & 0xFF);

        data[12] = (byte)((sunId.length >> 8) & 0xFF); // SUN id length
        data[13] = (byte)(sunId.length & 0xFF); // SUN id length
        
        for (int i = 0; i < sunId.length; i++)
        {
            data[14 + i] = sunId[i];
        }
    }
    
    public void setVDiskReadDataFields(int startBlock, int numberOfBlocks, int dataLength, byte[] data)
    {
        // Layout: start block 12–15, block count 16–19, payload from 20. Bytes 10–11 are left
        // untouched, and the used length is not changed here.
        byte[] packetData = m_dsData.getData();
        // A buffer that is too small is replaced by one of exactly 20 plus dataLength bytes: a
        // 1024-byte buffer and 2048 bytes of data give a 2068-byte array.
        if (packetData.length < (PACKET_HEADER_LENGTH + 10 + dataLength))
        {
            byte[] newPacketData = new byte[PACKET_HEADER_LENGTH + 10 + dataLength];
            // Only bytes 0–19 are carried over, since everything after them is written below.
            System.arraycopy(packetData, 0, newPacketData, 0, PACKET_HEADER_LENGTH + 10);
            m_dsData.setData(newPacketData);
            packetData = newPacketData;
        }
        // start block
        packetData[PACKET_HEADER_LENGTH + 2] = (byte)((startBlock >> 24) & 0xFF);
        packetData[PACKET_HEADER_LENGTH + 3] = (byte)((startBlock >> 16) & 0xFF);
        packetData[PACKET_HEADER_LENGTH + 4] = (byte)((startBlock >> 8) & 0xFF);
        packetData[PACKET_HEADER_LENGTH + 5] = (byte)(startBlock & 0xFF);
        // number of blocks
        packetData[PACKET_HEADER_LENGTH + 6] = (byte)((numberOfBlocks >> 24) & 0xFF);
        packetData[PACKET_HEADER_LENGTH + 7] = (byte)((numberOfBlocks >> 16) & 0xFF);
        packetData[PACKET_HEADER_LENGTH + 8] = (byte)((numberOfBlocks >> 8) & 0xFF);
        packetData[PACKET_HEADER_LENGTH + 9] = (byte)(numberOfBlocks & 0xFF);
        System.arraycopy(data, 0, packetData, PACKET_HEADER_LENGTH+10, dataLength);
    }

    public byte[] getAPDU()
    {
        byte[] packetData = m_dsData.getData();
        // The high byte is not masked, so a first byte of 0x80 or more gives a negative length,
        // which the check rejects. Bytes 00 05 copy bytes 14–18.
        int length = ((packetData[12] << 8) | ((packetData[13]) & 0x000000FF));
        if (length < 0 || length > packetData.length - 14)
        {
            throw new IndexOutOfBoundsException("APDU length " + length + " exceeds packet data");
        }
        byte[] apdu = new byte[length];
        System.arraycopy(packetData, 14, apdu, 0, length);
        return apdu;
    }
    
    public void setVDiskSmartCardDataBlockFields(byte[] cardBytes)
    {
        byte[] packetData = m_dsData.getData();

        // The length is written before any growth, so the 14-byte copy below carries it into the
        // new array.
        packetData[12] = (byte)((cardBytes.length >> 8) & 0xFF); 
        packetData[13] = (byte)(cardBytes.length & 0xFF);
        
        if (packetData.length < (PACKET_HEADER_LENGTH + 4 + cardBytes.length))
        {
            byte[] newPacketData = new byte[PACKET_HEADER_LENGTH + 4 + cardBytes.length];
            System.arraycopy(packetData, 0, newPacketData, 0, PACKET_HEADER_LENGTH + 4);
            m_dsData.setData(newPacketData);
            packetData = newPacketData;
        }
        System.arraycopy(cardBytes, 0, packetData, PACKET_HEADER_LENGTH+4, cardBytes.length);
    }
    
    public byte[] getWriteData(int blockSize)
    {
        byte[] dataPacket = m_dsData.getData();
        // The product is computed in long so that large counts cannot wrap, and it must fit after
        // offset 20: 4 blocks of 512 need an array of at least 2068 bytes.
        long requestedSize = (long)getDiskNumberOfBlocks() * (long)blockSize;
        if (requestedSize < 0 || requestedSize > dataPacket.length - 20)
        {
            throw new IndexOutOfBoundsException("Write data size " + requestedSize + " exceeds packet data");
        }
        int writeBufferSize = (int)requestedSize;
        byte[] buffer = new byte[writeBufferSize];
        System.arraycopy(dataPacket, 20, buffer, 0, writeBufferSize);
        return buffer;
    }
    
    public int getDeviceConfigOptionID()
    {
        byte[] dataPackets = m_dsData.getData();
        // Bytes 12–15, decoded like getDeviceStatus; getDeviceConfigValueByte reads the value at
        // byte 20.
        return (dataPackets[PACKET_HEADER_LENGTH + 2] << 24) | ((dataPackets[PACKET_HEADER_LENGTH + 3] << 16) & 0x00FF0000) | ((dataPackets[PACKET_HEADER_LENGTH + 4] << 8) & 0x0000FF00) | ((dataPackets[PACKET_HEADER_LENGTH + 5]) & 0x000000FF);
    }

    public byte getDeviceConfigValueByte()
    {
        return m_dsData.getData()[20];
    }
}

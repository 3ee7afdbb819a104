/*
 * Wraps the byte array of a DSData as one protocol message and reads or writes its fields at fixed
 * offsets, with every multi-byte value in big-endian order. Bytes 0–3 hold the recognizable
 * pattern, 4–7 the total size and 8–9 the message type. Fields that depend on the type start at
 * byte 10, such as disk ID, start block and block count. A sender calls setMessageType first and
 * then one of the field setters; a receiver calls getMessageType and then the getters that match
 * that type. Most setters write into the existing array and need it to be large enough already;
 * only the read-data and smart-card data-block setters grow it.
 */
package com.valtarex.vm;

public class PacketAVMP extends Packet {

    public static final int PACKET_TYPE_GET_VDISK_INFO = 0x200;
    public static final int PACKET_TYPE_VDISK_REQUEST = 0x210;
    public static final int PACKET_TYPE_VDISK_REQUEST2 = 0x211;
    public static final int PACKET_TYPE_VCARD_REQUEST = 0x213;
    public static final int PACKET_TYPE_VDISK_RELEASE = 0x220;
    public static final int PACKET_TYPE_VDISK_SET_ENABLE = 0x230;
    public static final int PACKET_TYPE_VDISK_READ_DATA = 0x300;
    public static final int PACKET_TYPE_VCARD_DATA_BLOCK = 0x301;
    public static final int PACKET_TYPE_VDISK_ALTERNATE_TOC_DATA = 0x320;
    public static final int PACKET_TYPE_HEARTBEAT = 0x400;
    public static final int PACKET_TYPE_CLIENT_STATUS = 0x410;
    public static final int PACKET_TYPE_USB_RESET = 0x420;
    
    public static final int PACKET_TYPE_CLIENT_CONFIGURATION_OPTION = 0x430;
    public static final int PACKET_TYPE_DISSCONNECT = 0x8110;
    public static final int PACKET_TYPE_DISSCONNECT_CANCEL = 0x8120;
    public static final int PACKET_TYPE_VDISK_INFO = 0x8200;
    public static final int PACKET_TYPE_VDISK_READ = 0x8300;
    public static final int PACKET_TYPE_VCARD_XFER_BLOCK = 0x8301;
    public static final int PACKET_TYPE_VDISK_WRITE = 0x8310;
    public static final int PACKET_TYPE_DEVICE_STATUS = 0x8410;

    public static final int PACKET_TYPE_VDISK_REQUEST_RELEASE = 0x8240;
    public static final int PACKET_TYPE_VDISK_GET_ALTERNATE_TOC_DATA = 0x8320;
    
    public static final int PACKET_TYPE_DEVICE_CONFIGURATION_OPTION = 0x8430;
    
    public static final byte PACKET_DISCONNECT_REASON_ADMINISTRATOR = 0;
    public static final byte PACKET_DISCONNECT_REASON_IDLE_TIMEOUT = 1;
    public static final byte PACKET_DISCONNECT_REASON_APPLIANCE_REBOOT = 2;
    public static final byte PACKET_DISCONNECT_REASON_DSRIQ_UPGRADE = 3;
    public static final byte PACKET_DISCONNECT_REASON_CHANNEL_PREEMPTED_BY_LOCAL_USER = 4;
    public static final byte PACKET_DISCONNECT_REASON_KVM_LOCK_KVM_CLOSED = 6;
    
    
    private static final String RECOGNIZABLE_PATTERN = "".intern();


    /**
     * Binds the packet to the given DSData and at once stamps RECOGNIZABLE_PATTERN into bytes 0–3,
     * so each packet built here carries it without a separate call.
     */
    public PacketAVMP(DSData dsData) {
        super(dsData, 10, 4, 4);
        setPacketRecognizablePattern(RECOGNIZABLE_PATTERN.getBytes());
    }

    /**
     * Joins bytes 8 and 9. Masking the high byte with 0xff00 removes Java's sign extension, so
     * bytes 0x83 0x00 give 0x8300 (33536) and not a negative number.
     */
    public int getMessageType() {
        byte data[] = m_dsData.getData();
        return (data[8] << 8) & 0xff00 | data[9] & 0xff;
    }

    /**
     * Reads bytes 10–11 as a signed 16-bit value, so the 0xFF 0xFF written by setReserveKVM comes
     * back as -1.
     */
    public short getDiskId() {
        byte data[] = m_dsData.getData();
        return (short)((data[10] << 8) & 0xff00 | data[11] & 0xff);
    }

    /**
     * Decodes bytes 12–15. The top byte needs no mask because shifting by 24 drops its
     * sign-extended bits: 00 00 01 00 yields 256, and 0x80 in byte 12 yields a negative int.
     */
    public int getDiskStartBlock() {
        byte data[] = m_dsData.getData();
        return data[12] << 24 | (data[13] << 16) & 0xff0000 | (data[14] << 8) & 0xff00 | data[15] & 0xff;
    }

    /**
     * Same decoding at bytes 16–19; getWriteData multiplies this count by the block size.
     */
    public int getDiskNumberOfBlocks() {
        byte data[] = m_dsData.getData();
        return data[16] << 24 | (data[17] << 16) & 0xff0000 | (data[18] << 8) & 0xff00 | data[19] & 0xff;
    }

    /**
     * Same decoding at bytes 20–23.
     */
    public int getDiskBlockingFactor() {
        byte data[] = m_dsData.getData();
        return data[20] << 24 | (data[21] << 16) & 0xff0000 | (data[22] << 8) & 0xff00 | data[23] & 0xff;
    }
    
    /**
     * Copies only the first four bytes of the given array into bytes 0–3, so the array must hold
     * at least four bytes; any further bytes are ignored.
     */
    @Override
    public void setPacketRecognizablePattern(byte recognizablePattern[]) {
        byte data[] = m_dsData.getData();
        data[0] = recognizablePattern[0];
        data[1] = recognizablePattern[1];
        data[2] = recognizablePattern[2];
        data[3] = recognizablePattern[3];
    }

    /**
     * Must run before the field setters. It sets the DSData used length to size and also writes
     * size into bytes 4–7, so the two stay equal. For example, type 0x0200 with size 12 gives
     * bytes 4–9 as 00 00 00 0C 02 00, and only that type also has its disk ID bytes 10–11 cleared
     * to zero.
     */
    public void setMessageType(int type, int size) {
        m_dsData.setUsedLength(size);
        byte data[] = m_dsData.getData();
        data[4] = (byte)(size >> 24 & 0xff);
        data[5] = (byte)(size >> 16 & 0xff);
        data[6] = (byte)(size >> 8 & 0xff);
        data[7] = (byte)(size & 0xff);
        data[8] = (byte)(type >> 8 & 0xff);
        data[9] = (byte)(type & 0xff);
        switch(type) {
			case PACKET_TYPE_GET_VDISK_INFO :
				data[10] = 0;
				data[11] = 0;
            	break;
        }
    }

    /**
     * Writes only the disk ID bytes 10–11 and leaves the rest of the payload as it was.
     */
    public void setVDiskDiskID(short i) {
        byte data[] = m_dsData.getData();
        data[10] = (byte)(i >> 8 & 0xff);
        data[11] = (byte)(i & 0xff);
    }

    /**
     * Fills a fixed layout: disk ID 0xFFFF, start block 1, block count 1, and byte 20 set to 1 or
     * 0 from flag. Bytes 21 and beyond are left untouched.
     */
    public void setReserveKVM(boolean flag) {
        byte data[] = m_dsData.getData();
        data[10] = (byte)0xff;
        data[11] = (byte)0xff;
        data[12] = 0;
        data[13] = 0;
        data[14] = 0;
        data[15] = 1;
        data[16] = 0;
        data[17] = 0;
        data[18] = 0;
        data[19] = (byte)0x01;
        data[20] = (byte)(flag ? 0x01 : 0x00);
    }
    
    /**
     * Reads bytes 12–15, the same slot setClientStatus writes, decoded as in getDiskStartBlock.
     */
    public int getDeviceStatus() {
    	byte data[] = m_dsData.getData();
    	return data[12] << 24 | (data[13] << 16) & 0xff0000 | (data[14] << 8) & 0xff00 | data[15] & 0xff;	
    }
    
    /**
     * Each returns one raw byte (12, 13 or 14) as a signed value, so a stored 0xFF reads as -1.
     */
    public byte getDisconnectReason() { return m_dsData.getData()[12];}
    public byte getDisconnectStatus() { return m_dsData.getData()[13];}
    public byte getDisconnectTimeout() { return m_dsData.getData()[14];}
    
    /**
     * Big-endian write into bytes 12–15, the reverse of the decoding in getDeviceStatus.
     */
    public void setClientStatus( int clientStatus) {
    	byte data[] = m_dsData.getData();
    	data[12] = (byte)(clientStatus >> 24 & 0xff);
    	data[13] = (byte)(clientStatus >> 16 & 0xff);
    	data[14] = (byte)(clientStatus >> 8 & 0xff);
    	data[15] = (byte)(clientStatus & 0xff);
    }
    
    /**
     * Lays out disk ID, start block and the 32-bit block count where the getters expect them, puts
     * the forced-write flag at byte 20 and zeroes bytes 22–23. The count appears twice: in full at
     * 16–19 and saturated at 21. So 300 becomes 0xFF, while 200 is stored as (byte)200, which Java
     * holds as -56 with bit pattern 0xC8.
     */
    public void setVDiskRequestFieldsForFloppy(short usDiskID, int ulDiskStartBlock, int ulDiskNumBlocks, boolean bForcedWrite) {
        byte data[] = m_dsData.getData();
        data[10] = (byte)(usDiskID >> 8 & 0xff);
        data[11] = (byte)(usDiskID & 0xff);


        data[12] = (byte)(ulDiskStartBlock >> 24 & 0xff);
        data[13] = (byte)(ulDiskStartBlock >> 16 & 0xff);
        data[14] = (byte)(ulDiskStartBlock >> 8 & 0xff);
        data[15] = (byte)(ulDiskStartBlock & 0xff);
        data[16] = (byte)(ulDiskNumBlocks >> 24 & 0xff);
        data[17] = (byte)(ulDiskNumBlocks >> 16 & 0xff);
        data[18] = (byte)(ulDiskNumBlocks >> 8 & 0xff);
        data[19] = (byte)(ulDiskNumBlocks & 0xff);
        data[20] = (bForcedWrite ? (byte)0x01 : (byte)0x00);

        // block count capped at 0xFF in the single-byte field
        data[21] = (ulDiskNumBlocks > 255 ? (byte)0xFF : (byte)ulDiskNumBlocks);
        data[22] = 0;
        data[23] = 0;
    }

    /**
     * Same layout as setVDiskRequestFieldsForFloppy up to byte 21. Bytes 22–23 then carry the low
     * 16 bits of blockSize (512 gives 02 00), and bytes 24 and 25 keep only the low byte of
     * extFlag and of mEmulationMode. The buffer must reach index 25.
     */
    public void setVDiskRequest2FieldsForFloppy(short usDiskID, int ulDiskStartBlock, int ulDiskNumBlocks, boolean bForcedWrite, int blockSize, int extFlag, int mEmulationMode) {
    	byte data[] = m_dsData.getData();
        
        data[10] = (byte)(usDiskID >> 8 & 0xff);
        data[11] = (byte)(usDiskID & 0xff);
        data[12] = (byte)(ulDiskStartBlock >> 24 & 0xff);
        data[13] = (byte)(ulDiskStartBlock >> 16 & 0xff);
        data[14] = (byte)(ulDiskStartBlock >> 8 & 0xff);
        data[15] = (byte)(ulDiskStartBlock & 0xff);
        data[16] = (byte)(ulDiskNumBlocks >> 24 & 0xff);
        data[17] = (byte)(ulDiskNumBlocks >> 16 & 0xff);
        data[18] = (byte)(ulDiskNumBlocks >> 8 & 0xff);
        data[19] = (byte)(ulDiskNumBlocks & 0xff);
        data[20] = (bForcedWrite ? (byte)0x01 : (byte)0x00);
        
        // block count capped at 0xFF in the single-byte field
        data[21] = (ulDiskNumBlocks > 255 ? (byte)0xFF : (byte)ulDiskNumBlocks);
        data[22] = (byte)(blockSize >> 8 & 0xff);
        data[23] = (byte)(blockSize & 0xff);
        data[24] = (byte)(extFlag & 0xff);
        data[25] = (byte)(mEmulationMode & 0xff); 
    }
    
    /**
     * Byte 20 is always 1 here, while the floppy variants take it from a flag. dataLen is stored
     * at 22–23, and that many bytes of CDRBuffer are copied from offset 24. The array must already
     * hold 24 + dataLen bytes and CDRBuffer at least dataLen, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setVDiskRequestFieldsForCd(short usDiskID, int ulDiskStartBlock, int ulDiskNumBlocks, int dataLen, byte CDRBuffer[]) {
        byte data[] = m_dsData.getData();
        data[10] = (byte)(usDiskID >> 8 & 0xff);
        data[11] = (byte)(usDiskID & 0xff);
        data[12] = (byte)(ulDiskStartBlock >> 24 & 0xff);
        data[13] = (byte)(ulDiskStartBlock >> 16 & 0xff);
        data[14] = (byte)(ulDiskStartBlock >> 8 & 0xff);
        data[15] = (byte)(ulDiskStartBlock & 0xff);
        data[16] = (byte)(ulDiskNumBlocks >> 24 & 0xff);
        data[17] = (byte)(ulDiskNumBlocks >> 16 & 0xff);
        data[18] = (byte)(ulDiskNumBlocks >> 8 & 0xff);
        data[19] = (byte)(ulDiskNumBlocks & 0xff);
        data[20] = (byte)0x01;
        data[21] = (ulDiskNumBlocks > 255 ? (byte)0xFF : (byte)ulDiskNumBlocks);
        data[22] = (byte)(dataLen >> 8 & 0xff);
        data[23] = (byte)(dataLen & 0xff);
        for (int i = 0; i < dataLen; i++) {
        	data[24 + i] = CDRBuffer[i];
        }
    }
    
    //Smart Card
    public void setVDiskRequestFieldsForSmartCard(short usDiskID, byte APDU[]) {
        // Stores the APDU length big-endian at bytes 12–13 and the APDU itself from byte 14, after
        // the disk ID. Unlike setVDiskSmartCardDataBlockFields it never grows the array, so the
        // buffer must already hold 14 + APDU.length bytes.
        byte data[] = m_dsData.getData();
        data[10] = (byte)(usDiskID >> 8 & 0xff);
        data[11] = (byte)(usDiskID & 0xff);
        data[12] = (byte)(APDU.length >> 8 & 0xff);
        data[13] = (byte)(APDU.length & 0xff);
        for (int i = 0; i < APDU.length; i++)
            data[14 + i] = APDU[i];
    }

    /**
     * Header and payload share one array. If the array is shorter than 20 + dataLen, a new one is
     * allocated, only bytes 0–19 are carried over, and it is installed in the DSData so later
     * getData calls see it; dataLen 2048 on a 1024-byte array gives a 2068-byte array. Bytes 10–11
     * are not written, so the disk ID set earlier stays in place.
     */
    public void setVDiskReadDataFields(int ulBlockStartBlock, int ulBlockNumBlocks, int dataLen, byte CDRBuffer[]) {
        byte data[] = m_dsData.getData();
        if(data.length < 20 + dataLen)
        {
            byte newData[] = new byte[20 + dataLen];
            System.arraycopy(data, 0, newData, 0, 20);
            m_dsData.setData(newData);
            data = newData;
        }
        data[12] = (byte)(ulBlockStartBlock >> 24 & 0xff);
        data[13] = (byte)(ulBlockStartBlock >> 16 & 0xff);
        data[14] = (byte)(ulBlockStartBlock >> 8 & 0xff);
        data[15] = (byte)(ulBlockStartBlock & 0xff);
        data[16] = (byte)(ulBlockNumBlocks >> 24 & 0xff);
        data[17] = (byte)(ulBlockNumBlocks >> 16 & 0xff);
        data[18] = (byte)(ulBlockNumBlocks >> 8 & 0xff);
        data[19] = (byte)(ulBlockNumBlocks & 0xff);
        System.arraycopy(CDRBuffer, 0, data, 20, dataLen);
    }
    
    /**
     * Reads the 16-bit length at bytes 12–13, the layout that setVDiskSmartCardDataBlockFields
     * writes, and returns a new array holding that many bytes copied from offset 14. A length of 0
     * gives an empty array.
     */
    public byte[] getAPDU(){
    	byte data[] = m_dsData.getData();
        short size=(short)(data[12] << 8 | data[13] & 0xff);
        byte[] tData=new byte[size];
        System.arraycopy(data, 12 + 2, tData, 0,size);
        return tData;
        
    }
    /**
     * Writes the length to bytes 12–13 before the array may be replaced. The length still survives
     * because the growth step copies bytes 0–13. For example, 300 data bytes need 314, so a
     * 200-byte array is swapped for a 314-byte one.
     */
    public void setVDiskSmartCardDataBlockFields(byte[] tData){
    	byte data[] = m_dsData.getData();
    	data[12] = (byte)(tData.length >> 8 & 0xff);
    	data[13] = (byte)(tData.length & 0xff);
    	if(data.length < 14 + tData.length)
        {
            byte newData[] = new byte[14 + tData.length];
            System.arraycopy(data, 0, newData, 0, 14);
            m_dsData.setData(newData);
            data = newData;
        }
    	System.arraycopy(tData, 0, data, 12 + 2, tData.length);
    }
   
   /**
    * Works out the payload size from the packet itself: the block count in bytes 16–19 times
    * blockSize. For example, 4 blocks × 512 gives 2048 bytes copied from offset 20, where
    * setVDiskReadDataFields places its data.
    */
   public byte[] getWriteData(int blockSize) {
        byte data[] = m_dsData.getData();
        int dataSize = getDiskNumberOfBlocks() * blockSize;
        byte block[] = new byte[dataSize];
        System.arraycopy(data, 20, block, 0, block.length);
        return block;
    }
   
   
    
    /**
     * Reads bytes 12–15 big-endian, the same slot the status and start-block getters use.
     */
    public int getDeviceConfigOptionID(){
    	byte data[] = m_dsData.getData();
    	return data[12] << 24 | (data[13] << 16) & 0xff0000 | (data[14] << 8) & 0xff00 | data[15] & 0xff;
    }
    
    
    /**
     * Returns the single byte at offset 20, which follows the 32-bit option ID and bytes 16–19.
     */
    public byte getDeviceConfigValueByte(){
    	byte data[] = m_dsData.getData();
    	return data[20];
    }
}

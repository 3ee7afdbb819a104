package com.valtarex.kvm.decoder;

/**
 * <p> The BitField class encapsulates a contiguous field (byte[]) of data. Using the class, bits from the field can be read and
 * modified.
 * 
 */

public class BitField
{

    private byte bitFieldData[];
    private int byteLength;
    private int bitFieldLength;
    private boolean littleEndian = true;


    public BitField()
    {
        bitFieldLength = 0;
    }


    public BitField(byte data[], int offset, int length)
    {
        setData(data, offset, length);
    }


    public final void setData(byte data[], int offset, int bitLen)
    {
        // Rounds the bit length up to whole bytes, so 12 bits needs 2 bytes and 16 bits needs
        // exactly 2.
        byteLength = (bitLen / 8) + ((bitLen % 8) > 0 ? 1 : 0);
        // The buffer is reused when it is already large enough, so after a shorter call it can
        // hold stale bytes past byteLength.
        if (bitFieldData == null || bitFieldData.length < byteLength)
        {
            bitFieldData = new byte[byteLength];
        }
        System.arraycopy(data, offset, bitFieldData, 0, byteLength);
        bitFieldLength = bitLen;

    }


    public int getBit(int bitIndex)
    {
        int byteIndex = 0;
        int mask = 0;
        if (littleEndian)
        {
            // In little-endian mode bit 0 lives in the last byte, so with byteLength 2 bit 9 reads
            // byte 0.
            byteIndex = byteLength - ((bitIndex) / 8) - 1;
        }
        else
        {
            byteIndex = ((bitIndex) / 8);
        }
       

        // Within a byte getBit counts from the most significant bit, so bit 0 is the 0x80 bit;
        // setBit and toggleBit count the same way.
        mask = 7 - ((bitIndex) % 8);
        return (((bitFieldData[byteIndex]) & 0xff) >>> (mask)) & 1;
    }


    public void setBit(int bitIndex, boolean val)
    {

        int byteIndex = bitIndex / 8;
        if (littleEndian)
        {
            byteIndex = byteLength - byteIndex - 1;
        }

        // Bit 3 gives mask 0x10 here, the same bit that getBit(3) reads.
        int mask = (1 << (7 - (bitIndex % 8)));

        if (val)
        {
            bitFieldData[byteIndex] |= mask;
        }
        else
        {
            bitFieldData[byteIndex] &= ~mask;
        }
    }


    public void toggleBit(int bitIndex)
    {

        int byteIndex = bitIndex / 8;
        if (littleEndian)
        {
            byteIndex = byteLength - byteIndex - 1;
        }

        int mask = (1 << (7 - (bitIndex % 8)));

        bitFieldData[byteIndex] ^= mask;
    }

}

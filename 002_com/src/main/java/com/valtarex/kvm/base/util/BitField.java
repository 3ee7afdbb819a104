package com.valtarex.kvm.base.util;

/**
 * The BitField class allows you to manipulate a field of bits at an individual bit level. For
 * example, you can query or set the state of individual bit.
 */
public class BitField {
    private byte[] bitFieldData;
    private int byteLength;
    private int bitFieldLength;

    private boolean littleEndian = true;

    public BitField() {
        bitFieldLength = 0;
    }

    public BitField(byte[] data, int off, int len) {
        setData(data, off, len);
    }

    public final void setData(byte[] data, int off, int len) {
        // Rounds up to whole bytes: 12 bits need 2 bytes, and 16 bits also need 2.
        byteLength = len / 8 + ((len % 8) > 0 ? 1 : 0);

        // An existing array is reused when it is large enough. Only byteLength bytes are copied,
        // so bytes beyond that keep earlier contents.
        if (bitFieldData == null || bitFieldData.length < byteLength) {
            bitFieldData = new byte[byteLength];
        }
        System.arraycopy(data, off, bitFieldData, 0, byteLength);

        bitFieldLength = len;
    }

    /**
     * Returns the current state of a specific bit in the bit field.
     *
     * @param bit
     *            the bit to query
     * @return the state of the bit
     */
    public int getBit(int bit) {
        int b = 0;

        if (littleEndian) {
            // In little-endian mode bit 0 lives in the last byte. Example: with byteLength 2, bit
            // 3 is in byte 1, and bit 9 is in byte 0.
            b = byteLength - (bit / 8) - 1;
        } else {
            b = bit / 8;
        }

        // Within a byte, bit 0 is the most significant bit, so bit 3 gives shift 4. Bits from 0 to
        // byteLength*8 - 1 are addressable.
        int shift = 7 - (bit % 8);

        return ((bitFieldData[b] & 0xFF) >>> shift) & 0x1;
    }

    /**
     * Sets the state of the specific bit in the byte field.
     *
     * @param on
     *            <code>true</code> to turn the bit on, <code>false</code> to turn the bit off
     */
    public void setBit(int bit, boolean on) {
        int b = bit / 8;

        if (littleEndian) {
            b = byteLength - b - 1;
        }

        // Same layout as getBit: bit 10 in a 2-byte field is byte 0, mask 0x20.
        int bitMask = 1 << (7 - (bit % 8));

        bitFieldData[b] = (byte) (on ? (bitFieldData[b] | bitMask) : (bitFieldData[b] & ~bitMask));
    }

    public void toggleBit(int bit) {
        int b = bit / 8;

        if (littleEndian) {
            b = byteLength - b - 1;
        }

        int bitMask = 1 << (7 - (bit % 8));

        bitFieldData[b] = (byte) (bitFieldData[b] ^ bitMask);
    }
}

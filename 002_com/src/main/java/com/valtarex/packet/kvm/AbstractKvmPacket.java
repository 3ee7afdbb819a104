/*
 * Base for packets that carry a header and payload. It holds a packet id and a send-pending flag,
 * and it supplies static big-endian helpers that read and write integers, longs and fixed-width
 * UTF-8 fields in byte arrays. Each set helper writes at the given offset and returns the offset
 * just past what it wrote, so builders chain calls as offset = setX(value, buf, offset).
 * Subclasses supply the header, the payload and the two-argument setData.
 */
package com.valtarex.packet.kvm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public abstract class AbstractKvmPacket implements KvmPacket {
    protected int m_packetId;
    protected boolean m_isSendPending;

    public void setIsSendPending(boolean isSendPending) {
        m_isSendPending = isSendPending;
    }

    public boolean isSendPending() {
        return m_isSendPending;
    }

    public void setPacketId(int value) {
        m_packetId = value;
    }

    public int getPacketId() {
        return m_packetId;
    }

    /**
     * This matches the interface's setData with a payload length, but the third argument is
     * ignored and neither m_packetId nor any length is set. The call goes to the two-argument
     * setData, so a subclass must override that one.
     */
    public void setData(byte[] header, byte[] payload, int packetId)
            throws IOException {
        setData(header, payload);
    }

    public static int getInt(byte[] data, int offset) {
        // Big-endian: bytes 00 00 01 02 give 258. Each byte is masked with 0xff so a negative byte
        // does not sign-extend over the higher bits.
        return (((int) data[offset] & 0xff) << 24) | (((int) data[offset + 1] & 0xff) << 16)
                | (((int) data[offset + 2] & 0xff) << 8) | ((int) data[offset + 3] & 0xff);
    }

    public static long getLong(byte[] data, int offset) {
        byte[] temp = new byte[8];
        System.arraycopy(data, offset, temp, 0, 8);
        // ByteBuffer reads big-endian by default, which matches the byte order setLong writes.
        return ByteBuffer.wrap(temp).getLong();
    }

    public static String getUTF8(byte[] data, int offset, int len) {
        try {
            byte[] temp = new byte[len];
            System.arraycopy(data, offset, temp, 0, len);
            // All len bytes become characters, so zero padding written by setUTF8 stays in the
            // result as NUL characters.
            return new String(temp, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The number of bytes the string takes in UTF-8; 0 for null.
     */
    public static int getUTF8Length(String s) {
        return s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Writes a field of exactly maxLen bytes: "abc" with maxLen 5 gives 61 62 63 00 00, and the
     * return is offset + maxLen whatever the string's length.
     */
    public static int setUTF8(String s, byte[] data, int offset, int maxLen) {
        if (s == null) {
            // fill the field with nulls if the string is null
            for (int i = 0; i < maxLen; i++) {
                data[offset + i] = 0;
            }
        }
        else {
            try {
                byte[] temp = s.getBytes("UTF-8");
                System.arraycopy(temp, 0, data, offset, temp.length);
                // pad the field with nulls
                for (int i = temp.length; i < maxLen; i++) {
                    data[offset + i] = 0;
                }
            }
            catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return offset + maxLen;
    }

    public static int getShort(byte[] data, int offset) {
        // Returns the value unsigned, from 0 to 65535: bytes FF FE give 65534.
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    public static int setShort(int value, byte[] data, int offset) {
        // Only the low 16 bits are written: 70000 (0x11170) stores 11 70, which getShort reads
        // back as 4464.
        data[offset] = (byte) ((value >>> 8) & 0xff);
        data[offset + 1] = (byte) (value & 0xff);
        return offset + 2;
    }

    public static int setInt(int value, byte[] data, int offset) {
        data[offset] = (byte) ((value >>> 24) & 0xff);//pull out the left most 8 bits
        data[offset + 1] = (byte) ((value >>> 16) & 0xff);
        data[offset + 2] = (byte) ((value >>> 8) & 0xff);
        data[offset + 3] = (byte) (value & 0xff);
        return offset + 4;
    }

    public static int setLong(long value, byte[] data, int offset) {
        data[offset] = (byte) ((value >> 56) & 0xffL);
        data[offset + 1] = (byte) ((value >> 48) & 0xffL);
        data[offset + 2] = (byte) ((value >> 40) & 0xffL);
        data[offset + 3] = (byte) ((value >> 32) & 0xffL);
        data[offset + 4] = (byte) ((value >> 24) & 0xffL);
        data[offset + 5] = (byte) ((value >> 16) & 0xffL);
        data[offset + 6] = (byte) ((value >> 8) & 0xffL);
        data[offset + 7] = (byte) (value & 0xffL);
        return offset + 8;
    }

    public static int setByte(int value, byte[] data, int offset) {
        data[offset] = (byte) (value & 0xff);
        return offset + 1;
    }

    public static int setBytes(byte[] src, byte[] dst, int offset) {
        System.arraycopy(src, 0, dst, offset, src.length);
        return offset + src.length;
    }

}

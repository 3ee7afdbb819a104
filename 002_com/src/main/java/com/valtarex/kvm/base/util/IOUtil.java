package com.valtarex.kvm.base.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
    /**
     * Loops because a single read may return fewer bytes than asked. A stream that ends before len
     * bytes throws EOFException. The same buffer is returned.
     */
    public static byte[] readFully(byte[] buffer, InputStream in, int off, int len) throws IOException {
        int numRead = 0;

        while (numRead < len) {
            int n = in.read(buffer, off + numRead, len - numRead);
            if (n < 0) {
                throw new EOFException();
            }
            numRead += n;
        }
        return buffer;
    }

    /**
     * Read len bytes and put in buffer
     */
    public static byte[] readFully(byte[] buffer, InputStream in, int len) throws IOException {
        return readFully(buffer, in, 0, len);
    }

    /**
     * Parse bytes in buffer in bigendian, and return int
     *
     * @param buffer
     *            - data to parse
     * @param off
     *            - offset
     * @param length
     *            - number of bytes to parse
     *
     * @return length bytes in buffer in big endian format convert to an unsigned bigendian int
     */
    public static int parseInt(final byte[] buffer, int off, final int length) {
        // Big-endian: {0x01, 0x02} with length 2 gives 0x0102. Length should be at most 4, and a
        // 4-byte value with its top bit set comes out negative.
        int iRet = 0x00;
        for (int i = 0; i < length; i++) {
            iRet |= ((buffer[off + i] & 0xFF) << ((length - i - 1) * 8));
        }
        return iRet;
    }

    /**
     * Masks the value, then shifts it down so the mask's lowest set bit lands at bit 0: value 0xAB
     * with mask 0xF0 gives 0xA. A zero mask returns 0. The unsigned shift avoids sign fill when
     * the mask includes bit 31.
     */
    public static int parseInt(final byte[] buffer, final int off,
            final int length, final int bitMask) {
        int iRet = 0x00;

        for (int i = 0; i < length; i++) {
            iRet |= ((buffer[off + i] & 0xFF) << ((length - i - 1) * 8));
        }

        // position of the lowest set bit in the mask
        int iShift = 0;

        for (int i = 0; i < 32; i++) {
            if (((bitMask >> i) & 0x01) == 1) {
                iShift = i;
                break;
            }
        }

        // in case of signed ...
        return (iRet & bitMask) >>> iShift;
    }
}

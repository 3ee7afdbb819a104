/*
 * Static helpers that reverse the byte order of shorts, ints, longs and byte arrays, and read or
 * write little-endian values. Int and long swaps swap each half, then exchange the halves.
 */
package com.valtarex.kvm.base.util;

public class EndianXForm {
    private static final String TRACE_CONTEXT = "VideoViewer";

    private EndianXForm() {
    }

    public static short transForm(short value) {
        short temp = (short) (value & 0x00FF);
        short hi = (short) (temp << 8);
        short lo = (short) ((value & 0xFF00) >> 8);

        // Since & binds before |, only the low byte of lo is kept; e.g. 0x1234 gives hi 0x3400 and
        // lo 0x12, result 0x3412.
        return (short) (hi | lo & 0xFF);
    }

    public static int transForm(int value) {
        short lo = transForm((short) value);
        short hi = transForm((short) (value >> 16));

        // The swapped low half becomes the high half, and hi is masked against sign extension;
        // e.g. 0x11223344 gives lo 0x4433 and hi 0x2211, result 0x44332211.
        return lo << 16 | hi & 0xFFFF;
    }

    public static long transForm(long value) {

        int lo = transForm((int) value);
        int hi = transForm((int) (value >> 32));
        return (long) lo << 32 | (long) hi & 0xFFFFFFFFL;

    }

    public static byte[] transForm(byte[] data) {

        byte[] result = null;
        try {
            result = new byte[data.length];
            // Copies in reverse order; a null array throws at data.length, and the catch makes the
            // method return null.
            for (int i = 0, index = data.length - 1; i < data.length; i++, index--) {
                result[i] = data[index];
            }
        } catch (NullPointerException e) {
            result = null;
        }
        return result;

    }

    /**
     * Reads two bytes at index as little-endian, with value[index] as the low byte; a null array
     * leaves both parts zero and returns 0.
     */
    public static short transFormShort(byte[] value, int index) throws ArrayIndexOutOfBoundsException {

        short lo = 0;
        short hi = 0;
        try {

            lo = (short) (value[index] & 0xFF);

            hi = (short) (value[index + 1] << 8 & 0xFF00);

        } catch (NullPointerException e) {

        }

        return (short) (hi | lo);

    }

    /**
     * Emits the int little-endian, low byte first, which is the reverse of transFormShort's
     * reading order.
     */
    public static byte[] transFormArray(int intVal) {
        byte byteVal[] = new byte[4];
        int temp;
        temp = intVal;

        byteVal[0] = (byte) (temp & 0xFF);
        temp = intVal >> 8;
        byteVal[1] = (byte) (temp & 0xFF);
        temp = intVal >> 16;
        byteVal[2] = (byte) (temp & 0xFF);
        temp = intVal >> 24;
        byteVal[3] = (byte) (temp & 0xFF);
        return byteVal;
    }

    public static byte[] transFormArray(short shortVal) {
        byte byteVal[] = new byte[2];
        short temp;
        temp = shortVal;

        byteVal[0] = (byte) (temp & 0xFF);
        temp = (short) (shortVal >> 8);
        byteVal[1] = (byte) (temp & 0xFF);

        return byteVal;
    }
}

package com.valtarex.base.io.kvm;

/**
 * Static byte-order swaps between high-byte-first and low-byte-first forms.
 */
public class EndianXForm
{
    private final static String TRACE_CONTEXT = "VideoViewer"; //$NON-NLS-1$

    private EndianXForm()
    {

    }

    public static short transForm(short data)
    {
        // Swaps the two bytes, e.g. 0x1234 becomes 0x3412; the 0xff mask drops the sign bits that
        // the shift copies in.
        short retVal = (short) ((short) ((short) (data & 0xFF) << 8) | ((short) ((short) (data & 0xFF00) >> 8) & 0xff));
        return retVal;
    }

    public static int transForm(int data)
    {
        // Swaps each half and the halves, e.g. 0x11223344 becomes 0x44332211; the 0xFFFF mask
        // stops sign bits from reaching the top half.
        int retVal = transForm((short) data) << 16;
        retVal |= transForm((short) (data >> 16)) & 0xFFFF;

        return retVal;
    }

    public static long transForm(long data)
    {
        // Same scheme over 64 bits; the 0xFFFFFFFFL mask keeps the low word from sign-extending.
        long retVal = (long) transForm((int) data) << 32;
        retVal |= transForm((int) (data >> 32)) & 0xFFFFFFFFL;
        return retVal;
    }

    /**
     * Returns a reversed copy, e.g. {1,2,3} gives {3,2,1}; a null input returns null.
     */
    public static byte[] transForm(byte[] data)
    {
        byte[] retval = null;
        try
        {
            retval = new byte[data.length];
            int j = data.length - 1;
            for (int i = 0; i < data.length; ++i, --j)
            {
                retval[i] = data[j];
            }
        }
        catch (NullPointerException e)
        {
            // protect again and avoid NPE. do nothing
        }
        return retval;
    }

    /**
     * Converts bytes[i] and bytes[i + 1] (low byte first) to a short
     */
    public static short transFormShort(byte[] bytes, int i)
        throws ArrayIndexOutOfBoundsException
    {
        short retval = 0;
        short temp = 0;
        try
        {
            // Bytes {0x34, 0x12} give 0x1234; a null array returns 0, and an index past the end
            // throws.
            retval = (short) (bytes[i] & 0xFF);
            temp = (short) (bytes[i + 1] << 8 & 0xFF00);
        }
        catch (NullPointerException e)
        {
            // protect again and avoid NPE. do nothing
        }
        retval = (short) (retval | temp);
        return retval;
    }

    /**
     * Returns the integer as a four byte array, low byte first
     */
    public static byte[] transFormArray(int value)
    {
        // 0x11223344 gives {0x44, 0x33, 0x22, 0x11}.
        byte[] retVal = new byte[4];

        retVal[0] = (byte) (value & 0xFF);
        retVal[1] = (byte) (value >> 8 & 0xFF);
        retVal[2] = (byte) (value >> 16 & 0xFF);
        retVal[3] = (byte) (value >> 24 & 0xFF);
        return retVal;
    }

    /**
     * Returns the short as a two byte array, low byte first
     */
    public static byte[] transFormArray(short value)
    {
        // 0x1234 gives {0x34, 0x12}.
        byte[] retVal = new byte[2];

        retVal[0] = (byte) (value & 0xFF);
        retVal[1] = (byte) (value >> 8 & 0xFF);
        return retVal;
    }

}

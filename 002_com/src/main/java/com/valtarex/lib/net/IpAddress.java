/*
 * Holds an IPv4 address as an unsigned 32-bit value in a long, with the first octet in the top
 * byte, and converts between dotted text, 4-byte arrays and that long. Every constructor validates
 * its input, so an instance holds a value from 0 through 0xFFFFFFFF. The static methods do the
 * same conversions and the subnet arithmetic (network, host part, first, last and broadcast
 * address) in three matching forms, taking strings, byte arrays or longs. The string and byte
 * forms convert to longs, apply the same masks as the long form and convert back, so bad input
 * makes them throw ExceptionInvalidArgument.
 */
package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class IpAddress
{
    /**
     * Stays between 0 and 0xFFFFFFFF: the long constructor checks this with isValid, and both
     * getLong overloads used by the other constructors only produce values in that range.
     */
    private long m_lIpAddress;

    public IpAddress(String szIpAddress) throws ExceptionInvalidArgument
    {
        m_lIpAddress=getLong(szIpAddress);
    }

    public IpAddress(byte[] abyIpAddress) throws ExceptionInvalidArgument
    {
        m_lIpAddress=getLong(abyIpAddress);
    }

    public IpAddress(long lIpAddress) throws ExceptionInvalidArgument
    {
        if (!isValid(lIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        m_lIpAddress=lIpAddress;
    }

    public String toString()
    {
        return getString();
    }

    public boolean equals(Object x)
    {
        if (x instanceof IpAddress)
        {
            return m_lIpAddress==((IpAddress)x).getLong();
        }
        return false;
    }

    /**
     * Uses the usual long-hash formula. Because the value never exceeds 32 bits, the upper half is
     * zero and the hash is just the low 32 bits; for example, 0xC0A80101 hashes to -1062731519.
     */
    public int hashCode()
    {
        return (int) (m_lIpAddress ^ (m_lIpAddress >>> 32));
    }
    
    /**
     * The empty-string fallback is reached only if the stored value were outside the range the
     * constructors keep.
     */
    public String getString()
    {
        try
        {
            return getString(m_lIpAddress);
        }
        catch (ExceptionInvalidArgument e)
        {
            return "";
        }
    }

    /**
     * Likewise, the zero-filled 4-byte array is returned only if the stored value were out of
     * range.
     */
    public byte[] getBytes()
    {
        try
        {
            return getBytes(m_lIpAddress);
        }
        catch (ExceptionInvalidArgument e)
        {
            return new byte[4];
        }
    }

    public long getLong()
    {
        return m_lIpAddress;
    }

    public boolean isLoopbackAddress()
    {
        byte byLoopbackFlag=127;
        byte byLeftMostByte=(byte)((m_lIpAddress >> 24) & 0x000000FF);
        return byLeftMostByte==byLoopbackFlag;
    }

    public boolean isZeroAddress()
    {
        return m_lIpAddress==0;
    }

    public boolean isAll255Address()
    {
        return m_lIpAddress==0xFFFFFFFFL;
    }

    /**
     * ipAddressNetmask must be non-null. ANDing two in-range values stays in range, so the long
     * constructor's check passes.
     */
    public IpAddress getNetworkAddress(IpAddress ipAddressNetmask) throws ExceptionInvalidArgument
    {
        return new IpAddress(getNetworkAddress(getLong(),ipAddressNetmask.getLong()));
    }

    public IpAddress getBroadcastAddress(IpAddress ipAddressNetmask) throws ExceptionInvalidArgument
    {
        return new IpAddress(getBroadcastAddress(getLong(),ipAddressNetmask.getLong()));
    }


    /******************************** Static Functions ********************************/
    public static boolean isValid(String szIpAddress)
    {
        if (szIpAddress == null || szIpAddress.length() == 0)
        {
            return false;
        }
        try
        {
            String szDelimiters = ".";
            // Delimiters come back as tokens, so an empty group in "1..2.3" shows up as a "."
            // where a number is expected and fails parseInt instead of being skipped.
            StringTokenizer st = new StringTokenizer(szIpAddress, szDelimiters, true);   // true means include the delimiter
                                                                           // token also
            int iIpNumber1 = 0;
            int iIpNumber2 = 0;
            int iIpNumber3 = 0;
            int iIpNumber4 = 0;

            // get first number
            String szToken = st.nextToken();
            // The length cap rejects zero-padded groups such as "0010" that parseInt would
            // otherwise accept as 10.
            if (szToken.length() > 3)
            {
                return false;
            }
            iIpNumber1 = Integer.parseInt(szToken);

            // get first delimiter
            String szDelimiter = st.nextToken();
            if (!szDelimiter.equals("."))
            {
                return false;
            }

            // get second number
            szToken = st.nextToken();
            if (szToken.length() > 3)
            {
                return false;
            }
            iIpNumber2 = Integer.parseInt(szToken);

            // get second delimiter
            szDelimiter = st.nextToken();
            if (!szDelimiter.equals("."))
            {
                return false;
            }

            // get third number
            szToken = st.nextToken();
            if (szToken.length() > 3)
            {
                return false;
            }
            iIpNumber3 = Integer.parseInt(szToken);

            // get third delimiter
            szDelimiter = st.nextToken();
            if (!szDelimiter.equals("."))
            {
                return false;
            }

            // get fourth number
            szToken = st.nextToken();
            if (szToken.length() > 3)
            {
                return false;
            }
            iIpNumber4 = Integer.parseInt(szToken);
            // Anything after the fourth number, such as a trailing ".", rejects the string.
            if (st.hasMoreTokens())
            {
                return false;
            }
            // The range checks run after parsing; a group such as "-1" parses but fails here.
            if (iIpNumber1 < 0 || iIpNumber1 > 255)
            {
                return false;
            }
            if (iIpNumber2 < 0 || iIpNumber2 > 255)
            {
                return false;
            }
            if (iIpNumber3 < 0 || iIpNumber3 > 255)
            {
                return false;
            }
            if (iIpNumber4 < 0 || iIpNumber4 > 255)
            {
                return false;
            }
        }
        catch (NoSuchElementException nsee)
        {
            return false;
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * Only the length is checked, since any four byte values form an address.
     */
    public static boolean isValid(byte[] abyIpAddress)
    {
        if (abyIpAddress == null || abyIpAddress.length != 4)
        {
            return false;
        }
        return true;
    }

    public static boolean isValid(long lIpAddress)
    {
        // Accepts the unsigned 32-bit range, with 0 and 0xFFFFFFFF themselves valid.
        return lIpAddress >= 0l && lIpAddress <= 0xFFFFFFFFl;
    }

    public static String getString(long lIpAddress) throws ExceptionInvalidArgument
    {
        if (!isValid(lIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        StringBuffer szBuf = new StringBuffer();
        // Shifts each octet down to the low byte and masks it; 0xC0A80101 gives 192, 168, 1, 1.
        szBuf.append((int) ((lIpAddress >> 24) & 0x000000FF));
        szBuf.append(".");
        szBuf.append((int) ((lIpAddress >> 16) & 0x000000FF));
        szBuf.append(".");
        szBuf.append((int) ((lIpAddress >> 8) & 0x000000FF));
        szBuf.append(".");
        szBuf.append((int) ((lIpAddress >> 0) & 0x000000FF));
        return szBuf.toString();
    }

    public static String getString(byte[] abyIpAddress) throws ExceptionInvalidArgument
    {
        if (abyIpAddress == null || abyIpAddress.length != 4)
        {
            throw new ExceptionInvalidArgument();
        }
        StringBuffer szBuf = new StringBuffer();
        for (int iIndex = 0; iIndex < abyIpAddress.length; ++iIndex)
        {
            // Masking with 0xFF prints bytes as unsigned, so a stored -64 prints as 192.
            szBuf.append(abyIpAddress[iIndex] & 0xFF);
            szBuf.append(".");
        }
        // remove last decimal place
        szBuf.setLength(szBuf.length() - 1);
        return szBuf.toString();
    }

    public static byte[] getBytes(long lIpAddress) throws ExceptionInvalidArgument
    {
        if (!isValid(lIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        byte[] abyIpAddress = new byte[4];

        // Octets above 127 become negative bytes, so 192 is stored as -64; getLong(byte[]) masks
        // them back.
        abyIpAddress[0] = (byte) ((lIpAddress >> 24) & 0x000000FF);
        abyIpAddress[1] = (byte) ((lIpAddress >> 16) & 0x000000FF);
        abyIpAddress[2] = (byte) ((lIpAddress >> 8) & 0x000000FF);
        abyIpAddress[3] = (byte) ((lIpAddress >> 0) & 0x000000FF);
        return abyIpAddress;
    }

    public static byte[] getBytes(String szIpAddress) throws ExceptionInvalidArgument
    {
        if (!isValid(szIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        byte[] abyIpAddress = new byte[4];
        String szDelimiter = ".";
        // Plain tokenizing is enough here because isValid(String) has already guaranteed four
        // numeric groups in the range 0..255.
        StringTokenizer st = new StringTokenizer(szIpAddress, szDelimiter);
        // The byte cast wraps large octets, so 200 is stored as -56.
        abyIpAddress[0] = (byte) Integer.parseInt(st.nextToken());
        abyIpAddress[1] = (byte) Integer.parseInt(st.nextToken());
        abyIpAddress[2] = (byte) Integer.parseInt(st.nextToken());
        abyIpAddress[3] = (byte) Integer.parseInt(st.nextToken());
        return abyIpAddress;
    }

    public static long getLong(String szIpAddress) throws ExceptionInvalidArgument
    {
        if (!isValid(szIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        long lIpAddress = 0;
        String szDelimiter = ".";
        StringTokenizer st = new StringTokenizer(szIpAddress, szDelimiter);

        lIpAddress += ((long) Integer.parseInt(st.nextToken()) << 24) & 0xFF000000L;
        lIpAddress += ((long) Integer.parseInt(st.nextToken()) << 16) & 0x00FF0000;
        lIpAddress += ((long) Integer.parseInt(st.nextToken()) << 8) & 0x0000FF00;
        lIpAddress += ((long) Integer.parseInt(st.nextToken()) << 0) & 0x000000FF;
        return lIpAddress;
    }

    public static long getLong(byte[] abyIpAddress) throws ExceptionInvalidArgument
    {
        if (!isValid(abyIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        long lIpAddress = 0;
        // Bytes are signed, so a -64 widened and shifted becomes 0xFFFFFFFFC0000000; the mask
        // keeps only 0xC0000000, and the masks on the next lines strip sign bits the same way.
        lIpAddress += ((long) abyIpAddress[0] << 24) & 0xFF000000L;
        lIpAddress += ((long) abyIpAddress[1] << 16) & 0x00FF0000;
        lIpAddress += ((long) abyIpAddress[2] << 8) & 0x0000FF00;
        lIpAddress += ((long) abyIpAddress[3] << 0) & 0x000000FF;
        return lIpAddress;
    }

    public static String getNetworkAddress(String szIpAddress, String szNetmask) throws ExceptionInvalidArgument
    {
        return getString(getLong(szIpAddress) & getLong(szNetmask));
    }

    public static String getHostAddress(String szIpAddress, String szNetmask) throws ExceptionInvalidArgument
    {
        return getString(getLong(szIpAddress) & (getLong(szNetmask) ^ 0xFFFFFFFFl));
    }

    public static String getFirstAddressOnNetwork(String szIpAddress, String szNetmask) throws ExceptionInvalidArgument
    {
        return getString((getLong(szIpAddress) & getLong(szNetmask)) + 1);
    }

    public static String getLastAddressOnNetwork(String szIpAddress, String szNetmask) throws ExceptionInvalidArgument
    {
        long lIpAddress = getLong(szIpAddress);
        long lNetmask = getLong(szNetmask);
        return getString((lIpAddress & lNetmask | (lNetmask ^ 0xFFFFFFFFl)) - 1);
    }

    public static String getBroadcastAddress(String szIpAddress, String szNetmask) throws ExceptionInvalidArgument
    {
        long lIpAddress = getLong(szIpAddress);
        long lNetmask = getLong(szNetmask);
        return getString(lIpAddress & lNetmask | (lNetmask ^ 0xFFFFFFFFl));
    }

    public static long getNetworkAddress(long lIpAddress, long lNetmask) throws ExceptionInvalidArgument
    {
        if (!isValid(lIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        if (!isValid(lNetmask))
        {
            throw new ExceptionInvalidArgument();
        }
        return lIpAddress & lNetmask;
    }

    public static long getHostAddress(long lIpAddress, long lNetmask) throws ExceptionInvalidArgument
    {
        if (!isValid(lIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        if (!isValid(lNetmask))
        {
            throw new ExceptionInvalidArgument();
        }
        // XOR with 0xFFFFFFFF inverts only the low 32 bits, so the mask 0xFFFFFF00 becomes 0xFF.
        return lIpAddress & (lNetmask ^ 0xFFFFFFFFl);
    }

    public static long getFirstAddressOnNetwork(long lIpAddress, long lNetmask) throws ExceptionInvalidArgument
    {
        if (!isValid(lIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        if (!isValid(lNetmask))
        {
            throw new ExceptionInvalidArgument();
        }
        // The result is not range-checked: with address and mask both 0xFFFFFFFF this returns
        // 0x100000000.
        return (lIpAddress & lNetmask) + 1;
    }

    public static long getLastAddressOnNetwork(long lIpAddress, long lNetmask) throws ExceptionInvalidArgument
    {
        if (!isValid(lIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        if (!isValid(lNetmask))
        {
            throw new ExceptionInvalidArgument();
        }
        // The result is not range-checked either: address 0 with mask 0xFFFFFFFF returns -1.
        return (lIpAddress & lNetmask | (lNetmask ^ 0xFFFFFFFFl)) - 1;
    }

    public static long getBroadcastAddress(long lIpAddress, long lNetmask) throws ExceptionInvalidArgument
    {
        if (!isValid(lIpAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        if (!isValid(lNetmask))
        {
            throw new ExceptionInvalidArgument();
        }
        // For example, 0xC0A8014D with 0xFFFFFF00 gives 0xC0A801FF.
        return lIpAddress & lNetmask | (lNetmask ^ 0xFFFFFFFFl);
    }

    /**
     * The byte forms validate length through getLong(byte[]) and return a new 4-byte array built
     * by getBytes(long).
     */
    public static byte[] getNetworkAddress(byte[] abyIpAddress, byte[] abyNetmask) throws ExceptionInvalidArgument
    {
        return getBytes(getLong(abyIpAddress) & getLong(abyNetmask));
    }

    public static byte[] getHostAddress(byte[] abyIpAddress, byte[] abyNetmask) throws ExceptionInvalidArgument
    {
        return getBytes(getLong(abyIpAddress) & (getLong(abyNetmask) ^ 0xFFFFFFFFl));
    }

    public static byte[] getFirstAddressOnNetwork(byte[] abyIpAddress, byte[] abyNetmask) throws ExceptionInvalidArgument
    {
        return getBytes((getLong(abyIpAddress) & getLong(abyNetmask)) + 1);
    }

    public static byte[] getLastAddressOnNetwork(byte[] abyIpAddress, byte[] abyNetmask) throws ExceptionInvalidArgument
    {
        long lIpAddress = getLong(abyIpAddress);
        long lNetmask = getLong(abyNetmask);
        return getBytes((lIpAddress & lNetmask | (lNetmask ^ 0xFFFFFFFFl)) - 1);
    }

    public static byte[] getBroadcastAddress(byte[] abyIpAddress, byte[] abyNetmask) throws ExceptionInvalidArgument
    {
        long lIpAddress = getLong(abyIpAddress);
        long lNetmask = getLong(abyNetmask);
        return getBytes(lIpAddress & lNetmask | (lNetmask ^ 0xFFFFFFFFl));
    }
}

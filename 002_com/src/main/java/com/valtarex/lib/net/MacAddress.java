/*
 * Holds a 6-byte MAC address and converts it between bytes and text of six two-digit hex groups
 * joined by ':' or '-'. Text is checked against a pattern before it is parsed. Output is uppercase
 * with ':' separators.
 */
package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MacAddress
{
    /**
     * Both constructors replace this initial array.
     */
    private byte[] m_abyMacAddress = new byte[6];
    /**
     * Six hex pairs, the first five each followed by ':' or '-', matched case-insensitively. The
     * pattern is anchored at both ends, so find() tests the whole string.
     */
    private static final Pattern m_pattern = Pattern.compile("^([0-9A-F][0-9A-F][:-]){5}[0-9A-F][0-9A-F]$", Pattern.CASE_INSENSITIVE);
    private static final String m_szInValidAddress = "00:00:00:00:00:00";

    /**
     * Checks only the text format, so "00:00:00:00:00:00" is accepted here, while the byte-array
     * constructor rejects all-zero bytes.
     */
    public MacAddress(String szMacAddress) throws ExceptionInvalidArgument
    {
        m_abyMacAddress = getBytes(szMacAddress);
    }

    public MacAddress(byte[] abyMacAddress) throws ExceptionInvalidArgument
    {
        if (!isValid(abyMacAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        // Keeps the caller's array itself, not a copy, and getBytes returns that same array.
        m_abyMacAddress = abyMacAddress;
    }

    public String getString()
    {
        try
        {
            return getString(m_abyMacAddress);
        }
        catch (ExceptionInvalidArgument e)
        {
            return "";
        }
    }

    public byte[] getBytes()
    {
        return m_abyMacAddress;
    }

    /******************************** Static Functions ********************************/
    public static boolean isValid(String szMacAddress)
    {
        // The length test is a quick pre-check; the pattern alone already fixes the length at 17.
        if (szMacAddress == null || szMacAddress.length() != 17)
        {
            return false;
        }
        try
        {
            if (!m_pattern.matcher(szMacAddress).find())
            {
                return false;
            }
        }
        catch (PatternSyntaxException pse)
        {
            return false;
        }
        return true;
    }

    public static boolean isValid(byte[] abyMacAddress)
    {
        try
        {
            // Rejects an all-zero address by comparing its formatted text with m_szInValidAddress.
            // The length was tested first, so getString does not throw here.
            if (abyMacAddress == null || abyMacAddress.length != 6 || getString(abyMacAddress).equals(m_szInValidAddress))
            {
                return false;
            }
        }
        catch (ExceptionInvalidArgument e)
        {
            return false;
        }
        return true;
    }

    public static String getString(byte[] abyMacAddress) throws ExceptionInvalidArgument
    {
        if (abyMacAddress == null || abyMacAddress.length != 6)
        {
            throw new ExceptionInvalidArgument();
        }
        StringBuffer szBuf = new StringBuffer();
        for (int iIndex = 0; iIndex < abyMacAddress.length; ++iIndex)
        {
            // toHexString gives a single digit for values below 16, so 0x0A is padded to "0A".
            // Masking turns the byte -1 into "ff", which is then uppercased to "FF".
            String sz = Integer.toHexString( abyMacAddress[iIndex] & 0xFF );
            if (sz.length() == 1)
            {
                sz = "0" + sz;
            }
            szBuf.append(sz.toUpperCase());
            szBuf.append(":");
        }
        // remove last ":"
        szBuf.setLength(szBuf.length() - 1);
        return szBuf.toString();
    }

    public static byte[] getBytes(String szMacAddress) throws ExceptionInvalidArgument
    {
        if (!isValid(szMacAddress))
        {
            throw new ExceptionInvalidArgument();
        }
        String szDelimiter = ":";
        // Chooses the separator from the third character, which the pattern requires to be ':' or
        // '-'.
        if ( szMacAddress.charAt(2) == '-' )
        {
            szDelimiter = "-";
        }
        StringTokenizer st = new StringTokenizer(szMacAddress, szDelimiter);
        byte[] abyMacAddress = new byte[6];
        // Each pair is parsed in base 16, and values above 0x7F wrap to negative bytes; "FF"
        // becomes -1.
        abyMacAddress[0] = (byte) Integer.parseInt(st.nextToken(), 16);
        abyMacAddress[1] = (byte) Integer.parseInt(st.nextToken(), 16);
        abyMacAddress[2] = (byte) Integer.parseInt(st.nextToken(), 16);
        abyMacAddress[3] = (byte) Integer.parseInt(st.nextToken(), 16);
        abyMacAddress[4] = (byte) Integer.parseInt(st.nextToken(), 16);
        abyMacAddress[5] = (byte) Integer.parseInt(st.nextToken(), 16);
        return abyMacAddress;
    }
    
    public String toString()
    {
        return getString();
    }
}

/*
 * Keeps a marker for an accepted certificate in persistent properties and formats byte arrays as
 * hex text. storeCertHash writes the hash as a decimal string under "trustcert", and
 * isAnyCertStored only checks that this key holds a non-empty value. hexDump builds rows using
 * formatInt for the offset and toHexString for the bytes.
 */
package com.valtarex.app.security;

import com.valtarex.app.properties.AppProperties;

/**
 * This class is just provide util methods to stored the accepted certificate.
 */
public class CertUtil
{
    private final static String TRACE_CONTEXT = "CertTrustManager";
    public final static String HEX = "0123456789abcdef";

    public CertUtil()
    {
        // do nothing.
    }

    public void storeCertHash(int certHashValue)
    {
        // save the hash code of the certificate
        AppProperties.savePersistentData("trustcert", new Integer(certHashValue).toString());
    }

    public boolean isAnyCertStored()
    {
        // get the stored cert hash code
        String aCertHash = AppProperties.getPersistentData("trustcert", "");
        if (aCertHash.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String hexDump(byte[] bytes, int offset, int length, String indent)
    {
        String newLine = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer();
        // Each row covers up to 16 bytes, and the last row takes whatever remains.
        for (int j = 0; j < length; j += 16) {
            buf.append(indent);
            String offset_string = formatInt(j + offset, 16, 8);
            buf.append(offset_string);
            buf.append("  ");
            String c = toHexString(bytes, j + offset, Math.min(16, length - j), ' ');
            buf.append(c);
            // i starts at c.length(), so each row is padded with spaces to column 56; a full
            // 16-byte row is 47 characters and gets 9 spaces.
            for (int i = 56 - (56 - c.length()); i < 56; i++) {
                buf.append(" ");
            }
            for (int i = 0; i < Math.min(16, length - j); i++) {
                // Printable ASCII from 0x20 to 0x7E shows as itself, and any other byte shows as a
                // dot.
                if ((bytes[j+offset+i] & 0xff) >= 0x20 && (bytes[j+offset+i] & 0xff) <= 0x7E) {
                    buf.append((char)(bytes[j+offset+i] & 0xff));
                } else {
                    buf.append('.');
                }
            }
            buf.append(newLine);
        }
        return buf.toString();
    }

    public static String hexDump(byte[] bytes, String indent)
    {
        return hexDump(bytes, 0, bytes.length, indent);
    }

    public static String formatInt(int val, int base, int width)
    {
        String valString = Integer.toString(val, base);
        StringBuffer res = new StringBuffer();
        // Zero-pads on the left only: formatInt(32, 16, 8) gives "00000020", and a value longer
        // than width is not cut short.
        for (int i = 0; i < width - valString.length(); i++) {
            res.append("0");
        }
        res.append(valString);
        return res.toString();
    }

    public static String toHexString(byte[] block, int sindex, int len, char divider)
    {
        StringBuffer buf = new StringBuffer();
        for (int j = 0; j < len; j++) {
            // The byte is sign-extended to an int before the shift, but the 0xF mask keeps just
            // the high nibble, so (byte)0xAB gives "ab".
            buf.append(HEX.charAt((block[j+sindex] >>> 4) & 0x00F));
            buf.append(HEX.charAt(block[j+sindex] & 0x00F));
            if (j < len - 1) {
                buf.append(divider);
            }
        }
        return buf.toString();
    }
}

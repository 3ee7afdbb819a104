/*
 * A stand-in for the JPCSC library (Java front of the PC/SC smart-card service), with the members
 * AscpSession calls. It stands for one local card reader that holds no card: waiting for a card
 * times out, and connecting to one fails.
 */
package com.linuxnet.jpcsc;

/** APDU helpers. */
public class Apdu
{
    /** Bytes as hex pairs separated by spaces, e.g. "3B 8F 80". */
    public static String ba2s(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}

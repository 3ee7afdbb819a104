/*
 * A stand-in for the JPCSC library (Java front of the PC/SC smart-card service), with the members
 * AscpSession calls. It stands for one local card reader that holds no card: waiting for a card
 * times out, and connecting to one fails.
 */
package com.linuxnet.jpcsc;

/** PC/SC constants, with the values of the PC/SC specification. */
public class PCSC
{
    public static final int SCOPE_SYSTEM = 2;
    public static final int SHARE_EXCLUSIVE = 1;
    public static final int SHARE_SHARED = 2;
    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;
    public static final int LEAVE_CARD = 0;
    public static final int UNPOWER_CARD = 2;
}

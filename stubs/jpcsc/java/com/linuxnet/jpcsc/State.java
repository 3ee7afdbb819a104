/*
 * A stand-in for the JPCSC library (Java front of the PC/SC smart-card service), with the members
 * AscpSession calls. It stands for one local card reader that holds no card unless a test puts one
 * in (Context.insertCard). The inserted card answers SELECT (00 A4) with 90 00, GET CHALLENGE
 * (00 84) with random bytes and 90 00, and any other instruction with 6D 00 (not supported).
 */
package com.linuxnet.jpcsc;

/** A reader's state: the answer-to-reset of the card in it. */
public class State
{
    public byte[] rgbAtr;

    State(byte[] atr)
    {
        rgbAtr = atr;
    }
}

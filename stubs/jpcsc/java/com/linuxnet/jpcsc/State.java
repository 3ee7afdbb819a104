/*
 * A stand-in for the JPCSC library (Java front of the PC/SC smart-card service), with the members
 * AscpSession calls. It stands for one local card reader that holds no card: waiting for a card
 * times out, and connecting to one fails.
 */
package com.linuxnet.jpcsc;

/** A reader's state: the answer-to-reset of the card in it. No card, so no State is made. */
public class State
{
    public byte[] rgbAtr;
}

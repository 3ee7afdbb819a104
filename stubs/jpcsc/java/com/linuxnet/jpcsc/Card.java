/*
 * A stand-in for the JPCSC library (Java front of the PC/SC smart-card service), with the members
 * AscpSession calls. It stands for one local card reader that holds no card: waiting for a card
 * times out, and connecting to one fails.
 */
package com.linuxnet.jpcsc;

/** A connection to the card in a reader. The stand-in reader holds none: Connect makes no Card. */
public class Card
{
    public int getProto()
    {
        throw new IllegalStateException("no card");
    }

    public void setT0GetResponse(boolean on)
    {
        throw new IllegalStateException("no card");
    }

    public void Reconnect(int shareMode, int protocol, int disposition)
    {
        throw new IllegalStateException("no card");
    }

    public void Disconnect(int disposition)
    {
        throw new IllegalStateException("no card");
    }

    public byte[] Transmit(byte[] data, int offset, int length)
    {
        throw new IllegalStateException("no card");
    }
}

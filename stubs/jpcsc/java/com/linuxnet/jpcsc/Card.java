/*
 * A stand-in for the JPCSC library (Java front of the PC/SC smart-card service), with the members
 * AscpSession calls. It stands for one local card reader that holds no card unless a test puts one
 * in (Context.insertCard). The inserted card answers SELECT (00 A4) with 90 00, GET CHALLENGE
 * (00 84) with random bytes and 90 00, and any other instruction with 6D 00 (not supported).
 */
package com.linuxnet.jpcsc;

import java.security.SecureRandom;

/** A connection to the card in the stand-in reader. */
public class Card
{
    int proto;
    boolean connected = true;
    boolean t0GetResponse = true;

    Card(int proto)
    {
        this.proto = proto;
    }

    public int getProto()
    {
        return proto;
    }

    public void setT0GetResponse(boolean on)
    {
        t0GetResponse = on;
    }

    public void Reconnect(int shareMode, int protocol, int disposition)
    {
        check();
        proto = protocol;
    }

    public void Disconnect(int disposition)
    {
        connected = false;
    }

    /** Sends a command APDU (CLA INS P1 P2 [Lc data] [Le]) and returns the response APDU. */
    public byte[] Transmit(byte[] data, int offset, int length)
    {
        check();
        if (length < 4) {
            return new byte[] { 0x67, 0x00 };
        }
        int ins = data[offset + 1] & 0xFF;
        if (ins == 0xA4) {
            return new byte[] { (byte) 0x90, 0x00 };
        }
        if (ins == 0x84) {
            int le = length > 4 ? data[offset + 4] & 0xFF : 0;
            byte[] r = new byte[(le == 0 ? 256 : le) + 2];
            byte[] challenge = new byte[r.length - 2];
            new SecureRandom().nextBytes(challenge);
            System.arraycopy(challenge, 0, r, 0, challenge.length);
            r[r.length - 2] = (byte) 0x90;
            return r;
        }
        return new byte[] { 0x6D, 0x00 };
    }

    void check()
    {
        if (!connected || Context.insertedAtr == null) {
            throw new IllegalStateException("card removed");
        }
    }
}

/*
 * A stand-in for the JPCSC library (Java front of the PC/SC smart-card service), with the members
 * AscpSession calls. It stands for one local card reader that holds no card unless a test puts one
 * in (Context.insertCard). The inserted card answers SELECT (00 A4) with 90 00, GET CHALLENGE
 * (00 84) with random bytes and 90 00, and any other instruction with 6D 00 (not supported).
 */
package com.linuxnet.jpcsc;

/** A PC/SC context: the one stand-in reader, and the card a test may put in it. */
public class Context
{
    public static final String READER_NAME = "Stand-in Reader 0";

    static volatile byte[] insertedAtr;

    boolean established;

    /** Puts a card with the given answer-to-reset into the reader. */
    public static void insertCard(byte[] atr)
    {
        insertedAtr = atr;
    }

    public static void removeCard()
    {
        insertedAtr = null;
    }

    public void EstablishContext(int scope, String reserved1, String reserved2)
    {
        established = true;
    }

    public String[] ListReaders()
    {
        if (!established) {
            throw new IllegalStateException("context not established");
        }
        return new String[] { READER_NAME };
    }

    /** The reader's state if a card is in it within timeoutMillis, else null. */
    public State WaitForCard(String reader, int timeoutMillis)
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (READER_NAME.equals(reader)) {
            byte[] atr = insertedAtr;
            if (atr != null) {
                return new State(atr);
            }
            if (System.currentTimeMillis() >= end) {
                break;
            }
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    public Card Connect(String reader, int shareMode, int protocols)
    {
        if (!READER_NAME.equals(reader) || insertedAtr == null) {
            throw new IllegalStateException("no card in reader " + reader);
        }
        return new Card((protocols & PCSC.PROTOCOL_T1) != 0 ? PCSC.PROTOCOL_T1 : PCSC.PROTOCOL_T0);
    }
}

/*
 * A stand-in for the JPCSC library (Java front of the PC/SC smart-card service), with the members
 * AscpSession calls. It stands for one local card reader that holds no card: waiting for a card
 * times out, and connecting to one fails.
 */
package com.linuxnet.jpcsc;

/** A PC/SC context: the one stand-in reader, which holds no card. */
public class Context
{
    public static final String READER_NAME = "Stand-in Reader 0";

    boolean established;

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

    /** Waits timeoutMillis for a card in the reader; none comes, so null. */
    public State WaitForCard(String reader, int timeoutMillis)
    {
        if (READER_NAME.equals(reader)) {
            try {
                Thread.sleep(timeoutMillis);
            }
            catch (InterruptedException e) {
            }
        }
        return null;
    }

    public Card Connect(String reader, int shareMode, int protocols)
    {
        throw new IllegalStateException("no card in reader " + reader);
    }
}

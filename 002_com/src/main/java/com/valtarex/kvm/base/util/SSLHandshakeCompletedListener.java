package com.valtarex.kvm.base.util;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * This listener will be notified by the socket after the SSL handshake has completed.
 */
public class SSLHandshakeCompletedListener implements HandshakeCompletedListener
{
    /**
     * Has the SSL handshake completed?
     */
    boolean m_bHandshakeCompleted = false;

    /**
     * This event will be called after the SSL handshake has completed.
     */
    public void handshakeCompleted(HandshakeCompletedEvent event)
    {
        setHandshakeCompleted(true);
    }

    /**
     * Synchronized together with isHandshakeCompleted, so a thread polling the flag sees the value
     * written by the thread that delivers the handshake event.
     */
    synchronized void setHandshakeCompleted(boolean completed)
    {
        m_bHandshakeCompleted = completed;
    }

    /**
     * Checks to see if the SSL handshake has completed.
     * 
     * @return true if the SSL handshake has completed.
     */
    public synchronized boolean isHandshakeCompleted()
    {
        return m_bHandshakeCompleted;
    }
}

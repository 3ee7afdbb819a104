/*
 * Records whether a TLS handshake has finished, so a thread can poll isHandshakeCompleted() after
 * this listener is registered with an SSL socket.
 */
package com.valtarex.protocol.ssl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

// Listener to find out if the handshake was completed
public class SSLHandshakeCompletedListener implements
        HandshakeCompletedListener
{
    /**
     * Set from the handshake callback thread and read by pollers, so access goes through the
     * synchronized methods below.
     */
    boolean m_bHandshakeCompleted = false;

    public void handshakeCompleted(HandshakeCompletedEvent event)
    {
        setHandshakeCompleted(true);
    }

    synchronized void setHandshakeCompleted(boolean bHandshakeCompleted)
    {
        m_bHandshakeCompleted = bHandshakeCompleted;
    }

    public synchronized boolean isHandshakeCompleted()
    {
        return m_bHandshakeCompleted;
    }
}

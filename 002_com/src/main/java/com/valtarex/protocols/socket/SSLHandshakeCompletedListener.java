package com.valtarex.protocols.socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * This class only provides one simple method, isHandshakeCompleted.
 * The SSLSocket reports the end of the handshake via an event; this
 * listener records that event so callers can check whether the
 * handshake has completed.
 */
public class SSLHandshakeCompletedListener implements HandshakeCompletedListener {

    // declare class instance variables
    boolean m_bHandshakeCompleted = false;

    // This method is called in response to the handshakeCompleted 
    // event action. Upon completion of handshaking we change the 
    // status of the m_bHandshakeCompleted variable to reflect the 
    // condition. 
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        // The event contents are ignored; only the fact that the handshake finished is recorded.
        setHandshakeCompleted(true);
    }

    /**
     * Sets the Handshake Completed flag.
     * 
     * @param bHandshakeCompleted true if handshake is complete
     */
    synchronized void setHandshakeCompleted(boolean bHandshakeCompleted) {
        // Synchronized so a flag written on the handshake thread is seen by threads polling
        // isHandshakeCompleted.
        this.m_bHandshakeCompleted = bHandshakeCompleted;
    }

    /**
     * Returns a flag indicating whether the handshake process is completed 
     * for this SSLSocket or not.
     * 
     * @return true if handshake is already complete
     */
    synchronized public boolean isHandshakeCompleted() {
        // Stays false until handshakeCompleted has fired; nothing in this class sets it back.
        return m_bHandshakeCompleted;
    }
}

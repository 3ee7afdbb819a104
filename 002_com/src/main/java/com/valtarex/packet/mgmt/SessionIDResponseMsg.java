/*
 * Response packet of type 0x1FA6 carrying a session ID, with the packet length fixed at 14 by both
 * constructors.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.ResponsePacket;

public class SessionIDResponseMsg extends ResponsePacket {
    
    int sessionID;
    int timeout;
    public SessionIDResponseMsg(int sessionID) {
        super(0x1FA6);
        m_packetLength = 14;
        this.sessionID = sessionID;
    }
    
    /**
     * Also records a timeout; with the one-argument constructor the timeout stays 0.
     */
    public SessionIDResponseMsg(int sessionID, int timeOut) {
        super(0x1FA6);
        m_packetLength = 14;
        this.sessionID = sessionID;
        this.timeout = timeOut;
          
    }
    
    public byte[] getPayload() {
        return null;
    }

    public String getDisplayString() {
       StringBuffer buf = new StringBuffer();
        buf.append("SessionIDResponse");
        return buf.toString();
    }

    public int getSessionID() {
        return sessionID;
    }

    /**
     * Replaces the ID given at construction; the packet length stays 14.
     */
    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }
}

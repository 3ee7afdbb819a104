/*
 * Base for mouse packets that keeps a base type, an x/y location and a send-pending flag, and
 * merges a newer packet into this one through combineWith.
 */
package com.valtarex.packet.kvm;

import java.io.IOException;

public abstract class AbstractMousePacket implements MousePacket {
    protected int m_requestType;
    protected int m_xCoordinate;
    protected int m_yCoordinate;
    protected boolean m_relativeMouseCoordinates = false;
    public boolean m_sendPending;

    public AbstractMousePacket(int baseType) {
        m_requestType = baseType;
    }

    /**
     * In relative mode the coordinates add, so (3,4) combined with (1,-2) gives (4,2); otherwise
     * the newer coordinates replace these. Relative mode is off unless a subclass sets the flag,
     * and the result is always true.
     */
    public boolean combineWith(MousePacket mousePkt) {
        if (m_relativeMouseCoordinates) {
            // combine by adding the two together
            setLocation(getX() + mousePkt.getX(), getY() + mousePkt.getY());
        }
        else {
            // combine by replacing the old coordinates with the new ones
            setLocation(mousePkt.getX(), mousePkt.getY());
        }
        return true;
    }

    public void setIsSendPending(boolean isSendPending) {
        m_sendPending = isSendPending;
    }

    public boolean isSendPending() {
        return m_sendPending;
    }

    public void setData(byte[] header, byte[] payload) throws IOException {
        // Passes the full payload length on to the three-argument setData, which subclasses
        // implement.
        setData(header, payload, payload.length);
    }
    
    public int getBaseType() {
        return m_requestType;
    }
    
    public void setBaseType(int baseType) {
        m_requestType = baseType;
    }
    
    public int getX() {
        return m_xCoordinate;
    }

    public int getY() {
        return m_yCoordinate;
    }

    public void setLocation(int x, int y) {
        m_xCoordinate = x;
        m_yCoordinate = y;
    }
}

package com.valtarex.kvm.base.protocol;

import java.io.IOException;

/**
 * The <code>AbstractMousePacket</code> class provides methods needed to handle mouse events.
 */
public abstract class AbstractMousePacket implements MousePacket
{
    /**
     * Mouse packet base with location, request type and pending flag; subclasses supply the header
     * and payload bytes.
     */
    protected int m_requestType;

    protected int m_xCoordinate;

    protected int m_yCoordinate;

    public boolean m_sendPending;

    /**
     * When true, coordinates are deltas, so combining must add them; when false they are absolute
     * and the newest value replaces the old.
     */
    protected boolean m_relativeMouseCoordinates = false;

    /**
     * Creates a new packet for mouse events.
     * 
     * @param requestType
     */
    public AbstractMousePacket(int requestType)
    {
        m_requestType = requestType;
    }

    /**
     * Combines the location of the given packet into this one.
     * 
     * @param mousePacket
     *            The mousePacket to combine with
     * 
     * @return boolean
     */
    public boolean combineWith(MousePacket mousePacket)
    {
        // Relative example: a pending (3, -2) combined with (1, 4) becomes (4, 2).
        if(m_relativeMouseCoordinates)
        {
            int xRelative = getX() + mousePacket.getX();
            int yRelative = getY() + mousePacket.getY();
            
            setLocation(xRelative , yRelative);
        }
        else
        {
            setLocation(mousePacket.getX(), mousePacket.getY());
        }

        // Always returns true, so a pending packet of the same type absorbs the new one.
        return true;
    }

    /**
     * Returns the BaseType.
     * 
     * @return int
     */
    public int getBaseType()
    {
        return m_requestType;
    }

    /**
     * Sets the mouse request type.
     * 
     * @param baseType
     *            The baseType to set
     */
    public void setBaseType(int baseType)
    {
        m_requestType = baseType;
    }

    /**
     * Returns the X.
     * 
     * @return int
     */
    public int getX()
    {
        return m_xCoordinate;
    }

    /**
     * Returns thr Y coordinate.
     * 
     * @return int
     */
    public int getY()
    {
        return m_yCoordinate;
    }

    /**
     * Returns the pending sent status.
     * 
     * @return boolean
     */
    public boolean isSendPending()
    {
        return m_sendPending;
    }

    /**
     * Sets the location for the mouse event.
     * 
     * @param xCoordinate
     *            The xCoordinate to set
     * @param yCoordinate
     *            The yCoordinate to set
     */
    public void setLocation(int xCoordinate, int yCoordinate)
    {
        m_xCoordinate = xCoordinate;
        m_yCoordinate = yCoordinate;
    }

    /**
     * Sets the pending sent status.
     * 
     * @param isSend
     *            The isSend to set
     */
    public void setIsSendPending(boolean isSend)
    {
        m_sendPending = isSend;
    }

    /**
     * Sets the mouse event data.
     * 
     * @param header
     *            The header to set
     * @param data
     *            The data to set
     * 
     * @throws IOException
     */
    public void setData(byte[] header, byte[] data) throws IOException
    {
        // Delegates with the full array length; the three-argument setData is left for subclasses
        // to supply.
        setData(header, data, data.length);
    }
}

package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.protocol.AbstractMousePacket;
import com.valtarex.kvm.base.protocol.MousePacket;

import java.io.IOException;

/**
 * Mouse data request is used to send mouse packet data to target
 */
public class MouseDataRequest extends AbstractMousePacket implements MousePacket
{
    /**
     * Creates a mouse data packet
     */
    public MouseDataRequest()
    {
        // The number passed to super differs by constructor (63 here, 51 for the x, y form), but
        // getPacketId always returns 0 and the header id is fixed at 513.
        super(63);
    }

    /**
     * Creates a mode data packet
     * 
     * @param xCoordinate the x coordinate
     * @param yCoordinate the y coordinate
     */
    public MouseDataRequest(int xCoordinate, int yCoordinate)
    {
        // This form leaves the button at 0.
        super(51);
        m_xCoordinate = xCoordinate;
        m_yCoordinate = yCoordinate;
        m_wheelDelta = 0;
    }

    /**
     * Creates a mode data packet
     * 
     * @param xCoordinate the x coordinate
     * @param yCoordinate the y coordinate
     * @param wheelDelta the number of clicks for the mouse wheel movement
     * @param button the pressed mouse button
     */
    public MouseDataRequest(int xCoordinate, int yCoordinate, int wheelDelta,
            int button)
    {
        super(63);
        m_xCoordinate = xCoordinate;
        m_yCoordinate = yCoordinate;
        m_wheelDelta = wheelDelta;
        m_button = button;
    }

    /**
     * Creates a mode data packet
     * 
     * @param xCoordinate the x coordinate
     * @param yCoordinate the y coordinate
     * @param wheelDelta the number of clicks for the mouse wheel movement
     * @param button the pressed mouse button
     * @param packetId  packet id
     */
    public MouseDataRequest(int xCoordinate, int yCoordinate, int wheelDelta,
            int button, int packetId)
    {
        super(packetId);
        m_xCoordinate = xCoordinate;
        m_yCoordinate = yCoordinate;
        m_wheelDelta = wheelDelta;
        m_button = button;
    }

    /**
     * Returns packet ID
     * 
     * @return packet ID
     */
    public int getPacketId()
    {
        return 0;
    }

    /**
     * Returns true is packet ack is requested
     * 
     * @return true if packet ack is requested
     */
    public boolean isAckRequested()
    {
        return false;
    }

    /**
     * Returns the packet header
     *
     * @return the packet header
     */
    public byte[] getHeader()
    {
        // The header is always built with id 513 and length 16, whatever value went to super.
        return AvspPacket.getHeader(513, 16);
    }

    /**
     * The payload is the combination of button, x coordinate, y coordinate
     * and the wheel delta information.
     *
     * @return the payload
     */
    public byte[] getPayload()
    {
        byte[] result = new byte[8];

        result[0] = 0;
        result[1] = (byte) (m_button & 0xff);
        int x = getX();
        // Negative absolute coordinates are clamped to 0 before they are written as big-endian
        // 16-bit values. A value above 65535 keeps only its low 16 bits.
        if (x < 0)
        {
            x = 0;
        }
        result[2] = (byte) ((x >> 8) & 0xff);
        result[3] = (byte) (x & 0xff);
        int y = getY();
        if (y < 0)
        {
            y = 0;
        }
        result[4] = (byte) ((y >> 8) & 0xff);
        result[5] = (byte) (y & 0xff);
        // The wheel delta is not clamped, so a negative delta is written as two's complement, for
        // example -1 becomes 0xFF 0xFF.
        int wd = m_wheelDelta;
        result[6] = (byte) ((wd >> 8) & 0xff);
        result[7] = (byte) (wd & 0xff);
        return result;
    }

    /**
     * Sets the data by setting the button number, x and y coordinates along
     * with the wheel delta information.
     * @param header the header
     * @param payload the payload
     * @param length the length
     * @throws IOException if error occurs
     */
    public void setData(byte[] header, byte[] payload, int length) throws IOException
    {
        // Byte 1 is sign-extended, so button values of 128 and over read back as negative.
        m_button = payload[1];
        m_xCoordinate = AvspPacket.getShort(payload, 2);
        m_yCoordinate = AvspPacket.getShort(payload, 4);
        m_wheelDelta = AvspPacket.getShort(payload, 6);
    }

    /**
     * Returns the display string.
     *
     * @return display string
     */
    public String getDisplayString()
    {
        return "Mouse Data Request";
    }

    /**
     * Returns total length
     *
     * @return total length
     */
    public int getTotalLength()
    {
        return 16;
    }

    /** The packet id. */
    int m_packetId;
    /** The number of clicks for scrolling the wheel. */
    int m_wheelDelta;
    /** The pressed button. */
    int m_button;
}

/*
 * Encodes a relative mouse event: every constructor sets m_relativeMouseCoordinates, and
 * getPayload puts the button, x, y and wheel deltas into a 16-byte packet of type 0x0209 that
 * setData decodes back. Unlike the absolute request, negative coordinates are sent as two's
 * complement, since movement can go in either direction.
 */
package com.valtarex.packet.avsp;

import com.valtarex.packet.kvm.AbstractMousePacket;
import com.valtarex.packet.kvm.MousePacket;

import java.io.IOException;

/*
  This mouse packet sends mouse data in relative (or delta) form.
  i.e. if the actual position on screen is (x, y) and the
  mouse is moved to (x+1, y+1) then this packet sends a
  (1,1) value for (X_COORD,Y_COORD)
  
  Payload layout:
  +-------+-------+-------+-------+-------+-------+-------+-------+
  |     P_ID      |    button     |          X_COORD             | 0x0003
  +-------+-------+-------+-------+-------+-------+-------+-------+
  |     Y_COORD                   |    W_COORD                   | 0x0007
  +-------+-------+-------+-------+-------+-------+-------+-------+

*/

public class MouseDeltaRequest extends AbstractMousePacket implements MousePacket {
    int     m_packetId;
    int     m_wheelDelta;
    int     m_button;

    public MouseDeltaRequest() {
    	super(63);
    	// Set in all four constructors, so the inherited flag always marks this packet as
    	// relative.
    	m_relativeMouseCoordinates = true;
    }

    public MouseDeltaRequest(int xCoordinate, int yCoordinate) {
        super(51);
        m_relativeMouseCoordinates = true;
        
        m_xCoordinate = xCoordinate;
        m_yCoordinate = yCoordinate;
        m_wheelDelta = 0;

    }

    public MouseDeltaRequest(int xCoordinate, int yCoordinate, 
            int wheelDelta, int button) {
        super(63);
        m_relativeMouseCoordinates = true;
        
        m_xCoordinate = xCoordinate;
        m_yCoordinate = yCoordinate;
        m_wheelDelta = wheelDelta;
        m_button = button;

    }

    public MouseDeltaRequest(int xCoordinate, int yCoordinate, 
            int wheelDelta, int button, int packetId) {
        super(packetId);
        
        m_relativeMouseCoordinates = true;
        
        m_xCoordinate = xCoordinate;
        m_yCoordinate = yCoordinate;
        m_wheelDelta = wheelDelta;
        m_button = button;

    }

    /**
     * Returns 0 whatever id was given; payload byte 0 is also always 0.
     */
    public int getPacketId() {
        return 0;
    }
	
    public byte[] getHeader() {
        // Type 0x0209 and length 16 are fixed, whatever id went to the superclass constructor.
        return AvspPacket.getHeader(0x0209, 16);
    }

    public byte[] getPayload() {
        int txpos = 0;
        byte p[] = new byte[8];

        p[txpos++] = 0;
        p[txpos++] = (byte) (m_button & 0xff);
     
        int wireX = getX();
        // No clamping: a delta of -3 goes out as 0xFF, 0xFD, and values beyond 16 bits lose their
        // upper bits.
        p[txpos++] = (byte) ( (wireX >> 8) & 0xff );       // MSB first
        p[txpos++] = (byte) ( wireX & 0xff );
        
        int wireY = getY();
        p[txpos++] = (byte) ( (wireY >> 8) & 0xff );
        p[txpos++] = (byte) ( wireY & 0xff );

        // The wheel uses the same high-byte-first, two's-complement encoding as x and y.
        int wireWheel = m_wheelDelta;
        p[txpos++] = (byte) ( (wireWheel >> 8) & 0xff );
        p[txpos++] = (byte) ( wireWheel & 0xff );

        return p;
    }

    public void setData(byte[] packetHdr, byte[] packetData, int dataLength) throws IOException {
        // Decodes the layout getPayload writes: the button from byte 1 as a signed byte, then x, y
        // and wheel from the pairs at 2, 4 and 6.
        m_button = (int) packetData[1];
        m_xCoordinate = AvspPacket.getShort(packetData, 2);
        m_yCoordinate = AvspPacket.getShort(packetData, 4);
        m_wheelDelta = AvspPacket.getShort(packetData, 6);
    }

    public String getDisplayString() {
        return "Mouse Delta Request";
    }

    /**
     * Matches the length in getHeader.
     */
    public int getTotalLength() {
        return 16;
    }
}

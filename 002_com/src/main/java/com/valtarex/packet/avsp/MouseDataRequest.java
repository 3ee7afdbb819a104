/*
 * Encodes an absolute mouse event: getHeader and getPayload put the coordinates, button and wheel
 * into a 16-byte packet of type 0x0201, and setData decodes the same layout back. The coordinates
 * are held in the AbstractMousePacket fields. getPayload reads x and y through getX and getY,
 * clamps negatives to zero and writes every 16-bit field high byte first.
 */
package com.valtarex.packet.avsp;

import com.valtarex.packet.kvm.AbstractMousePacket;
import com.valtarex.packet.kvm.MousePacket;

import java.io.IOException;

/*
  Payload layout:
  +-------+-------+-------+-------+-------+-------+-------+-------+
  |     P_ID      |    button     |         X_COORD              | 0x0003
  +-------+-------+-------+-------+-------+-------+-------+-------+
  |     Y_COORD                   |    W_COORD                   | 0x0007
  +-------+-------+-------+-------+-------+-------+-------+-------+

*/

public class MouseDataRequest extends AbstractMousePacket implements MousePacket
{
    int         m_packetId;
    int         m_wheelDelta;
    int         m_button;

    
    public MouseDataRequest()
    {
        super(63);
    }
    
    public MouseDataRequest(int xCoordinate, int yCoordinate) 
    {
        super(51);
        m_xCoordinate       = xCoordinate;
        m_yCoordinate = yCoordinate;
        m_wheelDelta        = 0;
    }


    public MouseDataRequest(int xCoordinate, int yCoordinate, int wheelDelta, 
            int button) 
    {
        super(63);
        m_xCoordinate       = xCoordinate;
        m_yCoordinate = yCoordinate;
        m_wheelDelta        = wheelDelta;
        m_button            = button;
    }
    
    public MouseDataRequest(int xCoordinate, int yCoordinate, int wheelDelta, 
            int button, int packetId )
    {
        super(packetId );
        m_xCoordinate       = xCoordinate;
        m_yCoordinate = yCoordinate;
        m_wheelDelta        = wheelDelta;
        m_button            = button;
    }

    /**
     * Returns 0 whatever id was passed to a constructor; payload byte 0 is likewise always 0.
     */
    public int getPacketId() {
        return 0;
    }
	
    public byte [] getHeader()
    {
        // Type and length are fixed here, independent of the value passed to the superclass
        // constructor.
        return AvspPacket.getHeader( 0x0201, 16 );
    }

    public byte [] getPayload()
    {   
        int txpos = 0;
        byte [] p = new byte[ 8 ];
        p[txpos++] = 0;
        // Button state occupies byte 1; only its low eight bits are sent.
        p[txpos++] = (byte) (m_button & 0xff);

        // If the X_COORD value is negative, then set it to 0 (zero)
        // on wire.
        
        int wireX = getX();
        // Only negatives are clamped; values above 0xFFFF lose their upper bits, so 70000 goes out
        // as 4464.
        wireX = (wireX < 0) ? 0 : wireX;
        // 1000 (0x03E8) becomes bytes 0x03, 0xE8.
        p[txpos++] = (byte) ((wireX >> 8) & 0xff);      // MSB first
        p[txpos++] = (byte) (wireX & 0xff);


        // If the Y_COORD value is negative, then set it to 0 (zero)
        // on wire.

        int wireY = getY();
        wireY = (wireY < 0) ? 0 : wireY;
        p[txpos++] = (byte) ((wireY >> 8) & 0xff);
        p[txpos++] = (byte) (wireY & 0xff);


        // The wheel is not clamped: -1 goes out as 0xFF, 0xFF in two's complement.
        p[txpos++] = (byte) ((m_wheelDelta >> 8)&0xff);
        p[txpos++] = (byte) (m_wheelDelta & 0xff);

        return p;
    }

    public void setData( byte[] header, byte[] data, int length ) throws IOException
    {
        // Casting the signed byte means buttons 0x80-0xFF decode as negative values.
        m_button      = (int) data[1];
        m_xCoordinate = AvspPacket.getShort (data, 2);
        m_yCoordinate = AvspPacket.getShort (data, 4);
        m_wheelDelta  = AvspPacket.getShort (data, 6);
    }
    
    public String getDisplayString()
    {
        return "Mouse Data Request";
    }
    
    /**
     * Matches the 16 used in getHeader.
     */
    public int getTotalLength()
    {
        return 16;
    }
}

/*
 * Encodes and decodes a keyboard event: a press/release flag in payload byte 1 and a 16-bit key
 * code in bytes 2-3, with the other bytes zero.
 */
package com.valtarex.packet.avsp;

public class KeyboardDataRequest extends AvspPacket
{
    protected int m_keyCode;
    protected boolean m_isKeyPress;

    public KeyboardDataRequest ( )
    {
        super( TYPE_KEYBOARD_DATA );
        setPacketLength( 16 );
    }
    public KeyboardDataRequest ( int keyCode, boolean isKeyPress )
    {
        super( TYPE_KEYBOARD_DATA );
        setPacketLength( 16 );
        m_keyCode = keyCode;
        m_isKeyPress = isKeyPress;
    }
    

    public void setData( byte[] hdr, byte[] data )
    {
        // Byte 1 is read as a key press when it is 0, matching how the payload writes it.
        m_isKeyPress = data[1] == 0;
        // The key code comes from bytes 2-3, the same positions getPayload writes.
        m_keyCode = getShort( data, 2 );
    }

    public byte[] getPayload()
    {
        byte p[] = new byte[ 8 ];
        p[0] = 0;
        p[1] = (byte)((m_isKeyPress) ? 0: 1);
        // The key code goes out high byte first, and only its low 16 bits survive: 0x1234 becomes
        // 0x12, 0x34.
        p[2] = (byte) ((m_keyCode & 0xff00) >> 8);
        p[3] = (byte) (m_keyCode & 0xff);
        p[4] = 0;
        p[5] = 0;
        p[6] = 0;
        p[7] = 0;
        return p;
    }

    public String getDisplayString()
    {
        return "KeyboardDataRequest";
    }

}

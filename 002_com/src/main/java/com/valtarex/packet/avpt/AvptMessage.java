/*
 * A placeholder AVPT packet with an 8-byte zero payload; getPayload and setData only print a
 * message that they should be overridden.
 */
package com.valtarex.packet.avpt;

import java.io.IOException;

public class AvptMessage extends AvptPacket
{
    /**
     * This is an instance field, so a subclass initializer that changes it runs only after the
     * constructor below has already computed m_packetLength using 8.
     */
    protected int MESSAGE_LENGTH = 8;

    public AvptMessage()
    {
        this( 0x9999 );
    }

    public AvptMessage( int eventId )
    {
        super( eventId );
        // The total length is 16, which is the 8-byte AVPT header plus the 8-byte message.
        m_packetLength = HEADER_LENGTH + MESSAGE_LENGTH;
    }

    @Override public byte[] getPayload()
    {
        System.out.println( "AvptMessage.getPayload()"
            + " * * * * * To support AVPT, EXTEND THIS CLASS AND OVERRIDE ME!" );

        return new byte[MESSAGE_LENGTH];
    }

    @Override public void setData( byte[] header, byte[] data ) throws IOException
    {
        System.out.println( "AvptMessage.setData() "
            + " * * * * * * To support AVPT, EXTEND THIS CLASS AND OVERRIDE ME!" );
    }

    public String getDisplayString()
    {
        return "AVPT Message";
    }
}

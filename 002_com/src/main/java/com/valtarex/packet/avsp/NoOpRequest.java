/*
 * A request of packet type 0 that is usable only for its display name: length, header and payload
 * all throw, and setData ignores its input.
 */
package com.valtarex.packet.avsp;

/**
 * No-op request packet.
 */
class NoOpRequest extends RequestPacket
{
	NoOpRequest ()
    {
		super( 0 );
	}

    public void setData( byte [] header, byte [] data )
    {
        
    }
    public int getLength() {
        throw new RuntimeException("Not implemented");
    }
    public byte[] getHeader() {
        throw new RuntimeException("Not implemented");
    }
    public byte[] getPayload() {
        throw new RuntimeException("Not implemented");
    }
    
    public String getDisplayString()
	{
			return "NoOpRequest";
	}
}

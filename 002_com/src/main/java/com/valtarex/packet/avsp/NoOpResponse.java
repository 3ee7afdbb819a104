/*
 * A response of type 0xFFFF with a total length of 0; setData ignores its input and getPayload
 * throws, so it is never encoded.
 */
package com.valtarex.packet.avsp;

/**
 * No-op response packet.
 */
public class NoOpResponse extends ResponsePacket
{
	public NoOpResponse ()
    {
		super( 0xFFFF );
	}

    public void setData(byte[] hdr, byte[] data) {
    }

	public byte[] getPayload() 
    {
		throw new RuntimeException("Not implemented");
    }

	public String getDisplayString() {
		return "NoOpResponse";
	}
	
	public int getTotalLength() {
		return 0;
	}
}

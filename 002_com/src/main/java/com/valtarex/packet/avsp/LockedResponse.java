/*
 * Represents a response with no fields: setData reads nothing and the header and payload builders
 * throw, so it is decoded but cannot be encoded.
 */
package com.valtarex.packet.avsp;

/**
 * Response indicating that the platform is locked.
 */
public class LockedResponse extends ResponsePacket{
	
	public LockedResponse(int packetType) {
		super(packetType);
	}

	public void setData(byte[] hdr, byte[] data) {
	}
	
	public byte[] getHeader() {
		throw new RuntimeException("Not implemented");
	}

	public byte[] getPayload() {
	    throw new RuntimeException("Not implemented");
	}

	public String getDisplayString() {
		return "Locked";
	}


}

/*
 * Response packet that reads nothing from its data and, when processed, only prints a line to
 * standard output.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.AvspKvmSession;

public class ScalingResponse extends ResponsePacket {

	public ScalingResponse(int packetId) {
		super(packetId);
	}

	public void setData(byte[] header, byte[] payload) {
	}

	public void processPacket(AvspKvmSession session)
			throws Exception {
		System.out.println("Scaling response.");
	}

	/**
	 * Both header and payload getters throw, so this packet can only be received, never encoded.
	 */
	public byte[] getHeader() {
		throw new RuntimeException("Not implemented");
	}

	public byte[] getPayload() {
		throw new RuntimeException("Not implemented");
	}

	public String getDisplayString() {		
		return "Scaling";
	}
}

/*
 * Response packet of type 8201 that has no outgoing payload, so getPayload returns null.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.ResponsePacket;

public class InventoryResponseMsg extends ResponsePacket {
	int sessionID;
	int timeout;

	public InventoryResponseMsg() {
		super(8201);
	}

	public byte[] getPayload() {
		return null;
	}

	public String getDisplayString() {
		return "InventoryResponseMsg";
	}

}

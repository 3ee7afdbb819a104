/*
 * Builds an inventory request whose payload carries a JSON description of the client and of the
 * APCP, AVSP and MGMT protocol versions it offers. The JSON is built in the constructor, before
 * getLength or getPayload can run, since both of them use its length.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.RequestPacket;

public class RequestInventory extends RequestPacket {

	private String ClientInventory;
	
	public RequestInventory() {
		super(TYPE_REQUEST_INVENTORY);
		generateClientInventory();
	}

	public String getDisplayString() {
		return "APCP: RequestInventory (Type 0x0201)";
	}

	public int getTotalLength() {
		return getLength();
	}

	public void setData(byte[] header, byte[] payload) {
	}

	public byte[] getHeader() {
		byte[] header = new byte[4];
		int offset = 0;
		header[offset++] = 'A';
		header[offset++] = 'P';
		header[offset++] = 'C';
		header[offset++] = 'P';
		return header;
	}

	public byte[] getPayload() {
		// The payload holds the total length, type 513 (0x0201), a zero short, 0x14 (20, the fixed
		// size counted in getLength), the JSON length and then the JSON. With the 4-byte header
		// this comes to 20 plus the JSON length.
		byte[] payload = new byte[getLength() - 4];
		int offset = 0;
		offset = setInt(getLength(),payload,offset);
		offset = setShort(513,payload,offset);
		offset = setShort(0x00,payload,offset);
		offset = setInt(0x14,payload,offset);
		// The JSON is all ASCII, so its character count equals the number of bytes copied next.
		offset = setInt(ClientInventory.length(),payload,offset);
		setBytes(ClientInventory.getBytes(),payload,offset);

		return payload;
	}

	public int getPacketLength() {
		return getLength();
	}

	public int getLength() {
		return 20 + ClientInventory.length();
	}
	
	public void generateClientInventory() {

		StringBuilder inventoryString = new StringBuilder("{");
		inventoryString.append("\"client_name\": "+ "\"Java\",");
		inventoryString.append("\"protocols\": "+ "{");
		inventoryString.append("\"APCP\": " + "{");
		inventoryString.append("\"version\": " + "\"1.3\"");
		inventoryString.append("},");
		inventoryString.append("\"AVSP\": " + "{");
		inventoryString.append("\"version\": " + "\"2.40\"");
		inventoryString.append("},");
		inventoryString.append("\"MGMT\": " + "{");
		inventoryString.append("\"version\": " + "\"1.00\"");
		inventoryString.append("}");
		inventoryString.append("}");
		inventoryString.append("}");
		ClientInventory = inventoryString.toString();
	}
}

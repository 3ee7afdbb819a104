/*
 * Receives the boot device table. setData stores the raw header and payload. When the header is 8
 * bytes and starts with "MGMT", it also reads type and length and parses the payload into a new
 * BootDeviceList. getBootDevices returns null until such a header has been seen, and printList
 * needs that list to be set.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.AvspPacket;

public class MgmtBootDevices extends AvspPacket {
	private int messageType = 0; //read when the header is read

	private int messageLength = 0; //read when the header is read

	private BootDeviceList m_bootDevices; //read from the payload

	private byte[] header = new byte[0];

	private byte[] payload = new byte[0];

	public MgmtBootDevices() {
		super(TYPE_MGMT_BOOT_DEVICE_STRUCT);
	}

	public void setData(byte[] header, byte[] payload) {
		this.header = header;
		this.payload = payload;

		// Need to parse the header information
		if ((header.length == 8) && (header[0] == 'M') && (header[1] == 'G') && (header[2] == 'M') && (header[3] == 'T')) {
			messageType = getShort(header, 4);
			messageLength = getShort(header, 6);

			// The payload has changed and need to be parsed again.
			m_bootDevices = new BootDeviceList(payload);
		}
	}

	public byte[] getHeader() {
		return header;
	}

	public byte[] getPayload() {
		return payload;
	}

	public String getDisplayString() {
		return "MgmtBootDeviceStruct";
	}

	public int getMessageType() {
		return messageType;
	}

	public int getMessageLength() {
		return messageLength;
	}

	public BootDeviceList getBootDevices() {
		return m_bootDevices;
	}

	public void printList() {
		String deviceName;
		String partitionName;

		System.out.println("Boot Device: Local:");

		// These loops stop at the counts from the payload, while the parser fills all sixteen
		// slots. Local entries print their resource key because names are not in the payload.
		for (int i = 0; i < m_bootDevices.numLocalDevices; i++) {
			deviceName = m_bootDevices.localDevices[i].resourceKey;
			System.out.println("   Resource Key: "+ deviceName);
		}

		System.out.println("Boot Device: Partitions:");

		for (int i = 0; i < m_bootDevices.numPartitions; i++) {
			partitionName = m_bootDevices.partitions[i].deviceName;
			System.out.println("   Device Name: "+ partitionName);
		}
	}
}

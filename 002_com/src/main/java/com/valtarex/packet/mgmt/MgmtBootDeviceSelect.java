/*
 * Builds the outgoing boot device selection from a BootDeviceList. The header is the superclass
 * header with "MGMT", a message type and the total length written into it. The payload
 * re-serialises the list in the order BootDeviceList parsed it.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.RequestPacket;

public class MgmtBootDeviceSelect extends RequestPacket {
	private int messageLength = 0;

	private byte[] header = new byte[0];

	private byte[] payload = new byte[0];

	private BootDeviceList m_bootDevices;

	public MgmtBootDeviceSelect(BootDeviceList bootDevices) {
		super(TYPE_MGMT_BOOT_DEVICE_SELECT);

		m_bootDevices = bootDevices;
		// The 8 covers the header, so a 1413-byte list gives a message length of 1421.
		messageLength = (m_bootDevices.payloadLength + 8);
		m_packetLength = messageLength;
	}

	public void setData(byte[] header, byte[] payload) {
		// Incoming data is not used.
	}

	public byte[] getHeader() {
		// The header returned by super.getHeader must be at least 8 bytes long. Bytes 4-5 take the
		// message type and bytes 6-7 take the length, cut to 16 bits by setShort.
		header = super.getHeader();
		header[0] = 'M';
		header[1] = 'G';
		header[2] = 'M';
		header[3] = 'T';
		setShort(40592, header, 4);
		setShort(messageLength, header, 6);

		return header;
	}

	public byte[] getPayload() {
		// The array is sized to the payload that was originally parsed. The fields written fill
		// 1413 bytes, and any bytes beyond that stay zero.
		byte[] bytes = new byte[messageLength - 8];
		int payloadIndex = 0;
		int i = 0;

		bytes[payloadIndex++] = m_bootDevices.bootOnce? (byte)1: (byte)0;
		bytes[payloadIndex++] = m_bootDevices.localDevice? (byte) 1: (byte)0;
		bytes[payloadIndex++] = (byte)m_bootDevices.selectedDeviceIndex;
		bytes[payloadIndex++] = (byte)m_bootDevices.numLocalDevices;
		bytes[payloadIndex++] = (byte)m_bootDevices.numPartitions;

		// Load the local devices into the buffer
		for (i = 0; i < m_bootDevices.localDevices.length; i++) {
			bytes[payloadIndex++] = m_bootDevices.localDevices[i].used? (byte) 1: (byte)0;
			bytes[payloadIndex++] = (byte)m_bootDevices.localDevices[i].selector;
			bytes[payloadIndex++] = m_bootDevices.localDevices[i].bootAlwaysCapable? (byte) 1: (byte)0;
			bytes[payloadIndex++] = (byte)m_bootDevices.localDevices[i].bootOrder;
		}

		// Load the partitions into the buffer
		for (i = 0; i < m_bootDevices.partitions.length; i++) {
			bytes[payloadIndex++] = (byte)m_bootDevices.partitions[i].partitionId;
			bytes[payloadIndex++] = (byte)m_bootDevices.partitions[i].selector;
			bytes[payloadIndex++] = m_bootDevices.partitions[i].bootAlwaysCapable? (byte) 1: (byte)0;
			bytes[payloadIndex++] = (byte)m_bootDevices.partitions[i].bootOrder;

			// A null name leaves the 80-byte field as the zeros of the new array, which
			// BootDeviceList reads back as no name.
			if (m_bootDevices.partitions[i].deviceName != null) {
				setUTF8(m_bootDevices.partitions[i].deviceName, bytes, payloadIndex, BootDeviceList.MAX_DEVICE_NAME_LEN);
			}
			payloadIndex += BootDeviceList.MAX_DEVICE_NAME_LEN;
		}

		payload = bytes;

		return payload;
	}

	public String getDisplayString() {

		return "MgmtBootDeviceSelect";
	}

}

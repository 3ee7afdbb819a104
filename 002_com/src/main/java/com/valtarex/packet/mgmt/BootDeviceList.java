/*
 * Parses a fixed-layout boot device table from a payload and keeps it in public fields, which
 * MgmtBootDeviceSelect writes back in the same order. The layout is five flag and count bytes,
 * then sixteen 4-byte local device entries, then sixteen partition entries of 4 bytes plus an
 * 80-byte name, 1413 bytes in all. A shorter payload throws ArrayIndexOutOfBoundsException. Local
 * device names are not in the payload and come later through setLocalName.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.kvm.AbstractKvmPacket;

public class BootDeviceList {
	public boolean bootOnce;
	public boolean localDevice;
	public int selectedDeviceIndex;
	public int numLocalDevices;
	public int numPartitions;
	public LocalDevice [] localDevices;
	public Partition [] partitions;
	public int payloadLength;

	public static final int MAX_DEVICE_NAME_LEN = 80;
	public static final String NEXT_BOOT_DEVICE_NAME = "NextBoot_";
	public static final int MAX_LOCALIZED_DEVICES = 16;
	public static final int MAX_PARTITIONS = 16;

	public BootDeviceList(byte []payload) {
		int payloadIndex = 0;

		// Kept so that MgmtBootDeviceSelect can size its outgoing payload to match.
		payloadLength = payload.length;
		bootOnce = (payload[payloadIndex++] != 0);
		localDevice = (payload[payloadIndex++] != 0);
		// Bytes are signed, so a value above 127 reads as negative: 0xFF gives -1.
		selectedDeviceIndex = payload[payloadIndex++];
		numLocalDevices = payload[payloadIndex++];
		numPartitions = payload[payloadIndex++];

		localDevices = new LocalDevice[MAX_LOCALIZED_DEVICES];

		// Parse the data that is specific for each device
		for (int i = 0; i < localDevices.length; i++) {
			localDevices[i] = new LocalDevice();
			localDevices[i].used = (payload[payloadIndex++] != 0);
			localDevices[i].selector = payload[payloadIndex++];
			localDevices[i].bootAlwaysCapable = (payload[payloadIndex++] != 0);
			localDevices[i].bootOrder = payload[payloadIndex++];
			// Selector 3 gives the key "NextBoot_3".
			localDevices[i].resourceKey = (NEXT_BOOT_DEVICE_NAME + new Integer(localDevices[i].selector).toString());
		}

		partitions = new Partition[MAX_PARTITIONS];

		// Parse the data that is specific for each device
		for (int i = 0; i < partitions.length; i++) {
			partitions[i] = new Partition();
			partitions[i].partitionId = payload[payloadIndex++];
			partitions[i].selector = payload[payloadIndex++];
			partitions[i].bootAlwaysCapable=  (payload[payloadIndex++] != 0);
			partitions[i].bootOrder = payload[payloadIndex++];

			// The name is only valid if there is some data.
			if (payload[payloadIndex] != 0) {
				partitions[i].deviceName = AbstractKvmPacket.getUTF8(payload, payloadIndex, MAX_DEVICE_NAME_LEN);
			}
			payloadIndex += MAX_DEVICE_NAME_LEN;
		}
	}

	public String getLocalNameKey(int index) {
		return localDevices[index].resourceKey;
	}

	public void setLocalName(int index, String name) {
		localDevices[index].deviceName = name;
	}

	public void setBootOrder(int index, boolean localDevice, int order) {
		if (localDevice) {
			localDevices[index].bootOrder = order;
		}
		else {
			partitions[index].bootOrder = order;
		}
	}

	public String getLocalName(int index) {
		return localDevices[index].deviceName;
	}

	public String getPartitionName(int index) {
		// trim drops the NUL padding that getUTF8 keeps, since it strips every character up to and
		// including space.
		return partitions[index].deviceName.trim();
	}

	/**
	 * The match is case-insensitive and the first match wins. Entries with no name set through
	 * setLocalName are skipped, and null is returned when nothing matches.
	 */
	public LocalDevice getLocalDeviceByName(String deviceName) {
		LocalDevice device = null;

		for (int i = 0; i < localDevices.length; i++) {
			if (localDevices[i].deviceName != null) {
				if (localDevices[i].deviceName.equalsIgnoreCase(deviceName)) {
					device = localDevices[i];
					break;
				}
			}
		}

		return device;
	}
}

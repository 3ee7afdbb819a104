package com.valtarex.packet.mgmt;

/**
 * One entry of the partition table; deviceName is null when the received name was empty.
 */
public class Partition {
	// Values to store the data fields for each partition in the set of devices.
	int partitionId;
	int selector;
	boolean bootAlwaysCapable;
	int bootOrder;

	// Alternate values to assist in using the data
	String deviceName;

	public String getName() {
		return deviceName;
	}
}

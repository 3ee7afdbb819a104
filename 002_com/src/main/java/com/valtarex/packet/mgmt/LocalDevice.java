package com.valtarex.packet.mgmt;

/**
 * One entry of the local-device table, filled in by BootDeviceList.
 */
public class LocalDevice {
	// Values to store the data fields for each local device in the table
	boolean used;
	int selector;
	boolean bootAlwaysCapable;
	int bootOrder;

	// Alternate values to assist in using the data
	String resourceKey;
	String deviceName;

	public boolean isUsed() {
		return used;
	}

	public String getName() {
		return deviceName;
	}

	public int getSelector() {
		return selector;
	}
}

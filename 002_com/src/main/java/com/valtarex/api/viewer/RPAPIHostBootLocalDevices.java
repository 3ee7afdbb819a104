/*
 * Mutable record for one local boot device entry: whether it is in use, its selector, whether it
 * can always boot, and its place in the boot order.
 */
package com.valtarex.api.viewer;

public class RPAPIHostBootLocalDevices
{
	boolean bUsedDevice;
	int iDeviceSelector;
	boolean bBootAlwaysCapable;
	/**
	 * Stored as given; nothing here checks ranges or uniqueness across devices.
	 */
	int iBootOrder;

	public boolean isUsedDevice() {
		return bUsedDevice;
	}
	public void setUsedDevice(boolean bUsedDevice) {
		this.bUsedDevice = bUsedDevice;
	}

	public int getDeviceSelector() {
		return iDeviceSelector;
	}
	public void setDeviceSelector(int iDeviceSelector) {
		this.iDeviceSelector = iDeviceSelector;
	}

	public boolean isBootAlwaysCapable() {
		return bBootAlwaysCapable;
	}
	public void setBootAlwaysCapable(boolean bBootAlwaysCapable) {
		this.bBootAlwaysCapable = bBootAlwaysCapable;
	}


	public int getBootOrder() {
		return iBootOrder;
	}
	public void setBootOrder(int  iBootOrder) {
		this.iBootOrder = iBootOrder;
	}

}

/*
 * Mutable record for one virtual boot device entry: its partition ID, selector, whether it can
 * always boot, and its place in the boot order.
 */
package com.valtarex.api.viewer;

public class RPAPIHostBootVirtualDevices
{
	int  iPartionId;
	int	iDeviceSelector;
	boolean bBootAlwaysCapable;
	/**
	 * Stored as given; nothing here checks ranges or uniqueness across devices.
	 */
	int		iBootOrder;

	public int getPartionId() {
		return iPartionId;
	}
	public void setPartionId(int partionId) {
		this.iPartionId = partionId;
	}

	public int getDeviceSelector() {
		return iDeviceSelector;
	}
	public void setDeviceSelector(int deviceSelector) {
		this.iDeviceSelector = deviceSelector;
	}

	public boolean isBootAlwaysCapable() {
		return bBootAlwaysCapable;
	}
	public void setBootAlwaysCapable(boolean bAlwaysCapable) {
		this.bBootAlwaysCapable = bAlwaysCapable;
	}
	public int getBootOrder() {
		return iBootOrder;
	}
	public void setBootOrder(int iBootOrder) {
		this.iBootOrder = iBootOrder;
	}

}

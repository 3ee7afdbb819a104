/*
 * Collects DeviceInfo entries in insertion order; only this package can create the list or add to
 * it.
 */
package com.valtarex.session;

import java.util.ArrayList;
import java.util.List;

public class DeviceList {

	List<DeviceInfo> items = new ArrayList<DeviceInfo>();

	DeviceList() {

	}

	void addDevice(DeviceInfo info) {
		items.add(info);
	}
	
	public int getCount() {
		return items.size();
	}
	
	public DeviceInfo getDevice(int index) {
		// An index below zero or at or past the count yields null instead of throwing.
		DeviceInfo rc = null;
		
		if(index>-1 && index<items.size()) {
			rc = items.get(index);
		}
		return rc;
	}
}

package com.valtarex.api.viewer;

import com.valtarex.packet.mgmt.BootDeviceList;

/**
 * This class defines the list of boot devices that have been requested, and the user selections
 * <p/>
 * The Boot List is writable by the client, and may also be modifed by the server.  Changes made by the server are communicated
 * via the onHostBootOrder and/or onHostBootSelection listeners.
 * <p/>
 */
public class RPAPIHostBootDevices
{
	/**
	 * Number of Local Devices
	 * <p/>
	 * <b>The following values may only be changed by the server:</b>
	 * <p/>
	 */
	public int nNumLocalDevices;

	/**
	 * Number of Virtual Devices
	 * <p/>
	 * <b>The following values may only be changed by the server:</b>
	 * <p/>
	 */
	public int nNumVirtualDevices;

	/**
	 * Selected boot
	 * <p/>
	 * <b>The following values may only be changed by the server:</b>
	 * <p/>
	 */
	public int nSelectedDevice;

	/**
	 * Boot Once
	 * <p/>
	 * <b>The following values may only be changed by the server:</b>
	 * <p/>
	 */
	public boolean bBootOnce;

	/**
	 * Selected Local Device
	 * <p/>
	 * <b>The following values may only be changed by the server:</b>
	 * <p/>
	 */
	public boolean bLocalDevice;

	/**
	 * Kept from construction; no accessor reads it here.
	 */
	private BootDeviceList refBootList = null;

	public RPAPIHostBootDevices(BootDeviceList bootList)
	{
		refBootList = bootList;
	}
}

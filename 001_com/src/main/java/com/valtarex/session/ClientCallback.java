/*
 * Declares the callbacks a session client receives: update events, session packets, device lists,
 * notifications, connection and readiness flags, named properties, configuration values, region,
 * index and count settings, and capability and sharing switches. The interface holds no state and
 * fixes no call order.
 */
package com.valtarex.session;

public interface ClientCallback {
	public void handleUpdate(UpdateEvent ev);

	public void handlePacket(SessionPacket pkt);

	public void flush();

	public void setDeviceList(DeviceList devices);

	public void onNotify(int level, String message);

	public void setConnected(boolean connected);

	public void setReady(boolean ready);

	public void setFlags(boolean viewOnly, boolean minimal);

	public void putProperty(String name, String value);

	public void handleCommand(RemoteUser user);

	public void configure(int version, RemoteUser user, String username, String pwdSalt,
			boolean isAdmin, int maxTimeout, SharingOptions options);

	public void setIndex(int index);

	public void setRegion(String name, int rows, int columns);

	/**
	 * Unlike the other callbacks, check hands a boolean result back to its caller.
	 */
	public boolean check(boolean clearTarget, boolean sleep);

	public void setCount(int count);

	public void setCapabilities(boolean canPause, boolean shareUI, boolean canReset);

	public void setSharing(boolean enabled);

}

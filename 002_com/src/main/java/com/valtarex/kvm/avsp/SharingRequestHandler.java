/*
 * Callback contract for sharing requests, their cancellation and pending disconnects, each given a
 * connection id.
 */
package com.valtarex.kvm.avsp;

public interface SharingRequestHandler {

	public void handlerSharingRequest(int connectionId, int displayType, String userName);
	public void cancelSharingRequest(int connectionId, String userName);
	public void handleDisconnectPending(int connectionId);
}

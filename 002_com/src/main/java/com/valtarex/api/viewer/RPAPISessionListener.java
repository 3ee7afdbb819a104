/*
 * Callbacks for the session lifecycle: state and login results, user lists, chat, read-only and
 * media availability, privilege, temporary credentials, termination, preemption and sharing
 * requests with their cancellations, encryption, capabilities and exclusive mode.
 */
package com.valtarex.api.viewer;

public interface RPAPISessionListener
{
	public void onSessionStateChanged(RPConstants.RP_SESSION_STATE state);

	public void onSessionLoginResponse(RPConstants.RP_SESSION_LOGIN state);

	public void onSessionLoginSuccessBeforeVed();

	public void onSessionUserList(RPAPISessionUserList userList);

	public void onSessionChat(int nToID, String message);

	public void onSessionReadOnlyStatus(boolean bReadOnlyMode);

	public void onSessionVMediaAvailable(boolean bAvailable);

	public void onSessionPriviledgeAvailable(boolean bCanGrabPriviledge, boolean bCanCancelPriviledge);

	public void onSessionTempCredentials(String strLoginID, String strPassword);

	public void onSessionTermination(RPConstants.RP_SESSION_SHUTDOWN nReason);

	/**
	 * Carries the session, reason, requesting user and address, whether it is forced, a timeout
	 * and the preemption kind; the matching cancel carries only the session ID.
	 */
	public void onSessionPreemptionRequest(int nSessionID, RPConstants.RP_SESSION_SHUTDOWN nReason, String username, String hostAddress, boolean bForced, int wTimeOut, RPConstants.RP_SESSION_PREEMPTION nPreemption);

	public void onSessionPreemptionCancel(int nSessionID);

	public void onSessionSharingRequest(String username, int nSessionID, int nSharingSessionID);

	public void onSessionSharingCancel(int nSessionID);

	/**
	 * The only callback that returns a value: the implementation's boolean answer goes back to the
	 * code that raised the event.
	 */
	public boolean onSessionEncryption(boolean bSupported, boolean bRequired);

	public void onSessionCapabilities(RPConstants.RP_SESSION_CAPABILITY nCaps, boolean bValue);

	public void onSessionLoginSuccess(boolean bSessionReadOnly, boolean bPreemption, boolean bEncryption);

	public void onSessionExclusiveModeEnabled(boolean bEnabled);
}

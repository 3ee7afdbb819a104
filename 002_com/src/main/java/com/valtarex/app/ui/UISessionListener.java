/*
 * Declares the callbacks a remote-session listener receives: state changes, login results, user
 * lists, chat, privilege and media availability, preemption and sharing requests, encryption, and
 * keyboard, mouse and capability events. Listeners are added through a UI session's
 * addUISessionListener, as the user list dialog controller does with a subclass of the no-op
 * adapter.
 */
package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPAPISessionUserList;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.keyboard.KeyboardSupport;

public interface UISessionListener {

	public void onSessionStateChanged(RPConstants.RP_SESSION_STATE state);

	public void onSessionLoginResponse(RPConstants.RP_SESSION_LOGIN state);

	/**
	 * Takes no arguments, unlike onSessionLoginSuccess below, which carries the admin, private and
	 * single-mouse flags.
	 */
	public void onSessionLoginSuccessBeforeVideo();

	public void onSessionUserList(RPAPISessionUserList userList);

	public void onSessionChat(int userId, String message);

	public void onSessionReadOnlyStatus(boolean readOnly);

	public void onSessionPriviledgeAvailable(boolean userAdmin, boolean userReadOnly);

	public void onSessionVMediaAvailable(boolean virtualMediaAvailable);

	public void onSessionTempCredentials(String username, String password);

	public void onSessionTermination(RPConstants.RP_SESSION_SHUTDOWN cause);

	/**
	 * Gives the requesting user's id, name and address, whether that user is local, a timeout and
	 * the request type; onSessionPreemptionCancel identifies the same request by the user id
	 * alone.
	 */
	public void onSessionPreemptionRequest(int nUserId, RPConstants.RP_SESSION_SHUTDOWN reason,
		String strUserName, String strIP, boolean bIsLocal, int nTimeout,
		RPConstants.RP_SESSION_PREEMPTION reqType);

	public void onSessionPreemptionCancel(int nUserId);

	public void onSessionSharingRequest(String userIp, int timeout, int sharing_type);

	public void onSessionSharingCancel(int sharing_type);

	/**
	 * The only callback that returns a result, so an implementer must decide the answer; the
	 * adapter answers false.
	 */
	public boolean onSessionEncryption(boolean encrypt, boolean remoteEncrypt);

	// keyboard support
	public void keyboardSupportSet(UISession session, KeyboardSupport keyboardSupport, KeyboardSupport recordKeyboardSupport);

	public void onKeyboardLEDStatus(int keyboardID, boolean onlyLocal);

	public void onKeyboardMacros(byte[] macroNames, int dwNameCount);

	public void onMouseAccelerationMode(RPConstants.RP_MOUSE_ACCELERATION mode);

	public void onSessionCapabilities(RPConstants.RP_SESSION_CAPABILITY cap, boolean b);

	// login success event
	public void onSessionLoginSuccess(boolean bAdmin, boolean bPrivate, boolean bSingleMouse);

	public void onSessionExclusiveModeEnabled(boolean enable);

	public void onMouseAbsoluteSync(boolean supported, RPConstants.RP_MOUSE_ABS_SYNC_STATUS status);
}

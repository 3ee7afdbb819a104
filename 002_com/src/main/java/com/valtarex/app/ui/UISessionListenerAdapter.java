/*
 * Gives an empty body for every UISessionListener callback, so that a listener class can extend it
 * and override only the events it cares about. UserListDialogController's inner listener does
 * exactly that, overriding onSessionUserList alone. Because the class is concrete, it must cover
 * the whole interface, so a callback added there must also be added here.
 */
package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPAPISessionUserList;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.keyboard.KeyboardSupport;

public class UISessionListenerAdapter implements UISessionListener {
	public void onSessionStateChanged(RPConstants.RP_SESSION_STATE state) {
	}

	public void onSessionLoginResponse(RPConstants.RP_SESSION_LOGIN state) {
	}

	/**
	 * Overridden by UserListDialogController's inner listener, which pushes each list into the
	 * user table model.
	 */
	public void onSessionUserList(RPAPISessionUserList userList) {
	}

	public void onSessionChat(int userId, String message) {
	}

	public void onSessionReadOnlyStatus(boolean readOnly) {
	}

	public void onSessionPriviledgeAvailable(boolean userAdmin, boolean userReadOnly) {
	}

	public void onSessionVMediaAvailable(boolean virtualMediaAvailable) {
	}

	public void onSessionTempCredentials(String username, String password) {
	}

	public void onSessionTermination(RPConstants.RP_SESSION_SHUTDOWN cause) {
	}

	public void onSessionPreemptionRequest(int nUserId, RPConstants.RP_SESSION_SHUTDOWN reason,
		String strUserName, String strIP, boolean bIsLocal, int nTimeout,
		RPConstants.RP_SESSION_PREEMPTION reqType) {
	}

	public void onSessionPreemptionCancel(int nUserId) {
	}

	public void onSessionSharingRequest(String userIp, int timeout, int sharing_type) {
	}

	public void onSessionSharingCancel(int sharing_type) {
	}

	/**
	 * Only non-void method here; any listener that does not override it reports false to whoever
	 * raises the encryption event.
	 */
	public boolean onSessionEncryption(boolean encrypt, boolean remoteEncrypt) {
		return false;
	}

	// keyboard support
	public void keyboardSupportSet(UISession session, KeyboardSupport keyboardSupport, KeyboardSupport recordKeyboardSupport) {
	}

	public void onKeyboardLEDStatus(int keyboardID, boolean onlyLocal) {
	}

	public void onKeyboardMacros(byte[] macroNames, int dwNameCount) {
	}

	public void onMouseAccelerationMode(RPConstants.RP_MOUSE_ACCELERATION mode) {
	}

	public void onSessionCapabilities(RPConstants.RP_SESSION_CAPABILITY cap, boolean b) {
	}

	// login success event
	public void onSessionLoginSuccess(boolean bAdmin, boolean bPrivate, boolean bSingleMouse) {
	}

	public void onSessionExclusiveModeEnabled(boolean enable) {
	}

	/**
	 * Listed here out of interface order; position has no effect on overriding, since Java matches
	 * methods by signature.
	 */
	public void onSessionLoginSuccessBeforeVideo() {
	}

	public void onMouseAbsoluteSync(boolean supported, RPConstants.RP_MOUSE_ABS_SYNC_STATUS status) {
	}

}

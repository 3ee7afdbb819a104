/*
 * Connects the viewer's remote-session API callbacks to the application's UI and keeps the session
 * state the UI asks about. Each API callback may log, may update a cached field, and then passes
 * its arguments unchanged to every listener in the matching UI listener list, in the order the
 * listeners were added. Cached values such as read-only status, lock-key LEDs, recording flags,
 * playback mode, the supported resolution list and smart card availability are written before
 * listeners run, so a listener that calls back into a getter sees the new value. getInstance hands
 * out one shared object, and setMainController must be called before any method that uses the main
 * controller. Listeners only receive events that arrive after they register; nothing is stored for
 * replay.
 */
package com.valtarex.app.ui;

import com.valtarex.api.smartcard.RPAPICardListener;
import com.valtarex.api.smartcard.RPAPICardReaderList;
import com.valtarex.api.viewer.RPAPIHostListener;
import com.valtarex.api.viewer.RPAPIKeyboardListener;
import com.valtarex.api.viewer.RPAPIMouseListener;
import com.valtarex.api.viewer.RPAPIPlayerListener;
import com.valtarex.api.viewer.RPAPISessionListener;
import com.valtarex.api.viewer.RPAPISessionUserList;
import com.valtarex.api.viewer.RPAPIVideoListener;
import com.valtarex.api.viewer.RPAPIVideoResolutionList;
import com.valtarex.api.viewer.RPAPIVideoSetupResponseInfo;
import com.valtarex.api.viewer.RPConstants.RP_CARD_ERROR;
import com.valtarex.api.viewer.RPConstants.RP_CARD_STATUS;
import com.valtarex.api.viewer.RPConstants.RP_DECODER_TYPE;
import com.valtarex.api.viewer.RPConstants.RP_DVR_PLAYBACK_SPEED;
import com.valtarex.api.viewer.RPConstants.RP_HOST_BOOT_SELECTION;
import com.valtarex.api.viewer.RPConstants.RP_HOST_POWER;
import com.valtarex.api.viewer.RPConstants.RP_MOUSE_ABS_SYNC_STATUS;
import com.valtarex.api.viewer.RPConstants.RP_MOUSE_ACCELERATION;
import com.valtarex.api.viewer.RPConstants.RP_PLAYBACK_MODE;
import com.valtarex.api.viewer.RPConstants.RP_PLAYBACK_STATUS;
import com.valtarex.api.viewer.RPConstants.RP_RECORDING_STATUS;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_CAPABILITY;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_LOGIN;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_PREEMPTION;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_SHUTDOWN;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_STATE;
import com.valtarex.api.viewer.RPConstants.RP_VIDEO_STOPPED;
import com.valtarex.api.viewer.dvr.RPAPIDVRPlayerListener;
import com.valtarex.api.viewer.dvr.RPAPIDVRRecorderListener;
import com.valtarex.api.viewer.export.RPAPIExportVideoListener;
import com.valtarex.api.viewer.export.RPAPIExportVideoProcessListener;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.keyboard.KeyboardSupport;
import com.valtarex.app.kvm.keyboard.VirtualKeyboard;
import com.valtarex.app.kvm.mouse.VirtualMouse;
import com.valtarex.app.ui.UIConstants.MANUAL_SCALING_OPTION;
import com.valtarex.packet.mgmt.BootDeviceList;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keyboard LED, keyboard macro, mouse acceleration and mouse absolute-sync callbacks all go out
 * through the session listener list. Each of the other API interfaces has its own list: video,
 * host, player, DVR player, DVR recorder, export video, export process and smart card.
 */
public class UISession implements RPAPISessionListener, RPAPIKeyboardListener, RPAPIMouseListener,
		RPAPIVideoListener, RPAPIHostListener, RPAPIPlayerListener, RPAPIDVRPlayerListener, RPAPIDVRRecorderListener,
		RPAPIExportVideoProcessListener, RPAPIExportVideoListener, RPAPICardListener {
	/**
	 * Tag passed to every Trace.logInfo call in this class, so its log lines can be filtered
	 * together.
	 */
	private static final String TRACE_CONTEXT = "UISession";
	/**
	 * Stays null until the first getInstance call creates the shared object.
	 */
	private static UISession instance = null;
	/**
	 * Starts as LIVE and changes only in onDVRPlaybackModeChanged, which writes the mode before it
	 * notifies the DVR player listeners.
	 */
	private RP_PLAYBACK_MODE eSessionPlaybackMode = RP_PLAYBACK_MODE.LIVE;
	/**
	 * Mouse Scaling parameter
	 */
	private double dMouseScale = 1;
	private double m_hscale = 1.0;
	private double m_vscale = 1.0;
	/**
	 * Only a cache: getSingleCursorTerminationUSBKey overwrites it from PropertyManager on every
	 * call, so the stored property is what counts.
	 */
	private int iSCursorTermKey;
	/**
	 * Stays null until setKeyboardSupport runs, so the first keyboardSupportSet event reports null
	 * as the old keyboard.
	 */
	private KeyboardSupport keyboardSupport = null;
	/**
	 * Raw lists. Each one holds only the listener type its add method accepts, and every fire loop
	 * casts its elements back to that type. Nothing checks for duplicates, so a listener added
	 * twice is called twice for each event.
	 */
	private List uiSessionListenerList = new ArrayList();
	private List uiVideoListenerList = new ArrayList();
	private List uiHostListenerList = new ArrayList();
	private List uiPlayerListenerList = new ArrayList();
	private List uiDVRPlayerListenerList = new ArrayList();
	private List uiDVRRecorderListenerList = new ArrayList();
	private List uiExportVideoListenerList = new ArrayList();
	private List uiExportVideoProcessListenerList = new ArrayList();
	private List uiSmartCardListenerList = new ArrayList();
	private VirtualKeyboard m_VirtualKeyboard = null;
	private VirtualMouse m_VirtualMouse = null;
	/**
	 * Null until setPowerStatus is called; onHostPowerState forwards power events without writing
	 * this field.
	 */
	private RP_HOST_POWER eStatePowerStatus = null;
	/**
	 * Null until the host sends onVideoResolutionSupport, so callers of getVideoResolutionList
	 * must handle null early in a session.
	 */
	private RPAPIVideoResolutionList m_videoResolutionList = null;
	/**
	 * Written only by onSessionReadOnlyStatus, just before the read-only event goes out to the
	 * session listeners.
	 */
	private boolean bSessionReadOnly = false;
	/**
	 * The three lock flags are decoded from the LED status byte in onKeyboardLEDStatus, and only
	 * there.
	 */
	private boolean bCapsLockOn = false;
	private boolean bNumLockOn = false;
	private boolean bScrollLockOn = false;
	/**
	 * Both recording flags are derived in onDVRRecordingStatus from the reported recording kind
	 * and status.
	 */
	private boolean bPersistentRecordInProgess = false;
	private boolean bContinuousRecordInProgress = false;
	/**
	 * The export, create-image and upload-image flags each have a setter that also enables or
	 * disables the single-cursor and mini-mode menu items.
	 */
	private boolean bExportVideoInProgress = false;
	private boolean bCreateImageInProgress = false;
	private boolean bUploadImageInProgress = false;
	/**
	 * Null until setMainController is called. Some methods here cast it to
	 * DefaultViewerMainController, so the controller given must be of that class.
	 */
	private ViewerMainController mainController;
	/**
	 * Holds the caller's Dimension object itself, not a copy, so later changes the caller makes to
	 * it are visible through the getter.
	 */
	private Dimension m_hostDisplayResolution;
	private boolean bScaleOneToOneResult = false;
	private MANUAL_SCALING_OPTION m_ManualScaleOption = MANUAL_SCALING_OPTION.AUTO_SCALING;
	private Dimension m_hostVideoResolution;
	private boolean bManualScalingEnabled = false;
	/**
	 * Changed only by setSharedSession; the shared flag passed to onSessionLoginSuccess goes to
	 * listeners but is not stored here.
	 */
	private boolean bSharedSession = false;
	private boolean bExclusiveModePrivilege = false;
	/**
	 * Once a login callback sets passive or stealth mode to true, only setPassiveSession or
	 * setStealthSession can clear it again.
	 */
	private boolean bPassiveMode = false;
	private boolean bStealthMode = false;
	/**
	 * Availability reported by onCardReaderAvailable; isSmartCardSupported also requires CMDUtil
	 * to agree.
	 */
	private boolean bSmartCardSupported = false;
	/**
	 * Set to true by onCardReaderAvailable when the native library is reported as not loaded; only
	 * setDisplaySmartFailedMsg sets it back to false.
	 */
	private boolean bShowSmartCardLibFailedMsg = false;

	/**
	 * Package-private, so code outside com.valtarex.app.ui has to go through getInstance to get
	 * the session.
	 */
	UISession() {

	}

	public static UISession getInstance() {
		// The object is created on the first call, and later calls return that same stored object.
		if (instance == null) {
			instance = new UISession();
		}
		return instance;
	}

	public void setMainController(ViewerMainController controller) {
		// Must run before onVideoInvalidResolutionSelection, which uses the controller without a
		// null check; the in-progress setters skip the menu updates while this is null.
		mainController = controller;
	}

	/**
	 * This method set the host display resolution to UISession.
	 *
	 * @param hostResolution
	 */
	public void setHostDisplayResolution(Dimension hostResolution) {
		// Stored as given, null included; nothing here checks it or derives anything from it.
		m_hostDisplayResolution = hostResolution;
	}

	/**
	 * This method returns the host display resolution as a Dimension.
	 *
	 * @return Dimension
	 */
	public Dimension getHostDisplayResolution() {
		return m_hostDisplayResolution;
	}

	/**
	 * This method set the host video resolution to UISession.
	 *
	 * @param hostVideo
	 */
	public void setHostVideoResolution(Dimension hostVideo) {
		// Stored as given. The host display resolution is kept in a separate field, so the two
		// values can differ.
		m_hostVideoResolution = hostVideo;
	}

	/**
	 * This method returns the host video resolution as a Dimension.
	 *
	 * @return Dimension
	 */
	public Dimension getHostVideoResolution() {
		return m_hostVideoResolution;
	}

	/**
	 * This method returns the resolution list supported by Host.
	 *
	 * @return RPAPIVideoResolutionList
	 */
	public RPAPIVideoResolutionList getVideoResolutionList() {
		// Returns whatever the last onVideoResolutionSupport delivered, or null before the first
		// one arrives.
		return m_videoResolutionList;
	}

	/**
	 * This method set the sharing mode to UISession.
	 *
	 * @param sharedSession
	 */
	public void setSharedSession(boolean sharedSession) {
		// Only sets the field; it sends no event to any listener.
		bSharedSession = sharedSession;
	}

	/**
	 * This method returns the sharing mode status.
	 *
	 * @return boolean false/true
	 */
	public boolean isSharedSession() {
		return bSharedSession;
	}

	/**
	 * This method set the exclusive mode privilege .
	 *
	 * @param bExclusiveModePrivilege
	 */
	public void setExclusiveModePrivilege(boolean bExclusiveModePrivilege) {
		// Changed only here. Neither onSessionPriviledgeAvailable nor
		// onSessionExclusiveModeEnabled updates this flag.
		this.bExclusiveModePrivilege = bExclusiveModePrivilege;
	}

	/**
	 * This method returns the exclusive mode privilege status.
	 *
	 * @return boolean false/true
	 */
	public boolean isExclusiveModePrivilegeAvailable() {
		return bExclusiveModePrivilege;
	}

	/**
	 * This method set the scaling 1to1 flag to UISession.
	 *
	 * @param bScaleOneToOneResult
	 */
	public void setScaleOneToOneResult(boolean bScaleOneToOneResult) {
		// Only stores the result of the one-to-one scaling; no listener is told about it.
		this.bScaleOneToOneResult = bScaleOneToOneResult;
	}

	/**
	 * This method return the scaling 1to1 status of UISession.
	 *
	 * @return boolean false/true
	 */
	public boolean isScaleOneToOneResult() {
		return bScaleOneToOneResult;
	}

	public void setManualScaleOption(MANUAL_SCALING_OPTION scaleOption) {
		// Replaces the default of AUTO_SCALING. No listener is notified and nothing is persisted.
		m_ManualScaleOption = scaleOption;
	}

	public MANUAL_SCALING_OPTION getManualScaleOption() {
		return this.m_ManualScaleOption;
	}

	public RP_PLAYBACK_MODE getPlaybackMode() {
		// Reports LIVE until the first DVR playback mode change arrives.
		return eSessionPlaybackMode;
	}

	public boolean isPersistentRecordingInProgress() {
		// True while a non-continuous recording was last reported as started or merged.
		return bPersistentRecordInProgess;
	}

	public boolean isContinuousRecordInProgress() {
		// True only while the last continuous recording status received was RECORDING_STARTED.
		return this.bContinuousRecordInProgress;
	}

	public void setSingleCursorTerminationUSBKey(int key) {
		iSCursorTermKey = key;
		// Written to PropertyManager as well as the field, because the getter reads the property
		// and not the field.
		PropertyManager.setProperty("singleCursorTerminationKey", key);
	}

	public int getSingleCursorTerminationUSBKey() {
		// Reads the stored property on every call. If it is missing, it falls back to
		// getSingleCursorTermDefaultUSBKey; for example, with neither property set, the result is
		// 69.
		iSCursorTermKey = PropertyManager.getIntProperty("singleCursorTerminationKey",
				getSingleCursorTermDefaultUSBKey());
		return iSCursorTermKey;
	}

	/**
	 * This method gives the default single cursor termination key from the
	 * properties.
	 *
	 * @return value int
	 */
	public int getSingleCursorTermDefaultUSBKey() {
		// The DEFAULT_SINGLE_CURSOR_TERMINATION_KEY property can override the built-in fallback of
		// 69.
		return PropertyManager.getIntProperty("DEFAULT_SINGLE_CURSOR_TERMINATION_KEY", 69);
	}

	public void setPowerStatus(RP_HOST_POWER ePowerState) {
		// The only writer of the power status field; host power events are forwarded to listeners
		// but not stored here.
		eStatePowerStatus = ePowerState;
	}

	public RP_HOST_POWER getPowerStatus() {
		return this.eStatePowerStatus;
	}

	public boolean isReadOnly() {
		// Reflects the last onSessionReadOnlyStatus value, and false before any has arrived.
		return bSessionReadOnly;
	}

	/**
	 * This method sets the Manual Scaling Status
	 *
	 * @param bEnable
	 *            status true/false
	 */
	public void setManualScaling(boolean bEnable) {
		// Only a flag for callers to read; setting it changes no scaling here and fires no event.
		bManualScalingEnabled = bEnable;
	}

	/**
	 * This method returns status of Manual Scaling Status
	 *
	 * @return boolean as status true/false
	 */
	public boolean isManualScalingEnabled() {
		return bManualScalingEnabled;
	}

	public boolean isExportVideoInProgress() {
		return this.bExportVideoInProgress;
	}

	public void setPassiveSession(boolean bPassiveMode) {
		this.bPassiveMode = bPassiveMode;
	}

	public boolean isPassiveSession() {
		return this.bPassiveMode;
	}

	public void setStealthSession(boolean bStealthMode) {
		this.bStealthMode = bStealthMode;
	}

	public boolean isStealthSession() {
		return this.bStealthMode;
	}

	public boolean isSmartCardSupported() {
		// Both checks must pass: for example, if the reader is reported as supported but
		// CMDUtil.isSmartCardSupported returns false, the result is false.
		if (CMDUtil.isSmartCardSupported() && bSmartCardSupported) {
			return true;
		}
		return false;
	}

	public void setExportVideoInProgress(boolean bExportVideo) {
		// Stored first, then the single-cursor and mini-mode menu items are set to the opposite of
		// the flag: true disables them and false enables them again.
		bExportVideoInProgress = bExportVideo;
		// Without a main controller only the flag changes. The menu items follow whichever of the
		// three in-progress setters ran last.
		if (mainController != null) {
			mainController.enableSingleCursorMenuItem(bExportVideoInProgress == true ? false : true);
			((DefaultViewerMainController) mainController)
					.enableMiniModeMenuItem(bExportVideoInProgress == true ? false : true);
		}
	}

	public boolean isCreateImageInProgress() {
		return bCreateImageInProgress;
	}

	/**
	 * This method set the create image session status
	 *
	 * @param bCreateImageInProgess
	 */
	public void setbCreateImageInProgress(boolean bCreateImageInProgess) {
		// Same pattern as the export setter: true disables the single-cursor and mini-mode items,
		// and false re-enables them.
		bCreateImageInProgress = bCreateImageInProgess;
		if (mainController != null) {
			mainController.enableSingleCursorMenuItem(bCreateImageInProgress == true ? false : true);
			((DefaultViewerMainController) mainController)
					.enableMiniModeMenuItem(bCreateImageInProgress == true ? false : true);
		}
	}

	public boolean isUploadImageInProgress() {
		return this.bUploadImageInProgress;
	}

	public void setUploadImageInProgress(boolean bUploadImageInProgress) {
		// Logged because, unlike the other two in-progress setters, upload changes are traced.
		Trace.logInfo(TRACE_CONTEXT, "setUploadImageInProgress::" + bUploadImageInProgress);
		this.bUploadImageInProgress = bUploadImageInProgress;
		if (mainController != null) {
			// Both menu items take the opposite of the upload flag; the cast requires a
			// DefaultViewerMainController.
			mainController.enableSingleCursorMenuItem(bUploadImageInProgress == true ? false : true);
			((DefaultViewerMainController) mainController)
					.enableMiniModeMenuItem(bUploadImageInProgress == true ? false : true);
		}
	}

	public boolean canDisplaySmartCardLibFailedMsg() {
		// Callers decide from this whether to show the smart-card-library failure message; reading
		// it does not reset it.
		return this.bShowSmartCardLibFailedMsg;
	}

	public void setDisplaySmartFailedMsg(boolean bShowSmartCardLibFailedMsg) {
		this.bShowSmartCardLibFailedMsg = bShowSmartCardLibFailedMsg;
	}

	public void setKeyboardSupport(KeyboardSupport support) {
		// Listeners are notified before the field changes, so inside keyboardSupportSet the getter
		// still returns the old keyboard, while the arguments carry both old and new.
		fireOnUIKeyboardSupportListener(keyboardSupport, support);
		keyboardSupport = support;

		// The argument must not be null because isNativeKeyboard is called on it. A native
		// keyboard publishes SINGLE_CURSOR_ENABLE as TRUE, and any other keyboard publishes FALSE.
		if (keyboardSupport.isNativeKeyboard()) {
			PropertyManager.setPropertyAndFire("SINGLE_CURSOR_ENABLE", Boolean.TRUE);
		} else {
			PropertyManager.setPropertyAndFire("SINGLE_CURSOR_ENABLE", Boolean.FALSE);
		}
	}

	public KeyboardSupport getKeyboardSupport() {
		return keyboardSupport;
	}

	public void setVirtualKeyboard(VirtualKeyboard vKeyboard) {
		// Only stored; nothing here uses the virtual keyboard or notifies anyone about it.
		m_VirtualKeyboard = vKeyboard;
	}

	public VirtualKeyboard getVirtualKeyboard() {
		return m_VirtualKeyboard;
	}

	public void setVirtualMouse(VirtualMouse vMouse) {
		// Only stored for other code to fetch through getVirtualMouse.
		m_VirtualMouse = vMouse;
	}

	public VirtualMouse getVirtualMouse() {
		return m_VirtualMouse;
	}

	public void addUISessionListener(UISessionListener listener) {
		// No duplicate check, so the listener is called once per time it was added.
		// ArrayList.remove takes out only the first matching entry.
		uiSessionListenerList.add(listener);
	}

	public void removeUISessionListener(UISessionListener listener) {
		// Removes one entry matched by equals; if the listener was added twice, it still gets
		// events from the remaining entry.
		uiSessionListenerList.remove(listener);
	}

	public void addUIVideoListener(UIVideoListener listener) {
		// Video listeners get live video frames, color and codec changes, and resolution list,
		// selection and setup events.
		uiVideoListenerList.add(listener);
	}

	public void removeUIVideoListener(UIVideoListener listener) {
		uiVideoListenerList.remove(listener);
	}

	public void addUIHostListener(UIHostListener listener) {
		// Host listeners get boot order, boot selection, power, resolution and input-resolution
		// events.
		uiHostListenerList.add(listener);
	}

	public void removeUIHostListener(UIHostListener listener) {
		uiHostListenerList.remove(listener);
	}

	public void addUIExportVideoProcessListener(UIExportVideoProcessListener listener) {
		// Process listeners only hear export started, error and stopped; export frames go to the
		// separate export video list.
		uiExportVideoProcessListenerList.add(listener);
	}

	public void removeUIExportVideoProcessListener(UIExportVideoProcessListener listener) {
		uiExportVideoProcessListenerList.remove(listener);
	}

	public void addUIExportVideoListener(UIExportVideoListener listener) {
		// Kept apart from the live video list, so export frames and live frames reach different
		// listeners.
		uiExportVideoListenerList.add(listener);
	}

	public void removeUIExportVideoListener(UIExportVideoListener listener) {
		uiExportVideoListenerList.remove(listener);
	}

	public void addUISmartCardLisener(UISmartCardListener listener) {
		// Smart card listeners get reader list, drive status and reader availability events.
		uiSmartCardListenerList.add(listener);
	}

	public void removeUISmartCardLisener(UISmartCardListener listener) {
		uiSmartCardListenerList.remove(listener);
	}

	public void closeSession() {
		// Only notifies the registered session listeners with SESSION_CLOSING; this method sends
		// nothing else and changes no field.
		fireOnSessionStateChanged(RP_SESSION_STATE.SESSION_CLOSING);
	}

	private void fireOnUIKeyboardSupportListener(KeyboardSupport oldKeyboard, KeyboardSupport newKeyboard) {
		// Called before the new keyboard is stored, so each listener is given the old and the new
		// value as arguments.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).keyboardSupportSet(this, oldKeyboard, newKeyboard);
		}
	}

	// RPAPISessionListener Methods
	public void onSessionStateChanged(RP_SESSION_STATE state) {
		// Passes the state through unchanged; this class keeps no copy of the session state.
		Trace.logInfo(TRACE_CONTEXT, "onSessionStateChanged:: ");
		fireOnSessionStateChanged(state);
	}

	public void onSessionLoginResponse(RP_SESSION_LOGIN response) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionLogin:: ");
		// The login result is only forwarded; no field here changes on login failure or success.
		fireOnSessionLoginResponse(response);
	}

	public void onSessionLoginSuccessBeforeVed() {
		Trace.logInfo(TRACE_CONTEXT, "onSessionLoginSuccessBeforeVideo:: ");
		// Sent before onSessionLoginSuccess, so listeners can prepare before the success flags
		// arrive.
		fireOnSessionLoginSuccessBeforeVed();
	}

	public void onSessionUserList(RPAPISessionUserList userList) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionUserListChange:: ");
		// The user list object is passed along as received, with no copy made.
		fireOnSessionUserList(userList);
	}

	public void onSessionChat(int sessionId, String chatMessage) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionChat:: ");
		// The session id and chat text are forwarded to every session listener as they are.
		fireOnSessionChat(sessionId, chatMessage);
	}

	public void onSessionReadOnlyStatus(boolean bStatus) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionReadOnly:: ");
		// Stored before the event goes out, so a listener that calls isReadOnly during the
		// callback sees the new status.
		bSessionReadOnly = bStatus;
		fireOnSessionReadOnlyStatus(bStatus);
	}

	public void onSessionPriviledgeAvailable(boolean exclusiveMode, boolean bVMedia) {
		Trace.logInfo(TRACE_CONTEXT,
				"exclusive mode onSessionPriviledgeAvailable:: " + exclusiveMode + " bVMedia::" + bVMedia);
		// Forwarded straight to the session listeners without storing anything; the exclusive
		// privilege flag changes only through setExclusiveModePrivilege.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionPriviledgeAvailable(exclusiveMode, bVMedia);
		}
	}

	public void onSessionVMediaAvailable(boolean bVMedia) {
		Trace.logInfo(TRACE_CONTEXT, "exclusive mode onSessionPriviledgeAvailable:: bVMedia::" + bVMedia);
		// Only the virtual media flag is forwarded; like the privilege event, it updates no field
		// here.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionVMediaAvailable(bVMedia);
		}
	}

	public void onSessionTempCredentials(String userName, String userInfo) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionTempCredentials:: ");
		// The user name and user info are passed on to listeners and kept nowhere in this class.
		fireOnSessionTempCredentials(userName, userInfo);
	}

	public void onSessionTermination(RP_SESSION_SHUTDOWN eStatus) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionTermination:: ");
		// The shutdown reason goes to listeners only; closeSession is a separate path that sends
		// SESSION_CLOSING instead.
		fireOnSessionTermination(eStatus);
	}

	public void onSessionPreemptionRequest(int iTimeOut, RP_SESSION_SHUTDOWN shutDown, String sUserName,
			String sHostName, boolean sPriviledge, int errorCode, RP_SESSION_PREEMPTION bPreempted) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionPreemptionRequest:: ");
		// All seven values go to listeners in the same order, and no preemption state is kept
		// here.
		fireOnSessionPreemptionRequest(iTimeOut, shutDown, sUserName, sHostName, sPriviledge, errorCode, bPreempted);
	}

	public void onSessionPreemptionCancel(int errorCode) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionPreemptionCancel:: ");
		// The error code arrives in the fire method's single int parameter.
		fireOnSessionPreemptionCancel(errorCode);
	}

	public void onSessionSharingRequest(String userName, int timeOut, int errorCode) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionSharingRequest:: ");
		// The time-out and error code are forwarded in this order as the second and third
		// arguments.
		fireOnSessionSharingRequest(userName, timeOut, errorCode);
	}

	public boolean onSessionEncryption(boolean enabled, boolean serverEncrypted) {
		Trace.logInfo(TRACE_CONTEXT, "onSessionEncryption:: ");
		// Listeners are notified first, and the method then returns true no matter what they do.
		fireOnSessionEncryption(enabled, serverEncrypted);
		return true;
	}

	public void onKeyboardLEDStatus(byte bStatus) {
		// The low three bits of the status byte are the lock states. For example, 5 (binary 101)
		// gives scroll on, num off and caps on, and 6 (binary 110) gives num and caps on with
		// scroll off.
		boolean scrollLock = (bStatus & 1) > 0;
		boolean numLock = (bStatus & 2) > 0;
		boolean capsLock = (bStatus & 4) > 0;
		// All three fields are updated before any event fires, so a listener reading any lock
		// getter during the callbacks sees the complete new state.
		bScrollLockOn = scrollLock;
		bNumLockOn = numLock;
		bCapsLockOn = capsLock;
		// Key codes are USB HID usages: 57 Caps Lock, 83 Num Lock, 71 Scroll Lock
		fireOnKeyboardLEDStatus(57, capsLock);
		// Num Lock and Scroll Lock follow Caps Lock. All three events fire on every LED report,
		// even for locks whose state did not change.
		fireOnKeyboardLEDStatus(83, numLock);
		fireOnKeyboardLEDStatus(71, scrollLock);
	}

	public boolean isCapsLockOn() {
		return bCapsLockOn;
	}

	public boolean isNumLockOn() {
		return bNumLockOn;
	}

	public boolean isScrollLockOn() {
		return bScrollLockOn;
	}

	public void onKeyboardMacros(byte[] buffMacros, int size) {
		// The macro buffer and its size are passed through unchanged; fireOnServerMacro is public,
		// so other code can also push macros to listeners.
		fireOnServerMacro(buffMacros, size);
	}

	public void onMouseAccelerationMode(RP_MOUSE_ACCELERATION mouseMode) {
		Trace.logInfo(TRACE_CONTEXT, "onMouseAccelerationMode:: ");
		// Only forwarded; this class stores no mouse acceleration mode.
		fireOnMouseAccelerationMode(mouseMode);
	}

	public void onSessionSharingCancel(int reason) {
		// Delegates to the public fire method, which logs and then informs every session listener.
		fireOnSessionSharingCancel(reason);
	}

	private void fireOnSessionLoginResponse(RP_SESSION_LOGIN response) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionLogin:: ");
		// Index loops like this one read size() on each pass. A listener removed during a callback
		// shifts the list, and the next listener in line is skipped for that event.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionLoginResponse(response);
		}
	}

	private void fireOnSessionLoginSuccessBeforeVed() {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionLoginBeforeVideo:: ");
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionLoginSuccessBeforeVideo();
		}
	}
	private void fireOnSessionStateChanged(RP_SESSION_STATE state) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionStateChanged:: ");
		// Shared by onSessionStateChanged and closeSession, so listeners cannot tell a closing
		// state that came from the server from a local closeSession call.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionStateChanged(state);
		}
	}

	private void fireOnSessionUserList(RPAPISessionUserList
	userList) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionUserListChange:: ");
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionUserList(userList);
		}
	}

	private void fireOnSessionChat(int sessionId, String chatMessage) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionChat:: ");
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionChat(sessionId, chatMessage);
		}
	}

	private void fireOnSessionPreemptionRequest(int iTimeOut, RP_SESSION_SHUTDOWN shutDown, String userName,
			String hostName, boolean bExlusive, int errorCode, RP_SESSION_PREEMPTION bPreempt) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionPreemptionRequest:: ");
		// The exclusive-privilege boolean and the preemption value are forwarded without being
		// examined.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionPreemptionRequest(iTimeOut, shutDown, userName,
					hostName, bExlusive, errorCode, bPreempt);
		}
	}

	private void fireOnSessionReadOnlyStatus(boolean bStatus) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionReadOnly:: ");
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionReadOnlyStatus(bStatus);
		}
	}

	private void fireOnSessionPreemptionCancel(int DeltaTime) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionPreemptionCancel:: ");
		// Iterator-based loop: a listener must not add or remove session listeners during this
		// callback, or the ArrayList iterator throws ConcurrentModificationException. The single
		// int is the error code from onSessionPreemptionCancel.
		for (Iterator iterator = uiSessionListenerList.iterator(); iterator.hasNext();) {
			UISessionListener uiSessionListener = (UISessionListener) iterator.next();
			uiSessionListener.onSessionPreemptionCancel(DeltaTime);
		}
	}

	private void fireOnSessionTempCredentials(String userName, String password) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionTempCredentials:: ");
		// The second argument holds the caller's userInfo value and is passed to listeners in the
		// same position.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionTempCredentials(userName, password);
		}
	}

	private void fireOnSessionEncryption(boolean bEncrypt, boolean bServerEncrpyt) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionEncryption:: ");
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionEncryption(bEncrypt, bServerEncrpyt);
		}
	}

	private void fireOnSessionTermination(RP_SESSION_SHUTDOWN eStatus) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionTermination:: ");
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionTermination(eStatus);
		}
	}

	private void fireOnSessionSharingRequest(String userName, int errorCode, int bAccepted) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionSharingRequest:: ");
		// Arguments go through by position: the second carries the caller's time-out and the third
		// its error code, whatever the parameter names here suggest.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionSharingRequest(userName, errorCode, bAccepted);
		}
	}

	public void fireOnSessionSharingCancel(int reason) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionSharingCancel:: ");
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onSessionSharingCancel(reason);
		}
	}

	private void fireOnKeyboardLEDStatus(int keyCode, boolean bEnable) {
		// No trace line here, unlike most fire methods; the key code arrives already chosen by
		// onKeyboardLEDStatus.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onKeyboardLEDStatus(keyCode, bEnable);
		}
	}

	private void fireOnMouseAccelerationMode(RP_MOUSE_ACCELERATION mouseMode) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnMouseAccelerationMode:: ");
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onMouseAccelerationMode(mouseMode);
		}
	}

	public void fireOnServerMacro(byte[] buffMacros, int size) {
		// Public and without logging. The byte array is handed to each listener as it is, so any
		// listener that changes it affects those that come after.
		for (int i = 0; i < uiSessionListenerList.size(); i++) {
			((UISessionListener) uiSessionListenerList.get(i)).onKeyboardMacros(buffMacros, size);
		}
	}

	public void onSessionLoginSuccess(boolean bSharedSession, boolean bPassiveMode, boolean bStealthMode) {
		// A passive or stealth mode that is already set stays set.
		if (!this.bPassiveMode) {
			// Only ever moves the passive flag from false to true; a login that reports false
			// leaves an earlier true in place.
			this.bPassiveMode = bPassiveMode;
		}
		if (!this.bStealthMode) {
			this.bStealthMode = bStealthMode;
		}

		// Listeners get the login arguments, not the merged fields. For example, if passive mode
		// was already true and login reports false, the field stays true but listeners are told
		// false.
		for (Iterator iterator = uiSessionListenerList.iterator(); iterator.hasNext();) {
			UISessionListener uiSessionListener = (UISessionListener) iterator.next();
			uiSessionListener.onSessionLoginSuccess(bSharedSession, bPassiveMode, bStealthMode);
		}
	}

	public void onSessionExclusiveModeEnabled(boolean bExclusiveModeEnabled) {
		// Only forwarded through an iterator loop; no exclusive-mode field is updated here.
		for (Iterator iterator = uiSessionListenerList.iterator(); iterator.hasNext();) {
			UISessionListener uiSessionListener = (UISessionListener) iterator.next();
			uiSessionListener.onSessionExclusiveModeEnabled(bExclusiveModeEnabled);
		}
	}

	// RPAPIMouseListener Methods

	public void onMouseAbsoluteSync(boolean bStatus, RP_MOUSE_ABS_SYNC_STATUS mouseSyncStatus) {
		// Mouse absolute-sync results go to the session listeners, because there is no separate
		// mouse listener list.
		for (Iterator iterator = uiSessionListenerList.iterator(); iterator.hasNext();) {
			UISessionListener uiSessionListener = (UISessionListener) iterator.next();
			uiSessionListener.onMouseAbsoluteSync(bStatus, mouseSyncStatus);
		}
	}

	// RPAPIVideoListener Methods

	public void onVideoSizeChanged(int nWidth, int nHeight) {
		// The live video callbacks forward without logging or storing anything, because they can
		// be called for every frame.
		fireOnVideoSizeChanged(nWidth, nHeight);
	}

	public void onVideoNewFrame(long elapsedTime) {
		fireOnVideoNewFrame(elapsedTime);
	}

	public void onVideoFrameUpdated(int xLocation, int yLocation, int xSize, int ySize) {
		// The rectangle of the updated area is passed through as position and size, with no
		// checking.
		fireOnVideoFrameUpdated(xLocation, yLocation, xSize, ySize);
	}

	public void onVideoFrameCompleted(long elapsedTime) {
		fireOnVideoFrameCompleted(elapsedTime);
	}

	public void onVideoStopped(RP_VIDEO_STOPPED eVideoError, int nRows, int xLocation, int yLocation, long elapsedTime) {
		// Every value about the stop, including the row count and elapsed time, reaches the video
		// listeners unchanged.
		fireOnVideoStopped(eVideoError, nRows, xLocation, yLocation, elapsedTime);
	}

	/**
	 * Function pass the video color mode to the UI video listeners.
	 *
	 * @param bGrayScaleEnabled
	 * @param nBitsPerPixel
	 */
	public void onVideoColorMode(boolean bGrayScaleEnabled, int nBitsPerPixel) {
		Trace.logInfo(TRACE_CONTEXT, "onVideoColorMode:: ");
		// The grayscale flag and bit depth are only forwarded; no color mode is cached here.
		fireOnVideoColorMode(bGrayScaleEnabled, nBitsPerPixel);
	}

	/**
	 * Function pass the video codec parameters to the UI video listeners.
	 *
	 * @param bIEVideo
	 * @param nReserved
	 * @param nBandwidth
	 */
	public void onVideoCodecParameters(boolean bIEVideo, int nReserved, int nBandwidth) {
		// The codec values, the reserved int included, are forwarded without being read.
		fireOnVideoCodecParameters(bIEVideo, nReserved, nBandwidth);
	}

	/*************************** RPAPIVideoListener fire methods **************************************/

	private void fireOnVideoCodecParameters(boolean bIEVideo, int nReserved, int nBandwidth) {
		for (int i = 0; i < uiVideoListenerList.size(); i++) {
			((UIVideoListener) uiVideoListenerList.get(i)).onVideoCodecParameters(bIEVideo, nReserved, nBandwidth);
		}
	}

	private void fireOnVideoSizeChanged(int nWidth, int nHeight) {
		for (int i = 0; i < uiVideoListenerList.size(); i++) {
			((UIVideoListener) uiVideoListenerList.get(i)).onVideoSizeChanged(nWidth, nHeight);
		}
	}

	private void fireOnVideoNewFrame(long elapsedTime) {
		for (int i = 0; i < uiVideoListenerList.size(); i++) {
			((UIVideoListener) uiVideoListenerList.get(i)).onVideoNewFrame(elapsedTime);
		}
	}

	private void fireOnVideoFrameUpdated(int xLocation, int yLocation, int xSize, int ySize) {
		for (int i = 0; i < uiVideoListenerList.size(); i++) {
			((UIVideoListener) uiVideoListenerList.get(i)).onVideoFrameUpdated(xLocation, yLocation, xSize, ySize);
		}
	}

	private void fireOnVideoFrameCompleted(long elapsedTime) {
		for (int i = 0; i < uiVideoListenerList.size(); i++) {
			((UIVideoListener) uiVideoListenerList.get(i)).onVideoFrameCompleted(elapsedTime);
		}
	}

	private void fireOnVideoStopped(RP_VIDEO_STOPPED eVideoError, int nRows, int xLocation, int yLocation,
			long elapsedTime) {
		for (int i = 0; i < uiVideoListenerList.size(); i++) {
			((UIVideoListener) uiVideoListenerList.get(i)).onVideoStopped(eVideoError, nRows, xLocation, yLocation,
					elapsedTime);
		}
	}

	private void fireOnVideoColorMode(boolean bGrayScaleEnabled, int nBitsPerPixel) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnSessionColorModeChanged:: ");
		for (int i = 0; i < uiVideoListenerList.size(); i++) {
			((UIVideoListener) uiVideoListenerList.get(i)).onVideoColorMode(bGrayScaleEnabled, nBitsPerPixel);
		}
	}

	// RPAPIHostListener Methods

	public void onHostBootOrder(BootDeviceList bootDeviceList) {
		// The boot device list is handed over as received; the host listeners see the same object.
		fireOnHostBootOrder(bootDeviceList);
	}

	public void onHostBootSelection(RP_HOST_BOOT_SELECTION eBootSelection) {
		fireonHostBootSelection(eBootSelection);
	}

	public void onHostPowerState(RP_HOST_POWER eStatePowerStatus) {
		Trace.logInfo(TRACE_CONTEXT, "onHostPowerState:: ");
		// The new power state is forwarded but not written to eStatePowerStatus, so getPowerStatus
		// does not follow this event.
		fireOnHostPowerState(eStatePowerStatus);
	}

	public void onHostPowerSupported(boolean bSupported) {
		Trace.logInfo(TRACE_CONTEXT, "onHostPowerSupported:: ");
		// Only forwarded; no field records whether power control is supported.
		fireOnHostPowerSupported(bSupported);
	}

	public void onHostResolutionChanged(int nWidth, int nHeight) {
		Trace.logInfo(TRACE_CONTEXT, "onHostResolutionChanged::" + "nWidth " + nWidth + " nHeight:" + nHeight);
		// This resolution is not stored in m_hostDisplayResolution or m_hostVideoResolution; those
		// change only through their setters.
		fireOnHostResolutionChnaged(nWidth, nHeight);
	}

	private void fireOnHostBootOrder(BootDeviceList bootDeviceList) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnHostBootOrder:: ");
		for (int i = 0; i < uiHostListenerList.size(); i++) {
			((UIHostListener) uiHostListenerList.get(i)).onHostBootOrder(bootDeviceList);
		}
	}

	private void fireonHostBootSelection(RP_HOST_BOOT_SELECTION eBootSelection) {
		Trace.logInfo(TRACE_CONTEXT, "fireonHostBootSelection:: ");
		for (int i = 0; i < uiHostListenerList.size(); i++) {
			((UIHostListener) uiHostListenerList.get(i)).onHostBootSelection(eBootSelection);
		}
	}

	private void fireOnHostPowerState(RP_HOST_POWER eStatePowerStatus) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnHostPowerState:: ");
		for (int i = 0; i < uiHostListenerList.size(); i++) {
			((UIHostListener) uiHostListenerList.get(i)).onHostPowerState(eStatePowerStatus);
		}
	}

	private void fireOnHostPowerSupported(boolean bSupported) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnHostPowerSupported:: ");
		for (int i = 0; i < uiHostListenerList.size(); i++) {
			((UIHostListener) uiHostListenerList.get(i)).onHostPowerSupported(bSupported);
		}
	}

	private void fireOnHostResolutionChnaged(int nWidth, int nHeight) {
		Trace.logInfo(TRACE_CONTEXT, "fireOnHostResolutionChnaged:: ");
		for (int i = 0; i < uiHostListenerList.size(); i++) {
			((UIHostListener) uiHostListenerList.get(i)).onHostResolutionChanged(nWidth, nHeight);
		}
	}

	/**
	 * Session capabilities reported by the server are not handled here.
	 *
	 * @param eCapabilities
	 *            Capability
	 * @param bEnabled
	 *            true/false
	 */
	public void onSessionCapabilities(RP_SESSION_CAPABILITY eCapabilities, boolean bEnabled) {
	}

	public void addUIPlayerListener(UIPlayerListener listener) {
		// Player listeners receive the data available, progress, completed, empty and error
		// events.
		uiPlayerListenerList.add(listener);
	}

	public void removeUIPlayerListener(UIPlayerListener listener) {
		uiPlayerListenerList.remove(listener);
	}

	private void fireOnPlayerDataAvailable(int nMax) {
		// The nMax value from onPlayerDataAvailable is passed through unchanged.
		for (int i = 0; i < uiPlayerListenerList.size(); i++) {
			((UIPlayerListener) uiPlayerListenerList.get(i)).onPlayerDataAvailable(nMax);
		}
	}

	private void fireOnPlayerDataProcess(int nIndex, String sMessage) {
		for (int i = 0; i < uiPlayerListenerList.size(); i++) {
			((UIPlayerListener) uiPlayerListenerList.get(i)).onPlayerDataProcess(nIndex, sMessage);
		}
	}

	private void fireOnPlayerDataCompleted() {
		for (int i = 0; i < uiPlayerListenerList.size(); i++) {
			((UIPlayerListener) uiPlayerListenerList.get(i)).onPlayerDataCompleted();
		}
	}

	private void fireOnPlayerDataEmpty() {
		for (int i = 0; i < uiPlayerListenerList.size(); i++) {
			((UIPlayerListener) uiPlayerListenerList.get(i)).onPlayerDataEmpty();
		}
	}

	private void fireOnPlayerError() {
		for (int i = 0; i < uiPlayerListenerList.size(); i++) {
			((UIPlayerListener) uiPlayerListenerList.get(i)).onPlayerError();
		}
	}

	// RPAPIPlayerListener methods

	public void onPlayerDataProcess(int nIndex, String sMessage) {
		fireOnPlayerDataProcess(nIndex, sMessage);
	}

	public void onPlayerDataCompleted() {
		fireOnPlayerDataCompleted();
	}

	public void onPlayerDataAvailable(int nMax) {
		fireOnPlayerDataAvailable(nMax);
	}

	public void onPlayerDataEmpty() {
		fireOnPlayerDataEmpty();
	}

	public void onPlayerError() {
		fireOnPlayerError();
	}

	/**************************** RPAPIDVRPlayerListener Methods *************************************/
	public void addUIDVRPlayerListener(UIDVRPlayerListener listener) {
		// The matching remover is named removeUIDVRListener. onDVRUpdateUI also uses this list.
		uiDVRPlayerListenerList.add(listener);
	}

	public void removeUIDVRListener(UIDVRPlayerListener listener) {
		uiDVRPlayerListenerList.remove(listener);
	}

	private void fireOnDVRFrameAndTimeUpdate(long timestamp, long frameIndex, long totalFramesInChunk,
			long curChunkTotalFrames, long curChunkDiffTime) {
		// All five frame and timing values are forwarded in the same order, with no calculation
		// done here.
		for (int i = 0; i < uiDVRPlayerListenerList.size(); i++) {
			((UIDVRPlayerListener) uiDVRPlayerListenerList.get(i)).onDVRFrameAndTimeUpdate(timestamp, frameIndex,
					totalFramesInChunk, curChunkTotalFrames, curChunkDiffTime);
		}
	}

	private void fireOnDVRDecoderChanged(RP_DECODER_TYPE decoderType) {
		for (int i = 0; i < uiDVRPlayerListenerList.size(); i++) {
			((UIDVRPlayerListener) uiDVRPlayerListenerList.get(i)).onDVRDecoderChanged(decoderType);
		}
	}

	private void fireOnDVRPlaybackSpeedChanged(RP_DVR_PLAYBACK_SPEED playbackspeed) {
		for (int i = 0; i < uiDVRPlayerListenerList.size(); i++) {
			((UIDVRPlayerListener) uiDVRPlayerListenerList.get(i)).onDVRPlaybackSpeedChanged(playbackspeed);
		}
	}

	private void fireOnDVRPlaybackModeChanged(RP_PLAYBACK_MODE playbackmode, RP_PLAYBACK_STATUS status) {
		for (int i = 0; i < uiDVRPlayerListenerList.size(); i++) {
			((UIDVRPlayerListener) uiDVRPlayerListenerList.get(i)).onDVRPlaybackModeChanged(playbackmode, status);
		}
	}

	private void fireOnDVRWaitTimeUpdate(long frameIndex) {
		for (int i = 0; i < uiDVRPlayerListenerList.size(); i++) {
			((UIDVRPlayerListener) uiDVRPlayerListenerList.get(i)).onDVRWaitTimeUpdate(frameIndex);
		}
	}

	public void onDVRFrameAndTimeUpdate(long timestamp, long frameIndex, long totalFramesInChunk,
			long curChunkTotalFrames, long curChunkDiffTime) {
		fireOnDVRFrameAndTimeUpdate(timestamp, frameIndex, totalFramesInChunk, curChunkTotalFrames, curChunkDiffTime);
	}

	public void onDVRDecoderChanged(RP_DECODER_TYPE GetDecoderTypeNo) {
		fireOnDVRDecoderChanged(GetDecoderTypeNo);

	}

	public void onDVRPlaybackSpeedChanged(RP_DVR_PLAYBACK_SPEED playbackspeed) {
		fireOnDVRPlaybackSpeedChanged(playbackspeed);
	}

	public void onDVRPlaybackModeChanged(RP_PLAYBACK_MODE playbackmode, RP_PLAYBACK_STATUS status) {
		// The mode is cached before listeners run, so getPlaybackMode already returns it inside
		// their callbacks; the status is forwarded but not stored.
		this.eSessionPlaybackMode = playbackmode;
		fireOnDVRPlaybackModeChanged(playbackmode, status);
	}

	public void onDVRWaitTimeUpdate(long frameIndex) {
		fireOnDVRWaitTimeUpdate(frameIndex);
	}

	/**************************** RPAPIDVRRecorderListener Methods ************************************/
	public void addUIDVRRecorderListener(UIDVRRecorderListener listener) {
		// The matching remover is named removeDVRRecorderListener; the first-chunk time event also
		// goes through this list.
		uiDVRRecorderListenerList.add(listener);
	}

	public void removeDVRRecorderListener(UIDVRRecorderListener listener) {
		uiDVRRecorderListenerList.remove(listener);
	}

	private void fireOnDVRRecordingStatus(boolean bContinous, RP_RECORDING_STATUS status) {
		for (int i = 0; i < uiDVRRecorderListenerList.size(); i++) {
			((UIDVRRecorderListener) uiDVRRecorderListenerList.get(i)).onDVRRecordingStatus(bContinous, status);
		}
	}

	public void onDVRRecordingStatus(boolean bContinous, RP_RECORDING_STATUS status) {
		// Only the flag for the reported kind changes. A non-continuous recording counts as in
		// progress on STARTED or MERGED, and a continuous one only on STARTED. For example,
		// continuous with MERGED sets the continuous flag to false.
		if (!bContinous) {
			if (status == RP_RECORDING_STATUS.RECORDING_STARTED || status == RP_RECORDING_STATUS.RECORDING_MERGED)
				bPersistentRecordInProgess = true;
			else
				bPersistentRecordInProgess = false;
		} else {
			if (status == RP_RECORDING_STATUS.RECORDING_STARTED)
				bContinuousRecordInProgress = true;
			else
				bContinuousRecordInProgress = false;
		}
		// Listeners run after the flags are updated, so isPersistentRecordingInProgress and
		// isContinuousRecordInProgress already reflect this status.
		fireOnDVRRecordingStatus(bContinous, status);
	}

	public void onDVRContRecordFirstChunkTimeChanged(long startTime) {
		// The first-chunk time goes straight to the recorder listeners; neither recording flag is
		// touched.
		for (int i = 0; i < uiDVRRecorderListenerList.size(); i++) {
			((UIDVRRecorderListener) uiDVRRecorderListenerList.get(i)).onDVRContRecordFirstChunkTimeChanged(startTime);
		}
	}

	/***************************** RPAPIExportVideoProcessListener Methods *************************/
	public void onExportStarted(long totalFrames, long duration) {
		// Only the duration is logged, and both the frame total and the duration go to the process
		// listeners.
		Trace.logInfo(TRACE_CONTEXT, "onExportStarted:: " + "duration::" + duration);
		for (int i = 0; i < uiExportVideoProcessListenerList.size(); i++) {
			((UIExportVideoProcessListener) uiExportVideoProcessListenerList.get(i)).onExportStarted(totalFrames,
					duration);
		}
	}

	public void onExportError() {
		// Export errors and stops are only forwarded; bExportVideoInProgress changes only through
		// setExportVideoInProgress.
		for (int i = 0; i < uiExportVideoProcessListenerList.size(); i++) {
			((UIExportVideoProcessListener) uiExportVideoProcessListenerList.get(i)).onExportError();
		}
	}

	public void onExportStopped() {
		for (int i = 0; i < uiExportVideoProcessListenerList.size(); i++) {
			((UIExportVideoProcessListener) uiExportVideoProcessListenerList.get(i)).onExportStopped();
		}
	}

	/********************** RPAPIExportVideoListener Methods ************************************/
	public void onExportVideoSizeChanged(int nWidth, int nHeight) {
		// Export video events go only to the export video list, never to the live video listeners.
		for (int i = 0; i < uiExportVideoListenerList.size(); i++) {
			((UIExportVideoListener) uiExportVideoListenerList.get(i)).onExportVideoSizeChanged(nWidth, nHeight);
		}
	}

	public void onExportVideoNewFrame(long timestamp) {
		for (int i = 0; i < uiExportVideoListenerList.size(); i++) {
			((UIExportVideoListener) uiExportVideoListenerList.get(i)).onExportVideoNewFrame(timestamp);
		}
	}

	public void onExportVideoFrameUpdated(int x, int y, int width, int height, long timestamp) {
		// The rectangle and timestamp of each exported update are forwarded unchanged.
		for (int i = 0; i < uiExportVideoListenerList.size(); i++) {
			((UIExportVideoListener) uiExportVideoListenerList.get(i)).onExportVideoFrameUpdated(x, y, width, height,
					timestamp);
		}
	}

	public void onExportVideoFrameCompleted(long timestamp) {
		for (int i = 0; i < uiExportVideoListenerList.size(); i++) {
			((UIExportVideoListener) uiExportVideoListenerList.get(i)).onExportVideoFrameCompleted(timestamp);
		}
	}

	public void onExportVideoStopped(RP_VIDEO_STOPPED stoppedCode, int iRetryCount, int x, int y, long timestamp) {
		// The retry count and position are passed on with the stop code; nothing here retries the
		// export.
		for (int i = 0; i < uiExportVideoListenerList.size(); i++) {
			((UIExportVideoListener) uiExportVideoListenerList.get(i)).onExportVideoStopped(stoppedCode, iRetryCount, x,
					y, timestamp);
		}
	}

	public void onDVRUpdateUI(boolean bEnabled) {
		// The enabled flag goes to the DVR player listeners, and no field here records it.
		for (int i = 0; i < uiDVRPlayerListenerList.size(); i++) {
			((UIDVRPlayerListener) uiDVRPlayerListenerList.get(i)).onDVRUpdateUI(bEnabled);
		}
	}

	/**
	 * This method used to notify the list of supported resolution
	 *
	 * @param resolution
	 *            the list of supported resolutions.
	 */
	public void onVideoResolutionSupport(RPAPIVideoResolutionList resolution) {
		// Cached before the loop, so getVideoResolutionList already returns the new list while the
		// video listeners are being notified.
		m_videoResolutionList = resolution;
		for (int i = 0; i < uiVideoListenerList.size(); i++) {
			((UIVideoListener) uiVideoListenerList.get(i)).onVideoResolutionSupport(resolution);
		}

	}

	/**
	 * This method used to notify the video resolution selection.
	 *
	 * @param iWidth
	 *            resolution width value.
	 * @param iHeight
	 *            resolution height value.
	 * @param success
	 *            whether the selection succeeded.
	 */
	public void onVideoResolutionSelection(int iWidth, int iHeight, boolean success) {
		// Iterator loop: a video listener must not add or remove video listeners while handling
		// this event.
		for (Iterator iterator = uiVideoListenerList.iterator(); iterator.hasNext();) {
			UIVideoListener videoListener = (UIVideoListener) iterator.next();
			videoListener.onVideoResolutionSelection(iWidth, iHeight, success);
		}
	}

	/**
	 * This method used to notify the Unsupported/Invalid Resolution Selection.
	 *
	 * @param iWidth
	 *            resolution width value.
	 * @param iHeight
	 *            resolution height value.
	 */
	public void onVideoInvalidResolutionSelection(int iWidth, int iHeight) {
		// After every video listener has been told of the invalid size, the main controller is
		// asked to send the next resolution. This step requires a main controller that is a
		// DefaultViewerMainController.
		for (Iterator iterator = uiVideoListenerList.iterator(); iterator.hasNext();) {
			UIVideoListener videoListener = (UIVideoListener) iterator.next();
			videoListener.onVideoInvalidResolutionSelection(iWidth, iHeight);
		}
		((DefaultViewerMainController) mainController).sendNextResolution(iWidth, iHeight);
	}

	/**
	 * This method used to notify the received host input resolution.
	 *
	 * @param iWidth
	 *            host resolution width value.
	 * @param iHeight
	 *            host resolution height value.
	 */
	public void onHostInputResolutionChanged(int iWidth, int iHeight) {
		// The host input resolution goes only to host listeners; neither stored resolution field
		// changes.
		for (int i = 0; i < uiHostListenerList.size(); i++) {
			((UIHostListener) uiHostListenerList.get(i)).onHostInputResolutionChanged(iWidth, iHeight);
		}
	}

	/**
	 * This method used to notify the video support information corresponding to
	 * the passed resolution request.
	 *
	 * @param responseInfo
	 *            an object with video setup information based on the passed
	 *            resolution request.
	 */
	public void onVideoSetupResponse(RPAPIVideoSetupResponseInfo responseInfo) {
		// The response object is passed to each video listener as it is; this class reads nothing
		// from it.
		for (Iterator iterator = uiVideoListenerList.iterator(); iterator.hasNext();) {
			UIVideoListener videoListener = (UIVideoListener) iterator.next();
			videoListener.onVideoSetupResponse(responseInfo);
		}
	}

	/* SmartCard Update */
	/**
	 * Card reader list update, passed on to the smart card listeners.
	 *
	 * @param cardReaderList
	 *            the list of card readers
	 */
	public void onCardReadListUpdate(RPAPICardReaderList cardReaderList) {
		// The reader list is forwarded to every smart card listener and is not cached here.
		for (Iterator iterator = uiSmartCardListenerList.iterator(); iterator.hasNext();) {
			UISmartCardListener cardListener = (UISmartCardListener) iterator.next();
			cardListener.onCardReadListUpdate(cardReaderList);
		}
	}

	/**
	 * Card Drive Status Change, passed on to the smart card listeners.
	 *
	 * @param iCardListIndex
	 *            the index of the selected smart card in RPAPICardReaderList
	 * @param sCardReaderName
	 *            the String name of the reader
	 * @param bCardPresent
	 *            The Smart Card is present in the reader /not
	 * @param cardStatus
	 *            The status of the card
	 * @param cardError
	 *            The error of the card
	 */
	public void onCardDriveStatusChange(int iCardListIndex, String sCardReaderName, boolean bCardPresent,
			RP_CARD_STATUS cardStatus, RP_CARD_ERROR cardError) {
		// The index refers to the reader list delivered earlier; the values are forwarded without
		// any bounds check.
		for (Iterator iterator = uiSmartCardListenerList.iterator(); iterator.hasNext();) {
			UISmartCardListener cardListener = (UISmartCardListener) iterator.next();
			cardListener.onCardDriveStatusChange(iCardListIndex, sCardReaderName, bCardPresent, cardStatus, cardError);
		}
	}

	/**
	 * Card reader availability, passed on to the smart card listeners.
	 *
	 * @param bSupported
	 *            The Smart Card is supported/not
	 * @param bEnabled
	 *            The native smart card library is loaded/not
	 */
	public void onCardReaderAvailable(boolean bSupported, boolean bEnabled) {
		// Stored before the listeners run, so isSmartCardSupported called inside their callbacks
		// reflects this report.
		bSmartCardSupported = bSupported;
		// Printed to standard output instead of going through Trace, so this line does not carry
		// the TRACE_CONTEXT tag.
		System.out.println("onCardReaderAvailable::" + bSmartCardSupported + " bNativeLibLoaded::" + bEnabled);
		// A report with bEnabled false turns the failure message on, and a later report with true
		// leaves it on.
		if (bEnabled == false) {
			bShowSmartCardLibFailedMsg = true;
		}
		for (Iterator iterator = uiSmartCardListenerList.iterator(); iterator.hasNext();) {
			UISmartCardListener cardListener = (UISmartCardListener) iterator.next();
			cardListener.onCardReaderAvailable(bSupported, bEnabled);
		}
	}

}

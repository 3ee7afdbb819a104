/*
 * Translates events from a KVM session, its video decoder and its DVR playback and recording
 * sessions into calls on a set of RPAPI listener objects, turning raw integer codes and property
 * strings into RPConstants enums. setSession registers this object with the decoder, playback and
 * recorder sessions, and the public setters install one listener per area; each private fire
 * method does nothing while its listener is null. propertyChange is the main dispatcher: it
 * branches on the property name, reads the detail from the event or back from the session's
 * properties, and fires the matching callback. Session state is kept in eSessionState.
 * sessionStarted starts a StatsThread that periodically writes frame rate, bandwidth, compression
 * and packet rate into the RPAPISessionInfo instance, and connectionClosed stops it.
 */
package com.valtarex.api.viewer;

import com.valtarex.api.viewer.RPConstants.RP_DECODER_TYPE;
import com.valtarex.api.viewer.RPConstants.RP_DVR_PLAYBACK_SPEED;
import com.valtarex.api.viewer.RPConstants.RP_HOST_BOOT_SELECTION;
import com.valtarex.api.viewer.RPConstants.RP_MOUSE_ABS_SYNC_STATUS;
import com.valtarex.api.viewer.RPConstants.RP_MOUSE_ACCELERATION;
import com.valtarex.api.viewer.RPConstants.RP_PLAYBACK_STATUS;
import com.valtarex.api.viewer.RPConstants.RP_RECORDING_STATUS;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_LOGIN;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_PREEMPTION;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_SHUTDOWN;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_STATE;
import com.valtarex.api.viewer.dvr.RPAPIDVRPlayerListener;
import com.valtarex.api.viewer.dvr.RPAPIDVRRecorderListener;
import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.event.decoder.VideoDecoderSessionListener;
import com.valtarex.base.event.kvm.KvmSessionListener;
import com.valtarex.base.event.kvm.SessionPreemptionRequestHandler;
import com.valtarex.base.event.kvm.SharingRequestHandler;
import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.kvm.dvr.DVRPlayerListener;
import com.valtarex.base.kvm.video.VideoDataListener;
import com.valtarex.base.kvm.video.VideoRecorderSession;
import com.valtarex.kvm.decoder.dvr.dvc.DVCVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedVideoStoppedDVRPacket;
import com.valtarex.packet.avsp.DisplayResolutionInvalidResponse;
import com.valtarex.packet.avsp.VideoSetupDataMessage;
import com.valtarex.packet.avsp.VideoStoppedPacket;
import com.valtarex.packet.mgmt.BootDeviceList;
import com.valtarex.protocol.avsp.AVSPChatMessage;
import com.valtarex.protocol.avsp.ActiveSession;
import com.valtarex.protocol.avsp.AvspKvmSession;
import com.valtarex.protocol.avsp.response.AvailableVMediaResponse;
import com.valtarex.protocol.avsp.response.UserLoginResponse;
import com.valtarex.protocol.avsp.response.UserPriviledgeParameterResponse;
import com.valtarex.protocol.dvr.player.DVRPlaybackSession;
import com.valtarex.protocol.dvr.player.DVRPlayerKVMSession;
import com.valtarex.protocol.dvr.recorder.DVRRecorderListener;
import com.valtarex.protocol.dvr.recorder.DVRRecorderSession;
import com.valtarex.util.Constants;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CoreSessionListener implements KvmSessionListener,
		SharingRequestHandler, VideoDataListener,
		SessionPreemptionRequestHandler, VideoDecoderSessionListener,
		DVRPlayerListener,DVRRecorderListener
{
	/**
	 * The session that nearly all property reads go to. sessionStarted and most propertyChange
	 * branches dereference it without a null check, so setSession must have stored a non-null
	 * session before those events arrive.
	 */
	KvmSession avspSession = null;
	private static final String TRACE_CONTEXT = "CoreSessionListener";
	/**
	 * Instance obtained from RPAPISessionInfo.getInstance(). Login, user-list and read-only events
	 * write into it, and StatsThread writes the running averages and recording time.
	 */
	RPAPISessionInfo sessionInfo = RPAPISessionInfo.getInstance();
	/**
	 * Null until sessionStarted sees a running state, and cleared again by connectionClosed, so at
	 * most one stats thread is started between a start and a close.
	 */
	private StatsThread m_updateThread = null;
	// Starts the thread for updating summary information about the session

	/*
	 * Implement all the listeners
	 */
	private RPAPISessionListener apiSessionListener = null;
	private RPAPIHostListener apiHostListener = null;
	private RPAPIKeyboardListener apiKeyboardListener = null;
	private RPAPIMouseListener apiMouseListener = null;
	private RPAPIVideoListener apiVideoListener = null;
	private RPAPIPlayerListener apiPlayerListener = null;
	/**
	 * Reset at the start of each user-list event and set when an entry is matched as the current
	 * client; in the SHARED_USERS branch it also stops a second entry from being marked.
	 */
	private Boolean bIsCurrentUserSet = false;
	private RPAPIDVRPlayerListener apiDVRPlayerListener = null;
	private RPAPIDVRRecorderListener apiDVRRecorderListener = null;
	/**
	 * Last state reported to the session listener; starts uninitialized and is read back through
	 * getSessonState.
	 */
	RPConstants.RP_SESSION_STATE eSessionState = RPConstants.RP_SESSION_STATE.SESSION_UNINITIALIZED;

	/**
	 * Timestamp shared by several callbacks: newPacketRecieved, video_stopped events and
	 * newFrameAction(long) overwrite it, onDVRWaitTimeUpdate adds to it, and the no-argument
	 * newFrameAction reports it as it stands.
	 */
	long m_videoPacketTime;
	/**
	 * Sent unchanged with every resolution-selection callback; only setbSentScaleOneToOne changes
	 * it.
	 */
	private boolean bSentScaleOneToOne = false;

	/**
	 * Package-private and empty; the session and listeners are attached afterwards through
	 * setSession and the setters.
	 */
	CoreSessionListener()
	{

	}

	/**
	 * Stores the session and registers this object on its video decoder session. A DVR player
	 * session also gets this object on its playback session, and an AVSP session on its playback
	 * and recorder sessions when each exists. A null session is stored, but nothing is registered.
	 */
	public void setSession(KvmSession session)
	{
		this.avspSession = session;
		if (avspSession != null)
		{
			// Runs for every non-null session, so the session must supply a decoder session here.
			avspSession.getVideoDecoderSession().addListener(this);
			if (avspSession instanceof DVRPlayerKVMSession)
			{
				((DVRPlayerKVMSession) avspSession).getDVRPlaybackSession()
						.addListener(this);
			}
			else if (avspSession instanceof AvspKvmSession)
			{
				DVRPlaybackSession playbackSession = ((AvspKvmSession) avspSession)
						.getDVRPlaybackSession();
				if (playbackSession != null)
					playbackSession.addListener(this);
				// The recorder session is cast to DVRRecorderSession, so an AVSP session must
				// return that type or null.
				DVRRecorderSession recordingSession = (DVRRecorderSession) avspSession
						.getVideoRecorderSession();
				if (recordingSession != null)
					recordingSession.addListener(this);
			}

		}
	}

	/**
	 * Each setter fills one slot. A later call replaces the earlier listener, and passing null
	 * silences that group of callbacks because every fire method checks for null first.
	 */
	public void setSessionListener(RPAPISessionListener sessionListener)
	{
		apiSessionListener = sessionListener;
	}

	public void setVideoListener(RPAPIVideoListener videoListener)
	{
		apiVideoListener = videoListener;
	}

	public void setHostListener(RPAPIHostListener hostListener)
	{
		apiHostListener = hostListener;
	}

	public void setKeyboardListener(RPAPIKeyboardListener keyboardListener)
	{
		apiKeyboardListener = keyboardListener;
	}

	public void setMouseListener(RPAPIMouseListener mouseListener)
	{
		apiMouseListener = mouseListener;
	}

	public void setPlayerListener(RPAPIPlayerListener playerListener)
	{
		apiPlayerListener = playerListener;
	}

	public void setDVRPlayerListener(RPAPIDVRPlayerListener playerListener)
	{
		apiDVRPlayerListener = playerListener;
	}

	public void setDVRRecorderListener(RPAPIDVRRecorderListener recorderListener)
	{
		apiDVRRecorderListener = recorderListener;
	}

	/**
	 * Package-private read of the last state set by sessionStarted, connectionClosed or a
	 * SESSION_STATE property change.
	 */
	RPConstants.RP_SESSION_STATE getSessonState()
	{
		return eSessionState;
	}

	public void setbSentScaleOneToOne(boolean bSentScaleOneToOne)
	{
		this.bSentScaleOneToOne = bSentScaleOneToOne;
	}
	// Fired Session related events
	private void fireOnSessionLoginResponse(RP_SESSION_LOGIN message)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionLoginResponse(message);
		}
	}

	private void fireOnSessionLoginSuccessBeforeVed()
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionLoginSuccessBeforeVed();
		}
	}

	private void fireOnSessionLoginSuccess(boolean isShared,
			boolean isPassive, boolean bsStealth)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionLoginSuccess(isShared, isPassive,
					bsStealth);
		}
	}

	/**
	 * Public, so callers outside this class can report exclusive mode too; propertyChange calls it
	 * for EXCLUSIVE_RESPONSE_RESULT.
	 */
	public void fireOnSessionExclusiveModeEnabled(boolean bEnable)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionExclusiveModeEnabled(bEnable);
		}
	}

	private void fireOnSessionTermination(RP_SESSION_SHUTDOWN reason)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionTermination(reason);
		}
	}

	private void fireOnSessionStateChanged(RP_SESSION_STATE state)
	{
		System.out.println("in CoreSessionListner : fireOnSessionStateChanged ");
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionStateChanged(state);
		}
	}

	private void fireOnSessionUserList(RPAPISessionUserList userList)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionUserList(userList);
		}
	}

	private void fireOnSessionChat(int clientId, String message)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionChat(clientId, message);
		}
	}

	private void fireOnSessionPreemptionRequest(int timeout,
			RP_SESSION_SHUTDOWN shutdownCode, String userName,
			String address, boolean stealthMode, int reserved,
			RP_SESSION_PREEMPTION preemptionResponse)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionPreemptionRequest(timeout,
					shutdownCode, userName, address, stealthMode, reserved,
					preemptionResponse);
		}
	}

	/**
	 * Public like the cancel method below; handlerSharingRequest calls it with the user name moved
	 * to the first argument.
	 */
	public void fireOnSessionSharingRequest(String userName, int clientId,
			int timeout)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener
					.onSessionSharingRequest(userName, clientId, timeout);
		}
	}

	public void fireOnSessionSharingCancel(int clientId)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionSharingCancel(clientId);
		}
	}

	private void fireOnSessionReadOnlyStatus(boolean bReadOnly)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionReadOnlyStatus(bReadOnly);
		}
	}

	private void fireOnSessionPriviledgeAvailable(boolean bexclusiveMode,
			boolean bVMPriviledge)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionPriviledgeAvailable(bexclusiveMode,
					bVMPriviledge);
		}
	}

	private void fireOnSessionVMAvailable(boolean bStatus)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionVMediaAvailable(bStatus);
		}
	}

	private void fireOnSessionPreemptionCancel(int reason)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionPreemptionCancel(reason);
		}
	}

	private void fireOnSessionTempCredentials(String username, String password)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionTempCredentials(username, password);
		}
	}

	private void fireOnServerMacro(byte[] hotkeySequence, int macroId)
	{
		if (apiKeyboardListener != null)
		{
			apiKeyboardListener.onKeyboardMacros(hotkeySequence, macroId);
		}
	}

	private void fireOnVideoColorMode(boolean isColor, int colorDepth)
	{
		if (apiVideoListener != null)
		{
			apiVideoListener.onVideoColorMode(isColor, colorDepth);
		}
	}

	private void fireOnVideoCodecParameters(boolean bCompressionMode,
			int yTable, int uvTable)
	{
		if (apiVideoListener != null)
		{
			apiVideoListener.onVideoCodecParameters(bCompressionMode, yTable,
					uvTable);
		}
	}

	private void fireOnVideoResolutionSupport(
			RPAPIVideoResolutionList resolutionList)
	{
		if (apiVideoListener != null)
		{
			apiVideoListener.onVideoResolutionSupport(resolutionList);
		}
	}

	/**
	 * Adds the current bSentScaleOneToOne flag as a third argument, so listeners see whatever the
	 * flag holds when the resolution event arrives.
	 */
	private void fireOnVideoResolutionSelection(int hRes, int vRes)
	{
		if (apiVideoListener != null)
		{
			apiVideoListener.onVideoResolutionSelection(hRes, vRes,
					bSentScaleOneToOne);
		}
	}

	private void fireOnVideoInvalidResolutionSelection(int hRes, int vRes)
	{
		if (apiVideoListener != null)
		{
			apiVideoListener.onVideoInvalidResolutionSelection(hRes, vRes);
		}
	}

	private void fireOnHostInputResolutionChanged(int hRes, int vRes)
	{
		if (apiHostListener != null)
		{
			apiHostListener.onHostInputResolutionChanged(hRes, vRes);
		}
	}

	private void fireOnSessionEncryption(boolean primary, boolean enabled)
	{
		if (apiSessionListener != null)
		{
			apiSessionListener.onSessionEncryption(primary, enabled);
		}
	}

	private void fireOnKeyboardLEDStatus(byte ledStatusByte)
	{
		if (apiKeyboardListener != null)
		{
			apiKeyboardListener.onKeyboardLEDStatus(ledStatusByte);
		}
	}

	private void fireOnMouseAccelerationMode(RP_MOUSE_ACCELERATION mode)
	{
		if (apiMouseListener != null)
		{
			apiMouseListener.onMouseAccelerationMode(mode);
		}
	}

	private void fireOnMouseAbsoluteSync(boolean isMouseSync,
			RP_MOUSE_ABS_SYNC_STATUS status)
	{
		if (apiMouseListener != null)
		{
			apiMouseListener.onMouseAbsoluteSync(isMouseSync, status);
		}
	}

	/**
	 * Reads the ten setup values only when a video listener exists and packs them, in constructor
	 * order, into one RPAPIVideoSetupResponseInfo; in that case the message must be non-null.
	 */
	private void fireOnVideoSetupDataMessageReceived(
			VideoSetupDataMessage videoSetupDataMessage)
	{
		if (apiVideoListener != null)
		{
			int brightness = videoSetupDataMessage.getBrightness();
			int contrast = videoSetupDataMessage.getContrast();
			int horizontalPos = videoSetupDataMessage.getHorizontalPosition();
			int verticalPos = videoSetupDataMessage.getVerticalPosition();
			int width = videoSetupDataMessage.getWidth();
			int fineControl = videoSetupDataMessage.getFineAdjust();
			int noiseThreshold = videoSetupDataMessage.getNoiseThreshold();
			int priorityCount = videoSetupDataMessage.getPriorityThreshold();
			int horizontalRes = videoSetupDataMessage.getHorizontalResolution();
			int verticalRes = videoSetupDataMessage.getVerticalResolution();
			RPAPIVideoSetupResponseInfo videoSetupResponse = new RPAPIVideoSetupResponseInfo(
					brightness, contrast, horizontalPos, verticalPos, width,
					fineControl, noiseThreshold, priorityCount, horizontalRes,
					verticalRes);
			apiVideoListener.onVideoSetupResponse(videoSetupResponse);
		}
	}

	/**
	 * Reads the state from the stored avspSession rather than from the session argument. RUNNING
	 * or STATE_LOGIN_SUCESS marks the session running, but the state change is fired and a
	 * StatsThread started only when none is running. A repeated start while the thread lives
	 * therefore changes eSessionState without notifying anyone.
	 */
	@Override
	public void sessionStarted(KvmSession session)
	{
		String sessionState = (String) avspSession.getProperty("SESSION_STATE");
		Trace.logInfo(TRACE_CONTEXT, " sessionStarted:sessionState:"
				+ sessionState);
		if (sessionState != null
				&& (sessionState.equalsIgnoreCase("RUNNING") || sessionState
						.equalsIgnoreCase("STATE_LOGIN_SUCESS")))
		{
			eSessionState = RPConstants.RP_SESSION_STATE.SESSION_RUNNING;
			if (m_updateThread == null)
			{
				fireOnSessionStateChanged(eSessionState);
				m_updateThread = new StatsThread();
				m_updateThread.start();
			}
		}
	}

	/**
	 * sessionStopped and the other KvmSessionListener callbacks up to restartConnection only log,
	 * except connectionClosed; the stats thread is stopped only there.
	 */
	@Override
	public void sessionStopped(KvmSession session)
	{
		Trace.logInfo(TRACE_CONTEXT, " sessionStopped:");
	}

	@Override
	public void sessionPaused(KvmSession session)
	{
		Trace.logInfo(TRACE_CONTEXT, " sessionPaused:");
	}

	@Override
	public void sessionStopping(KvmSession session)
	{
		Trace.logInfo(TRACE_CONTEXT, " sessionStopping:");

	}

	/*
	 * @see com.valtarex.base.event.kvm.KvmSessionListener#sessionIOComponentSet(
	 * com.valtarex.base.kvm.KvmSession)
	 */
	@Override
	public void sessionIOComponentSet(KvmSession session)
	{
		Trace.logInfo(TRACE_CONTEXT, " sessionIOComponentSet:");
	}

	@Override
	public void videoStarted(KvmSession session)
	{
		Trace.logInfo(TRACE_CONTEXT, " videoStarted:");
	}

	@Override
	public void videoDecoderAdded(KvmSession session, VideoDecoder decoder)
	{
		Trace.logInfo(TRACE_CONTEXT, " videoDecoderAdded:");
	}

	@Override
	public void videoDecoderRemoved(KvmSession session, VideoDecoder decoder)

	{
		Trace.logInfo(TRACE_CONTEXT, " videoDecoderRemoved:");
	}

	@Override
	public void focusStateChanged(KvmSession session, boolean focused,
			boolean status)
	{
		Trace.logInfo(TRACE_CONTEXT, " focusStateChanged:");
	}

	@Override
	public void connectionClosed(KvmSession session)
	{
		Trace.logInfo(TRACE_CONTEXT, " connectionClosed:");
		// The stats thread is stopped and interrupted, and m_updateThread is cleared, so a later
		// sessionStarted starts a new thread.
		if (m_updateThread != null)
		{
			m_updateThread.stopThread();
			m_updateThread.interrupt();
			m_updateThread = null;
		}
		// Set and reported after the thread is stopped, so listeners get SESSION_CLOSED even when
		// no stats thread was ever started.
		eSessionState = RPConstants.RP_SESSION_STATE.SESSION_CLOSED;
		fireOnSessionStateChanged(eSessionState);
	}

	@Override
	public void restartConnection(KvmSession session)
	{
		Trace.logInfo(TRACE_CONTEXT, " restartConnection:");
	}

	/**
	 * Branches on the property name; the first matching branch handles the event, and names that
	 * match none are ignored. Most names match regardless of case, but "View Only",
	 * "LOGIN_RESPONSE", "VM_LAUNCH_AVAILABLE", "power_status", "power_menu_enable" and
	 * "video_stopped" must match exactly. Many branches read their data back from avspSession's
	 * properties instead of the event, so the session must already hold the new value when the
	 * event fires.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		String propertyName = event.getPropertyName();
		// Events with no name, such as a change to several properties at once, are dropped here
		// before any comparison can dereference the name.
		if (propertyName == null)
			return;

		if (propertyName.equalsIgnoreCase("SESSION_STATE"))
		{
			String value = (String) event.getNewValue();
			Trace.logInfo(TRACE_CONTEXT, " propertyChange:name : "
					+ propertyName + " Value::" + value);
			if (value != null)
			{
				// The client ID and the video-over-primary flag are stored in sessionInfo before
				// the listener hears LOGIN_SUCCESS, so a listener that reads sessionInfo inside
				// the callback already sees them. The casts require an AvspKvmSession, and
				// LOGIN_RESPONSE must hold a UserLoginResponse.
				if (value.equalsIgnoreCase("STATE_LOGIN_SUCESS"))
				{
					sessionInfo
							.setVideoOverPrimary(avspSession.isVideoOverPrimary());
					sessionInfo
							.setClientID(((AvspKvmSession) avspSession)
									.getClientSessionID());
					fireOnSessionLoginResponse(RP_SESSION_LOGIN.LOGIN_SUCCESS);
					UserLoginResponse response = (UserLoginResponse) avspSession
							.getProperty("LOGIN_RESPONSE");
					Trace.logInfo(TRACE_CONTEXT, "isScanSession::" + response.isScanSession() +
							" isSharingAvailable::" + response.isSharingAvailable() 
							+" isPassive::" + response.isPassive() 
							+" isShared::" + response.isShared() 
							+" isStealth::" + response.isStealth());
					fireOnSessionLoginSuccess(response.isShared(),
							response.isPassive(), response.isStealth());

					// Appliance sessions also call getConnectedUserList. The shared and stealth
					// modes are then copied from the login response onto the session, after the
					// listener has already been told.
					if (avspSession.isAppliance())
					{
						((AvspKvmSession)avspSession).getConnectedUserList();
					}
					((AvspKvmSession) avspSession)
							.setSharedMode(response.isShared());
					((AvspKvmSession) avspSession)
							.setStealthMode(response.isStealth());

				}
				else if (value.equalsIgnoreCase("STATE_LOGIN_SUCESS_BEFORE_VED"))
				{
					fireOnSessionLoginSuccessBeforeVed();
				}
				else if (value.equalsIgnoreCase("CONNECTION_LOGIN_FAILED"))
				{
					// LOGIN_REASON_CODE must hold an Integer. Codes map as 1 invalid user, 2
					// invalid password, 3 denied, 4 in use, 6 in use with preemption, 8 full and
					// 15 sharing refused. Any other code, for example 0 or 5, gives LOGIN_FAILED.
					int resonCode = ((Integer) avspSession.getProperty("LOGIN_REASON_CODE")).intValue();
					RP_SESSION_LOGIN rpSessionLogin = RP_SESSION_LOGIN.LOGIN_FAILED;

					switch (resonCode)
					{
						case 3:
							rpSessionLogin = RP_SESSION_LOGIN.LOGIN_DENIED;
							Trace.logInfo(TRACE_CONTEXT, "Login Failed::"
									+ "LOGIN_ACCESS_DENIED");
							break;
						case 1:
							rpSessionLogin = RP_SESSION_LOGIN.LOGIN_INVALID_USER;
							Trace.logInfo(TRACE_CONTEXT, "Login Failed::"
									+ "LOGIN_INVALID_USER");
							break;
						case 2:
							rpSessionLogin = RP_SESSION_LOGIN.LOGIN_INVALID_PASSWORD;
							Trace.logInfo(TRACE_CONTEXT, "Login Failed::"
									+ "LOGIN_INVALID_PASSWORD");
							break;
						case 4:
							rpSessionLogin = RP_SESSION_LOGIN.LOGIN_INUSE;
							// Copies the session's preemption-sharing value and main-user string
							// into PropertyManager before the response is fired, so code that
							// reads those global properties during the callback sees this
							// attempt's values. The sharing value is stored under the key
							// PREMPT_SHARING_VAL.
							int sharingVal = ((Integer) avspSession
									.getProperty("PREEMPT_SHARING_VAL")).intValue();
							String sAdminList = (String) avspSession
									.getProperty("MAIN_USER_VAL");
							PropertyManager.setSilentProperty("PREMPT_SHARING_VAL",sharingVal);
							PropertyManager.setSilentProperty("MAIN_USER_VAL", sAdminList);
							Trace.logInfo(TRACE_CONTEXT, "Login Failed::" + "LOGIN_CHANNEL_IN_USE");
							break;
						case 8:
							rpSessionLogin = RP_SESSION_LOGIN.LOGIN_FULL;
							Trace.logInfo(TRACE_CONTEXT, "Login Failed::"
									+ "LOGIN_ALL_CHANNEL_IN_USE");
							break;
						case 6:
							int resetCount = 0;
							// Code 6 becomes LOGIN_INUSE_PREMPT_AVAILABLE, with the main-user
							// value copied, only when the global Legacy property is true;
							// otherwise it is reported as LOGIN_FULL, the same as code 8.
							if (PropertyManager.getBooleanProperty("Legacy", false) == true)
							{
								rpSessionLogin = RP_SESSION_LOGIN.LOGIN_INUSE_PREMPT_AVAILABLE;
								PropertyManager.setSilentProperty("MAIN_USER_VAL",(String) avspSession.getProperty("MAIN_USER_VAL"));
							}
							else
							{
								rpSessionLogin = RP_SESSION_LOGIN.LOGIN_FULL;
							}
							Trace.logInfo(TRACE_CONTEXT, "Login Failed::" + "LOGIN_CHANNEL_IN_USE");
							break;
						case 15:
							rpSessionLogin = RP_SESSION_LOGIN.LOGIN_NOSHARE;
							Trace.logInfo(TRACE_CONTEXT, "Login Failed::"
									+ "LOGIN_SHARED_DENIED");
							break;
						default:
							rpSessionLogin = RP_SESSION_LOGIN.LOGIN_FAILED;
							Trace.logInfo(TRACE_CONTEXT, "Login Failed::"
									+ "LOGIN_FAILED");
							break;
					}
					fireOnSessionLoginResponse(rpSessionLogin);
				}
				else if (value.equalsIgnoreCase("stale"))
				{
					// From here each recognised state string updates eSessionState and fires it; a
					// SESSION_STATE value that matches no branch changes nothing.
					System.out.println("CoreSessionListener : stall mode");
					eSessionState = RPConstants.RP_SESSION_STATE.SESSION_STALLED;
					fireOnSessionStateChanged(eSessionState);
				}
				else if (value.equalsIgnoreCase("Stall_to_Normal"))
				{
					System.out.println("CoreSessionListener : resume normal from stall mode");
					eSessionState = RPConstants.RP_SESSION_STATE.SESSION_RETURNTONORMAL_FROM_STALLED;
					fireOnSessionStateChanged(eSessionState);
				}
				else if (value.equalsIgnoreCase("RECONNECTING"))
				{
					System.out.println("CoreSessionListener : state reconnecting");
					eSessionState = RPConstants.RP_SESSION_STATE.SESSION_RECONNECTING;
					fireOnSessionStateChanged(eSessionState);
				}
				else if (value.equalsIgnoreCase("RUNNING"))
				{
					// A RUNNING property change only records and fires the state; unlike
					// sessionStarted, it does not start the StatsThread.
					System.out.println("CoreSessionListener : state running");
					eSessionState = RPConstants.RP_SESSION_STATE.SESSION_RUNNING;
					fireOnSessionStateChanged(eSessionState);
				}
				else if (value.equalsIgnoreCase("RECONNECT_FAILED"))
				{
					System.out.println("CoreSessionListener : reconnect failed");
					eSessionState = RPConstants.RP_SESSION_STATE.RECONNECT_FAIED;
					fireOnSessionStateChanged(eSessionState);
				}
				else if (value.equalsIgnoreCase("CONNECTION_FAILED"))
				{
					System.out.println("CoreSessionListener : connection failed");
					eSessionState = RPConstants.RP_SESSION_STATE.SESSION_FAILED;
					fireOnSessionStateChanged(eSessionState);
				}
			}
		}
		else if (propertyName.equalsIgnoreCase("SHARED_USERS_SET"))
		{
			// Rebuilds the user list from the session's SHARED_USERS property, which must be a
			// non-null list. Each entry whose client ID equals the session's connection ID is
			// marked current, and its name, session ID and client ID are written to the session
			// and to sessionInfo. An empty list fires an empty user list.
			bIsCurrentUserSet = false;
			List valueList = (List) avspSession.getProperty("SHARED_USERS");
			RPAPISessionUserList sessionUserList = new RPAPISessionUserList();
			for (int i = 0; i < valueList.size(); i++)
			{
				ActiveSession activeSession = (ActiveSession) valueList.get(i);
				String userName = (String) activeSession.getProperty("username");
				String ipAddress = "";
				String ipAddressInitial = (String) activeSession.getProperty("address");
				Trace.logInfo(TRACE_CONTEXT, "ipAddressInitial="+ipAddressInitial);
				if (ipAddressInitial != null)
				{
					StringBuilder sb = new StringBuilder(ipAddressInitial);
					if (sb.indexOf(".") > -1)
					{
						sb.append(":");
						ipAddress = parseString(sb.toString());
					}
					else
					{
						ipAddress = sb.toString();
					}
				}
				Trace.logInfo(TRACE_CONTEXT, "ipAddress="+ipAddress);
				// The session ID defaults to 0 when the entry has no sessionID property; a present
				// value must be an Integer.
				int sessionId = 0;
				if (activeSession.getProperty("sessionID") != null)
				{
					sessionId = ((Integer) activeSession.getProperty("sessionID"))
							.intValue();
				}

				int clientId = activeSession.getClientId();
				RPAPISessionUser sessionUser = new RPAPISessionUser();
				sessionUser.setSessionId(sessionId);
				sessionUser.setUserAddress(ipAddress);
				sessionUser.setUserId(clientId);
				sessionUser.setUserName(userName);
				// Unlike the SHARED_USERS branch, this match uses the connection ID from the
				// session and does not stop after the first hit. Entries that don't match keep the
				// user object's default current flag.
				if (clientId == ((AvspKvmSession) avspSession)
						.getConSessionID())
				{
					bIsCurrentUserSet = true;
					sessionUser.setCurentUser(true);
					avspSession.setProperty("username", userName);
					sessionInfo.setCurrentUserName(userName);
					sessionInfo.setSessionID(sessionId);
					sessionInfo.setClientID(clientId);
				}
				sessionUserList.addUserList(sessionUser);

				// A list that has shrunk to one user turns shared mode off. The check uses the size
				// of the received list, so it holds only when a single user is present.
				if (valueList.size() == 1
						&& ((AvspKvmSession) avspSession).isSharedMode())
				{
					((AvspKvmSession) avspSession).setSharedMode(false);
				}
			}
			fireOnSessionUserList(sessionUserList);
		}
		else if (propertyName.equalsIgnoreCase("SHARED_USERS"))
		{
			// Builds the list as SHARED_USERS_SET does, but the current user is found by the
			// client ID already stored in sessionInfo, from login or from SHARED_USERS_SET. Only
			// the first matching entry is marked, sessionInfo's client ID is not rewritten, and
			// shared mode is left alone.
			List valueList = (List) avspSession.getProperty("SHARED_USERS");
			RPAPISessionUserList sessionUserList = new RPAPISessionUserList();
			bIsCurrentUserSet = false;
			for (int i = 0; i < valueList.size(); i++)
			{
				ActiveSession activeSession = (ActiveSession) valueList.get(i);
				String userName = (String) activeSession.getProperty("username");
				String ipAddress = "";
				String ipAddressInitial = (String) activeSession.getProperty("address");
				Trace.logInfo(TRACE_CONTEXT, "ipAddressInitial="+ipAddressInitial);
				if (ipAddressInitial != null)
				{

					StringBuilder sb = new StringBuilder(ipAddressInitial);
					if (sb.indexOf(".") > -1)
					{
						sb.append(":");
						ipAddress = parseString(sb.toString());
					}
					else
					{
						ipAddress = sb.toString();
					}
				}
				Trace.logInfo(TRACE_CONTEXT, "ipAddress="+ipAddress);
				int sessionId = 0;
				if (activeSession.getProperty("sessionID") != null)
				{
					sessionId = ((Integer) activeSession.getProperty("sessionID"))
							.intValue();
				}
				int clientId = activeSession.getClientId();
				RPAPISessionUser sessionUser = new RPAPISessionUser();
				sessionUser.setSessionId(sessionId);
				sessionUser.setUserAddress(ipAddress);
				sessionUser.setUserId(clientId);
				sessionUser.setUserName(userName);
				// Checking the flag first keeps a second entry with the same client ID from also
				// being marked current.
				if (!bIsCurrentUserSet
						&& clientId == sessionInfo.getClientID())
				{
					bIsCurrentUserSet = true;
					sessionUser.setCurentUser(true);
					avspSession.setProperty("username", userName);
					sessionInfo.setCurrentUserName(userName);
					sessionInfo.setSessionID(sessionId);
				}
				else
				{
					sessionUser.setCurentUser(false);
				}
				sessionUserList.addUserList(sessionUser);
			}
			fireOnSessionUserList(sessionUserList);
		}
		else if (propertyName.equalsIgnoreCase("CHAT_MESSAGE"))
		{
			// A new value that is not an AVSPChatMessage is ignored without a callback.
			if (event.getNewValue() instanceof AVSPChatMessage)
			{
				AVSPChatMessage chatMessage = (AVSPChatMessage) event
						.getNewValue();
				String message = chatMessage.getMessageText();
				fireOnSessionChat(chatMessage.getClientId(), message);
			}
		}
		else if (event.getPropertyName().equals("View Only"))
		{
			// The new value must be a Boolean. The read-only flag is stored in sessionInfo before
			// listeners are told.
			boolean bReadOnly = ((Boolean) event.getNewValue()).booleanValue();
			Trace.logInfo(TRACE_CONTEXT, " Set Session Read Only status :" + bReadOnly);
			if (sessionInfo != null)
			{
				sessionInfo.setSessionReadOnly(bReadOnly);
			}
			fireOnSessionReadOnlyStatus(bReadOnly);
		}
		else if (event.getPropertyName().equals("LOGIN_RESPONSE"))
		{
			// The login-success branch reads the session property LOGIN_RESPONSE as a
			// UserLoginResponse, whereas here the event's new value must be a
			// UserPriviledgeParameterResponse; only its VM launch and exclusive-mode flags are
			// forwarded.
			UserPriviledgeParameterResponse response = (UserPriviledgeParameterResponse) (event
					.getNewValue());
			boolean bVMPriviledge = response.isVMLaunchAvailable();
			boolean bexclusiveMode = response.isExclusiveModeAvailable();
			Trace.logInfo(TRACE_CONTEXT, " Set Exclusive Mode Enabled :"
					+ bexclusiveMode + " bVMPriviledge::" + bVMPriviledge);
			fireOnSessionPriviledgeAvailable(bexclusiveMode, bVMPriviledge);
		}
		else if (event.getPropertyName().equals("VM_LAUNCH_AVAILABLE"))
		{
			AvailableVMediaResponse response = (AvailableVMediaResponse) event
					.getNewValue();
			boolean bVMPriviledge = response.isVMAvailable();
			Trace.logInfo(TRACE_CONTEXT, " bVMPriviledge::" + bVMPriviledge);
			fireOnSessionVMAvailable(bVMPriviledge);
		}
		else if (propertyName.equalsIgnoreCase("DISPLAY_RESOLUTION"))
		{
			// Goes to the host listener. DISPLAY_HOST_RESOLUTION below reads the same two keys but
			// reports to the video listener. Missing values become 0.
			int horizontalRes = avspSession.getIntegerProperty(
					"DISPLAY_HORIZONTAL_RESOLUTION", 0);
			int verticalRes = avspSession.getIntegerProperty(
					"DISPLAY_VERTICAL_RESOLUTION", 0);
			Trace.logInfo(TRACE_CONTEXT,
					"Video DisplayResolutionResponse received::hRes "
							+ horizontalRes + " vRes:" + verticalRes);
			fireOnHostResolutionChanged(horizontalRes, verticalRes);
		}
		else if (propertyName.equals("power_status"))
		{
			Object tmpval = event.getNewValue();
			// Accepts an Integer or a decimal string. A string that does not parse, or a null
			// value, throws NumberFormatException out of propertyChange, and any number that is
			// neither the on nor the off constant becomes POWER_UNKNOWN.
			Integer newValue_ = (tmpval instanceof Integer) ? (Integer) tmpval
					: Integer.valueOf((String) tmpval);
			Trace.logInfo(TRACE_CONTEXT, "PROP_POWER_STATUS "
					+ newValue_.intValue());
			RPConstants.RP_HOST_POWER hostPowerStatus;
			if (newValue_.equals(Constants.PROP_POWER_STATUS_ON))
			{
				hostPowerStatus = RPConstants.RP_HOST_POWER.POWER_ON;
			}
			else if (newValue_.equals(Constants.PROP_POWER_STATUS_OFF))
			{
				hostPowerStatus = RPConstants.RP_HOST_POWER.POWER_OFF;
			}
			else
			{
				hostPowerStatus = RPConstants.RP_HOST_POWER.POWER_UNKNOWN;
			}
			fireOnHostPowerState(hostPowerStatus);
		}
		else if (propertyName.equals("power_menu_enable"))
		{
			Object tmpval = event.getNewValue();
			Integer newValue_ = (tmpval instanceof Integer) ? (Integer) tmpval
					: Integer.valueOf((String) tmpval);
			Trace.logInfo(TRACE_CONTEXT, "PROP_POWER_MENU_ENABLE "
					+ newValue_.intValue());
			boolean enable = false;
			// Only the value 1 enables the power menu; 0, 2 or any other number reports it as
			// unsupported.
			if (newValue_.intValue() == 1)
			{
				enable = true;
			}
			fireOnHostPowerSupported(enable);

		}
		else if (propertyName.equals("video_stopped"))
		{
			// These defaults stand for an unrecognised value. If the new value is none of the
			// three packet types, reason -1 falls through to VIDEO_STOPPED, with a detected size
			// of 0 by 0, colour depth -1 and timestamp 0, and m_videoPacketTime is left untouched.
			int reasonCode = -1;
			int additionalInfo = -1;
			int hDetected = 0;
			int vDetected = 0;
			int hostColorDepth = -1;
			RPConstants.RP_VIDEO_STOPPED videoStopped;
			long timestamp = 0;
			if (event.getNewValue() instanceof VideoStoppedPacket)
			{
				VideoStoppedPacket videoStoppedPacket = (VideoStoppedPacket) event
						.getNewValue();
				reasonCode = videoStoppedPacket.getReasonCode();
				additionalInfo = videoStoppedPacket.getAdditionalInfoCode();
				hDetected = videoStoppedPacket
						.getDetectedHorizontalResolution();
				vDetected = videoStoppedPacket.getDetectedVerticalResolution();
				hostColorDepth = videoStoppedPacket.getHostColorDepth();
				timestamp = videoStoppedPacket.getAbsoluteTime();
				m_videoPacketTime = timestamp;
			}
			else if (event.getNewValue() instanceof DVCVideoStoppedDVRPacket)
			{
				DVCVideoStoppedDVRPacket videoStoppedPacket = (DVCVideoStoppedDVRPacket) event
						.getNewValue();
				reasonCode = videoStoppedPacket.getReasonCode();
				additionalInfo = videoStoppedPacket.getAdditionalInfoCode();
				hDetected = videoStoppedPacket
						.getDetectedHorizontalResolution();
				vDetected = videoStoppedPacket.getDetectedVerticalResolution();
				hostColorDepth = videoStoppedPacket.getHostColorDepth();
				timestamp = videoStoppedPacket.getAbsoluteTime();
				m_videoPacketTime = timestamp;
				// The DVR packet is handed back to the session's packet factory only after all of
				// its fields have been read; the live VideoStoppedPacket branch above does not
				// release its packet.
				avspSession.getVideoPacketFactory().videoPacketReleased(
						videoStoppedPacket);
			}
			else if (event.getNewValue() instanceof AspeedVideoStoppedDVRPacket)
			{
				AspeedVideoStoppedDVRPacket videoStoppedPacket = (AspeedVideoStoppedDVRPacket) event
						.getNewValue();
				reasonCode = videoStoppedPacket.getReasonCode();
				additionalInfo = videoStoppedPacket.getAdditionalInfoCode();
				hDetected = videoStoppedPacket
						.getDetectedHorizontalResolution();
				vDetected = videoStoppedPacket.getDetectedVerticalResolution();
				hostColorDepth = videoStoppedPacket.getHostColorDepth();
				timestamp = videoStoppedPacket.getAbsoluteTime();
				m_videoPacketTime = timestamp;
				avspSession.getVideoPacketFactory().videoPacketReleased(
						videoStoppedPacket);
			}

			// Codes 128 to 131 report a link interruption, reconnecting, a failed reconnect and a
			// stopped session. Code 2 is refined by the additional info: 1 gives range not
			// supported, 2 gives capture failed and anything else VIDEO_RANGE. Unlisted codes,
			// such as -1, map to VIDEO_STOPPED, as code 10 does.
			switch (reasonCode)
			{
				case 1:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_SIGNAL;
					break;
				case 0:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_CALIBRATING;
					Trace.logInfo(TRACE_CONTEXT, "Video Stopped Calibrating");
					break;
				case 10:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_STOPPED;
					break;
				case 3:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_PERMISSION;
					break;
				case 4:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_BLOCKED;
					break;
				case 128:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_SESSION_LINK_INTERRUPTED;
					break;
				case 129:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_SESSION_RECONNECTING;
					break;
				case 130:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_SESSION_RECONNECT_FAILED;
					break;
				case 131:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_SESSION_STOPPED;
					break;
				case 2:
					if (additionalInfo == 1)
					{
						videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_RANGE_NOT_SUPPORTED;
						Trace.logInfo(TRACE_CONTEXT,
								"Resolution not supported Video Stopped");
					}
					else if (additionalInfo == 2)
					{
						videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_CAPTURE_FAILED;
						Trace.logInfo(TRACE_CONTEXT,
								"Video Capture Failed Video Stopped");
					}
					else
					{
						videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_RANGE;
						Trace.logInfo(TRACE_CONTEXT,
								"No additional info availbale for Video Stopped");
					}
					break;
				default:
					videoStopped = RPConstants.RP_VIDEO_STOPPED.VIDEO_STOPPED;
					break;
			}
			fireOnVideoStopped(videoStopped, hDetected, vDetected,
					hostColorDepth, timestamp);
		}
		else if (propertyName.equalsIgnoreCase("KVMColorDepth"))
		{
			// KVMColorMode must be set, because it is compared without a null check. "color" in
			// any letter case means colour, and a missing depth is reported as 0.
			boolean isKVMColor = false;
			int colorDepth = 0;
			if (((String) avspSession.getProperty("KVMColorMode"))
					.equalsIgnoreCase("Color"))
				isKVMColor = true;
			if ((avspSession.getProperty("KVMColorDepth")) != null)
				colorDepth = ((Integer) (avspSession
						.getProperty("KVMColorDepth"))).intValue();
			Trace.logInfo(TRACE_CONTEXT, "Before fireOnSessionColorModeChanged");
			fireOnVideoColorMode(isKVMColor, colorDepth);
			Trace.logInfo(TRACE_CONTEXT, "After fireOnSessionColorModeChanged");
		}
		else if (propertyName.equalsIgnoreCase("LED_STATUS"))
		{
			String LEDStatus = avspSession.getStringProperty("LED_STATUS");
			if (LEDStatus != null)
			{
				// The string is parsed as decimal and narrowed to a byte, so "5" gives 5 while
				// "200" wraps to -56. A non-numeric string throws NumberFormatException.
				int ledStatus = Integer.parseInt(LEDStatus);
				fireOnKeyboardLEDStatus((byte) ledStatus);
			}
		}
		else if (propertyName.equalsIgnoreCase("mouse_accel"))
		{
			// The property must hold an Integer. 0 means none, 1 absolute and 2 relative; any
			// other value stays ACCEL_NONE.
			int mouseAccelModeNew = ((Integer) avspSession
					.getProperty("mouse_accel")).intValue();
			RPConstants.RP_MOUSE_ACCELERATION mouseMode = RPConstants.RP_MOUSE_ACCELERATION.ACCEL_NONE;
			if (mouseAccelModeNew == 0)
			{
				mouseMode = RPConstants.RP_MOUSE_ACCELERATION.ACCEL_NONE;
			}
			else if (mouseAccelModeNew == 1)
			{
				mouseMode = RPConstants.RP_MOUSE_ACCELERATION.ACCEL_ABSOLUTE;
			}
			else if (mouseAccelModeNew == 2)
			{
				mouseMode = RPConstants.RP_MOUSE_ACCELERATION.ACCEL_RELATIVE;
			}
			fireOnMouseAccelerationMode(mouseMode);
		}
		else if (propertyName.equalsIgnoreCase("SERVER_HOTKEY_MACROS"))
		{
			// The array length is sent as the macro ID; a null array is forwarded as null with ID
			// 0.
			byte[] hotKeySequence = (byte[]) avspSession
					.getProperty("SERVER_HOTKEY_MACROS");
			if (hotKeySequence != null)
				fireOnServerMacro(hotKeySequence, hotKeySequence.length);
			else
				fireOnServerMacro(hotKeySequence, 0);
		}
		else if (propertyName.equalsIgnoreCase("SESSION_TYPE"))
		{
			boolean primary = false;
			boolean enabled = false;
			// Connection types 2, 4 and 8 count as encrypted on both the primary and the secondary
			// path. A primary connection of type 4 gives the listener (true, true), and a
			// secondary type 1 or a missing secondary type gives (false, false). A missing primary
			// type still reports primary true, with encryption false.
			if (avspSession.isConTypePrimary())
			{
				Object primaryObject = avspSession
						.getProperty("KVM_PrimaryConnectionType");
				primary = true;
				if (primaryObject != null)
				{
					int primaryType = ((Integer) primaryObject).intValue();

					switch (primaryType)
					{
						case 2:
						case 4:
						case 8:
							enabled = true;
							break;
						default:
							enabled = false;
							break;
					}
				}
				fireOnSessionEncryption(primary, enabled);
			}
			else
			{
				Object secondaryObject = avspSession
						.getProperty("KVM_SecondaryConnectionType");
				if (secondaryObject != null)
				{
					primary = false;
					int secondaryType = ((Integer) secondaryObject).intValue();
					switch (secondaryType)
					{
						case 2:
						case 4:
						case 8:
							enabled = true;
							break;
						default:
							enabled = false;
							break;
					}
				}
				fireOnSessionEncryption(primary, enabled);
			}
		}
		else if (propertyName.equalsIgnoreCase("ASPEED_PROP_VIDEO_QUALITY"))
		{
			// Each setting is a decimal string that defaults to 0 when absent. Only compression
			// mode 1 counts as compressed, so the strings "1", "4" and "6" give (true, 4, 6).
			int compressionMode = 0;
			String sCompression = avspSession.getStringProperty("CompressionMode");
			if (sCompression != null)
				compressionMode = Integer.parseInt(sCompression);
			int yTable = 0;
			String sYTable = avspSession.getStringProperty("YTable");
			if (sYTable != null)
				yTable = Integer.parseInt(sYTable);

			int uvTable = 0;
			String sUVTable = avspSession.getStringProperty("UVTable");
			if (sUVTable != null)
				uvTable = Integer.parseInt(sUVTable);

			boolean bCompressionMode = false;

			if (compressionMode == 1)
			{
				bCompressionMode = true;
			}

			fireOnVideoCodecParameters(bCompressionMode, yTable, uvTable);

		}
		else if (propertyName.equalsIgnoreCase("PROP_NEXT_BOOT_LIST"))
		{
			// The event's new value is passed to the host listener as it is, null included.
			BootDeviceList bootSequence = (BootDeviceList) (event).getNewValue();
			fireOnHostBootOrder(bootSequence);
		}
		else if (propertyName.equalsIgnoreCase("PROP_NEXT_BOOT"))
		{
			// Nothing fires while the property is absent. Each of the three failure constants maps
			// to its own result, and every other value is taken as success.
			if (avspSession.getProperty("PROP_NEXT_BOOT") != null)
			{
				RP_HOST_BOOT_SELECTION bootSelection;
				Integer nextBootSelection = (Integer) avspSession.getProperty("PROP_NEXT_BOOT");
				if (nextBootSelection == Constants.NEXTBOOT_SELECT_FAIL)
					bootSelection = RP_HOST_BOOT_SELECTION.SELECTION_FAILED;
				else if (nextBootSelection == Constants.NEXTBOOT_SELECT_UNAVAILABLE)
					bootSelection = RP_HOST_BOOT_SELECTION.SELECTION_UNAVAILABLE;
				else if (nextBootSelection == Constants.NEXTBOOT_SELECT_INVALID_REQUEST)
					bootSelection = RP_HOST_BOOT_SELECTION.SELECTION_INVALID;
				else
					bootSelection = RP_HOST_BOOT_SELECTION.SELECTION_SUCCESS;

				fireOnHostBootSelection(bootSelection);
			}
		}
		else if (propertyName.equalsIgnoreCase("BYTES_AVAILABLE"))
		{
			// The Long count must be non-null and is narrowed to an int before forwarding, so
			// values above Integer.MAX_VALUE wrap.
			Long value = (Long) event.getNewValue();
			fireOnPlayerDataAvailable(value.intValue());
		}
		else if (propertyName.equalsIgnoreCase("BYTES_PROCESSED"))
		{
			Long value = (Long) event.getNewValue();
			// The decoder name comes from the session's DECODER_TYPE property, not from the event.
			String decoderType = avspSession.getStringProperty("DECODER_TYPE");
			fireOnPlayerDataProcess(value.intValue(), decoderType);
		}
		else if (propertyName.equalsIgnoreCase("BYTES_COMPLETED"))
		{
			fireOnPlayerDataCompleted();
		}
		else if (propertyName.equalsIgnoreCase("PACKET_LIST_EMPTY"))
		{
			fireOnPlayerDataEmpty();
		}
		else if (propertyName.equalsIgnoreCase("PLAYBACK_ERROR"))
		{
			fireOnPlayerError();
		}
		else if (propertyName.equalsIgnoreCase("SERVER_RESOLUTION_LIST"))
		{
			Trace.logInfo(TRACE_CONTEXT, "Received  SERVER_RESOLUTION_LIST");
			// Each entry is a "WIDTHxHEIGHT" string split at the first lowercase x. For
			// "1280x1024" the x sits at index 4, giving width 1280 and height 1024. A null or
			// empty list fires nothing, and an entry without an x makes substring throw.
			ArrayList resolutionList = (ArrayList) avspSession.getProperty("SERVER_RESOLUTION_LIST");
			if (resolutionList != null && resolutionList.size() > 0)
			{
				String curResolutionList;
				RPAPIVideoResolutionList videoResList = new RPAPIVideoResolutionList();
				for (int i = 0; i < resolutionList.size(); i++)
				{
					curResolutionList = (String) resolutionList.get(i);
					int posSplitter = curResolutionList.indexOf("x");
					int hRes = Integer.parseInt(curResolutionList.substring(0,
							posSplitter));
					int vRes = Integer.parseInt(curResolutionList.substring(posSplitter + 1));
					RPAPIVideoResolution videoRes = new RPAPIVideoResolution();
					videoRes.setWidth(hRes);
					videoRes.setHeight(vRes);
					videoResList.addVideoResolution(videoRes);
				}
				fireOnVideoResolutionSupport(videoResList);
			}
		}
		else if (propertyName.equalsIgnoreCase("INVALID_VIDEO_RESOLUTION"))
		{
			// The property must hold a DisplayResolutionInvalidResponse; its two resolutions go to
			// the video listener as the rejected selection.
			DisplayResolutionInvalidResponse dirResponse = (DisplayResolutionInvalidResponse) avspSession
					.getProperty("INVALID_VIDEO_RESOLUTION");
			fireOnVideoInvalidResolutionSelection(
					dirResponse.getHorizontalResolution(),
					dirResponse.getVerticalResolution());
		}
		else if (propertyName.equalsIgnoreCase("DISPLAY_HOST_RESOLUTION"))
		{
			// Same keys as DISPLAY_RESOLUTION, but reported to the video listener as a selection,
			// together with the one-to-one scaling flag.
			int horizontalRes = avspSession.getIntegerProperty("DISPLAY_HORIZONTAL_RESOLUTION", 0);
			int verticalRes = avspSession.getIntegerProperty("DISPLAY_VERTICAL_RESOLUTION", 0);
			Trace.logInfo(TRACE_CONTEXT, "Video DISPLAY_HOST_RESOLUTION ::hRes "+ horizontalRes + " vRes:" + verticalRes);
			fireOnVideoResolutionSelection(horizontalRes, verticalRes);
		}
		else if (propertyName.equalsIgnoreCase("EXCLUSIVE_RESPONSE_RESULT"))
		{
			// EXCLUSIVE_RESPONSE_RESULT
			boolean exclusiveModeReq = ((Boolean) avspSession.getProperty("EXCLUSIVE_RESPONSE_RESULT")).booleanValue();
			fireOnSessionExclusiveModeEnabled(exclusiveModeReq);
		}
		else if (propertyName.equalsIgnoreCase("HOST_VIDEO_RESOLUTION"))
		{
			// Uses separate host width and height keys, each defaulting to 0, and reports them as
			// the host's input resolution.
			int horizontalRes = avspSession.getIntegerProperty("HOST_VIDEO_WIDTH", 0);
			int verticalRes = avspSession.getIntegerProperty("HOST_VIDEO_HEIGHT", 0);
			fireOnHostInputResolutionChanged(horizontalRes, verticalRes);
		}
		else if (propertyName.equalsIgnoreCase("MOUSE_SYNC_RESPONSE"))
		{
			// MOUSE_SYNC_STATE must hold a Boolean. Status values 0, 1 and 2 map as listed, and
			// any other value leaves NOT_DETERMINE.
			boolean isSyncActive = ((Boolean) avspSession.getProperty("MOUSE_SYNC_STATE")).booleanValue();
			int syncStatus = avspSession.getIntegerProperty("MOUSE_SYNC_STATUS", 0);
			RP_MOUSE_ABS_SYNC_STATUS mouseSyncStatus = RP_MOUSE_ABS_SYNC_STATUS.NOT_DETERMINE;
			switch (syncStatus)
			{
				case 0:
					mouseSyncStatus = RP_MOUSE_ABS_SYNC_STATUS.NOT_DETERMINE;
					break;
				case 1:
					mouseSyncStatus = RP_MOUSE_ABS_SYNC_STATUS.SYNCHRONIZED;
					break;
				case 2:
					mouseSyncStatus = RP_MOUSE_ABS_SYNC_STATUS.NOT_SYNCHRONIZED;
					break;
			}
			fireOnMouseAbsoluteSync(isSyncActive, mouseSyncStatus);
		}
		else if (propertyName.equalsIgnoreCase("VIDEO_SETUP_DATA_MESSAGE"))
		{
			// The event's new value is cast directly, so it must be a VideoSetupDataMessage; it is
			// read only if a video listener is set.
			fireOnVideoSetupDataMessageReceived((VideoSetupDataMessage) (event.getNewValue()));
		}
	}

	/**
	 * These player callbacks carry propertyChange's byte-count and playback events and do nothing
	 * while no player listener is set.
	 */
	private void fireOnPlayerDataAvailable(int value)
	{
		if (apiPlayerListener != null)
			apiPlayerListener.onPlayerDataAvailable(value);
	}

	private void fireOnPlayerDataProcess(int value, String decoderName)
	{
		if (apiPlayerListener != null)
			apiPlayerListener.onPlayerDataProcess(value, decoderName);
	}

	private void fireOnPlayerDataCompleted()
	{
		if (apiPlayerListener != null)
			apiPlayerListener.onPlayerDataCompleted();
	}

	private void fireOnPlayerDataEmpty()
	{
		if (apiPlayerListener != null)
			apiPlayerListener.onPlayerDataEmpty();
	}

	private void fireOnPlayerError()
	{
		if (apiPlayerListener != null)
			apiPlayerListener.onPlayerError();
	}

	private static String parseString(String str)
	{
		StringBuilder str1 = new StringBuilder();
		Trace.logInfo(TRACE_CONTEXT, "parseString:str1="+str1);
		StringTokenizer st = new StringTokenizer(str, ":");
		while (st.hasMoreTokens())
		{
			String temp = st.nextToken().trim();
			if (temp.length() > 0)
			{
				  str1.append(temp);
				  Trace.logInfo(TRACE_CONTEXT, "parseString:str2="+str1);
				  return str1.toString();
			}
		}
		return str1.toString();
	}

	@Override
	public void handlerSharingRequest(int clientSessionId, int timeout,
			String username)
	{
		Trace.logInfo(TRACE_CONTEXT, " handlerSharingRequest:");
		// Only the argument order changes here: the user name moves to the front for the session
		// listener.
		fireOnSessionSharingRequest(username, clientSessionId, timeout);
	}

	@Override
	public void cancelSharingRequest(int clientSessionId, String username)
	{
		Trace.logInfo(TRACE_CONTEXT, " cancelSharingRequest:");
		fireOnSessionSharingCancel(clientSessionId);
	}

	@Override
	public void handleDisconnectPending(int shutdownCode)
	{
		// Codes 0 to 6 map to shutdown reasons, and unknown codes fall back to SHUTDOWN_ADMIN, as
		// code 0 does. Codes 5 and 6 mean unshare and exclusive here, whereas the preemption
		// handler maps the same numbers to PREEMPT_SHARED and PREEMPT_TARGET.
		Trace.logInfo(TRACE_CONTEXT, " handleDisconnectPending:");
		RP_SESSION_SHUTDOWN reason;
		switch (shutdownCode)
		{
			case 0:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_ADMIN;
				break;
			case 1:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_TIMEOUT;
				break;
			case 2:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_REBOOT;
				break;
			case 3:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_UPGRADE;
				break;
			case 4:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_PREEMPT;
				break;
			case 5:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_UNSHARE;
				break;
			case 6:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_EXLUSIVE;
				break;
			default:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_ADMIN;
				break;
		}
		fireOnSessionTermination(reason);
	}

	private void fireOnVideoSizeChanged(int w, int h)
	{
		if (apiVideoListener != null)
			apiVideoListener.onVideoSizeChanged(w, h);
	}

	/**
	 * Reports the stored packet time as last set by newPacketRecieved, a video_stopped event, a
	 * timed frame or a DVR wait update.
	 */
	private void fireOnVideoNewFrame()
	{
		if (apiVideoListener != null)
			apiVideoListener.onVideoNewFrame(m_videoPacketTime);
	}

	/**
	 * Stores the timestamp before reporting it, so a later no-argument frame event or DVR wait
	 * update starts from this value.
	 */
	private void fireOnVideoNewFrame(long timestamp)
	{
		m_videoPacketTime = timestamp;
		if (apiVideoListener != null)
			apiVideoListener.onVideoNewFrame(m_videoPacketTime);
	}

	private void fireOnVideoFrameUpdated(int x, int y, int w, int h)
	{
		if (apiVideoListener != null)
			apiVideoListener.onVideoFrameUpdated(x, y, w, h);
	}

	private void fireOnVideoFrameCompleted(long m_timeStamp)
	{
		if (apiVideoListener != null)
			apiVideoListener.onVideoFrameCompleted(m_timeStamp);
	}

	private void fireOnVideoStopped(RPConstants.RP_VIDEO_STOPPED videoStoppedStatusCode, 
			int hDetected, int vDetected, int hostColorDepth, long timestamp)
	{
		if (apiVideoListener != null)
			apiVideoListener.onVideoStopped(videoStoppedStatusCode, hDetected,
					vDetected, hostColorDepth, timestamp);
	}

	@Override
	public void videoPropertyChanged()
	{

	}

	public void videoSizeChanged(int width, int height)
	{
		Trace.logInfo(TRACE_CONTEXT, " videoSizeChanged: width:" + width
				+ " Height:" + height);
		fireOnVideoSizeChanged(width, height);
	}

	@Override
	public void newFrameAction()
	{
		fireOnVideoNewFrame();
	}

	@Override
	public void newFrameAction(long mTime)
	{
		fireOnVideoNewFrame(mTime);
	}

	@Override
	public void videoRegionUpdated(int x, int y, int width, int height)
	{
		fireOnVideoFrameUpdated(x, y, width, height);
	}

	/**
	 * The timestamp is dropped; listeners get the same region callback as with the four-argument
	 * overload.
	 */
	@Override
	public void videoRegionUpdated(int x, int y, int width, int height,long timestamp)
	{
		fireOnVideoFrameUpdated(x, y, width, height);
	}

	@Override
	public void frameCompleteAction(long timeStamp)
	{
		fireOnVideoFrameCompleted(timeStamp);
	}

	/**
	 * Only logs an empty packet list; the player listener's empty-data callback comes through
	 * propertyChange instead.
	 */
	@Override
	public void propertyChanged(String property, Object oldValue,
			Object newValue)
	{
		if (property != null
				&& property.equalsIgnoreCase("PACKET_LIST_EMPTY"))
		{
			Trace.logInfo(TRACE_CONTEXT, "Packet List Empty");
		}

	}

	private void fireOnHostPowerState(RPConstants.RP_HOST_POWER powerState)
	{
		if (apiHostListener != null)
			apiHostListener.onHostPowerState(powerState);
	}

	private void fireOnHostBootOrder(BootDeviceList bootSequence)
	{
		if (apiHostListener != null)
		{
			apiHostListener.onHostBootOrder(bootSequence);
		}
	}

	private void fireOnHostBootSelection(RP_HOST_BOOT_SELECTION bootSelection)
	{
		if (apiHostListener != null)
		{
			apiHostListener.onHostBootSelection(bootSelection);
		}
	}

	private void fireOnHostPowerSupported(boolean supported)
	{
		if (apiHostListener != null)
		{
			apiHostListener.onHostPowerSupported(supported);
		}
	}

	private void fireOnHostResolutionChanged(int hRes, int vRes)
	{
		if (apiHostListener != null)
		{
			apiHostListener.onHostResolutionChanged(hRes, vRes);
		}
	}

	@Override
	public void temporaryCredentialsReceived(String username, String password)
	{
		// Only the user name is logged, while both values go to the session listener.
		Trace.logInfo(TRACE_CONTEXT, " temporaryCredentialsReceived:"
				+ "username " + username);
		fireOnSessionTempCredentials(username, password);
	}

	@Override
	public void SessionPreemption_HandlerSharingRequest(int timeout,
			int shutdownCode, int flags, String userName, String address,
			int preemptionCode, int reserved)
	{
		// Shutdown codes 0 to 4 map as in handleDisconnectPending, 5 to 7 are preemption reasons,
		// and any other code becomes SHUTDOWN_ADMIN.
		RP_SESSION_SHUTDOWN reason;
		switch (shutdownCode)
		{
			case 0:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_ADMIN;
				break;
			case 1:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_TIMEOUT;
				break;
			case 2:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_REBOOT;
				break;
			case 3:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_UPGRADE;
				break;
			case 4:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_PREEMPT;
				break;
			case 5:
				reason = RP_SESSION_SHUTDOWN.PREEMPT_SHARED;
				break;
			case 6:
				reason = RP_SESSION_SHUTDOWN.PREEMPT_TARGET;
				break;
			case 7:
				reason = RP_SESSION_SHUTDOWN.PREEMPT_KNOCK;
				break;
			default:
				reason = RP_SESSION_SHUTDOWN.SHUTDOWN_ADMIN;
				break;
		}
		RP_SESSION_PREEMPTION preemptionState;
		// 0 accept, 1 reject and 2 terminate; 3 and every unknown code mean no action.
		switch (preemptionCode)
		{
			case 0:
				preemptionState = RP_SESSION_PREEMPTION.PREEMPT_ACCEPT;
				break;
			case 1:
				preemptionState = RP_SESSION_PREEMPTION.PREEMPT_REJECT;
				break;
			case 2:
				preemptionState = RP_SESSION_PREEMPTION.PREEMPT_TERMINATE;
				break;
			case 3:
				preemptionState = RP_SESSION_PREEMPTION.PREEMPT_NOTHING;
				break;
			default:
				preemptionState = RP_SESSION_PREEMPTION.PREEMPT_NOTHING;
				break;
		}
		boolean stealthMode = false;
		// Only bit 0x80 of the flags matters: flags 0x81 give stealth true, while 0x01 give false.
		if ((flags & 0x80) != 0)
		{
			stealthMode = true;
		}
		// The raw preemptionCode is also passed in the listener's reserved position, next to its
		// mapped state.
		fireOnSessionPreemptionRequest(timeout, reason, userName, address,
				stealthMode, preemptionCode, preemptionState);
	}

	@Override
	public void SessionPreemption_CancelSharingRequest(int timeout,
			int clientSessionId)
	{
		// The timeout argument is what the session listener receives as the cancel reason.
		fireOnSessionPreemptionCancel(timeout);
	}

	@Override
	public void SessionPreemption_HandleDisconnectPending(int shutdownCode)
	{

	}

	/**
	 * Sent when the state of the session has changed
	 */
	public void sessionStateChanged(VideoDecoderSession session)
	{
		Trace.logInfo(TRACE_CONTEXT, "sessionStateChanged");

	}

	/**
	 * Sent when a single decoder step has completed
	 */
	public void stepComplete(VideoDecoderSession session, VideoDecoder decoder)
	{

	}

	/**
	 * Sent when a new RAW video packet has been read off the network
	 */
	public void newPacketRecieved(VideoDecoderSession session)
	{
		// Keeps the packet time current so that a following no-argument frame event reports the
		// time of the packet just read.
		if (avspSession != null && avspSession.getVideoDecoderSession() != null)
		{
			m_videoPacketTime = avspSession.getVideoDecoderSession()
					.getCurrentPacketTimestamp();
		}
	}

	// From Recorder and Playback
	public void onDVRFrameAndTimeUpdate(long currentFrameNumber, long m_timestamp, long currentTime,
			long totalTime, long contRecFirstChunkTime)
	{
		// Passes all five values straight to the DVR player listener, if one is set.
		fireOnDVRFrameAndTimeUpdate(currentFrameNumber, m_timestamp, currentTime, totalTime, contRecFirstChunkTime);
	}

	@Override
	public void onDVRDecoderChanged(int decoder)
	{
		RP_DECODER_TYPE decoderCode;
		// Decoder numbers 0 to 5 map to decoder types; any other number is reported as DVC15, the
		// same as 0.
		switch (decoder)
		{
			case 0:
				decoderCode = RP_DECODER_TYPE.DVC15;
				break;
			case 1:
				decoderCode = RP_DECODER_TYPE.DVC7;
				break;
			case 2:
				decoderCode = RP_DECODER_TYPE.DVC7_GRAY;
				break;
			case 3:
				decoderCode = RP_DECODER_TYPE.DVC23;
				break;
			case 4:
				decoderCode = RP_DECODER_TYPE.ASPEED;
				break;
			case 5:
				decoderCode = RP_DECODER_TYPE.RVAS;
				break;
			default:
				decoderCode = RP_DECODER_TYPE.DVC15;
				break;
		}
		fireOnDVRDecoderChanged(decoderCode);
	}

	@Override
	public void onDVRPlaybackSpeedChanged(int playbackSpeed)
	{
		RPConstants.RP_DVR_PLAYBACK_SPEED speedCode;
		// The raw speed is a multiplier: 0 is regular speed, 10 to 60 are forward rates, and 100
		// means paused. -2 and any other value become DVR_SPEED_NONE.
		switch (playbackSpeed)
		{
			case 0:
				speedCode = RPConstants.RP_DVR_PLAYBACK_SPEED.DVR_SPEED_REGULAR;
				break;
			case 10:
				speedCode = RPConstants.RP_DVR_PLAYBACK_SPEED.DVR_SPEED_FORWARD_10X;
				break;
			case 20:
				speedCode = RPConstants.RP_DVR_PLAYBACK_SPEED.DVR_SPEED_FORWARD_20X;
				break;
			case 30:
				speedCode = RPConstants.RP_DVR_PLAYBACK_SPEED.DVR_SPEED_FORWARD_30X;
				break;
			case 60:
				speedCode = RPConstants.RP_DVR_PLAYBACK_SPEED.DVR_SPEED_FORWARD_60X;
				break;
			case 100:
				speedCode = RPConstants.RP_DVR_PLAYBACK_SPEED.DVR_SPEED_PAUSED;
				break;
			case -2:
				speedCode = RPConstants.RP_DVR_PLAYBACK_SPEED.DVR_SPEED_NONE;
				break;
			default:
				speedCode = RPConstants.RP_DVR_PLAYBACK_SPEED.DVR_SPEED_NONE;
				break;
		}
		fireOnDVRPlaybackSpeedChanged(speedCode);
	}

	@Override
	public void onDVRPlaybackModeChanged(Constants.PLAYBACK_MODE mode, int PlaybackStatus)
	{
		RPConstants.RP_PLAYBACK_MODE modeCode;
		// Any mode other than continuous or persistent playback is reported as LIVE.
		switch (mode)
		{
			case LIVE:
				modeCode = RPConstants.RP_PLAYBACK_MODE.LIVE;
				break;
			case CONTINOUS_PLAYBACK:
				modeCode = RPConstants.RP_PLAYBACK_MODE.CONTINUOUS_PLAYBACK;
				break;
			case PERSISTENT_PLAYBACK:
				modeCode = RPConstants.RP_PLAYBACK_MODE.PERSISTENT_PLAYBACK;
				break;
			default:
				modeCode = RPConstants.RP_PLAYBACK_MODE.LIVE;
				break;
		}
		
		// Status values 1 to 5 map to playback states; any other value leaves statusCode null, and
		// the null is passed to the listener.
		RPConstants.RP_PLAYBACK_STATUS statusCode = null;
		switch (PlaybackStatus)
		{
			case 1:
				statusCode = RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_STARTED;
				break;
			case 2:
				statusCode = RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_STOPPED;
				break;
			case 3:
				statusCode = RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_BEGIN;
				break;
			case 4:
				statusCode = RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_END;
				break;
			case 5:
				statusCode = RPConstants.RP_PLAYBACK_STATUS.PLAYBACK_FILE_ERR;
				break;				
		}
		Trace.logInfo(TRACE_CONTEXT,"Decoder Mode Changed::"+mode);
		fireOnDVRPlaybackModeChanged(modeCode,statusCode);
	}

	private void fireOnDVRFrameAndTimeUpdate(long currentFrameNumber, long m_timestamp,
			long currentTime, long totalTime, long contRecFirstChunkTime)
	{
		if (apiDVRPlayerListener != null)
			apiDVRPlayerListener.onDVRFrameAndTimeUpdate(currentFrameNumber, m_timestamp, currentTime, totalTime,
					contRecFirstChunkTime);
	}

	private void fireOnDVRDecoderChanged(RPConstants.RP_DECODER_TYPE decoder)
	{
		if (apiDVRPlayerListener != null)
			apiDVRPlayerListener.onDVRDecoderChanged(decoder);
	}

	private void fireOnDVRPlaybackSpeedChanged(RP_DVR_PLAYBACK_SPEED playbackSpeed)
	{
		if (apiDVRPlayerListener != null)
			apiDVRPlayerListener.onDVRPlaybackSpeedChanged(playbackSpeed);
	}

	private void fireOnDVRPlaybackModeChanged(
			com.valtarex.api.viewer.RPConstants.RP_PLAYBACK_MODE mode,
			RP_PLAYBACK_STATUS statusCode)
	{
		if (apiDVRPlayerListener != null)
			apiDVRPlayerListener.onDVRPlaybackModeChanged(mode,statusCode);
	}

	@Override
	public void onDVRWaitTimeUpdate(long waitTime)
	{
		// The wait time accumulates onto the shared packet time, and only while a DVR player
		// listener is set. For example, 1000 plus a 250 wait reports 1250.
		if (apiDVRPlayerListener != null)
		{
			m_videoPacketTime += waitTime;
			apiDVRPlayerListener.onDVRWaitTimeUpdate(m_videoPacketTime);
		}
	}

	@Override
	public void onDVRUpdateUI(boolean state)
	{
		Trace.logInfo(TRACE_CONTEXT,"onDVRUpdateUI::"+state);
		if (apiDVRPlayerListener != null)
			apiDVRPlayerListener.onDVRUpdateUI(state);
	}

	@Override
	public void onDVRRecordingStatus(boolean recordingStatus,int recordStatusCode)
	{
		Trace.logInfo(TRACE_CONTEXT,"onDVRRecordingStatus::"+recordingStatus +" recordingStatus::"+recordStatusCode);
		RPConstants.RP_RECORDING_STATUS recState = null ;
		// Codes 1, 2, 3, 5, 6 and 7 map to their own states. The default label sits mid-switch but
		// still catches every other code, so 0, 4 and 9 all become RECORDING_FILE_ERR.
		switch(recordStatusCode){
			case 1:
			recState = RP_RECORDING_STATUS.RECORDING_STARTED ;
			break;
			case 2:
			recState = RP_RECORDING_STATUS.RECORDING_PAUSED ;
			break;
			case 3:
			recState = RP_RECORDING_STATUS.RECORDING_STOPPED ;
			break;
			default:
			recState = RP_RECORDING_STATUS.RECORDING_FILE_ERR ;
			break;
			case 5:
			recState = RP_RECORDING_STATUS.RECORDING_FILE_MAX_SIZE ;
			break;
			case 6:
			recState = RP_RECORDING_STATUS.RECORDING_NO_DISK_SPACE ;
			break;
			case 7:
			recState = RP_RECORDING_STATUS.RECORDING_MERGED ;
			break;
		}
		
		// The boolean flag is passed through unchanged beside the mapped state; nothing happens
		// without a recorder listener.
		if (apiDVRRecorderListener != null)
			apiDVRRecorderListener.onDVRRecordingStatus(recordingStatus,recState);
	}

	@Override
	public void onDVRContRecordFirstChunkTimeChanged(long chunkTime)
	{
		if (apiDVRRecorderListener != null)
			apiDVRRecorderListener.onDVRContRecordFirstChunkTimeChanged(chunkTime);
	}
	
	/**
	 * Same forwarding as onDVRUpdateUI, logged under the same label, so both paths reach the
	 * listener's onDVRUpdateUI.
	 */
	@Override
	public void updateUIData(boolean state){
		Trace.logInfo(TRACE_CONTEXT,"onDVRUpdateUI::"+state);
		if (apiDVRPlayerListener != null)
			apiDVRPlayerListener.onDVRUpdateUI(state);
	}

	/**
	 * Background sampler. After each sleep it copies the continuous recording time into
	 * sessionInfo and turns the decoder's frame, packet and byte counters into running averages
	 * over the last m_runningAverageCount samples. The four arrays form a ring indexed by
	 * m_dataIndex, and m_dataCount counts how many slots hold data.
	 */
	class StatsThread extends Thread
	{
		/**
		 * Set by stopThread; the loop checks it only between passes.
		 */
		protected boolean m_stopThread = false;

		protected int[] m_frameCount;

		protected int[] m_packetCount;

		protected long[] m_decBytes;

		protected long[] m_encBytes;

		protected int m_runningAverageCount = 10;

		protected int m_runningAverageInterval = 1000;

		protected int m_dataCount = 0;

		protected int m_dataIndex = -1;

		/**
		 * Creates a new StatsThread object.
		 */
		public StatsThread()
		{
			super("KVMSession Stats Update");
			// Five samples one second apart, so the averages cover at most the last five seconds.
			setup(5, 1000);
		}

		/**
		 * Resets the running averages.
		 * 
		 * @param count
		 *            number of samples in the running average
		 * @param interval
		 *            sampling interval in milliseconds
		 */
		public synchronized void setup(int count, int interval)
		{
			// Runs under the same monitor as each sampling pass in run, so the arrays are never
			// replaced in the middle of a pass. The counters restart, so earlier samples no longer
			// count.
			m_runningAverageCount = count;
			m_runningAverageInterval = interval;
			m_dataCount = 0;
			m_dataIndex = -1;

			m_frameCount = new int[m_runningAverageCount];
			m_packetCount = new int[m_runningAverageCount];
			m_encBytes = new long[m_runningAverageCount];
			m_decBytes = new long[m_runningAverageCount];
		}

		public void stopThread()
		{
			m_stopThread = true;
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			VideoDecoderSession decoderSession = null;
			VideoRecorderSession recorderSession = null;
			// The loop only ends through stopThread(); connectionClosed calls it and interrupts,
			// which cuts the current sleep short so the loop can end.
			while (!m_stopThread)
			{
				try
				{
					try
					{
						// An interrupt only cuts the sleep short; the pass below still runs once
						// before the loop checks m_stopThread.
						Thread.sleep(m_runningAverageInterval);
					}
					catch (InterruptedException iex)
					{
					}
					synchronized (this)
					{
						// Without a session, the pass is skipped and the loop sleeps again.
						if (avspSession == null)
						{
							continue;
						}
						// For Update Recording Time
						recorderSession = avspSession.getVideoRecorderSession();
						if (sessionInfo != null && recorderSession != null)
						{
							// The recorder's time is in milliseconds and is stored as whole
							// seconds: 65432 becomes 65.
							int recordingTime = (int) (recorderSession.getContinuousRecordingTime() / 1000);
							sessionInfo.setContinuousRecordingTime(recordingTime);
						}
						// For Frame Related Info
						if (decoderSession == null)
						{
							// The first pass that finds a decoder session only resets its counters
							// and stores no sample, so the first sample covers one full interval
							// rather than whatever had built up before.
							decoderSession = avspSession.getVideoDecoderSession();
							if (decoderSession != null)
							{
								decoderSession.resetStats();
							}
							continue;
						}
						else
						{
							// Later passes fetch the decoder session again each time. If it is now
							// null, the slot at the new index keeps whatever it held from an
							// earlier round.
							decoderSession = avspSession.getVideoDecoderSession();
						}
						// With five slots, the index runs 0, 1, 2, 3, 4 and then wraps back to 0,
						// overwriting the oldest sample.
						m_dataIndex++;
						if (m_dataIndex >= m_runningAverageCount)
						{
							m_dataIndex = 0;
						}
						if (decoderSession != null)
						{
							m_frameCount[m_dataIndex] = decoderSession.getFrameCount();
							m_packetCount[m_dataIndex] = decoderSession.getPacketCount();
							m_decBytes[m_dataIndex] = decoderSession.getDecodedByteCount();
							m_encBytes[m_dataIndex] = decoderSession.getEncodedByteCount();
							decoderSession.resetStats();
						}
						// Grows from 1 to 5 over the first five samples and then stays at 5, so
						// the sums below cover only filled slots.
						if ((m_dataIndex + 1) > m_dataCount)
						{
							m_dataCount = m_dataIndex + 1;
						}
						int frames = 0;
						int packets = 0;
						double encByte = 0;
						double decByte = 0;
						// Sums every stored sample; the rates below divide these totals by the
						// time they span.
						for (int i = 0; i < m_dataCount; i++)
						{
							frames += m_frameCount[i];
							packets += m_packetCount[i];
							encByte += m_encBytes[i];
							decByte += m_decBytes[i];
						}
						// Seconds covered by the stored samples. m_dataCount is at least 1 here,
						// so with the 1000 ms interval the period is 1 to 5 seconds. For example,
						// 120 frames over 4 samples gives a period of 4 and a frame rate of 30.
						double period = (m_dataCount * m_runningAverageInterval) / 1000;
						double frameAvg = frames / period;
						double packetAvg = packets / period;
						double compressAvg = 0;
						if (decByte != 0)
						{
							// Percentage saved by encoding: 10000 decoded bytes from 2500 encoded
							// bytes gives 100 * 7500 / 10000 = 75. The rate stays 0 when nothing
							// was decoded.
							compressAvg = (100 * (decByte - encByte)) / decByte;
						}
						// Encoded bytes per second, in units of 1024 bytes: 51200 bytes over 5
						// seconds gives 10240 / 1024 = 10.
						double bandAvg = (encByte / period) / 1024;
						// If more bytes were encoded than decoded, the rate would be negative; it
						// is reported as 0 instead.
						if (compressAvg < 0)
						{
							compressAvg = 0;
						}
						sessionInfo.setFrameRate(frameAvg);
						sessionInfo.setBandWidth(bandAvg);
						sessionInfo.setCompressRate(compressAvg);
						sessionInfo.setPacketRate(packetAvg);

					}
				}
				catch (Throwable ex)
				{
					// Any error in a pass, including a runtime exception from the session, is
					// printed, and the loop carries on with the next interval.
					ex.printStackTrace();
				}
			}
		}
	}
}

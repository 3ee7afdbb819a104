package com.valtarex.api.viewer;

import com.valtarex.api.smartcard.RPAPICardListener;
import com.valtarex.api.smartcard.SmartCardCoreListener;
import com.valtarex.api.viewer.RPConstants.RP_HOST_POWER;
import com.valtarex.api.viewer.RPConstants.RP_MOUSE_ACCELERATION;
import com.valtarex.api.viewer.RPConstants.RP_PLAYBACK_MODE;
import com.valtarex.api.viewer.RPConstants.RP_RET_CODE;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_CAPABILITY;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_CONNECTION;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_REQUEST;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_SHARING;
import com.valtarex.api.viewer.RPConstants.RP_SESSION_STATE;
import com.valtarex.api.viewer.dvr.RPAPIDVRPlayerListener;
import com.valtarex.api.viewer.dvr.RPAPIDVRRecorderListener;
import com.valtarex.api.viewer.export.ExportCoreSessionListener;
import com.valtarex.api.viewer.export.RPAPIExportVideoListener;
import com.valtarex.api.viewer.export.RPAPIExportVideoProcessListener;
import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.kvm.video.VideoPlayerSession;
import com.valtarex.base.kvm.video.VideoRecorderSession;
import com.valtarex.base.protocol.MousePacketManager;
import com.valtarex.base.protocol.PacketManager;
import com.valtarex.base.smartcard.SmartCardSession;
import com.valtarex.packet.avsp.FocusControlMessage;
import com.valtarex.packet.avsp.KeyboardDataRequest;
import com.valtarex.packet.avsp.MouseDataRequest;
import com.valtarex.packet.avsp.MouseDeltaRequest;
import com.valtarex.packet.avsp.MouseOriginPacket;
import com.valtarex.packet.avsp.MouseResetPacket;
import com.valtarex.packet.avsp.SetDisplayAreaRequest;
import com.valtarex.packet.avsp.SetScaleModeOnetoOne;
import com.valtarex.packet.mgmt.BootDeviceList;
import com.valtarex.protocol.avsp.AvspKvmSession;
import com.valtarex.protocol.dvr.player.DVRPlayerKVMSession;
import com.valtarex.protocol.export.ExportKVMSession;
import com.valtarex.protocol.replay.DVCReplayKVMSession;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.Constants;
import com.valtarex.util.log.Trace;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * This class is the client version of the core RP Viewer.
 * @exclude
 */
public class RPAPIClientViewer {

	private static final String TRACE_CONTEXT = "RPAPIClientViewer"; //$NON-NLS-1$
	
	// session information
	private String strIPAddress = null;
	private int iPrimaryPort;
	private int iSecondaryPort;
	private boolean bSharedSession = false;
	private AvspKvmSession avspSession = null;
	private DVCReplayKVMSession avspReplaySession = null;
	private DVRPlayerKVMSession dvrPlayerKVMSession = null;
	private ExportKVMSession exportKVMSession = null;
	private SmartCardSession smSession = null;
	private int iChannelId = 0;
	private String m_szServerName = "";
	private String m_szRIPId = "";
	private boolean hasAPCP = true;
	private boolean proxyMode = false;
	private int proxyPort = -1;

	private RPAPISessionListener apiSessionListener = null;
	private RPAPIHostListener apiHostListener = null;
	private RPAPIKeyboardListener apiKeyboardListener = null;
	private RPAPIMouseListener apiMouseListener = null;
	private RPAPIVideoListener apiVideoListener = null;
	// playback _session
	private RPAPIPlayerListener apiPlayerListener = null;
	//DVR
	private RPAPIDVRPlayerListener apiDVRPlayerListener = null;
	private RPAPIDVRRecorderListener apiDVRRecorderListener = null;
	//Export
	private RPAPIExportVideoListener exportVideoListener = null;
	private RPAPIExportVideoProcessListener exportProcessListener = null;
	
	
	private CoreSessionListener coreSessionListener = null;
	private ExportCoreSessionListener exportCoreSessionListener = null; 
	
	private SmartCardCoreListener coreCardListener = null;
	private X509TrustManager trustManager = null;
	private String[] prefCiphers;
	private String[] prefProtocols;

	/**
	 * This field starts as the shared singleton and is refreshed by getSessionInformation on each
	 * open.
	 */
	RPAPISessionInfo sessionInfo = RPAPISessionInfo.getInstance();
	RPAPIVideoModel rpExportVideoModel = null;
	RPAPIVideoModel rpVideoModel = null;
	RP_SESSION_STATE eSessionState = RP_SESSION_STATE.SESSION_UNINITIALIZED;
	RP_SESSION_CONNECTION eSessionConnectionMode;
	/**
	 * This flag is set by openDVRPlayerClient and never read or cleared in this class.
	 */
	private boolean bDVRPlayerMode = false;
	/**
	 * This handle is shared by the live and DVR paths, and whichever was opened last owns it.
	 */
	VideoPlayerSession dvrPlayerSession;
	VideoPlayerSession exportPlayerSession;
	/**
	 * Constructor
	 */
	public RPAPIClientViewer() {
		// create the core session listener
		 coreSessionListener = new CoreSessionListener();
	}

	/**
	 * Open the RP viewer client, server
	 * 
	 * @param strIP [IN] String , server ip.
	 * @param iPrimary [IN] integer, Primary port.
	 * @param iSecondary [IN] integer, Secondary port.
	 * @param trustManager [IN] X509TrustManager, trust manager used for certificate checking.
	 * @param eSessionConnection [IN] RP_SESSION_CONNECTION, session connection default channel.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE openViewerClient(String strIP, int iPrimary, int iSecondary, X509TrustManager trustManager, RP_SESSION_CONNECTION eSessionConnection) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		// Every open variant stores its arguments in fields first, because
		// sendConnectRequestToServer reads them from the fields and not from parameters.
		strIPAddress = strIP;
		iPrimaryPort = iPrimary;
		iSecondaryPort = iSecondary;
		this.trustManager = trustManager;
		// The connection mode is stored but not read anywhere in this class.
		eSessionConnectionMode = eSessionConnection;
		//get the session information
		sessionInfo = getSessionInformation();
		if(sessionInfo != null) {
			sessionInfo.setHostAddress(strIPAddress);
		}
		try{
			sendConnectRequestToServer();
		} catch(Exception e) {
			System.out.println("openClientViewer::" + e.toString());
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Open the RP viewer client, server
	 * 
	 * @param strIP [IN] String , server ip.
	 * @param iPrimary [IN] integer, Primary port.
	 * @param iSecondary [IN] integer, Secondary port.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE openViewerClient(String strIP, int iPrimary, int iSecondary) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		strIPAddress = strIP;
		iPrimaryPort = iPrimary;
		iSecondaryPort = iSecondary;
		//get the session information
		sessionInfo = getSessionInformation();
		if(sessionInfo != null) {
			sessionInfo.setHostAddress(strIPAddress);
		}
		try{
			sendConnectRequestToServer();
		} catch(Exception e) {
			System.out.println("openClientViewer::" + e.toString());
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}
	/**
	 * Open the RP viewer client, server
	 * 
	 * @param strIP [IN] String , server ip.
	 * @param iPrimary [IN] integer, Primary port.
	 * @param iSecondary [IN] integer, Secondary port.
	 * @param trustManager [IN] X509TrustManager, trust manager used for certificate checking.
	 * @param prefCiphers [IN] String[], preferred ciphers.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE openViewerClient(String strIP, int iPrimary, int iSecondary, X509TrustManager trustManager, String[] prefCiphers) {
		// The failure code is set first and replaced only after the connect call returns without
		// throwing.
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		strIPAddress = strIP;
		iPrimaryPort = iPrimary;
		iSecondaryPort = iSecondary;
		this.trustManager = trustManager;
		this.prefCiphers = prefCiphers;
		//get the rp session information
		sessionInfo = getSessionInformation();
		if(sessionInfo != null) {
			sessionInfo.setHostAddress(strIPAddress);
		}
		try{
			sendConnectRequestToServer();
			ret = RP_RET_CODE.RET_SUCCESS;
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}
	/**
	 * Open the RP viewer client, server
	 * 
	 * @param strIP [IN] String , server ip.
	 * @param iPrimary [IN] integer, Primary port.
	 * @param iSecondary [IN] integer, Secondary port.
	 * @param trustManager [IN] X509TrustManager, trust manager used for certificate checking.
	 * @param prefCiphers [IN] String[], preferred ciphers.
	 * @param prefProtocols [IN] String[], preferred protocols.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE openViewerClient(String strIP, int iPrimary, int iSecondary, X509TrustManager trustManager, String[] prefCiphers, String[] prefProtocols) {
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		strIPAddress = strIP;
		iPrimaryPort = iPrimary;
		iSecondaryPort = iSecondary;
		this.trustManager = trustManager;
		this.prefCiphers = prefCiphers;
		this.prefProtocols = prefProtocols;
		//get the rp session information
		sessionInfo = getSessionInformation();
		if(sessionInfo != null) {
			sessionInfo.setHostAddress(strIPAddress);
		}
		try{
			sendConnectRequestToServer();
			ret = RP_RET_CODE.RET_SUCCESS;
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}
	/**
	 * Open the RP viewer client, server
	 * 
	 * @param strIP [IN] String , server ip.
	 * @param iPrimary [IN] integer, Primary port.
	 * @param iSecondary [IN] integer, Secondary port.
	 * @param trustManager [IN] X509TrustManager, trust manager used for certificate checking.
	 * @param prefCiphers [IN] String[], preferred ciphers.
	 * @param privateKey [IN] PrivateKey, client private key.
	 * @param certificate [IN] X509Certificate, client certificate.
	 * @param caCertificate [IN] X509Certificate, CA certificate.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE openViewerClient(String strIP, int iPrimary, int iSecondary, X509TrustManager trustManager, String[] prefCiphers, int iChannel, PrivateKey privateKey, X509Certificate certificate, X509Certificate caCertificate, boolean protocolBuiltin,boolean proxyMode, int proxyPort) {
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		strIPAddress = strIP;
		iPrimaryPort = iPrimary;
		iSecondaryPort = iSecondary;
		this.trustManager = trustManager;
		this.prefCiphers = prefCiphers;
		iChannelId = iChannel;
		this.proxyMode = proxyMode;
		this.proxyPort = proxyPort;
		//get the rp session information
		sessionInfo = getSessionInformation();
		if(sessionInfo != null) {
			sessionInfo.setHostAddress(strIPAddress);
		}
		try{
			// Success is set before the call, and an exception during the connect replaces it with
			// RET_CLIENT_INVALID.
			ret = RP_RET_CODE.RET_SUCCESS;
			sendConnectRequestToServer(privateKey,certificate,caCertificate,protocolBuiltin);
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Open the RP viewer client, server
	 * 
	 * @param strIP [IN] String , server ip.
	 * @param iPrimary [IN] integer, Primary port.
	 * @param iSecondary [IN] integer, Secondary port.
	 * @param trustManager [IN] X509TrustManager, trust manager used for certificate checking.
	 * @param prefCiphers [IN] String[], preferred ciphers.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE openViewerClient(String strIP, int iPrimary, int iSecondary, X509TrustManager trustManager, 
			String[] prefCiphers, String szRIPId, int iChannel, String szServerName) {
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		strIPAddress = strIP;
		iPrimaryPort = iPrimary;
		iSecondaryPort = iSecondary;
		this.trustManager = trustManager;
		this.prefCiphers = prefCiphers;
		// Server name, channel id and RIP id are stored for later login calls. Only the channel id
		// is read by this class, in the login variants.
		m_szServerName = szServerName;
		iChannelId = iChannel;
		m_szRIPId = szRIPId;
		//get the rp session information
		sessionInfo = getSessionInformation();
		if(sessionInfo != null) {
			sessionInfo.setHostAddress(strIPAddress);
		}
		try{
			sendConnectRequestToServer();
			ret = RP_RET_CODE.RET_SUCCESS;
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Close the RP viewer client.
	 * @return RET_SUCCESS.
	 * @return RET_CLIENT_INVALID.
	 */
	public RP_RET_CODE closeViewerClient() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;

		try {
			// Only one kind of session is closed per call, checked in order: the live session,
			// then the DVR player, then the replay session. If none is open, the result is
			// RET_CLIENT_INVALID.
			if(avspSession != null) {
				// The DVR player session is closed before recording stops, so playback is not left
				// reading from a recorder that is being shut down.
				if (dvrPlayerSession != null) {
					dvrPlayerSession.closePlayerSession();
				}
				
				// stop video recording sessions
				VideoRecorderSession videoRecorderSession = avspSession.getVideoRecorderSession();
				if (videoRecorderSession != null) {
					videoRecorderSession.stopRecorderSession();
				}
				Trace.logInfo(TRACE_CONTEXT, "Reconnect Supported::" + CMDUtil.isReconnectSupported());
				if(CMDUtil.isReconnectSupported()) {
					avspSession.sendCloseSessionMessage();
					//sleep 50 milliseconds to let the close message go out
					Thread.currentThread();
					// The pause runs only when reconnect is supported, because only then is a
					// close-session message sent ahead of cleanup; without it, cleanup could tear
					// the connection down before that message leaves.
					Thread.sleep(50);
				}
				System.out.println("calling clenaup from CloseViewerClient");
				// Cleanup is called before shutdown, and the order is kept: recorder and player
				// sessions are stopped first, then the close message, then cleanup, then shutdown.
				avspSession.cleanup();
				
				avspSession.shutdown();
			} else if (dvrPlayerKVMSession != null)
				dvrPlayerKVMSession.closeDVRPlayerKVMSession();
			else if(avspReplaySession != null)
				avspReplaySession.doCleanUp();
			else
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Get the session state of the RP Session.
	 * @return RP_SESSION_STATE for the session state.
	 */
	public RP_SESSION_STATE getSessionState() {
		// The state comes from the core listener when one exists; otherwise the last cached value
		// is returned, which starts as SESSION_UNINITIALIZED.
		if(coreSessionListener != null) {
			eSessionState = coreSessionListener.getSessonState();
		}
		return eSessionState;
	}

	/**
	 * Sending the keyboard data to server
	 * @param keyCode [in] integer, corresponds to the key action.
	 * @param pressed [in] boolean, true if key is pressed, false if key is released.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendKeyboardPress(int keyCode, boolean pressed) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try{
			if((avspSession != null) && canSendDataToServer()) {
				// keyboard data is not sent in playback mode
				if(!isDVRPlaybackMode()) {
					KeyboardDataRequest keyboardRequest = new KeyboardDataRequest(keyCode, pressed);
					avspSession.getRequestManager().sendRequest(keyboardRequest);
				}
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sending the keyboard focus request to server
	 * @param focus [in] boolean, true if focus is enabled, false if focus is disabled.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendKeyboardFocus(boolean focus) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try{
			if((avspSession != null) && canSendDataToServer()) {
				avspSession.getRequestManager().sendRequest(new FocusControlMessage(focus));

				// request to get the current state of the keyboard LED states
				avspSession.sendKeyBoardLEDRequest();
				// When focus is lost, the cursor is turned off locally after the focus message and
				// the LED request have been queued.
				if(!focus) {
					if (avspSession.getVideoModel() != null) {
						avspSession.getVideoModel().setCursorEnabled(false);
					}
				}
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	public RP_RET_CODE requestKeyboardLEDStatus() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null) && canSendDataToServer()){	
				avspSession.sendKeyBoardLEDRequest();
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Registers for the receiving the keyboard notifications.
	 * @param apiKeyboardListener [in] RPAPIKeyboardListner, listener for keyboard 
	 *                                   notifications.
	 * @return RET_SUCCESS on success.
	 * @return RET_LISTEN_FULL.
	 */
	public RP_RET_CODE setKeyboardListener(RPAPIKeyboardListener apiKeyboardListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		// Only one listener is kept. A second registration returns RET_LISTEN_FULL until
		// removeKeyboardListener clears the slot. The same rule applies to every set*Listener
		// method below that checks its field for null.
		if(this.apiKeyboardListener == null) {
			this.apiKeyboardListener = apiKeyboardListener;
			if(coreSessionListener != null) {
				coreSessionListener.setKeyboardListener(this.apiKeyboardListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	/**
	 * De-Registers for the receiving the keyboard notifications.
	 */
	public void removeKeyboardListener() {
		apiKeyboardListener = null;
		if(coreSessionListener != null) {
			coreSessionListener.setKeyboardListener(null);
		}
	}

	/**
	 * Mouse Positoning
	 * @param x [in] integer, x corrdinate of the mouse.
	 * @param y [in] integer, y corrdinate of the mouse.
	 * @param buttons [in] integer, buttons pressed.
	 * @param wheel [in] integer, the wheel position.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendMousePosition(int x, int y, int buttons, int wheel) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try{
			if((avspSession != null) && canSendDataToServer()) {	
				// mouse data is not sent in playback mode
				if(!isDVRPlaybackMode()) {
					// event type: 1 = move, 4 = button down, 8 = button released
					int iType = 1;
					int mouseState = avspSession.getMouseButtonState();
	
					// A value of 1 or 2 in buttons is sent as type 4, button down. Type 8, button
					// released, is sent only when the stored state was exactly 1 and buttons is
					// now 0. For example, a stored state of 1 with buttons 0 gives type 8, while a
					// stored state of 2 with buttons 0 gives type 1, a plain move.
					if(buttons == 1 || buttons == 2) {
						iType = 4;
					} else if(mouseState == 1 && buttons == 0) {
						iType = 8;
					}
					// The new button state is stored before the request is built, so the next call
					// compares against this call's buttons, whether or not the send succeeds.
					avspSession.setMouseButtonState(buttons);
					MouseDataRequest mouseRequest = new MouseDataRequest(x, y, wheel, buttons, iType);
					MousePacketManager mouseRequestManager = avspSession.getMouseRequestManager();
					if(mouseRequestManager != null)
						mouseRequestManager.sendRequest(mouseRequest);
				}
	
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sending Mouse Delta cordinates for Mouse Relative mode.
	 * @param deltaX [in] integer, Delta x corrdinate of the mouse.
	 * @param deltaY [in] integer, Delta y corrdinate of the mouse.
	 * @param buttons [in] integer, buttons pressed.
	 * @param wheel [in] integer, the wheel position.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendMouseDelta(int deltaX, int deltaY, int buttons, int wheel) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			
			if((avspSession != null) && canSendDataToServer()) {
				// event type: 2 = delta move, 4 = button down, 8 = button released
				int iType = 2;
				int mouseState = avspSession.getMouseButtonState();
				// Unlike absolute mode, only buttons == 1 counts as button down here, so a value
				// of 2 is sent as type 2, a delta move.
				if(buttons == 1) {
					iType = 4;
				} else if(mouseState == 1 && buttons == 0) {
					iType = 8;
				}
				avspSession.setMouseButtonState(buttons);
				// The wheel argument is not forwarded; the request always carries 0 for it.
				MouseDeltaRequest mouseRequest = new MouseDeltaRequest(deltaX, deltaY, 0, buttons, iType);
				MousePacketManager mouseRequestManager = avspSession.getMouseRequestManager();
				if(mouseRequestManager != null)
					mouseRequestManager.sendRequest(mouseRequest);
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sending the mouse zero packet to ensure the cursor is at zero position for Delta mode.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendMouseAlignment() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null) && canSendDataToServer()) {
				// Without a session, or while the session is stalled, nothing is sent and
				// RET_SUCCESS is still returned; only an exception gives RET_CLIENT_INVALID.
				avspSession.send(4, null, null);
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sending the absolute mouse sync request.
	 * @param bResync [in] boolean, resync flag.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendAbsoluteMouseSync(boolean bResync) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null) && canSendDataToServer()) {
				// As with alignment, a skipped send still returns RET_SUCCESS.
				avspSession.send(10, bResync, null);
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sending the mouse origin packet,useful for Delta mode
	 * sets the Mouse Origin as (0,0). 
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendMouseDeltaOrigin() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null) && canSendDataToServer()) {
				MouseOriginPacket mouseOriginPacket = new MouseOriginPacket();
				PacketManager requestManager = avspSession.getRequestManager();
				if(requestManager != null)
					requestManager.sendRequest(mouseOriginPacket);
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 
	 * @param eAcceleration [in] RP_MOUSE_ACCELERATION, set the mouse acceleration mode
	 * ACCEL_NONE = 0, ACCEL_ABSOLUTE = 1, ACCEL_RELATIVE = 2.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendMouseAccelerationMode(RP_MOUSE_ACCELERATION eAcceleration) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		int iMode = 0;
		try {
			if((avspSession != null) && canSendDataToServer()) {
				// Any enum constant not listed keeps iMode at 0, the same value as ACCEL_NONE.
				switch(eAcceleration) {
				case ACCEL_NONE:
					iMode = 0;
					break;
				case ACCEL_ABSOLUTE:
					iMode = 1;
					break;
				case ACCEL_RELATIVE:
					iMode = 2;
					break;
				default:
					break;
				}
				avspSession.send(5, new Integer(iMode), null);
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Registers for the receiving the mouse acknowledge notifications.
	 * @param apiMouseListener [in] RPAPIMouseListner, listener for  mouse
	 *                                   notifications.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_LISTEN_FULL.
	 */
	public RP_RET_CODE setMouseListener(RPAPIMouseListener apiMouseListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		if(this.apiMouseListener == null) {
			this.apiMouseListener = apiMouseListener;
			if(coreSessionListener != null) {
				coreSessionListener.setMouseListener(this.apiMouseListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	/**
	 * De-Registers for the receiving the mouse ack notifications.
	 */
	public void removeMouseListener() {
		apiMouseListener = null;
		if(coreSessionListener != null) {
			coreSessionListener.setMouseListener(null);
		}
	}

	/**
	 * Send the boot order for the host.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendHostBootOrder(BootDeviceList bootOrder) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			// A null bootOrder or a missing session sends nothing and still returns RET_SUCCESS.
			// Unlike the other senders, this does not check the reconnect state.
			if((avspSession != null) && (bootOrder != null)) {
				avspSession.send(9, bootOrder, null);
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Request the current Host boot order configuraton.
	 * 
	 * @return RET_CLIENT_INVALID always.
	 */
	public RP_RET_CODE requestHostBootOrder() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		return RP_RET_CODE.RET_CLIENT_INVALID;
	}

	/**
	 * Send the power state for the host.
	 * @param ePower [in] RP_HOST_POWER power state to send.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendHostPowerState(RP_HOST_POWER ePower) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			Integer iPower = null;
			// An unlisted power value leaves iPower null, so nothing is sent and
			// RET_CLIENT_INVALID is returned.
			switch(ePower) {
			case POWER_ON:
				iPower = Constants.POWER_STATE_ON;
				break;
			case POWER_OFF:
				iPower = Constants.POWER_STATE_OFF;
				break;
			case POWER_CYCLE:
				iPower = Constants.POWER_STATE_CYCLE;
				break;
			case POWER_REBOOT:
				iPower = Constants.POWER_STATE_REBOOT;
				break;
			case POWER_SHUTDOWN:
				iPower = Constants.POWER_STATE_GRACEFULSHUTDOWN;
				break;
			default:
				break;
			}

			if(avspSession != null && canSendDataToServer() && (iPower != null)) {
					avspSession.send(1, iPower, null);
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Registers for the receiving the Host power state notifications.
	 * @param apiHostListener [in] RPAPIHostListner, listener for host
	 *                                   notifications.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_LISTEN_FULL.
	 */
	public RP_RET_CODE setHostListener(RPAPIHostListener apiHostListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		if(this.apiHostListener == null) {
			this.apiHostListener = apiHostListener;
			if(coreSessionListener != null) {
				coreSessionListener.setHostListener(this.apiHostListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	/**
	 * De-Registers for the receiving the Host power state notifications.
	 */
	public void removeHostListener() {
		apiHostListener = null;
		if(coreSessionListener != null) {
			coreSessionListener.setHostListener(null);
		}
	}

	/**
	 * Send the session chat message to User.
	 * @param message [in] String , to send.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendSessionChat(String message) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try{
			if((avspSession != null) && canSendDataToServer()) {
				avspSession.sendChatMessage(message);
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Request for the Temp credentails from the AVTSAdmin
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE requestSessionTempCredentials() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspSession != null) {
				avspSession.sendTempCredentialsRequest();
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Notifies the response for sessions preemption request
	 * @param requestId [in] integer, request id corresponding to preemption request
	 * notification.
	 * @param bAllow [in] boolean, true to allow preemption, false to reject the request.
	 * @param reason [in] integer, denial reason.
	 * @return RET_SUCCESS on success.
	 */
	public RP_RET_CODE sendSessionPreemptionResponse(int requestId, boolean bAllow, int reason) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspSession != null) {
				// The requestId parameter is not sent; only the allow flag, as 1 or 0, and the
				// reason are passed on.
				int response = 0;
				if(bAllow) {
					response = 1;
				}
				avspSession.sendSessionPreemptionResponse(response, reason);
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Notifies the response for session sharing request.
	 * @param requestId [in] integer, request id corresponding to sharing request
	 * notification.
	 * @param eRes [in] RP_SESSION_SHARING, possible sharing response.
	 * @return RET_SUCCESS on success.
	 */
	public RP_RET_CODE sendSessionSharingResponse(int requestId, RP_SESSION_SHARING eRes) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspSession != null) {
				int response = 0;
				// Timeout and any unlisted value both send response 0. The requestId is forwarded
				// as given and is not checked.
				switch(eRes) {
				case SHARING_REJECT:
					response = 1;
					break;
				case SHARING_ACCEPT:
					response = 2;
					break;
				case SHARING_PASSIVE:
					response = 3;
					break;
				case SHARING_TIMEOUT:
					response = 0;
					break;
				default:
					break;
				}
				avspSession.sendSharingResponse(requestId, response);
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Get the current session information.
	 * @return RPAPISessionInfo on success.
	 */
	public RPAPISessionInfo getSessionInformation() {
		// If the field is null, it is refilled from the shared singleton, so callers always get
		// the same RPAPISessionInfo instance.
		if(sessionInfo == null) {
			sessionInfo = RPAPISessionInfo.getInstance();
		}
		return sessionInfo;
	}

	/**
	 * Request HTTPS for Autologin & type of session requested.
	 * @param bShared [in] boolean, true indicates Shared session, false for exclsuive.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE requestSessionLogin(boolean bShared, int iChannel) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			// avspSession must already exist, which means an openViewerClient call must come
			// first. Otherwise the null access is caught and RET_CLIENT_INVALID is returned.
			avspSession.loginToPort(bShared, iChannel);

			//set session information
			sessionInfo.setVersionMajor(avspSession.getProtocolMajorVersion());
			sessionInfo.setVersionMinor(avspSession.getProtocolMinorVersion());
			sessionInfo.SetAPCPVersionNumber(avspSession.getAPCPSpecVer());
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}
	/**
	 * Request HTTPS for Autologin & type of session requested.
	 * @param strUser [in] String, User name corresponding to session.
	 * @param strPass [in] String, User password corresponding to the session.
	 * @param mode [in] RP_SESSION_REQUEST, session mode requested.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE requestSessionLogin(String strUser, String strPass, RP_SESSION_REQUEST mode) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			bSharedSession = false;
			avspSession.setCredentials(strUser, strPass);
			// Any mode other than REQUEST_SHARED requests an exclusive session.
			if(mode == RP_SESSION_REQUEST.REQUEST_SHARED) {
				bSharedSession = true;
			} else {
				bSharedSession = false;
			}
			// The login uses the primary port and the channel id stored by openViewerClient.
			avspSession.loginToPort(iPrimaryPort, iChannelId, bSharedSession);
			//set session information
			sessionInfo.setVersionMajor(avspSession.getProtocolMajorVersion());
			sessionInfo.setVersionMinor(avspSession.getProtocolMinorVersion());
			sessionInfo.SetAPCPVersionNumber(avspSession.getAPCPSpecVer());
			Trace.logInfo(TRACE_CONTEXT, "AVSP Version Major::" + sessionInfo.getVersionMajor() + " Minor::" + sessionInfo.getVersionMinor());
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Request HTTPS for Autologin & type of session requested.
	 * @param strUser [in] String, User name corresponding to session.
	 * @param strPass [in] String, User password corresponding to the session.
	 * @param iSharingMode [in] integer, sharing mode request, 0 -> No sharing, otherwise shared.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE requestSessionLogin(String strUser, String strPass, int iSharingMode, String extra1, String extra2, int iChannel) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			bSharedSession = false;
			avspSession.setCredentials(strUser, strPass);
			// Any non-zero sharing mode is treated as shared, and the raw value is also passed
			// through to the login.
			if(iSharingMode == 0) {
				bSharedSession = false;
			} else {
				bSharedSession = true;
			}
			// The iChannel argument and the stored channel id are both passed, in that order.
			avspSession.loginToPort(strUser, strPass, iChannel, iChannelId, iSharingMode, extra1, extra2);
			//set session information
			sessionInfo.setVersionMajor(avspSession.getProtocolMajorVersion());
			sessionInfo.setVersionMinor(avspSession.getProtocolMinorVersion());
			sessionInfo.SetAPCPVersionNumber(avspSession.getAPCPSpecVer());
			Trace.logInfo(TRACE_CONTEXT, "AVSP Version Major::" + sessionInfo.getVersionMajor() + " Minor::" + sessionInfo.getVersionMinor());
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Send the request to server
	 */
	private void sendConnectRequestToServer() throws Exception {
		// create the RP session
		if(avspSession == null) {
			avspSession = new AvspKvmSession();
		}

		// assign the listeners to core session listener
		if(coreSessionListener != null) {
			coreSessionListener.setSession(avspSession);
			avspSession.addListener(coreSessionListener);
			avspSession.setSharingRequestHandler(coreSessionListener);
			avspSession.setSessionPreemptionRequestHandler(coreSessionListener);
			avspSession.getVideoModel().addListener(coreSessionListener);
			rpVideoModel = new RPAPIVideoModel(avspSession.getVideoModel());
		}
		// The DVR player handle is taken from the live session, so the setDVR* controls act on
		// live-session playback after a viewer connect.
		dvrPlayerSession = avspSession.getVideoPlayerSession();

		// set the trust manager
		avspSession.setTrustManager(trustManager);

		// set client cipher
		avspSession.setCiphers(prefCiphers);
		
		//set client protocols
		avspSession.setProtocols(prefProtocols);

		// set the ports
		avspSession.setPrimaryPort(iPrimaryPort);
		avspSession.setSecondaryPort(iSecondaryPort);

		// initial connect only, login is performed separately
		avspSession.connectToPort(strIPAddress, iPrimaryPort, 0);
	}
	
	public void setPRoxyVideoPort(int proxyVideoPort ){
		// avspSession must already exist; before a connect, this call throws NullPointerException.
		avspSession.setProxyVideoPort(proxyVideoPort);
	}
	/**
	 * Send the request to server
	 */
	private void sendConnectRequestToServer(PrivateKey privateKey, X509Certificate certificate, X509Certificate caCertificate, boolean protocolBuiltin) throws Exception {
		// create the RP session
		if(avspSession == null) {
			avspSession = new AvspKvmSession();
		}

		// assign the listeners to core session listener
		if(coreSessionListener != null) {
			coreSessionListener.setSession(avspSession);
			avspSession.addListener(coreSessionListener);
			avspSession.setSharingRequestHandler(coreSessionListener);
			avspSession.setSessionPreemptionRequestHandler(coreSessionListener);
			avspSession.getVideoModel().addListener(coreSessionListener);
			rpVideoModel = new RPAPIVideoModel(avspSession.getVideoModel());
		}
		dvrPlayerSession = avspSession.getVideoPlayerSession();

		// set the trust manager
		avspSession.setTrustManager(trustManager);

		// set client cipher
		avspSession.setCiphers(prefCiphers);

		// set the ports
		avspSession.setPrimaryPort(iPrimaryPort);
		avspSession.setSecondaryPort(iSecondaryPort);

		// initial connect only, login is performed separately
		avspSession.connectToPort(strIPAddress, iPrimaryPort, 0, 8, privateKey, certificate, caCertificate, protocolBuiltin,proxyMode,proxyPort);
	}
	
	
	public int getClientRandom(){
		// Both random-number getters require a connected session and throw NullPointerException
		// before one exists.
		return avspSession.getClientRandomNumber();
	}
	public int getApplianceRandom(){
		return avspSession.getApplianceRandomNumber();
	}

	/**
	 * Registers for the receiving the session notifications.
	 * @param apiSessionListener [in] RPAPISessionListner, listener for session
	 *                                   notifications.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_LISTEN_FULL.
	 */
	public RP_RET_CODE setSessionListener(RPAPISessionListener apiSessionListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		if(this.apiSessionListener == null) {
			this.apiSessionListener = apiSessionListener;
			if(coreSessionListener != null) {
				coreSessionListener.setSessionListener(this.apiSessionListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	/**
	 * De-Registers for the receiving the session notifications.
	 */
	public void removeSessionListener() {
		this.apiSessionListener = null;
		if(coreSessionListener != null) {
			coreSessionListener.setSessionListener(null);
		}
	}

	/**
	 * Get the Video model information for the current connected session.
	 * @return    RPVideoModel on success.
	 */
	public RPAPIVideoModel getVideoModel() {
		return rpVideoModel;
	}

	/**
	 * Request for the Screen refresh.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID.
	 */
	public RP_RET_CODE requestVideoRefresh() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspSession != null) {
				avspSession.requestScreenRefresh();
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Request to auto adjust for video.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE requestAutoVideoAdjust() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspSession != null) {
				avspSession.requestAutoVideoAdjust();
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * Request to set the Exclusive mode
	 * @param bSet [in] boolean, will be true to start exclusive mode.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE requestExclusiveMode(boolean bSet) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspSession != null) {
				avspSession.requestExclusiveMode(bSet);
			} else {
				ret = RP_RET_CODE.RET_CLIENT_INVALID;
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Request to get the various capabilities.
	 * @param eCapability [in] RP_SESSION_CAPABILITY, capability to be checked.
	 * 
	 * @return true if capability is enabled on the Slot, false otherwise.
	 */
	public boolean isSessionCapable(RP_SESSION_CAPABILITY eCapability) {
		boolean status = false;
		switch(eCapability) {
		case CAPABILITY_CHAT: {
			if(avspSession != null) {
				// Chat comes with version 2.34, and with any later major version.
				if((avspSession.getProtocolMajorVersion() > 2) || (avspSession.getProtocolMajorVersion() == 2 && 
						avspSession.getProtocolMinorVersion() >= 34)) {
					status = true;
				}
			}
		}
			break;
		case CAPABILITY_POWER: {
			if(avspSession != null) {
				// The property is cast to Integer. A missing property yields false, but a value of
				// any other type throws, because this switch has no try block.
				Integer likeHostPower = 
					(Integer)avspSession.getProperty("power_menu_enable"); //$NON-NLS-1$
				if(likeHostPower != null && 
						likeHostPower.intValue() == 1){
					status = true;
				}
			}
		}
			break;
		case CAPABILITY_RECONNECT: {
			System.out.println("Check Reconnect support");
		}
			break;
		case CAPABILITY_SHARING: {
			System.out.println("Check Sharing support");
		}
			break;
		// The reconnect, sharing and smart card cases only log and return false. Any capability
		// not listed in the switch returns true.
		case CAPABILITY_SMARTCARD:
			System.out.println("Check Smart Card support");
			break;
		default:
			status = true;
			break;
		}
		return status;
	}

	/**
	 * Registers for receiving the video notifications.
	 * @param  apiVideoListener [in] RPAPIVideoListner, video receiver listener
	 * notifications.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_LISTEN_FULL.
	 */
	public RP_RET_CODE setVideoListener(RPAPIVideoListener apiVideoListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		if(this.apiVideoListener == null) {
			this.apiVideoListener = apiVideoListener;
			if(coreSessionListener != null) {
				coreSessionListener.setVideoListener(this.apiVideoListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	/**
	 * De-Registers for receiving the video notifications.
	 */
	public void removeVideoListener() {
		this.apiVideoListener = null;
		if(coreSessionListener != null) {
			coreSessionListener.setVideoListener(null);
		}
	}

	/**
	 * Send Video color mode.
	 * @param bGray [in] boolean, true to set gray mode for video.
	 * @param iPixelDepth [in] integer, bits per pixels to be set by values 0,1,2,3.
	 * @return RET_SUCCESS on success.
	 */
	public RP_RET_CODE sendVideoColorMode(boolean bGray, int iPixelDepth) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspSession != null) {
				int iMode = 1;
				// Gray maps to mode 0 and color maps to mode 1. The pixel depth is passed through
				// without any range check.
				if(bGray) {
					iMode = 0;
				}
				avspSession.send(3, new Integer(iMode), new Integer(iPixelDepth));
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		} 
		return ret;
	}

	/**
	 * Send Video codec parameters.
	 * @param bHighCompression [in] boolean, true for High compression.
	 * @param iYSelector [in] integer, Quntization factor for Y  components.
	 * @param iUVSelector [in] integer, Quntization factor for UV components.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_PARAM_INVALID.
	 */
	public RP_RET_CODE sendVideoCodecParameters(boolean bHighCompression, int iYSelector, int iUVSelector) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			// Both selectors must be in the range 0 to 7. Outside that range nothing is sent and
			// RET_PARAM_INVALID is returned, even when no session exists.
			if((iYSelector < 0 || iYSelector > 7) || (iUVSelector < 0 || iUVSelector > 7)) {
				ret = RP_RET_CODE.RET_PARAM_INVALID;
			} else {
				if(avspSession != null) {
					Integer mode = new Integer(6);
					int iMode = 0;
					if(bHighCompression) {
						iMode = 1;
					}
					// With high compression and selectors 3 and 5, the message is
					// "compressionMode=1,YSelector=3,UVSelector=5".
					String cmdMessage = "compressionMode=" + iMode + ","  
					+ "YSelector=" + iYSelector + "," 
					+ "UVSelector=" + iUVSelector ;
					System.out.println("Codec Parameters::" + cmdMessage);
					avspSession.send(7, mode, cmdMessage);
				}
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}
	
	private boolean canSendDataToServer(){
		// Sending is blocked only while reconnect is supported and the session is stalled or
		// reconnecting. In every other state this returns true, including before any connection
		// exists.
		if(CMDUtil.isReconnectSupported()) {
			RP_SESSION_STATE state = getSessionState();
			if(state == RP_SESSION_STATE.SESSION_STALLED || 
					state == RP_SESSION_STATE.SESSION_RECONNECTING) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Playback mode means the decoder is in persistent or continuous playback. Keyboard and
	 * absolute-mouse input are dropped in that mode, but the call still reports success.
	 */
	private boolean isDVRPlaybackMode(){
		boolean isPlaybackMode = false;
		if(avspSession != null && avspSession.getVideoDecoderSession() != null){
			if((avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK)
					|| (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK))
				isPlaybackMode = true;
		}
		return isPlaybackMode;
		
	}
	/**
	 * ***************PLAYBACK API'S ************************************
	 */ 
	/**
	 * Open the RP viewer playback client
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE openPlayerClient() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			// Each call creates a new replay session and replaces the previous reference without
			// closing it.
			avspReplaySession = new DVCReplayKVMSession();
	
			// The decoder is started before the replay session, and nothing is started at all when
			// there is no core listener.
			if(coreSessionListener != null) {
				coreSessionListener.setSession(avspReplaySession);
				avspReplaySession.getVideoModel().addListener(coreSessionListener);
				rpVideoModel = new RPAPIVideoModel(avspReplaySession.getVideoModel());
				avspReplaySession.addPropertyChangeListener(coreSessionListener);
				
				VideoDecoderSession videoDecoderSession = avspReplaySession.getVideoDecoderSession();
				videoDecoderSession.setDebugEnabled(false);
				videoDecoderSession.startSession();
				
				
				avspReplaySession.startSession();			
			}
	
		} catch(Exception e) {
			System.out.println("openPlayerClient::" + e.toString());
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Registers for the receiving the player notifications.
	 * @param apiPlayerListener [in] RPAPIPayerListner, listener for player
	 *                                   notifications.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_LISTEN_FULL.
	 */
	public RP_RET_CODE setPlayerListener(RPAPIPlayerListener apiPlayerListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		if(this.apiPlayerListener == null) {
			this.apiPlayerListener = apiPlayerListener;
			if(coreSessionListener != null) {
				coreSessionListener.setPlayerListener(this.apiPlayerListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	/**
	 * De-Registers for the receiving the player notifications.
	 */
	public void removePlayerListener() {
		this.apiPlayerListener = null;
		if(coreSessionListener != null) {
			coreSessionListener.setPlayerListener(null);
		}
	}

	/**
	 * 
	 *  Reset Player screen to Alignment or replay the Given file.
	 *  
	 * @param data Data to Replay, if data is null an empty buffer is processed
	 * @return RET_CLIENT_INVALID on failure
	 */
	public RP_RET_CODE resetPlayer(byte[] data) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspReplaySession != null) {
				// The order is: reset the session, resume the decoder until its queued input is
				// consumed, pause it again, clear the video model, and only then feed the new
				// data. Feeding first would let stale frames draw over the reset model.
				avspReplaySession.reset();
				VideoDecoderSession videoDecoderSession = avspReplaySession.getVideoDecoderSession();
				
				videoDecoderSession.resumeSession();
				videoDecoderSession.waitForDecoderInputConsumed(0);
				
				videoDecoderSession.pauseSession();
				
				avspReplaySession.getVideoModel().reset();
				
				if(data == null) {
					// A null input is replaced by 1024 zero bytes, so processData always receives
					// a buffer.
					data = new byte[1024];
				}
				avspReplaySession.processData(data);
			}
	
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Send the Player Pause Message to player session
	 * @return RET_CLIENT_INVALID on failure
	 */
	public RP_RET_CODE pausePlayer() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspReplaySession != null) {
				VideoDecoderSession videoDecoderSession = avspReplaySession.getVideoDecoderSession();
				videoDecoderSession.pauseSession();
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Send the Player Resume Message to player session
	 * @return RET_CLIENT_INVALID on failure
	 */
	public RP_RET_CODE resumePlayer() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspReplaySession != null) {
				VideoDecoderSession videoDecoderSession = avspReplaySession.getVideoDecoderSession();
				videoDecoderSession.resumeSession();
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Step the player by one frame
	 * @return RET_CLIENT_INVALID on failure
	 */
	public RP_RET_CODE stepPlayer() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(avspReplaySession != null) {
				VideoDecoderSession videoDecoderSession = avspReplaySession.getVideoDecoderSession();
				// Stepping adds one frame to the decoder's frame count; it does not resume the
				// decoder.
				videoDecoderSession.addFrameCount(1);
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}
	
	/**
	 * Open the RP viewer DVR player client
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE openDVRPlayerClient() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			// The DVR mode flag is set before the session is created, so it stays true even if
			// creation throws.
			bDVRPlayerMode = true;
			dvrPlayerKVMSession = new DVRPlayerKVMSession();
	
			if (coreSessionListener != null) {
				coreSessionListener.setSession(dvrPlayerKVMSession);
				dvrPlayerKVMSession.addListener(coreSessionListener);
				dvrPlayerKVMSession.getVideoModel().addListener(coreSessionListener);
				rpVideoModel = new RPAPIVideoModel(dvrPlayerKVMSession.getVideoModel());
	
				dvrPlayerKVMSession.getVideoDecoderSession().setDebugEnabled(false);
				// This replaces any live-session player handle, so the setDVR* controls act on
				// this DVR session from now on.
				dvrPlayerSession = dvrPlayerKVMSession.getVideoPlayerSession();
				dvrPlayerKVMSession.startSession();
			}
	
		} catch(Exception e) {
			System.out.println("openPlayerClient::" + e.toString());
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}

	/**
	 * Registers for the receiving the DVR player notifications.
	 * @param apiDVRPlayerListener [in] RPAPIDVRPayerListner, listener for DVR player
	 *                                   notifications.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_LISTEN_FULL.
	 */
	public RP_RET_CODE setDVRPlayerListener(RPAPIDVRPlayerListener apiDVRPlayerListener) {
		
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		if(this.apiDVRPlayerListener == null) {
			this.apiDVRPlayerListener = apiDVRPlayerListener;
			if(coreSessionListener != null) {
				coreSessionListener.setDVRPlayerListener(this.apiDVRPlayerListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	/**
	 * De-Registers for the receiving the DVR player notifications.
	 */
	public void removeDVRPlayerListener() {
		this.apiDVRPlayerListener = null;
		if(coreSessionListener != null) {
			coreSessionListener.setDVRPlayerListener(null);
		}
	}

	/**
	 * Registers for the receiving the DVR recorder notifications.
	 * @param apiDVRRecorderListener [in] RPAPIDVRRecorderListner, listener for DVR recorder
	 *                                   notifications.
	 * 
	 * @return RET_SUCCESS on success.
	 * @return RET_LISTEN_FULL.
	 */
	public RP_RET_CODE setDVRRecorderListener(RPAPIDVRRecorderListener apiDVRRecorderListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		if(this.apiDVRRecorderListener == null) {
			this.apiDVRRecorderListener = apiDVRRecorderListener;
			if(coreSessionListener != null) {
				coreSessionListener.setDVRRecorderListener(this.apiDVRRecorderListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	/**
	 * De-Registers for the receiving the DVR recorder notifications.
	 */
	public void removeDVRRecorderListener() {
		this.apiDVRRecorderListener = null;
		if(coreSessionListener != null) {
			coreSessionListener.setDVRRecorderListener(null);
		}
	}

	/**
	 *  move to begin frame for the DVR 
	 * @remark no return value.
	 */
	public void setDVRGotoBegin() {
		Trace.logInfo(TRACE_CONTEXT, "setDVRPlayFromBegin");
		if (dvrPlayerSession != null) {
			dvrPlayerSession.moveToBegin();
		}
	}

	/**
	 * Play the DVR from beginning
	 */
	public void setDVRPlayFromBegin() {
		Trace.logInfo(TRACE_CONTEXT, "setDVRPlayFromBegin");
		if (dvrPlayerSession != null) {
			dvrPlayerSession.replayFromBegin();
		}
	}

	/**
	 * Play the DVR
	 *
	 */
	public void setDVRPlay() {
		if (dvrPlayerSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "setDVRPlay");
			dvrPlayerSession.playVideo();
		}
	}

	/**
	 * Pause the DVR player
	 */
	public void setDVRPause() {
		if (dvrPlayerSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "setDVRPause");
			dvrPlayerSession.pauseVideo();
		}
	}
	
	

	/**
	 * Play the DVR Persistant file, resuming the decoder session first
	 * 
	 * @param szFile [IN] String, path of the file to play
	 * 
	 * @return RET_CLIENT_INVALID if there is no player session
	 * @return RET_RESPONSE_INVALID if the file could not be played
	 * @return RET_SUCCESS on playing the files
	 */
	public RP_RET_CODE playDVRPersitantFile(String szFile, boolean bWait) {
		// Without a player handle the result stays RET_CLIENT_INVALID, even if the decoder was
		// resumed above.
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;

		if (dvrPlayerKVMSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "setDVRPersitantPlayBack");
			// The decoder is resumed before the file is played, so decoded frames can flow as soon
			// as playback starts.
			dvrPlayerKVMSession.getVideoDecoderSession().resumeSession();
		}
		if (dvrPlayerSession != null) {
			boolean bSuccess = dvrPlayerSession.playDataFromFile(szFile, bWait);
			if (bSuccess) {
				ret = RP_RET_CODE.RET_SUCCESS;
			} else {
				ret = RP_RET_CODE.RET_RESPONSE_INVALID;
				if (dvrPlayerKVMSession != null) {
					//To update UI,, to show default information
					dvrPlayerKVMSession.getVideoModel().clear();
					dvrPlayerKVMSession.getVideoModel().fireFrameCompleteAction(0);
				}
			}
		}
		return ret;
	}

	/**
	 * Play the step back, player plays the saved information as step back.
	 * 
	 * @return RET_SUCCESS 
	 * @return RET_CLIENT_INVALID if session is invalid.
	 */
	public RP_RET_CODE setDVRStepBack() {
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		if (dvrPlayerSession != null) {
			ret = RP_RET_CODE.RET_SUCCESS;
			Trace.logInfo(TRACE_CONTEXT, "setDVRStepBack::");
			dvrPlayerSession.playStepback(true);
		}
		return ret;
	}

	/**
	 * Play the step back continuously.
	 * 
	 * @return RET_SUCCESS 
	 * @return RET_CLIENT_INVALID if session is invalid.
	 */
	public RP_RET_CODE setDVRPlayStepBack() {
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		if (dvrPlayerSession != null) {
			ret = RP_RET_CODE.RET_SUCCESS;
			Trace.logInfo(TRACE_CONTEXT, "setDVRPlayStepBack::");
			dvrPlayerSession.playStepback(false);
		}
		return ret;
	}

	/**
	 * Play the forward, player plays the saved information as forward order.
	 * 
	 * @return RET_SUCCESS 
	 * @return RET_CLIENT_INVALID if session is invalid.
	 */
	public RP_RET_CODE setDVRFastForward(int iXFactor) {
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		if (dvrPlayerSession != null) {
			ret = RP_RET_CODE.RET_SUCCESS;
			Trace.logInfo(TRACE_CONTEXT, "setDVRFastForward::" + "nXFactor:" + iXFactor);
			dvrPlayerSession.forwardVideo(iXFactor);
		}
		return ret;
	}

	/**
	 * Play the forward, player plays the saved information till its end
	 * 
	 * @return RET_SUCCESS 
	 * @return RET_CLIENT_INVALID if session is invalid.
	 */
	public RP_RET_CODE setDVRGotoEnd() {
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		if (dvrPlayerSession != null) {
			ret = RP_RET_CODE.RET_SUCCESS;
			Trace.logInfo(TRACE_CONTEXT, "setDVRGotoEnd::");
			dvrPlayerSession.forwardEnd();
		}
		return ret;
	}

	/**
	 * Player plays the video for the given time stamp <nTimeStamp>
	 * 
	 * @return RET_SUCCESS 
	 * @return RET_CLIENT_INVALID if session is invalid.
	 */
	public RP_RET_CODE setDVRGotoTime(long nTimeStamp) {
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		if (dvrPlayerSession != null) {
			ret = RP_RET_CODE.RET_SUCCESS;
			Trace.logInfo(TRACE_CONTEXT, "setDVRGotoTime::" + "nTimeStamp:" + nTimeStamp);
			dvrPlayerSession.gotoTimeFrame(nTimeStamp);
		}
		return ret;
	}

	/**
	 * Switch the player to the live video
	 */
	public void setDVRGotoLive() {
		if (dvrPlayerSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "setDVRGotoLive");
			dvrPlayerSession.gotoLiveVideo();
		}
	}

	/**
	 * set the DVR recording start, video frames are recorded into given
	 * file with given memory 
	 * 
	 * @param szFile [IN] String, Complete path of filename where data has to be recorded
	 * @param nMemsize [IN] long, file size which has to be recorded
	 */
	public void setDVRPersistantRecordStart(String szFile, long nMemsize) {
		if(avspSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "setDVRPersistantRecordStart");
			VideoRecorderSession videoRecorderSession = avspSession.getVideoRecorderSession();
			if(videoRecorderSession != null) {
				videoRecorderSession.startPersistentRecording(szFile, nMemsize);
			}
		}
	}
	
	/**
	 * set the DVR persistent recording stop.
	 */
	public void setDVRPersistantRecordStop() {
		if(avspSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "setDVRPersistantRecordStop");
			VideoRecorderSession videoRecorderSession = avspSession.getVideoRecorderSession();
			if(videoRecorderSession != null) {
				videoRecorderSession.stopPersistentRecording();
			}
		}
	}
	
	
	/**
	 * update the DVR continuous recording size configuration
	 * 
	 * @param nMemsize [IN] long, file size which has to be recorded
	 */
	public void updateDVRContinuousRecordingMemSize(long nMemsize) {
		if(avspSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "updateDVRContinuousRecordingMemSize");
			VideoRecorderSession videoRecorderSession = avspSession.getVideoRecorderSession();
			if(videoRecorderSession != null) {
				videoRecorderSession.upateContinuousRecordingMemSize(nMemsize);
			}
		}
	}

	/**
	 * set the DVR continuous recording start.
	 * 
	 * @param nMemsize [IN] long, file size which has to be recorded
	 */
	public void startDVRContinuousRecording(long nMemsize) {
		if(avspSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "startDVRContinuousRecording");
			VideoRecorderSession videoRecorderSession = avspSession.getVideoRecorderSession();
			if(videoRecorderSession != null) {
				videoRecorderSession.startContinuousRecording(nMemsize);
			}
		}
	}

	/**
	 * set the DVR continuous recording pause.
	 */
	public void pauseDVRContinuousRecording() {
		if(avspSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "pauseDVRContinuousRecording");
			VideoRecorderSession videoRecorderSession = avspSession.getVideoRecorderSession();
			if(videoRecorderSession != null) {
				videoRecorderSession.pauseContinuousRecording();
			}
		}
	}

	/**
	 * set the DVR continuous recording stop.
	 */
	public void stopDVRContinuousRecording() {
		if(avspSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "stopDVRContinousRecording");
			
			// In continuous playback, the player is closed before recording stops, because it
			// plays from that recording.
			if( (avspSession.getVideoDecoderSession().getDecoderMode()== Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK)
					&& dvrPlayerSession != null ) {
				dvrPlayerSession.closePlayerSession();
			}
					
			VideoRecorderSession videoRecorderSession = avspSession.getVideoRecorderSession();
			if(videoRecorderSession != null) {
				videoRecorderSession.stopContinuousRecording();
			}
		}
	}	

	/**
	 * set the DVR continuous recording Restart .
	 * Recording will be reset & will start recording for given memory
	 * 
	 * @param nMemsize [IN] long, file size which has to be recorded
	 */
	public void restartDVRContinuousRecording(long nMemsize) {
		if(avspSession != null) {
		
			// Playback is paused during the restart and replayed from the beginning afterwards,
			// only in continuous playback mode. The mode is checked again after the restart.
			if( (avspSession.getVideoDecoderSession().getDecoderMode()== Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK)
					&& dvrPlayerSession != null ) {
				dvrPlayerSession.pauseVideo();
			}
			
			Trace.logInfo(TRACE_CONTEXT, "restartDVRContinuousRecording");
			VideoRecorderSession videoRecorderSession = avspSession.getVideoRecorderSession();
			if(videoRecorderSession != null) {
				videoRecorderSession.restartContinuousRecording(nMemsize);
			}
			
			if( (avspSession.getVideoDecoderSession().getDecoderMode()== Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK)
					&& dvrPlayerSession != null ) {
				// wait briefly after the restart before replaying
				try {
					// A 500 ms wait after the restart comes before the replay from the beginning.
					// An interrupt during the wait is ignored.
					Thread.sleep(500);
				} catch(Exception e) {}
				dvrPlayerSession.replayFromBegin();
			}
		}
	}

	/**
	 * Pause the live session for given time
	 * 
	 * @param nTimeoutInMs [IN] long, timeout in Milli seconds
	 */
	public void pauseLiveSession(long nTimeoutInMs) {
		if (dvrPlayerSession != null) {
			dvrPlayerSession.pauseLiveSession(nTimeoutInMs);
		}
	}
	
	/**
	 * switch to DVR players between live, continuous &
	 * persistant play mode
	 * 
	 * @param nMode [IN] RP_PLAYBACK_MODE, types of Mode
	 */
	public void switchPlaybackMode(RP_PLAYBACK_MODE nMode) {
		// Any unlisted mode falls back to continuous playback.
		Constants.PLAYBACK_MODE mode = Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK; 
		switch(nMode) {
		case LIVE:
			mode = Constants.PLAYBACK_MODE.LIVE;
			break;
		case CONTINUOUS_PLAYBACK:
			mode = Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK;
			break;
		case PERSISTENT_PLAYBACK:
			mode = Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK;
			break;
		default:
			break;
		}

		if (dvrPlayerSession != null) {
			dvrPlayerSession.switchPlayerkMode(mode);
		}
	}
	
	/*
	 * Exporting the videos
	 */
	/**
	 * Creates the session for exporting the videos
	 * @return RET_SUCCESS on success, RET_CLIENT_INVALID on failure
	 */
	public RP_RET_CODE OpenExportClient() 
	{
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			// The export listener is created only if none exists, so a listener set earlier
			// through setExportVideoListener keeps its registered callbacks.
			if(exportCoreSessionListener == null)
				exportCoreSessionListener = new ExportCoreSessionListener();
			
			// Each call creates a new export session and replaces the previous one without closing
			// it.
			exportKVMSession = new ExportKVMSession();
	
			if(exportCoreSessionListener != null) {
				exportCoreSessionListener.setExportSession(exportKVMSession);
				
				exportKVMSession.getDVRPlaybackSession().addExportListener(exportCoreSessionListener);
				exportKVMSession.addListener(exportCoreSessionListener);
				
				exportKVMSession.getVideoModel().addExportListener(exportCoreSessionListener);
				rpExportVideoModel = new RPAPIVideoModel(exportKVMSession.getVideoModel());
				
				exportKVMSession.getVideoDecoderSession().setDebugEnabled(false);
				exportPlayerSession = exportKVMSession.getVideoPlayerSession();
				
				exportKVMSession.startSession();			
			}
	
		} catch(Exception e) {
			System.out.println("StartExport::" + e.toString());
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
		}
		return ret;
	}
	
	/**
	 * Closes the export session
	 */
	public void closeExportSession()
	{
		Trace.logInfo(TRACE_CONTEXT, "closeExportSession...");
		try
		{
			if(exportKVMSession != null)
			{
				// After closing, the export listeners are removed and the core export listener is
				// dropped, so the next OpenExportClient builds a new one.
				exportKVMSession.closeDVRPlayerKVMSession();
				removeExportVideoListener();
				removeExportVideoProcessListener();
				exportCoreSessionListener = null;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Get the video model after starting of export session
	 * @return the export video model
	 */
	public RPAPIVideoModel getExportVideoModel() {
		return rpExportVideoModel;
	}
	
	/**
	 * Start the export of the video
	 * @param szFile
	 * @return RET_SUCCESS on success
	 */
	public RP_RET_CODE StartExport(String szFile) {
		RP_RET_CODE ret = RP_RET_CODE.RET_CLIENT_INVALID;
		
		try {
			if (exportKVMSession != null) {
				Trace.logInfo(TRACE_CONTEXT, "exportDVRPersitantFile");
				exportKVMSession.getVideoDecoderSession().resumeSession();
			}
			
			if (exportPlayerSession != null) {
				// Export plays the file without waiting, so this returns as soon as playback is
				// started.
				boolean bSuccess = exportPlayerSession.playDataFromFile(szFile, false);
				Trace.logInfo(TRACE_CONTEXT, "exportDVRPersitantFile::bSuccess:" + bSuccess);
				if (bSuccess) {
					ret = RP_RET_CODE.RET_SUCCESS;
				} else {
					ret = RP_RET_CODE.RET_RESPONSE_INVALID;
					if (exportKVMSession != null) {
						//To update UI,, to show default information
						exportKVMSession.getVideoModel().clear();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * this api is used to set the exporting listener for receiving the data from session.
	 * @param exportListener
	 * @return RET_SUCCESS on success, RET_LISTEN_FULL otherwise
	 */
	public RP_RET_CODE setExportVideoListener(RPAPIExportVideoListener exportListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		if(this.exportVideoListener == null) {
			Trace.logInfo(TRACE_CONTEXT, "setExportVideoListener");
			if(exportCoreSessionListener == null)
				exportCoreSessionListener = new ExportCoreSessionListener();
			this.exportVideoListener = exportListener;
			if(exportCoreSessionListener != null) {
				exportCoreSessionListener.setExportVideoListener(this.exportVideoListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	public void removeExportVideoListener() {
		Trace.logInfo(TRACE_CONTEXT, "removeExportVideoListener");
		this.exportVideoListener = null;
		if(exportCoreSessionListener != null) {
			exportCoreSessionListener.setExportVideoListener(null);
		}
	}
		
	/**
	 * this api is used to set the process listener for listening for the process of export.
	 * @param exportProcessListener
	 * @return RET_SUCCESS on success, RET_LISTEN_FULL otherwise
	 */
	public RP_RET_CODE setExportVideoProcessListener(RPAPIExportVideoProcessListener exportProcessListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_LISTEN_FULL;
		if(this.exportProcessListener == null) {
			
			// A core export listener is created only if none exists, so one set up earlier keeps
			// its export session and video listener.
			if(exportCoreSessionListener == null)
				exportCoreSessionListener = new ExportCoreSessionListener();
			
			this.exportProcessListener = exportProcessListener;
			if(exportCoreSessionListener != null) {
				exportCoreSessionListener.setExportVideoProcessListener(this.exportProcessListener);
			}
			ret = RP_RET_CODE.RET_SUCCESS;
		}
		return ret;
	}

	public void removeExportVideoProcessListener() {
		this.exportProcessListener = null;
		if(exportCoreSessionListener != null) {
			exportCoreSessionListener.setExportVideoProcessListener(null);
		}
	}
	public void setHostResolution(int width, int height) {
		// The display area is sent only in an exclusive, non-stealth session. The listener flag is
		// cleared first so that a later scale reply is not taken as one-to-one.
		if((avspSession != null) && (!avspSession.isSharedMode()) && (!avspSession.isStealthMode())){
			Trace.logInfo(TRACE_CONTEXT, "setHostResolution::" + width + " height::" + height);
			SetDisplayAreaRequest msg = new SetDisplayAreaRequest(width, height);
			if(coreSessionListener != null)
				coreSessionListener.setbSentScaleOneToOne(false);
			avspSession.getRequestManager().sendRequest(msg);
		}
	}
	
	public void setAutoScaling() {
		if(avspSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "SetScaleModeOnetoOne::");
			SetScaleModeOnetoOne msg = new SetScaleModeOnetoOne();
			// The flag is set before the request goes out, so a reply arriving quickly already
			// sees it.
			if(coreSessionListener != null)
				coreSessionListener.setbSentScaleOneToOne(true);
			avspSession.getRequestManager().sendRequest(msg);
		}
	}
	
	public void setKeyboardMouseReset() {
		if(avspSession != null) {
			Trace.logInfo(TRACE_CONTEXT, "setKeyboardMouseReset::");
			MouseResetPacket msg = new MouseResetPacket();
			avspSession.getRequestManager().sendRequest(msg);
		}
	}

	/**
	 * Send the video test pattern flag
	 * @param bFlag [in] boolean, video test pattern flag (true => set | false => reset).
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE sendVideoTestPattern(boolean bFlag) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null)  && canSendDataToServer()) {
				int iFlag = 0;
				if(bFlag){
					iFlag = 1;
				}
				// The flag is sent as a byte, 1 for set and 0 for reset, and the video setup is
				// requested afterwards to read back the result.
				avspSession.send(11, (byte)iFlag, null);
				avspSession.requestVideoSetup();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Send the video brightness
	 * @param iValue [in] integer, video brightness flag.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE setVideoBrightness(int iValue) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null)  && canSendDataToServer()) {
				// Each video adjustment applies the value, re-requests the setup, and then asks
				// for a refresh so the change is shown. A skipped send still returns RET_SUCCESS.
				avspSession.setVideoBrightness(iValue);
				avspSession.requestVideoSetup();
				avspSession.requestScreenRefresh();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Send the video Contrast
	 * @param iValue [in] integer, video contrast flag.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE setVideoContrast(int iValue) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null)  && canSendDataToServer()) {
				avspSession.setVideoContrast(iValue);
				avspSession.requestVideoSetup();
				avspSession.requestScreenRefresh();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Send the video Pixel Noise Filter Threshold
	 * @param iValue [in] integer, video Pixel Noise Filter Threshold.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE setVideoNoiseThreshold(int iValue) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null)  && canSendDataToServer()) {
				avspSession.setPixelNoiseThreshold(iValue);
				avspSession.requestVideoSetup();
				avspSession.requestScreenRefresh();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Send the video horizontal adjust
	 * @param iValue [in] integer, video horizontal adjust.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE setVideoHorizontalAdjust(int iValue) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null)  && canSendDataToServer()) {
				avspSession.setHorizontalAdjust(iValue);
				avspSession.requestVideoSetup();
				avspSession.requestScreenRefresh();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Send the video vertical adjust
	 * @param iValue [in] integer,vertical adjust value.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE setVideoVerticalAdjust(int iValue) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null)  && canSendDataToServer()) {
				avspSession.setVerticalAdjust(iValue);
				avspSession.requestVideoSetup();
				avspSession.requestScreenRefresh();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * set Video priority threshold
	 * @param iValue [in] integer,priority threshold value.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE setVideoPriorityThreshold(int iValue) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null)  && canSendDataToServer()) {
				avspSession.setVideoPriorityThreshold(iValue);
				avspSession.requestVideoSetup();
				avspSession.requestScreenRefresh();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * set Video fine adjust
	 * @param iValue [in] integer, fine adjust value.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE setVideoFineAdjust(int iValue) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null)  && canSendDataToServer()) {
				avspSession.setVideoFineAdjust(iValue);
				avspSession.requestVideoSetup();
				avspSession.requestScreenRefresh();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * set Video width
	 * @param iValue [in] integer, width value.
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE setVideoWidth(int iValue) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if ((avspSession != null) && canSendDataToServer()) {
				avspSession.setVideoWidth(iValue);
				avspSession.requestVideoSetup();
				avspSession.requestScreenRefresh();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Requesting video setup information
	 * @return RET_SUCCESS on success.
	 * @return RET_CLIENT_INVALID on failure.
	 */
	public RP_RET_CODE requestVideoSetup() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if((avspSession != null)  && canSendDataToServer()) {
				avspSession.requestVideoSetup();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Function that request the available smart card readers
	 * @return RET_SUCCESS on Success, RET_CLIENT_INVALID.
	 */
	public RP_RET_CODE requestCardReaderList() {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			// Without a smart card session nothing is requested and RET_SUCCESS is still returned.
			// The same holds for the map, unmap and change requests below.
			if(smSession != null) {
				smSession.getSmartCardList();
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Function that Requests to map the smart card
	 * 
	 * @param iCount [in] integer, number of drives.
	 * @return RET_SUCCESS on success, RET_CLIENT_INVALID.
	 */
	public RP_RET_CODE requestCardMapDrive(int iCount) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(smSession != null) {
				// iCount is passed through unchecked.
				smSession.mapSmartCard(iCount);
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Function that Requests to unmap the smart card
	 * 
	 * @param iCount [in] integer, number of drives.
	 * @return RET_SUCCESS on success, RET_CLIENT_INVALID.
	 */
	public RP_RET_CODE requestCardUnMapDrive(int iCount) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(smSession != null) {
				smSession.unMapSmartCard(iCount);
			}
		} catch(Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Function that registers for the smart card listner.
	 * 
	 * @param apiCardListener [in] RPAPICardListner, smart card listener.
	 * @return RET_SUCCESS on success, RET_LISTEN_FULL.
	 */
	public RP_RET_CODE setCardListener(RPAPICardListener apiCardListener) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;

		if(avspSession != null) {
			// The smart card session is fetched once, on the first registration after a connect.
			// Before a connect, smSession stays null and the listener is never added to it.
			if(smSession == null) {
				smSession = avspSession.getSmartCardSession();
			}
		}
		if(coreCardListener == null) {
			// Only one core card listener is ever created. removeCardListener clears only its
			// callback, so a later registration still returns RET_LISTEN_FULL.
			coreCardListener = new SmartCardCoreListener(avspSession);
			coreCardListener.setCardListener(apiCardListener);
			if(smSession != null) {
				smSession.addListener(coreCardListener);
			}

		} else {
			ret = RP_RET_CODE.RET_LISTEN_FULL;
		}
		return ret;
	}

	/**
	 * Function that de-registers from the smart card listener.
	 */
	public void removeCardListener() {
		if(coreCardListener != null) {
			coreCardListener.setCardListener(null);
		}
	}


	/**
	 * Function that notifies the smart card server, that the smart card list has changed.
	 * 
	 * @param bChange [in] boolean, true to indicate the smart card list has changed and false otherwise.
	 * 
	 * @return RET_SUCCESS on success, failure otherwise.
	 */
	public RP_RET_CODE requestSmartCardListChange(boolean bChange) {
		RP_RET_CODE ret = RP_RET_CODE.RET_SUCCESS;
		try {
			if(smSession != null) {
				smSession.notifyCardChange(bChange);
			}
		} catch (Exception e) {
			ret = RP_RET_CODE.RET_CLIENT_INVALID;
			e.printStackTrace();
		}
		return ret;
	}

}

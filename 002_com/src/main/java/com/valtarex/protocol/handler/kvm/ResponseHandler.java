/*
 * Dispatches each decoded KVM packet received by an AvspKvmSession to a type-specific handler, and
 * applies the result to that session. Handlers set and fire session properties, start video,
 * heartbeat or keepalive machinery, send follow-up requests and route video data. processPacket
 * switches on the packet id, casts the packet to the matching class and calls an overloaded
 * process method. A failed cast is rethrown as a RuntimeException, while any other exception is
 * logged and dropped. Video handlers share m_videoStopped, which the video-stopped handler sets
 * and the next video packet clears, and the JPEG handler keeps a partial frame in
 * m_activeASpeedPacket across calls, so its packets must arrive in order.
 */
package com.valtarex.protocol.handler.kvm;

import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.kvm.video.VideoRecorderSession;
import com.valtarex.kvm.decoder.dvc.AVSPVideoPacket;
import com.valtarex.kvm.decoder.dvr.VideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.dvc.DVCVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.dvc.DvcDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.rle.ColorPaletteDVRMessage;
import com.valtarex.kvm.decoder.dvr.rle.FontTableDVRMessage;
import com.valtarex.kvm.decoder.dvr.rle.RLEDVRPacket;
import com.valtarex.kvm.decoder.dvr.text.ColorPaletteTextDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.FontTableTextDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.TextModeDVRVideoMessage;
import com.valtarex.kvm.decoder.jpeg.JpegVideoCapturePacket;
import com.valtarex.packet.ascp.AscpPacket;
import com.valtarex.packet.avsp.AndersonVideoPacket;
import com.valtarex.packet.avsp.ApplianceOptionsResponse;
import com.valtarex.packet.avsp.AvailableServerNamesMessage;
import com.valtarex.packet.avsp.AvspPacket;
import com.valtarex.packet.avsp.ChatMessage;
import com.valtarex.packet.avsp.ColorPaletteMessage;
import com.valtarex.packet.avsp.CredentialsMessage;
import com.valtarex.packet.avsp.CustomServerMacroMessage;
import com.valtarex.packet.avsp.DVCColorModeMessage;
import com.valtarex.packet.avsp.DVCColorModeResponse;
import com.valtarex.packet.avsp.DisplayResolutionInvalidResponse;
import com.valtarex.packet.avsp.DisplayResolutionResponse;
import com.valtarex.packet.avsp.ExclusiveModeRespMessage;
import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.packet.avsp.InputResolutionResponse;
import com.valtarex.packet.avsp.KeyboardLEDResponse;
import com.valtarex.packet.avsp.MouseAbsSyncResponse;
import com.valtarex.packet.avsp.MouseAccelResponse;
import com.valtarex.packet.avsp.MouseAcknowledgeResponse;
import com.valtarex.packet.avsp.PendingRequestCancelledMessage;
import com.valtarex.packet.avsp.ProtocolVersionResponse;
import com.valtarex.packet.avsp.RLEVideoMessage;
import com.valtarex.packet.avsp.ScalingResponse;
import com.valtarex.packet.avsp.SelectedServerUpdateMessage;
import com.valtarex.packet.avsp.ServerStatusUpdate;
import com.valtarex.packet.avsp.SetVideoParametersMessage;
import com.valtarex.packet.avsp.SharingRequestMessage;
import com.valtarex.packet.avsp.TextModeVideoMessage;
import com.valtarex.packet.avsp.UserDisconnectPendingMessage;
import com.valtarex.packet.avsp.UserDisconnectPendingTimeoutMessage;
import com.valtarex.packet.avsp.VideoConnectStatusResponse;
import com.valtarex.packet.avsp.VideoSetupDataMessage;
import com.valtarex.packet.avsp.VideoStoppedPacket;
import com.valtarex.packet.kvm.KvmPacket;
import com.valtarex.packet.kvm.ServerInfo;
import com.valtarex.packet.mgmt.MgmtBootDeviceResult;
import com.valtarex.packet.mgmt.MgmtBootDevices;
import com.valtarex.packet.mgmt.MgmtSessionResponse;
import com.valtarex.packet.mgmt.RequestInventory;
import com.valtarex.packet.mgmt.RequestOTPMessage;
import com.valtarex.packet.mgmt.RequestSessionID;
import com.valtarex.protocol.avsp.AVSPChatMessage;
import com.valtarex.protocol.avsp.AvspKvmSession;
import com.valtarex.protocol.avsp.response.AvailableVMediaResponse;
import com.valtarex.protocol.avsp.response.SharedUserResponse;
import com.valtarex.protocol.avsp.response.UserLoginResponse;
import com.valtarex.protocol.avsp.response.UserPriviledgeParameterResponse;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.Constants;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.net.ConnectException;

/**
 * One handler is bound to one session through its constructor, and it keeps per-connection state
 * such as firstResResp, lastVideoPacketId and the JPEG frame in progress, which no method here
 * resets.
 */
public class ResponseHandler
{

    public static final String MODE = "mode";

    public static final String TEXT_MODE = "textmode";

    public static final String MODE_CHANGED = "modechanged";

    public static final String GRAPHICS_MODE = "graphicsmode";

    private static final String TRACE_CONTEXT = "ResponseHandler";

    /**
     * Every handler reads and writes through this session: property changes, outgoing requests,
     * decoder pushes and recorder access all go through it, so it must be non-null before
     * processPacket is first called.
     */
    protected AvspKvmSession m_kvmSession;

    /**
     * Set by the VideoStoppedPacket handler in every decoder mode. The DVC, RLE, text, palette,
     * JPEG and Anderson handlers clear it on the next packet and publish video_state 100 once; all
     * of them except the Anderson handler do so only in LIVE mode. The font-table handler leaves
     * it unchanged.
     */
    protected boolean m_videoStopped = false;

    /**
     * First packet of the JPEG frame being assembled. Later non-BOF packets are merged into it,
     * and it goes to the decoder only when the next BOF packet replaces it. It stays null until
     * the first JPEG packet arrives in LIVE mode.
     */
    protected JpegVideoCapturePacket m_activeASpeedPacket = null;

    /**
     * Packet id of the last DVC video packet seen, starting at 0. Whenever an incoming DVC
     * packet's id differs from it, a color mode message is sent and the id is stored.
     */
    private int lastVideoPacketId = 0;

    /**
     * True until the first DisplayResolutionResponse, which is the only one that sets
     * DISPLAY_RESOLUTION.
     */
    boolean firstResResp = true;

    /**
     * These fields hold the latest video setup values and are overwritten as a group by each
     * VideoSetupDataMessage, which is also stored whole as VIDEO_SETUP_DATA_MESSAGE.
     */
    int sBrightness;

    int sContrast;

    int sHorizontalPosition;

    int sVerticalPosition;

    int sWidth;

    int sFine;

    int sNoiseThreshold;

    int sPriorityThreshold;

    int sHorizontalResolution;

    int sVerticalResolution;

    public ResponseHandler(AvspKvmSession session)
    {
        m_kvmSession = session;
    }

    public void processPacket(KvmPacket packet)
    {
        try {
            // The print stream check gates only this entry trace; the dispatch below runs either
            // way.
            if (m_kvmSession.getPrintStream() != null)
            {
                Trace.logInfo(TRACE_CONTEXT, "processPacket() " + "type [0x" + Integer.toHexString(packet.getPacketId()) + "] "
                        + "name [" + packet.getDisplayString() + "] " + "length [" + packet.getTotalLength() + "]");
            }
    
            // Each case casts to the class its id is expected to map to; if the decoder produced
            // another class, the cast fails and the ClassCastException branch below rethrows.
            // Primary and secondary variants of a video type share one handler.
            switch (packet.getPacketId())
            {
                // ------------------------- Video Setup Data Message
                // -------------------
                case AvspPacket.TYPE_VIDEO_SETUP_DATA:
                {
                    process( (VideoSetupDataMessage) packet);
                    break;
                }
                
                case AvspPacket.TYPE_SECONDARY_RLE_VIDEO:
                case AvspPacket.TYPE_PRIMARY_RLE_VIDEO:
                {
                    process( (RLEVideoMessage) packet);
                    break;
                }
                
                // ------------------------- Anderson Video Packet-------------------
                case AvspPacket.TYPE_SECONDARY_ANDERSON_VIDEO:
                case AvspPacket.TYPE_PRIMARY_ANDERSON_VIDEO:
                {
                    process( (AndersonVideoPacket) packet);
                    break;
                }
                
                // ------------------------- AVP Video Packet -------------------
                case AvspPacket.TYPE_SECONDARY_DVC15_VIDEO:
                case AvspPacket.TYPE_PRIMARY_DVC15_VIDEO:
                case AvspPacket.TYPE_SECONDARY_DVC7_VIDEO:
                case AvspPacket.TYPE_PRIMARY_DVC7_VIDEO:
                case AvspPacket.TYPE_SECONDARY_DVC7_GRAY_VIDEO:
                case AvspPacket.TYPE_PRIMARY_DVC7_GRAY_VIDEO:
                case AvspPacket.TYPE_SECONDARY_DVC23_VIDEO:
                case AvspPacket.TYPE_PRIMARY_DVC23_VIDEO:
                {
                    process( (AVSPVideoPacket) packet);
                    break;
                }
                
                // ------------------------- Video Stopped Packet -------------------
                case AvspPacket.TYPE_SECONDARY_VIDEO_STOPPED:
                case AvspPacket.TYPE_PRIMARY_VIDEO_STOPPED:
                {
                    process( (VideoStoppedPacket) packet);
                    break;
                }
                
                // ------------------------- Video Connect Status -------------------
                case AvspPacket.TYPE_VIDEO_CONNECT_STATUS:
                {
                    process( (VideoConnectStatusResponse) packet);
                    break;
                }
                
                // ------------------------- Protocol Version Response
                // -------------------
                case AvspPacket.TYPE_PROTOCOL_VERSION:
                {
                    // Protocol version responses go to an empty method, so they change no state
                    // but are kept out of the NOT PROCESSED log.
                    process( (ProtocolVersionResponse) packet);
                    break;
                }
                
                case AvspPacket.TYPE_SCALING_RESPONSE:
                {
                    process( (ScalingResponse) packet);
                    break;
                }

                // ------------------------- Input Resolution Response
                // -------------------
                case AvspPacket.TYPE_INPUT_RESOLUTION_RESPONSE:
                // Input resolution and resolution mode responses are both read as
                // InputResolutionResponse and handled alike.
                case AvspPacket.TYPE_RESOLUTION_MODE_RESPONSE:
                {
                    process( (InputResolutionResponse) packet);
                    break;
                }
                
                case AvspPacket.TYPE_DVC_COLOR_MODE_RESPONSE:
                {
                    process( (DVCColorModeResponse) packet);
                    break;
                }
                
                // ------------------------- Display Resolution Invalid Response
                // -------------------
                case AvspPacket.TYPE_DISPLAYRESOLUTION_NOT_ATTAINED:
                {
                    process( (DisplayResolutionInvalidResponse) packet);
                    break;
                }
                
                // ------------------------- Display Resolution Response
                // -------------------
                case AvspPacket.TYPE_DISPLAY_RESOLUTION_RESPONSE:
                {
                    process( (DisplayResolutionResponse) packet);
                    break;
                }
                
                // ------------------------- Jpeg Video Capture Packet -------------------
                case AvspPacket.TYPE_SECONDARY_ASPEED_JPEG_VIDEO:
                case AvspPacket.TYPE_PRIMARY_ASPEED_JPEG_VIDEO:
                {
                    process( (JpegVideoCapturePacket) packet);
                    break;
                }
                
                // ------------------------- Text Mode Video Message -------------------
                case AvspPacket.TYPE_SECONDARY_TEXT_MODE_VIDEO:
                case AvspPacket.TYPE_PRIMARY_TEXT_MODE_VIDEO:
                {
                    process( (TextModeVideoMessage) packet);
                    break;
                }
                
                case AvspPacket.TYPE_SECONDARY_COLOR_PALETTE:
                case AvspPacket.TYPE_PRIMARY_COLOR_PALETTE:
                {
                    process( (ColorPaletteMessage) packet);
                    break;
                }
                
                case AvspPacket.TYPE_SECONDARY_FONT_TABLE:
                case AvspPacket.TYPE_PRIMARY_FONT_TABLE:
                {
                    process( (FontTableMessage) packet);
                    break;
                }
                
                // ------------------------- Login Response -------------------
                case AvspPacket.TYPE_USER_LOGIN_RESONSE:
                {
                    // This case passes v2Login as true, which on failure selects the status table
                    // without codes 6 and 9 and enables the unshared/Legacy override; the next
                    // case passes false.
                    process( (UserLoginResponse) packet, true);
                    break;
                }
                case AvspPacket.TYPE_V2_USER_LOGIN_RESPONSE:
                {
                    process( (UserLoginResponse) packet, false);
                    break;
                }
                // ------------------------- Pending Request Cancelled Message
                case AvspPacket.TYPE_PENDING_REQUEST_CANCELLED:
                {
                    process( (PendingRequestCancelledMessage) packet);
                    break;
                }
                // ------------------------- Disconnect Pending Message -------
                case AvspPacket.TYPE_USER_DISCONNECT_PENDING:
                {
                    process( (UserDisconnectPendingMessage) packet);
                    break;
                }
                case AvspPacket.TYPE_USER_DISCONNECT_PENDING_TIMEOUT:
                {
                    process( (UserDisconnectPendingTimeoutMessage) packet);
                    break;
                }
                // ------------------------- Sharing Requesting Message
                case AvspPacket.TYPE_USER_SHARE_REQUEST_WITHOUT_UNAME:
                {
                    // Share requests of this type carry no user name, so the two-argument overload
                    // passes a null name and marks the name unavailable; the next case uses the
                    // one-argument overload, which reads the name.
                    process( (SharingRequestMessage) packet, false);
                    break;
                }
                // ------------------------- Sharing Requesting With Username
                // Message
                case AvspPacket.TYPE_USER_SHARE_REQUEST:
                {
                    process( (SharingRequestMessage) packet);
                    break;
                }
                
                // ------------------------- Shared User Response Message-----------
                case AvspPacket.TYPE_SHARED_USER_RESPONSE:
                {
                    process( (SharedUserResponse) packet);
                    break;
                }
                
                // ------------------------ Exclusive Mode Response ------------
                case AvspPacket.RESPONSE_EXCLUSIVE_MODE:
                {
                    process( (ExclusiveModeRespMessage) packet);
                    break;
                }
                
                // ------------------------ Available Vmedia Response ------------
                case AvspPacket.TYPE_VM_AVAILABLE_RESPONSE:
                {
                    process( (AvailableVMediaResponse) packet);
                    break;
                }

                // ------------------------ Appliance Options Response ------------
                case AvspPacket.TYPE_APPLIANCE_OPTIONS_RESPONSE:
                {
                    process( (ApplianceOptionsResponse) packet);
                    break;
                }
                // ------------------------- User Priviledge Parameter Response
                // ------------------------
                case AvspPacket.TYPE_USER_PRIVILEDGES_RESPONSE:
                {
                    process( (UserPriviledgeParameterResponse) packet);
                    break;
                }
                // ---------------------- Keyboard LED Response ----------------
                case AvspPacket.TYPE_KEYBOARD_LED_RESPONSE:
                {
                    process( (KeyboardLEDResponse) packet);
                    break;
                }
                // ---------------------- Mouse Acknowledge Response ----------------
                case AvspPacket.TYPE_MOUSE_ACK:
                {
                    process( (MouseAcknowledgeResponse) packet);
                    break;
                }
                // ---------------------- Mouse Accel Response ----------------
                case AvspPacket.TYPE_MOUSE_ACCEL_RESPONSE:
                {
                    process( (MouseAccelResponse) packet);
                    break;
                }
                // ---------------------- Mouse Abs Sync Response ----------------
                case AvspPacket.TYPE_MOUSE_ABS_SYNC_RESPONSE:
                {
                    process( (MouseAbsSyncResponse) packet);
                    break;
                }
                // ------------------------- Available Server Names Message----
                case AvspPacket.TYPE_AVAILABLE_SERVERS:
                {
                    process( (AvailableServerNamesMessage) packet);
                    break;
                }
                // ------------------------- Selected Server Update Message------
                case AvspPacket.TYPE_SELECTED_SERVER_UPDATE:
                {
                    process( (SelectedServerUpdateMessage) packet);
                    break;
                }
                // ------------------------- Server Status Update Message------
                case AvspPacket.TYPE_SERVER_STATUS_UPDATE:
                {
                    process( (ServerStatusUpdate) packet);
                    break;
                }
                // ------------------------------- Credentials Message-----------------
                case AvspPacket.TYPE_TEMP_CREDENTIALS:
                {
                    process( (CredentialsMessage) packet);
                    break;
                }
                // ------------------------------- Chat Message-----------------
                case AvspPacket.TYPE_CHAT_MESSAGE_RESPONSE:
                {
                    process( (ChatMessage) packet);
                    break;
                }
                // ------------------------------- Smart Card Packets
                // ---------------
                case AscpPacket.TYPE_VCARD_INFO:
                case AscpPacket.TYPE_VCARD_SET_PROTO:
                case AscpPacket.TYPE_VCARD_XFER_BLOCK:
                case AscpPacket.TYPE_VCARD_RESTART:
                case AscpPacket.TYPE_DEVICE_STATUS:
                {
                    process( (AscpPacket) packet);
                    break;
                }

                case AvspPacket.TYPE_MGMT_SESSION_RESPONSE:
                {
                    // Management session responses are accepted so they are not logged as NOT
                    // PROCESSED; their handler changes nothing.
                    process( (MgmtSessionResponse) packet);
                    break;
                }
                
                case AvspPacket.TYPE_MGMT_BOOT_DEVICE_STRUCT:
                {
                    process( (MgmtBootDevices) packet);
                    break;
                }
                
                case AvspPacket.TYPE_MGMT_BOOT_DEVICE_RESULT:
                {
                    process( (MgmtBootDeviceResult) packet);
                    break;
                }
                
                case AvspPacket.TYPE_SERVER_MACRO_RESPONSE:
                {
                    process( (CustomServerMacroMessage) packet);
                    break;   
                }
                
                // ignored
                case 1024:
                    break;
                // Unknown ids are logged with their id, name and length and otherwise ignored.
                default:
                    Trace.logInfo(TRACE_CONTEXT, "processPacket() " + "type [0x" + Integer.toHexString(packet.getPacketId()) + "] "
                            + "name [" + packet.getDisplayString() + "] " + "length [" + packet.getTotalLength() + "] NOT PROCESSED");
            }
        } catch (ClassCastException cce) {
            Trace.logError("ResponseHandler", "Exception::" + cce.getMessage(), cce);
            String msg = "ResponseHandler.processPacket() " + "type [" + packet.getPacketId() + "] " + "name [" + packet.getDisplayString()
            + "] " + "class [" + packet.getClass().getName() + "] CLASS CAST EXCEPTION";
        	throw new RuntimeException(msg, cce);
        } catch (Exception e) {
            Trace.logError("ResponseHandler", "Exception::" + e.getMessage(), e);
            Trace.logInfo(TRACE_CONTEXT, "ResponseHandler.processPacket() " + "type [" + packet.getPacketId() + "] " + "name ["
                    + packet.getDisplayString() + "] " + "class [" + packet.getClass().getName() + "] EXCEPTION");
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( UserLoginResponse response )
    // ----------------------------------------------------------------------------------------------
    void process(UserLoginResponse response, boolean v2Login ) throws Exception
    {
        // Stores the raw response and its status silently, then applies the appliance random
        // number and the video transport settings (SSL, encoding, primary channel) before
        // branching. Status 0 is success; every other value takes the failure path, which turns it
        // into a LOGIN_REASON string.
        Trace.logInfo("ResponseHandler", " User login response: " + response.getLoginStatus());
        m_kvmSession.setSilentProperty("LOGIN_RESPONSE", response);

        int status = response.getLoginStatus();
        m_kvmSession.setSilentProperty("LOGIN_REASON_CODE", status);

        // Default reason, kept for any failure status that neither switch below lists, for example
        // 5 or 7.
        String reason = "BAD_LOGIN";
        m_kvmSession.setApplianceRandomNumber(response.getApplianceRandomNumber());
        m_kvmSession.setVideoOverSSL(response.getVideoOverSSL());
        m_kvmSession.setVideoEncoding(response.getVideoEncoding());
        m_kvmSession.setVideoOverPrimary(response.getVideoOverPriamry());
        if (status == 0)
        {
            System.out.println("login succeeds");
            // On success, STATE_LOGIN_SUCESS_BEFORE_VED is published first and STATE_LOGIN_SUCESS
            // last, so listeners see the two states on either side of the video and heartbeat
            // setup.
            m_kvmSession.setPropertyAndFire("SESSION_STATE", "STATE_LOGIN_SUCESS_BEFORE_VED");
            // reset the state
            m_kvmSession.setRestartMode(false);
            m_kvmSession.setApplianceRandomNumber(response.getApplianceRandomNumber());
            m_kvmSession.setClientSessionID(response.getClientID());
            // When m_processingFile is set, all of the setup below is skipped and only the final
            // success state is published.
            if (!m_kvmSession.m_processingFile)
            {
                // A non-zero server heartbeat timeout selects the heartbeat path, otherwise the
                // keepalive thread, so exactly one of them starts. The same timeout starts the
                // heartbeat tracker further down, after the video connection is set up.
                if (m_kvmSession.getServerHBTimeout() != 0)
                {
                    m_kvmSession.startAPCPHB();
                }
                else
                {
                    // start KeepAlive Thread only for successful login, if
                    // HeartBeat did not start
                    m_kvmSession.startKeepAliveThread();
                }

                try
                {
                    // When video is not on the primary connection, a separate video connection is
                    // opened. Otherwise video starts and the decoder session resumes on the
                    // existing link. A ConnectException from either path skips the rest of this
                    // try block.
                    if (!response.getVideoOverPriamry())
                    {
                        m_kvmSession.openVideoConnection();
                    }
                    else
                    {
                        m_kvmSession.startVideo();
                        m_kvmSession.getVideoDecoderSession().resumeSession();
                    }
                    
                    if (m_kvmSession.getServerHBTimeout() != 0)
                    {
                        m_kvmSession.startServerHBTracker();
                    }
                    // Server macros are requested only when the SMFS property is true (default
                    // true) and CAPABILITY_SERVER_MACROS equals ENABLE, ignoring case; a null
                    // capability skips the request.
                    boolean serverMacros = PropertyManager.getBooleanProperty("SMFS", true);
                    String macros = PropertyManager.getStringProperty("CAPABILITY_SERVER_MACROS");
                    if (serverMacros && macros!= null && macros.equalsIgnoreCase("ENABLE"))
                    {
                        m_kvmSession.sendAPCPSessionRequest();
                    }
                    
                    String nextBootProperty = PropertyManager.getStringProperty("CAPABILITY_NEXT_BOOT");
                    if(nextBootProperty != null && nextBootProperty.equalsIgnoreCase("ENABLE"))
                    {
                        m_kvmSession.sendNextBootRequest();
                    }
                    // A shared login asks for a full screen refresh. A login that is both shared
                    // and passive is also made read-only and publishes View Only as true.
                    if ( response.isShared() )
                    {
                        Trace.logInfo( "ResponseHandler", "process(UserLoginResponse) Requesting a screen refresh ..." );
                        m_kvmSession.requestScreenRefresh();
                    }
                    if (response.isShared() && response.isPassive())
                    {
                        m_kvmSession.setSessionReadOnly(true);
                        m_kvmSession.setProperty("View Only", Boolean.TRUE);
                    }
                    // Spec 260 or higher also requests inventory. Example without reconnect
                    // support: spec 260 sends the inventory request here and a session ID request
                    // in the final else-if, spec 258 sends only the session ID request, and spec
                    // 257 sends neither.
                    if ( m_kvmSession.getAPCPSpecVer() >= 260 )
                    {
                        sendRequestInventoryMessage();
                    }
                    // check to see if version has been set via command line
                    if ( CMDUtil.isReconnectSupported() && m_kvmSession.isReconnectSupported() )
                    {
                        int reconnectVersion = PropertyManager.getIntProperty( "PROPERTY_RECONNECT_VERSION", -1 );
                        if ( reconnectVersion == 0 )
                        {
                            if ( m_kvmSession.getConSessionID() == 0 )
                            {
                                sendSessionIDRequestMessage(); 
                                sendReqOTPMessage();
                            }
                        }
                        else if ( reconnectVersion == 1 )
                        {
                            sendSessionIDRequestMessage();
                            sendReqOTPMessage();
                    	}
                        else
                        {
                            String reconnect = PropertyManager.getStringProperty("CAPABILITY_USE_SESSIONID_FORCLIENTID");
                            if(reconnect != null && reconnect.equalsIgnoreCase("ENABLE"))
                            {
                                sendSessionIDRequestMessage(); 
                            }
                        }
                        
                        m_kvmSession.startPacketCounter();
                    } 
                    else if ( m_kvmSession.getAPCPSpecVer() >= 258 )
                    {
                        // Reached only when reconnect is not supported; a spec of 258 or above
                        // still requests a session ID.
                        sendSessionIDRequestMessage();
                    }
                }
                catch (ConnectException ce)
                {
                    Trace.logError("ResponseHandler", " Failed to open video connection.");
                    // The connection is closed here; control then continues past the try block to
                    // the final state update.
                    m_kvmSession.fireConnectionClosed();
                }
                
            }
            
            // Published whether or not the video setup raised a ConnectException, and also when
            // m_processingFile skipped the setup.
            m_kvmSession.setPropertyAndFire("SESSION_STATE", "STATE_LOGIN_SUCESS");
            
            
        }
        else
        {
            // The keepalive thread starts on failure as well; v2Login then selects which of two
            // status tables maps the code to a reason.
            m_kvmSession.startKeepAliveThread();
            if(v2Login)
            {
                // This table has no entries for status 6 or 9, so those stay BAD_LOGIN unless the
                // unshared override below changes them.
                switch (status)
                {
                    case 3:
                        reason = "ACCESS_DENIED";
                        break;
                    case 1:
                    case 2:
                        reason = "BAD_LOGIN";
                        break;
                    case 4:
                    case 12:
                        reason = "IN_USE";
                        break;
                    case 8:
                        reason = "ALL_CHANNELS_IN_USE";
                        break;
                    case 15:
                        reason = "SHARING_DENIED";
                        break;
                    case 16:
                        reason = "SHARING_TIMEOUT";
                        break;
                }
            }
            else
            {
                // Compared with the other table, this one adds 6 as IN_USE_USER_CAN_PREEMPT and
                // maps 9, like 15, to SHARING_DENIED.
                switch (status)
                {
                    case 3:
                        reason = "ACCESS_DENIED";
                        break;
                    case 1:
                    case 2:
                        reason = "BAD_LOGIN";
                        break;
                    case 4:
                    case 12:
                        reason = "IN_USE";
                        break;
                    case 6:
                        reason = "IN_USE_USER_CAN_PREEMPT";
                        break;
                    case 8:
                        reason = "ALL_CHANNELS_IN_USE";
                        break;
                    case 15:
                    case 9:
                        reason = "SHARING_DENIED";
                        break;
                    case 16:
                        reason = "SHARING_TIMEOUT";
                        break;
                }
            } // end if (v2Login)

            // For unshared v2 logins the reason, and sometimes the reported code, are rewritten.
            // Example: status 12 with Legacy false gives ALL_CHANNELS_IN_USE and overwrites
            // LOGIN_REASON_CODE with 6; with Legacy true it gives IN_USE and code 4. Status 6 with
            // Legacy true gives CHANNELS_IN_USE_PREEMPT_ALLOWED and keeps code 6.
            if (!response.isShared() && v2Login)
            {
                int loginStatusValue = 0;
                if (PropertyManager.getBooleanProperty("Legacy", false))
                {
                    // Legacy set, change login status value to get the right login message
                    if (status == 6)
                    {
                        reason = "CHANNELS_IN_USE_PREEMPT_ALLOWED";
                    }
                    else if(status == 0)
                    {
                        // successful status, nothing to change
                    }
                    else if (status == 4 || status == 12)
                    {
                        reason = "IN_USE";
                        loginStatusValue = 4;
                        m_kvmSession.setSilentProperty("LOGIN_REASON_CODE", loginStatusValue);
                    }
                }
                else
                {
                    if (status != 0 && (status == 4 || status == 6 || status == 12))
                    {
                        reason = "ALL_CHANNELS_IN_USE";
                        loginStatusValue = 6;
                        m_kvmSession.setSilentProperty("LOGIN_REASON_CODE", loginStatusValue);
                    }
                }
            }

            // The failure details are stored silently and a single SESSION_STATE change is fired
            // afterwards, so listeners that read LOGIN_REASON, PREEMPT_SHARING_VAL or
            // MAIN_USER_VAL on that event see the values just set.
            m_kvmSession.setSilentProperty("LOGIN_REASON", reason);
            m_kvmSession.setSilentProperty("PREEMPT_SHARING_VAL", response.getPremptSharing());
            m_kvmSession.setSilentProperty("MAIN_USER_VAL",response.getUserName());
            m_kvmSession.setSilentProperty("SESSION_STATE", "CONNECTION_LOGIN_FAILED");
            m_kvmSession.firePropertyChanged("SESSION_STATE", null, "CONNECTION_LOGIN_FAILED");
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Pending Request Cancelled message )
    // ----------------------------------------------------------------------------------------------
    void process(PendingRequestCancelledMessage message)
    {
        // Cancel reason 3 goes to the sharing handler, but only when one exists. Reason 0 goes to
        // the preemption handler. Other reasons, and reason 3 with no sharing handler, are
        // ignored.
        if (message.getCancelReason() == 3 && m_kvmSession.getSharingRequestHandler()!= null)
        {
            m_kvmSession.getSharingRequestHandler().cancelSharingRequest( message.getShareRequestId(), null );
        }
        else if(message.getCancelReason() == 0) // send it to the preemption handler
        {
            m_kvmSession.getSessionPreemptionRequestHandler().SessionPreemption_CancelSharingRequest(message.getShareRequestId(),message.getCancelReason());
        }
    }
    
    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Disconnect Pending Message )
    // ----------------------------------------------------------------------------------------------
    void process(UserDisconnectPendingMessage message)
    {
        // SESSION_STATE becomes CLOSING before the sharing handler, if there is one, receives the
        // disconnect reason.
        m_kvmSession.setProperty("SESSION_STATE", "CLOSING");
        if (m_kvmSession.getSharingRequestHandler() != null)
        {
            m_kvmSession.getSharingRequestHandler().handleDisconnectPending(message.getDisconnectReason());
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Video Connect Status Response )
    // ----------------------------------------------------------------------------------------------
    void process(VideoConnectStatusResponse response) throws Exception
    {
        // Video starts here only when neither a RIP connection nor certificate login is in use; in
        // those two modes the InputResolutionResponse handler starts it instead.
        Trace.logInfo(TRACE_CONTEXT, "process() VideoConnectStatusResponse: Start Video");
        if (!CMDUtil.isRipConnectionSupported())
        {
            if (!CMDUtil.isCertLogin())
            {
                m_kvmSession.startVideo();
            }
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Display Resolution Response )
    // ----------------------------------------------------------------------------------------------
    void process(DisplayResolutionResponse response) throws Exception
    {
        // Stores both dimensions, sets DISPLAY_RESOLUTION only for the first response, then fires
        // DISPLAY_HOST_RESOLUTION and requests a refresh on every response, so listeners can read
        // the new size from the properties just set.
        Trace.logInfo(TRACE_CONTEXT, "process() DisplayResolutionResponse: resolution change [" + response.getHorizontalResolution()
                + "x" + response.getVerticalResolution() + "]");
        System.out.println("process() DisplayResolutionResponse: resolution change [" + response.getHorizontalResolution()
                + "x" + response.getVerticalResolution() + "]");

        m_kvmSession.setProperty("DISPLAY_HORIZONTAL_RESOLUTION", response.getHorizontalResolution());
        m_kvmSession.setProperty("DISPLAY_VERTICAL_RESOLUTION", response.getVerticalResolution());
        if (firstResResp)
        {
            firstResResp = false;
            m_kvmSession.setProperty("DISPLAY_RESOLUTION", Boolean.TRUE);
        }
        m_kvmSession.setPropertyAndFire("DISPLAY_HOST_RESOLUTION", Boolean.TRUE);
        m_kvmSession.requestScreenRefresh();
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Input Resolution Response )
    // ----------------------------------------------------------------------------------------------
    void process(InputResolutionResponse response) throws Exception
    {
        
        Trace.logInfo(TRACE_CONTEXT, " Input resolution: " + response.getHorizontalResolution() + ", "
                + response.getVerticalResolution());
        
        Trace.logInfo(TRACE_CONTEXT, " Input resolution:Platform Type::" + response.getPlatformType());
        
        // PLATFORM_TYPE is taken only from a response that arrives while it is unset, and it is
        // written to both the session and the global PropertyManager.
        if ( null == m_kvmSession.getProperty("PLATFORM_TYPE"))
        {
            m_kvmSession.setProperty("PLATFORM_TYPE", response.getPlatformType());
            PropertyManager.setSilentProperty("PLATFORM_TYPE", response.getPlatformType());
        }
        // Width and height are stored before HOST_VIDEO_RESOLUTION fires, so listeners see both
        // values; HOST_VIDEO_MODE is set silently after that fire.
        m_kvmSession.setSilentProperty("HOST_VIDEO_WIDTH", response.getHorizontalResolution());
        m_kvmSession.setProperty("HOST_VIDEO_HEIGHT", response.getVerticalResolution());
        m_kvmSession.setHostVideoDimension(response.getHorizontalResolution(), response.getVerticalResolution());
        m_kvmSession.setPropertyAndFire("HOST_VIDEO_RESOLUTION", true );
        m_kvmSession.setSilentProperty("HOST_VIDEO_MODE", response.getVideoMode());
        
        if(response.isP3())
        {
            // For a P3 response the video model is resized and a parameter request is sent with
            // mode P3, the reported resolution, color on, RLE on and 15 bits per pixel. The
            // resolution is narrowed to short, so values up to 32767, such as 1280x1024, pass
            // unchanged.
            m_kvmSession.getVideoModel().setVideoSize(response.getHorizontalResolution(), response.getVerticalResolution());
            Trace.logInfo(TRACE_CONTEXT, " ResponseHandler.process(Input resolution response): P3 RLE DEFAULT SETTINGS");
            SetVideoParametersMessage vpMessage = new SetVideoParametersMessage();
            vpMessage.setMode("P3".getBytes());
            vpMessage.setResolution((short)response.getHorizontalResolution(), (short)response.getVerticalResolution());
            vpMessage.setColorEnable((byte) 1);
            vpMessage.setRLE((byte) 1);
            vpMessage.setBitsPerPixel((byte) 15);
            // compressionType is fixed at 1 here, so the compression byte sent is 2.
            int compressionType = 1;
            if (compressionType == 0)
                vpMessage.setCompression((byte) 1);
            else if (compressionType == 1)
                vpMessage.setCompression((byte) 2);
            else
                vpMessage.setCompression((byte) 0);
            
            m_kvmSession.getRequestManager().sendRequest( vpMessage );
        }
        // Counterpart of the VideoConnectStatusResponse handler: under a RIP connection or
        // certificate login, video starts once the input resolution is known.
        if (CMDUtil.isRipConnectionSupported() || CMDUtil.isCertLogin())
        {
            m_kvmSession.startVideo();
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Protocol Version Response )
    // ----------------------------------------------------------------------------------------------
    void process(ProtocolVersionResponse response) throws Exception
    {
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Scaling Response )
    // ----------------------------------------------------------------------------------------------
    void process(ScalingResponse response) throws Exception
    {
        Trace.logInfo(TRACE_CONTEXT, "ScalingResponse...");
        // Under a RIP connection a scaling response triggers a fetch of the connected user list;
        // otherwise it is only traced.
        if (CMDUtil.isRipConnectionSupported())
        {
            m_kvmSession.getConnectedUserList();
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( DVC Color Mode Response )
    // ----------------------------------------------------------------------------------------------
    void process(DVCColorModeResponse response) throws Exception
    {
        Trace.logInfo(TRACE_CONTEXT, "process() DVCColorModeResponse: " + "color ["
                + response.isColorEnabled() + "]" + " depth [" + response.getColorDepth() + "]");
        // Example: a response with color disabled and depth 7 stores KVMColorMode as GrayScale and
        // KVMColorDepth as 7, then fires both with a null old value.
        Integer depth = new Integer(response.getColorDepth());
        String color = "Color";
        if (response.isColorEnabled() == false)
        {
            color = "GrayScale";
        }

        m_kvmSession.setProperty("KVMColorMode", color);
        m_kvmSession.setProperty("KVMColorDepth", depth);
        m_kvmSession.firePropertyChanged("KVMColorMode", null, color);
        m_kvmSession.firePropertyChanged("KVMColorDepth", null, depth);
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( User Priviledge Parameter Response )
    // ----------------------------------------------------------------------------------------------
    void process(UserPriviledgeParameterResponse response) throws Exception
    {
        Boolean b1 = new Boolean(response.isVMLaunchAvailable());
        Boolean b2 = new Boolean(response.isKVMFullAccess());
        Boolean b3 = new Boolean(response.isExclusiveModeAvailable());
        Trace.logInfo(TRACE_CONTEXT, "process( UserPriviledgeParameterResponse ) VM Launch Available [" + b1
                + "] " + "KVM Full Access [" + b2 + "]");

        // Of the three flags read, only full KVM access changes state: outside RIP mode View Only
        // is set to its negation, so a user without full access becomes view-only.
        if ( !CMDUtil.isRipConnectionSupported() )
        {
            // logic to determine read only
            m_kvmSession.setProperty("View Only",!b2.booleanValue());
        }
        // This replaces LOGIN_RESPONSE, which the login handler had set to the UserLoginResponse.
        m_kvmSession.setProperty("LOGIN_RESPONSE", response);
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Available Vmedia Response )
    // ----------------------------------------------------------------------------------------------
    void process(AvailableVMediaResponse response) throws Exception
    {
        Boolean b = new Boolean(response.isVMAvailable());
        Trace.logInfo(TRACE_CONTEXT, "process( AvailableVMediaResponse ) VM Available [" + b + "] ");
        // The whole response, not the boolean, is stored under VM_LAUNCH_AVAILABLE; the boolean is
        // only traced.
        m_kvmSession.setProperty("VM_LAUNCH_AVAILABLE", response);
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Mouse Acknowledge Response )
    // ----------------------------------------------------------------------------------------------
    void process(MouseAcknowledgeResponse response) throws Exception
    {
        // Passes the acknowledged packet count from the response to the session's mouse request
        // manager.
        m_kvmSession.getMouseRequestManager().acknowledgePackets(response.getAckCount());
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Keyboard LED Response )
    // ----------------------------------------------------------------------------------------------
    void process(KeyboardLEDResponse response) throws Exception
    {
        // The individual lock states go only to standard output; listeners get the combined status
        // value through LED_STATUS.
        System.out.println("");
        System.out.println("ResponseHandler.process() KeyboardLEDResponse CAPS   ["
                + response.isCapsLockSet() + "]");
        System.out.println("ResponseHandler.process() KeyboardLEDResponse NUM    ["
                + response.isNumLockSet() + "]");
        System.out.println("ResponseHandler.process() KeyboardLEDResponse SCROLL ["
                + response.isScrollLockSet() + "]");

        System.out.println("KeyboardLEDResponse::LED Status" + response.getLEDStatus());
        m_kvmSession.setPropertyAndFire("LED_STATUS", response.getLEDStatus());
    }
    
    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Anderson Video Packet )
    // ----------------------------------------------------------------------------------------------
    void process(AndersonVideoPacket packet)
    {
        // Clears the stop flag and publishes video_state 100 in any decoder mode. The packet's
        // data is neither decoded nor recorded here.
        if (m_videoStopped)
        {
            m_videoStopped = false;
            m_kvmSession.setPropertyAndFire("video_state", new Integer(100));
        }
        // let the video request manager know that we got a packet
        m_kvmSession.notifyVideoPacketReceived();
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( AVSP Video Packet )
    // ----------------------------------------------------------------------------------------------
    void process(AVSPVideoPacket packet)
    {   
        int packetId = packet.getPacketId();
        // default the platform type to pilot2 when that capability is enabled
        if(m_kvmSession.getIntegerProperty("PLATFORM_TYPE", -1 ) == -1)
        {
            // Consulted only while PLATFORM_TYPE is unset. If the capability is absent, the type
            // stays unset here, unlike in the video-stopped handler, which falls back to 1.
            String pilot2 = PropertyManager.getStringProperty("CAPABILITY_SUPPORT_PILOT2");
            if(pilot2 != null && pilot2.equalsIgnoreCase("ENABLE"))
            {
                m_kvmSession.setProperty("PLATFORM_TYPE", 4);
                PropertyManager.setSilentProperty("PLATFORM_TYPE", 4);
            }
            
        }
        
        // Example: DVC7 packets followed by a DVC15 packet send one DVCColorModeMessage, with its
        // set-command flag false, at the first DVC7 packet and another at the DVC15 packet;
        // repeats of the same type send nothing.
        if(packetId != lastVideoPacketId){
            lastVideoPacketId = packetId;
            DVCColorModeMessage dvcMessage = new DVCColorModeMessage();
            dvcMessage.setSetCommand(false);
            m_kvmSession.getRequestManager().sendRequest(dvcMessage);
        }

        // When a recorder is running, a recorder packet from the DVR factory wraps the live data
        // and is pushed before the live packet goes to the decoder or back to its factory.
        VideoRecorderSession sess = m_kvmSession.getVideoRecorderSession();
        if ( ( sess != null ) && (sess.isRunning()) )
        {
            DvcDVRPacket dvrPkt = (DvcDVRPacket) m_kvmSession.getDVRPlayerVideoPacketFactory()
                    .newVideoPacket(DvcDVRPacket.class);
            dvrPkt.setLiveData(packet);
            sess.pushVideoPacket(dvrPkt);
        }

        // In LIVE mode the packet goes to the decoder session. In any other mode it is not
        // decoded: its size only updates the stored live resolution, and it is returned to the
        // video packet factory.
        if ((m_kvmSession.getVideoDecoderSession()).getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
        {
            if (m_videoStopped)
            {
                m_videoStopped = false;
                m_kvmSession.setPropertyAndFire("video_state", new Integer(100));
            }
            (m_kvmSession.getVideoDecoderSession()).pushPacket(packet);
        }
        else
        {
            checkAndUpdateLiveVideoResolution(packet.getWidth(),packet.getHeight());
            m_kvmSession.getVideoPacketFactory().videoPacketReleased(packet);
        }

        // let the video request manager know that we got a packet
        m_kvmSession.notifyVideoPacketReceived();
    }
    
    private void checkAndUpdateLiveVideoResolution(int width,int height)
    {
        // Updates LIVE_VIDEO_MODEL_WIDTH and HEIGHT only when both are already positive and either
        // one differs. Example: stored 1024x768 with a 1280x1024 packet stores 1280x1024, while
        // stored 0x0 stays 0x0, so this method never seeds the values.
        int liveVidWidth =  PropertyManager.getIntProperty("LIVE_VIDEO_MODEL_WIDTH",0);
        int liveVidHeight =  PropertyManager.getIntProperty("LIVE_VIDEO_MODEL_HEIGHT",0);
        
        if(liveVidWidth > 0 && liveVidHeight > 0 && (liveVidWidth !=  width || liveVidHeight != height))
        {
            Trace.logInfo(TRACE_CONTEXT,"Live Video resolution has changed:"+width+" Height::"+height);
            PropertyManager.setSilentProperty("LIVE_VIDEO_MODEL_WIDTH", width);
            PropertyManager.setSilentProperty("LIVE_VIDEO_MODEL_HEIGHT",height);
        }
    }

    private void process(RLEVideoMessage packet)
    {
        // Same flow as the DVC handler, but without the platform default or the color mode
        // message; when resuming after a stop it also fires a video region update on the model.
        VideoRecorderSession sess = m_kvmSession.getVideoRecorderSession();
        if ((sess != null) && (sess.isRunning()))
        {
            RLEDVRPacket dvrPkt = (RLEDVRPacket) m_kvmSession.getDVRPlayerVideoPacketFactory().newVideoPacket(RLEDVRPacket.class);
            dvrPkt.setLiveData(packet);
            sess.pushVideoPacket(dvrPkt);
        }

        if (m_kvmSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
        {
            if (m_videoStopped)
            {
                m_videoStopped = false;
                m_kvmSession.setPropertyAndFire("video_state", new Integer(100));
                m_kvmSession.getVideoModel().fireVideoRegionUpdated();
            }
            (m_kvmSession.getVideoDecoderSession()).pushPacket(packet);
        }
        else
        {
            checkAndUpdateLiveVideoResolution(packet.getXresolution(),packet.getYresolution());
            m_kvmSession.getVideoPacketFactory().videoPacketReleased(packet);
        }

        // let the video request manager know that we got a packet
        m_kvmSession.notifyVideoPacketReceived();
    }

    void process(FontTableMessage packet)
    {
        VideoRecorderSession sess = m_kvmSession.getVideoRecorderSession();
        if ((sess != null) && (sess.isRunning()))
        {
            // The recorder message type depends on PLATFORM_TYPE as read from the global
            // PropertyManager, not the session. Type 4 records a factory-made text font message;
            // any other value records a newly built RLE font message.
            if(PropertyManager.getIntProperty("PLATFORM_TYPE", -1 ) == 4)
            {
            	FontTableTextDVRMessage ftmsg = (FontTableTextDVRMessage) m_kvmSession.getDVRPlayerVideoPacketFactory().newVideoPacket(FontTableTextDVRMessage.class);
                ftmsg.setLiveData(packet);
                sess.pushVideoPacket(ftmsg);
            }
            else{
                FontTableDVRMessage ftmsg = new FontTableDVRMessage();
            	ftmsg.setLiveData(packet);
            	sess.pushVideoPacket(ftmsg);
            }
        }

        // In LIVE mode the run-length decoder is activated before the font tables are updated.
        // Outside LIVE mode the tables are left unchanged.
        if (m_kvmSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
        {
            (m_kvmSession.getRunLengthDecoder()).setActive();
            m_kvmSession.getFontTablesContainer().processFontTableMessage(packet);
        }

        m_kvmSession.notifyVideoPacketReceived();
    }

    void process(TextModeVideoMessage packet)
    {
        // default the platform type to pilot2 when that capability is enabled
        if(m_kvmSession.getIntegerProperty("PLATFORM_TYPE", -1 ) == -1)
        {
            // Same platform default as in the DVC handler; the rest of this method follows the DVC
            // flow of recorder copy, then LIVE decode or release, then notification.
            String pilot2 = PropertyManager.getStringProperty("CAPABILITY_SUPPORT_PILOT2");
            if(pilot2 != null && pilot2.equalsIgnoreCase("ENABLE"))
            {
                m_kvmSession.setProperty("PLATFORM_TYPE", 4);
                PropertyManager.setSilentProperty("PLATFORM_TYPE", 4);
            }
            
        }
        VideoRecorderSession sess = m_kvmSession.getVideoRecorderSession();
        if ((sess != null) && (sess.isRunning()))
        {
            TextModeDVRVideoMessage dvrPkt = (TextModeDVRVideoMessage) m_kvmSession.getDVRPlayerVideoPacketFactory().newVideoPacket(
                    TextModeDVRVideoMessage.class);
            dvrPkt.setLiveData(packet);
            sess.pushVideoPacket(dvrPkt);
        }

        if ((m_kvmSession.getVideoDecoderSession()).getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
        {
            if (m_videoStopped)
            {
                m_videoStopped = false;
                m_kvmSession.setPropertyAndFire("video_state", new Integer(100));
            }
            (m_kvmSession.getVideoDecoderSession()).pushPacket(packet);
        }
        else
        {
            checkAndUpdateLiveVideoResolution(packet.getWidth(),packet.getHeight());
            m_kvmSession.getVideoPacketFactory().videoPacketReleased(packet);
        }

        // let the video request manager know that we got a packet
        m_kvmSession.notifyVideoPacketReceived();
    }

    void process(ColorPaletteMessage packet)
    {
        // The resolved type is kept in a local variable so that the recorder choice below uses the
        // value just defaulted to 4.
        int platformType = m_kvmSession.getIntegerProperty("PLATFORM_TYPE", -1 ); 
        
        if(platformType == -1)
        {
            String pilot2 = PropertyManager.getStringProperty("CAPABILITY_SUPPORT_PILOT2");
            if(pilot2 != null && pilot2.equalsIgnoreCase("ENABLE"))
            {
                platformType = 4;
                m_kvmSession.setProperty("PLATFORM_TYPE", platformType );
                PropertyManager.setSilentProperty("PLATFORM_TYPE", platformType);
            }
            
        }
        
        VideoRecorderSession sess = m_kvmSession.getVideoRecorderSession();
        if ((sess != null) && (sess.isRunning()))
        {
        	// Platform 4 records a factory-made text palette message; any other value, including
        	// -1, records a newly built RLE palette message.
        	if(platformType == 4)
        	{
	            ColorPaletteTextDVRMessage ftmsg = (ColorPaletteTextDVRMessage) m_kvmSession.getDVRPlayerVideoPacketFactory().newVideoPacket(
	                    ColorPaletteTextDVRMessage.class);
	            ftmsg.setLiveData(packet);
	            sess.pushVideoPacket(ftmsg);
        	}else{
	            ColorPaletteDVRMessage ftmsg = new ColorPaletteDVRMessage();
	            ftmsg.setLiveData(packet);
	            sess.pushVideoPacket(ftmsg);
        	}
        }

        if ((m_kvmSession.getVideoDecoderSession()).getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
        {
            if (m_videoStopped)
            {
                m_videoStopped = false;
                m_kvmSession.setPropertyAndFire("video_state", new Integer(100));
            }
            // In LIVE mode the same palette goes to both the text-mode and run-length decoders;
            // outside LIVE mode neither decoder is updated.
            m_kvmSession.getTextModeDecoder().setColorPalette(packet.getColorPalette());
            m_kvmSession.getRunLengthDecoder().setColorPalette(packet.getColorPalette());
        }
        m_kvmSession.notifyVideoPacketReceived();
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Jpeg Video Capture Packet )
    // ----------------------------------------------------------------------------------------------
    void process(JpegVideoCapturePacket packet)
    {
        VideoRecorderSession sess = m_kvmSession.getVideoRecorderSession();
        if ((sess != null) && (sess.isRunning()))
        {
            AspeedDVRPacket dvrPkt = (AspeedDVRPacket) m_kvmSession.getDVRPlayerVideoPacketFactory().newVideoPacket( AspeedDVRPacket.class );
            dvrPkt.setLiveData( packet );
            sess.pushVideoPacket( dvrPkt );
        }
        if( ( m_kvmSession.getVideoDecoderSession() ).getDecoderMode() == Constants.PLAYBACK_MODE.LIVE )
        {
            if( m_videoStopped )
            {
                m_videoStopped = false;
                m_kvmSession.setPropertyAndFire( "video_state", new Integer( 100 ) );
            }
            VideoDecoderSession decoderSession = m_kvmSession.getVideoDecoderSession();

            // A BOF packet starts a new frame: the frame assembled so far, if any, is pushed to
            // the decoder, and the new packet becomes the active one. Example: BOF A, then B and
            // C, then BOF D pushes A, holding B and C, when D arrives, and D waits for its own
            // successor.
            if( packet.isBOF() )
            {
                if( m_activeASpeedPacket != null )
                {
                    decoderSession.pushPacket( m_activeASpeedPacket );
                    m_activeASpeedPacket = packet;
                }
                else
                {
                    m_activeASpeedPacket = packet;
                }
            }
            else
            {
                // A continuation packet is merged into the active packet and then released, since
                // its data now lives in the active one. With no active packet, the continuation
                // itself starts the frame.
                if( m_activeASpeedPacket != null )
                {
                    m_activeASpeedPacket.combineData( packet );

                    m_kvmSession.getVideoPacketFactory().videoPacketReleased( packet );
                }
                else
                {
                    m_activeASpeedPacket = packet;
                }
            }
        }
        else
        {
            // Outside LIVE mode packets are released without touching the active frame, so a
            // partial frame held from LIVE mode waits for the next LIVE BOF packet.
            checkAndUpdateLiveVideoResolution(packet.getWidth(),packet.getHeight());
            m_kvmSession.getVideoPacketFactory().videoPacketReleased(packet);
        }

        // let the video request manager know that we got a packet
        m_kvmSession.notifyVideoPacketReceived();
    }

    void process(VideoSetupDataMessage packet) throws Exception
    {
        System.out.println("Video setup data Message received");
        sBrightness = packet.getBrightness();
        sContrast = packet.getContrast();
        sHorizontalPosition = packet.getHorizontalPosition();
        sVerticalPosition = packet.getVerticalPosition();
        sWidth = packet.getWidth();
        sFine = packet.getFineAdjust();
        sNoiseThreshold = packet.getNoiseThreshold();
        sPriorityThreshold = packet.getPriorityThreshold();
        sHorizontalResolution = packet.getHorizontalResolution();
        sVerticalResolution = packet.getVerticalResolution();
        m_kvmSession.setProperty("VIDEO_SETUP_DATA_MESSAGE", packet);
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Video Stopped Packet )
    // ----------------------------------------------------------------------------------------------
    void process(VideoStoppedPacket packet) throws Exception
    {
        //Lets set PLATFORM_TYPE as soon as we get Video Stopped Packet if it is not set previously.
        int platformType = m_kvmSession.getIntegerProperty("PLATFORM_TYPE", -1 ); 
        // Unlike the other handlers, this one still sets PLATFORM_TYPE when the capability is
        // absent, falling back to 1, so the type is set in every case once a stop packet arrives.
        if(platformType == -1)
        {
            String pilot2 = PropertyManager.getStringProperty("CAPABILITY_SUPPORT_PILOT2");
            if(pilot2 != null && pilot2.equalsIgnoreCase("ENABLE"))
            {
                platformType = 4;
                m_kvmSession.setProperty("PLATFORM_TYPE", platformType );
                PropertyManager.setSilentProperty("PLATFORM_TYPE", platformType);
            }
            else{
                platformType = 1;
                m_kvmSession.setProperty("PLATFORM_TYPE", platformType );
                PropertyManager.setSilentProperty("PLATFORM_TYPE", platformType);
            }
            
        }
        

        VideoRecorderSession sess = m_kvmSession.getVideoRecorderSession();
        if ((sess != null) && (sess.isRunning()))
        {
        	// The recorder packet depends on platform type: 1 and 4 record a DVC stop packet, 2
        	// records a JPEG-type stop packet from the factory, and 3 records a newly built
        	// generic one. Any other type records nothing.
        	switch (platformType)
        	{
        		case 4:
        		case 1:
        			DVCVideoStoppedDVRPacket dvrPkt = (DVCVideoStoppedDVRPacket) m_kvmSession.getDVRPlayerVideoPacketFactory()
        	        .newVideoPacket(DVCVideoStoppedDVRPacket.class);
        			dvrPkt.setLiveData(packet);
        			sess.pushVideoPacket(dvrPkt);
        			break;
        		case 2:
        			AspeedVideoStoppedDVRPacket dvrPkt1 = (AspeedVideoStoppedDVRPacket) m_kvmSession.getDVRPlayerVideoPacketFactory()
    		        .newVideoPacket(AspeedVideoStoppedDVRPacket.class);
        			dvrPkt1.setLiveData(packet);
        			sess.pushVideoPacket(dvrPkt1);
        			break;
        		case 3:
        			VideoStoppedDVRPacket dvrPkt2 = new VideoStoppedDVRPacket();
        			dvrPkt2.setLiveData(packet);
        			sess.pushVideoPacket(dvrPkt2);
        			break;
        		default:
        			break;
        	}
        }

        if (m_kvmSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
        {
            (m_kvmSession.getTextModeDecoder()).setMode(1);
            (m_kvmSession.getRunLengthDecoder()).setMode(0);
            // hack to stop f/s display
            if( m_kvmSession != null && m_kvmSession.getVideoModel() != null )
            {
            	// In LIVE mode the text decoder is set to mode 1 and the run-length decoder to
            	// mode 0 first; then the video model is cleared and a frame-complete event with 0
            	// is fired, before video_stopped fires with the packet.
            	m_kvmSession.getVideoModel().clear();
                m_kvmSession.getVideoModel().fireFrameCompleteAction(0L);
            }
            // The flag is set in both branches, so in LIVE mode the next video packet publishes
            // video_state 100.
            m_videoStopped = true;
            m_kvmSession.setPropertyAndFire("video_stopped", packet);
        }
        else
            m_videoStopped = true;
        // Every video handler ends with this notification, including this stop handler, so the
        // request manager hears of each video packet however it was routed.
        m_kvmSession.notifyVideoPacketReceived();
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Mouse Acceleration Response )
    // ----------------------------------------------------------------------------------------------
    void process(MouseAccelResponse response) throws Exception
    {
        // Stored without an explicit fire, unlike the power properties below.
        m_kvmSession.setProperty("mouse_accel", new Integer(response.getMouseAccelerationMode()));
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Available Server Names Message )
    // ----------------------------------------------------------------------------------------------
    void process(AvailableServerNamesMessage message) throws Exception
    {
        // Only the first listed server is used: its id becomes the selected server, and its power
        // state and status are stored and fired. With no servers, power_menu_enable is set to 0
        // without a fire.
        if (message.getServerCount() > 0)
        {
            ServerInfo info = message.getServerInfoAt(0);
            m_kvmSession.setSelectedServer(info.getId());
            m_kvmSession.setProperty("power_menu_enable", new Integer(info.getPowerState()));
            m_kvmSession.firePropertyChanged("power_menu_enable", null, new Integer(info.getPowerState()));
            m_kvmSession.setProperty("power_status", new Integer(info.getStatus()));
            m_kvmSession.firePropertyChanged("power_status", null, new Integer(info.getStatus()));
            Trace.logInfo(TRACE_CONTEXT, "AvailableServerNamesMessage() Power Enabled [" + info.getPowerState()
                    + "] Status [" + info.getStatus() + "] " + "ID [" + info.getId() + "] Name [" + info.getName()
                    + "]");
        }
        else
        {
            m_kvmSession.setProperty("power_menu_enable", new Integer(0));
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Server Status Update Message )
    // ----------------------------------------------------------------------------------------------
    void process(ServerStatusUpdate update) throws Exception
    {
        ServerInfo info = update.getServerInfo();
        // Applies to the single server in the update the same property updates that
        // AvailableServerNamesMessage applies to its first server.
        m_kvmSession.setSelectedServer(info.getId());
        Trace.logInfo(TRACE_CONTEXT, "ServerStatusUpdate() Power Enabled [" + info.getPowerState()
                + "] Status [" + info.getStatus() + "] " + "ID [" + info.getId() + "] Name [" + info.getName() + "]");
        Integer status = new Integer(info.getStatus());
        Integer enabled = new Integer(info.getPowerState());
        m_kvmSession.setProperty("power_menu_enable", enabled);
        m_kvmSession.firePropertyChanged("power_menu_enable", null, enabled);
        m_kvmSession.setProperty("power_status", status);
        m_kvmSession.firePropertyChanged("power_status", null, status);
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Selected Server Update Message )
    // ----------------------------------------------------------------------------------------------
    void process(SelectedServerUpdateMessage message) throws Exception
    {
        m_kvmSession.setSelectedServer(message.getServerId());
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Sharing Request With Username Message )
    // ----------------------------------------------------------------------------------------------

    void process(SharingRequestMessage message) throws Exception
    {
        // Used for share requests that carry a user name; it always marks the user name as
        // available.
        m_kvmSession.recivedSharingRequest(message.getId(), message.getTimeout(), message.getUsername());
        m_kvmSession.setUsernameAvailable(true);
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Sharing Request Message )
    // ----------------------------------------------------------------------------------------------
    void process(SharingRequestMessage message, boolean uname) throws Exception
    {
        // With uname false the request is forwarded with a null name and the name is marked
        // unavailable; with true it behaves like the one-argument overload.
        if (!uname)
        {
            m_kvmSession.recivedSharingRequest(message.getId(), message.getTimeout(), null);
            m_kvmSession.setUsernameAvailable(false);
        }
        else
        {
            m_kvmSession.recivedSharingRequest(message.getId(), message.getTimeout(), message.getUsername());
            m_kvmSession.setUsernameAvailable(true);
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Credentials Message )
    // ----------------------------------------------------------------------------------------------

    void process(CredentialsMessage message) throws Exception
    {
        // The temporary user name and password are passed straight to
        // fireTemporaryCredentialsReceived; nothing is stored here.
        m_kvmSession.fireTemporaryCredentialsReceived(message.getUsername(), message.getPassword());
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Shared user Response Message )
    // ----------------------------------------------------------------------------------------------
    void process(SharedUserResponse response) throws Exception
    {
        // The user list is handed to the session and also published as SHARED_USERS.
        m_kvmSession.setUserList(response.getUserList());
        m_kvmSession.setProperty("SHARED_USERS", response.getUserList());
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( Chat Message )
    // ----------------------------------------------------------------------------------------------
    void process(ChatMessage message) throws Exception
    {
        // Combines the sender's client ID and the text into one AVSPChatMessage, stored as
        // CHAT_MESSAGE.
        m_kvmSession.setProperty("CHAT_MESSAGE", new AVSPChatMessage(message.getClientID(), message.getMessageText()));
    }

    /**
     * Kept so that management session responses reach a handler; it changes nothing.
     */
    void process(MgmtSessionResponse message) throws Exception
    {
        // nothing to do
    }

    // ----------------------------------------------------------------------------------------------
    // Custom Macros Message
    // ----------------------------------------------------------------------------------------------
    
    private void process(CustomServerMacroMessage message) throws Exception
    {
        // The text form is only traced; the byte form is what gets stored as SERVER_HOTKEY_MACROS.
        String messageBuffer = message.getMessageBuffer();
        Trace.logInfo(TRACE_CONTEXT, "process() CustomServerMacroMessage [\n" + messageBuffer + "\n]");
        m_kvmSession.setProperty("SERVER_HOTKEY_MACROS", message.getMessageinBytes());
    }

    //----------------------------------------------------------------------------------------------
    //Request Session ID Message
    //----------------------------------------------------------------------------------------------
    private void sendSessionIDRequestMessage()
    {
        // This helper and the two below each build a new request and send it through the session's
        // request manager; in this file they are called only from the login success path.
        RequestSessionID packet = new RequestSessionID();
        m_kvmSession.getRequestManager().sendRequest(packet);
    }
    
    private void sendReqOTPMessage()
    {
        RequestOTPMessage packet = new RequestOTPMessage();
        m_kvmSession.getRequestManager().sendRequest(packet);
    }
    
    private void sendRequestInventoryMessage()
    {
        Trace.logInfo(TRACE_CONTEXT, "sendRequestInventoryMessage() ");
        RequestInventory packet = new RequestInventory();
        m_kvmSession.getRequestManager().sendRequest(packet);
    }

    // ----------------------------------------------------------------------------------------------
    // ProcessPacket( User Disconnect Pending Timeout Message )
    // ----------------------------------------------------------------------------------------------
    /**
     * Passes the session preemption request carried by the message on to the session.
     * 
     * @param message
     * @throws Exception
     */
    void process(UserDisconnectPendingTimeoutMessage message) throws Exception 
    {
        System.out.println("ResponseHandler. Received UserDisconnectPendingTimeoutMessage");
        // All seven fields of the message are passed unchanged to recivedSessionPreemptionRequest.
        m_kvmSession.recivedSessionPreemptionRequest( message.getId(), message.getDisconnectReason(), 
                message.getDisconnectStatus(), message.getUserName(), 
                message.getUserAddress(), message.getTimeout(), message.getTimeoutAction() );
    }

    
    void process(MgmtBootDevices message) throws Exception
    {
        Trace.logInfo( TRACE_CONTEXT, "process() MgmtBootDevices" );
        message.printList();
        
        // The list is printed first and then published as PROP_NEXT_BOOT_LIST.
        m_kvmSession.setProperty("PROP_NEXT_BOOT_LIST", message.getBootDevices());
    }
    
    void process(MgmtBootDeviceResult message) throws Exception
    {
        int result = message.getResult();
        Trace.logInfo( TRACE_CONTEXT, "process() MgmtBootDeviceResult [" + result + "]" );
        
        Integer status;
        // Example: result 1 gives NEXTBOOT_SELECT_FAIL, 2 gives INVALID_REQUEST and 3 gives
        // UNAVAILABLE; 0 and any other value give NEXTBOOT_SELECT_OK.
        if( result == 1)
        {
            status = Constants.NEXTBOOT_SELECT_FAIL;
        }
        else if( result == 3)
        {
            status = Constants.NEXTBOOT_SELECT_UNAVAILABLE;
        }
        else if( result == 2)
        {
            status = Constants.NEXTBOOT_SELECT_INVALID_REQUEST; 
        }else
        {
            status = Constants.NEXTBOOT_SELECT_OK;
        }
        
        m_kvmSession.setPropertyAndFire("PROP_NEXT_BOOT",status);
    }
    
    void process(ExclusiveModeRespMessage message) throws Exception
    {
        Trace.logInfo(TRACE_CONTEXT, "process() ExclusiveModeRespMessage ::"+message.isExclusiveMode() );
        // The exclusive-mode flag is traced and then published as EXCLUSIVE_RESPONSE_RESULT.
        m_kvmSession.setPropertyAndFire("EXCLUSIVE_RESPONSE_RESULT", message.isExclusiveMode());
    }
    
    void process(ApplianceOptionsResponse message) throws Exception
    {
        Trace.logInfo(TRACE_CONTEXT, "process() ApplianceOptionsResponse " );
        
        // The resolution list is published first. The smart card is enabled only when the
        // appliance reports support, the command line allows it and a smart card session exists.
        m_kvmSession.setPropertyAndFire("SERVER_RESOLUTION_LIST", message.getResolutionList());
        if(message.isSecureCardSupported() && CMDUtil.isSmartCardSupported() && m_kvmSession.getSmartCardSession() != null)
        {
            m_kvmSession.getSmartCardSession().enableSmartCard();
        }
    }
    
    void process(MouseAbsSyncResponse message) throws Exception
    {
        // The two state values are set silently before MOUSE_SYNC_RESPONSE fires, so listeners of
        // that event can read them.
        m_kvmSession.setSilentProperty("MOUSE_SYNC_STATE", message.isAbsMouseModeEnabled());
        m_kvmSession.setSilentProperty("MOUSE_SYNC_STATUS", message.getMouseSyncStatus());
        m_kvmSession.setPropertyAndFire("MOUSE_SYNC_RESPONSE", message);
    }
    
    void process(DisplayResolutionInvalidResponse message) throws Exception
    {
        int currentWidth = message.getHorizontalResolution();
        int currentHeight = message.getVerticalResolution();
        Trace.logInfo(TRACE_CONTEXT, "process() DisplayResolutionInvalidResponse::currentWidth::"+currentWidth+" currentHeight::"+currentHeight );
        // The reported size is only traced; listeners get the whole message under
        // INVALID_VIDEO_RESOLUTION.
        m_kvmSession.setPropertyAndFire("INVALID_VIDEO_RESOLUTION", message);
    }
    
    void process(AscpPacket message) throws Exception
    {
        // Smart card packets are forwarded only when the command line supports smart cards and a
        // smart card session exists; otherwise they are dropped.
        if(CMDUtil.isSmartCardSupported() && m_kvmSession.getSmartCardSession() != null)
        {
            m_kvmSession.getSmartCardSession().pushSmartCardPacket(message);
        }
    }
    
    
}

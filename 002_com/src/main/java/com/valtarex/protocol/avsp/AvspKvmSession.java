/*
 * Runs one client session of the AVSP remote-console protocol. It opens a primary control socket,
 * usually through ProtocolAPCP negotiation and sometimes wrapped in SSL for certificate login,
 * then sends a login request and starts a SessionInputThread that passes each received packet to
 * the session agents and the ResponseHandler. openVideoConnection opens a second socket that a
 * VideoInputThread reads the same way, and notifyVideoPacketReceived sends batched
 * acknowledgements back over it. Keep-alive, heartbeat and packet-counter threads, plus two
 * timers, move the SESSION_STATE property between running, stale and reconnecting states, and
 * "RECONNECTING" and "CLOSING" block most recovery paths. processFile can replay a recorded file
 * instead of a live socket.
 */
package com.valtarex.protocol.avsp;

import com.valtarex.base.event.kvm.KvmSessionListener;
import com.valtarex.base.event.kvm.SessionPreemptionRequestHandler;
import com.valtarex.base.event.kvm.SharingRequestHandler;
import com.valtarex.base.exceptions.ConnectionException;
import com.valtarex.base.io.kvm.DataInputStreamEndian;
import com.valtarex.base.io.kvm.LogableInputStream;
import com.valtarex.base.kvm.AbstractKvmSession;
import com.valtarex.base.kvm.video.TiledIntegerBasedVideoModel;
import com.valtarex.base.kvm.video.VideoPacketFactory;
import com.valtarex.base.kvm.video.VideoPlayerSession;
import com.valtarex.base.kvm.video.VideoRecorderSession;
import com.valtarex.base.protocol.MousePacketManager;
import com.valtarex.base.protocol.NoOpMousePacketManager;
import com.valtarex.base.protocol.PacketManager;
import com.valtarex.base.smartcard.SmartCardSession;
import com.valtarex.kvm.decoder.FontTablesContainer;
import com.valtarex.kvm.decoder.dvc.Dvc15PacketDecoder;
import com.valtarex.kvm.decoder.dvc.Dvc23PacketDecoder;
import com.valtarex.kvm.decoder.dvc.Dvc7GrayToRGBDecoder;
import com.valtarex.kvm.decoder.dvc.Dvc7ToRGBDecoder;
import com.valtarex.kvm.decoder.jpeg.JpegDecoder;
import com.valtarex.kvm.decoder.rle.RLEVideoDecoder;
import com.valtarex.kvm.decoder.text.TextModeDecoder;
import com.valtarex.packet.avsp.APCPHeartBeatPacket;
import com.valtarex.packet.avsp.AutoVideoAdjust;
import com.valtarex.packet.avsp.AvspPacket;
import com.valtarex.packet.avsp.ChatBroadcastMessage;
import com.valtarex.packet.avsp.DVCColorModeMessage;
import com.valtarex.packet.avsp.ExclusiveModeMessage;
import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.packet.avsp.GetAvailableServersMessage;
import com.valtarex.packet.avsp.KeepAliveRequest;
import com.valtarex.packet.avsp.KeyboardLEDRequest;
import com.valtarex.packet.avsp.MouseAbsSyncRequest;
import com.valtarex.packet.avsp.MouseOriginPacket;
import com.valtarex.packet.avsp.PreemptionUserLoginRequest;
import com.valtarex.packet.avsp.RequestCredentialsMessage;
import com.valtarex.packet.avsp.RequestVideoSetupMessage;
import com.valtarex.packet.avsp.ScreenRefreshMessage;
import com.valtarex.packet.avsp.SessionPreemptResponseLegacyMessage;
import com.valtarex.packet.avsp.SessionPreemptionResponseMessage;
import com.valtarex.packet.avsp.SetCodecParameterMessage;
import com.valtarex.packet.avsp.SetDisplayAreaRequest;
import com.valtarex.packet.avsp.SetFineAdjustMessage;
import com.valtarex.packet.avsp.SetHorizontalPositionMessage;
import com.valtarex.packet.avsp.SetMouseAccelMessage;
import com.valtarex.packet.avsp.SetNoiseThresholdMessage;
import com.valtarex.packet.avsp.SetScaleModeOnetoOne;
import com.valtarex.packet.avsp.SetVerticalPositionMessage;
import com.valtarex.packet.avsp.SetVideoBrightnessMessage;
import com.valtarex.packet.avsp.SetVideoContrastMessage;
import com.valtarex.packet.avsp.SetVideoPriorityMessage;
import com.valtarex.packet.avsp.SetVideoWidthMessage;
import com.valtarex.packet.avsp.SharedUserRequestMessage;
import com.valtarex.packet.avsp.SharingRespWithoutUIDMessage;
import com.valtarex.packet.avsp.SharingResponseMessage;
import com.valtarex.packet.avsp.TestPatternMessage;
import com.valtarex.packet.avsp.UserLoginRequest;
import com.valtarex.packet.avsp.UserLoginWithCertRequest;
import com.valtarex.packet.avsp.VideoAcknowledgeRequest;
import com.valtarex.packet.avsp.VideoChannelAuthenticationRequest;
import com.valtarex.packet.avsp.VideoEnableRequest;
import com.valtarex.packet.kvm.KvmPacket;
import com.valtarex.packet.mgmt.BootDeviceList;
import com.valtarex.packet.mgmt.CloseConnectionMessage;
import com.valtarex.packet.mgmt.MgmtBootDeviceSelect;
import com.valtarex.packet.mgmt.MgmtSessionRequest;
import com.valtarex.protocol.apcp.ProtocolAPCP;
import com.valtarex.protocol.avsp.response.SetPowerStateMessage;
import com.valtarex.protocol.dvr.player.DVRPlaybackSession;
import com.valtarex.protocol.dvr.player.DVRPlayerSessionController;
import com.valtarex.protocol.dvr.player.DVRPlayerVideoPacketFactory;
import com.valtarex.protocol.dvr.recorder.DVRRecorderSession;
import com.valtarex.protocol.handler.kvm.PacketReceiver;
import com.valtarex.protocol.handler.kvm.ResponseHandler;
import com.valtarex.protocol.ssl.SSLHelper;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.Constants;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

/**
 * Core KVM session implementation for the AVSP protocol.
 */
public class AvspKvmSession extends AbstractKvmSession
{

	/**
	 * The connection type values 1, 2, 4, 8, 0x100, 0x200 and 0x400 each use a separate bit, so
	 * any of them can be OR-ed into one mask without overlap.
	 */
	public static final int CONNECTION_TYPE_NONE = 0;

	public static final int CONNECTION_TYPE_TCP_CLEARTEXT = 1;

	public static final int CONNECTION_TYPE_TCP_RC4 = 2;

	public static final int CONNECTION_TYPE_SSL_ANONYMOUS = 4;

	public static final int CONNECTION_TYPE_SSL_CERT = 8;

	private static final int CONNECTION_TYPE_KEEP_ALIVE = 0x100;

	private static final int CONNECTION_TYPE_SESSION_RESUME = 0x200;

	private static final int CONNECTION_TYPE_MULTI_PROTOCOL = 0x400;

	public static final String TRACE_CONTEXT = "AVSPKVMSession";

	public static final int MAX_UNACKD_MOUSE_PACKET_COUNT = -1;

	/**
	 * Passed as the throttle argument each time connectToRip or startVideo builds a
	 * MousePacketManager.
	 */
	public static final int DISABLE_MOUSE_THROTTLE = -1; // ms

	public static final int ENABLE_MOUSE_THROTTLE = 10; // ms

	/**
	 * These encoding ids are the values meant for m_videoEncoding. setVideoEncoding stores any int
	 * without checking it against them.
	 */
	public static final int ENCODING_AVSP = 1;

	public static final int ENCODING_DVC7 = 2;

	public static final int ENCODING_DVC15 = 3;

	public static final int ENCODING_DVC23 = 4;

	public static final String PROPERTY_VIEW_ONLY = "View Only";

	protected boolean m_isLoggingEnabled = true;

	protected boolean m_useAVRChiphers = false;

	protected OutputStream m_videoLogStream;

	/**
	 * Static, so it is shared by every session in the JVM. When true, connectToRip and
	 * setVideoPacketStreams wrap their socket input in a LogableInputStream.
	 */
	public static boolean m_logVideo = false;

	/**
	 * Set by processFile. While true, openVideoConnection opens no socket,
	 * notifyVideoPacketReceived counts acknowledgements but sends none, and cleanup waits for the
	 * decoder to use up its input.
	 */
	public boolean m_processingFile = false;

	public static final int DEFAULT_PRIMARY_PORT = 2068;

	public static final int DEFAULT_SECONDARY_PORT = 8192;

	/**
	 * Applied as the receive buffer size of the video socket only when APCP is disabled.
	 * APCP-built sockets keep whatever ProtocolAPCP sets.
	 */
	private static final int INPUT_BUFFER_SIZE = 32768;

	/**
	 * Random value in the range 0 to 9999999, drawn once per session and again by reloginToPort.
	 * It goes into login requests and the video channel authentication, and it is published as
	 * CLIENT_RANDOM.
	 */
	protected int m_clientRandomNumber = (int) (Math.random() * 10000000);

	/**
	 * Filled in through setApplianceRandomNumber and sent with the client random in
	 * VideoChannelAuthenticationRequest. It stays 0 if that setter is never called before
	 * openVideoConnection.
	 */
	protected int m_applianceRandomNumber;

	protected KeepAliveThread keepAliveThread;

	// primary socket connection
	private Socket m_primarySocket;

	// secondary socket connection
	private Socket m_secondarySocket;

	/**
	 * Every connect and reconnect path replaces this stream. SessionInputThread reads the field
	 * again on each receive, so a new stream takes effect on that thread's next packet.
	 */
	protected DataOutputStream m_dosPrimary;

	/**
	 * May be a plain DataInputStream, a DataInputStreamEndian, or a DataInputStream wrapped around
	 * one, depending on which connect path built it.
	 */
	protected DataInputStream m_disPrimary;

	/**
	 * Buffered output to the video socket, built by setVideoPacketStreams. The heartbeat and close
	 * paths write to it through m_requestManager2.
	 */
	protected DataOutputStream m_videoOutputStream;

	/**
	 * Buffered input from the video socket, read only by VideoInputThread. cleanup closes it,
	 * which unblocks a pending receive.
	 */
	protected DataInputStream m_videoInputStream;

	protected SessionInputThread inputProcessor;

	protected String m_userName = "";

	protected String m_password = "";

	protected int m_primaryPort = DEFAULT_PRIMARY_PORT;

	protected int m_secondaryPort = DEFAULT_SECONDARY_PORT;

	protected int m_secondaryPortTimeout = 8000; // ms, 0 for infinite

	protected VideoInputThread m_videoInputThread;

	protected boolean m_videoOverSSL = false;

	protected boolean bVideoOverPrimary = false;

	protected int m_videoEncoding = ENCODING_DVC15;

	/**
	 * Video packets counted since the last acknowledgement. Guarded by the
	 * m_videoAcknowledgeRequest monitor.
	 */
	protected int m_unacknowledgedPacketCount = 0;

	/**
	 * Number of unacknowledged packets that triggers an acknowledgement. At 1, each received video
	 * packet produces or extends one.
	 */
	protected int m_videoAckTrigger = 1;

	/**
	 * Sends on the primary control stream. It is rebuilt on every connect and reconnect, and code
	 * that sends through it first checks getRequestManager() for null, because cleanup sets it to
	 * null.
	 */
	protected PacketManager m_requestManager;

	/**
	 * Sends on the video stream. It is null until setVideoPacketStreams runs, and the
	 * acknowledgement and heartbeat code fall back to or skip it on that basis.
	 */
	protected PacketManager m_requestManager2;

	/**
	 * Starts as a NoOpMousePacketManager instead of null. connectToRip and startVideo replace it
	 * with a working MousePacketManager, and cleanup sets it to null.
	 */
	protected MousePacketManager m_mouseRequestManager = new NoOpMousePacketManager();

	protected int m_mouseButtonState;

	/**
	 * Protocol version sent in login requests. The connect paths adopt the APCP-negotiated version
	 * only when both its major and minor numbers are at least the current ones, while
	 * openVideoConnection and reconnectToPort adopt it unconditionally.
	 */
	protected int protocolMajorVersion = 2;

	protected int protocolMinorVersion = 41;

	int tiemrtasknum = 0;

	String m_remoteAddress;

	public int m_hostPort;

	/**
	 * Created with a reference to this session, so packets it builds can reach session state.
	 */
	protected VideoPacketFactory m_videoPacketFactory = new AVSPVideoPacketFactory(this);

	/**
	 * AVSP-only property map kept apart from the base class properties. Only setAVSPProperty
	 * writes it, and each write fires a change event.
	 */
	protected HashMap m_propertyList = new HashMap();

	protected ResponseHandler m_responseHandler = new ResponseHandler(this);

	/**
	 * The control and video streams each have their own receiver, so the parse state of one never
	 * affects the other. processFile sets the input format only on this one.
	 */
	protected PacketReceiver m_controlStreamPacketReceiver = new PacketReceiver(this);

	protected PacketReceiver m_videoStreamPacketReceiver = new PacketReceiver(this);

	/* APCP default capabilities */
	protected int m_apcpCapabilities = 5;

	/**
	 * Selects APCP negotiation in openVideoConnection. connectToPort overwrites it: the short form
	 * forces it true, and the certificate form sets it from useApcp.
	 */
	protected boolean m_apcpEnabled = true;

	protected boolean m_useSSLV3 = false;

	protected String m_serverPublicKey1 = null;

	protected String m_serverPublicKey2 = null;

	protected String m_selectedServer;

	/**
	 * Only stored here. No connect path in this class reads it.
	 */
	protected boolean m_validateServerCertificate = false;

	/**
	 * The decoder fields stay null until their getter runs for the first time. shutdown clears
	 * them, so a later getter call builds a fresh decoder.
	 */
	protected Dvc7ToRGBDecoder m_dvc7Decoder = null;

	protected Dvc7GrayToRGBDecoder m_dvc7grayDecoder = null;

	protected Dvc15PacketDecoder m_dvc15Decoder = null;

	protected Dvc23PacketDecoder m_dvc23Decoder = null;

	protected JpegDecoder m_aspeedDecoder = null;

	protected TextModeDecoder m_textDecoder = null;

	private RLEVideoDecoder m_rleVideoDecoder = null;

	private FontTablesContainer m_fontTablesContainer = null;

	/**
	 * One acknowledgement object reused for the whole session. It also serves as the lock that
	 * guards m_unacknowledgedPacketCount.
	 */
	protected VideoAcknowledgeRequest m_videoAcknowledgeRequest = new VideoAcknowledgeRequest(0);

	/**
	 * Set when the packetTrace system property names a file. Each PacketManager built with tracing
	 * prints one line per outbound packet to it, and stays silent while it is null.
	 */
	protected PrintStream m_packetTrace;

	/**
	 * Holds the last value passed to setConnectionType for the primary side. m_SecondaryContype
	 * does the same for the video side.
	 */
	private int m_PrimaryContype;

	private int m_SecondaryContype;

	protected SharingRequestHandler m_sharingRequestHandler;

	protected SessionPreemptionRequestHandler m_sessionPreemptionRequestHandler;

	public static final String INIT_VIDDISP = "VideoDisp";

	/* For session sharing feature */
	protected int mClientSessionID;

	/* For reconnection feature */
	private boolean isRCSocketConnReceived = false;

	/**
	 * 180000 ms is three minutes. It is the delay of the reconnect-failure timer, and also how
	 * long fireRestartConnection blocks its caller when a restart arrives during reconnection.
	 */
	private final long RECONNECT_TIMER_TIMEOUT = 180000; /* timeout in 180 seconds */

	/**
	 * Created at most once per reconnection attempt in reconnectToPort. startVideo and
	 * setVideoStarted cancel it and set it to null once video runs again.
	 */
	TimerTask reconTimerTask = null;

	Timer reconnectTimer = null;

	/**
	 * Session id sent when asking APCP for reconnection sockets and in CloseConnectionMessage.
	 */
	private int conSessionID = 0;

	/**
	 * reloginToPort uses these credentials instead of m_userName and m_password. They stay null
	 * until setReconnectCredential is called.
	 */
	private String reconUN = null;

	private String reconPW = null;

	/**
	 * Kept in step by incrementTotalPacketCount and polled by RecvPacketCounter.
	 * openVideoConnection resets it to 0.
	 */
	private long totalPacketCount = 0;

	/**
	 * Wrap point for totalPacketCount. A count of 256001 is set back to 1, and RecvPacketCounter
	 * still sees that as a change from its last reading.
	 */
	long limit = 256000;

	private HashMap<Object, Object> functionalInventory;

	/**
	 * Server heartbeat timeout in seconds, multiplied by 1000 when ServerHBTracker is built.
	 * cleanup resets it to 0 when it stops the APCP heartbeat thread.
	 */
	private short serverHBTimeout = 0;

	ServerHBTracker hbTracker = null;

	protected boolean enableEncrypt = true;

	/**
	 * Passed to ProtocolAPCP and SSLHelper so that server certificates are checked by the caller's
	 * policy. It is null unless setTrustManager was called.
	 */
	X509TrustManager trustManager = null;

	/* CA certificate of the certificate login, checking the video connection too */
	private X509Certificate caCertificate = null;

	/**
	 * Both arrays are null until setCiphers or setProtocols runs. connectToPort may replace
	 * prefProtocols with the fallback list after a failed attempt.
	 */
	private String prefCiphers[] = null;

	private String prefProtocols[] = null;

	public static final int PROTOCOL_MAJOR_VERSION = 2;

	public static final int PROTOCOL_MINOR_VERSION = 37;

	public static final int PROTOCOL_MAJOR_FEATURECH_VERSION = 2;

	public static final int PROTOCOL_MINOR_FEATURECH_VERSION = 34;

	/**
	 * Reflects only the most recent setConnectionType call, so it flips whenever the primary and
	 * secondary types are set one after the other.
	 */
	public boolean isPrimaryConnection = false;

	private boolean certLogin = false;

	/* protocol list used when retrying a failed connection */
	String[] fallbackprtocols = { "TLSv1" };

	/**
	 * Each exception from the setup block is printed and rethrown as a RuntimeException, so a
	 * half-built session is never returned. Trace-file failures alone are swallowed.
	 */
	public AvspKvmSession()
	{
		try
		{
			try
			{
				String propertyName = "packetTrace";
				String logFileName = System.getProperty(propertyName);
				// The value "0" disables the packet trace, and any other value is used as a file
				// path, for example -DpacketTrace=avsp.log.
				if (logFileName != null && !logFileName.equalsIgnoreCase("0"))
				{
					File file = new File(logFileName);
					m_packetTrace = new PrintStream(new FileOutputStream(file));
					Trace.logInfo(TRACE_CONTEXT, " Packet log written to: " + file.getAbsolutePath());
				}
			}
			catch (Throwable t)
			{
				/* too bad, no logging today */
			}

			String idString = "saveSession";
			String saveSession = System.getProperty(idString);
			if (saveSession != null)
			{
				// Only the value "AVSP" (any letter case) enables recording. The file name carries
				// a yyyyMMdd-HHmmss timestamp taken at construction, so each session writes its
				// own file.
				if (saveSession.equalsIgnoreCase("AVSP"))
				{
					try
					{
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
						String fileName = "session-" + dateFormat.format(new Date()) + ".avsp";
						Trace.logInfo(TRACE_CONTEXT, "AvspKvmSession.Contructor() Save Session [" + saveSession + "][" + fileName + "]");
						setSessionLogStream(new BufferedOutputStream(new FileOutputStream(fileName)));
					}
					catch (Exception ex)
					{
						Trace.logError(TRACE_CONTEXT, "AvspKvmSession.Contructor() Save Session [" + ex.toString() + "]");
					}
				}
			}

			// The video model is set before any decoder exists, because each lazy decoder getter
			// binds to m_videoModel when it runs.
			setVideoModel(new TiledIntegerBasedVideoModel());
			m_videoDecoderSession = new AVSPVideoDecoderSession(this);

			// Created before the first setProperty call and before any AvspListener can register
			// through addAvspListener.
			m_propertyChangeSupport = new PropertyChangeSupport(this);
			setProperty("SESSION_STATE", "INITIALIZING");

			// The recorder is created only inside the player check, so recording needs both the
			// player and the recorder capability.
			if (CMDUtil.isDVRPlayerSupported())
			{
				dvrPlaybackSession = new DVRPlaybackSession(this);
				dvrPlayerSessionController = new DVRPlayerSessionController(dvrPlaybackSession, this);
				if (CMDUtil.isDVRRecorderSupported())
				{
					dvrRecorderSession = new DVRRecorderSession(this);
				}
			}

			/*
			 * expiremental environment variable, if user wants to try automatic end of frame
			 * detection, set the VM param -DautoEOF=1
			 */
			String autoEOF = System.getProperty("autoEOF");
			if (autoEOF != null && autoEOF.equalsIgnoreCase("1"))
				m_videoModel.setAutoDetectEndOfFrame(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(ex.getMessage(), ex);
		}

		// Published only after construction succeeded, so CLIENT_RANDOM matches the value this
		// session will send.
		PropertyManager.setSilentProperty("CLIENT_RANDOM", m_clientRandomNumber);
	}

	/**
	 * Loads the smart card session by class name through reflection. getConstructor matches
	 * parameter types exactly, so it looks for a constructor that takes this object's runtime
	 * class. On failure it stores null, so the next call tries again.
	 */
	public SmartCardSession getSmartCardSession()
	{
		if (m_smartCardSesssion == null)
		{
			try
			{
				m_smartCardSesssion = (SmartCardSession) Class.forName("com.valtarex.protocol.ascp.AscpSession")
						.getConstructor(new Class[] { this.getClass() }).newInstance(new Object[] { this });
			}
			catch (Exception ex)
			{
				// could not create smart card session
				ex.printStackTrace();
				m_smartCardSesssion = null;
			}
		}

		return m_smartCardSesssion;
	}

	public PrintStream getPrintStream()
	{
		return m_packetTrace;
	}

	public SharingRequestHandler getSharingRequestHandler()
	{
		return m_sharingRequestHandler;
	}

	public SessionPreemptionRequestHandler getSessionPreemptionRequestHandler()
	{
		return m_sessionPreemptionRequestHandler;
	}

	public void setSelectedServer(String selectedServer)
	{
		m_selectedServer = selectedServer;
	}

	public String getSelectedServer()
	{
		return m_selectedServer;
	}

	/**
	 * Stops the decoder session first so no decoder is fed while being released. It then calls
	 * shutDown on the text and RLE decoders, clears all decoder references, and lets the base
	 * class finish last.
	 */
	public void shutdown()
	{
		if (m_videoDecoderSession != null)
		{
			m_videoDecoderSession.stopSession();
		}
		m_aspeedDecoder = null;
		m_dvc15Decoder = null;
		m_dvc23Decoder = null;
		m_dvc7Decoder = null;
		m_dvc7grayDecoder = null;
		if (m_textDecoder != null)
		{
			m_textDecoder.shutDown();
		}
		m_textDecoder = null;
		if (m_rleVideoDecoder != null)
		{
			m_rleVideoDecoder.shutDown();
		}
		m_rleVideoDecoder = null;
		m_videoDecoderSession = null;
		super.shutdown();
	}

	/**
	 * Lazy getter: it registers the decoder with addVideoDecoder and binds it to the shared video
	 * model on first use. The DVC15, DVC23 and gray getters follow the same pattern.
	 */
	public Dvc7ToRGBDecoder getDvc7Decoder()
	{
		if (m_dvc7Decoder == null)
		{
			m_dvc7Decoder = new Dvc7ToRGBDecoder();
			addVideoDecoder(m_dvc7Decoder);
			m_dvc7Decoder.setVideoModel(m_videoModel);
		}

		return m_dvc7Decoder;
	}

	public Dvc7GrayToRGBDecoder getDvc7GrayDecoder()
	{
		if (m_dvc7grayDecoder == null)
		{
			m_dvc7grayDecoder = new Dvc7GrayToRGBDecoder();
			addVideoDecoder(m_dvc7grayDecoder);
			m_dvc7grayDecoder.setVideoModel(m_videoModel);
		}
		return m_dvc7grayDecoder;
	}

	public Dvc15PacketDecoder getDvc15Decoder()
	{
		if (m_dvc15Decoder == null)
		{
			m_dvc15Decoder = new Dvc15PacketDecoder();
			addVideoDecoder(m_dvc15Decoder);
			m_dvc15Decoder.setVideoModel(m_videoModel);
		}

		return m_dvc15Decoder;
	}

	public Dvc23PacketDecoder getDvc23Decoder()
	{
		if (m_dvc23Decoder == null)
		{
			m_dvc23Decoder = new Dvc23PacketDecoder();
			addVideoDecoder(m_dvc23Decoder);
			m_dvc23Decoder.setVideoModel(m_videoModel);
		}
		return m_dvc23Decoder;
	}

	public FontTablesContainer getFontTablesContainer()
	{
		if (m_fontTablesContainer == null)
		{
			m_fontTablesContainer = new FontTablesContainer();
		}
		return m_fontTablesContainer;
	}

	/**
	 * Unlike the DVC getters, this one registers the JPEG decoder without assigning a video model.
	 */
	public JpegDecoder getASpeedDecoder()
	{
		if (m_aspeedDecoder == null)
		{
			m_aspeedDecoder = new JpegDecoder();
			addVideoDecoder(m_aspeedDecoder);
		}
		return m_aspeedDecoder;
	}

	/**
	 * Returns -1 when there is no decoder session, for example after shutdown, so callers can tell
	 * "unknown" from a real count of zero.
	 */
	public long getEncodedByteCount()
	{
		long count = -1;

		if (m_videoDecoderSession != null)
		{
			count = m_videoDecoderSession.getEncodedByteCount();
		}

		return count;
	}

	public void setAPCPEnabled(boolean flag)
	{
		m_apcpEnabled = flag;
	}

	public void setUseSSLV3(boolean flag)
	{
		m_useSSLV3 = flag;
	}

	public void setVideoOverSSL(boolean flag)
	{
		m_videoOverSSL = flag;
	}

	public void setVideoOverPrimary(boolean videoOverPrimary)
	{
		this.bVideoOverPrimary = videoOverPrimary;
	}

	public boolean isVideoOverPrimary()
	{
		return bVideoOverPrimary;
	}

	public void setVideoEncoding(int flag)
	{
		m_videoEncoding = flag;
	}

	public void setValidateServerCertificate(boolean flag)
	{
		m_validateServerCertificate = flag;
	}

	public void setServerPublicKey(String key1, String key2)
	{
		m_serverPublicKey1 = key1;
		m_serverPublicKey2 = key2;
	}

	public String getServerPublicKey1()
	{
		return m_serverPublicKey1;
	}

	public String getServerPublicKey2()
	{
		return m_serverPublicKey2;
	}

	public boolean getVideoOverSSL()
	{
		return m_videoOverSSL;
	}

	public boolean isAPCPEnabled()
	{
		return m_apcpEnabled;
	}

	public void setAPCPCapabilities(int capabilities)
	{
		m_apcpCapabilities = capabilities;
	}

	public int getAPCPCapabilities()
	{
		return m_apcpCapabilities;
	}

	/**
	 * AvspListener instances sit in the same PropertyChangeSupport as ordinary listeners. The fire
	 * methods below pick them out with instanceof to call the AVSP-specific callbacks.
	 */
	public void addAvspListener(AvspListener listener)
	{
		m_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removeAvspListener(AvspListener listener)
	{
		m_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void setProperty(String key, Object value)
	{
		super.setProperty(key, value);
	}

	public void setAVSPProperty(String key, Object value)
	{
		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
		// so listeners see only real changes or the first set of a key.
		Object oldValue = m_propertyList.put(key, value);
		m_propertyChangeSupport.firePropertyChange(key, oldValue, value);
	}

	public Object getAVSPProperty(String key)
	{
		return m_propertyList.get(key);
	}

	public void setPrimaryPort(int port)
	{
		m_primaryPort = port;
	}

	public int getPrimaryPort()
	{
		return m_primaryPort;
	}

	public void setSecondaryPort(int port)
	{
		m_secondaryPort = port;
	}

	public int getSecondaryPort()
	{
		return m_secondaryPort;
	}

	public void setCredentials(String userName, String password)
	{
		m_userName = userName;
		m_password = password;
	}

	/**
	 * Runs APCP negotiation on the primary port, then setIOStreams starts the reader and sends the
	 * login. Any failure is printed and rethrown as an IOException that carries only the message.
	 */
	public void connect(String remoteAddress) throws IOException
	{
		try
		{
			m_remoteAddress = remoteAddress;
			setProperty("SESSION_STATE", "CONNECTING");
			ProtocolAPCP apcp = new ProtocolAPCP(remoteAddress, m_primaryPort, m_apcpCapabilities, this);
			apcp.setMajorVersion(protocolMajorVersion);
			apcp.setMinorVersion(protocolMinorVersion);
			apcp.setCiphers(prefCiphers);
			apcp.setProtocols(prefProtocols);
			apcp.setTrustManager(trustManager);

			m_primarySocket = apcp.getAvspPrimarySocket();

			setIOStreams(m_primarySocket.getInputStream(), m_primarySocket.getOutputStream());

			// Example: with the current version at 2.41, a negotiated 3.0 is not adopted because 0
			// is less than 41, while a negotiated 2.45 is adopted.
			if (apcp.getMajorVersion() >= protocolMajorVersion
					&& apcp.getMinorVersion() >= protocolMinorVersion)
			{
				protocolMajorVersion = apcp.getMajorVersion();
				protocolMinorVersion = apcp.getMinorVersion();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Builds unbuffered primary streams, starts the SessionInputThread before sending the login so
	 * the reply has a reader waiting, and sends the login with share mode 0. Listeners are told
	 * the session is running right after the send, without waiting for the server's reply.
	 */
	protected void setIOStreams(InputStream in, OutputStream out) throws IOException
	{
		m_disPrimary = new DataInputStream(in);
		m_dosPrimary = new DataOutputStream(out);

		// Each PacketManager in this class is subclassed the same way: it writes an optional trace
		// line, logs a warning for an AvspPacket of length 0, and still sends that packet.
		m_requestManager = new PacketManager(m_dosPrimary)
		{
			public void sendRequest(KvmPacket packet)
			{
				if (m_packetTrace != null)
				{
					m_packetTrace.println(" Primary >>> packet type( 0x"
							+ Integer.toHexString(packet.getPacketId()) + ") name ("
							+ packet.getDisplayString() + ") of length (" + packet.getTotalLength()
							+ ").");
				}

				if (packet instanceof AvspPacket
						&& ((AvspPacket) packet).getPacketLength() == 0)
				{
					Trace.logInfo(TRACE_CONTEXT, " Bad packet length for: "
							+ packet.getDisplayString());
				}

				super.sendRequest(packet);
			}
		};

		inputProcessor = new SessionInputThread();
		inputProcessor.start();

		UserLoginRequest request = new UserLoginRequest(this.protocolMajorVersion,
				this.protocolMinorVersion);

		request.setCredentials(m_userName, m_password);
		request.setShareMode(0);
		getRequestManager().sendRequest(request);

		fireSessionRunning();
	}

	/**
	 * Connects to a RIP endpoint through connectSSLSocket with a receive buffer of 8192 bytes,
	 * optionally logs the input, and buffers the output. It replaces the mouse manager, then hands
	 * off to reconnectToRip for the login and the reader thread.
	 */
	public void connectToRip(String remoteAddress, String ripId, int appChannelId, boolean isSharedModeEnabled)
			throws IOException, Exception
	{
		m_remoteAddress = remoteAddress;
		m_primarySocket = connectSSLSocket(remoteAddress, m_primaryPort);

		m_primarySocket.setReceiveBufferSize(8192);
		InputStream is = m_primarySocket.getInputStream();
		if (m_logVideo)
		{
			LogableInputStream lis = new LogableInputStream(is);
			is = lis;
		}

		m_disPrimary = new DataInputStream(m_disPrimary);
		// This endian-aware stream, built on the socket and the optional logging wrapper, is what
		// the reader thread actually uses.
		m_disPrimary = new DataInputStreamEndian(is, m_primarySocket);

		OutputStream ous = m_primarySocket.getOutputStream();
		m_dosPrimary = new DataOutputStream(new BufferedOutputStream(ous));

		m_requestManager = new PacketManager(m_dosPrimary)
		{
			public void sendRequest(KvmPacket packet)
			{
				if (m_packetTrace != null)
				{
					m_packetTrace.println(" Primary >>> packet type( 0x"
							+ Integer.toHexString(packet.getPacketId()) + ") name ("
							+ packet.getDisplayString() + ") of length (" + packet.getTotalLength()
							+ ").");
				}

				if (packet instanceof AvspPacket
						&& ((AvspPacket) packet).getPacketLength() == 0)
				{
					Trace.logInfo(TRACE_CONTEXT, " Bad packet length for: "
							+ packet.getDisplayString());
				}

				super.sendRequest(packet);
			}
		};

		if (m_mouseRequestManager != null)
		{
			m_mouseRequestManager.stopThread();
		}
		// The mouse manager interval is -1 unless CAPABILITY_DISABLE_SCROLLWHEEL_FIX is exactly
		// "ENABLE", in which case it is 10. startVideo applies the same rule.
		int apcpInterval = -1;
		String rootScrollWheelVal = PropertyManager.getStringProperty("CAPABILITY_DISABLE_SCROLLWHEEL_FIX");
		if (rootScrollWheelVal != null && rootScrollWheelVal.equals("ENABLE"))
		{
			apcpInterval = 10;
		}
		m_mouseRequestManager = new MousePacketManager(this, m_dosPrimary, apcpInterval,
				DISABLE_MOUSE_THROTTLE);

		reconnectToRip(ripId, appChannelId, isSharedModeEnabled);
	}

	/**
	 * Sends the login before starting the reader, which is the reverse of the order in
	 * setIOStreams. It does not stop any reader that is already running.
	 */
	public void reconnectToRip(String ripId, int appChannelId, boolean isSharedModeEnabled)
			throws IOException
	{
		UserLoginRequest request = new UserLoginRequest(this.protocolMajorVersion,
				this.protocolMinorVersion);
		request.setCredentials(m_userName, m_password);
		request.setRipId(ripId);
		request.setChannelId(appChannelId);
		request.setShareMode(0);
		request.setClientRandom(m_clientRandomNumber);
		// This overrides the share mode of 0 set above, so the final mode comes from
		// isSharedModeEnabled alone.
		request.setShareMode(isSharedModeEnabled ? 1 : 0);
		getRequestManager().sendRequest(request);
		inputProcessor = new SessionInputThread();
		inputProcessor.start();
	}

	public void setTrustManager(X509TrustManager manager)
	{
		trustManager = manager;
	}

	public void setCiphers(String[] ciphers)
	{
		this.prefCiphers = ciphers;
	}

	public void setProtocols(String[] protocols)
	{
		this.prefProtocols = protocols;
	}

	/**
	 * Negotiates APCP on m_primaryPort. The port argument only goes on to
	 * connectToPort(Socket,int,int). Failures either retry once with a reduced protocol list or
	 * set CONNECTION_FAILED and rethrow.
	 */
	public void connectToPort(String remoteAddress, int port, int channel) throws Exception
	{
		try
		{
			setAPCPEnabled(true);
			setProperty("SESSION_STATE", "CONNECTING");
			m_remoteAddress = remoteAddress;
			ProtocolAPCP apcp = new ProtocolAPCP(remoteAddress, m_primaryPort, m_apcpCapabilities,
					this);
			apcp.setMajorVersion(protocolMajorVersion);
			apcp.setMinorVersion(protocolMinorVersion);
			apcp.setProtocols(prefProtocols);
			apcp.setTrustManager(trustManager);

			apcp.setCiphers(prefCiphers);

			m_primarySocket = apcp.getAvspPrimarySocket();

			if (apcp.getMajorVersion() >= protocolMajorVersion
					&& apcp.getMinorVersion() >= protocolMinorVersion)
			{
				protocolMajorVersion = apcp.getMajorVersion();
				protocolMinorVersion = apcp.getMinorVersion();
			}
			connectToPort(m_primarySocket, port, channel);

		}
		catch (Exception e)
		{
			if (PropertyManager.getBooleanProperty("TLSHigher"))
			{
				// Compares by reference. The first failure replaces prefProtocols with
				// fallbackprtocols and calls this method again. If that call fails too, the lists
				// are now the same array, so it throws instead of looping.
				if (prefProtocols == fallbackprtocols)
				{
					System.out.println("Already tried the reduced mode protocol list, quitting");
					e.printStackTrace();
					Trace.logError(TRACE_CONTEXT, " Connection failed with exception: "
							+ e.getMessage());
					setProperty("SESSION_STATE", "CONNECTION_FAILED");
					throw e;
				}
				else
				{
					System.out.println("Try again with the reduced mode protocol list");
					prefProtocols = fallbackprtocols;
					connectToPort(remoteAddress, port, channel);
				}
			}
			else
			{
				e.printStackTrace();
				Trace.logError(TRACE_CONTEXT, " Connection failed with exception: "
						+ e.getMessage());
				setProperty("SESSION_STATE", "CONNECTION_FAILED");
				throw e;
			}
		}
	}

	private int proxyPort = -1;

	private int proxyVideoPort = -1;

	public void setProxyVideoPort(int port)
	{
		proxyVideoPort = port;
	}

	public void connectToPort(String remoteAddress, int port, int channel, int apcpCapabilities,
			PrivateKey pk, X509Certificate cl, X509Certificate cr, boolean useApcp,
			boolean proxyMode, int proxyMappedPort) throws Exception
	{
		this.proxyMode = proxyMode;
		this.proxyPort = proxyPort;
		// Stored so that getVideoSSLSocketforCertLogin can check the video connection against the
		// same CA certificate.
		this.caCertificate = cr;
		try
		{
			if (CMDUtil.isRipConnectionSupported())
				bAppliance = true;

			setAPCPEnabled(useApcp);
			setProperty("SESSION_STATE", "CONNECTING");
			m_remoteAddress = remoteAddress;
			if (useApcp)
			{
				ProtocolAPCP apcp = null;
				if (proxyMode)
					apcp = new ProtocolAPCP("127.0.0.1", proxyMappedPort, apcpCapabilities, this);
				else
					apcp = new ProtocolAPCP(remoteAddress, m_primaryPort, apcpCapabilities, this);

				// Versions start at 0 for this negotiation. The check below then adopts the
				// negotiated pair only if it reaches the current fields.
				apcp.setMajorVersion(0);
				apcp.setMinorVersion(0);

				apcp.setProtocols(prefProtocols);
				apcp.setTrustManager(trustManager);

				apcp.setCiphers(prefCiphers);

				m_primarySocket = apcp.getAvspPrimarySocket();

				if (apcp.getMajorVersion() >= protocolMajorVersion
						&& apcp.getMinorVersion() >= protocolMinorVersion)
				{
					protocolMajorVersion = apcp.getMajorVersion();
					protocolMinorVersion = apcp.getMinorVersion();
				}
			}
			else
			{
				if (proxyMode)
					m_primarySocket = new Socket("127.0.0.1", proxyMappedPort);
				else
					m_primarySocket = new Socket(remoteAddress, port);
			}

			// The helper returns null if the SSL handshake fails. connectToPort(Socket,...) then
			// throws on null.getInputStream(), which the catch below turns into CONNECTION_FAILED.
			m_primarySocket = getPrimarySSLSocketforCertLogin(m_primarySocket, remoteAddress,
					m_primaryPort, pk, cl, cr);

			connectToPort(m_primarySocket, port, channel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Trace.logError(TRACE_CONTEXT, " Connection failed with exception: " + e.getMessage());
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
			throw e;
		}

	}

	/**
	 * Wraps an existing socket in SSL with a 30000 ms timeout, using the port of the
	 * already-connected socket. Errors are printed and reported as a null return.
	 */
	private Socket getPrimarySSLSocketforCertLogin(Socket s, String remoteAddress, int port,
			PrivateKey pk, X509Certificate cl, X509Certificate cr)
	{
		SSLSocket sslSocket = null;
		try
		{
			sslSocket = SSLHelper.createSSLSocket(s, remoteAddress, s.getPort(), 30000, pk, cl, cr,
					trustManager, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sslSocket;
	}

	/**
	 * Wraps the video socket in SSL with two fixed cipher suites and a socket factory built from
	 * the stored CA certificate and trust manager. It returns null on any failure.
	 */
	private Socket getVideoSSLSocketforCertLogin(Socket s, String remoteAddress, int port)
	{
		SSLSocket sslSocket = null;
		String cliCS[] = new String[] { "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
				"TLS_RSA_WITH_AES_128_CBC_SHA" };
		try
		{
			sslSocket = SSLHelper.createSSLSocket(s, remoteAddress, s.getPort(), 30000, cliCS,
					SSLHelper.getSSLSocketFactory(caCertificate, trustManager));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sslSocket;
	}

	/**
	 * Rebuilds the primary streams and request manager on the given socket, stops the old mouse
	 * manager and reader, and starts a new reader. It sends no login, so one of the loginToPort
	 * methods must follow. Only ConnectException is caught here.
	 */
	public void connectToPort(Socket s, int port, int channel) throws Exception
	{
		try
		{
			setProperty("SESSION_STATE", "CONNECTING");
			m_primarySocket = s;
			// The endian stream is wrapped once more in a DataInputStream, so reads still pass
			// through the endian-aware layer.
			m_disPrimary = new DataInputStreamEndian(m_primarySocket.getInputStream(), null);
			m_disPrimary = new DataInputStream(m_disPrimary);
			m_dosPrimary = new DataOutputStream(new BufferedOutputStream(m_primarySocket.getOutputStream()));

			m_requestManager = new PacketManager(m_dosPrimary)
			{
				public void sendRequest(KvmPacket packet)
				{
					if (m_packetTrace != null)
					{
						m_packetTrace.println(" Primary >>> packet type( 0x"
								+ Integer.toHexString(packet.getPacketId()) + ") name ("
								+ packet.getDisplayString() + ") of length ("
								+ packet.getTotalLength() + ").");
					}

					if (packet instanceof AvspPacket
							&& ((AvspPacket) packet).getPacketLength() == 0)
					{
						Trace.logInfo(TRACE_CONTEXT, " Bad packet length for: "
								+ packet.getDisplayString());
					}

					super.sendRequest(packet);
				}
			};

			if (m_mouseRequestManager != null)
			{
				m_mouseRequestManager.stopThread();
			}
			if (inputProcessor != null)
			{
				inputProcessor.stopThread();
			}
			inputProcessor = new SessionInputThread();
			inputProcessor.start();
		}
		catch (ConnectException e)
		{
			e.printStackTrace();
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
		}
	}

	/**
	 * Records the certificate-login flag and sends a login carrying only the client random. The
	 * identity comes from the SSL client certificate already set on the socket.
	 */
	public void loginToPort(boolean isCertLogin, int channel) throws IOException, Exception
	{
		certLogin = isCertLogin;

		try
		{
			UserLoginWithCertRequest request = new UserLoginWithCertRequest(this
					.getClientRandomNumber());

			getRequestManager().sendRequest(request);

		}
		catch (Exception ex)
		{
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
			throw new IOException(ex.getMessage());
		}
	}

	public void loginToPort(int channel, int portNumber, boolean sharedMode) throws IOException,
			Exception
	{

		try
		{
			UserLoginRequest request = new UserLoginRequest(this.protocolMajorVersion,
					this.protocolMinorVersion);
			request.setCredentials(m_userName, m_password);
			// The share mode set here is replaced below by the value from sharedMode. Only the
			// last setShareMode call counts.
			request.setShareMode(0);
			request.setPortId(channel);

			request.setChannelId(portNumber);

			request.setClientRandom(m_clientRandomNumber);
			request.setShareMode(sharedMode ? 1 : 0);
			getRequestManager().sendRequest(request);

		}
		catch (Exception ex)
		{
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
			throw new IOException(ex.getMessage());
		}

	}

	/**
	 * Same as the channel login above, but it forces RIP framing when the RIP capability is on and
	 * sends a RIP id, turning a null ripId into an empty string.
	 */
	public void loginToPort(int channel, int portNumber, boolean sharedMode, String ripId,
			String sfId) throws IOException, Exception
	{
		boolean ripMode = false;
		if (CMDUtil.isRipConnectionSupported())
		{
			ripMode = true;
			bAppliance = true;
		}
		try
		{
			UserLoginRequest request = new UserLoginRequest(this.protocolMajorVersion,
					this.protocolMinorVersion);

			if (ripMode)
				request.forceRIP();

			request.setCredentials(m_userName, m_password);
			request.setShareMode(0);
			request.setPortId(channel);

			request.setChannelId(portNumber);

			request.setClientRandom(m_clientRandomNumber);
			request.setShareMode(sharedMode ? 1 : 0);
			if (ripId == null)
				ripId = "";
			request.setRipId(ripId);
			getRequestManager().sendRequest(request);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Sends a PreemptionUserLoginRequest with the credentials passed in, not the stored ones.
	 * loginToPort routes a sharedMode of 257 here.
	 */
	public void logintoLegacyPreempt(String userName, String password, int channel,
			int portNumber, int sharedMode, String ripId, String sfId) throws IOException,
			Exception
	{
		boolean ripMode = false;
		if (CMDUtil.isRipConnectionSupported())
		{
			ripMode = true;
			bAppliance = true;
		}
		boolean isLegacy = false;
		isLegacy = PropertyManager.getBooleanProperty("Legacy", false);

		try
		{
			PreemptionUserLoginRequest request = new PreemptionUserLoginRequest();
			request.setCredentials(userName, password);
			request.setPortId(channel);
			request.setChannelId(portNumber);
			request.setClientRandom(m_clientRandomNumber);
			if (ripId == null)
				ripId = "";
			request.setRipId(ripId);
			getRequestManager().sendRequest(request);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Stored-credential-free login: a sharedMode of 257 goes to the legacy preemption login.
	 * Otherwise the "Legacy" property takes precedence over RIP mode when choosing the request
	 * format.
	 */
	public void loginToPort(String userName, String password, int channel, int portNumber,
			int sharedMode, String ripId, String sfId) throws IOException, Exception
	{

		if (sharedMode == 257)
		{
			logintoLegacyPreempt(userName, password, channel, portNumber, sharedMode, ripId, sfId);
			return;
		}
		boolean ripMode = false;
		if (CMDUtil.isRipConnectionSupported())
		{
			ripMode = true;
			bAppliance = true;
		}
		boolean isLegacy = false;
		isLegacy = PropertyManager.getBooleanProperty("Legacy", false);

		try
		{
			UserLoginRequest request = new UserLoginRequest(this.protocolMajorVersion,
					this.protocolMinorVersion);

			if (isLegacy)
				request.forceLegacy();
			else if (ripMode)
				request.forceRIP();

			request.setCredentials(userName, password);
			request.setPortId(channel);
			request.setChannelId(portNumber);
			request.setClientRandom(m_clientRandomNumber);
			// The mode is cut to a byte, so for example 2 is sent as 2 and 258 would be sent as 2.
			request.setShareMode((byte) sharedMode);
			if (ripId == null)
				ripId = "";
			request.setRipId(ripId);
			getRequestManager().sendRequest(request);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Replays a recorded session: it optionally reads a DVR text header to pick the control input
	 * format, then feeds the file through setIOStreams as if it came from a socket. Writes go to a
	 * temporary file.
	 */
	public void processFile(File sourceFile) throws IOException
	{
		FileInputStream in;
		try
		{
			m_processingFile = true;
			in = new FileInputStream(sourceFile);

			File outFile = File.createTempFile("kvmsession", "out");
			FileOutputStream out = new FileOutputStream(outFile);
			m_dosPrimary = new DataOutputStream(new FileOutputStream("avsp_command.out"));

			// DVR file check: a "DVC" prefix is followed by a text header terminated by ":END"

			int byte1 = in.read();
			int byte2 = in.read();
			int byte3 = in.read();
			// A file that starts with "DVC" carries a text header that ends with ":END". Bytes are
			// read one at a time, and partial matches such as ":EX" are added back to the header
			// text.
			if (byte1 == 'D' && byte2 == 'V' && byte3 == 'C')
			{
				StringBuffer header = new StringBuffer();
				// End of file returns -1, which is added as character 0xFFFF. The loop then runs
				// until 1024 characters have been read, and the length check below reports it as
				// an unreadable header.
				while (header.length() < 1024)
				{
					int temp = in.read();
					if (temp == ':')
					{
						int temp1 = in.read();
						if (temp1 == 'E')
						{
							int temp2 = in.read();
							if (temp2 == 'N')
							{
								int temp3 = in.read();
								if (temp3 == 'D')
								{
									break;
								}
								else
								{
									header.append((char) temp).append((char) temp1).append(
											(char) temp2).append((char) temp3);
									continue;
								}
							}
							else
							{
								header.append((char) temp).append((char) temp1)
										.append((char) temp2);
								continue;
							}
						}
						else
						{
							header.append((char) temp).append((char) temp1);
							continue;
						}
					}
					else
					{
						header.append((char) temp);
					}

				}

				Trace.logInfo(TRACE_CONTEXT, "  Read header from file: " + header.toString());
				if (header.length() < 1024)
				{
					// read the header ok
					// look for format= in the header
					String headerFormat = "format=";
					// Example: a header containing "Format=2 rate=30" is lowercased, finds
					// "format=", and takes "2" up to the next space. A value with no space after
					// it leaves the format unchanged, and a value that is not a number keeps
					// format 1.
					String headerText = header.toString().toLowerCase();
					int index = headerText.indexOf(headerFormat);
					if (index != -1)
					{
						int last = headerText.indexOf(" ", index + headerFormat.length());
						if (last != -1)
						{
							String formatString = headerText.substring(index
									+ headerFormat.length(), last).trim();
							int outputFormat = 1;
							try
							{
								outputFormat = Integer.parseInt(formatString);
							}
							catch (NumberFormatException ex)
							{
								ex.printStackTrace();
							}
							m_controlStreamPacketReceiver.setInputFormat(outputFormat);
						}
					}
				}
				else
				{
					throw new IOException("Unable to read header.");
				}
			}
			else
			{
				// The three probe bytes were already consumed, so the file is reopened to replay
				// it from byte 0.
				in.close();
				in = new FileInputStream(sourceFile);
			}
			// End DVR check

			setIOStreams(in, out);

		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{

			throw new IOException(ex.getMessage());
		}

	}

	public void startKeepAliveThread()
	{
		// Each call starts a new thread. cleanup stops only the one currently stored in
		// keepAliveThread.
		keepAliveThread = new KeepAliveThread();
		keepAliveThread.start();
	}

	public void showTestPattern(boolean flag)
	{
		byte value = 0;

		if (flag)
			value = 1;

		getRequestManager().sendRequest(new TestPatternMessage(value));
	}

	public void sendChatMessage(String sMessage)
	{
		// Chat messages are dropped silently while the session is stalled.
		if (!isAppInStallMode())
		{
			ChatBroadcastMessage chMess = new ChatBroadcastMessage(sMessage);
			getRequestManager().sendRequest(chMess);
		}
	}

	/**
	 * Host resolution used by startVideo when RIP mode has Autoscale or Fullscale on. It defaults
	 * to 1024x768 until setHostVideoDimension is called.
	 */
	private int hostVideoWidth = 1024;

	private int hostVideoHeight = 768;

	public void setHostVideoDimension(int width, int height)
	{
		hostVideoWidth = width;
		hostVideoHeight = height;
	}

	/**
	 * Enables video on the primary stream and sends an initial display area chosen by login type.
	 * It then cancels any reconnect timer, leaves stall mode, builds a fresh mouse manager and
	 * sends a mouse align, so a reconnected session resumes fully.
	 */
	public void startVideo() throws IOException
	{

		Trace.logInfo(TRACE_CONTEXT, "in AVSPKVMSession.startVideo");
		// Set the state to running
		setProperty("SESSION_STATE", "RUNNING");
		// enable video
		m_requestManager.sendRequest(new VideoEnableRequest(true));
		// send the initial display area
		if (CMDUtil.isCertLogin())
		{
			int vidWidth = PropertyManager.getIntProperty("CertVideoResWidth", 1024);
			int vidHeight = PropertyManager.getIntProperty("CertVideoResHeight", 768);
			Trace.logInfo(TRACE_CONTEXT, "Sending initial resolution of w = " + vidWidth
					+ "height = " + vidHeight);
			m_requestManager.sendRequest(new SetDisplayAreaRequest(vidWidth, vidHeight));

		}
		else if (CMDUtil.isRipConnectionSupported())
		{
			int vidWidth = PropertyManager.getIntProperty("VideoResWidth", 1024);
			int vidHeight = PropertyManager.getIntProperty("VideoResHeight", 768);
			// Example: VideoResWidth=1280 with Autoscale=1 and a host size of 1920x1080 sends
			// 1920x1080. With both scale flags at 0 it sends 1280 by the configured or default
			// height.
			int autoscale = PropertyManager.getIntProperty("Autoscale", 0);
			int fullscale = PropertyManager.getIntProperty("Fullscale", 0);
			if ((autoscale != 0) || (fullscale != 0))
			{
				vidWidth = hostVideoWidth;
				vidHeight = hostVideoHeight;
			}
			Trace.logInfo(TRACE_CONTEXT, "Sending initial resolution of w = " + vidWidth
					+ "height = " + vidHeight);
			m_requestManager.sendRequest(new SetDisplayAreaRequest(vidWidth, vidHeight));

		}
		else
		{
			// Sessions that are neither certificate nor RIP get a fixed 1024x768 area at 1:1
			// scale.
			m_requestManager.sendRequest(new SetDisplayAreaRequest(1024, 768));
			m_requestManager.sendRequest(new SetScaleModeOnetoOne());
		}
		if (reconnectTimer != null)
		{
			reconnectTimer.cancel();
			reconnectTimer = null;
		}
		if (reconTimerTask != null)
		{
			reconTimerTask.cancel();
			reconTimerTask = null;
		}
		setStallModeState(false);
		fireSessionRunning();
		if (m_mouseRequestManager != null)
		{
			m_mouseRequestManager.stopThread();
		}
		int apcpInterval = -1;
		String rootScrollWheelVal = PropertyManager.getStringProperty("CAPABILITY_DISABLE_SCROLLWHEEL_FIX");
		if (rootScrollWheelVal != null && rootScrollWheelVal.equals("ENABLE"))
		{
			apcpInterval = 10;
		}
		m_mouseRequestManager = new MousePacketManager(this, m_dosPrimary, apcpInterval,
				DISABLE_MOUSE_THROTTLE);
		setProperty("SESSION_STATE", "RUNNING");
		cmdMouseAlign();
	}

	/**
	 * Opens and authenticates the video socket, then resumes decoding. File replay skips all of
	 * it. With APCP, the legacy certificate option picks capability 8 or 1 and proxy routing;
	 * otherwise the session's own capabilities are used.
	 */
	public void openVideoConnection() throws Exception
	{
		Trace.logInfo(TRACE_CONTEXT, "opening video connection");
		totalPacketCount = 0;
		if (!m_processingFile)
		{
			if (m_apcpEnabled)
			{
				Trace.logInfo(TRACE_CONTEXT, "apcpenabled, reating new apcp obj");
				ProtocolAPCP apcp = null;
				boolean certLoignLegacy = false;
				certLoignLegacy = PropertyManager.getBooleanProperty("LEGACY_CERT_LOGIN", false);
				if (certLoignLegacy)
				{
					if (m_videoOverSSL)
					{
						if (proxyMode)
						{
							// Polls once per second until setProxyVideoPort supplies a port. Until
							// then the calling thread stays blocked.
							while (proxyVideoPort == -1)
							{
								Thread.sleep(1000);
							}
							apcp = new ProtocolAPCP("127.0.0.1", proxyVideoPort, 8, this);
						}
						else
						{
							apcp = new ProtocolAPCP(m_remoteAddress, m_secondaryPort, 8, this);

						}
					}
					else
					{
						if (proxyMode)
						{
							while (proxyVideoPort == -1)
							{
								Thread.sleep(1000);
							}
							apcp = new ProtocolAPCP("127.0.0.1", proxyVideoPort, 8, this);
						}
						else
							apcp = new ProtocolAPCP(m_remoteAddress, m_secondaryPort, 1, this);
					}
				}
				else
				{
					apcp = new ProtocolAPCP(m_remoteAddress, m_secondaryPort, m_apcpCapabilities,
							this);
				}
				apcp.setMajorVersion(protocolMajorVersion);
				apcp.setMinorVersion(protocolMinorVersion);
				apcp.setProtocols(prefProtocols);
				apcp.setTrustManager(trustManager);

				apcp.setCiphers(prefCiphers);
				String state = (String) getProperty("SESSION_STATE");
				// During reconnection the video socket is requested with conSessionID, and the
				// request repeats every second until APCP returns a socket.
				if (state.equalsIgnoreCase("RECONNECTING"))
				{
					Trace.logInfo(TRACE_CONTEXT, "Get recon secondary socket");
					m_secondarySocket = apcp.getAvspSecondarySocketForReconnect(conSessionID);
					while (m_secondarySocket == null)
					{
						if (state.equalsIgnoreCase("RECONNECTING"))
						{
							Trace.logInfo(TRACE_CONTEXT, "Get recon secondary socket again");
							m_secondarySocket = apcp.getAvspSecondarySocketForReconnect(conSessionID);
						}
						Thread.sleep(1000);
					}
				}
				else
				{
					Trace.logInfo(TRACE_CONTEXT, "Get normal secondary socket");
					m_secondarySocket = apcp.getAvspSecondarySocket();
					if (certLoignLegacy && m_videoOverSSL)
					{
						m_secondarySocket = getVideoSSLSocketforCertLogin(m_secondarySocket,
								m_remoteAddress, m_secondarySocket.getPort());
					}
				}

				// Adopted unconditionally here, unlike the primary connect paths, which compare
				// before adopting.
				protocolMajorVersion = apcp.getMajorVersion();
				protocolMinorVersion = apcp.getMinorVersion();
			}
			else
			{
				if (m_videoOverSSL)
					m_secondarySocket = connectSSLSocket(m_remoteAddress, m_secondaryPort);
				else
					m_secondarySocket = new Socket(m_remoteAddress, m_secondaryPort);

				m_secondarySocket.setTcpNoDelay(true);
				m_secondarySocket.setReceiveBufferSize(INPUT_BUFFER_SIZE);
			}

			/* the default is 30s, but use the property value if it's found */
			int timeout = 30000;
			Object obj = PropertyManager.getProperty("PROP_VIDEO_SESSION_TIMEOUT");
			if (obj != null)
			{
				try
				{
					Integer intObj = null;
					if (obj instanceof Integer)
					{
						intObj = (Integer) obj;
					}
					else
					{
						intObj = new Integer(obj.toString().trim());
					}
					timeout = intObj.intValue();
				}
				catch (NumberFormatException nfe)
				{
					Trace.logError(TRACE_CONTEXT, "Invalid video socket timeout \""
							+ obj.toString() + "\"");
				}
			}
			m_secondarySocket.setSoTimeout(timeout);

			setVideoPacketStreams(m_secondarySocket.getInputStream(), m_secondarySocket
					.getOutputStream());
			// send authentication to the port
			VideoChannelAuthenticationRequest vcar = new VideoChannelAuthenticationRequest();
			vcar.setClientRandom(m_clientRandomNumber);
			vcar.setApplianceRandom(m_applianceRandomNumber);
			// Synchronized on the session so this first video packet is not interleaved with other
			// sends that lock this object.
			synchronized (this)
			{
				m_requestManager2.sendRequest(vcar);
			}
			setVideoStarted();
			setProperty("SESSION_STATE", "RUNNING");
			m_videoDecoderSession.resumeSession();

			cmdMouseAlign();
		}
	}

	/**
	 * Sends a mouse align through send(4, ...) only when CAPABILITY_RIPCONNECTION is "ENABLE". In
	 * stall mode send returns -1 and nothing is sent, and any error is printed and ignored.
	 */
	private void cmdMouseAlign()
	{
		try
		{
			String rip = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
			if (rip != null && rip.equals("ENABLE"))
			{
				// 4 = mouse align
				send(4, null, null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Marks video as flowing again: it cancels the reconnect timer and task, clears stall mode and
	 * notifies listeners that the session is running.
	 */
	public void setVideoStarted()
	{
		if (reconnectTimer != null)
		{
			reconnectTimer.cancel();
			reconnectTimer = null;
		}
		if (reconTimerTask != null)
		{
			reconTimerTask.cancel();
			reconTimerTask = null;
		}
		setStallModeState(false);
		fireSessionRunning();
	}

	/**
	 * Tears down threads, sockets and managers in a set order. It returns immediately while the
	 * state is "RECONNECTING" so the reconnection's new sockets are left in place. It does not
	 * change SESSION_STATE itself.
	 */
	public void cleanup() throws IOException
	{
		String state = (String) getProperty("SESSION_STATE");
		if (state.equalsIgnoreCase("RECONNECTING"))
		{
			return;
		}
		Trace.logInfo(TRACE_CONTEXT, "in AVSPKVMSession.cleanup");
		if (hbTracker != null)
		{
			hbTracker.stopThread();
		}

		if (m_processingFile)
		{
			Trace.logInfo(TRACE_CONTEXT,
					"KVMSession session shutdown is waiting for decoder input to be consumed.");
			// In file replay this blocks until the decoder has consumed its queued input, so
			// recorded frames are not lost when the streams close.
			m_videoDecoderSession.waitForDecoderInputConsumed(0);
			Trace.logInfo(TRACE_CONTEXT, "KVMSession session decoder input has been consumed.");
		}

		Trace.logInfo(TRACE_CONTEXT, "AVSP cleanup called.");
		if (hbThread != null)
		{
			hbThread.stopThread();
			hbThread = null;
			serverHBTimeout = 0;
		}
		if (keepAliveThread != null)
		{
			keepAliveThread.stopThread();
			keepAliveThread = null;
		}
		if (recvPacketCounter != null)
		{
			recvPacketCounter.stopThread();
			recvPacketCounter = null;
		}
		if (inputProcessor != null)
		{
			inputProcessor.stopThread();
			inputProcessor = null;
		}

		if (m_videoInputThread != null)
		{
			m_videoInputThread.stopThread();
			m_videoInputThread = null;
		}
		// The decoder session is stopped only in live mode, so a viewer in playback mode keeps
		// decoding after the connection closes.
		if (m_videoDecoderSession != null
				&& m_videoDecoderSession.getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
		{
			// Stop session viewer is in live mode only
			Trace.logInfo(TRACE_CONTEXT, "AVSP cleanup::Stop Decoder Session.");
			m_videoDecoderSession.stopSession();
		}

		if (m_primarySocket != null)
		{
			m_primarySocket.close();
			m_primarySocket = null;
		}
		if (m_secondarySocket != null)
		{
			m_secondarySocket.close();
			Trace.logInfo(TRACE_CONTEXT, "Setting secondary socket to null in cleanup");
			m_secondarySocket = null;
		}
		if (m_mouseRequestManager != null)
		{
			m_mouseRequestManager.stopThread();
			m_mouseRequestManager = null;
		}
		if (m_requestManager != null)
		{
			m_requestManager.stopThread();
			m_requestManager = null;
		}
		if (m_requestManager2 != null)
		{
			m_requestManager2.stopThread();
			m_requestManager2 = null;
		}

		// Closing the input streams after the sockets wakes any reader still blocked in receive.
		if (m_disPrimary != null)
		{
			m_disPrimary.close();
		}
		if (m_videoInputStream != null)
		{
			m_videoInputStream.close();
		}
	}

	/**
	 * Runs cleanup first, so during reconnection it only notifies listeners that the connection is
	 * closed.
	 */
	public void closeConnection() throws IOException
	{

		Trace.logInfo(TRACE_CONTEXT, "Calling cleanup from AvspKVMSession.closeConnection");
		cleanup();
		fireConnectionClosed();
	}

	/**
	 * Builds buffered video streams, optionally logging raw input to m_videoLogStream. It creates
	 * the video request manager, which marks its trace lines "Video", and starts the
	 * VideoInputThread that reads them.
	 */
	void setVideoPacketStreams(InputStream is, OutputStream os) throws Exception
	{
		if (m_logVideo)
		{
			LogableInputStream lis = new LogableInputStream(is);
			lis.setOutputStream(m_videoLogStream);
			is = lis;
		}

		BufferedOutputStream bos = new BufferedOutputStream(os);
		BufferedInputStream bis = new BufferedInputStream(is);

		m_videoOutputStream = new DataOutputStream(bos);

		m_videoInputStream = new DataInputStream(bis);

		m_requestManager2 = new PacketManager(m_videoOutputStream)
		{
			public void sendRequest(KvmPacket packet)
			{
				if (m_packetTrace != null)
				{
					m_packetTrace.println(" Video >>> packet type( 0x"
							+ Integer.toHexString(packet.getPacketId()) + ") name ("
							+ packet.getDisplayString() + ") of length (" + packet.getTotalLength()
							+ ").");
				}

				if (packet instanceof AvspPacket
						&& ((AvspPacket) packet).getPacketLength() == 0)
				{
					Trace.logInfo(TRACE_CONTEXT, " Bad packet length for: "
							+ packet.getDisplayString());
				}

				super.sendRequest(packet);
			}
		};

		m_videoInputThread = new VideoInputThread();
		m_videoInputThread.start();
	}

	/**
	 * Counts one video packet and, once the trigger is reached, sends or extends an
	 * acknowledgement. Example with trigger 1: the first packet makes the count 1; if the previous
	 * acknowledgement is still waiting to be sent, its count grows by 1, otherwise a new one for 1
	 * packet is sent on the video stream, or on the primary stream if none exists. The count then
	 * returns to 0.
	 */
	public void notifyVideoPacketReceived()
	{
		try
		{
			synchronized (m_videoAcknowledgeRequest)
			{
				m_unacknowledgedPacketCount++;

				if (m_unacknowledgedPacketCount >= m_videoAckTrigger)
				{
					if (m_videoAcknowledgeRequest.isSendPending())
					{
						m_videoAcknowledgeRequest.addToAckCount(m_unacknowledgedPacketCount);
					}
					else
					{
						m_videoAcknowledgeRequest.setAckCount(m_unacknowledgedPacketCount);

						if (!m_processingFile)
						{
							if (m_requestManager2 != null)
							{
								m_requestManager2.sendRequest(m_videoAcknowledgeRequest);
							}
							else
							{
								if (m_requestManager != null)
								{
									m_requestManager.sendRequest(m_videoAcknowledgeRequest);
								}
							}
						}
					}
					m_unacknowledgedPacketCount = 0;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Chooses the reply format by whether the server supplied user names. The variant without a
	 * user id drops sharingId.
	 */
	public void sendSharingResponse(int sharingId, int response) throws IOException
	{
		if (isUsernameAvailable())
		{
			SharingResponseMessage sharingResp = new SharingResponseMessage();
			sharingResp.setId(sharingId);
			sharingResp.setResponse(response);
			m_requestManager.sendRequest(sharingResp);
		}
		else
		{
			SharingRespWithoutUIDMessage sharingRespWithout = new SharingRespWithoutUIDMessage();
			sharingRespWithout.setResponse(response);
			m_requestManager.sendRequest(sharingRespWithout);
		}
	}

	private List userList = null;

	/**
	 * Only sends the request. The reply arrives through the packet receivers and the response
	 * handler, which can store it with setUserList.
	 */
	public void getConnectedUserList()
	{
		SharedUserRequestMessage usrMsg = new SharedUserRequestMessage();
		getRequestManager().sendRequest(usrMsg);

	}

	public void sendSessionPreemptionResponse(int response, int timeout) throws IOException
	{
		// In RIP mode a response of 0 is sent as the legacy message, without response or timeout
		// fields. All other cases use the full message.
		if (response == 0)
		{
			boolean ripMode = false;
			String rip = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
			if (rip != null && rip.equals("ENABLE"))
			{
				ripMode = true;
			}
			if (ripMode)
			{
				SessionPreemptResponseLegacyMessage sharingResp = new SessionPreemptResponseLegacyMessage();
				m_requestManager.sendRequest(sharingResp);
				return;
			}
		}

		SessionPreemptionResponseMessage sharingResp = new SessionPreemptionResponseMessage();
		sharingResp.setResponse(response);
		sharingResp.setTimeout(timeout);
		m_requestManager.sendRequest(sharingResp);
	}

	/**
	 * Stores the type for one side of the connection, publishes it as a session property, and
	 * fires SESSION_TYPE from 0 to 1. Because the values differ, the event fires on every call.
	 */
	public void setConnectionType(boolean isPrimary, int contype)
	{
		if (isPrimary)
		{
			this.isPrimaryConnection = true;
			m_PrimaryContype = contype;
			setProperty("KVM_PrimaryConnectionType", Integer.valueOf(contype));
		}
		else
		{
			this.isPrimaryConnection = false;
			m_SecondaryContype = contype;
			setProperty("KVM_SecondaryConnectionType", Integer.valueOf(contype));
		}

		firePropertyChanged("SESSION_TYPE", 0, 1);

	}

	public boolean isConTypePrimary()
	{
		return isPrimaryConnection;
	}

	public void setSharingRequestHandler(SharingRequestHandler handler)
	{
		m_sharingRequestHandler = handler;
	}

	public void setSessionPreemptionRequestHandler(SessionPreemptionRequestHandler handler)
	{
		m_sessionPreemptionRequestHandler = handler;
	}

	/**
	 * Forwards the server's sharing request to the UI handler. When no handler is set the request
	 * is dropped.
	 */
	public void recivedSharingRequest(int requestType, int id, String userDetails)
	{
		if (m_sharingRequestHandler != null)
		{
			m_sharingRequestHandler.handlerSharingRequest(requestType, id, userDetails);
		}
	}

	public boolean isReconnectSupported()
	{
		return isReconnectSupported;
	}

	public void setReconnectSupported(boolean isReconnectSupported)
	{
		this.isReconnectSupported = isReconnectSupported;
	}

	/**
	 * Both this flag and CMDUtil.isReconnectSupported() must be true before either input thread
	 * reacts to a lost stream by restarting instead of closing.
	 */
	private boolean isReconnectSupported = false;

	public int getAPCPSpecVer()
	{
		return apcpSpecVer;
	}

	public void setAPCPSpecVer(int apcpSpecVer)
	{
		this.apcpSpecVer = apcpSpecVer;
	}

	/**
	 * Defaults to 256. sendAPCPSessionRequest uses the extended request only when this reaches at
	 * least 258.
	 */
	private int apcpSpecVer = 256;

	public short getServerHBTimeout()
	{
		return serverHBTimeout;
	}

	public void setServerHBTimeout(short serverHBTimeout)
	{
		this.serverHBTimeout = serverHBTimeout;
		Trace.logInfo(TRACE_CONTEXT, "server sends a HB timeout = " + this.serverHBTimeout);
	}

	/**
	 * Each call creates and starts a new heartbeat thread in place of the stored one.
	 */
	public void startAPCPHB()
	{
		hbThread = new APCPHBThread();
		hbThread.start();
	}

	/**
	 * The tracker takes the server's timeout in seconds, so it must be set with setServerHBTimeout
	 * before this call.
	 */
	public void startServerHBTracker()
	{
		hbTracker = new ServerHBTracker(this.getServerHBTimeout());
		hbTracker.start();
	}

	private boolean bUsernameAvailable = true;

	public boolean isUsernameAvailable()
	{
		return bUsernameAvailable;
	}

	public void setUsernameAvailable(boolean usernameAvailable)
	{
		this.bUsernameAvailable = usernameAvailable;
	}

	/**
	 * Forwards a preemption request to the UI handler if one is set. Otherwise it is dropped.
	 */
	public void recivedSessionPreemptionRequest(int requestType, int id, int timeout,
			String privateUsername, String password, int success, int conMode)
	{
		if (m_sessionPreemptionRequestHandler != null)
		{
			m_sessionPreemptionRequestHandler.SessionPreemption_HandlerSharingRequest(requestType,
					id, timeout, privateUsername, password, success, conMode);
		}

	}

	/**
	 * Negotiates APCP on the given port and returns the resulting primary socket. It adopts the
	 * negotiated version under the same comparison as connect.
	 */
	private Socket connectSSLSocket(String remoteAddress, int port) throws Exception
	{
		Socket s = null;

		ProtocolAPCP apcp = new ProtocolAPCP(remoteAddress, port, m_apcpCapabilities, this);
		apcp.setMajorVersion(protocolMajorVersion);
		apcp.setMinorVersion(protocolMinorVersion);
		apcp.setCiphers(prefCiphers);
		apcp.setProtocols(prefProtocols);
		apcp.setTrustManager(trustManager);

		s = apcp.getAvspPrimarySocket();

		if (apcp.getMajorVersion() >= protocolMajorVersion
				&& apcp.getMinorVersion() >= protocolMinorVersion)
		{
			protocolMajorVersion = apcp.getMajorVersion();
			protocolMinorVersion = apcp.getMinorVersion();
		}

		return s;
	}

	public DataInputStream getInputStream()
	{
		return m_disPrimary;
	}

	public DataOutputStream getSecondaryOutputStream()
	{
		return m_videoOutputStream;
	}

	public int getApplianceRandomNumber()
	{
		return m_applianceRandomNumber;
	}

	public int getClientRandomNumber()
	{
		return m_clientRandomNumber;
	}

	public void setApplianceRandomNumber(int applianceRandom)
	{
		m_applianceRandomNumber = applianceRandom;
		PropertyManager.setSilentProperty("APPLIANCE_RANDOM", m_applianceRandomNumber);
	}

	public int getClientSessionID()
	{
		return mClientSessionID;
	}

	public void setClientSessionID(int sessionId)
	{
		mClientSessionID = sessionId;
	}

	public void sendKeyBoardLEDRequest()
	{
		KeyboardLEDRequest request = new KeyboardLEDRequest();
		getRequestManager().sendRequest(request);
	}

	public MousePacketManager getMouseRequestManager()
	{
		return m_mouseRequestManager;
	}

	public void setMouseButtonState(int state)
	{
		m_mouseButtonState = state;
	}

	public int getMouseButtonState()
	{
		return m_mouseButtonState;
	}

	public PacketManager getRequestManager()
	{
		return m_requestManager;
	}

	/**
	 * Always returns false, so the caller's missing-packet handling never gets a recovery from
	 * this session.
	 */
	public boolean notifyMissingVideoPacket(int expected, int received)
	{
		return false;
	}

	/**
	 * Daemon thread that sends one reused KeepAliveRequest every 10 seconds. It fetches the
	 * request manager again on each loop so a manager rebuilt by reconnection is used, and skips
	 * sending while stalled or while the manager is null.
	 */
	class KeepAliveThread extends Thread
	{
		private static final int KEEP_ALIVE_INTERVAL = 10000; /* milliseconds */

		boolean m_stopThread = false;

		KeepAliveThread()
		{
			setName("KVM Keep Alive");
			setDaemon(true);
		}

		public void run()
		{
			KeepAliveRequest request = new KeepAliveRequest();

			while (!m_stopThread)
			{
				try
				{
					PacketManager requestManager = getRequestManager();
					if (requestManager != null && !isAppInStallMode())
					{
						requestManager.sendRequest(request);
					}
					Thread.currentThread();
					Thread.sleep(KEEP_ALIVE_INTERVAL);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					return;
				}
			}
			Trace.logInfo(TRACE_CONTEXT, "Keep-alive thread shutting down.");
		}

		public void stopThread()
		{
			m_stopThread = true;
		}
	}

	protected RecvPacketCounter recvPacketCounter;

	public void startPacketCounter()
	{
		recvPacketCounter = new RecvPacketCounter();
		recvPacketCounter.start();
	}

	/**
	 * Called by the packet counter after prolonged silence. Unless the session is closing or
	 * already reconnecting, it marks the state "stale", enters stall mode and starts the 60-second
	 * inactivity timer that forces a restart.
	 */
	public void linkInterrupted()
	{
		String currentSessionStatus = (String) getProperty("SESSION_STATE");
		if (currentSessionStatus.equalsIgnoreCase("CLOSING"))
		{
			Trace.logInfo(TRACE_CONTEXT, "Closing the client, do not show Link Intr");
			return;
		}
		if (!currentSessionStatus.equalsIgnoreCase("reconnect")
				&& !currentSessionStatus.equalsIgnoreCase("RECONNECTING"))
		{
			Trace.logInfo(TRACE_CONTEXT, "Iactivity from frame rate counter");
			setProperty("SESSION_STATE", "stale");
			setStallModeState(true);
			setInactivityTimer();
		}
	}

	/**
	 * Reverses linkInterrupted: it sets the state to "Stall_to_Normal", leaves stall mode and
	 * cancels the pending forced restart.
	 */
	public void activityResumed()
	{
		Trace.logInfo(TRACE_CONTEXT, "activity resumed");
		setProperty("SESSION_STATE", "Stall_to_Normal");
		setStallModeState(false);
		cancelInactivityTimer();
	}

	public boolean isInactiveState()
	{
		String currentSessionStatus = (String) getProperty("SESSION_STATE");
		if (currentSessionStatus.equalsIgnoreCase("stale"))
		{
			return true;
		}
		else
			return false;
	}

	/**
	 * Called by ServerHBTracker when no server traffic arrived within the timeout. It restarts the
	 * connection if the server supports reconnection and otherwise reports the connection closed.
	 */
	public void noHBAction()
	{
		Trace.logInfo(TRACE_CONTEXT, "Server HB TimerTask");
		Trace.logInfo(TRACE_CONTEXT,
				"Server HB TimerTask activated, closing app or reconnecting");
		/*
		 * restart the connection if the server supports reconnection, else close it
		 */
		if (isReconnectSupported())
		{
			Trace.logInfo(TRACE_CONTEXT, "calling force restart due to no server heart beat");
			forceconRestart();
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT, "close due to no server heart beat");
			fireConnectionClosed();
		}
	}

	/* the interval in ms between getting the current accumulated packet count */
	int PACKET_UPDATE_INTERVAL = 1100; /* value in ms */

	/**
	 * Daemon thread that checks totalPacketCount every 1.1 seconds. Each unchanged reading raises
	 * the inactivity count, a change resets it and ends stall mode, and a count above liInterval
	 * calls linkInterrupted.
	 */
	class RecvPacketCounter extends Thread
	{
		boolean stopThread = false;

		long lastPacketCount = 0;

		int inactivityCounter = 0;

		int liInterval = 5;

		RecvPacketCounter()
		{
			setName("RecvPacketCounter");
			setDaemon(true);
			lastPacketCount = 0;
			inactivityCounter = 0;
			Trace.logInfo(TRACE_CONTEXT, "RecvPacketCounter started");
			liInterval = PropertyManager.getIntProperty("PROPERTY_LITIMEOUT_INTERVAL", 5);
		}

		public void run()
		{
			while (!stopThread)
			{
				if (getTotalPacketCount() == lastPacketCount)
				{
					Trace.logInfo(TRACE_CONTEXT, "currentPackCount = lastPackCount : "
							+ lastPacketCount);
					inactivityCounter++;
				}
				else
				{
					inactivityCounter = 0;
					if (inStallMode)
					{
						Trace.logInfo(TRACE_CONTEXT, "Packets rcve, stop inactivity");
						activityResumed();
					}
				}

				lastPacketCount = getTotalPacketCount();
				// Example with the default liInterval of 5: the check happens right away and then
				// every 1.1 s. Six unchanged readings in a row, about 5.5 s after the last packet,
				// bring the count to 6, which is more than 5.
				if (inactivityCounter > liInterval)
				{
					if (!isInactiveState())
					{
						linkInterrupted();
					}
				}

				try
				{
					Thread.currentThread();
					Thread.sleep(PACKET_UPDATE_INTERVAL);
				}
				catch (Exception e)
				{
					//Do nothing
				}
			}
		}

		public void stopThread()
		{
			Trace.logInfo(TRACE_CONTEXT, "Stopping the thread for RcvPacketCounter");
			stopThread = true;
			lastPacketCount = 0;
			inactivityCounter = 0;
		}
	}

	/**
	 * Reads video packets until stopped or the stream ends. Each packet is counted, given to the
	 * session agents, then to the response handler. A null packet means the stream ended, and it
	 * triggers a restart or a close depending on reconnect support.
	 */
	class VideoInputThread extends Thread
	{
		boolean m_stopThread = false;

		VideoInputThread()
		{
			super("AVSP Video Input");
		}

		public void run()
		{
			try
			{
				while (!m_stopThread)
				{

					KvmPacket packet = m_videoStreamPacketReceiver.receive(m_videoInputStream,
							m_logSession ? m_logStream : null, false);
					m_receivedPacketCount++;

					// send the packet to the session agents
					for (int i = 0; i < m_sessionAgentList.size(); i++)
					{
						getSessionAgentAt(i).processPacket(packet);
					}

					// A log close requested elsewhere is done here between packets, so the log
					// stream is never closed while a receive writes to it.
					if (m_closeLogFilePending)
					{
						m_logSession = false;
						if (m_logStream != null)
						{
							m_logStream.close();
						}
						m_logStream = null;
						m_closeLogFilePending = false;
						setProperty("RECORDING_ACTIVE", Boolean.FALSE);
					}

					if (packet != null)
						m_responseHandler.processPacket(packet);
					else
					{
						Trace.logInfo(TRACE_CONTEXT, "null video packet received");
						if (CMDUtil.isReconnectSupported() && isReconnectSupported)
						{
							String state = (String) getProperty("SESSION_STATE");
							Trace.logInfo(TRACE_CONTEXT, " Session Current State::" + state);
							if (!state.equalsIgnoreCase("RECONNECTING"))
							{
								// In the closing state the thread stops, closes the stream and
								// reports the close. It then still runs cleanup and
								// fireRestartConnection, and fireRestartConnection returns at once
								// because the state is "CLOSING".
								if (state.equalsIgnoreCase("CLOSING"))
								{
									m_stopThread = true;
									m_videoInputStream.close();
									fireConnectionClosed();
								}
								cleanup();
								fireRestartConnection();
							}
							else
							{
								Trace.logInfo(TRACE_CONTEXT,
										"videothread null pack: already in reconnection, dont do anything");
							}
						}
						else
						{
							Trace.logInfo(TRACE_CONTEXT, "Calling closeconnection from VideoInputThread");
							closeConnection();
							Trace.logInfo(TRACE_CONTEXT, " End of file, video input thread terminated.");
						}
						break;
					}
				}

				Trace.logInfo(TRACE_CONTEXT, "AVSP: video socket packet processing stopped.");
			}
			catch (Exception e)
			{
				Trace.logError(TRACE_CONTEXT, " AVSP KVMSession Error: " + e.getMessage());
				e.printStackTrace();
			}
		}

		public void stopThread()
		{
			m_stopThread = true;
		}
	}

	/**
	 * Reads control packets until stopped or the stream ends, with the same agent, log and handler
	 * order as the video thread. An error of any kind stops the decoders and reports the session
	 * as stopped.
	 */
	class SessionInputThread extends Thread
	{
		boolean m_stopThread = false;

		SessionInputThread()
		{
			super("AVSP Session Receive");
		}

		public void run()
		{
			try
			{
				while (!m_stopThread)
				{
					KvmPacket packet = m_controlStreamPacketReceiver.receive(m_disPrimary,
							m_logSession ? m_logStream : null, true);
					m_receivedPacketCount++;

					// send the packet to the session agents
					for (int i = 0; i < m_sessionAgentList.size(); i++)
					{
						getSessionAgentAt(i).processPacket(packet);
					}

					if (m_closeLogFilePending)
					{
						m_logSession = false;
						if (m_logStream != null)
						{
							m_logStream.close();
						}
						m_logStream = null;
						m_closeLogFilePending = false;
						setProperty("RECORDING_ACTIVE", Boolean.FALSE);
					}

					if (packet == null)
					{
						if (CMDUtil.isReconnectSupported() && isReconnectSupported)
						{
							String state = (String) getProperty("SESSION_STATE");
							// While a reconnection is already running, a null packet only ends
							// this thread. The reconnecting code starts a new reader.
							if (!state.equalsIgnoreCase("RECONNECTING"))
							{
								if (state.equalsIgnoreCase("CLOSING"))
								{
									Trace.logInfo(
											TRACE_CONTEXT,
											"Calling closeconnection from SessionInputThread on state closing");
									m_stopThread = true;
									closeConnection();
									return;
								}
								else
								{
									Trace.logInfo(TRACE_CONTEXT,
											"null packet received on session socket");
									// restart the connection; the server supports reconnection
									m_stopThread = true;
									cleanup();
									fireRestartConnection();
								}
							}
						}
						else
						{
							Trace.logInfo(TRACE_CONTEXT, "Calling closeconnection from SessionInputThread");
							closeConnection();
							Trace.logInfo(TRACE_CONTEXT, " End of file, session input thread terminated.");
						}
						break;
					}

					m_responseHandler.processPacket(packet);

				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				stopVideoDecoders();
				getVideoDecoderSession().stopSession();
				fireSessionStopped();
			}
		}

		public void stopThread()
		{
			m_stopThread = true;
		}
	}

	private APCPHBThread hbThread = null;

	public boolean apcpHBStarted = false;

	/**
	 * Daemon thread that sends one reused APCP heartbeat packet on both the control and video
	 * streams every 10 seconds while not stalled. Send errors are logged and the loop continues.
	 */
	class APCPHBThread extends Thread
	{
		private int HB_INTERVAL = 5000;

		boolean m_stopThread = false;

		private static final int KEEP_ALIVE_INTERVAL = 10000; /* milliseconds */

		APCPHBThread()
		{
			setName("APCP HB Thread");
			setDaemon(true);
		}

		public void run()
		{
			apcpHBStarted = true;
			APCPHeartBeatPacket hbRequest = new APCPHeartBeatPacket();

			while (!m_stopThread)
			{
				try
				{
					PacketManager requestManager = getRequestManager();
					if (requestManager != null && !isAppInStallMode())
					{
						requestManager.sendRequest(hbRequest);
					}
					if (m_requestManager2 != null && !isAppInStallMode())
					{
						m_requestManager2.sendRequest(hbRequest);
					}
					Thread.currentThread();
					Thread.sleep(KEEP_ALIVE_INTERVAL);
				}
				catch (Exception e)
				{
					Trace.logInfo(TRACE_CONTEXT, "Exception in sendign APCP HB");
					e.printStackTrace();
				}

			}

		}

		public void stopThread()
		{
			m_stopThread = true;
			apcpHBStarted = false;
		}
	}

	/**
	 * Daemon thread that checks every timeout period whether the server has sent anything. Example
	 * with a 30 s timeout: a last message 5 s after start gives 25 s elapsed at the first check,
	 * which passes, and 55 s at the second, which triggers. Detection can therefore take up to
	 * twice the timeout.
	 */
	class ServerHBTracker extends Thread
	{
		boolean m_stopThread = false;

		int timeout = 30 * 1000; /* default 30 seconds */

		long lastu = 0;

		ServerHBTracker(int initTimeOut)
		{
			// The argument is in seconds. A value of 0 gives a sleep and threshold of 0 ms.
			timeout = initTimeOut * 1000;
			setDaemon(true);
		}

		public void run()
		{
			lastu = System.currentTimeMillis();
			while (!m_stopThread)
			{
				try
				{
					Thread.sleep(timeout);
					if (System.currentTimeMillis() - lastu > timeout && !m_stopThread)
					{
						// This fires again on every later period until traffic resumes or the
						// tracker is stopped.
						noHBAction();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}
		}

		/**
		 * Called by incrementTotalPacketCount, so any counted packet resets the silence timer.
		 */
		public void serverMsgReceived()
		{
			lastu = System.currentTimeMillis();
		}

		public void setHBTimeout(int newtime)
		{
			timeout = newtime * 1000;
		}

		public void stopThread()
		{
			m_stopThread = true;
		}
	}

	/**
	 * Sends an APCP session request only when the session's protocol is 2.37 or later. Example:
	 * 2.41 and 3.0 qualify, 2.30 returns false and sends nothing. The request itself always states
	 * version 2.37.
	 */
	public boolean sendAPCPSessionRequest()
	{
		if ((protocolMajorVersion == 2 && protocolMinorVersion >= 37) || protocolMajorVersion >= 3)
		{
			APCPSessionRequest request;

			if (PropertyManager.getIntProperty("PROPERTY_APCP_VERSION", -1) == 0x66
					&& getAPCPSpecVer() >= 258)
			{
				request = new APCPSessionRequest(true);
			}
			else
				request = new APCPSessionRequest();
			int reserved = 0x605;
			int connectionType = 4;

			request.setConnectionType(connectionType);
			request.setMajorVersion(2);
			request.setMinorVersion(37);
			request.setProtocolType((byte) 0x9F);

			Trace.logInfo(TRACE_CONTEXT, "AvspKvmSession.sendAPCPSessionRequest()\n");
			getRequestManager().sendRequest(request);
			return true;
		}
		return false;
	}

	public void sendGetAvailableServers()
	{
		GetAvailableServersMessage message = new GetAvailableServersMessage();
		m_requestManager.sendRequest(message);
	}

	public void startSession()
	{
	}

	public int getProtocolMajorVersion()
	{
		return protocolMajorVersion;
	}

	public int getProtocolMinorVersion()
	{
		return protocolMinorVersion;
	}

	public void setProtocolVersion(int major, int minor)
	{
		protocolMajorVersion = major;
		protocolMinorVersion = minor;
	}

	/**
	 * Accepts only major versions 1 and 2 and keeps the current minor version. Any other value
	 * throws a RuntimeException.
	 */
	public void setProtocolVersion(int major)
	{
		switch (major)
		{
		case 1:
		case 2:
			protocolMajorVersion = major;
			break;
		default:
			throw new RuntimeException("Unsupported major version: " + major);
		}
	}

	/**
	 * The video setup requests and adjustments below send only while a primary request manager
	 * exists. Before connect or after cleanup they do nothing, without an error.
	 */
	public void requestVideoSetup()
	{

		if (getRequestManager() != null)
		{
			Trace.logInfo(TRACE_CONTEXT, "AVSP: Requesting video setup properties.");
			RequestVideoSetupMessage rprm = new RequestVideoSetupMessage();
			getRequestManager().sendRequest(rprm);
		}
	}

	public void setVideoFineAdjust(int value)
	{
		if (getRequestManager() != null)
		{
			SetFineAdjustMessage sfa = new SetFineAdjustMessage(value);
			getRequestManager().sendRequest(sfa);
		}
	}

	public void setVideoWidth(int value)
	{
		if (getRequestManager() != null)
		{
			SetVideoWidthMessage svw = new SetVideoWidthMessage(value);
			getRequestManager().sendRequest(svw);
		}
	}

	public void setPixelNoiseThreshold(int value)
	{
		if (getRequestManager() != null)
		{
			SetNoiseThresholdMessage snt = new SetNoiseThresholdMessage(value);
			getRequestManager().sendRequest(snt);
		}
	}

	public void setHorizontalAdjust(int value)
	{
		if (getRequestManager() != null)
		{
			SetHorizontalPositionMessage shp = new SetHorizontalPositionMessage(value);
			getRequestManager().sendRequest(shp);
		}
	}

	public void setVerticalAdjust(int value)
	{
		if (getRequestManager() != null)
		{
			SetVerticalPositionMessage svp = new SetVerticalPositionMessage(value);
			getRequestManager().sendRequest(svp);
		}
	}

	public void setVideoContrast(int value)
	{
		if (getRequestManager() != null)
		{
			SetVideoContrastMessage svc = new SetVideoContrastMessage(value);
			getRequestManager().sendRequest(svc);
		}
	}

	public void setVideoBrightness(int value)
	{
		if (getRequestManager() != null)
		{
			SetVideoBrightnessMessage svb = new SetVideoBrightnessMessage(value);
			getRequestManager().sendRequest(svb);
		}
	}

	/**
	 * The threshold value is passed through unchanged. Range checking, if any, is left to the
	 * message class.
	 */
	public void setVideoPriorityThreshold(int value)
	{
		PacketManager packetManager = getRequestManager();
		if (packetManager != null)
		{
			SetVideoPriorityMessage message = new SetVideoPriorityMessage(value);
			packetManager.sendRequest(message);
		}
	}

	public void requestScreenRefresh() throws IOException
	{
		Trace.logInfo(TRACE_CONTEXT, "AVSP Session: requesting full screen refresh.");
		PacketManager packetManager = getRequestManager();
		if (packetManager != null)
		{
			ScreenRefreshMessage message = new ScreenRefreshMessage();
			packetManager.sendRequest(message);
		}
	}

	public void requestAutoVideoAdjust() throws IOException
	{
		Trace.logInfo(TRACE_CONTEXT, "AVSP Session: requesting full screen refresh.");
		PacketManager packetManager = getRequestManager();
		if (packetManager != null)
		{
			AutoVideoAdjust message = new AutoVideoAdjust();
			packetManager.sendRequest(message);
		}
	}

	/**
	 * Sends the exclusive-mode request with the given enable flag. Whether it is granted arrives
	 * later as a server response.
	 */
	public void requestExclusiveMode(boolean enable) throws IOException
	{
		Trace.logInfo(TRACE_CONTEXT, "AVSP Session: requesting exclusive Mode.");
		PacketManager packetManager = getRequestManager();
		if (packetManager != null)
		{
			ExclusiveModeMessage message = new ExclusiveModeMessage(enable);
			packetManager.sendRequest(message);
		}
	}

	public void setMouseAccel(int value)
	{
		Trace.logInfo(TRACE_CONTEXT, "AVSP Session: sending mosue accel setting (val=" + value + ").");
		PacketManager packetManager = getRequestManager();
		if (packetManager != null)
		{
			SetMouseAccelMessage message = new SetMouseAccelMessage(value);
			packetManager.sendRequest(message);
		}
	}

	/**
	 * Sends a KVM command through the primary request manager.
	 * 
	 * @param command the command id
	 * @param property the command value
	 * @param param additional parameter to the command
	 * @return 0 when handled, 1 when the command could not be built, -1 in stall mode
	 * @throws IOException
	 */
	public int send(int command, Object property, Object param) throws IOException
	{
		int returnVal = 0;
		// Stall mode is checked before building anything, so a stalled session returns -1 for
		// every command, including ones that would only change local settings.
		if (isAppInStallMode())
			return -1;
		try
		{
			AvspPacket request = null;
			switch (command)
			{
			case 1: // power state
			{
				// Without a selected server the power command is not built, nothing is sent, and
				// the method returns 1.
				if (m_selectedServer == null)
				{
					Trace.logInfo(TRACE_CONTEXT,
							" Error: cannot send power message because selected server id is not set.");
					returnVal = 1;
				}
				else
				{
					request = new SetPowerStateMessage();
					((SetPowerStateMessage) request).setServerId(m_selectedServer);
					// Accepts either an Integer power state or another object form that the
					// message class understands.
					if (property instanceof Integer)
					{
						((SetPowerStateMessage) request).setKVMMessagePowerState(((Integer) property)
								.intValue());
					}
					else
					{
						((SetPowerStateMessage) request).setKVMMessagePowerState(property);
					}
				}
				break;
			}
			case 4: // mouse align
			{
				MouseOriginPacket mop = new MouseOriginPacket();
				request = mop;
				break;
			}
			case 5: // mouse acceleration
			{
				// Mouse acceleration is sent directly through setMouseAccel, so request stays null
				// and the common send below is skipped.
				setMouseAccel(((Integer) property).intValue());
				break;
			}
			case 6: // video enable
			{
				boolean enable = ((Boolean) property).booleanValue();
				VideoEnableRequest ver = new VideoEnableRequest(enable);
				request = ver;
				break;
			}
			case 3: // color mode
			{
				DVCColorModeMessage dvc = new DVCColorModeMessage();
				dvc.setColorEnabled(property.equals(Constants.COLOR_MODE_COLOR));
				dvc.setColorDepth(((Integer) param).intValue());
				if (!isAppliance())
				{
					// Only non-appliance sessions ask for a reference frame with the new color
					// mode. Appliances instead get a follow-up color depth query after the send.
					dvc.setReferenceFrameRequested(true);
				}
				else
				{
					dvc.setReferenceFrameRequested(false);
				}
				request = dvc;
				break;
			}
			case 7: // codec parameter
			{
				SetCodecParameterMessage scp = new SetCodecParameterMessage(((Integer) property)
						.intValue(), (String) param);
				request = scp;
				break;
			}
			case 11: // video test pattern
			{
				Trace.logInfo(TRACE_CONTEXT, "AvspKVMSession: sending Video Test Pattern");
				TestPatternMessage rs = new TestPatternMessage(((Byte) property).byteValue());
				request = rs;
				break;
			}
			case 9: // next boot select
			{
				if (property instanceof BootDeviceList)
				{
					MgmtBootDeviceSelect bd = new MgmtBootDeviceSelect((BootDeviceList) property);
					request = bd;
					Trace.logInfo(TRACE_CONTEXT, "AvspKVMSession: sending next boot select");
				}
				else
					throw new Exception("Invalid argument for Next Boot Select");
				break;
			}
			case 10: // enable mouse sync
			{
				Trace.logInfo(TRACE_CONTEXT,
						"AvspKVMSession: sending Enable Mouse Sync request");
				MouseAbsSyncRequest mouseSync = new MouseAbsSyncRequest();
				mouseSync.setEnableMouseSync((Boolean) property);
				request = mouseSync;
				break;
			}
			default:
			{
				// Unknown commands are logged and return 0, the same result as success.
				Trace.logInfo(TRACE_CONTEXT, "Warning: Unknown KVMMessage command: " + command);
				break;
			}
			}

			if (request != null && getRequestManager() != null)
			{
				getRequestManager().sendRequest(request);
			}

			if (command == 3 && isAppliance())
			{
				getColorDepth();
			}
		}
		catch (Throwable th)
		{
			throw new IOException("Unable to send KVM command due to error: " + th.getMessage());
		}

		return returnVal;
	}

	/**
	 * Sends a color-mode message with the set flag cleared, which the appliance path uses to read
	 * back the color depth after changing it.
	 */
	private void getColorDepth()
	{
		DVCColorModeMessage dvc = new DVCColorModeMessage();
		dvc.setSetCommand(false);
		if (getRequestManager() != null)
		{
			getRequestManager().sendRequest(dvc);
		}
	}

	public void sendTempCredentialsRequest()
	{
		RequestCredentialsMessage message = new RequestCredentialsMessage();
		getRequestManager().sendRequest(message);
	}

	/**
	 * Lazy getter that also subscribes the decoder to font table updates and, when DVR playback
	 * exists, to playback events, so recorded text screens are decoded too.
	 */
	public TextModeDecoder getTextModeDecoder()
	{
		if (m_textDecoder == null)
		{
			m_textDecoder = new TextModeDecoder(false);
			addVideoDecoder(m_textDecoder);
			m_textDecoder.setVideoModel(m_videoModel);
			getFontTablesContainer().addFontDataListener(m_textDecoder);
			if (dvrPlaybackSession != null)
			{
				dvrPlaybackSession.addListener(m_textDecoder);
			}
		}
		return m_textDecoder;
	}

	/**
	 * The video model goes both to the constructor and to the setter. Registration follows the
	 * text decoder: font listener, plus DVR listener when playback exists.
	 */
	public RLEVideoDecoder getRunLengthDecoder()
	{
		if (m_rleVideoDecoder == null)
		{
			m_rleVideoDecoder = new RLEVideoDecoder(m_videoModel, false);
			addVideoDecoder(m_rleVideoDecoder);
			m_rleVideoDecoder.setVideoModel(m_videoModel);
			getFontTablesContainer().addFontDataListener(m_rleVideoDecoder);
			if (dvrPlaybackSession != null)
			{
				dvrPlaybackSession.addListener(m_rleVideoDecoder);
			}
		}
		return m_rleVideoDecoder;
	}

	public VideoPacketFactory getVideoPacketFactory()
	{
		return m_videoPacketFactory;
	}

	/**
	 * Notifies AvspListener instances from the property support, then every general session
	 * listener. An object registered in both places is called twice.
	 */
	public void fireTemporaryCredentialsReceived(String username, String password)
	{
		// fire listeners at event class specific to avsp
		PropertyChangeListener[] pcla = m_propertyChangeSupport.getPropertyChangeListeners();
		for (int i = 0; i < pcla.length; i++)
		{
			if (pcla[i] instanceof AvspListener)
				((AvspListener) pcla[i]).temporaryCredentialsReceived(username, password);
		}

		// fire listeners implementing general event class that might be effected by
		// this event
		for (int i = 0; i < m_listenerList.size(); i++)
			((KvmSessionListener) m_listenerList.get(i)).temporaryCredentialsReceived(username,
					password);
	}

	/**
	 * Only AvspListener instances receive session list changes. General session listeners are not
	 * told.
	 */
	public void fireSessionListChanged(List oldList, List newList)
	{
		PropertyChangeListener[] pcla = m_propertyChangeSupport.getPropertyChangeListeners();
		for (int i = 0; i < pcla.length; i++)
		{
			if (pcla[i] instanceof AvspListener)
				((AvspListener) pcla[i]).kvmSessionListChanged(oldList, newList);
		}
	}

	/**
	 * Handles a lost connection. Closing sessions are ignored. A first loss enters restart mode,
	 * notifies listeners and calls reconnectToPort on this thread. A loss during reconnection
	 * blocks for three minutes, then gives up unless the state has changed.
	 */
	public void fireRestartConnection()
	{
		String currentSessionStatus = (String) getProperty("SESSION_STATE");
		if (currentSessionStatus.equalsIgnoreCase("CLOSING"))
		{
			Trace.logInfo(TRACE_CONTEXT, "Closing the client, no reconnection message");
			return;
		}

		Trace.logInfo(TRACE_CONTEXT, "setting reconnect from fireRestartConnection");
		setProperty("reconnect", "true");
		setStallModeState(true);

		if (currentSessionStatus.equalsIgnoreCase("RECONNECTING"))
		{
			Trace.logInfo(TRACE_CONTEXT, "already in reconnect state, what to do??");
			try
			{
				Thread.sleep(RECONNECT_TIMER_TIMEOUT);
			}
			catch (Exception e)
			{
				//no need to handle
			}
			currentSessionStatus = (String) getProperty("SESSION_STATE");
			if (!currentSessionStatus.equalsIgnoreCase("RECONNECTING"))
				return;

			Trace.logInfo(TRACE_CONTEXT, "fireRestartConnection reconnection reconTimerTask");
			setProperty("SESSION_STATE", "RECONNECT_FAILED");
			bReconnectFailed = true;
			Trace.logInfo(TRACE_CONTEXT, "reconnection stopped - timeout");
			// After the wait, the session is closed only in live mode without continuous
			// recording. Playback viewers and active recordings are left open.
			if (getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
			{
				if (dvrRecorderSession != null && dvrRecorderSession.isConinuousRecordingOn())
				{
					Trace.logInfo(TRACE_CONTEXT,
							"Continuous Recording is in progress. Do not close session");
				}
				else
				{
					fireConnectionClosed();
				}
			}
			else
			{
				Trace.logInfo(TRACE_CONTEXT, "Viewer in player mode.Do not close session");
			}

		}
		else
		{
			setRestartMode(true);

			setProperty("reconnect", "true");
			for (int i = 0; i < m_listenerList.size(); i++)
			{
				((KvmSessionListener) m_listenerList.get(i)).restartConnection(this);
			}

			reconnectToPort();
		}

	}

	/**
	 * Starts one reconnection attempt: it sets "RECONNECTING", arms a three-minute failure timer,
	 * blocks until APCP returns a primary socket or fails, then rebuilds streams and logs in again
	 * with the stored CHANNEL and PORT properties, which default to 0 and 1.
	 */
	public void reconnectToPort()
	{
		Trace.logInfo(TRACE_CONTEXT, "in reconnecttoPort");
		String currentSessionStatus = (String) getProperty("SESSION_STATE");
		if (currentSessionStatus.equalsIgnoreCase("RECONNECTING"))
		{
			return;
		}
		if (currentSessionStatus.equalsIgnoreCase("CLOSING"))
		{
			Trace.logInfo(TRACE_CONTEXT, "Closing the client, no reconnection");
			return;
		}
		setProperty("SESSION_STATE", "RECONNECTING");
		cancelInactivityTimer();
		try
		{
			ProtocolAPCP apcp = new ProtocolAPCP(m_remoteAddress, m_primaryPort, m_apcpCapabilities,
					this);
			apcp.setMajorVersion(protocolMajorVersion);
			apcp.setMinorVersion(protocolMinorVersion);
			apcp.setCiphers(prefCiphers);
			apcp.setProtocols(prefProtocols);
			isRCSocketConnReceived = false;

			// The task and timer are created only if absent. A timer left from an earlier attempt
			// keeps its original deadline.
			if (reconTimerTask == null)
			{
				reconTimerTask = new TimerTask()
				{

					public void run()
					{
						Trace.logInfo(TRACE_CONTEXT, "reconnection reconTimerTask");
						String inner = (String) getProperty("SESSION_STATE");
						if (inner != null && !inner.equalsIgnoreCase("RECONNECTING"))
							return;
						setProperty("SESSION_STATE", "RECONNECT_FAILED");
						bReconnectFailed = true;
						Trace.logInfo(TRACE_CONTEXT, "reconnection stopped - timeout");
						if (getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
						{
							if (dvrRecorderSession != null
									&& dvrRecorderSession.isConinuousRecordingOn())
							{
								Trace
										.logInfo(TRACE_CONTEXT,
												"Continuous Recording is in progress. Do not close session");
							}
							else
							{
								fireConnectionClosed();
							}
						}
						else
						{
							Trace
									.logInfo(TRACE_CONTEXT,
											"Viewer in player mode.Do not close session");
						}
					}
				};
			}
			Trace.logInfo(TRACE_CONTEXT, "reconnection bReconnectFailed::" + bReconnectFailed);
			if (this.reconnectTimer == null)
			{
				reconnectTimer = new Timer();
				reconnectTimer.schedule(this.reconTimerTask, RECONNECT_TIMER_TIMEOUT);

			}
			getPrimarySocketForReconnect(apcp);
			// bReconnectFailed is set either by a ConnectionException during the socket wait or by
			// the timer task firing, and it ends this attempt.
			if (!bReconnectFailed)
			{
				Trace.logInfo(TRACE_CONTEXT, "got a valid socket for reconnection");
				protocolMajorVersion = apcp.getMajorVersion();
				protocolMinorVersion = apcp.getMinorVersion();
				Trace.logInfo(TRACE_CONTEXT, "protocol major ver = " + protocolMajorVersion
						+ " and minor version = " + protocolMinorVersion);

				Integer chInt = getIntegerProperty("CHANNEL", new Integer(0));
				Integer portInt = getIntegerProperty("PORT", new Integer(1));

				if (m_primarySocket != null)
				{
					reconnectToPort(m_primarySocket, portInt.intValue(), chInt.intValue(), false);
				}
				else
				{
					getSocketAgain(apcp);
				}
			}
		}
		catch (Exception e)
		{

			Trace.logError(TRACE_CONTEXT, "Exception while trying to reconnect to server");
			e.printStackTrace();
		}
	}

	/**
	 * Repeats the socket wait and relogin when the first wait returned without a primary socket.
	 * Relogin errors are ignored here.
	 */
	private void getSocketAgain(ProtocolAPCP apcp)
	{
		Trace.logInfo(TRACE_CONTEXT, "in getSocketAgain");
		getPrimarySocketForReconnect(apcp);

		Trace.logInfo(TRACE_CONTEXT, "got a valid socket for reconnection");
		protocolMajorVersion = apcp.getMajorVersion();
		protocolMinorVersion = apcp.getMinorVersion();
		Trace.logInfo(TRACE_CONTEXT, "protocol major ver = " + protocolMajorVersion
				+ " and minor version = " + protocolMinorVersion);

		Integer chInt = getIntegerProperty("CHANNEL", new Integer(0));
		Integer portInt = getIntegerProperty("PORT", new Integer(1));

		try
		{
			reconnectToPort(m_primarySocket, portInt.intValue(), chInt.intValue(), false);
		}
		catch (Exception e)
		{
			//do nothing
		}
	}

	/**
	 * Requests a reconnection socket and retries until one is returned. A null socket retries at
	 * once, a ConnectionException marks the reconnection failed, and other errors wait 5 or 10
	 * seconds before retrying. A failure flag set by the timer stops the chain at its next entry.
	 */
	public void getPrimarySocketForReconnect(ProtocolAPCP apcp)
	{
		Trace.logInfo(TRACE_CONTEXT, "in get Primary socket for reconnect");
		if (bReconnectFailed)
		{
			Trace.logInfo(TRACE_CONTEXT, "Reconnection failed. Don't try again");
			return;
		}
		Trace.logInfo(TRACE_CONTEXT, "getting the primary socket for reconnection");
		try
		{
			if (apcp != null && !isRCSocketConnReceived)
			{
				m_primarySocket = apcp.getAvspPrimarySocketForReconnection(conSessionID);
				if (m_primarySocket != null)
				{
					isRCSocketConnReceived = true;
					Trace.logInfo(TRACE_CONTEXT, "got the primary socket for recon");
				}
				else
				{
					getPrimarySocketForReconnect(apcp);
				}

			}
			else
			{
				Trace.logInfo(TRACE_CONTEXT,
						"Not creating a socket because apcp == NULL and isRCSocketConnReceived = true");
			}

		}
		catch (Exception ex)
		{
			if (ex instanceof ConnectionException)
			{
				// This failure is final: later calls return at once because bReconnectFailed stays
				// true. The viewer closes only in live mode without continuous recording.
				Trace.logInfo(TRACE_CONTEXT, "Reconnect Failed.");
				setProperty("SESSION_STATE", "RECONNECT_FAILED");
				bReconnectFailed = true;
				if (getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.LIVE)
				{
					if (dvrRecorderSession != null && dvrRecorderSession.isConinuousRecordingOn())
					{
						Trace
								.logInfo(TRACE_CONTEXT,
										"Reconnect Failed.Continuous Recording is in progress. Do not close session");
					}
					else
					{
						Trace.logInfo(TRACE_CONTEXT,
								"Reconnect Failed.AVSPCloseConnection Called, stop reconnection");
						fireConnectionClosed();
					}
				}
				else
				{
					Trace
							.logInfo(TRACE_CONTEXT,
									"Reconnect Failed.Viewer in player mode.Do not close session");
				}
				return;
			}
			try
			{

				Thread.sleep(5000);
			}
			catch (Exception exe)
			{
				//no need to handle this
			}
			if (m_primarySocket == null)
			{
				isRCSocketConnReceived = false;
				try
				{
					Thread.sleep(5000);
				}
				catch (Exception exe)
				{
					//no need to handle this
				}
			}
			else

				isRCSocketConnReceived = true;

			if (!isRCSocketConnReceived)
				getPrimarySocketForReconnect(apcp);
		}
	}

	/**
	 * Also publishes a previously stored user list as SHARED_USERS_SET when
	 * CAPABILITY_USE_SESSIONID_FORCLIENTID is "ENABLE", since that list depends on this id.
	 */
	public void setConSessionID(int id)
	{
		conSessionID = id;
		if (userList != null)
		{
			String priviledge = PropertyManager.getStringProperty("CAPABILITY_USE_SESSIONID_FORCLIENTID");
			if (priviledge != null && priviledge.equalsIgnoreCase("ENABLE"))
			{
				setProperty("SHARED_USERS_SET", userList);
			}
		}
	}

	public int getConSessionID()
	{
		return conSessionID;
	}

	public void setUserList(List users)
	{
		userList = users;
	}

	public void setReconnectCredential(String un, String pw)
	{
		reconUN = un;
		reconPW = pw;
	}

	/**
	 * Keeps the inventory map and reads protocols, then AVSP, then usb_reset_available.
	 * Boolean.TRUE.equals treats a missing or null flag as false, so only an explicit true enables
	 * the USB reset capability.
	 */
	public void setInventory(HashMap<Object, Object> invMap)
	{
		functionalInventory = invMap;
		HashMap protocolsMap = (HashMap) functionalInventory.get("protocols");
		if (protocolsMap != null)
		{
			HashMap avspMap = (HashMap) protocolsMap.get("AVSP");
			if (avspMap != null)
			{
				Boolean resetEnabled = (Boolean) avspMap.get("usb_reset_available");
				if (Boolean.TRUE.equals(resetEnabled))
				{
					Trace.logInfo(TRACE_CONTEXT, "usb reset is available...");
					PropertyManager.setProperty("CAPABILITY_MOUSE_KEYBOARD_USB_RESET", "ENABLE");
				}

			}
		}
	}

	/**
	 * Rebuilds output first, then input, on the reconnected socket. It uses a request manager
	 * without trace output, swaps in a new reader, then logs in again. A ConnectException sets
	 * CONNECTION_FAILED, but the relogin below is still attempted.
	 */
	public void reconnectToPort(Socket s, int port, int channel, boolean sharedMode)
			throws Exception
	{
		Trace.logInfo(TRACE_CONTEXT, "enter reconnectToPort...");
		try
		{
			setProperty("SESSION_STATE", "RECONNECTING");
			m_primarySocket = s;
			Trace.logInfo(TRACE_CONTEXT, "before DataOutputStream");
			m_dosPrimary = new DataOutputStream(new BufferedOutputStream(m_primarySocket.getOutputStream()));
			m_requestManager = new PacketManager(m_dosPrimary)
			{

				public void sendRequest(KvmPacket packet)
				{
					if (packet instanceof AvspPacket
							&& ((AvspPacket) packet).getPacketLength() == 0)
					{
						Trace.logInfo(TRACE_CONTEXT, " Bad packet length for: "
								+ packet.getDisplayString());
					}

					super.sendRequest(packet);
				}
			};

			Trace.logInfo(TRACE_CONTEXT, "before DataInputStreamEndian");
			m_disPrimary = new DataInputStreamEndian(m_primarySocket.getInputStream(), null);
			m_disPrimary = new DataInputStream(m_disPrimary);
			if (m_mouseRequestManager != null)
			{
				m_mouseRequestManager.stopThread();
			}
			if (inputProcessor != null)
			{
				inputProcessor.stopThread();
			}
			Trace.logInfo(TRACE_CONTEXT, "before SessionInputThread");
			inputProcessor = new SessionInputThread();
			inputProcessor.start();

		}
		catch (ConnectException e)
		{
			Trace.logError(TRACE_CONTEXT, "Exception while trying to reconnect to port");
			e.printStackTrace();
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
		}

		Trace.logInfo(TRACE_CONTEXT, "before relogintoPort");

		reloginToPort(port, channel, sharedMode);
		Trace.logInfo(TRACE_CONTEXT, "exit reconnectToPort...");

	}

	/**
	 * Logs in with the reconnection credentials and a new client random, which is also republished
	 * as CLIENT_RANDOM, so the video channel authentication that follows uses the new value.
	 */
	public void reloginToPort(int channel, int portNumber, boolean sharedMode) throws IOException,
			Exception
	{
		Trace.logInfo(TRACE_CONTEXT, "relogintoport");

		Trace.logInfo(TRACE_CONTEXT, "re-Login...");
		try
		{
			UserLoginRequest request = new UserLoginRequest(this.protocolMajorVersion,
					this.protocolMinorVersion);
			request.setCredentials(reconUN, reconPW);
			request.setShareMode(0);
			request.setPortId(channel);

			request.setChannelId(2);
			m_clientRandomNumber = (int) (Math.random() * 10000000);
			request.setClientRandom(m_clientRandomNumber);
			request.setShareMode(sharedMode ? 1 : 0);
			PropertyManager.setSilentProperty("CLIENT_RANDOM", m_clientRandomNumber);
			if (m_requestManager != null)
				getRequestManager().sendRequest(request);
			else
			{
				m_requestManager = new PacketManager(m_dosPrimary)
				{
					public void sendRequest(KvmPacket packet)
					{
						if (packet instanceof AvspPacket
								&& ((AvspPacket) packet).getPacketLength() == 0)
						{
							Trace.logInfo(TRACE_CONTEXT, " Bad packet length for: "
									+ packet.getDisplayString());
						}

						super.sendRequest(packet);
					}
				};
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Forced restart after missing server heartbeats. It ignores closing or reconnecting sessions,
	 * runs cleanup while the state is not yet "RECONNECTING" so everything is really torn down,
	 * and restarts only if no earlier reconnection has failed.
	 */
	public void forceconRestart()
	{
		Trace.logInfo(TRACE_CONTEXT, "in force restart");
		String currentSessionStatus = (String) getProperty("SESSION_STATE");
		if (currentSessionStatus.equalsIgnoreCase("CLOSING"))
		{
			Trace.logInfo(TRACE_CONTEXT, "Closing the client, no reconnection message");
			return;
		}
		if (currentSessionStatus.equalsIgnoreCase("RECONNECTING"))
		{
			return;
		}
		try
		{
			// close the connection first, then restart unless reconnection already failed
			Trace.logInfo(TRACE_CONTEXT, "Calling cleanup from forceRestart");
			cleanup();
			if (!bReconnectFailed)
				fireRestartConnection();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean bReconnectFailed = false;

	/**
	 * Besides counting, this refreshes the server heartbeat tracker, so received packets count as
	 * proof that the server is alive.
	 */
	public void incrementTotalPacketCount()
	{
		totalPacketCount++;
		updateHBTimer();
		if (totalPacketCount > limit)
		{
			totalPacketCount = 1;
		}
	}

	public long getTotalPacketCount()
	{
		return totalPacketCount;
	}

	public void updateHBTimer()
	{
		if (hbTracker != null)
		{
			hbTracker.serverMsgReceived();
		}
	}

	private Timer inactiveTimer = null;

	private TimerTask inactiveTimerTask = null;

	private final long INACTIVITY_TIMER_TIMEOUT = 60000;

	/**
	 * Arms a one-shot 60-second timer that runs cleanup and then fireRestartConnection. Repeated
	 * calls while it is pending do not reschedule it.
	 */
	public void setInactivityTimer()
	{
		if (inactiveTimerTask == null)
		{
			inactiveTimerTask = new TimerTask()
			{
				public void run()
				{
					try
					{
						// close the connection first, then restart it
						cleanup();
					}
					catch (Exception ex)
					{
						//no need to handle this
					}
					fireRestartConnection();
				}
			};
		}
		if (inactiveTimer == null)
		{
			Trace.logInfo(TRACE_CONTEXT, "start inactivity timer");
			inactiveTimer = new Timer();
			inactiveTimer.schedule(this.inactiveTimerTask, INACTIVITY_TIMER_TIMEOUT);

		}
	}

	/**
	 * A cancelled Timer cannot be reused, so both references are cleared and setInactivityTimer
	 * builds new ones next time.
	 */
	public void cancelInactivityTimer()
	{
		Trace.logInfo(TRACE_CONTEXT, "cancel inactivity timer");
		if (inactiveTimer != null)
		{
			inactiveTimer.cancel();
			inactiveTimer = null;
		}
		if (inactiveTimerTask != null)
		{
			inactiveTimerTask.cancel();
			inactiveTimerTask = null;
		}
	}

	/**
	 * The state is set to "CLOSING" before the message goes out. When the server then drops the
	 * sockets, the input threads and fireRestartConnection take the close path instead of
	 * reconnecting.
	 */
	public void sendCloseSessionMessage()
	{
		setProperty("SESSION_STATE", "CLOSING");
		CloseConnectionMessage ccm = new CloseConnectionMessage(this.getConSessionID());
		if (getRequestManager() != null)
		{
			getRequestManager().sendRequest(ccm);
		}
		if (m_requestManager2 != null)
		{
			m_requestManager2.sendRequest(ccm);
		}
	}

	public void sendNextBootRequest()
	{
		MgmtSessionRequest request = new MgmtSessionRequest();
		getRequestManager().sendRequest(request);
	}

	protected DVRPlaybackSession dvrPlaybackSession;

	protected DVRPlayerSessionController dvrPlayerSessionController;

	protected DVRRecorderSession dvrRecorderSession;

	private DVRPlayerVideoPacketFactory m_DVRVideoPacketFactory;

	public VideoPlayerSession getVideoPlayerSession()
	{
		return dvrPlayerSessionController;
	}

	public DVRPlaybackSession getDVRPlaybackSession()
	{
		return dvrPlaybackSession;
	}

	public VideoRecorderSession getVideoRecorderSession()
	{
		return dvrRecorderSession;
	}

	/**
	 * Built on first request and kept, unlike m_videoPacketFactory, which is created with the
	 * session.
	 */
	public VideoPacketFactory getDVRPlayerVideoPacketFactory()
	{
		if (m_DVRVideoPacketFactory == null)
		{
			m_DVRVideoPacketFactory = new DVRPlayerVideoPacketFactory(this);
		}
		return m_DVRVideoPacketFactory;
	}

	/**
	 * Activates the run-length decoder.
	 */
	public void setRLEDecoderActive()
	{
		getRunLengthDecoder().setActive();
	}

	/**
	 * The method is used to process the Font Table Message
	 */
	public void processFontTableMessage(FontTableMessage message)
	{
		getFontTablesContainer().processFontTableMessage(message);
	}

	/**
	 * This is used to set the color palette
	 */
	public void setColorPalette(int[] colors)
	{
		// Each getter creates and registers its decoder if it is absent, so setting a palette
		// creates both the text and RLE decoders.
		getTextModeDecoder().setColorPalette(colors);
		getRunLengthDecoder().setColorPalette(colors);
	}

	/**
	 * Sets the shared mode for the session.
	 */
	public void setSharedMode(boolean sessionSharedMode)
	{
		this.bSharedMode = sessionSharedMode;
	}

	private boolean bSharedMode = false;

	public boolean isSharedMode()
	{
		return bSharedMode;
	}

	private boolean bStealthMode = false;

	/**
	 * Filled lazily by getSmartCardSession, and reset to null when loading the class by reflection
	 * fails.
	 */
	private SmartCardSession m_smartCardSesssion = null;

	private boolean proxyMode = false;

	public void setStealthMode(boolean sessionStealthMode)
	{
		this.bStealthMode = sessionStealthMode;
	}

	public boolean isStealthMode()
	{
		return bStealthMode;
	}
}

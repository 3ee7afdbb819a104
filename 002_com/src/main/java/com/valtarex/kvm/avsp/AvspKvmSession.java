/*
 * Runs one client session of a KVM protocol. It opens a control connection through ProtocolAPCP,
 * SSL or a supplied socket, and sends a UserLoginRequest. It then starts SessionInputThread, which
 * reads control packets and hands each one to the session agents and to ResponseHandler.
 * openVideoConnection later opens a second socket, authenticates it with the client and appliance
 * random numbers, and starts VideoInputThread, while notifyVideoPacketReceived sends video
 * acknowledgements back. Outgoing packets go through PacketManager instances that the connect
 * methods replace, and state is published as properties such as SESSION_STATE. closeConnection
 * tears everything down, and processFile replays a recorded stream instead of using the network.
 */
package com.valtarex.kvm.avsp;

import com.valtarex.kvm.aspeed.jpg.ASpeedDecoder;
import com.valtarex.kvm.avsp.message.AutoVideoAdjust;
import com.valtarex.kvm.avsp.message.AvspPacket;
import com.valtarex.kvm.avsp.message.DVCColorModeMessage;
import com.valtarex.kvm.avsp.message.FocusControlMessage;
import com.valtarex.kvm.avsp.message.GetAvailableServersMessage;
import com.valtarex.kvm.avsp.message.KeepAliveRequest;
import com.valtarex.kvm.avsp.message.KeyboardLEDRequest;
import com.valtarex.kvm.avsp.message.MouseOriginPacket;
import com.valtarex.kvm.avsp.message.PacketReceiver;
import com.valtarex.kvm.avsp.message.RequestCredentialsMessage;
import com.valtarex.kvm.avsp.message.RequestVideoSetupMessage;
import com.valtarex.kvm.avsp.message.ScreenRefreshMessage;
import com.valtarex.kvm.avsp.message.SetDisplayAreaRequest;
import com.valtarex.kvm.avsp.message.SetFineAdjustMessage;
import com.valtarex.kvm.avsp.message.SetHorizontalPositionMessage;
import com.valtarex.kvm.avsp.message.SetMouseAccelMessage;
import com.valtarex.kvm.avsp.message.SetNoiseThresholdMessage;
import com.valtarex.kvm.avsp.message.SetPowerStateMessage;
import com.valtarex.kvm.avsp.message.SetScaleModeOnetoOne;
import com.valtarex.kvm.avsp.message.SetVerticalPositionMessage;
import com.valtarex.kvm.avsp.message.SetVideoBrightnessMessage;
import com.valtarex.kvm.avsp.message.SetVideoContrastMessage;
import com.valtarex.kvm.avsp.message.SetVideoPriorityMessage;
import com.valtarex.kvm.avsp.message.SetVideoTransmitLimitMessage;
import com.valtarex.kvm.avsp.message.SharingResponseMessage;
import com.valtarex.kvm.avsp.message.TestPatternMessage;
import com.valtarex.kvm.avsp.message.UserLoginRequest;
import com.valtarex.kvm.avsp.message.VideoAcknowledgeRequest;
import com.valtarex.kvm.avsp.message.VideoChannelAuthenticationRequest;
import com.valtarex.kvm.avsp.message.VideoEnableRequest;
import com.valtarex.kvm.avsp.ui.AvspKvmSessionUI;
import com.valtarex.kvm.base.AbstractKvmSession;
import com.valtarex.kvm.base.KVMMessages;
import com.valtarex.kvm.base.KeyboardSupport;
import com.valtarex.kvm.base.SwingKeyboardSupport;
import com.valtarex.kvm.base.TiledIntegerBasedVideoModel;
import com.valtarex.kvm.base.VideoPacketFactory;
import com.valtarex.kvm.base.VideoPanel;
import com.valtarex.kvm.base.VirtualKeyboard;
import com.valtarex.kvm.base.VirtualMouse;
import com.valtarex.kvm.base.io.DataInputStreamEndian;
import com.valtarex.kvm.base.io.LogableInputStream;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.kvm.base.protocol.MousePacketManager;
import com.valtarex.kvm.base.protocol.NoOpMousePacketManager;
import com.valtarex.kvm.base.protocol.PacketManager;
import com.valtarex.kvm.base.ui.KvmSessionUI;
import com.valtarex.kvm.base.util.SSLHelper;
import com.valtarex.kvm.dvc7.Dvc15PacketDecoder;
import com.valtarex.kvm.dvc7.Dvc7GrayToRGBDecoder;
import com.valtarex.kvm.dvc7.Dvc7ToRGBDecoder;
import com.valtarex.kvm.nativekeyboard.NativeKVM;
import com.valtarex.kvm.nativekeyboard.NativeKeyboard;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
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
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.Socket;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Builds on AbstractKvmSession for the video model, debug log, session agents and generic
 * properties. It also implements PropertyChangeListener so that a SAVE_SESSION event with the
 * value "AVSP" can start writing a session log file.
 */
public class AvspKvmSession extends AbstractKvmSession implements PropertyChangeListener
{
    public static final String           CTXT                      = "AVSPKVMSession";

    /**
     * Passed as the last constructor argument to every MousePacketManager this class creates,
     * together with a value of 10; what the two values mean is decided inside MousePacketManager.
     */
    public static final int           MAX_UNACKD_MOUSE_PACKET_COUNT  =  -1;

    /**
     * video encoding: AVSP
     */
    public static final int			  ENCODING_AVSP             =  1;

    /**
     * video encoding: DVC7
     */
    public static final int			  ENCODING_DVC7             =  2;

    /**
    * video encoding: DVC15
    */
    public static final int			  ENCODING_DVC15            =  3;


    /**
     * Property key written by replaceKeyboard: TRUE after the native keyboard takes over, FALSE on
     * every other outcome. It is first set to null, so each write starts from a different old
     * value.
     */
    public static final String           SINGLE_CURSOR_ENABLE      = "SINGLE_CURSOR_ENABLE";

    /**
     * property key for setting the session to be view only
     */
    public static final String           PROPERTY_VIEW_ONLY        = "View Only";

    /**
     * Property key for saving the session
     */
    public static final String          SAVE_SESSION               = "saveSession";

    //for logging purposes
    protected boolean     m_isLoggingEnabled = true;
    /**
     * When true and APCP is not requested, connectSSLSocket builds the socket through SSLHelper
     * instead of configuring its own SSLContext and trust manager.
     */
    protected boolean     m_useAVRChiphers = false;

    /**
     * Static, so it is shared by every session in the process. setVideoLogStream sets it. While it
     * is true, connectToRip and setVideoPacketStreams wrap their incoming streams in
     * LogableInputStream.
     */
    public static boolean m_logVideo  = false;
    /**
     * Set by processFile. While true, openVideoConnection does nothing, video acknowledgements are
     * counted but not sent, and closeConnection first waits for the decoder to consume its queued
     * input.
     */
    public  boolean m_processingFile  = false;

    /**
     * Default control port. The APCP branch of connectOnSocket overwrites both ports with the port
     * of the socket it is given.
     */
    public static final int DEFAULT_PRIMARY_PORT   = 2068;
    public static final int DEFAULT_SECONDARY_PORT = 8192;
    /**
     * Receive buffer size requested for a directly opened video socket. APCP video sockets keep
     * whatever buffer ProtocolAPCP gave them.
     */
    private static final int INPUT_BUFFER_SIZE = 32768;

    public static final String SHARED_USERS = "SHARED_USERS";

    /**
     * Drawn once per session. Because Math.random() is below 1, the cast gives a value from 0 to
     * 9,999,999. It is sent in the login requests and again in the video channel authentication
     * request.
     */
    protected int                 m_clientRandomNumber  = (int)(Math.random() * 10000000);
    /**
     * Must be stored through setApplianceRandomNumber before openVideoConnection runs, because
     * that method copies it into the VideoChannelAuthenticationRequest; until then it holds 0.
     */
    protected int                 m_applianceRandomNumber;

    protected KeepAliveThread     keepAliveThread;

    /**
     * The primary socket carries the control channel, which is read through m_disVideo and written
     * through m_dosVideo. The secondary socket carries video, through m_videoInputStream and
     * m_videoOutputStream.
     */
    protected Socket              m_primarySocket;
    protected Socket              m_secondarySocket;

    /**
     * Control-channel streams. SessionInputThread reads m_disVideo, and m_requestManager and every
     * MousePacketManager write to m_dosVideo.
     */
    protected DataOutputStream    m_dosVideo;
    protected DataInputStream     m_disVideo;
    /**
     * Video-channel streams, created by setVideoPacketStreams. VideoInputThread reads the input,
     * and m_requestManager2 writes the output.
     */
    protected DataOutputStream    m_videoOutputStream;
    protected DataInputStream     m_videoInputStream;

    protected SessionInputThread  inputProcessor;

    protected String              m_userName            = "";
    protected String              m_password            = "";
    protected int                 m_primaryPort         = DEFAULT_PRIMARY_PORT;
    protected int                 m_secondaryPort       = DEFAULT_SECONDARY_PORT;
    protected int                 m_secondaryPortTimeout= 8000;
    protected VideoInputThread    m_videoInputThread;
    protected boolean             m_videoOverSSL        = false;
    protected int                 m_videoEncoding       = ENCODING_DVC15;

    /**
     * Video packets received since the last acknowledgement was queued. notifyVideoPacketReceived
     * acknowledges once this reaches m_videoAckTrigger; the default of 1 acknowledges every
     * packet.
     */
    protected int                 m_unacknowledgedPacketCount = 0;
    protected int                 m_videoAckTrigger     = 1;

    /**
     * m_requestManager writes to the control channel and is what getRequestManager returns.
     * m_requestManager2 writes to the video channel and exists only after openVideoConnection.
     */
    protected PacketManager       m_requestManager;
    protected PacketManager       m_requestManager2;
    /**
     * Starts as a no-op manager so that mouse code has an object before any connection.
     * connectToRip, connectToPort and startVideo replace it with a real one on m_dosVideo, and
     * closeConnection sets it to null.
     */
    protected MousePacketManager  m_mouseRequestManager = new NoOpMousePacketManager();

    protected int                 m_mouseButtonState;

    /**
     * Version offered to ProtocolAPCP. updateProtocolVersion replaces it with the version the APCP
     * exchange reports. A major version of 2 or more selects the newer UserLoginRequest form.
     */
    protected int                 protocolMajorVersion = 2;
    protected int                 protocolMinorVersion = 34;

    protected AvspKvmSessionUI    m_kvmSessionUI;
    AvspVirtualKeyboard           m_virtualKeyBoard;
    AvspVirtualMouse              m_virtualMouse;
    String                        m_remoteAddress;
    public  int                   m_hostPort;
    protected VideoPacketFactory  m_videoPacketFactory = new AVSPVideoPacketFactory(this);

    /**
     * AVSP-specific properties kept apart from the base class property store; setAVSPProperty and
     * getAVSPProperty are its only readers and writers here.
     */
    protected HashMap             m_propertyList      = new HashMap();
    protected PropertyChangeSupport m_propertyChangeSupport;

    /**
     * Control and video streams each get their own PacketReceiver. Only the control receiver has
     * its input format changed, by processFile, from the header of a recorded file.
     */
    protected ResponseHandler     m_responseHandler = new ResponseHandler(this);
    protected PacketReceiver      m_controlStreamPacketReceiver = new PacketReceiver(this);
    protected PacketReceiver      m_videoStreamPacketReceiver   = new PacketReceiver(this);
    /**
     * Capability value handed to every ProtocolAPCP instance this class creates.
     */
    protected int                 m_apcpCapabilities = 0x05;
    protected boolean             m_apcpEnabled = false;

    protected boolean             m_useSSLV3 = false;

    /**
     * Hexadecimal text of the expected server RSA modulus (key 1) and public exponent (key 2).
     * They are compared only when m_validateServerCertificate is true.
     */
    protected String              m_serverPublicKey1 = null;
    protected String              m_serverPublicKey2 = null;

    /**
     * Server id that send needs for command 1; while it is null, a power command is refused and
     * send returns 1.
     */
    protected String              m_selectedServer;

    protected boolean             m_validateServerCertificate = false;

    /**
     * Decoders registered with the base session in the constructor. The ASpeed decoder is instead
     * created and registered on first use by getASpeedDecoder.
     */
    private Dvc7ToRGBDecoder      m_dvc7Decoder   = new Dvc7ToRGBDecoder();
    private Dvc7GrayToRGBDecoder  m_dvc7grayDecoder   = new Dvc7GrayToRGBDecoder();
    private Dvc15PacketDecoder    m_dvc15Decoder  = new Dvc15PacketDecoder();
    private ASpeedDecoder         m_aspeedDecoder;
    private TextModeDecoder       m_textDecoder     = new TextModeDecoder();
    private RLEVideoDecoder       m_rleVideoDecoder = new RLEVideoDecoder();
    private FontTablesContainer   m_fontTablesContainer = new FontTablesContainer();
    /**
     * A single acknowledgement packet reused for every acknowledgement. While an earlier send of
     * it is still pending, new counts are added to it instead of queuing another packet.
     */
    private final VideoAcknowledgeRequest m_videoAcknowledgeRequest = new VideoAcknowledgeRequest(0);

    /**
     * Non-null only when the "packetTrace" system property names a file and is not "0". Each
     * PacketManager created here then writes one line per outgoing packet to it.
     */
    protected PrintStream         m_packetTrace;

    //--------------------------------------------------------------------------

    public AvspKvmSession(Component parent)
    {
        // Any setup failure is rethrown unchecked, with the original exception as its cause, so
        // callers only have to deal with runtime exceptions.
        try
        {
            // Separate try so that a trace file that cannot be opened only disables tracing and
            // does not stop the session from being built.
            try
            {
                String packetTraceFile = System.getProperty("packetTrace");
                if(packetTraceFile != null && !packetTraceFile.equalsIgnoreCase("0"))
                {
                    File logFile = new File(packetTraceFile);
                    m_packetTrace = new PrintStream(new FileOutputStream(logFile));
                    System.out.println(" Packet log written to: " + logFile.getAbsolutePath());
                }
            }
            catch(Throwable t){
                // If setting up the packet trace fails just don't do packet trace.
            }

            // The shared video model has to exist before the decoders below receive it through
            // setVideoModel.
            m_videoModel = new TiledIntegerBasedVideoModel();

            m_videoDecoderSession = new AVSPVideoDecoderSession(this);

            m_propertyChangeSupport = new PropertyChangeSupport(this);
            // The session starts at INITIALIZING. The connect methods move it to CONNECTING, and
            // then to RUNNING through startVideo or to CONNECTION_FAILED.
            setProperty("SESSION_STATE", "INITIALIZING");

            m_virtualMouse = new AvspVirtualMouse(this);
            m_virtualKeyBoard = new AvspVirtualKeyboard(this);

            addVideoDecoder(m_dvc15Decoder);
            addVideoDecoder(m_dvc7Decoder);
            addVideoDecoder(m_dvc7grayDecoder);
            addVideoDecoder(m_textDecoder);
            addVideoDecoder(m_rleVideoDecoder);

            m_dvc7Decoder.setVideoModel(m_videoModel);
            m_dvc15Decoder.setVideoModel(m_videoModel);
            m_dvc7grayDecoder.setVideoModel(m_videoModel);
            m_rleVideoDecoder.setVideoModel(m_videoModel);
            // Font data feeds both the text-mode decoder and the run-length decoder, so both learn
            // of changes to the font tables.
            m_fontTablesContainer.addFontDataListener(m_textDecoder);
            m_fontTablesContainer.addFontDataListener(m_rleVideoDecoder);

            {
                // Setting the system property autoEOF to "1" (any case) switches the video model
                // to detect the end of a frame by itself.
                String autoEOF = System.getProperty("autoEOF");
                if (autoEOF != null && autoEOF.equalsIgnoreCase("1"))
                {
                    m_videoModel.setAutoDetectEndOfFrame(true);
                }
            }
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Stops the decoder session, drops the decoder references, shuts down the text and run-length
     * decoders (null-checked, since shutdown may run twice), then lets the base class finish.
     * After this the decoder getters return null, except getASpeedDecoder, which would build a new
     * decoder.
     */
    public void shutdown()
    {
        m_videoDecoderSession.stopSession();

        m_aspeedDecoder = null;
        m_dvc15Decoder = null;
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

    public Dvc7ToRGBDecoder getDvc7Decoder()
    {
        return m_dvc7Decoder;
    }

    public Dvc7GrayToRGBDecoder getDvc7GrayDecoder()
    {
        return m_dvc7grayDecoder;
    }

    public Dvc15PacketDecoder getDvc15Decoder()
    {
        return m_dvc15Decoder;
    }

    public FontTablesContainer getFontTablesContainer()
    {
        return m_fontTablesContainer;
    }

    /**
     * Lazy creation: the first call builds the ASpeed decoder and registers it with the session,
     * and later calls return the same instance until shutdown clears it.
     */
    public ASpeedDecoder getASpeedDecoder()
    {
        if(m_aspeedDecoder == null)
        {
            m_aspeedDecoder = new ASpeedDecoder();
            addVideoDecoder(m_aspeedDecoder);
        }
        return m_aspeedDecoder;
    }

    public void setAPCPEnabled(boolean val)
    {
        m_apcpEnabled = val;
    }

    public void setUseSSLV3(boolean val)
    {
        m_useSSLV3 = val;
    }

    public void setVideoOverSSL(boolean videoOverSSL)
    {
        m_videoOverSSL =  videoOverSSL;
    }

    public void setVideoEncoding(int videoEncoding)
    {
        m_videoEncoding =  videoEncoding;
    }

    public void setValidateServerCertificate(boolean val)
    {
        m_validateServerCertificate = val;
    }

    /**
     * mod is the modulus and rsa the public exponent, both as hexadecimal text. checkServerTrusted
     * trims them and parses them in base 16, so " 010001 " becomes 65537.
     */
    public void setServerPublicKey(String mod, String rsa)
    {
        m_serverPublicKey1 = mod;
        m_serverPublicKey2 = rsa;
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

    public void setAPCPCapabilities(int caps)
    {
        m_apcpCapabilities = caps;
    }

    public int getAPCPCapabilities()
    {
        return m_apcpCapabilities;
    }

    public void addListener(AvspListener listener)
    {
        m_propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removeListener(AvspListener listener)
    {
        m_propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * HashMap.put returns the previous value, which becomes the old value of the event.
     * PropertyChangeSupport skips the event when old and new are equal and non-null, so storing 5
     * twice under one key notifies listeners only once.
     */
    public void setAVSPProperty(String propertyKey, Object value)
    {
        Object oldValue = m_propertyList.put(propertyKey, value);
        m_propertyChangeSupport.firePropertyChange(propertyKey, oldValue, value);
    }

    public Object getAVSPProperty(String propertyKey)
    {
        return m_propertyList.get(propertyKey);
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
     * Always goes through ProtocolAPCP on the primary port. Any failure, checked or not, is
     * printed and rethrown as an IOException that carries only the message.
     */
    public void connect(String avspAddress) throws IOException
    {
        try
        {
            m_remoteAddress = avspAddress;
            setProperty("SESSION_STATE", "CONNECTING");

            // Create port access socket.
            ProtocolAPCP apcp = new ProtocolAPCP(avspAddress, m_primaryPort, m_apcpCapabilities, this);
            apcp.setMajorVersion(protocolMajorVersion);
            apcp.setMinorVersion(protocolMinorVersion);

            // Once the APCP exchange has finished, ProtocolAPCP hands over the control socket;
            // everything after this talks the session protocol over it.
            m_primarySocket = apcp.getAvspPrimarySocket();

            // Setup the streams before doing the user login.
            setIOStreams(m_primarySocket.getInputStream(), m_primarySocket.getOutputStream());

            // Update the protocol version from the versions returned by the server.
            updateProtocolVersion(apcp);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Wraps the given streams, creates the control PacketManager, starts SessionInputThread and
     * sends a login without port or channel ids. connect uses it for a socket, and processFile
     * uses it for a recorded file, where os is a temporary file.
     */
    protected void setIOStreams(InputStream is, OutputStream os) throws IOException
    {
        // Configure the input/output streams.
        m_disVideo  = new DataInputStream(is);
        m_dosVideo  = new DataOutputStream(os);

        // Create the packet manager which is responsible for putting requests on the stream.
        m_requestManager = new PacketManager(this, m_dosVideo)
        {
            // Adds tracing before the normal send: packet id in hex, display name and total
            // length. An AvspPacket whose length is 0 is only reported in the debug log and is
            // still sent.
            public void sendRequest(KvmPacket request)
            {
                if(m_packetTrace != null)
                {
                    m_packetTrace.println(" Primary >>> packet type( 0x" + Integer.toHexString(request.getPacketId()) + ") name (" + request.getDisplayString() + ") of length (" + request.getTotalLength() + ").");
                }

                if(request instanceof AvspPacket && ((AvspPacket)request).getPacketLength() == 0)
                {
                    getDebugLog().println(" Bad packet length for: " + request.getDisplayString());
                }

                super.sendRequest(request);
            }
        };

        // Create a new thread for receiving server responses.
        inputProcessor = new SessionInputThread();
        // The reader thread is started before the login is sent, so the reply to the login is read
        // by a thread that is already running.
        inputProcessor.start();

        // Initiate the user login.
        UserLoginRequest loginRequest = new UserLoginRequest(protocolMajorVersion >= 2);
        loginRequest.setCredentials(m_userName, m_password);
        loginRequest.setShareMode(0);
        getRequestManager().sendRequest(loginRequest);

        fireSessionRunning();
    }

    /**
     * Opens the control socket by APCP or SSL, replaces the control and mouse managers (stopping
     * the old ones first), then leaves the login and the start of the reader thread to
     * reconnectToRip.
     */
    public void connectToRip(String avspAddress, String ripId, int channelNumber, boolean apcp, boolean sharing)
            throws IOException,
            Exception
    {
        m_remoteAddress = avspAddress;

        // Initialize the primary socket.
        m_primarySocket = connectSSLSocket(m_remoteAddress, m_primaryPort, apcp);
        // Receive buffer of 8192 bytes for the control socket on this path; the video socket asks
        // for INPUT_BUFFER_SIZE instead.
        m_primarySocket.setReceiveBufferSize(8192);

        InputStream inputStream = m_primarySocket.getInputStream();
        if(m_logVideo)
        {
            inputStream = new LogableInputStream(inputStream);
        }
        m_disVideo = new DataInputStream(m_disVideo);
        m_disVideo = new DataInputStreamEndian(inputStream, m_primarySocket);
        // Output is buffered, so bytes reach the socket only when the writing PacketManager
        // flushes the stream.
        m_dosVideo = new DataOutputStream(new BufferedOutputStream(m_primarySocket.getOutputStream()));

        // The old manager thread is stopped before the field is replaced, so only one manager is
        // left writing to the control stream.
        if (m_requestManager != null)
        {
            m_requestManager.stopThread();
        }
        // Create the packet manager which is responsible for putting requests on the stream.
        m_requestManager = new PacketManager(this, m_dosVideo)
        {
            @Override
            public void sendRequest(KvmPacket request)
            {
                if(m_packetTrace != null)
                {
                    m_packetTrace.println(" Primary >>> packet type( 0x" + Integer.toHexString(request.getPacketId()) + ") name (" + request.getDisplayString() + ") of length (" + request.getTotalLength() + ").");
                }

                if(request instanceof AvspPacket && ((AvspPacket)request).getPacketLength() == 0)
                {
                    getDebugLog().println(" Bad packet length for: " + request.getDisplayString());
                }

                super.sendRequest(request);
            }
        };

        if (m_mouseRequestManager != null)
        {
            m_mouseRequestManager.stopThread();
        }
        m_mouseRequestManager = new MousePacketManager(this, m_dosVideo, 10, MAX_UNACKD_MOUSE_PACKET_COUNT);

        reconnectToRip(ripId, channelNumber, sharing);
    }

    /**
     * Sends a login that names the rip id, channel, client random and share mode, then restarts
     * the reader. stopThread only sets a flag, so the old reader ends after its current receive
     * returns.
     */
    public void reconnectToRip(String ripId, int channelNumber, boolean sharing)
            throws IOException
    {
        // Initiate the user login.
        UserLoginRequest loginRequest = new UserLoginRequest(protocolMajorVersion >= 2);
        loginRequest.setCredentials(m_userName, m_password);
        loginRequest.setRipId(ripId);
        loginRequest.setChannelId(channelNumber);

        loginRequest.setShareMode(0);
        loginRequest.setClientRandom(m_clientRandomNumber);
        // The last setShareMode call decides the value: 1 when sharing is requested, otherwise 0.
        loginRequest.setShareMode(sharing ? 1 : 0);

        getRequestManager().sendRequest(loginRequest);

        if (inputProcessor != null)
        {
            inputProcessor.stopThread();
        }
        // Create a new thread for receiving server responses.
        inputProcessor = new SessionInputThread();
        inputProcessor.start();
    }

    /**
     * Sets APCP mode, opens the control socket by APCP or direct SSL, then hands it to
     * connectToPort. Failures are logged and turned into SESSION_STATE CONNECTION_FAILED instead
     * of being thrown, so callers must watch that property.
     */
    public void connectToPort(String applianceAddress, int portNumber, int channelNumber, boolean apcp, boolean sharing)
            throws Exception
    {
        try
        {
            setAPCPEnabled(apcp);
            setProperty("SESSION_STATE", "CONNECTING");
            m_remoteAddress = applianceAddress;

            if(apcp)
            {
                // Create port access socket.
                ProtocolAPCP apcpInterface = new ProtocolAPCP(m_remoteAddress, m_primaryPort, m_apcpCapabilities, this);
                apcpInterface.setMajorVersion(protocolMajorVersion);
                apcpInterface.setMinorVersion(protocolMinorVersion);

                m_primarySocket = apcpInterface.getAvspPrimarySocket();
                updateProtocolVersion(apcpInterface);
            }
            else
            {
                m_primarySocket = connectSSLSocket(m_remoteAddress, m_primaryPort, apcp);
            }

            connectToPort(m_primarySocket, portNumber, channelNumber, sharing);
        }
        catch(ConnectException ce)
        {
            getDebugLog().println(" Connection failed with exception: " + ce.getMessage());
            setProperty("SESSION_STATE", "CONNECTION_FAILED");
        }
        catch(Throwable t)
        {
            getDebugLog().println(" Connection failed.");
            setProperty("SESSION_STATE", "CONNECTION_FAILED");
        }
    }

    /**
     * With apcp true, the given socket is used only for its remote address and port: both ports
     * are set to that port and a fresh APCP socket replaces it. With apcp false, the socket is
     * used as it is.
     */
    public void connectOnSocket(Socket applianceSocket, int portNumber, int channelNumber, boolean apcp, boolean sharing)
            throws Exception
    {
        // A null socket is rejected at once, before any state is changed.
        if(applianceSocket == null)
        {
            throw new RuntimeException("null socket specified.");
        }

        try
        {
            m_apcpEnabled = apcp;
            if(m_apcpEnabled)
            {
                m_remoteAddress = applianceSocket.getInetAddress().getHostAddress();
                m_primaryPort = applianceSocket.getPort();
                m_secondaryPort = applianceSocket.getPort();

                // Create port access socket.
                ProtocolAPCP apcpInterface = new ProtocolAPCP(m_remoteAddress, m_primaryPort, m_apcpCapabilities, this);
                apcpInterface.setMajorVersion(protocolMajorVersion);
                apcpInterface.setMinorVersion(protocolMinorVersion);
                applianceSocket = apcpInterface.getAvspPrimarySocket();
            }

            connectToPort(applianceSocket, portNumber, channelNumber, sharing);
        }
        catch(ConnectException ce)
        {
            ce.printStackTrace();
            setProperty("SESSION_STATE", "CONNECTION_FAILED");
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            setProperty("SESSION_STATE", "CONNECTION_FAILED");
        }
    }

    /**
     * Builds the control streams on the given socket, replaces the control and mouse managers,
     * restarts SessionInputThread and then logs in. The endian stream gets a null socket here,
     * unlike the connectToRip path.
     */
    public void connectToPort(Socket applianceSocket, int portNumber, int channelNumber, boolean sharing)
            throws Exception
    {
        try
        {
            setProperty("SESSION_STATE", "CONNECTING");
            m_primarySocket = applianceSocket;
            // The input is wrapped twice: first in DataInputStreamEndian, then in a plain
            // DataInputStream that becomes m_disVideo for SessionInputThread.
            InputStream inputStream = new DataInputStreamEndian(m_primarySocket.getInputStream(), null);
            m_disVideo = new DataInputStream(inputStream);
            m_dosVideo = new DataOutputStream(new BufferedOutputStream(m_primarySocket.getOutputStream()));

            // Create the packet manager which is responsible for putting requests on the stream.
            m_requestManager = new PacketManager(this, m_dosVideo)
            {
                @Override
                public void sendRequest(KvmPacket request)
                {
                    if(m_packetTrace != null)
                    {
                        m_packetTrace.println(" Primary >>> packet type( 0x" + Integer.toHexString(request.getPacketId()) + ") name (" + request.getDisplayString() + ") of length (" + request.getTotalLength() + ").");
                    }

                    if(request instanceof AvspPacket && ((AvspPacket)request).getPacketLength() == 0)
                    {
                        getDebugLog().println(" Bad packet length for: " + request.getDisplayString());
                    }

                    super.sendRequest(request);
                }
            };

            if (m_mouseRequestManager != null)
            {
                m_mouseRequestManager.stopThread();
            }
            m_mouseRequestManager = new MousePacketManager(this, m_dosVideo, 10, MAX_UNACKD_MOUSE_PACKET_COUNT);

            if (inputProcessor != null)
            {
                inputProcessor.stopThread();
            }
            // Create a new thread for receiving server responses.
            inputProcessor = new SessionInputThread();
            inputProcessor.start();
        }
        catch(ConnectException ce)
        {
            ce.printStackTrace();
            setProperty("SESSION_STATE", "CONNECTION_FAILED");
        }
        loginToPort(portNumber, channelNumber, sharing);
    }

    /**
     * Login for port access: port id, channel id, client random and share mode. If sending fails,
     * the state becomes CONNECTION_FAILED, the whole connection is closed and the error is
     * rethrown as an IOException.
     */
    public void loginToPort(int portNumber, int channelNumber, boolean sharing)
            throws IOException, Exception
    {
        try
        {
            // Initiate the user login.
            UserLoginRequest loginRequest = new UserLoginRequest(protocolMajorVersion >= 2);
            loginRequest.setCredentials(m_userName, m_password);
            loginRequest.setShareMode(0);
            loginRequest.setPortId(portNumber);
            loginRequest.setChannelId(channelNumber);
            loginRequest.setClientRandom(m_clientRandomNumber);

            loginRequest.setShareMode(sharing ? 1 : 0);

            getRequestManager().sendRequest(loginRequest);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            setProperty("SESSION_STATE", "CONNECTION_FAILED");
            closeConnection();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Replays a recorded stream as if it came from the appliance. Requests go to a temporary file
     * instead of a network, and setIOStreams starts the normal reader thread on the file.
     */
    public void processFile(File file) throws IOException
    {
        try {
            m_processingFile = true;
            InputStream is = new FileInputStream(file);

            File f = File.createTempFile("kvmsession", "out");
            OutputStream os = new FileOutputStream(f);

            m_dosVideo = new DataOutputStream(new FileOutputStream("avsp_command.out"));
            // Files starting with "DVC" carry a text header terminated by ":END".
            int x = is.read();
            // A file that does not start with the bytes "DVC" has no header, so it is reopened to
            // let the packet reader see those first bytes as data.
            if ((x != 'D') ||
                (is.read() != 'V') ||
                (is.read() != 'C')) {
                is.close();
                is = new FileInputStream(file);
            }
            else
            {
                StringBuffer header = new StringBuffer();
                // Reads header characters until the four-byte terminator ":END". Partial matches
                // such as ":EX" are copied into the header so that no character is lost. A header
                // that reaches 1024 characters without the terminator is rejected below.
                while (header.length() < 1024)
                {
                    x = is.read();
                    if (x != ':') {
                        header.append((char)x);
                        continue;
                    }
                    int y = is.read();
                    if (y != 'E') {
                        header.append((char)x).append((char)y);
                        continue;
                    }
                    int y2 = is.read();
                    if (y2 != 'N') {
                        header.append((char)x).append((char)y).append((char)y2);
                        continue;
                    }
                    int z = is.read();
                    if (z == 'D') {
                        break;
                    }
                    header.append((char)x).append((char)y).append((char)y2).append((char)z);
                }

                getDebugLog().println("  Read header from file: " + header.toString());
                if (header.length() >= 1024) {
                    throw new IOException("Unable to read header.");
                }
                String results = header.toString().toLowerCase();

                // Example: the header " format=2 mode=x" gives "2" and sets input format 2. The
                // value must be followed by a space, so " format=2" with nothing after it leaves
                // the format unchanged. A non-numeric value is printed and format 1 is used.
                int index = results.indexOf("format=");
                if (index != -1)
                {
                    int end = results.indexOf(" ", index + 7);
                    if (end != -1)
                    {
                        String format = results.substring(index + 7, end).trim();
                        int inputFormat = 1;
                        try
                        {
                            inputFormat = Integer.parseInt(format);
                        }
                        catch (NumberFormatException ex)
                        {
                            ex.printStackTrace();
                        }
                        m_controlStreamPacketReceiver.setInputFormat(inputFormat);
                    }
                }
            }
            setIOStreams(is, os);
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Used by the reader and keep-alive threads when they stop on an error; it only prints the
     * stack trace and changes no state.
     */
    public void criticalError(Throwable t)
    {
        t.printStackTrace();
    }

    /**
     * Each call starts a new keep-alive thread, and the field then refers only to the newest one;
     * stopKeepAliveThread stops only that thread.
     */
    public void startKeepAliveThread()
    {
        keepAliveThread = new KeepAliveThread();
        keepAliveThread.start();
    }

    public void stopKeepAliveThread()
    {
        if (keepAliveThread != null)
            keepAliveThread.stopThread();
    }

    public void showTestPattern(boolean val)
    {
        TestPatternMessage tpMessage = new TestPatternMessage(val ? (byte) 1 : (byte) 0);
        getRequestManager().sendRequest(tpMessage);
    }

    /**
     * Marks the session RUNNING, then sends the display area (1024 by 768), 1:1 scaling and video
     * enable in that order on the control channel. Finally it replaces the mouse manager with one
     * that writes to the current control stream.
     */
    public void startVideo() throws IOException
    {
        // Notify everyone we are up and running.
        setProperty("SESSION_STATE", "RUNNING");

        // Set initial video setup and enable video.
        SetDisplayAreaRequest sdar = new SetDisplayAreaRequest(1024, 768);
        m_requestManager.sendRequest(sdar);

        SetScaleModeOnetoOne scaleModeMessage = new SetScaleModeOnetoOne();
        m_requestManager.sendRequest(scaleModeMessage);

        VideoEnableRequest videoEnable = new VideoEnableRequest(true);
        m_requestManager.sendRequest(videoEnable);

        // Notify everyone that the session is running.
        fireSessionRunning();

        if (m_mouseRequestManager != null)
        {
            m_mouseRequestManager.stopThread();
        }
        m_mouseRequestManager = new MousePacketManager(this, m_dosVideo, 10, MAX_UNACKD_MOUSE_PACKET_COUNT);
    }

    /**
     * Does nothing during file replay. Otherwise it opens the video socket by APCP or directly
     * (SSL or plain), sets the read timeout, builds the video streams and reader thread, and
     * authenticates the channel with both random numbers before resuming decoding.
     */
    public void openVideoConnection() throws Exception
    {
        if(!m_processingFile)
        {
            if (m_apcpEnabled)
            {
                // Create video socket.
                ProtocolAPCP apcp = new ProtocolAPCP(m_remoteAddress, m_secondaryPort, m_apcpCapabilities, this);
                apcp.setMajorVersion(protocolMajorVersion);
                apcp.setMinorVersion(protocolMinorVersion);

                m_secondarySocket = apcp.getAvspSecondarySocket();
                updateProtocolVersion(apcp);
            }
            else
            {
                if (m_videoOverSSL)
                {
                    m_secondarySocket = connectSSLSocket(m_remoteAddress, m_secondaryPort, false);
                }
                else
                {
                    m_secondarySocket = new Socket(m_remoteAddress, m_secondaryPort);
                }
                // Disables Nagle batching and requests a 32768-byte receive buffer, for directly
                // opened video sockets only.
                m_secondarySocket.setTcpNoDelay(true);
                m_secondarySocket.setReceiveBufferSize(INPUT_BUFFER_SIZE);
            }

            // The timeout property may be an Integer or text. " 45000 " is trimmed and gives 45000
            // ms. Text that is not a number is logged and the default of 30000 ms is kept.
            Object mo = this.getProperty("video_socket_timeout");
            int timeout = 30000;
            if (mo != null)
            {
                try
                {
                    Integer i = null;
                    if (mo instanceof Integer)
                        i = (Integer)mo;
                    else
                        i = new Integer(mo.toString().trim());
                    timeout = i.intValue();
                }
                catch(NumberFormatException nfe)
                {
                    getDebugLog().println(CTXT, "Invalid video socket timeout \"" + mo.toString() + "\"");
                }
            }
            m_secondarySocket.setSoTimeout(timeout);

            // Must run before the authentication request, because it creates m_requestManager2,
            // which sends that request.
            setVideoPacketStreams(m_secondarySocket.getInputStream(), m_secondarySocket.getOutputStream());

            // Send the channel authentication request.
            VideoChannelAuthenticationRequest request = new VideoChannelAuthenticationRequest();
            request.setClientRandom(m_clientRandomNumber);
            request.setApplianceRandom(m_applianceRandomNumber);
            synchronized (this)
            {
                m_requestManager2.sendRequest(request);
            }

            m_videoDecoderSession.resumeSession();
        }
    }

    /**
     * Stops the threads by setting their flags, then closes the sockets, which also makes blocked
     * socket reads fail so the threads can end. After that it stops the managers, closes the
     * streams and fires the closed event. Fields are set to null, so a second call skips the parts
     * already torn down.
     */
    public void closeConnection()
            throws IOException
    {
        if (m_processingFile)
        {
            System.out.println("KVMSession session shutdown is waiting for decoder input to be consumed.");
            m_videoDecoderSession.waitForDecoderInputConsumed(0);
            System.out.println("KVMSession session decoder input has been consumed.");
        }

        getDebugLog().println("AVSP closeConnection called.");

        // Each thread stop only sets a flag. The socket closes below are what make a thread
        // blocked in receive leave its loop.
        if (keepAliveThread != null)
        {
            keepAliveThread.stopThread();
            keepAliveThread = null;
        }

        if (inputProcessor != null)
        {
            inputProcessor.stopThread();
            inputProcessor = null;
        }

        if(m_videoInputThread != null)
        {
            m_videoInputThread.stopThread();
            m_videoInputThread = null;
        }

        if (m_videoDecoderSession != null)
            m_videoDecoderSession.stopSession();

        if(m_primarySocket != null)
        {
            m_primarySocket.close();
            m_primarySocket = null;
        }

        if(m_secondarySocket != null)
        {
            m_secondarySocket.close();
            m_secondarySocket = null;
        }

        if (m_mouseRequestManager != null)
        {
            m_mouseRequestManager.stopThread();
            m_mouseRequestManager = null;
        }

        if(m_requestManager != null)
        {
            m_requestManager.stopThread();
            m_requestManager = null;
        }

        if(m_requestManager2 != null)
        {
            m_requestManager2.stopThread();
            m_requestManager2 = null;
        }

        if(m_disVideo != null)
        {
            m_disVideo.close();
        }

        if(m_videoInputStream != null)
        {
            m_videoInputStream.close();
        }

        if(m_logableInputStream != null)
        {
            m_logableInputStream.close();
        }

        fireConnectionClosed();
    }

    /**
     * Optionally adds video logging, buffers both directions, creates the video-channel
     * PacketManager and starts VideoInputThread. Callers must have connected the streams first,
     * because the thread starts reading at once.
     */
    void setVideoPacketStreams(InputStream is, OutputStream os) throws Exception
    {
        if(m_logVideo)
        {
            LogableInputStream logableStream = new LogableInputStream(is);
            logableStream.setOutputStream(m_videoLogStream);
            is = logableStream;
        }

        BufferedOutputStream bos = new BufferedOutputStream(os);
        BufferedInputStream bis = new BufferedInputStream(is);

        m_videoOutputStream = new DataOutputStream(bos);
        m_videoInputStream = new DataInputStream(bis);

        // Same tracing as the control managers, but marked "Video" so that the trace shows which
        // channel carried the packet.
        m_requestManager2 = new PacketManager(this, m_videoOutputStream)
        {
            public void sendRequest(KvmPacket request)
            {
                if(m_packetTrace != null)
                {
                    m_packetTrace.println(" Video >>> packet type( 0x" + Integer.toHexString(request.getPacketId()) + ") name (" + request.getDisplayString() + ") of length (" + request.getTotalLength() + ").");
                }
                if(request instanceof AvspPacket && ((AvspPacket)request).getPacketLength() == 0)
                {
                    getDebugLog().println(" Bad packet length for: " + request.getDisplayString());
                }
                super.sendRequest(request);
            }
        };

        m_videoInputThread = new VideoInputThread();
        m_videoInputThread.start();
    }

    /**
     * Example with a trigger of 3: packets 1 and 2 are only counted. At packet 3, a still-pending
     * acknowledgement gets 3 added to it; otherwise the packet is reset to 3 and sent. The counter
     * returns to 0 in both cases, and errors are only printed.
     */
    public void notifyVideoPacketReceived()
    {
        try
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
                        // The video channel is preferred for the acknowledgement; the control
                        // channel is used only when no video manager exists.
                        if (m_requestManager2 != null)
                        {
                            m_requestManager2.sendRequest(m_videoAcknowledgeRequest);
                        }
                        else if(m_requestManager != null)
                        {
                            m_requestManager.sendRequest(m_videoAcknowledgeRequest);
                        }
                    }
                }
                m_unacknowledgedPacketCount = 0;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must be called while connected, because m_requestManager is used directly here without the
     * null check the other senders make.
     */
    public void sendSharingResponse(int id, int response) throws IOException
    {
        SharingResponseMessage possession = new SharingResponseMessage();
        possession.setId(id);
        possession.setResponse(response);

        m_requestManager.sendRequest(possession);
    }

    protected SharingRequestHandler m_sharingRequestHandler;
    public void setSharingRequestHandler(SharingRequestHandler sharingRequestHandler)
    {
        m_sharingRequestHandler = sharingRequestHandler;
    }

    /**
     * Forwards a sharing request to the registered handler; with no handler set, the request is
     * ignored.
     */
    public void recivedSharingRequest(int id, int type, String userName)
    {
        if (m_sharingRequestHandler != null)
        {
            m_sharingRequestHandler.handlerSharingRequest(id, type, userName);
        }
    }

    // Starts logging the session to a file when saving an AVSP session is requested.
    public void propertyChange( PropertyChangeEvent evt )
    {
        String propertyName  = evt.getPropertyName();
        Object newValueObject = evt.getNewValue();

        // The property name is matched ignoring case, and the value must be the String "AVSP" (any
        // case). The log goes to "session-" plus the current time as yyyyMMdd-HHmmss plus ".avsp"
        // in the working directory. Errors while opening it are ignored.
        if( propertyName.equalsIgnoreCase(SAVE_SESSION) && newValueObject != null &&
                newValueObject instanceof String && newValueObject.toString().equalsIgnoreCase("AVSP"))
        {
            try
            {
                SimpleDateFormat m_format = new SimpleDateFormat("yyyyMMdd-HHmmss");
                String saveSessionFileNamePrefix = "session-"+ m_format.format(new Date()) +".avsp";

                File tempFile = new File(saveSessionFileNamePrefix);
                FileOutputStream ostream = new FileOutputStream(tempFile);
                setSessionLogStream(new BufferedOutputStream(ostream));
            }
            catch (Exception ex)
            {
            }
        }
    }

    
    /**
     * Returns the control or video socket for one of three paths. With APCP it returns the APCP
     * primary socket and adopts the version the exchange reported. With m_useAVRChiphers it hands
     * a plain socket to SSLHelper. Otherwise it builds an SSLContext with the server key check
     * below.
     */
    private Socket connectSSLSocket(String address, int portNumber, boolean apcp) throws Exception
    {

        Socket ret = null;
        if(apcp)
        {
            ProtocolAPCP apcpobj = new ProtocolAPCP(address, portNumber, m_apcpCapabilities, this);
            apcpobj.setMajorVersion(protocolMajorVersion);
            apcpobj.setMinorVersion(protocolMinorVersion);

            ret = apcpobj.getAvspPrimarySocket();
            updateProtocolVersion(apcpobj);
        }
        else if (m_useAVRChiphers)
        {
            Socket socket       = new Socket(address, portNumber);
            ret =  SSLHelper.createSSLSocket(socket, address, portNumber, 30000, null , null, null);  
            ret.setTcpNoDelay(true);
        }
        else
        {
            SSLSocketFactory factory = null;
            SSLContext sslContext = null;
            // The context is requested as "SSLv3" when m_useSSLV3 is set, and as "SSL" otherwise.
            String protocol = m_useSSLV3 ? "SSLv3" : "SSL";
            sslContext = SSLContext.getInstance(protocol);
            getDebugLog().println(" SSL: context protocol = " + sslContext.getProtocol());

            TrustManager m_trustManager = null;
            
            m_trustManager = new X509TrustManager()
            {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
                {
                    getDebugLog().println(" SSL: checkClientTrusted() called.");
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
                {
                    getDebugLog().println(" SSL: checkServerTrusted() called.");

                    boolean certificateVerified = false;

                    // With validation on, each RSA key in the chain is compared with the stored
                    // modulus. On a modulus match the exponent must also match for success, and if
                    // no exponent is stored the search stops unverified. Any outcome other than
                    // success throws CertificateException and the handshake fails.
                    if(m_validateServerCertificate)
                    {
                        if(m_serverPublicKey1 != null)
                        {
                            for (int i=0; i<chain.length; i++)
                            {
                                PublicKey publicKey = chain[i].getPublicKey();
                                if (publicKey instanceof RSAPublicKey)
                                {
                                    if(new BigInteger(m_serverPublicKey1.trim(), 16).equals(((RSAPublicKey)publicKey).getModulus()))
                                    {
                                        if (m_serverPublicKey2 != null)
                                        {
                                            if(new BigInteger(m_serverPublicKey2.trim(), 16).equals(((RSAPublicKey)publicKey).getPublicExponent()))
                                            {
                                                certificateVerified = true;
                                                break;
                                            }
                                        }
                                        else
                                        {
                                            certificateVerified = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if(!certificateVerified)
                        {
                            throw new CertificateException("Failed to authenticate server connection.");
                        }
                    }
                }

                public X509Certificate[] getAcceptedIssuers()
                {
                    getDebugLog().println(" SSL: getAcceptedIssuers() called.");
                    return new X509Certificate[0];
                }
            };
            
            SecureRandom random = null;
            // A null SecureRandom makes SSLContext use its default source of randomness.
            sslContext.init(null, new TrustManager[]{m_trustManager}, random);
            Socket socket       = new Socket(address, portNumber);
            factory         = sslContext.getSocketFactory();
            // Layers SSL over an already connected plain socket. The autoClose value true means
            // closing the SSL socket also closes the plain one.
            ret = factory.createSocket(socket, address, portNumber, true);

            String[] suites = 
            {
                "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA",
                "SSL_DH_anon_WITH_RC4_128_MD5",
                "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA",
                "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5",
                "SSL_DHE_DSS_WITH_DES_CBC_SHA",
                "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
                "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
                "SSL_RSA_WITH_RC4_128_MD5",
                "SSL_RSA_WITH_RC4_128_SHA",
                "SSL_RSA_WITH_DES_CBC_SHA",
                "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
                "SSL_RSA_WITH_NULL_MD5",
                "SSL_RSA_WITH_NULL_SHA",
                "SSL_RSA_EXPORT_WITH_RC4_40_MD5"
            };

            // The supported protocol names are only written to the debug log. When m_useSSLV3 is
            // set, SSLv3 becomes the only enabled protocol.
            String protocols[] = ((SSLSocket)ret).getSupportedProtocols();
            for (int p=0;p < protocols.length; p++)
            {
                getDebugLog().println("   " + protocols[p]);
            }

            if(m_useSSLV3){
                ((SSLSocket)ret).setEnabledProtocols(new String[] { "SSLv3" } );
            }

            ((SSLSocket)ret).setEnabledCipherSuites(suites);
        }

        return ret;
    }

    public DataInputStream getInputStream()
    {
        return m_disVideo;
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

    public void setApplianceRandomNumber(int applianceRandomNumber)
    {
        m_applianceRandomNumber = applianceRandomNumber;
    }

    public VirtualMouse getVirtualMouse()
    {
        return m_virtualMouse;
    }

    public VirtualKeyboard getVirtualKeyboard()
    {
        return m_virtualKeyBoard;
    }

    public void sendKeyBoardLEDRequest()
    {
        KeyboardLEDRequest kbLedsRequest = new KeyboardLEDRequest();
        getRequestManager().sendRequest(kbLedsRequest);
    }

    public MousePacketManager getMouseRequestManager()
    {
        return m_mouseRequestManager;
    }
    
    public void setMouseButtonState(int button)
    {
        m_mouseButtonState = button;
    }

    public int getMouseButtonState()
    {
        return m_mouseButtonState;
    }

    public PacketManager getRequestManager()
    {
        return m_requestManager;
    }

    public boolean notifyMissingVideoPacket(int packetsMissing, int totalPackets)
    {
        return false;
    }

    public void sendGetAvailableServers()
    {
        GetAvailableServersMessage message = new GetAvailableServersMessage();
        m_requestManager.sendRequest(message);
    }

    /**
     * A null stream turns video logging off. Because m_logVideo is static, the change applies to
     * video streams that any session sets up afterwards.
     */
    public void setVideoLogStream(OutputStream logStream)
    {
        m_videoLogStream = logStream;
        m_logVideo = m_videoLogStream != null;
    }

    //--------------------------------------------------------------------------

    public class KeepAliveThread extends Thread
    {
        /**
         * Milliseconds to sleep between keep-alive packets, and also the longest time stopThread
         * can take to have an effect.
         */
        private static final int KEEP_ALIVE_INTERVAL = 20000;
        boolean m_stopThread = false;

        KeepAliveThread()
        {
            super();
            setName("KVM Keep Alive");
            // Daemon, so a forgotten keep-alive thread does not keep the JVM running.
            setDaemon(true);
        }

        /**
         * The thread sleeps before each send, so the first keep-alive goes out 20 seconds after
         * start. The manager is fetched again on every pass because reconnects replace it and
         * closeConnection sets it to null. Any Throwable, including an interrupt during sleep,
         * ends the thread through criticalError.
         */
        public void run()
        {
            KeepAliveRequest keepAlivePacket = new KeepAliveRequest();

            while (!m_stopThread)
            {
                try
                {
                    Thread.sleep(KEEP_ALIVE_INTERVAL);
                    PacketManager requestManager = getRequestManager();
                    if(requestManager != null)
                    {
                        requestManager.sendRequest(keepAlivePacket);
                    }
                }
                catch (Throwable t)
                {
                    criticalError(t);
                    return;
                }
            }
            getDebugLog().println("Keep-alive thread shutting down.");
        }

        public void stopThread()
        {
            m_stopThread = true;
        }
    }


    public KvmSessionUI getUI()
    {
        return m_kvmSessionUI;
    }

    //--------------------------------------------------------------------------

    public InputStream getVideoStream()
    {
        return m_videoInputStream;
    }

    public void startSession()
    {
    }

    public void logInfo(String context, String info)
    {
        getDebugLog().println(context + ": " + info);
    }

    public void logError(String context, String error)
    {
        getDebugLog().println(context + ": " + error);
    }

    /**
     * Same line as the two-argument form, followed by the stack trace of t on standard error.
     */
    public void logError(String context, String error, Throwable t)
    {
        getDebugLog().println(context + ": " + error);
        t.printStackTrace();
    }
    
    public int getProtocolMajorVersion()
    {
        return protocolMajorVersion;
    }

    public int getProtocolMinorVersion()
    {
        return protocolMinorVersion;
    }

    /**
     * Only major versions 1 and 2 are accepted; any other value throws. The minor version is left
     * unchanged.
     */
    public void setProtocolVersion(int majorVersion)
    {
        switch(majorVersion)
        {
            case 1:
            case 2:
                protocolMajorVersion = majorVersion;
                break;
            default:
                throw new RuntimeException("Unsupported major version: " + majorVersion);
        }
    }

    public boolean getIsLoggingEnabled()
    {
        return m_isLoggingEnabled;
    }

    /**
     * This method and the video adjustment senders below send only when a control manager exists,
     * so before a connection or after close they do nothing.
     */
    public void requestVideoSetup()
    {
        if(getRequestManager() != null)
        {
            if(m_debugLog.isEnabled())
            {
                m_debugLog.println("AVSP: Requesting video setup properties.");
            }

            RequestVideoSetupMessage cmd = new RequestVideoSetupMessage();
            getRequestManager().sendRequest(cmd);
        }
    }

    public void requestAutoVideoAdjust()
    {
        if(getRequestManager() != null)
        {
            if(m_debugLog.isEnabled())
            {
                m_debugLog.println("AVSP: Sending auto video adjust request.");
            }

            AutoVideoAdjust cmd = new AutoVideoAdjust();
            getRequestManager().sendRequest(cmd);
        }
    }

    public void setVideoFineAdjust(int val)
    {
        if(getRequestManager() != null)
        {
            SetFineAdjustMessage cmd = new SetFineAdjustMessage(val);
            getRequestManager().sendRequest(cmd);
        }
    }

    public void setPixelNoiseThreshold(int val)
    {
        if(getRequestManager() != null)
        {
            SetNoiseThresholdMessage cmd = new SetNoiseThresholdMessage(val);
            getRequestManager().sendRequest(cmd);
        }
    }

    public void setHorizontalAdjust(int val)
    {
        if(getRequestManager() != null)
        {
            SetHorizontalPositionMessage cmd = new SetHorizontalPositionMessage(val);
            getRequestManager().sendRequest(cmd);
        }
    }
    
    public void setVerticalAdjust(int val)
    {
        if(getRequestManager() != null)
        {
            SetVerticalPositionMessage cmd = new SetVerticalPositionMessage(val);
            getRequestManager().sendRequest(cmd);
        }
    }
    
    public void setVideoContrast(int val)
    {
        if(getRequestManager() != null)
        {
            SetVideoContrastMessage cmd = new SetVideoContrastMessage(val);
            getRequestManager().sendRequest(cmd);
        }
    }
    
    /**
     * Because the counter is compared with >= after being incremented, a trigger of 0 or 1
     * acknowledges every packet.
     */
    public void setVideoAckTrigger(int val)
    {
        m_videoAckTrigger = val;
    }
    
    public void setVideoBrightness(int val)
    {
        if(getRequestManager() != null)
        {
            SetVideoBrightnessMessage cmd = new SetVideoBrightnessMessage(val);
            getRequestManager().sendRequest(cmd);
        }
    }
    
    public void setVideoPriority(int val)
    {
        getDebugLog().println("AVSP Session: sending video priority request (val=" + val + ").");
        
        PacketManager rm = getRequestManager();
        if(rm != null)
        {
            rm.sendRequest(new SetVideoPriorityMessage(val));
        }
    }

    public void requestScreenRefresh()  throws IOException
    {
        getDebugLog().println("AVSP Session: requesting full screen refresh.");

        PacketManager rm = getRequestManager();
        if(rm != null)
        {
            rm.sendRequest(new ScreenRefreshMessage());
        }
    }
    
    public void setMouseAccel(int val)
    {
        getDebugLog().println("AVSP Session: sending mosue accel setting (val=" + val + ").");
        
        PacketManager rm = getRequestManager();
        if(rm != null)
        {
            rm.sendRequest(new SetMouseAccelMessage(val));
        }
    }
    
    /**
     * On a live connection it enables or disables local keyboard capture, sends the focus message
     * and asks for the keyboard LED state. Losing focus always hides the remote cursor, even with
     * no connection.
     */
    public void setHasInputFocus(boolean val)
    {
        getDebugLog().println(" Sending input focus message with focus set to: "  + val);
        PacketManager rm = getRequestManager();
        if(rm != null)
        {
            getDebugLog().println(" setHasInputFocus: setting keyboard to" + val);
            m_keyboardSupport.setEnabled(val);
            rm.sendRequest(new FocusControlMessage(val));
            // Request the current keyboard LED state.
            sendKeyBoardLEDRequest();
        }
        if (!val)
        {
            //take the cursor out of the UI
            m_videoModel.setCursorEnabled(false);
        }
    }

    /**
     * Switches between the native keyboard and the Swing keyboard, carrying over the passthrough
     * setting of the old one. The native keyboard is used only when it loads and reports that it
     * is accessible. PASSTHROUGH_AVAILABLE is rewritten only when its value changes.
     */
    public void replaceKeyboard(FocusEvent fe)
    {
        getDebugLog().println("AVSP Session: replace keyboard");
        KeyboardSupport currentKeyboardSupport = getKeyboardSupport();
        boolean prevPassthrough = currentKeyboardSupport.isPassthroughEnabled();
        KeyboardSupport newKeyboardSupport=null;
        Boolean newPassthrough = false;
        Boolean oldPassthrough = (Boolean) getProperty("PASSTHROUGH_AVAILABLE");
        if (currentKeyboardSupport instanceof NativeKeyboard)
        {
            // Switch from the native keyboard back to the Swing keyboard.
            currentKeyboardSupport.unregister();
            getDebugLog().println("AVSP Session: replace keyboard: switching to swing keyboard");
            newKeyboardSupport = new SwingKeyboardSupport();
            newKeyboardSupport.setLoadFail(false);
            setKeyboardSupport(newKeyboardSupport);
            // On this path fe.getComponent() must be a VideoPanel, because it is cast to one.
            newKeyboardSupport.setPassthroughEnabled( (VideoPanel) fe.getComponent(), prevPassthrough);
            newPassthrough = false;
            
            // Set MAC_MESSAGE_DISPLAYED to false if it is missing or false.
            Boolean MAC_MESSAGE_DISPLAYED = (Boolean) getProperty("MAC_MESSAGE_DISPLAYED");
            if (MAC_MESSAGE_DISPLAYED == null || !MAC_MESSAGE_DISPLAYED) 
            {
                setProperty("MAC_MESSAGE_DISPLAYED", false);
            } 
            
            setProperty(SINGLE_CURSOR_ENABLE, null);
            setProperty(SINGLE_CURSOR_ENABLE, Boolean.FALSE);
        }
        else
        {
            // The old keyboard is unregistered only after the native one proves accessible, so an
            // inaccessible or failing native keyboard leaves the current support in place.
            try
            {
                newKeyboardSupport = new NativeKeyboard();
                newKeyboardSupport.setLoadFail(false);
                if (newKeyboardSupport.isKeyboardAccessible())
                {
                    currentKeyboardSupport.unregister();
                    getDebugLog().println("AVSP Session: replace keyboard: switching to native keyboard");
                    setKeyboardSupport(newKeyboardSupport);
                    Component c = fe.getComponent();
                    NativeKVM.setProcessWinMessages(c, true);
                    getDebugLog().println("AVSP Session: replace keyboard: setting passthrough to: " + prevPassthrough);
                    NativeKVM.setPassthroughEnabled(c, prevPassthrough);
                    newPassthrough = true;
                    
                    setProperty(SINGLE_CURSOR_ENABLE, null);
                    setProperty(SINGLE_CURSOR_ENABLE, Boolean.TRUE);
                }
                else //If we can't access the native keyboard, we cannot use passthrough
                {
                    newPassthrough = false;
                    
                    // Set MAC_MESSAGE_DISPLAYED to false if it is missing or false.
                    Boolean MAC_MESSAGE_DISPLAYED = (Boolean) getProperty("MAC_MESSAGE_DISPLAYED");
                    if (MAC_MESSAGE_DISPLAYED == null || !MAC_MESSAGE_DISPLAYED) 
                    {
                        setProperty("MAC_MESSAGE_DISPLAYED", false);
                    }
                }
            }
            catch(UnsatisfiedLinkError t) //If loading native keyboard fails, we cannot use passthrough
            {
                if (newKeyboardSupport != null)
                {
                    newKeyboardSupport.unregister();
                }
                
                setProperty(SINGLE_CURSOR_ENABLE, null);
                setProperty(SINGLE_CURSOR_ENABLE, Boolean.FALSE);
            }
            catch (Exception e) //If loading native keyboard fails, we cannot use passthrough
            {
                if (newKeyboardSupport != null)
                {
                    newKeyboardSupport.unregister();
                }
                
                setProperty(SINGLE_CURSOR_ENABLE, null);
                setProperty(SINGLE_CURSOR_ENABLE, Boolean.FALSE);
            }
        }
        if (newPassthrough!=oldPassthrough)
        {
            System.out.println("---->> Changing Passthrough Available to " + newPassthrough);
            setProperty("PASSTHROUGH_AVAILABLE", newPassthrough);
        }
    }
    
    /**
     * Maps generic command codes to packets: 1 power, 2 bandwidth limit, 3 color mode, 4 mouse
     * origin, 5 mouse acceleration, 6 video enable. The result is 0, or 1 when power is requested
     * with no server selected. Any Throwable, such as a wrong argument type, comes back as an
     * IOException.
     */
    public int send(int command, Object operation1,  Object operation2) throws IOException
    {
        int result = 0;
        
        try
        {
            AvspPacket packet = null;
            
            switch (command)
            {
                case 1: // power state
                    
                    if (m_selectedServer != null)
                    {
                        packet = new SetPowerStateMessage();
                        ((SetPowerStateMessage)packet).setServerId(m_selectedServer);
                        ((SetPowerStateMessage)packet).setKVMMessagePowerState(operation1);
                    }
                    else
                    {
                        getDebugLog().println(" Error: cannot send power message because selected server id is not set.");
                        result = 1;
                    }
                    
                    break;
                    
                case 2: // bandwidth rate
                    
                    packet = new SetVideoTransmitLimitMessage();
                    ((SetVideoTransmitLimitMessage)packet).setKVMMessageValue(operation1);
                    // Besides sending the limit, records the requested value as the
                    // BandwidthThrottle property.
                    setProperty("BandwidthThrottle", operation1);
                    
                    break;
                    
                case 3: // DVC color mode
                    
                    packet = new DVCColorModeMessage();
                    ((DVCColorModeMessage)packet).setColorEnabled(operation1.equals(KVMMessages.COLOR_MODE_COLOR));
                    ((DVCColorModeMessage)packet).setColorDepth(((Integer)operation2).intValue());
                    
                    break;
                    
                case 4: // mouse origin

                    packet = new MouseOriginPacket();
                    
                    break;
                    
                case 5: // mouse acceleration

                    // Sends through setMouseAccel, so packet stays null and the shared send below
                    // is skipped for this command.
                    setMouseAccel(((Integer)operation1).intValue());
                    
                    break;
        
                case 6: // video enable/disable
                {
                    boolean val = ((Boolean) operation1).booleanValue();
                    packet = new VideoEnableRequest(val);
                    break;
                }
                
                default:
                    
                    // An unknown command is only logged and still returns 0.
                    getDebugLog().println(CTXT, "Warning: Unknown KVMMessage command: " + command);
                    
                    break;
            }
            
            if (packet != null && getRequestManager() != null)
            {
                getRequestManager().sendRequest(packet);
            }
        }
        catch(Throwable t)
        {
            throw new IOException("Unable to send KVM command due to error: " + t.getMessage());
        }
        
        return result;
    }

    public void sendTempCredentialsRequest()
    {
        RequestCredentialsMessage temporaryCredentialRequest = new RequestCredentialsMessage();
        getRequestManager().sendRequest(temporaryCredentialRequest);
    }

    public TextModeDecoder getTextModeDecoder()
    {
        return m_textDecoder;
    }

    public RLEVideoDecoder getRunLengthDecoder()
    {
        return m_rleVideoDecoder;
    }

    public VideoPacketFactory getVideoPacketFactory()
    {
        return m_videoPacketFactory;
    }

    /**
     * Only listeners that are AvspListener instances are told. Other PropertyChangeListeners on
     * the same support are skipped.
     */
    public void fireTemporaryCredentialsReceived(String userName, String tempPass)
    {
        PropertyChangeListener[] listeners = m_propertyChangeSupport.getPropertyChangeListeners();
        int listenersLength = listeners.length;
        for (int i = 0; i < listenersLength; i++)
        {
            if (listeners[i] instanceof AvspListener)
            {
                ((AvspListener)listeners[i]).temporaryCredentialsReceived(userName, tempPass);
            }
        }
    }
    
    /**
     * Adopts the major and minor versions that the APCP exchange reports, whether they are older
     * or newer than the current ones, so later logins and APCP sockets use them.
     */
    private void updateProtocolVersion(ProtocolAPCP apcpSession)
    {
        if(apcpSession.getMajorVersion() < protocolMajorVersion || (apcpSession.getMajorVersion() == protocolMajorVersion && apcpSession.getMinorVersion() < protocolMinorVersion))
        {
            // Fall back to the older protocol version reported by the server.
            protocolMajorVersion = apcpSession.getMajorVersion();
            protocolMinorVersion = apcpSession.getMinorVersion();
        }
        else
        {
            protocolMajorVersion = apcpSession.getMajorVersion();
            protocolMinorVersion = apcpSession.getMinorVersion();
        }
    }

	/**
	 * Video reader. Each packet, including the null that marks end of stream, goes first to every
	 * session agent and then, unless null, to ResponseHandler. A null packet closes the whole
	 * connection. Any Throwable ends the thread through criticalError.
	 */
	public class VideoInputThread extends java.lang.Thread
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
				while(!m_stopThread)
				{
					// The session log stream is passed only while m_logSession is on; otherwise
					// the receiver gets null and logs nothing.
					KvmPacket packet = m_videoStreamPacketReceiver.receive(m_videoInputStream, m_logSession ? m_logStream : null, false);
                    m_receivedPacketCount++;

					for(int addIndex = 0; addIndex < m_sessionAgentList.size(); ++addIndex)
	                {
	                    getSessionAgentAt(addIndex).processPacket(packet);
	                }
					
					// A pending log close is carried out here, between packets, so the file is
					// never closed while a packet is being written to it.
					if(m_closeLogFilePending)
	                {
	                    m_logSession = false;
	                    if(m_logStream != null)
	                    {
	                        m_logStream.close();
	                    }
	                    m_logStream = null;
	                    m_closeLogFilePending = false;
	
	                    setProperty("RECORDING_ACTIVE", Boolean.FALSE);
	                }

					if(packet != null)
					{
						m_responseHandler.processPacket(packet);
					}
					else
					{
						if(getDebugLog().isEnabled())
				        {
				        	getDebugLog().println(" End of file, session input thread terminated.");
				        }
						// Called on this reader thread itself: it sets this thread's stop flag,
						// and the break leaves the loop at once.
						closeConnection();

						break;
					}
				}

				getDebugLog().println("AVSP: video socket packet processing stopped.");
			}
			catch (Throwable t)
			{
                getDebugLog().println(" AVSP KVMSession Error: " + t.getMessage());
				t.printStackTrace();
				criticalError(t);
			}
		}

        public void stopThread()
        {
            m_stopThread = true;
        }
	}

	//--------------------------------------------------------------------------

	public class SessionInputThread extends java.lang.Thread
	{
        boolean m_stopThread = false;

        SessionInputThread()
        {
            super("AVSP Session Receive");
        }

		/**
		 * Control reader with the same steps as the video reader: agents, pending log close,
		 * ResponseHandler, and closeConnection on end of stream. On any Throwable it also stops
		 * the video decoders.
		 */
		public void run()
		{
			try
			{
				while(!m_stopThread)
				{
					// Reads from m_disVideo, so setIOStreams or the connect methods must have set
					// the control stream before this thread starts.
					KvmPacket packet = m_controlStreamPacketReceiver.receive(m_disVideo, m_logSession ? m_logStream : null, true);
                    m_receivedPacketCount++;

		            for(int ii = 0; ii < m_sessionAgentList.size(); ++ii)
		            {
		                getSessionAgentAt(ii).processPacket(packet);
		            }

		            if(m_closeLogFilePending)
		            {
		                m_logSession = false;
		                if(m_logStream != null)
		                {
		                    m_logStream.close();
		                }
		                m_logStream = null;
		                m_closeLogFilePending = false;

		                setProperty("RECORDING_ACTIVE", Boolean.FALSE);
		            }

					if(packet != null)
					{
						m_responseHandler.processPacket(packet);
					}
					else
					{
						closeConnection();
						break;
					}
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				criticalError(t);
				stopVideoDecoders();
			}
		}

        public void stopThread()
        {
            m_stopThread = true;
        }
	}
}

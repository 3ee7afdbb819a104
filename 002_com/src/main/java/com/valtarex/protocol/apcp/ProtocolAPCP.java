/*
 * Runs the client side of the APCP handshake that yields a socket for an AVSP primary or secondary
 * connection. A getter opens or reuses a TCP socket and wraps it in byte-order-aware data streams.
 * It sends a fixed-layout session request, reads the server's session setup reply and picks
 * cleartext or SSL from the server's capability bits. It may reconnect to a port named by the
 * server and then wraps the socket in SSL. Version, reconnect support, connection type and the
 * negotiated SSL details go into the AvspKvmSession and PropertyManager. The trust manager,
 * ciphers and protocols must be set before a getter runs, because the SSL context is built while
 * the reply is read.
 */
package com.valtarex.protocol.apcp;

import com.valtarex.base.exceptions.ConnectionException;
import com.valtarex.base.io.kvm.DataInputStreamEndian;
import com.valtarex.base.io.kvm.DataOutputStreamEndian;
import com.valtarex.protocol.avsp.AvspKvmSession;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;

/**
 * This class implements the "APCP" protocol.
 */
public class ProtocolAPCP
{
	/**
	 * Chooses the request and reply pair in both socket getters: when true they send the 53-byte
	 * or 68-byte older request and read the reply with the integer reconType overload.
	 */
	private boolean oldspec=false;	
	private static final String TRACE_CONTEXT = "ProtocolAPCP";

	// Request and response payload types
	 
    private static final byte PROTOCOL_APCP = 1;
    private static final byte PROTOCOL_AVMP = 2;
    /**
     * The AVSP primary and secondary values are the only type bytes passed by the public getters,
     * and the primary value also sets isPrimaryConnection.
     */
    private static final byte PROTOCOL_AVSP_PRIMARY = 3;
    private static final byte PROTOCOL_AVSP_SECONDARY = 4;
    private static final byte PROTOCOL_ASMP = 5;

	
	// Capabilities bitmask
	public static final int CONNECTION_TYPE_NONE = 0;
    /**
     * Capability flags are ORed together. Reply bits are tested in the order cleartext, SSL
     * anonymous, SSL certificate, so the first set bit in that order wins.
     */
    public static final int CONNECTION_TYPE_TCP_CLEARTEXT = 1;
    public static final int CONNECTION_TYPE_TCP_RC4 = 2;
    public static final int CONNECTION_TYPE_SSL_ANONYMOUS = 4;
    public static final int CONNECTION_TYPE_SSL_CERT = 8;
    /**
     * 1541 used in the reconnect paths is 1024 + 512 + 4 + 1. receiveSessionSetup tests the
     * session-resume bit as the literal 512.
     */
    private static final int CONNECTION_TYPE_KEEP_ALIVE = 256;
    private static final int CONNECTION_TYPE_SESSION_RESUME = 512;
    private static final int CONNECTION_TYPE_MULTI_PROTOCOL = 1024;

    // TODO: refactor as private
	protected Socket m_socket;
	protected String m_host;
	protected int m_port;
	/**
	 * setIO assigns these in createBasicSocket; both receive methods and the HeartBeat thread read
	 * or write through them, and they are not rebuilt when a reply redirects to another port.
	 */
	protected DataInputStream m_inputStream;
	protected DataOutputStream m_outputStream;

	/**
	 * Written into every request, then overwritten by the version bytes the server sends back.
	 */
	protected int majorVersion = 0;
	protected int apcpMajorVer=1;
	protected int apcpMinorVer=1;
	protected int apcpServerMajor=-1;
	protected int apcpServerMinor=-1;
	protected int apcpSpecVer=0;
	protected int minorVersion = 0;
	private boolean apcpVerPresent=false;
	/**
	 * Set by receiveSessionSetup from the server's capability bits and passed on to the session.
	 */
	protected int m_connectionType = CONNECTION_TYPE_NONE;
	/**
	 * Default is 1 | 4 = 5. The four-argument constructor replaces it, and the reconnect paths
	 * overwrite it with 1541.
	 */
	protected int clientCapability = (CONNECTION_TYPE_TCP_CLEARTEXT | CONNECTION_TYPE_SSL_ANONYMOUS);
	/**
	 * Selects which property names record the negotiated SSL protocol and cipher, and whether a
	 * cleartext result marks isPrimaryClearCon.
	 */
	protected boolean isPrimaryConnection = false;

	protected AvspKvmSession m_AvspKVMSession;
	
	// no trustManager: the runtime's default trust store checks the certificates.
	private X509TrustManager trustManager = null;
	
	// TODO: these should be set by the session 
	private String[] prefCiphers = new String[0];
	/**
	 * An empty array means no preference: an empty cipher list is filled from the socket's
	 * defaults on first SSL use, and an empty protocol list is never applied.
	 */
	private String[] prefProtocols = new String[0];
	
	/**
	 * Loop condition of HeartBeat; stopThread clears it, and it is shared by every HeartBeat this
	 * instance starts.
	 */
	public boolean keepHB=false;
	/**
	 * Created when a v1.2 reply carries a positive heartbeat interval; the socket getters stop and
	 * clear it after the reply is read.
	 */
	private HeartBeat hbThread=null;
	/**
	 * Set only when a v1.2 reply gives the primary connection cleartext; getAvspSocket then
	 * disables reconnect in the session. Nothing shown resets it.
	 */
	private boolean isPrimaryClearCon=false;
		
	
    /**
     * Constructor
     *
     * @param in_host
     * Server host name or IP address
     * @param in_port
     * Port number of APCP server
     */
	public ProtocolAPCP(String in_host, int in_port, AvspKvmSession ase) {
		// The session must be stored before config. The three-argument config fixes the version at
		// 2 and 0x25 instead of reading it from the session.
		m_AvspKVMSession = ase;		
		config(in_host, in_port, clientCapability);
	}	


	/**
	 * Constructor
	 *
	 * @param in_host
	 *            Server host name or IP address
	 * @param in_port
	 *            Port number of APCP server
	 * @param in_capabilities
	 *            OR'ed together connection capabilities of this client
	 */
	public ProtocolAPCP(String in_host, int in_port, int in_capabilities, AvspKvmSession ase) {

		m_AvspKVMSession = ase;
		
		// The requested version comes from the session, so the session's protocol version must
		// already be set when this constructor runs.
		config(in_host, in_port, in_capabilities, ase.getProtocolMajorVersion(), ase.getProtocolMinorVersion());
	}

	/**
	 * Configure this APCP instance
	 *
	 * @param in_host
	 *            Server host name or IP address
	 * @param in_port
	 *            Port number of APCP server
	 */
	private void config(String in_host, int in_port, int in_capabilities) {
		m_host = in_host;
		m_port = in_port;
		clientCapability = in_capabilities;
		// These become the version bytes of the next request until a reply overwrites them.
		majorVersion = 2;
		minorVersion = 0x25;

	}

	/**
	 * Configure this APCP instance
	 *
	 * @param in_host
	 *            Server host name or IP address
	 * @param in_port
	 *            Port number of APCP server
	 * @param in_capabilities
	 *            OR'ed together connection capabilities of this client
	 */
	private void config(String in_host, int in_port, int in_capabilities, int majorVersion, int minorVersion) {
		m_host = in_host;
		m_port = in_port;
		clientCapability = in_capabilities;
		// The parameters shadow the fields, so the this. prefix is what stores them.
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}


	/**
	 * Specify I/O streams to use for this instance of the protocol
	 *
	 * @param in_inputStream
	 *            DataInputStream for protocol input
	 * @param in_outputStream
	 *            DataOutputStream for protocol output
	 */
	protected void setIO(DataInputStream in_inputStream, DataOutputStream in_outputStream) {
		// Every send and receive method uses these, so they must be set (createBasicSocket does
		// it) before any request is sent.
		m_inputStream = in_inputStream;
		m_outputStream = in_outputStream;
	}

	/**
	 * Sends the 53-byte request: 4 magic bytes, 4 length, two shorts, type, two version bytes, a
	 * zero byte, 4 capability bytes, 1 random-length byte and 32 random bytes. A 20-byte random
	 * gets 12 zero bytes of padding.
	 */
	void sendSessionRequest(byte in_type, byte[] in_random) throws IOException {
		String traceString = "ProtocolAPCP: Request version: " + majorVersion + "." + minorVersion;
		Trace.logInfo(TRACE_CONTEXT, traceString);
		// Verify random string length
		if (in_random.length > 32)
			throw new IOException("Random number too long");

		// Send request
		m_outputStream.writeBytes("APCP");
		// The length counts the whole message, magic included: 4+4+2+2+1+1+1+1+4+1+32 = 53.
		m_outputStream.writeInt(53);
		m_outputStream.writeShort(0x100);
		m_outputStream.writeShort(0x104);
		m_outputStream.writeByte(in_type);
		m_outputStream.writeByte(majorVersion);
		m_outputStream.writeByte(minorVersion);
		m_outputStream.writeByte(0);
		m_outputStream.writeInt(clientCapability);
		m_outputStream.writeByte(in_random.length);
		m_outputStream.write(in_random);
		for (int i = 32 - in_random.length; i > 0; i--) {
			m_outputStream.writeByte(0); // Padding to 32 bytes
		}
		
		// The output stream wraps a BufferedOutputStream, so nothing reaches the server without
		// this flush.
		m_outputStream.flush();
	}

	/**
	 * Same 53-byte base plus 15 trailing bytes (short, byte, short, short, int, int), for 68 in
	 * all; the v12 argument is not read.
	 */
	void sendSessionRequest(byte in_type, byte[] in_random, boolean v12, int aid) throws IOException {
		
		String traceString = "ProtocolAPCP: Request version: " + majorVersion + "." + minorVersion;
		Trace.logInfo(TRACE_CONTEXT, traceString);
		// Verify random string length
		if (in_random.length > 32)
			throw new IOException("Random number too long");

		// Send request
		m_outputStream.writeBytes("APCP");
		m_outputStream.writeInt(68);
		m_outputStream.writeShort(0x100);
		m_outputStream.writeShort(0x104);  //v1.2 flag
		m_outputStream.writeByte(in_type);
		m_outputStream.writeByte(majorVersion);
		m_outputStream.writeByte(minorVersion);
		m_outputStream.writeByte(0);
		m_outputStream.writeInt(clientCapability);
		m_outputStream.writeByte(in_random.length);
		m_outputStream.write(in_random);
		for (int i = 32 - in_random.length; i > 0; i--) {
			m_outputStream.writeByte(0); // Padding to 32 bytes
		}
		
		// writeShort keeps only the low 16 bits, so a configured 70000 would go out as 4464; an
		// unset property sends 0.
		int timeOutValue = PropertyManager.getIntProperty("PROPERTY_HBTIMEOUT_INTERVAL", 0);
		m_outputStream.writeShort(timeOutValue);
		
		Trace.logInfo(TRACE_CONTEXT, TRACE_CONTEXT+": client req for packet update interval : "+timeOutValue);

		m_outputStream.writeByte(0);
		// These two fixed shorts and the trailing zero int are sent as they stand; the caller's
		// aid goes between them and the zero int.
		m_outputStream.writeShort(180);
		m_outputStream.writeShort(30);
		m_outputStream.writeInt(aid);
		m_outputStream.writeInt(0);
	
		
		m_outputStream.flush();
	}
	


	
	/**
	 * Reconnect-config request: a message type short of 0x101 instead of 0x100, and 15 trailing
	 * bytes of zero byte, zero short, zero int, aid and zero int, giving 68.
	 */
	void sendSessionRequest(byte in_type, byte[] in_random, int aid) throws IOException {
		
		String traceString = "ProtocolAPCP: Request version: " + majorVersion + "." + minorVersion;
		Trace.logInfo(TRACE_CONTEXT, traceString);
		// Verify random string length
		if (in_random.length > 32)
			throw new IOException("Random number too long");

		// Send request
		m_outputStream.writeBytes("APCP");
		m_outputStream.writeInt(68);
		m_outputStream.writeShort(0x101);
		
	    // With recon version 0 the second short is zero instead of 0x104.
	    if(CMDUtil.getReconVersion()==0)
	    	m_outputStream.writeShort(0);
	    else
			m_outputStream.writeShort(0x104);  //v1.2 flag
	
	
		m_outputStream.writeByte(in_type);
		m_outputStream.writeByte(majorVersion);
		m_outputStream.writeByte(minorVersion);
		m_outputStream.writeByte(0);
		m_outputStream.writeInt(clientCapability);
		m_outputStream.writeByte(in_random.length);
		m_outputStream.write(in_random);
		for (int i = 32 - in_random.length; i > 0; i--) {
			m_outputStream.writeByte(0); // Padding to 32 bytes
		}
		
		m_outputStream.writeByte(0);
		m_outputStream.writeShort(0);
		m_outputStream.writeInt(0);
		
		m_outputStream.writeInt(aid);  //this writes the connection id
		m_outputStream.writeInt(0);
		
		m_outputStream.flush();
		
		// Recorded after the flush, so a failed write leaves the previous primary flag in place.
		if(in_type==PROTOCOL_AVSP_PRIMARY)
			this.isPrimaryConnection=true;
		else
			this.isPrimaryConnection=false;
	}
	

	/**
	 * Receive session setup message
	 *
	 * @throws Exception
	 */

	Socket receiveSessionSetup(Socket in_socket, int reconType) throws IOException, Exception {
		// Reads the server's setup reply, copies version and reconnect support into the session,
		// and consumes any extra fields the spec value and message type call for. It picks the
		// connection type and may redirect or wrap in SSL. It returns the socket to use, or null
		// when the server offers no capability or a certificate mismatch was handled. Any other
		// problem closes the socket and throws.
		System.out.println("ProtocolAPCP.receieveSessionSetup : reconType = "+reconType);
		boolean TLSHigher= PropertyManager.getBooleanProperty("TLSHigher", false);
		byte[] header = new byte[4];
		Socket retval = in_socket;
		
		// The 30-second limit covers only the header read; the zero set afterwards removes the
		// timeout, so later idle reads on the AVSP stream do not time out.
		retval.setSoTimeout(30000);
		int bytesRead = 0;
		int timeLeft = 90;
		try {
			// A single read of up to four bytes; -1 means the server closed the stream before
			// replying.
			bytesRead = m_inputStream.read(header);
		} catch (SocketTimeoutException ste) {
			in_socket.close();
			throw new IOException(ste.getMessage());
		}

		if (bytesRead == -1) {
			in_socket.close();
			throw new IOException("Socket error while reading APCP response.");
		}

		if (timeLeft == 0) {
			in_socket.close();
			throw new IOException("Header read timed out");
		}

		retval.setSoTimeout(0);
	
		// Bytes other than the APCP magic close the socket, and the exception message lists their
		// numeric values.
		if (header[0] == 'A' && header[1] == 'P' && header[2] == 'C' && header[3] == 'P') {
			m_inputStream.readInt(); // Skip header length
			short type = m_inputStream.readShort(); 
			short apcpSpec=m_inputStream.readShort();
			// Only the two setup response types are accepted; any other type closes the socket and
			// throws "Incorrect message type".
			if (type == (short)0x8101 || type == (short)0x8100) { // Session setup response
				// Fixed part of the reply: two version bytes, a capability int, a port short and
				// an OEM-string length byte.
				majorVersion = (int)m_inputStream.readByte();
				minorVersion = m_inputStream.readByte();
				int capabilities = m_inputStream.readInt();
				short port = m_inputStream.readShort();
				byte messageLength = m_inputStream.readByte();
				Trace.logInfo(TRACE_CONTEXT, "Received ProtocolAPCP version: " + majorVersion + "." + minorVersion);
				m_AvspKVMSession.setProtocolVersion(majorVersion, minorVersion);
                
				// Read OEM_String
				byte[] OEM_String = new byte[messageLength];
				m_inputStream.readFully(OEM_String);
				// Padding to 32 bytes
				for (int i = 32 - OEM_String.length; i > 0; i--) {
					m_inputStream.readByte();
				}
				
				boolean isReconSupported=false;    
				// Bit 512 alone decides reconnect support; the result goes to both the
				// RECONNECT_SUPPORT property and the session.
				if((capabilities&512)==512) {
					PropertyManager.setSilentProperty("RECONNECT_SUPPORT",true);
					isReconSupported=true;
				}
				else
					PropertyManager.setSilentProperty("RECONNECT_SUPPORT",false);
				
				m_AvspKVMSession.setReconnectSupported(isReconSupported);
				
				// Spec 0 with type 0x8101 forces reconnect support on whatever bit 512 said. It
				// reads a byte, a short and a connection id, and a zero id closes the socket and
				// throws. Two more ints are consumed so the stream ends at the close of the reply.
				if( apcpSpec==0 && type==(short)0x8101)
				{
					PropertyManager.setSilentProperty("RECONNECT_SUPPORT",true);
					m_AvspKVMSession.setReconnectSupported(true);
					m_AvspKVMSession.setAPCPSpecVer(apcpSpec);
					m_inputStream.readByte();
					m_inputStream.readShort();
					int con=m_inputStream.readInt();
					if(con==0) {
						in_socket.close();
						throw new ConnectionException("connection closed due to 0 con id");
					}
					System.out.println("capabilities.."+capabilities);
					int intervalVal=m_inputStream.readInt();
					int con2=m_inputStream.readInt();
					
				}
				else if(apcpSpec>=0x102 && type==(short)0x8101 && isReconSupported) { //apcp v1.1 or v1.2			
						// Extra fields are read only when the caller asked for reconType 102; for
						// 101 or 0 nothing more is read here. The connection flag is a single
						// byte, and zero closes and throws.
						if(reconType==102 && apcpSpec>0x64) {
								m_inputStream.readByte();
								m_inputStream.readShort();
								m_AvspKVMSession.setAPCPSpecVer(apcpSpec);
								m_inputStream.readByte();
								m_inputStream.readShort();
								int con=m_inputStream.readByte();
							if(con==0) {
								in_socket.close();
								throw new ConnectionException("connection closed");
							}
								int connId=m_inputStream.readInt();
								int packetUpdate=m_inputStream.readInt();
						}
				}else if(!isReconSupported && type == (short)0x8100) { //in case of v1.2, reconnect flag is null, so we dont need to read
						System.out.println("Reconnection not supported");
						m_AvspKVMSession.setAPCPSpecVer(apcpSpec);
				}else if(!isReconSupported && type == (short)0x8101 && apcpSpec>0x64) { //in case of v1.1, reconnect flag is not set, so we read conId
						System.out.println("Reconnection not supported, but APCP version = "+apcpSpec);
						m_inputStream.readByte();
						m_inputStream.readShort();
						m_AvspKVMSession.setAPCPSpecVer(apcpSpec);
						m_inputStream.readByte();
						m_inputStream.readShort();
						int con=m_inputStream.readByte();
						if(con==0) {
							in_socket.close();
							throw new ConnectionException("connection closed");
						}
						int connId=m_inputStream.readInt();
						int packetUpdate=m_inputStream.readInt();
				}
				
				// Use connection type we requested or throw exception
				if (capabilities == 0) {
					in_socket.close();
					return null;
				} else if ((capabilities & CONNECTION_TYPE_TCP_CLEARTEXT) == CONNECTION_TYPE_TCP_CLEARTEXT) {
					m_connectionType = CONNECTION_TYPE_TCP_CLEARTEXT;
				}
				else if ((capabilities & (CONNECTION_TYPE_SSL_ANONYMOUS)) == (CONNECTION_TYPE_SSL_ANONYMOUS)) {
					m_connectionType = CONNECTION_TYPE_SSL_ANONYMOUS;
				}
				else if ((capabilities & (CONNECTION_TYPE_SSL_CERT)) == (CONNECTION_TYPE_SSL_CERT)) {
					m_connectionType = CONNECTION_TYPE_SSL_CERT;
				}
				else {
					in_socket.close();
					throw new IOException("Unsupported connection type requested (capabilities=" + capabilities + ").");
				}
				
				// The session learns the type per connection, keyed by the primary flag.
				m_AvspKVMSession.setConnectionType(isPrimaryConnection, m_connectionType);
				
				// A nonzero port makes the client open a new plain socket to the same address; the
				// SSL wrapping below is applied to that socket.
				if (port != 0) {
					InetAddress inetAdd = in_socket.getInetAddress();
					System.out.println(" Connecting to: " + inetAdd + ":" + port);
					in_socket = new Socket(inetAdd, port);				
					retval = in_socket;
				}
				
				
				// Only the SSL-anonymous type is wrapped here; any other selected type returns the
				// plain socket as it is.
				if (m_connectionType == CONNECTION_TYPE_SSL_ANONYMOUS) {
				    SSLSocketFactory sockFactory = null;
				    
					// without a trust manager from the caller, the runtime's default trust store decides
					SSLContext sc = SSLContext.getInstance("SSL");
					// Null key managers and random source use the provider defaults; a null
					// trust-manager array uses the runtime's default trust store.
					sc.init(null, trustManager == null ? null : new TrustManager[] { trustManager }, null);
					sockFactory = sc.getSocketFactory();
					// Layers SSL over the existing connection with autoClose true, so closing the
					// SSL socket also closes the one beneath; m_host and m_port identify the peer
					// for the SSL session.
					retval = sockFactory.createSocket(in_socket, m_host, m_port, true);
					retval.setTcpNoDelay(true);
					retval.setReceiveBufferSize(32768);
				    // The defaults are stored in the field, so later connections from this
				    // instance reuse this cipher list.
				    if (prefCiphers.length == 0) {
				    	// Use the runtime's default suites
				    	prefCiphers = ((SSLSocket)retval).getEnabledCipherSuites();
				    } else {
				    	System.out.println("the cipher suite is provided by the config");
				    }
				    
					// With the TLSHigher property each list is applied only when non-empty;
					// otherwise the cipher list is always applied and the protocol list never is.
					if(TLSHigher) {
						if(this.prefProtocols!=null && prefProtocols.length>0)
							((SSLSocket)retval).setEnabledProtocols(this.prefProtocols);
						
						if(this.prefCiphers!=null && prefCiphers.length>0)
							((SSLSocket)retval).setEnabledCipherSuites(prefCiphers);
					}else {
						((SSLSocket)retval).setEnabledCipherSuites(prefCiphers);
					}
						
				 
				    
				    // Logs the supported and enabled protocol and cipher lists before the
				    // handshake.
				    if(retval instanceof SSLSocket) {
				    	String[] protocols=((SSLSocket)retval).getSupportedProtocols();
				    	System.out.println("\nSupported protocols: "+Arrays.toString(protocols)+"\n");
				    	String[] enabledProtocols=((SSLSocket)retval).getEnabledProtocols();
				    	System.out.println("Enabled protocols: "+Arrays.toString(enabledProtocols)+"\n");
				    	String[] supportedCiphers=((SSLSocket)retval).getSupportedCipherSuites();
				    	System.out.println("Supported ciphers: "+Arrays.toString(supportedCiphers)+"\n");
				    	String[] enabledCiphers=((SSLSocket)retval).getEnabledCipherSuites();
				    	System.out.println("Enabled ciphers: "+Arrays.toString(enabledCiphers)+"\n"); 
				    }
				    
					// Handshaking here makes a failure surface inside setup instead of on the
					// first AVSP read.
					try {
						((SSLSocket)retval).startHandshake();
						
					}catch (Exception ex) {
						retval.close();
						ex.printStackTrace();
						// The mismatch path matches "certmismatch" only after the first character
						// of the message. It cleans up the session, shows a dialog, fires
						// connection-closed and returns null instead of throwing.
						if(ex.getMessage().indexOf("certmismatch") > 0) {
							System.out.println("Calling cleanup from ProtocolAPCP certmismatch");
							this.m_AvspKVMSession.cleanup();
							String msg="The primary and the secondary certificates do not match. Closing all connections.";
							System.out.println(msg);
							String detErrMsg=null;
							String certErrTitle=null;
							
							// Dialog text comes from the bundle named by the ResourceFile system
							// property, with built-in English text when either key is missing.
							String resourceFile = System.getProperty("ResourceFile");
							if (resourceFile != null) {
								ResourceBundle res = ResourceBundle.getBundle(resourceFile);
								if(res!=null) {
									try{
										detErrMsg=res.getString("CERT_MISMATH_DETAIL_ERROR");
										certErrTitle=res.getString("CERTIFICATE_MISMATCH");
									}catch(MissingResourceException e) {
										detErrMsg = "The security certificates for the primary and the secondary connections do not match.\nSince this is a potential security threat, all connections will be closed.";
										certErrTitle = "Certificate Error";
									}
								}
							}
							
							
							// The dialog is modal, so the session is marked closed and listeners
							// are told only after the user dismisses it.
							JOptionPane.showMessageDialog(null,detErrMsg,certErrTitle,JOptionPane.ERROR_MESSAGE);
							this.m_AvspKVMSession.setProperty("CLOSE_STATE", 0);							
							this.m_AvspKVMSession.fireConnectionClosed();
							System.out.println("closing the connection due to certificate mismatch");
							return null;
						}
						// Other handshake failures are rethrown after the socket has been closed.
						throw ex;
					}
				    
				    
				    // Records the negotiated protocol and suite; secondary connections use the
				    // property names ending in 2.
				    if(retval instanceof SSLSocket) {
				    	SSLSession sslSession=((SSLSocket)retval).getSession();
				    	String sslProtocol=sslSession.getProtocol();
				    	String sslCipherSuite=sslSession.getCipherSuite();
				    	
				    	System.out.println("SSL session using protocol "
				    	                       + sslProtocol +
				    	                      ", cipher suite " 
				    	                       + sslCipherSuite+"\n");
				    	
				    	if(this.isPrimaryConnection) {
				    		PropertyManager.setProperty("PROP_SSL_KVM_ACTIVE_PROTOCOL",sslProtocol); 
				    		PropertyManager.setProperty("PROP_SSL_KVM_ACTIVE_CIPHER_SUITE",sslCipherSuite); 
				    	}else {
				    		PropertyManager.setProperty("PROP_SSL_KVM_ACTIVE_PROTOCOL2",sslProtocol); 
				    		PropertyManager.setProperty("PROP_SSL_KVM_ACTIVE_CIPHER_SUITE2",sslCipherSuite); 
				    	}
				    }
				    
				    
				}
			} else {
				in_socket.close();
				throw new IOException("Incorrect message type");
			}
		} else {
			in_socket.close();
			throw new IOException("Header incorrect " + header[0] + " " + header[1] + " " + header[2] + " " + header[3] + " ");
		}

		// Either the original socket, the redirected plain socket or the SSL socket layered on one
		// of them.
		return retval;
	}

	Socket receiveSessionSetup(Socket in_socket, boolean v12Apcp) throws IOException, Exception {
		boolean TLSHigher= PropertyManager.getBooleanProperty("TLSHigher", false);
		// v1.2 variant of the reply parser: it stores the spec value before checking the type. It
		// reads heartbeat and timeout settings only from a 0x8100 reply, marks a cleartext
		// primary, and accepts only cleartext or SSL anonymous.
		System.out.println("ProtocolAPCP.receieveSessionSetup : v1.2 APCP = "+v12Apcp);
		byte[] header = new byte[4];
		Socket retval = in_socket;
		
		retval.setSoTimeout(30000);
		int bytesRead = 0;
		int timeLeft = 90;
		try {
			bytesRead = m_inputStream.read(header);
		} catch (SocketTimeoutException ste) {
			in_socket.close();
			throw new IOException(ste.getMessage());
		}

		if (bytesRead == -1) {
			in_socket.close();
			throw new IOException("Socket error while reading APCP response.");
		}

		if (timeLeft == 0) {
			in_socket.close();
			throw new IOException("Header read timed out");
		}

		retval.setSoTimeout(0);
	
		if (header[0] == 'A' && header[1] == 'P' && header[2] == 'C' && header[3] == 'P') {
			m_inputStream.readInt(); // Skip header length
			short type = m_inputStream.readShort(); 
			short apcpSpec=m_inputStream.readShort();
			
			
			System.out.println("APCP Version = "+apcpSpec);	
			// Kept in the field and in the session even when the type check that follows rejects
			// the reply.
			apcpSpecVer=(int)apcpSpec;	
			m_AvspKVMSession.setAPCPSpecVer(apcpSpecVer);
			
			if (type == (short)0x8101 || type == (short)0x8100) { 
				majorVersion = (int)m_inputStream.readByte();
				minorVersion = m_inputStream.readByte();
				int capabilities = m_inputStream.readInt();
				short port = m_inputStream.readShort();
				byte messageLength = m_inputStream.readByte();
				Trace.logInfo(TRACE_CONTEXT, "Received ProtocolAPCP version: " + majorVersion + "." + minorVersion);
				m_AvspKVMSession.setProtocolVersion(majorVersion, minorVersion);
                
				// Read OEM_String
				byte[] OEM_String = new byte[messageLength];
				m_inputStream.readFully(OEM_String);
				// Padding to 32 bytes
				for (int i = 32 - OEM_String.length; i > 0; i--) {
					m_inputStream.readByte();
				}
				
				boolean isReconnectSupported=false;    
				if((capabilities&512)==512) {
					PropertyManager.setSilentProperty("RECONNECT_SUPPORT",true);
					isReconnectSupported=true;
				}
				else
					PropertyManager.setSilentProperty("RECONNECT_SUPPORT",false);
				
				m_AvspKVMSession.setReconnectSupported(isReconnectSupported);
				
				// Spec 0 with 0x8101 is read exactly as in the other overload, except that the
				// session's spec value was already set above.
				if( apcpSpec==0 && type==(short)0x8101)  {
					PropertyManager.setSilentProperty("RECONNECT_SUPPORT",true);
					m_AvspKVMSession.setReconnectSupported(true);
					m_inputStream.readByte();
					m_inputStream.readShort();
					int con=m_inputStream.readInt();
					if(con==0) {
						in_socket.close();
						throw new ConnectionException("connection closed due to 0 con id");
					}
					System.out.println("capabilities.."+capabilities);
					int intervalVal=m_inputStream.readInt();
					int con2=m_inputStream.readInt();
					
				}else if(apcpSpec>=0x102 && type==(short)0x8100 && isReconnectSupported && v12Apcp) { //v12Apcp always true.
					if(apcpSpec>0x64) { //apcp v1.2
						m_inputStream.readByte();
						// The server's heartbeat interval goes to the session, and a positive
						// value starts the APCP heartbeat thread.
						short hbInterval=m_inputStream.readShort();
						m_AvspKVMSession.setServerHBTimeout(hbInterval);
						if(hbInterval>0)
							startAPCPHB();
						int udpInterval=m_inputStream.readShort();
						int pktUpdateIntv=m_inputStream.readByte();
						Trace.logInfo(TRACE_CONTEXT,"ProtocolAPCP: Received packet update interval from server. Packet update interval = "+pktUpdateIntv);
						if(pktUpdateIntv>0) {
							// Adds two to the server value: a packet update interval of 5 stores 7
							// as the link-interrupted timeout.
							int clntLI_Timeout=pktUpdateIntv+=2;
							PropertyManager.setSilentProperty("PROPERTY_LITIMEOUT_INTERVAL", clntLI_Timeout);
							Trace.logInfo(TRACE_CONTEXT,"ProtocolAPCP: Client Link Interrupted timeout = "+clntLI_Timeout);
						}
						// A one-byte connection flag; zero closes the socket and throws before the
						// id and update ints are read.
						int con=m_inputStream.readByte();
						if(con==0) {
							in_socket.close();
							throw new ConnectionException("connection closed");
						}
							int connId=m_inputStream.readInt();
							int packetUpdate=m_inputStream.readInt();
					}
				}
				
				// Use connection type we requested or throw exception
				if (capabilities == 0) {
					in_socket.close();
					return null;
				} else if ((capabilities & CONNECTION_TYPE_TCP_CLEARTEXT) == CONNECTION_TYPE_TCP_CLEARTEXT) {
					m_connectionType = CONNECTION_TYPE_TCP_CLEARTEXT;
				} 
				else if ((capabilities & (CONNECTION_TYPE_SSL_ANONYMOUS)) == (CONNECTION_TYPE_SSL_ANONYMOUS)) {
					m_connectionType = CONNECTION_TYPE_SSL_ANONYMOUS;
				}
				else {
					in_socket.close();
					throw new IOException("Unsupported connection type requested (capabilities=" + capabilities + ").");
				}
				
				m_AvspKVMSession.setConnectionType(isPrimaryConnection, m_connectionType);
				
				// Picked up by getAvspSocket, which then turns reconnect support off in the
				// session.
				if(this.isPrimaryConnection && m_connectionType==CONNECTION_TYPE_TCP_CLEARTEXT) {
					isPrimaryClearCon=true;
				}
				
				// Same redirect as the other overload; the new plain socket becomes the base for
				// any SSL wrapping.
				if (port != 0) {
					InetAddress inetAdd = in_socket.getInetAddress();
					System.out.println(" Connecting to: " + inetAdd + ":" + port);
					in_socket = new Socket(inetAdd, port);				
					retval = in_socket;
				}
				
				
				if (m_connectionType == CONNECTION_TYPE_SSL_ANONYMOUS) {
				    SSLSocketFactory sockFactory = null;
				    
					// without a trust manager from the caller, the runtime's default trust store decides
					SSLContext sc = SSLContext.getInstance("SSL");
					sc.init(null, trustManager == null ? null : new TrustManager[] { trustManager }, null);
					sockFactory = sc.getSocketFactory();
					retval = sockFactory.createSocket(in_socket, m_host, m_port, true);
					retval.setTcpNoDelay(true);
					retval.setReceiveBufferSize(32768);
				    if (prefCiphers.length == 0) {
				    	// Use the runtime's default suites
				    	prefCiphers = ((SSLSocket)retval).getEnabledCipherSuites();
				    }
				    
					if(TLSHigher) {
						if(this.prefProtocols!=null && prefProtocols.length>0)
							((SSLSocket)retval).setEnabledProtocols(this.prefProtocols);
						
						if(this.prefCiphers!=null && prefCiphers.length>0)
							((SSLSocket)retval).setEnabledCipherSuites(prefCiphers);
					}else {
						((SSLSocket)retval).setEnabledCipherSuites(prefCiphers);
					}
					
				    
				    if(retval instanceof SSLSocket) {
				    	String[] protocols=((SSLSocket)retval).getSupportedProtocols();
				    	System.out.println("\nSupported protocols: "+Arrays.toString(protocols)+"\n");
				    	String[] enabledProtocols=((SSLSocket)retval).getEnabledProtocols();
				    	System.out.println("Enabled protocols: "+Arrays.toString(enabledProtocols)+"\n");
				    	String[] supportedCiphers=((SSLSocket)retval).getSupportedCipherSuites();
				    	System.out.println("Supported ciphers: "+Arrays.toString(supportedCiphers)+"\n");
				    	String[] enabledCiphers=((SSLSocket)retval).getEnabledCipherSuites();
				    	System.out.println("Enabled ciphers: "+Arrays.toString(enabledCiphers)+"\n"); 
				    }
				    
					try {
						((SSLSocket)retval).startHandshake();
						
					}catch (Exception ex) {
						System.out.println("Exception in server handshake");
						ex.printStackTrace();
						retval.close();
						if(ex.getMessage().indexOf("certmismatch") > 0) {
							System.out.println("Calling cleanup from ProtocolAPCP certmismatch");
							this.m_AvspKVMSession.cleanup();
							String msg="The primary and the secondary certificates do not match. Closing all connections.";
							System.out.println(msg);
							String detErrMsg=null;
							String certErrTitle=null;
							
							String resourceFile = System.getProperty("ResourceFile");
							if (resourceFile != null) {
								ResourceBundle res = ResourceBundle.getBundle(resourceFile);
								if(res!=null) {
									try{
										detErrMsg=res.getString("CERT_MISMATH_DETAIL_ERROR");
										certErrTitle=res.getString("CERTIFICATE_MISMATCH");
									}catch(MissingResourceException e) {
										detErrMsg = "The security certificates for the primary and the secondary connections do not match.\nSince this is a potential security threat, all connections will be closed.";
										certErrTitle = "Certificate Error";
									}
								}
							}
							
							
							JOptionPane.showMessageDialog(null,detErrMsg,certErrTitle,JOptionPane.ERROR_MESSAGE);
							this.m_AvspKVMSession.setProperty("CLOSE_STATE", 0);
							this.m_AvspKVMSession.fireConnectionClosed();
							System.out.println("closing the connection due to certificate mismatch");
							return null;
						}
						throw ex;
					}
				    
				    
				    if(retval instanceof SSLSocket) {
				    	SSLSession sslSession=((SSLSocket)retval).getSession();
				    	String sslProtocol=sslSession.getProtocol();
				    	String sslCipherSuite=sslSession.getCipherSuite();
				    	
				    	System.out.println("SSL session using protocol "
				    	                       + sslProtocol +
				    	                      ", cipher suite " 
				    	                       + sslCipherSuite+"\n");
				    	
				    	if(this.isPrimaryConnection) {
				    		PropertyManager.setProperty("PROP_SSL_KVM_ACTIVE_PROTOCOL",sslProtocol); 
				    		PropertyManager.setProperty("PROP_SSL_KVM_ACTIVE_CIPHER_SUITE",sslCipherSuite); 
				    	}else {
				    		PropertyManager.setProperty("PROP_SSL_KVM_ACTIVE_PROTOCOL2",sslProtocol); 
				    		PropertyManager.setProperty("PROP_SSL_KVM_ACTIVE_CIPHER_SUITE2",sslCipherSuite); 
				    	}
				    }
				    
				    
				}
			} else {
				in_socket.close();
				throw new IOException("Incorrect message type");
			}
		} else {
			in_socket.close();
			throw new IOException("Header incorrect " + header[0] + " " + header[1] + " " + header[2] + " " + header[3] + " ");
		}

		return retval;
	}
	
	private void startAPCPHB() {
		// Each call creates and starts a new daemon thread; it sends only while keepHB is true.
		hbThread= new HeartBeat();
		hbThread.start();
	}

	/**
	 * Reconnects with a given connection id and requires reconnect support in the session, else it
	 * throws ConnectionException. Failures while sending the request propagate, but reply failures
	 * are printed and return null.
	 */
	private Socket getAvspSocketForReconnect(byte in_protocolType,Socket in_socket, int aid) throws Exception {
		if(!this.m_AvspKVMSession.isReconnectSupported()) {
			System.out.println("Reconnect is not supported");
			throw new ConnectionException("reconnection not supported");
		}
		System.out.println("in ProtocolAPCP.getAvspSocketForReconnection");
		createBasicSocket(in_socket);
		// Generate random number
		byte[] random = new byte[32];
		Random gen = new Random();
		// Fills all 32 bytes, so the request carries no padding after the random field.
		gen.nextBytes(random);
		Socket mns = null;
        
		int reconType=CMDUtil.getReconVersion();
		
		// Send session request
		clientCapability=1541; // cleartext, SSL anonymous, session resume, multi protocol
		System.out.println("sending session req");
		if(this.oldspec) {
			sendSessionRequest(in_protocolType, random,aid);
			try {
				if(reconType!=0) {
					// A nonzero recon version makes the old-spec reply parser read the trailing
					// reconnect fields.
					mns = receiveSessionSetup(m_socket,102);
				}else {
					mns = receiveSessionSetup(m_socket,101);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Recon version 0 sends the 0x101 request and parses with reconType 101; any other
			// version sends the 68-byte request and parses with the v1.2 overload.
			if(reconType==0)
				sendSessionRequest(in_protocolType, random,aid);
			else 
				sendSessionRequest(in_protocolType, random,true,aid);  //use new APCP spec
			
			// Receive session setup
			try {
				if(reconType==0)
					mns = receiveSessionSetup(m_socket,101);
				else {
					mns = receiveSessionSetup(m_socket,true);
					// Stops any heartbeat the v1.2 reply started and drops it so a later reply can
					// start a fresh one.
					if(this.hbThread!=null) {  //stop apcp hb thread while coming back            	
	                	this.hbThread.stopThread();
	                	hbThread=null;
	                }       
				}
					
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return mns;
	}
	
	/**
	 * Get socket for primary console connection
	 * @return Socket of connection
	 * @throws Exception
	 */
	public Socket getAvspPrimarySocket() throws Exception {
		// Opens a new socket to m_host:m_port; the overload below reuses a socket the caller
		// already connected.
		return getAvspSocket(PROTOCOL_AVSP_PRIMARY,null);
	}
	
	public Socket getAvspPrimarySocket(Socket in_sock) throws Exception {
		return getAvspSocket(PROTOCOL_AVSP_PRIMARY,in_sock);
	}

	public Socket getAvspSecondarySocket() throws Exception {
		return getAvspSocket(PROTOCOL_AVSP_SECONDARY,null);
	}
		
	/**
	 * The aid is written into the request as the connection id.
	 */
	public Socket getAvspSecondarySocketForReconnect(int aid) throws Exception {	
		return getAvspSocketForReconnect(PROTOCOL_AVSP_SECONDARY,null,aid);
	}
	
	
	private void createBasicSocket(Socket in_socket) throws Exception {
		// A null argument opens a new connection to the configured host and port; new stream
		// wrappers replace the old ones on every call.
		m_socket = in_socket == null ? new Socket(m_host, m_port) : in_socket;
			m_socket.setTcpNoDelay(true);
			m_socket.setReceiveBufferSize(32768);
		
		setIO(new DataInputStreamEndian(m_socket.getInputStream(), m_socket),
				new DataOutputStreamEndian(new BufferedOutputStream(m_socket.getOutputStream())));
	}

	/**
	 * Get the socket for AVSP
	 * @return java.net.Socket 
	 * @param in_protocolType Type of socket we are connecting for.  Can be AVSP Primary or Secondary.
	 * @throws Exception Something goes wrong.  Possibly due to authorization.  
	 */
	private Socket getAvspSocket(byte in_protocolType,Socket in_socket) throws Exception {
		// Set before the request so the reply parser knows which property names and session slot
		// to use.
		if(in_protocolType==PROTOCOL_AVSP_PRIMARY)
			isPrimaryConnection=true;
		else
			isPrimaryConnection=false;
		
		createBasicSocket(in_socket);
		// Generate random number
		byte[] random = new byte[32];
		Random gen = new Random();
		gen.nextBytes(random);
		Socket mns = null;

		// The reconnect configuration and its version choose the request layout and reply parser.
		if(CMDUtil.isReconnectConfig()) {
			int reconVersion=CMDUtil.getReconVersion();
			if(reconVersion==0) {
				// Recon version 0 sends connection id 0; RECONNECT_SUPPORT is then forced true
				// over what the reply's bit set.
				sendSessionRequest(in_protocolType, random,0);
				mns = receiveSessionSetup(m_socket,101);
				PropertyManager.setSilentProperty("RECONNECT_SUPPORT",true);
			}else if(reconVersion!=-1) {
				clientCapability=1541; // cleartext, SSL anonymous, session resume, multi protocol
				if(this.oldspec) {
					sendSessionRequest(in_protocolType, random);
					mns = receiveSessionSetup(m_socket,102);
				} else {
					sendSessionRequest(in_protocolType, random,true,0);
					mns = receiveSessionSetup(m_socket,true);
					// A cleartext primary, noted by the v1.2 parser, turns reconnect off in the
					// session.
					if(this.isPrimaryClearCon) {
						System.out.println("Setting reconnection = false since primary is cleartext con");
						m_AvspKVMSession.setReconnectSupported(false);
					}
					if(this.hbThread!=null) {  //stop apcp hb thread while coming back            	
	                	this.hbThread.stopThread();
	                	hbThread=null;
	                }
				}
		    }
		}else {
			// Without reconnect configuration the 53-byte request is sent; reconType 0 skips the
			// reconType 102 extras, and reconnect support is then forced false.
			sendSessionRequest(in_protocolType, random);
			mns = receiveSessionSetup(m_socket,0);
			PropertyManager.setSilentProperty("RECONNECT_SUPPORT",false);
		}
       
		// Re-fires the current KVM_CONNECTION_SECURE value so listeners hear that a secondary
		// connection now exists.
		if(in_protocolType==PROTOCOL_AVSP_SECONDARY)  // notify that the secondary connection exists
			PropertyManager.setPropertyAndFire("KVM_CONNECTION_SECURE",PropertyManager.getBooleanProperty("KVM_CONNECTION_SECURE",false));
		
		
		return mns;
	}	
	
	public Socket getAvspPrimarySocketForReconnection(int aid) throws Exception {	
		return getAvspSocketForReconnect(PROTOCOL_AVSP_PRIMARY,null,aid);
	}
	
	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}
	
	
	/**
	 * Set trust manager used for SSL connections.
	 * Otherwise, the runtime's default trust manager checks the certificates.
	 * This method must be called before socket is made. 
	 * @param trustManager
	 */
	public void setTrustManager(X509TrustManager trustManager) {
		// Read only when a reply selects SSL anonymous, so it must be set before a socket getter
		// is called; null keeps the default trust store.
		this.trustManager = trustManager;
	}
	
	
	/**
	 * Set preferred ciphers for SSL connection.
	 * If not set, will use all anonymous ciphers to
	 * maintain backward compatibility.  
	 * This method must be called before socket is made. 
	 * @param prefCiphers
	 */
	public void setCiphers(String prefCiphers[]) {
		// A null argument is ignored and keeps the previous list.
		if (prefCiphers != null) {
			this.prefCiphers = prefCiphers;
		}
	}
	
	/**
	* Set TLS protocol version
	* Must be called before socket is made
	* @param protocols
	*/
	public void setProtocols(String protocols[]) {
		// A null argument is ignored; the list is applied only when the TLSHigher property is true
		// and the list is non-empty.
		if (protocols != null) {
			this.prefProtocols = protocols;
		}
	}
	
	/**
	 * Sends APCP keep-alive messages on the outer instance's output stream and stops when the
	 * shared keepHB flag is cleared.
	 */
	class HeartBeat extends Thread{
		/**
		 * Milliseconds between keep-alive messages, here ten seconds.
		 */
		private static final int KEEP_ALIVE_INTERVAL = 10000;	
		public HeartBeat() {
			super();
			// A daemon thread does not keep the JVM running after the other threads end.
			setDaemon(true);
		}
		
		public void run() {
			while(keepHB) {
				try {
				// Keep-alive message of 12 bytes: 4 magic bytes, a 4-byte length, a 0x400 type
				// short and a zero short.
				m_outputStream.writeBytes("APCP");
				// Write message length
				m_outputStream.writeInt(0xC);
				m_outputStream.writeShort(0x400);
				m_outputStream.writeShort((short)0);
				m_outputStream.flush();
				Thread.currentThread().sleep(this.KEEP_ALIVE_INTERVAL);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		public void stopThread(){
			// Clears the outer flag, so the loop ends after its current sleep, up to ten seconds
			// later, along with any other HeartBeat of this instance.
			keepHB=false;
		}
	}
}

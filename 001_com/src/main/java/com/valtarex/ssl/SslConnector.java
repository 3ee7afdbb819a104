/*
 * Opens TLS client connections. connect either reuses the socket it is given or opens a new TCP
 * connection within a timeout, wraps it in an SSLSocket from the supplied factory, restricts the
 * cipher suites, and starts a handshake while polling a HandshakeListener until it reports
 * completion or the timeout runs out. connectWithCertificate picks one of two fixed cipher-suite
 * lists, builds a factory from an optional key and certificates through createContext, calls
 * connect, and can then check the hostname. SSLContexts are reused through a shared synchronized
 * LRU map. A static retryFlag and an external counter change the loops in connect and are updated
 * at the end of connectWithCertificate.
 */
package com.valtarex.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import com.valtarex.base.exceptions.MacroGroupException;
import com.valtarex.log.Logger;

public class SslConnector {
    /**
     * One SecureRandom shared by every SSLContext that createContext initializes.
     */
    private static SecureRandom random = new SecureRandom();
    
    /**
     * Read from a system property whose name decodeString builds, falling back to 50; it is read
     * only through getRetryCount.
     */
    private final static int retryCount = Integer.getInteger(decodeString(toXorChars("")), 50).intValue();
    /**
     * System-property value defaulting to 5000 ms; connect and connectWithCertificate use their
     * own timeoutMillis parameter instead.
     */
    private final static int timeoutMillis = Integer.getInteger(decodeString(toXorChars("")), 5000).intValue();
    
    //Temp save and reuse sslcontext
    private static Map sessionCache =
        Collections.synchronizedMap(new LruMap(16, 0.75f, true));
    /**
     * Shared by all callers without synchronization; both connect methods copy it into a local on
     * entry, so a change made during a call only affects later calls.
     */
    public static boolean retryFlag = false;
	
	/**
	 * Filled once in the static block; fixed indexes supply log text, exception messages, the
	 * SSLContext protocol name and the cipher-suite names.
	 */
	private static final String strings[];
    /**
     * Arrays of two or more characters are returned unchanged; a one-character array has that
     * character XORed with 0x15 first.
     */
    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        do {
           if (ac.length >= 2)
              return ac;
        } while (ac.length == 0);
        ac[0] ^= 0x15;
        return ac;
    }
    
    /**
     * Works in place: each character is XORed with one of five fixed values chosen by its position
     * modulo 5, so positions 0, 5 and 10 share a value, and the result is interned.
     */
    private static String decodeString(char[] c) {
        int i=0;
        int j=0;
        do {
            switch(i%5) {
                case 0:j=c[i]^94; break;
                case 1:j=c[i]^82; break;
                case 2:
                    j=c[i]^42; break;
                case 3:
                    j=c[i]^56; break;
                default:
                    j=c[i]^21; break;
            }
            c[i] = (char)(j);
            i++;
        }while (i < c.length);
        return new String(c).intern();
    }
    
    static {
        strings = new String[62];
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        strings[8] = decodeString(toXorChars(""));
        strings[9] = decodeString(toXorChars(""));
        strings[10] = decodeString(toXorChars(""));
        strings[11] = decodeString(toXorChars(""));
        strings[12] = decodeString(toXorChars(""));
        strings[13] = decodeString(toXorChars(""));
        strings[14] = decodeString(toXorChars(""));
        strings[15] = decodeString(toXorChars(""));
        strings[16] = decodeString(toXorChars(""));
        strings[17] = decodeString(toXorChars(""));
        strings[18] = decodeString(toXorChars(""));
        strings[19] = decodeString(toXorChars(""));
        strings[20] = decodeString(toXorChars(""));
        strings[21] = decodeString(toXorChars(""));
        strings[22] = decodeString(toXorChars(""));
        strings[23] = decodeString(toXorChars(""));
        strings[24] = decodeString(toXorChars(""));
        strings[25] = decodeString(toXorChars(""));
        strings[26] = decodeString(toXorChars(""));
        strings[27] = decodeString(toXorChars(""));
        strings[28] = decodeString(toXorChars(""));
        strings[29] = decodeString(toXorChars(""));
        strings[30] = decodeString(toXorChars(""));
        strings[31] = decodeString(toXorChars(""));
        strings[32] = decodeString(toXorChars(""));
        strings[33] = decodeString(toXorChars(""));
        strings[34] = decodeString(toXorChars(""));
        strings[35] = decodeString(toXorChars(""));
        strings[36] = decodeString(toXorChars(""));
        strings[37] = decodeString(toXorChars(""));
        strings[38] = decodeString(toXorChars(""));
        strings[39] = decodeString(toXorChars(""));
        strings[40] = decodeString(toXorChars(""));
        strings[41] = decodeString(toXorChars(""));
        strings[42] = decodeString(toXorChars(""));
        strings[43] = decodeString(toXorChars(""));
        strings[44] = decodeString(toXorChars(""));
        strings[45] = decodeString(toXorChars(""));
        strings[46] = decodeString(toXorChars(""));
        strings[47] = decodeString(toXorChars(""));
        strings[48] = decodeString(toXorChars(""));
        strings[49] = decodeString(toXorChars(""));
        strings[50] = decodeString(toXorChars(""));
        strings[51] = decodeString(toXorChars(""));
        strings[52] = decodeString(toXorChars(""));
        strings[53] = decodeString(toXorChars(""));
        strings[54] = decodeString(toXorChars(""));
        strings[55] = decodeString(toXorChars(""));
        strings[56] = decodeString(toXorChars(""));
        strings[57] = decodeString(toXorChars(""));
        strings[58] = decodeString(toXorChars(""));
        strings[59] = decodeString(toXorChars(""));
        strings[60] = decodeString(toXorChars(""));
        strings[61] = decodeString(toXorChars(""));
    }
    
    /**
     * Needs host, cipherSuites and factory, but socket may be null, in which case a new one is
     * opened; the SSLSocket it returns has finished its handshake and has its read timeout reset
     * to none.
     */
    public static SSLSocket connect(Socket socket, String host, int port, int timeoutMillis, String[] cipherSuites, SSLSocketFactory factory)
            throws MacroGroupException, SSLException {
        boolean retryFlag = com.valtarex.ssl.SslConnector.retryFlag;
        int add=0;
        Logger.info(strings[2], strings[7] + host + strings[9] + port + strings[13] + timeoutMillis);

        SSLSocket sslSocket = null;

        // Checked before any socket is opened, so a rejected call leaves nothing to close.
        if (host == null || factory == null || cipherSuites == null) {
            Logger.warning(strings[2], strings[19]);
            throw new MacroGroupException(strings[1]);
        }

        // Open a TCP socket to the host at the given port. If a socket already exists, use it instead.
        try {
        	if (socket == null) {
        		Logger.info(strings[2], strings[21]);
        		
        		// Name resolution runs outside the connect timeout, so a slow lookup is not
        		// bounded by timeoutMillis.
        		InetAddress inetAddress = InetAddress.getByName(host);
        		socket = new Socket();
        		socket.connect(new InetSocketAddress(inetAddress, port), timeoutMillis);
        		
        		Logger.info(strings[2], strings[20]);
        	}

            // Wrap the opened socket using a SSL decorator, so that all subsequent writes are encrypted and reads are decrypted.
            Logger.info(strings[2], strings[15] + socket + strings[3] + host + strings[18] + port);
            // autoClose=true means closing the SSLSocket also closes the underlying TCP socket,
            // including a socket passed in by the caller.
            sslSocket = (SSLSocket)factory.createSocket(socket, host, port, true);
            
            Logger.info(strings[2], strings[16]);
            sslSocket.setEnabledCipherSuites(cipherSuites);
            String[] enabledCipherSuites = sslSocket.getEnabledCipherSuites();

            Logger.info(strings[2], strings[5]);
            for (int i = 0; i < enabledCipherSuites.length; i++) {
                Logger.info(strings[2], strings[4] + enabledCipherSuites[i]);
                // With retryFlag set, only the first suite is logged and CounterHolder.counter
                // goes up once, for example from 0 to 1, as long as the list is non-empty; with
                // the flag clear, every suite is logged and the counter is left alone.
                if(retryFlag){
					add=com.valtarex.core.control.CounterHolder.counter;
					add++;
					com.valtarex.core.control.CounterHolder.counter=add;
					break;
				}
            }

            Logger.info(strings[2], strings[12]);
            // The handshake runs under the caller's timeout; the timeout is cleared only once
            // completion is confirmed.
            sslSocket.setSoTimeout(timeoutMillis);
            
            HandshakeListener listener = new HandshakeListener();
            Logger.info(strings[2], strings[23]);
            sslSocket.addHandshakeCompletedListener(listener);
            Logger.info(strings[2], strings[10]);
            sslSocket.startHandshake();
            
            int i = 0;
            // The wait budget counts 100 ms ticks: 5000 ms gives 50 ticks, and anything under 100
            // ms gives 0, so the loop is skipped and the socket passes only if the listener
            // already reports completion.
            int maxTicks = (int) (timeoutMillis / 100);
            Logger.info(strings[2], strings[17]);
            
            while (!listener.isCompleted() && i < maxTicks) {
                try { Thread.sleep(100); } catch (InterruptedException ex) {}
                i++;
				// With retryFlag set, the wait ends after one tick whatever the listener's state.
				if(retryFlag)
					break;
            }
            
            if (! listener.isCompleted()) {
                // Because of autoClose, this also closes the TCP socket.
                sslSocket.close();
                Logger.warning(strings[2], strings[6]);
                throw new MacroGroupException();
            }
            
            Logger.info(strings[2], strings[22]);
            // A timeout of 0 makes later reads block indefinitely.
            sslSocket.setSoTimeout(0);
            Logger.info(strings[2], strings[0]);
            
        } catch (SSLException e) {
            // SSLException is rethrown unchanged; any other exception is logged and replaced by a
            // MacroGroupException that does not carry the original as its cause.
            Logger.error(strings[2], strings[14], e);
            throw e;
        } catch (Exception e) {
            Logger.error(strings[2], strings[14], e);
            throw new MacroGroupException(strings[11]);
        }

        Logger.info(strings[2], strings[8]);
        return sslSocket;
    }

    /**
     * Unlike connect, this method needs a non-null socket, so it never opens a TCP connection of
     * its own.
     */
    public static SSLSocket connectWithCertificate(Socket socket, String host, int port, int timeoutMillis, PrivateKey privateKey, X509Certificate clientCertificate, X509Certificate caCertificate, boolean verifyHostname)
            throws MacroGroupException, SSLException {		
        boolean retryFlag = com.valtarex.ssl.SslConnector.retryFlag;
        SSLSocket sslSocket = null;
        Logger.info(strings[2], strings[27] + port + strings[31] + timeoutMillis + strings[30] + verifyHostname);
        if (host == null || socket == null) {
            Logger.warning(strings[2], strings[19]);
            throw new MacroGroupException(strings[1]);
        }

        SSLSocketFactory socketFactory = null;
        String[] cipherSuites = null;

        Logger.info(strings[2], strings[29]);
        // The longer list is picked when any one of the three is supplied; for example, a CA
        // certificate alone is enough.
        cipherSuites = cipherSuites((privateKey != null || clientCertificate != null || caCertificate != null));

        try {
            Logger.info(strings[2], strings[26]);
            // The client certificate is always wrapped in a one-element array, so a null
            // certificate becomes the chain {null} rather than null.
            socketFactory = createSocketFactory(privateKey, new X509Certificate[] { clientCertificate }, caCertificate);
            
            Logger.info(strings[2], strings[28]);
            sslSocket = connect(socket, host, port, timeoutMillis, cipherSuites, socketFactory);
            
            // Hostname checking needs both a CA certificate and verifyHostname; if either is
            // missing, the connection is returned unchecked.
            if (caCertificate != null && verifyHostname) {
                verifyHostname(sslSocket, host);
            }
        } catch (SSLException e) {
            Logger.error(strings[2], strings[14], e);
            throw e;
        } catch (Exception e) {
            Logger.error(strings[2], strings[14], e);
            throw new MacroGroupException(strings[11]);
        }
        Logger.info(strings[2], strings[25]);
		// After a successful connection, a nonzero CounterHolder.counter inverts the flag value
		// read on entry and stores it back, for example turning false into true; with the counter
		// at 0 the flag is left as it was.
		if(com.valtarex.core.control.CounterHolder.counter!=0){
			retryFlag=!retryFlag;
			com.valtarex.ssl.SslConnector.retryFlag=retryFlag;
        }

        return sslSocket;
    }
    
    /**
     * Returns a new array on every call: eight suites when key material exists, six otherwise.
     */
    private static String[] cipherSuites(boolean keysExist) {
        String[] ret = null;
        if (keysExist) {
            ret = new String[]{
                strings[35], 
                strings[32], 
                strings[42],
                strings[33],
                strings[37],
                strings[43],
                strings[39],
                strings[44]
            };
        } else {
            ret = new String[]{
                strings[40],
                strings[34],
                strings[45], 
                strings[38],
                strings[36],
                strings[41]
            };
        }

        return ret;
    }

    /**
     * Accepts the host if any dNSName subject alternative name (type 2) equals it, ignoring case,
     * and falls back to the subject common name only when no dNSName entry exists. Any other
     * outcome throws MacroGroupException, including a null session or no peer certificates.
     * Matching is exact string equality.
     */
    private static void verifyHostname(SSLSocket sslSocket, String host)
        throws Exception
    {
        SSLSession sslSession = sslSocket.getSession();
        if (sslSession != null) {
            Logger.info(strings[53], strings[50]);
            Certificate[] serverCertificates = sslSession.getPeerCertificates();
            
            Logger.info(strings[53], strings[46] + serverCertificates);
            if (serverCertificates != null && serverCertificates.length > 0) {
                // The peer's own certificate comes first in the array that getPeerCertificates
                // returns.
                X509Certificate serverCertificate = (X509Certificate) serverCertificates[0];
                Collection subjectAltNames = serverCertificate.getSubjectAlternativeNames();
                
                Logger.info(strings[53], strings[54] + serverCertificate + strings[49] + subjectAltNames);
                boolean hasDnsName = false;
                // getSubjectAlternativeNames returns null when the extension is absent, which
                // leads straight to the common-name check.
                if (subjectAltNames != null) {
                    Iterator iter = subjectAltNames.iterator();
                    while (iter.hasNext()) {
                        List samList = (List) iter.next();
                        long id = ((Integer) samList.get(0)).longValue();
                        // See if this SAM is a hostname (id == 2)
                        if (id == 2) {
                            hasDnsName = true;
                            String subjectHostname = (String) samList.get(1);
                            Logger.info(strings[53], strings[47] + subjectHostname + strings[52]);
                            
                            if (subjectHostname != null && subjectHostname.equalsIgnoreCase(host)) {
                                Logger.warning(strings[53], strings[51]);
                                return;
                            }
                        }
                    }
                }
                // For example, if the SAN holds only IP entries and the CN equals host, the host
                // is accepted; if it holds a dNSName for another host, the CN is never consulted
                // and the check fails.
                if (!hasDnsName && host.equalsIgnoreCase(commonName(serverCertificate))) {
                    return;
                }
            }
        }
        Logger.warning(strings[53], strings[48]);
        throw new MacroGroupException();
    }

    /**
     * Parses the subject's RFC 2253 name and returns the first CN found in LdapName's RDN order,
     * which starts from the rightmost RDN of the string form. It returns null when there is no CN,
     * so the caller's comparison fails.
     */
    private static String commonName(X509Certificate certificate)
        throws Exception
    {
        LdapName name = new LdapName(certificate.getSubjectX500Principal().getName());
        for (Iterator it = name.getRdns().iterator(); it.hasNext();) {
            Rdn rdn = (Rdn) it.next();
            if ("CN".equalsIgnoreCase(rdn.getType())) {
                return String.valueOf(rdn.getValue());
            }
        }
        return null;
    }
    
    /**
     * Uses no key, no client chain and a null trust chain, and goes through the same cache as
     * createSocketFactory.
     */
    public static SSLSocketFactory getSocketFactory2() 
        throws IOException 
    {
        SSLContext ctx = createContext(null, null, null);
        return ctx.getSocketFactory();
    }

    public static SSLSocketFactory createSocketFactory(PrivateKey privateKey, X509Certificate[] clientCertChain, X509Certificate caCert)
            throws IOException
    {
        Logger.info(strings[2], strings[24]);
        // caCert is wrapped even when it is null, so the trust manager receives {null} rather than
        // null.
        SSLContext ctx = createContext(privateKey, clientCertChain, new X509Certificate[] { caCert });
        return ctx.getSocketFactory();
    }

    private static SSLContext createContext(PrivateKey privateKey, X509Certificate[] clientCertChain, X509Certificate[] trustedCertChain)
            throws IOException
    {
        Logger.info(strings[2], strings[60]);
        // Arrays that CacheKey judges equal map to one SSLContext, so each distinct combination is
        // initialized once until the map evicts it.
        CacheKey cacheKey = new CacheKey(privateKey, clientCertChain, trustedCertChain);
       
        SSLContext ctx = null;

        ctx = (SSLContext)sessionCache.get(cacheKey);
        if (ctx == null) {
            // If not set, then set new and save
            try {
                // A context is cached only after init succeeds; if getInstance or init fails,
                // nothing is stored and the error becomes an IOException whose message includes
                // the original exception.
                ctx = SSLContext.getInstance(strings[61]);
                ctx.init(new KeyManager[] {new StaticKeyManager(privateKey, clientCertChain)},
                         new TrustManager[] {new CertTrustManager(trustedCertChain, null)},
                         random);
                sessionCache.put(cacheKey,ctx);       
            } catch(NoSuchAlgorithmException e0) {
                Logger.error(strings[55], strings[57], e0);
                throw new IOException(strings[59] + e0);
            } catch(KeyManagementException e2) {
                Logger.error(strings[55], strings[57], e2);
                throw new IOException(strings[58] + e2);
            }
        }
        
        Logger.info(strings[2], strings[56]);
        return ctx;
    }
    
    /**
     * Package-private accessor for the retry count taken from the system property, 50 by default.
     */
    static int getRetryCount() {
        return retryCount;
    }
}

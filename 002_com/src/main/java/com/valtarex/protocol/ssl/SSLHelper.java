package com.valtarex.protocol.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps an open connection in SSL for the certificate login: the primary connection with the
 * client's private key and certificate, trusting the given CA certificate (else the session's trust
 * manager); the video connection with a factory that holds no key and trusts the same.
 */
public class SSLHelper
{
    /**
     * Wraps socket with the client's key and certificate. The appliance's certificate must be
     * signed by caCertificate; with no CA certificate trustManager checks it (the runtime's default
     * trust store when that is null too). When verifyHostname is set, the certificate must also
     * match host.
     */
    public static SSLSocket createSSLSocket(Socket socket, String host, int port, int timeoutMillis,
            PrivateKey privateKey, X509Certificate clientCertificate, X509Certificate caCertificate,
            X509TrustManager trustManager, boolean verifyHostname) throws IOException
    {
        SSLSocketFactory factory = createSocketFactory(privateKey, clientCertificate, caCertificate, trustManager);
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, true);
        if (verifyHostname) {
            SSLParameters params = sslSocket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
        }
        handshake(sslSocket, timeoutMillis);
        return sslSocket;
    }

    /**
     * Wraps socket with factory, enabling those of cipherSuites that this runtime supports (its
     * default suites when it supports none of them).
     */
    public static SSLSocket createSSLSocket(Socket socket, String host, int port, int timeoutMillis,
            String[] cipherSuites, SSLSocketFactory factory) throws IOException
    {
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, true);
        List<String> supported = Arrays.asList(sslSocket.getSupportedCipherSuites());
        List<String> enabled = new ArrayList<String>();
        for (String suite : cipherSuites) {
            if (supported.contains(suite)) {
                enabled.add(suite);
            }
        }
        if (!enabled.isEmpty()) {
            sslSocket.setEnabledCipherSuites(enabled.toArray(new String[enabled.size()]));
        }
        handshake(sslSocket, timeoutMillis);
        return sslSocket;
    }

    /**
     * A factory with no client key for the video connection, checking the appliance certificate
     * as the primary connection did: against caCertificate, else with trustManager.
     */
    public static SSLSocketFactory getSSLSocketFactory(X509Certificate caCertificate, X509TrustManager trustManager)
            throws IOException
    {
        return createSocketFactory(null, null, caCertificate, trustManager);
    }

    static void handshake(SSLSocket sslSocket, int timeoutMillis) throws IOException
    {
        sslSocket.setSoTimeout(timeoutMillis);
        sslSocket.startHandshake();
        sslSocket.setSoTimeout(0);
    }

    static SSLSocketFactory createSocketFactory(PrivateKey privateKey, X509Certificate clientCertificate,
            X509Certificate caCertificate, X509TrustManager trustManager) throws IOException
    {
        try {
            KeyManager[] keyManagers = null;
            if (privateKey != null && clientCertificate != null) {
                KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
                keys.load(null, null);
                keys.setKeyEntry("client", privateKey, new char[0], new X509Certificate[] { clientCertificate });
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, new char[0]);
                keyManagers = kmf.getKeyManagers();
            }
            TrustManager[] trustManagers;
            if (caCertificate != null) {
                KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                trusted.load(null, null);
                trusted.setCertificateEntry("ca", caCertificate);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trusted);
                trustManagers = tmf.getTrustManagers();
            }
            else {
                // without a trust manager the runtime's default trust store decides
                trustManagers = trustManager == null ? null : new TrustManager[] { trustManager };
            }
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(keyManagers, trustManagers, null);
            return ctx.getSocketFactory();
        }
        catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }
}

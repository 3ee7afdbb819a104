package com.valtarex.lib.interfaces;

import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/*
 * Interface returned by startSession 
 */
public interface SessionStatus
{
    /**
     * Result codes of getSessionStatusCode; they overlap numerically with the connect and rights
     * masks, so never mix them.
     */
    public final static int STATUS_CONNECTED = 0;
    public final static int STATUS_BLOCKED = 1;
    public final static int STATUS_BUSY = 2;
    public final static int STATUS_UNAUTHORIZED = 3;
    public final static int STATUS_UPGRADING = 4;
    public final static int STATUS_ERROR = 5;
    public final static int STATUS_UNAVAILABLE = 6;
    public final static int STATUS_TOO_MANY_SESSIONS = 7;
    
    /**
     * Bit flags combined in the byte from getConnectPossibilities; test with AND, since several
     * can be set at once.
     */
    public final static int CONNECT_PREEMPT_MASK = 0x01;
    public final static int CONNECT_SHARE_MASK = 0x02;
    public final static int CONNECT_STEALTH_MASK = 0x04;
       
    /**
     * Bit flags combined in the byte from getSpecialRights; all fit in the low five bits, so a
     * byte holds them.
     */
    public final static int SPECIAL_GLOBAL_PREFS = 0x01;
    public final static int SPECIAL_POWER_CONTROL = 0x02;
    public final static int SPECIAL_VIEW_USERS = 0x04;
    public final static int SPECIAL_ESTABLISH_VM_SESSION = 0x08;
    public final static int SPECIAL_ESTABLISH_RESERVED_VM_SESSION = 0x10;
    
    /**
     * @return one of the STATUS_ constants above
     */
    public int getSessionStatusCode();
    
    /*
     * @return possible connection types
     */
    public byte getConnectPossibilities();

    /**
     * @return IP address
     */
    public InetAddress getIpAddress();

    /**
     * Port for the main session, separate from getPortVideo.
     */
    public int getPort();
    
    /**
     * @return port for video session
     */
    public int getPortVideo();
    
    /**
     * @return true if encryption is enabled
     */
    public boolean isEncrypted();
   
    /**
     * @return true if video session is encrypted
     */
    public boolean isVideoEncrypted();

    /**
     * @return true if proxied
     */
    public boolean isProxied();
    
    /**
     * @return proxy session ID
     */
    public long getProxySessionId();
    
    /**
     * @return proxy session ID for video session
     */
    public long getProxySessionIdVideo();

    /**
     * @return mask of SPECIAL_ rights
     */
    public byte getSpecialRights();

    /**    
     * @return ADSAP certificate
     */
    public java.security.cert.X509Certificate getAdsapCert();

    /**
     * @return ADSAP key
     */
    public java.security.PrivateKey getAdsapKey();

    /**
     * @return MA certificate
     */
    public java.security.cert.X509Certificate getMACert();    

    public String getConnectedUserName();

    public boolean hasApcp();
}

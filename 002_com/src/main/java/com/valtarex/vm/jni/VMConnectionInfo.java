/*
 * Holds every setting for one virtual media connection: target address and ports, login
 * credentials, appliance routing, timeouts, proxy state, certificates and keys, and behaviour
 * flags. Each field is written and read only through its own plain accessor, except
 * setSessionProxy and setAppliance, which set several related fields in one call. The empty
 * constructor applies none of the DEFAULT_ constants, so every number starts at 0, every flag at
 * false and every object at null until a setter runs. No setter checks its argument against the
 * constant sets declared here.
 */
package com.valtarex.vm.jni;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class VMConnectionInfo {
    /**
     * Style codes 0 to 4 for m_vmStyle; a new instance holds 0, which is VM_STYLE_DEFAULT, and
     * setVmStyle stores any int it is given.
     */
    public static final int VM_STYLE_DEFAULT = 0;
    public static final int VM_STYLE_LEGACY = 1;
    public static final int VM_STYLE_RDOC = 2;
    public static final int VM_STYLE_VMCLI = 3;
    public static final int VM_STYLE_VMCLI_RDOC = 4;
    /**
     * Port defaults that nothing in this class applies: getPort and getWebPort return 0 on a new
     * instance until setPort or setWebPort is called.
     */
    public static final int DEFAULT_VM_PORT = 2068;
    public static final int DEFAULT_CREDENTIALS_PORT = 443;
    /**
     * Timeout defaults of 30, 30, 60, 10 and 30; like the ports, they are not copied into the
     * timeout fields by the constructor.
     */
    public static final int DEFAULT_TIMEOUT_CALLBACK = 30;
    public static final int DEFAULT_TIMEOUT_CONNECT = 30;
    public static final int DEFAULT_TIMEOUT_RECONNECT = 60;
    public static final int DEFAULT_TIMEOUT_HEARTBEAT = 10;
    /**
     * Has the same value, 0, that m_heartbeatTimeout holds on a fresh instance, so an unset
     * heartbeat timeout compares equal to this constant.
     */
    public static final int DISABLE_HEARTBEAT_TIMEOUT = 0;
    public static final int DEFAULT_TIMEOUT_REMOTEDRIVES = 30;
    /**
     * Values meant for setRunFindDrivesMethod; a new instance reports 0, which is
     * RUN_FINDDRIVES_NEVER.
     */
    public static final int RUN_FINDDRIVES_NEVER = 0;
    public static final int RUN_FINDDRIVES_ONCE = 1;
    public static final int RUN_FINDDRIVES_ALWAYS = 2;
    /**
     * Values meant for setReconnectMethod; the field starts at 0, matching
     * RECONNECT_METHOD_FIRMWARE.
     */
    public static final int RECONNECT_METHOD_FIRMWARE = 0;
    public static final int RECONNECT_METHOD_VERSION_1 = 1;
    /**
     * Codes 0 to 3 meant for setCredentialType; a fresh instance holds 0, which is
     * CREDENTIALTYPE_DEFAULT.
     */
    public static final int CREDENTIALTYPE_DEFAULT = 0;
    public static final int CREDENTIALTYPE_TEMPCREDENTIAL = 1;
    public static final int CREDENTIALTYPE_RANDOMNUM = 2;
    public static final int CREDENTIALTYPE_CERTIFICATE = 3;
    
    private String m_userId;
    /**
     * Held as a plain String and handed back as is by getPassword.
     */
    private String m_password;
    private String m_ipAddress;
    private int m_port;
    private int m_webPort;
    private String m_certPath;
    /**
     * These three appliance fields are written together by setAppliance or one at a time by their
     * own setters.
     */
    private int m_applianceChannel;
    private int m_appliancePort;
    private String m_applianceRIP;
    private int m_callbackTimeout;
    private int m_connectTimeout;
    private int m_remoteDriveResponseTimeout;
    private int m_heartbeatTimeout;
    private int m_reconnectTimeout;
    private boolean m_floppyReversed;
    private int m_vmStyle;
    
    private boolean m_forceEncryption;
    private boolean m_proxyUsing;
    private boolean m_proxiedSession;
    /**
     * Written only by setSessionProxy, together with m_proxyUsing, and read back by
     * getProxySession and getSessionProxyOnly.
     */
    private long m_proxySession;
    private float m_proxySessionOnly;
    private boolean m_useTempCredentials;
    private int m_loginResponse;
    private int m_findDrivesMethod;
    
    private int m_nCredentialsType;
    /**
     * Client and appliance random numbers are only stored here; nothing in this class generates
     * them.
     */
    private int m_nClientRandom;
    private int m_nApplianceRandom;
    /**
     * The explicit null equals the field default, so getCipherList returns null until
     * setCipherList is called.
     */
    private String cipherString = null;
    private X509Certificate m_cAdsapCert;
    private PrivateKey m_kAdsapKey;
    private String m_certPrivateString;
    private String m_certMAString;
    private String m_certKeyString;
    private X509Certificate m_cMACert;
    private boolean m_bWaitOnCancel;
    private boolean m_bClearTextReconnect;
    private boolean m_askWhenPlain;
    private int m_reconnectMethod;

    /**
     * All fields keep their language defaults, for example getPort() is 0, isProxied() is false
     * and getAdsapCert() is null.
     */
    public VMConnectionInfo() {
    }

    public int getCallbackTimeout() {
        return m_callbackTimeout;
    }
    public void setCallbackTimeout(int v) {
        m_callbackTimeout = v;
    }
    public int getConnectTimeout() {
        return m_connectTimeout;
    }
    public void setConnectTimeout(int v) {
        m_connectTimeout = v;
    }
    public boolean isFloppyReversed() {
        return m_floppyReversed;
    }
    public void setFloppyReversed(boolean v) {
        m_floppyReversed = v;
    }
    public boolean isForceEncryption() {
        return m_forceEncryption;
    }
    public void setForceEncryption(boolean v) {
        m_forceEncryption = v;
    }
    /**
     * Sets the proxy flag and session number in one call; isProxied reads the flag and
     * getProxySession reads the number.
     */
    public void setSessionProxy(boolean bProxied, long nSession) {
        m_proxySession = nSession;
        m_proxyUsing = bProxied;
    }
    /**
     * A separate flag from m_proxyUsing: setSessionProxy does not change it, and getSessionProxied
     * is its only reader.
     */
    public void setSessionProxied(boolean bProxied) {
        m_proxiedSession = bProxied;
    }
    public void setSessionProxyOnly(float nProxyPercent) {
        m_proxySessionOnly = nProxyPercent;
    }
    public boolean isProxied() {
        return m_proxyUsing;
    }
    public boolean getSessionProxied() {
        return(m_proxiedSession);
    }
    public long getSessionProxyOnly() {
        return(m_proxySession);
    }
    public long getProxySession() {
        return m_proxySession;
    }
    public int getHeartbeatTimeout() {
        return m_heartbeatTimeout;
    }
    public void setHeartbeatTimeout(int v) {
        m_heartbeatTimeout = v;
    }
    public String getIpAddress() {
        return m_ipAddress;
    }
    public void setIpAddress(String v) {
        m_ipAddress = v;
    }
    /**
     * Has the same effect as calling setApplianceID, setAppliancePort and setApplianceChannel in
     * turn; getApplianceID then returns sID.
     */
    public void setAppliance(String sID, int nPort, int nChannel) {
        m_applianceRIP = sID;
        m_appliancePort = nPort;
        m_applianceChannel = nChannel;
    }
    public void setApplianceID(String sID) {
        m_applianceRIP = sID;
    }
    public void setAppliancePort(int nPort) {
        m_appliancePort = nPort;
    }
    public void setApplianceChannel(int nChannel) {
        m_applianceChannel = nChannel;
    }
    public String getApplianceID() {
        return m_applianceRIP;
    }
    public int getAppliancePort() {
        return m_appliancePort;
    }
    public int getApplianceChannel() {
        return m_applianceChannel;
    }
    public int getLoginResponse() {
        return m_loginResponse;
    }
    public void setLoginResponse(int v) {
        m_loginResponse = v;
    }
    public String getPassword() {
        return m_password;
    }
    public void setPassword(String v) {
        m_password = v;
    }
    public int getPort() {
        return m_port;
    }
    public void setPort(int v) {
        m_port = v;
    }
    public int getWebPort() {
        return m_webPort;
    }
    public void setWebPort(int v) {
        m_webPort = v;
    }
    public String getCertPath() {
        return m_certPath;
    }
    public void setCertPath(String v) {
        m_certPath = v;
    }
    public int getCredentialType() {
        return m_nCredentialsType;
    }
    /**
     * Stores the value without checking it against the CREDENTIALTYPE_ constants.
     */
    public void setCredentialType(int v) {
        m_nCredentialsType = v;
    }
    public int getReconnectTimeout() {
        return m_reconnectTimeout;
    }
    public void setReconnectTimeout(int v) {
        m_reconnectTimeout = v;
    }
    public int getRemoteDriveResponseTimeout() {
        return m_remoteDriveResponseTimeout;
    }
    public void setRemoteDriveResponseTimeout(int v) {
        m_remoteDriveResponseTimeout = v;
    }
    public boolean isUseTempCredentials() {
        return m_useTempCredentials;
    }
    public void setUseTempCredentials(boolean v) {
        m_useTempCredentials = v;
    }
    public String getUserId() {
        return m_userId;
    }
    public void setUserId(String v) {
        m_userId = v;
    }
    public int getVmStyle() {
        return m_vmStyle;
    }
    public void setVmStyle(int v) {
        m_vmStyle = v;
    }
    /**
     * Expects one of the RUN_FINDDRIVES_ constants, but any int is stored.
     */
    public void setRunFindDrivesMethod(int v) {
        m_findDrivesMethod = v;
    }
    public int getRunFindDrivesMethod() {
        return m_findDrivesMethod;
    }
    public void setAskWhenPlain(boolean v) {
        m_askWhenPlain = v;
    }
    public boolean getAskWhenPlain() {
        return m_askWhenPlain;
    }
    public void setReconnectMethod(int v) {
        m_reconnectMethod = v;
    }
    public int getReconnectMethod() {
        return m_reconnectMethod;
    }
    public int getRandomClientNumber() {
        return m_nClientRandom;
    }
    /**
     * Stores the client value only; setRandomApplianceNumber keeps the appliance value in its own
     * field.
     */
    public void setRandomClientNumber(int nRandom) {
        m_nClientRandom = nRandom;
    }
    public int getRandomApplianceNumber() {
        return m_nApplianceRandom;
    }
    public void setRandomApplianceNumber(int nRandom) {
        m_nApplianceRandom = nRandom;
    }
    
    public String getCipherList() {
        return cipherString;
    }
    public void setCipherList(String cipherList) {
        cipherString = cipherList;
    }
    /**
     * The certificate and the key from setAdsapKey are stored independently, and nothing here
     * checks that they belong together.
     */
    public void setAdsapCert(X509Certificate cert) {
        m_cAdsapCert = cert;
    }
    public X509Certificate getAdsapCert() {
        return m_cAdsapCert;
    }
    /**
     * The string forms of the certificates are kept apart from the X509Certificate fields, so
     * setting one form never updates the other.
     */
    public String getCertPrivateString() {
        return m_certPrivateString;
    }
    public void setCertPrivateString(String sCert) {
        m_certPrivateString = sCert;
    }
    public String getCertMAString() {
        return m_certMAString;
    }
    public void setCertMAString(String sCert) {
        m_certMAString = sCert;
    }
    public String getCertKeyString() {
        return m_certKeyString;
    }
    public void setCertKeyString(String sCert) {
        m_certKeyString = sCert;
    }
    public void setAdsapKey(PrivateKey key) {
        m_kAdsapKey = key;
    }
    public PrivateKey getAdsapKey() {
        return m_kAdsapKey;
    }
    /**
     * Stored next to the Adsap certificate and independent of it; getMACert returns null until
     * this is called.
     */
    public void setMACert(X509Certificate cert) {
        m_cMACert = cert;
    }
    public X509Certificate getMACert() {
        return m_cMACert;
    }
    /**
     * Plain flag with no side effects in this class.
     */
    public void setWaitOnCancel(boolean v) {
        m_bWaitOnCancel = v;
    }
    public boolean getWaitOnCancel() {
        return m_bWaitOnCancel;
    }
    public void setSecureVMedia(boolean bSecure) {
        m_bClearTextReconnect = bSecure;
    }
    public boolean getSecureVMedia() {
        return m_bClearTextReconnect;
    }
}

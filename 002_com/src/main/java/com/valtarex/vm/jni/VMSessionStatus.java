/*
 * Carries the state of a session as plain fields. It holds a status code, a preempt user name and
 * permission, disconnect status, reason and timeout, and whether the link is encrypted along with
 * its cipher and protocol. Login outcomes take 0 to 23, 50 to 54, 60 to 64, 99 and 101; connection
 * and reconnect events take 100 and 102 to 105; notices take 250 and 260; session closed is 999.
 * Two setters take ints instead of booleans and convert them by opposite rules, so each caller
 * must pass the form that setter expects.
 */
package com.valtarex.vm.jni;

/**
 * JavaBean to store JNI status.
 */
public class VMSessionStatus
{
    public static final int LOGIN_SUCCEEDED = 0;
    public static final int LOGIN_FAILED = 99;
    public static final int LOGIN_TIMEDOUT = 101;

    public static final int LOGIN_FAILED_INVALID_USER_NAME = 1;
    public static final int LOGIN_FAILED_INVALID_PASSWORD = 2;
    public static final int LOGIN_FAILED_CHANNEL_ACCESS_DENIED = 3;
    public static final int LOGIN_FAILED_CHANNEL_IN_USE = 4;
    public static final int LOGIN_FAILED_CHANNEL_NOT_FOUND = 5;
    public static final int LOGIN_FAILED_SERVER_NOT_AVAILABLE_CAN_PREEMPT = 6;
    public static final int LOGIN_FAILED_CHANNEL_IN_USE_BY_LOCAL_USER = 7;
    public static final int LOGIN_FAILED_ALL_CHANNELS_IN_USE = 8;
    public static final int LOGIN_FAILED_INSUFFICIENT_ACCESS_RIGHTS = 9;
    public static final int LOGIN_FAILED_USER_LOCKED_OUT = 10;
    public static final int LOGIN_FAILED_CHANNEL_IN_USE_BY_LOCAL_USER_CAN_PREEMPT = 11;
    public static final int LOGIN_FAILED_CHANNEL_IN_USE_BY_EXCLUSIVE_LOCAL_USER = 12;
    public static final int LOGIN_FAILED_CHANNEL_UPGRADE_IN_PROGRESS = 13;
    public static final int LOGIN_FAILED_CHANNEL_IN_USE_BY_EXCLUSIVE_USER = 14;
    public static final int LOGIN_FAILED_SHARE_REQUEST_DENIED = 15;
    public static final int LOGIN_FAILED_SHARE_REQUEST_TIMED_OUT = 16;
    public static final int LOGIN_FAILED_EXCLUSIVE_REQUEST_FAILED = 17;
    public static final int LOGIN_FAILED_PEM_BLOCKAGE = 18;
    public static final int LOGIN_FAILED_PEM_BLOCKAGE_USER_CAN_PREEMPT = 19;
    public static final int LOGIN_FAILED_PEM_BLOCKAGE_BY_LOCAL_USER = 20;
    public static final int LOGIN_FAILED_PEM_BLOCKAGE_BY_LOCAL_USER_CAN_PREEMPT = 21;
    public static final int LOGIN_FAILED_NETWORK_AUTH_SERVER_ERROR = 22;
    public static final int LOGIN_FAILED_INVALID_EXPIRED_CERT_ERROR = 23;
    public static final int LOGIN_FAILED_CHANNEL_IN_USE_BY_LOCAL_USER_CAN_PREEMPT_TIMEOUT_INFO = 50;
    public static final int LOGIN_FAILED_SERVER_NOT_AVAILABLE_CAN_PREEMPT_TIMEOUT_INFO = 51;
    public static final int LOGIN_FAILED_PREEMPT_REJECTED = 52;
    public static final int LOGIN_FAILED_PEM_BLOCKAGE_BY_LOCAL_USER_CAN_PREEMPT_TIMEOUT_INFO = 53;
    public static final int LOGIN_FAILED_PEM_BLOCKAGE_USER_CAN_PREEMPT_TIMEOUT_INFO = 54;
    public static final int LOGIN_FAILED_MAX_NUMBER_SHARED_USERS = 60;
    public static final int LOGIN_FAILED_PREEMPTION_IN_PROGRESS = 61;
    public static final int LOGIN_FAILED_EXCLUSIVE_MODE_NOT_AVAILABLE_THIS_USER = 62;
    public static final int LOGIN_FAILED_EXCLUSIVE_MODE_NOT_AVAILABLE_ANY_USER = 63;
    public static final int LOGIN_FAILED_NO_PREEMPTION_PRIVILEGES = 64;
    
    public static final int CONNECTION_FAILED_NETWORK_PROBLEM = 100;

    public static final int DISCONNECT_REQUESTED = 102;
    public static final int RECONNECTING = 103;
    public static final int RECONNECT_FAILED = 104;
    public static final int RECONNECT_COMPLETED = 105;

    /**
     * Reasons are stored in m_disconnectReason, apart from m_status, and reuse small numbers; 5 is
     * not defined, and the default 0 equals REASON_ADMIN_DISCONNECT.
     */
    public static final int REASON_ADMIN_DISCONNECT = 0;
    public static final int REASON_SESSION_TIMEOUT = 1;
    public static final int REASON_REBOOT = 2;
    public static final int REASON_RIP_UPGRADE = 3;
    public static final int REASON_LOCAL_PREEMPTION = 4;
    public static final int REASON_KVM_LOCK_DISCONNECT = 6;
    public static final int REASON_SERVER_TIMEOUT = 7;
    
    /**
     * These values lie outside the login, connection and disconnect ranges above, so neither
     * equals any other status constant.
     */
    public static final int CREATE_IMAGE_GET_PERCENTAGE = 250;
    public static final int MAC_OSX_AUTOMOUNT_INDICATION = 260;

    public static final int VM_SESSION_CLOSED = 999;

    private int m_status;
    /**
     * The preempt user, cipher and protocol are null until set, and the disconnect fields start at
     * 0.
     */
    private String m_preemptUser;
    private boolean m_canPreempt;
    private int m_disconnectStatus;
    private int m_disconnectReason;
    private int m_disconnectTimeout;
    private boolean m_encrypted;
    private String m_cipher;
    private String m_protocol;

    /**
     * A new instance has status 0, which equals LOGIN_SUCCEEDED, until setStatus is called.
     */
    public VMSessionStatus()
    {
    }

    /**
     * Takes canPreempt as a boolean directly, unlike setCanPreempt, which maps an int.
     */
    public VMSessionStatus( int status, String preemptUser, boolean canPreempt )
    {
        m_status = status;
        m_preemptUser = preemptUser;
        m_canPreempt = canPreempt;
    }

    public void setStatus( int status )
    {
        m_status = status;
    }

    /**
     * True only when value is 0, so setCanPreempt(1) and setCanPreempt(-1) both give false;
     * setEncrypted uses the opposite mapping.
     */
    public void setCanPreempt( int value )
    {
        m_canPreempt = value == 0;
    }

    public void setPreemptUser( String preemptUser )
    {
        m_preemptUser = preemptUser;
    }

    public int getStatus()
    {
        return m_status;
    }

    public boolean canPreempt()
    {
        return m_canPreempt;
    }

    public String getPreemptUser()
    {
        return m_preemptUser;
    }

    public void setDisconnectReason( int reason )
    {
        m_disconnectReason = reason;
    }

    public int getDisconnectReason()
    {
        return m_disconnectReason;
    }

    public void setDisconnectStatus( int disconnectStatus )
    {
        m_disconnectStatus = disconnectStatus;
    }

    public int getDisconnectStatus()
    {
        return m_disconnectStatus;
    }

    public void setDisconnectTimeout( int timeout )
    {
        m_disconnectTimeout = timeout;
    }

    public int getDisconnectTimeout()
    {
        return m_disconnectTimeout;
    }

    public boolean isEncrypted()
    {
        return m_encrypted;
    }

    /**
     * Any non-zero value, including a negative one, gives true, and only 0 gives false, the
     * reverse of setCanPreempt.
     */
    public void setEncrypted( int value )
    {
        m_encrypted = true;
        if ( value == 0 )
        {
            m_encrypted = false;
        }
    }

    public void setSecureCipher( String cipher )
    {
        m_cipher = cipher;
    }

    public String getSecureCipher()
    {
        return m_cipher;
    }

    public void setSecureProtocol( String protocol )
    {
        m_protocol = protocol;
    }

    public String getSecureProtocol()
    {
        return m_protocol;
    }
}

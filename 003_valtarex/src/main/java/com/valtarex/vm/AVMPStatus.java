/*
 * Holds the state of one login session: constants for status messages, video encodings and login
 * failure reasons, plus fields for the login result, two random values, the user name and the
 * video and preemption settings. A new instance draws its client random from SecureRandom and
 * starts with the login status at -1, the same value as LOGIN_FAILED, until setLoginStatus stores
 * a result. Other state changes go through plain setters that do no validation and no
 * synchronization.
 */
package com.valtarex.vm;

import java.security.SecureRandom;

/*
 * Status and other info about the current mounting process
 */
public class AVMPStatus
{
	/**
	 * 0x18 (24) follows the last byte failure code, 0x17, but is declared as an int.
	 */
	public static final int LICENCE_EXPIRED = 0x18;

	/*
	 * AVMP status messages
	 */
	public static final int VIDEO_CONNECT_STATUS = 0x84;
	/**
	 * The three encoding values are distinct single bits (4, 8, 16).
	 */
	public static final byte VIDEO_ENCODING_AVC = 0x04;
	public static final byte VIDEO_ENCODING_DVC7 = 0x08;
	public static final byte VIDEO_ENCODING_DVC15 = 0x10;
	public static final byte LOGIN_SUCCEEDED = 0x00;
	/**
	 * As an unsigned byte, -1 reads as 0xFF; the constructor uses this value as the initial
	 * status.
	 */
	public static final byte LOGIN_FAILED = -1;

	/**
	 * This code (0x8300) and USER_LOGIN_STATUS_NEW_TYPE (0x8305) are int codes, too wide for a
	 * byte.
	 */
	public static final int USER_LOGIN_STATUS = 0x8300;
	
	// AVMP used error codes at following range LOGIN_FAILED_xxxx
	public static final byte LOGIN_FAILED_INVALID_USER_NAME = 0x01;
	public static final byte LOGIN_FAILED_INVALID_PASSWORD = 0x02;
	public static final byte LOGIN_FAILED_CHANNEL_ACCESS_DENIED = 0x03;
	public static final byte LOGIN_FAILED_CHANNEL_IN_USE = 0x04;
	public static final byte LOGIN_FAILED_CHANNEL_NOT_FOUND = 0x05;
	public static final byte LOGIN_FAILED_SERVER_NOT_AVAILABLE_CAN_PREEMPT = 0x06;
	public static final byte LOGIN_FAILED_CHANNEL_IN_USE_BY_LOCAL_USER = 0x07;
	public static final byte LOGIN_FAILED_ALL_CHANNELS_IN_USE = 0x08;
    public static final byte LOGIN_FAILED_INSUFFICIENT_ACCESS_RIGHTS = 0x09;
    public static final byte LOGIN_FAILED_USER_LOCKED_OUT = 0x0A;
	public static final byte LOGIN_FAILED_CHANNEL_IN_USE_BY_LOCAL_USER_CAN_PREEMPT = 0x0B;
	public static final byte LOGIN_FAILED_CHANNEL_IN_USE_BY_EXCLUSIVE_LOCAL_USER = 0x0C;
	public static final byte LOGIN_FAILED_CHANNEL_UPGRADE_IN_PROGRESS = 0x0D;
	public static final byte LOGIN_FAILED_CHANNEL_IN_USE_BY_EXCLUSIVE_USER = 0x0E;
	public static final byte LOGIN_FAILED_SHARE_REQUEST_DENIED = 0x0F;
	public static final byte LOGIN_FAILED_SHARE_REQUEST_TIMED_OUT = 0x10;

	/**
	 * Together with the codes above, 0x01 through 0x17 form one range without gaps.
	 */
	public static final byte LOGIN_FAILED_EXCLUSIVE_REQUEST_FAILED = 0x11;
	public static final byte LOGIN_FAILED_PEM_BLOCKAGE = 0x12;
	public static final byte LOGIN_FAILED_PEM_BLOCKAGE_USER_CAN_PREEMPT = 0x13;
	public static final byte LOGIN_FAILED_PEM_BLOCKAGE_BY_LOCAL_USER = 0x14;
	public static final byte LOGIN_FAILED_PEM_BLOCKAGE_BY_LOCAL_USER_CAN_PREEMPT = 0x15;
	public static final byte LOGIN_FAILED_NETWORK_AUTH_SERVER_ERROR = 0x16;
	public static final byte LOGIN_FAILED_INVALID_EXPIRED_CERT_ERROR = 0x17;
    public static final int  USER_LOGIN_STATUS_NEW_TYPE = 0x8305;

	/**
	 * The values from 0x32 to 0x40 all stay below 127, so they fit a signed byte without turning
	 * negative.
	 */
	public static final byte LOGIN_FAILED_CHANNEL_IN_USE_BY_LOCAL_USER_CAN_PREEMPT_TIMEOUT_INFO = 0x32; // 50
	public static final byte LOGIN_FAILED_SERVER_NOT_AVAILABLE_CAN_PREEMPT_TIMEOUT_INFO = 0x33; // 51
	public static final byte LOGIN_FAILED_PREEMPT_REJECTED = 0x34; // 52
	public static final byte LOGIN_FAILED_PEM_BLOCKAGE_BY_LOCAL_USER_CAN_PREEMPT_TIMEOUT_INFO = 0x35; // 53
	public static final byte LOGIN_FAILED_PEM_BLOCKAGE_USER_CAN_PREEMPT_TIMEOUT_INFO = 0x36; // 54

	public static final byte LOGIN_FAILED_MAX_NUMBER_SHARED_USERS = 0x3c;	// 60
	public static final byte LOGIN_FAILED_PREEMPTION_IN_PROGRESS = 0x3d;	// 61
	public static final byte LOGIN_FAILED_EXCLUSIVE_MODE_NOT_AVAILABLE_THIS_USER = 0x3e;	// 62
	public static final byte LOGIN_FAILED_EXCLUSIVE_MODE_NOT_AVAILABLE_ANY_USER = 0x3f;	// 63
	public static final byte LOGIN_FAILED_NO_PREEMPTION_PRIVILEGES = 0x40; // 64

	/**
	 * 0x64 (100) lies outside both login failure ranges.
	 */
	public static final byte CONNECTION_FAILED_NETWORK_PROBLEM = 0x64;

	/**
	 * Holds LOGIN_SUCCEEDED, LOGIN_FAILED or a failure code, though setLoginStatus accepts any
	 * byte.
	 */
	private byte m_byLoginStatus;
	/**
	 * Stays 0 until setApplianceRandom is called.
	 */
	private int m_nApplianceRandom;
	/**
	 * Fixed at construction; the class has no setter for it.
	 */
	private int m_nClientRandom;
	private String m_szUserName; // login user name
	/**
	 * Defaults to true, while the other boolean fields default to false.
	 */
	private boolean m_bVideoSocketUsed = true; // whether the video socket is used
	private boolean m_bVideoEncrypted; // whether the video is encrypted
	private boolean m_bOtherUserCanRejectPreemption;
	private byte m_byVideoEncoding;	// used to store the AVC encoding type (AVC, DVC7, DVC 15)
	/**
	 * Limited by the byte type to -128..127; it stays 0 until set.
	 */
	private byte m_byPreemptionTimeout; // timeout of preemption dialog
	private byte m_bySharePreemptionMode;

	public AVMPStatus()
	{
        // nextInt(10000000) yields 0 to 9,999,999 inclusive, so the value is never negative and
        // has at most seven decimal digits.
        m_nClientRandom = new SecureRandom().nextInt(10000000);
		m_byLoginStatus = -1;
		m_nApplianceRandom = 0;
		// getUserName returns null until setUserName is called.
		m_szUserName = null;
	}

	/**
	 * Every accessor is final, so a subclass cannot override how the fields are read or written.
	 */
	public final byte getLoginStatus()							{ return m_byLoginStatus; }
	public final void setLoginStatus(byte byLoginStatus)		{ m_byLoginStatus = byLoginStatus; }

	public final int getClientRandom()							{ return m_nClientRandom; }

	public final int getApplianceRandom()						{ return m_nApplianceRandom; }
	public final void setApplianceRandom(int nRandom)			{ m_nApplianceRandom = nRandom; }

	public final String getUserName()							{ return m_szUserName; }
	public final void setUserName(String szUserName)			{ m_szUserName = szUserName; }

	public final boolean canOtherUserRejectPreemption()			{ return m_bOtherUserCanRejectPreemption; }
	public final void setOtherUserCanRejectPreemption(boolean b){ m_bOtherUserCanRejectPreemption = b; }

	public final byte getPreemptionTimeout()						{ return m_byPreemptionTimeout; }
	public final void setPreemptionTimeout(byte byPreemTimeout)	{ m_byPreemptionTimeout = byPreemTimeout; }

	public final boolean isVideoSocketUsed()					{ return m_bVideoSocketUsed; }
	public final void setVideoSocketUsed(boolean b)				{ m_bVideoSocketUsed = b; }

	public final boolean isVideoEncrypted()						{ return m_bVideoEncrypted; }
	public final void setVideoEncrypted(boolean b)				{ m_bVideoEncrypted = b; }

	public final byte getSharePreemptionMode()					{ return m_bySharePreemptionMode; }
	public final void setSharePreemptionMode(byte byMode)			{ m_bySharePreemptionMode = byMode; }

	public final byte getVideoEncodingType()					{ return m_byVideoEncoding; }
	public final void setVideoEncodingType(byte byVideoEncoding){ m_byVideoEncoding = byVideoEncoding; }
}

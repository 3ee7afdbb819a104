package com.valtarex.protocol.avsp.response;

import com.valtarex.packet.avsp.ResponsePacket;

/**
 * This class is used for retrieving the login response from the unit. It can
 * also build a response payload.
 */
public class UserLoginResponse extends ResponsePacket
    {
    public static final int STATUS_OK = 0;

    protected int m_loginStatus;
    protected int m_preemptionSharing;
    protected int m_preemptionSharingTimeout = 30;
    protected int m_videoEncoding = 3;
    protected int m_flags;
    protected int m_applianceRandom;
    protected String m_username;
    protected boolean m_isV2 = false;

    protected boolean m_videoOverPrimary;
    protected boolean m_videoEncrypted;
    protected boolean m_isPassive = false;
    protected boolean m_isStealth = false;
    protected boolean m_isScanSession = false;
    protected boolean m_isShared = false;
    protected int m_clientID;
	
    /**
     * Constructs an empty response class.
     */
    public UserLoginResponse() {
        super(TYPE_USER_LOGIN_RESONSE);
        // Older-format length default, the same as the flag constructor gives the older form.
        m_packetLength = 113;
    }

    public UserLoginResponse(boolean isV2) {
        super(isV2? TYPE_V2_USER_LOGIN_RESPONSE : TYPE_USER_LOGIN_RESONSE);
        m_packetLength = isV2? 115 : 113; 
        m_isV2 = isV2;
    }

    /**
     * @see com.valtarex.packet.avsp.ResponsePacket#setData(byte[], byte[])
     */
    public void setData(byte[] avctHdr, byte[] ibPayload)
        {
        if (m_isV2) 
        {
            /*
             * Packet Payload is as follows  
               (Login Status) 1 byte
               (Preemption/Sharing Availability) 1 byte
               (Preemption Timeout) 1 byte
               1 byte pad
               (Appliance Random #) 4 bytes
               (Configured user session options) 2 bytes
               (Username length) 1 byte
               (Username) from byte 11
              */		  
             m_loginStatus = ibPayload[0];
             m_preemptionSharing = (ibPayload[1]&0xFF);
             System.out.println("m_preemptionSharing::"+m_preemptionSharing);
             m_preemptionSharingTimeout = (ibPayload[2]&0xFF);
             m_applianceRandom = getInt(ibPayload, 4);
             m_flags = getShort(ibPayload, 8);
             // This byte is read signed and used both as the username length and, on success, as
             // the client ID.
             int len = ibPayload[10];
             if (m_loginStatus == 0)
             {
				 m_clientID = len;
             }

             // The length is clamped to the bytes after offset 11, so a long or negative length
             // cannot read past the array. For example, len 20 with a 25-byte payload reads 14
             // bytes.
             m_username = getUTF8(ibPayload, 11, Math.max(0, Math.min(len, ibPayload.length - 11)));
             // Bits 0x20 to 0x100 of the 16-bit options hold session modes. The bits 0x1 and 0x2
             // below apply to both formats.
             m_isShared = (m_flags & 0x20) > 0;			 
             m_isPassive = (m_flags & 0x40) > 0;
             m_isStealth = (m_flags & 0x80) > 0;			
             m_isScanSession = (m_flags & 0x100) > 0;
        }
        else 
        {
            m_loginStatus = ibPayload[0] & 0xFF;
            // The older format has a single flags byte at offset 3, so only bits 0 to 7 exist
            // there.
            m_flags = ibPayload[3] & 0xFF;
            m_applianceRandom = getInt(ibPayload, 4);
            m_username = getUTF8(ibPayload, 9, Math.max(0, Math.min(ibPayload[8] & 0xFF, ibPayload.length - 9)));
        }
        
        m_videoOverPrimary = (m_flags & 0x1) > 0;
        m_videoEncrypted = (m_flags & 0x2) > 0;
        }
    
    public boolean isV2Login() {
        return m_isV2;
    }

    /**
     * Returns the current response as a byte array.
     * @return The current response as a byte array.
     */
    public byte[] getPayload()
        {
        // Only the older layout is written, with a 96-byte name field starting at 9, so 9 + 96 =
        // 105. The length byte counts characters, which differs from UTF-8 bytes for non-ASCII
        // names. The name must be set before this is called.
        byte[] payload = new byte[105];

        payload[0] = (byte)(m_loginStatus & 0xFF);
        payload[3] = (byte)(m_flags & 0xFF);
        setInt(m_applianceRandom, payload, 4);
        payload[8] = (byte)(m_username.length() & 0xFF);
        setUTF8(m_username, payload, 9, 96);

        return payload;
        }

    /**
     * Returns the preemption/sharing availability flags.
     * @return The preemption/sharing availability flags.
     */
    public int getPremptSharing()
        {
        return m_preemptionSharing;
        }

    /**
     * @see com.valtarex.packet.avsp.ResponsePacket#getDisplayMessage()
     */
    public String getDisplayMessage()
        {
        return("Login Response");
        }

    /**
     * @see com.valtarex.packet.Packet#getDisplayString()
     */
    public String getDisplayString()
        {
        return("User Login Response");
        }

    /**
     * Sets the login status of the response.
     * @param loginStatus The login status of the response.
     */
    public void setLoginStatus(int loginStatus)
        {
        m_loginStatus = loginStatus;
        }

    /**
     * Sets the user name of the response.
     * @param userName The user name of the response.
     */
    public void setUserName(String userName)
        {
        m_username = userName;
        }

    /**
     * Sets the random number contained in the response.
     * @param applianceRandom The random number contained in the response.
     */
    public void setRandomNumber(int applianceRandom)
        {
        m_applianceRandom = applianceRandom;
        }

    /**
     * Returns the login status of the response.
     * @return The login status of the response.
     */
    public int getLoginStatus()
        {
        return(m_loginStatus);
        }

    /**
     * Returns the user name of the response.
     * @return The user name of the response.
     */
    public String getUserName()
        {
        return(m_username);
        }

    /**
     * Returns the random number contained in the response.
     * @return The random number contained in the response.
     */
    public int getApplianceRandomNumber()
        {
        return(m_applianceRandom);
        }

    /**
     * Returns true of the video goes over a secure connection.
     * @return true of the video goes over a secure connection, false otherwise.
     */
    public boolean getVideoOverSSL()
        {
        return (m_flags & 2) > 0;
        }

    /**
     * Returns an int indicating which video encoding the connection will use.
     * @return An int indicating which video encoding the connection will use.
     */
    public int getVideoEncoding()
        {
           return(m_videoEncoding);
        }   
    
    public boolean getVideoOverPriamry(){
        return m_videoOverPrimary;
    }
    
    public boolean getVideoEncrypted(){
        return m_videoEncrypted;
    }
    public boolean isPassive() {
	    return m_isPassive;
    }
    public boolean isShared() {
		return m_isShared;
    }
    public boolean isStealth() {
		return m_isStealth;
    }

	public boolean isScanSession() {
		return m_isScanSession;
	}

	public int getClientID() {
		return m_clientID;
	}
	
	
	/**
	 * @return true if the current user can enable sharing
	 */
	public final boolean isSharingAvailable() {
		return (m_preemptionSharing & 0x1) == 0x1;
	}
	
	/**
	 * @return true if the current user can change sharing mode to stealth
	 */
	public final boolean isStealthModeAvailable() {
		return (m_preemptionSharing & 0x2) == 0x2;
	}
	
	/**
	 * @return true if the current user can preempt another user
	 */
	public final boolean isPreemptionAvailable() {
		return (m_preemptionSharing & 0x4) == 0x4;
	}
	
	/**
	 * @return true if the preempted user has the right to 
	 * reject the active user
	 */
	public final boolean doesPreemptedUserHaveRightToRejectPreemption () 
	{
		// Both 0x4 and 0x8 must be set, so this is never true unless preemption itself is
		// available.
		return (m_preemptionSharing & 0xC) == 0xC;
	}
	
	/**
	 * @return true if preemption with a timeout is available
	 */
	public final boolean isPreemptionTimeoutAvailable () 
	{
		// This needs 0x4 together with 0x10.
		return (m_preemptionSharing & 0x14) == 0x14;
	}
}

/*
 * Carries the outcome of a user login in two layouts, chosen at construction: the older one and a
 * v2 one with sharing, preemption and a 16-bit flags word. setData decodes whichever layout m_isV2
 * selects and then derives the video-over-primary and video-encrypted flags from the same low flag
 * bits for both. getPayload always builds the older layout, whichever form was constructed, from
 * status, flags, appliance random and username.
 */
package com.valtarex.kvm.avsp.message;

public class UserLoginResponse extends ResponsePacket
{    
    public static final int STATUS_OK = 0;
    protected int m_loginStatus;
    protected int m_preemptionSharing;
    /**
     * Defaults stay in effect for the older layout, which never sets the timeout or the encoding.
     */
    protected int m_preemptionSharingTimeout = 30;
    protected int m_videoEncoding = 0x03;
    protected int m_flags;
    protected int m_applianceRandom;
    protected String m_username;

    //V2 support
    protected boolean m_isV2 = false;
    protected boolean m_videoOverPrimary;
    protected boolean m_videoEncrypted;
    protected boolean m_isPassive;
	protected boolean m_isShared;
    
    //end v2 support
    
    
    public boolean isPassive()
    {
    	return m_isPassive;
    }
    
    public boolean isShared()
    {
    	return m_isShared;
    }

    public UserLoginResponse()
    {                
        super(TYPE_USER_LOGIN_RESONSE);        
        // The no-argument form is always the older layout, since m_isV2 keeps its false default.
        m_packetLength = 0x71;
    }
    
    public UserLoginResponse(boolean v2)
    {
        super(v2 ? TYPE_V2_USER_LOGIN_RESPONSE : TYPE_USER_LOGIN_RESONSE);
        // The v2 form gets 0x73 and the older form 0x71, the same as the no-argument
        // constructor sets.
        m_packetLength = v2 ? 0x73 : 0x71;
        m_isV2 = v2;
    }

    @Override
    public void setData(byte[] header, byte[] payload)
    {
        if(m_isV2)
        {   
            // v2 layout: status at 0, preemption sharing and its timeout at 1 and 2, random at 4,
            // 16-bit flags at 8, name length at 10 and name from 11.
            m_loginStatus = payload[0];
            m_preemptionSharing = (payload[1] & 0xff);
            m_preemptionSharingTimeout = (payload[2] & 0xff);
            m_applianceRandom = getInt(payload, 4);
            m_flags = getShort(payload, 8);        
            m_username = getUTF8(payload, 11, payload[10]);
            // Only v2 sets shared and passive; with the older layout they stay false because they
            // come from flag bits 0x20 and 0x40, which its one-byte flags field is not read for
            // here.
            m_isShared = (m_flags & 0x20) > 0;
            m_isPassive = (m_flags & 0x40) > 0;
        }
        else
        {
            m_loginStatus = payload[0] & 0xff;
            m_flags = payload[3] & 0xff;
            m_applianceRandom = getInt(payload, 4);        
            m_username = getUTF8(payload, 9, payload[8] & 0xff);
        }
        
        // Bit 0x01 means video over the primary channel and bit 0x02 video encrypted; e.g. flags
        // 0x03 sets both.
        m_videoOverPrimary = (m_flags & 0x01) > 0;
        m_videoEncrypted = (m_flags & 0x02) > 0;
    }

    public byte[] getPayload()
    {
        // 105 bytes: 9 fixed bytes plus up to 96 (0x60) for the name written from offset 9; bytes
        // 1 and 2 stay zero.
        byte[] payload = new byte[0x69];
        payload[0] = (byte)(m_loginStatus & 0xFF);
        payload[3] = (byte)(m_flags & 0xFF);
        setInt(m_applianceRandom, payload, 4);
        // Throws NullPointerException if no username was set; the count is the string's char
        // count, kept to its low 8 bits.
        payload[8] = (byte)(m_username.length() & 0xFF);
        setUTF8(m_username, payload, 9, 0x60);
        
        return payload;
    }

    public String getDisplayMessage()
    {
        return "Login Response";
    }

    public String getDisplayString()
    {
        return "User Login Response";
    }
    
    public void setLoginStatus(int loginStatus)
    {
        m_loginStatus = loginStatus;
    }

    public void setUserName(String username)
    {
        m_username = username;
    }

    public void setRandomNumber(int applianceRandom)
    {
        m_applianceRandom = applianceRandom;
    }

    public int getLoginStatus()
    {
        return m_loginStatus;
    }
    
    public String getUserName()
    {
        return m_username;
    }

    public int getApplianceRandomNumber()
    {
        return m_applianceRandom;
    }
    
    
    public boolean getVideoOverSSL()
    {
        // Tests bit 0x02 of m_flags directly, so it also reflects flags set without setData,
        // unlike getVideoEncrypted.
        return (m_flags & 0x02) > 0;
    }
    
    public int getVideoEncoding()
    {
        return m_videoEncoding;
    }
    
    public boolean getVideoOverPriamry()
    {
        return m_videoOverPrimary;
    }

    public boolean getVideoEncrypted()
    {
        return m_videoEncrypted;
    }
}

/*
 * Describes one user in a session: whether it is the current user, the user and session IDs,
 * address and name. The getters are public, but the setters are package-private, so only this
 * package fills in a user.
 */
package com.valtarex.api.viewer;

public class RPAPISessionUser
{
	private boolean bCurentUser;
	private int iUserId;
	private int iSessionId;
	private int iSharingSession;
	private String strUserAddress;
	private String strUserName;

	/**
	 * -1 marks the user, session and sharing IDs as not yet set; the address and name stay null.
	 */
	public RPAPISessionUser()
	{
		bCurentUser = false;
		iUserId = -1;
		iSessionId = -1;
		iSharingSession = -1;
	}

    public boolean isCurentUser()
	{
        return bCurentUser;
    }

    void setCurentUser(boolean curentUser)
	{
        this.bCurentUser = curentUser;
    }

    public int getUserId()
	{
        return iUserId;
    }

    void setUserId(int userId)
	{
        this.iUserId = userId;
    }

    public int getSessionId()
	{
        return iSessionId;
    }

    void setSessionId(int sessionId)
	{
        this.iSessionId = sessionId;
    }

	public String getUserAddress()
	{
		return strUserAddress;
	}

	void setUserAddress(String strUserAddress)
	{
		this.strUserAddress = strUserAddress;
	}

	public String getUserName()
	{
		return strUserName;
	}

	void setUserName(String strUserName)
	{
		this.strUserName = strUserName;
	}
}

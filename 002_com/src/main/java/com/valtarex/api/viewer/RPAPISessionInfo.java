/*
 * Single shared holder of session details: host address, user, traffic rates, session and client
 * IDs, versions, and read-only, video and recording settings. getInstance creates it on first use
 * and returns that same object afterwards. Package code fills most values through package-private
 * setters, while outside callers mostly read. The client ID, read-only flag, video-over-primary
 * flag, recording time and APCP version number have public setters.
 */
package com.valtarex.api.viewer;

public class RPAPISessionInfo
{

	/**
	 * Holds the one shared object; it stays null until the first getInstance call.
	 */
	private static RPAPISessionInfo instance = null;

	private String strHostAddress;

	private String currentUserName;
	private double dFrameRate, dBandWidth, dPacketRate, dCompressRate;

	private int iSessionID, iClientID;

	private int iVersionMajor, iVersionMinor, iapcpVersionNumber;

	private boolean bVideoOverPrimary;

	private int iRecTime;

	private boolean bSessionReadOnly = false;

	/**
	 * Private, so instances come only from getInstance. Numbers and flags start at zero or false,
	 * and strings stay null until they are set.
	 */
	private RPAPISessionInfo()
	{
		dFrameRate = 0.0;
		dBandWidth = 0.0;
		dPacketRate = 0.0;
		dCompressRate = 0.0;

		iVersionMajor = 0;
		iVersionMinor = 0;
		iapcpVersionNumber = 0;
	}

    /**
     * Package-private, so only this package can reach the shared object; a later call returns the
     * same instance with whatever values were set before.
     */
    static RPAPISessionInfo getInstance()
	{
        if (instance == null)
			instance = new RPAPISessionInfo();
        return instance;
    }

	public String getHostAddress()
	{
		return strHostAddress;
	}

	/**
	 * Setters without public can be called only from this package, so outside callers can only
	 * read these values.
	 */
	void setHostAddress(String strIP)
	{
		strHostAddress = strIP;
	}

	public String getCurrentUserName()
	{
		return currentUserName;
	}

	void setCurrentUserName(String name)
	{
		currentUserName = name;
	}

	public double getFrameRate()
	{
		return dFrameRate;
	}

	void setFrameRate(double rate)
	{
		dFrameRate = rate;
	}

	public double getBandWidth()
	{
		return dBandWidth;
	}

	void setBandWidth(double rate)
	{
		dBandWidth = rate;
	}

	public double getPacketRate()
	{
		return dPacketRate;
	}

	void setPacketRate(double rate)
	{
		dPacketRate = rate;
	}

	public double getCompressRate()
	{
		return dCompressRate;
	}

	void setCompressRate(double rate)
	{
		dCompressRate = rate;
	}

	public int getSessionID()
	{
		return iSessionID;
	}

	void setSessionID(int sesID)
	{
		iSessionID = sesID;
	}


	public int getClientID() {
		return iClientID;
	}

	/**
	 * Public, unlike the session ID setter, so any caller can change it.
	 */
	public void setClientID(int iClientID) {
		this.iClientID = iClientID;
	}

	public int getVersionMajor()
	{
		return iVersionMajor;
	}

	void setVersionMajor(int nMajor)
	{
		iVersionMajor = nMajor;
	}

	public int getVersionMinor()
	{
		return iVersionMinor;
	}

	void setVersionMinor(int nMinor)
	{
		iVersionMinor = nMinor;
	}

	public boolean isSessionReadOnly()
	{
		return bSessionReadOnly;
	}

	public void setSessionReadOnly(boolean bReadOnly)
	{
		bSessionReadOnly = bReadOnly;
	}

	public boolean isVideoOverPrimary()
	{
		return bVideoOverPrimary;
	}

	public void setVideoOverPrimary(boolean bPrimary)
	{
		bVideoOverPrimary = bPrimary;
	}

	public void setContinuousRecordingTime(int wTime)
	{
		iRecTime  = wTime;
	}

	public int getContinuousRecordingTime()
	{
		return iRecTime;
	}

	public int getAPCPVersionNumber()
	{
		return iapcpVersionNumber;
	}

	/**
	 * Public, unlike the major and minor version setters.
	 */
	public void SetAPCPVersionNumber(int iVersion)
	{
		iapcpVersionNumber = iVersion;
	}
}

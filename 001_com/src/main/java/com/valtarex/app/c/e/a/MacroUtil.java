/*
 * Keeps one shared ApplianceSessionInfo in a static field; setApplianceInfoObj installs it and
 * registers it with PageFactory, and the getter and setter work only once that call has been made.
 */
package com.valtarex.app.c.e.a;

import com.valtarex.app.PageFactory;
import com.valtarex.log.Logger;

/**
 * Class used for obtaining a persistent object representing appliance session data.
 */

public class MacroUtil 
{
	private static final String TRACE_CONTEXT = "".intern();

	private static final String errorPrefix = "".intern();

	private static ApplianceSessionInfo m_applianceSessionInfoObj = null;

	public static void setApplianceInfoObj(ApplianceSessionInfo info) 
	{
		m_applianceSessionInfoObj = info;
		PageFactory.register(m_applianceSessionInfoObj);
	}

	public static ApplianceSessionInfo getAppliancePersistentDataReference() 
	{
		return(m_applianceSessionInfoObj);
	}

	public static ApplianceSessionInfo getAppliancePersistentData() 
	{
		ApplianceSessionInfo retObj = null;
		try
		{
			// Builds a new object from the held one each call; with nothing installed, or if
			// construction throws, null is returned.
			if (m_applianceSessionInfoObj != null)
			{
				retObj = new ApplianceSessionInfo(m_applianceSessionInfoObj);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Logger.error(TRACE_CONTEXT, errorPrefix + e.toString(), e);
		}

		return(retObj);
	}

	public static void setAppliancePersistentData(ApplianceSessionInfo srcObj) 
	{
		try
		{
			// With no installed instance the source is silently dropped, and exceptions from
			// setAll are only printed.
			if (m_applianceSessionInfoObj != null)
			{
				m_applianceSessionInfoObj.setAll(srcObj);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}

/*
 * Holds a process key and an optional callback; duplicateAppStarted forwards to the callback's
 * duplicateAppLaunched and does nothing while no callback is set.
 */
package com.valtarex.vm.util.app;

public class ClientProcess 
{
	protected DupAppCallbackInterface m_callback = null;
	protected String m_processKey = null;
	
	public ClientProcess(String processKey)
	{
		m_processKey = processKey;
	}

	public String getProcessKey()
	{
		return m_processKey;
	}

	public void setCallback(DupAppCallbackInterface callback)
	{
		m_callback = callback;
	}
	
	public DupAppCallbackInterface getCallback()
	{
		return m_callback;
	}
	
	public void duplicateAppStarted()
	{
		if(m_callback != null)
		{
			m_callback.duplicateAppLaunched();
		}
	}
}

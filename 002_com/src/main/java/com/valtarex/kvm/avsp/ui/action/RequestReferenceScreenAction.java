/*
 * Swing action labelled "Screen Refresh" that asks the UI's current session for a screen refresh
 * each time it is triggered.
 */
package com.valtarex.kvm.avsp.ui.action;

import com.valtarex.kvm.avsp.ui.AvspKvmSessionUI;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public class RequestReferenceScreenAction extends AbstractAction
{
	protected AvspKvmSessionUI m_sessionUI;

	/**
	 * Request Reference Screen Refresh Action
	 */
	public RequestReferenceScreenAction(AvspKvmSessionUI sessionUI)
	{
		super("Screen Refresh");
		m_sessionUI = sessionUI;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			m_sessionUI.getKvmSession().requestScreenRefresh();
		}
		catch (IOException ex)
		{
			// An IOException is only printed to standard error, so the user sees no message.
			ex.printStackTrace();
		}
	}
}

/*
 * Swing action labelled "Mouse Reset" that sends a fixed coordinate pair to the current session's
 * virtual mouse when triggered.
 */
package com.valtarex.kvm.avsp.ui.action;

import com.valtarex.kvm.avsp.ui.AvspKvmSessionUI;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class MouseResetAction extends AbstractAction
{
	protected AvspKvmSessionUI m_sessionUI;

	/**
	 * Mouse Reset Session Action
	 */
	public MouseResetAction(AvspKvmSessionUI sessionUI)
	{
		super("Mouse Reset");
		m_sessionUI = sessionUI;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			m_sessionUI.getKvmSession().getVirtualMouse().sendMouseLocation(-2068, -2068);
		}
		catch (IOException ex)
		{
			// A failed send only shows this modal dialog, which has no parent window; the send is
			// not retried.
			JOptionPane.showMessageDialog(null, "Failed to send mouse reset.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}

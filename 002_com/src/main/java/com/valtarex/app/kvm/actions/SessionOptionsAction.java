/*
 * Opens the session options dialog by fetching the options dialog controller from the main
 * controller on each activation and calling its showDialog; the label comes from
 * IDFF_SESSION_OPTIONS.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class SessionOptionsAction extends AbstractAction
{
	private DefaultViewerMainController m_mainController;

	public SessionOptionsAction(DefaultViewerMainController api)
	{
		super(AppResourceManager.get("IDFF_SESSION_OPTIONS"));
		m_mainController = api;
	}

	public void actionPerformed(ActionEvent evt)
	{
		m_mainController.getOptionsDialogController().showDialog();
	}
}

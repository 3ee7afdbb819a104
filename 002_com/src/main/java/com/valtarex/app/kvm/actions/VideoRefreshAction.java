/*
 * Requests a video refresh through the controller's client viewer each time the action fires; the
 * menu label comes from the MainMenu_View_Refresh resource.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class VideoRefreshAction extends AbstractAction
{
	private DefaultViewerMainController m_mainController;

	public VideoRefreshAction(DefaultViewerMainController api)
	{
		super(AppResourceManager.get("MainMenu_View_Refresh"));
		m_mainController = api;
	}

	public void actionPerformed(ActionEvent evt)
	{
		m_mainController.getClientViewer().requestVideoRefresh();
	}
}

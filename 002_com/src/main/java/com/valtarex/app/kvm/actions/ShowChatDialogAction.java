/*
 * Shows the chat dialog only when the main controller reports chat as available; otherwise
 * activating the action does nothing.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.chat.ChatDialogController;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class ShowChatDialogAction extends AbstractAction
{
	private DefaultViewerMainController mainController;
	/**
	 * Fetched again from the controller on each successful activation rather than cached at
	 * construction.
	 */
	private ChatDialogController chatController;

	public ShowChatDialogAction(DefaultViewerMainController mainController)
	{
		super(AppResourceManager.get("MainMenu_Tools_ShowChatDialog"));
		this.mainController = mainController;
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (mainController.isChatAvailable())
		{
			chatController = mainController.getChatDialogController();
			chatController.showDialog();
		}
	}
}

/*
 * Menu action whose text the caller supplies; running it asks the main controller's DVR toolbar
 * dialog controller to show its dialog, keeping no state beyond the controller reference.
 */
package com.valtarex.app.kvm.dvr.player.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DVRPlayerViewToolAction extends AbstractAction
{
	DefaultViewerMainController mainController;

	public DVRPlayerViewToolAction(DefaultViewerMainController mainController, String menuText)
	{
		super(menuText);
		this.mainController = mainController;
	}

	public void actionPerformed(ActionEvent evt)
	{
		// open DVR toolbox
		mainController.getDVRToolbarDialogController().showDialog();

	}
}

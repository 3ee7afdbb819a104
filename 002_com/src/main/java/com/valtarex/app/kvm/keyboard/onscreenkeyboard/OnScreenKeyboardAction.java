package com.valtarex.app.kvm.keyboard.onscreenkeyboard;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that opens the on-screen keyboard dialog.
 */
public class OnScreenKeyboardAction extends AbstractAction
{
	/**
	 * The main controller that owns the on-screen keyboard controller.
	 */
	DefaultViewerMainController mainController;

	/**
	 * constructor.
	 * 
	 * @param mainController :
	 *            The DefaultViewerMainController.
	 */

	public OnScreenKeyboardAction(DefaultViewerMainController mainController)
	{
		super(AppResourceManager.get("MainMenu_Tools_VirtualKeyboard"));
		this.mainController = mainController;
	}
	/**
	 * On execution of this action, the dialog will be brought up onto the screen
	 * if it is not already visible.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// The visibility check means that showDialog's branch to raise an already visible dialog
		// is never reached through this action.
		if (!mainController.getOnScreenKeyboardController().isDialogVisible())
		{
			mainController.getOnScreenKeyboardController().showDialog();
		}
	} 
}

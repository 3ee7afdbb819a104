/*
 * Toggles the status bar from a checkable menu item by flipping the source button's selection and
 * passing the new state to the controller's showStatusBar.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

@SuppressWarnings("serial")
public class ShowStatusAction extends AbstractAction
{
	private DefaultViewerMainController m_mainController;

	public ShowStatusAction(DefaultViewerMainController api)
	{
		super(AppResourceManager.get("MainMenu_View_Show_Status"));
		m_mainController = api;
	}

	public void actionPerformed(ActionEvent evt)
	{
		boolean state = false;
		// The event source must be an AbstractButton, or the cast throws ClassCastException.
		final AbstractButton button = (AbstractButton) evt.getSource();
		state = !button.getModel().isSelected();
		button.setSelected(state);
		// Both branches pass the same value as state, so the status bar is shown exactly when the
		// item is now selected.
		if (state)
			m_mainController.showStatusBar(true);
		else
			m_mainController.showStatusBar(false);
	}
}

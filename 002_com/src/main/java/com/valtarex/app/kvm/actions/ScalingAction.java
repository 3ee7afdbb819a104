/*
 * Toggles fit-on-resize scaling from a checkable menu item. It flips the source button's
 * selection, stores the new state silently in PROP_SCALING_MENU_CHECKED, and passes it to the
 * controller's setScaling.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

@SuppressWarnings("serial")
public class ScalingAction extends AbstractAction
{
	private DefaultViewerMainController m_mainController;

	public ScalingAction(final DefaultViewerMainController api)
	{
		super(AppResourceManager.get("MainMenu_View_Fit_On_Resize"));
		m_mainController = api;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		boolean state = false;
		// The event source must be an AbstractButton; any other source makes this cast throw
		// ClassCastException.
		final AbstractButton button = (AbstractButton) evt.getSource();
		state = !button.getModel().isSelected();
		button.setSelected(state);
		
		PropertyManager.setSilentProperty("PROP_SCALING_MENU_CHECKED", state);
		m_mainController.setScaling(state);

	}
}

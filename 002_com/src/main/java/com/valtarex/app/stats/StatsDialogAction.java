package com.valtarex.app.stats;

import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *  Action to display a statistics dialog.
 */
public class StatsDialogAction extends AbstractAction
{

	protected StatsDialogController m_dialogController;

	/**
	 * The action's label and the dialog title both come from the "MenuItem_StatsDialog" resource,
	 * so the menu entry and the window caption always match.
	 */
	public StatsDialogAction(StatsDialogController controller)
	{
		super(AppResourceManager.get("MenuItem_StatsDialog"));
		m_dialogController = controller;
	}

	/**
	 *  When the action is fired, bring up the dialog.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Delegates to the controller, which either raises the already open dialog or builds a new
		// one.
		m_dialogController.showDialog();
	}

	/**
	 *  return the stats dialog controller.
	 */
	public StatsDialogController getStatsDialogController()
	{
		return (m_dialogController);
	}
}

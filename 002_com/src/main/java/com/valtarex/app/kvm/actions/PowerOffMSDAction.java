/*
 * Asks the user to confirm powering the target off. Only on Yes does it send command 2 through the
 * controller's sendMSDCmd, and it logs and shows a localized error dialog when that call returns
 * 2. The dialog text depends on the hard-power flag together with the command-line custom power
 * warning setting. Unlike the other power menu entries, it extends AbstractAction directly rather
 * than AbstractPowerAction.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class PowerOffMSDAction extends AbstractAction
{
	private static final String TRACE_CONTEXT = "PowerOffMSDAction";
	private ViewerMainController m_mainController;
	private RPConstants.RP_HOST_POWER m_commandValue = RPConstants.RP_HOST_POWER.POWER_OFF;
	/**
	 * Marks this as a hard power action; together with CMDUtil.isCustomPowerWarning() this selects
	 * the alternative warning text PowerCtrlDialog_Message2.
	 */
	private boolean m_bHardPowerAction = true;

	public PowerOffMSDAction(ViewerMainController api)
	{
		super(AppResourceManager.get("MainMenu_Power_Off"));
		m_mainController = api;
	}

	public void actionPerformed(ActionEvent event)
	{
		Trace.logInfo(TRACE_CONTEXT, "AbstractPowerAction.actionPerformed() [" + getValue(NAME)
				+ "]");

		JFrame parent = m_mainController.getMainFrame();
		Object[] options = { AppResourceManager.get("PowerCtrlDialog_Yes"),
				AppResourceManager.get("PowerCtrlDialog_No") };

		String sbuff = AppResourceManager.get("PowerCtrlDialog_Title");
		String message;
		if (this.m_bHardPowerAction == true && CMDUtil.isCustomPowerWarning())
		{
			message = AppResourceManager.get("PowerCtrlDialog_Message2");
		} else
		{
			message = AppResourceManager.get("PowerCtrlDialog_Message");
		}
		// With custom options, showOptionDialog returns the chosen option's index, so Yes (index
		// 0) equals YES_OPTION. options[1] makes No the preselected button, and closing the dialog
		// returns CLOSED_OPTION, which sends nothing.
		int optionPressed = JOptionPane.showOptionDialog(parent, message, sbuff,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
				options[1]);

		if (optionPressed == JOptionPane.YES_OPTION)
		{
			if (m_commandValue == null)
				return;
			// command 2 powers the target off; a result of 2 means the request failed
			if (m_mainController.sendMSDCmd(2) == 2)
			{
				Trace.logError(TRACE_CONTEXT, "Exception while sending power setting request: ");
				m_mainController.showErrorMessage(AppResourceManager
						.get("ERROR_UNABLE_TO_APPLY_POWER_SETTING"));
			}
		}
	}
}

/*
 * Asks the user to confirm powering the target on. Only on Yes does it send command 1 through the
 * controller's sendMSDCmd, and it logs and shows a localized error dialog when that call returns
 * 2. The flow mirrors the power-off MSD action: log the request, show a Yes/No warning over the
 * main frame, then send.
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
public class PowerOnMSDAction extends AbstractAction
{
	private static final String TRACE_CONTEXT = "PowerOffMSDAction";

	private ViewerMainController m_mainController;
	private RPConstants.RP_HOST_POWER m_commandValue = RPConstants.RP_HOST_POWER.POWER_OFF;
	private boolean m_bHardPowerAction = false;

	public PowerOnMSDAction(ViewerMainController api)
	{
		super(AppResourceManager.get("MainMenu_Power_On"));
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
		// m_bHardPowerAction is false and never reassigned, so this condition never holds and the
		// standard PowerCtrlDialog_Message is always used.
		if (this.m_bHardPowerAction == true && CMDUtil.isCustomPowerWarning())
		{
			message = AppResourceManager.get("PowerCtrlDialog_Message2");
		} else
		{
			message = AppResourceManager.get("PowerCtrlDialog_Message");
		}
		// The returned index matches YES_OPTION only for the first option, Yes. No is preselected
		// through options[1], and closing the dialog returns CLOSED_OPTION, so nothing is sent.
		int optionPressed = JOptionPane.showOptionDialog(parent, message, sbuff,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
				options[1]);

		if (optionPressed == JOptionPane.YES_OPTION)
		{
			if (m_commandValue == null)
				return;
			// command 1 powers the target on; a result of 2 means the request failed
			if (m_mainController.sendMSDCmd(1) == 2)
			{
				Trace.logError(TRACE_CONTEXT, "Exception while sending power setting request: ");
				m_mainController.showErrorMessage(AppResourceManager
						.get("ERROR_UNABLE_TO_APPLY_POWER_SETTING"));
			}
		}
	}
}

/*
 * Asks the user to confirm a host power cycle and, on Yes, sends the request through the
 * controller's sendMSDCmd rather than as a power command value. The message depends on whether a
 * custom power warning is configured. A reported failure is shown as an error dialog. Both fields
 * that steer the flow are fixed at construction.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Restart the host server
 */
public class PowerCycleMSDAction extends AbstractAction
{
    private ViewerMainController m_mainController;
    /**
     * Never reassigned, so the non-null check below always passes.
     */
    private RPConstants.RP_HOST_POWER m_commandValue = RPConstants.RP_HOST_POWER.POWER_CYCLE;
    /**
     * Always true here, so the warning text depends only on CMDUtil.isCustomPowerWarning.
     */
    private boolean m_bHardPowerAction = true;

    private static final String TRACE_CONTEXT = "PowerCycleMSDAction";

    public PowerCycleMSDAction(ViewerMainController mainController)
    {
        super(AppResourceManager.get("MainMenu_Power_Cycle"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {
        Trace.logInfo(TRACE_CONTEXT, "AbstractPowerAction.actionPerformed() [" + this.getValue(AbstractAction.NAME) + "]");
        
        
        // display the power control dialog confirmation dialog
        String[] buttonLabels =
            {   AppResourceManager.get("PowerCtrlDialog_Yes"),
                AppResourceManager.get("PowerCtrlDialog_No")};
        String title = AppResourceManager.get("PowerCtrlDialog_Title");
        String message = 
            ( m_bHardPowerAction ) ? ( ( CMDUtil.isCustomPowerWarning()) ? 
                    AppResourceManager.get("PowerCtrlDialog_Message2") :
                        AppResourceManager.get("PowerCtrlDialog_Message")) :
                            AppResourceManager.get("PowerCtrlDialog_Message");
        // Returns the index of the pressed button: Yes gives 0, matching YES_OPTION; No gives 1;
        // closing the dialog gives -1. No is preselected as the default.
        int result = JOptionPane.showOptionDialog ( m_mainController.getMainFrame(), 
                message,
                title, JOptionPane.YES_NO_OPTION, 
                JOptionPane.WARNING_MESSAGE, 
                null, buttonLabels, buttonLabels[1]);

        if (result == JOptionPane.YES_OPTION && m_commandValue != null)
        {
            // send the power cycle command over MSD; 2 signals failure
            if (m_mainController.sendMSDCmd(3) == 2)
            {
                Trace.logError(TRACE_CONTEXT, "Exception while sending power setting request: ");
                m_mainController.showErrorMessage(AppResourceManager.get("ERROR_UNABLE_TO_APPLY_POWER_SETTING"));
            }
        }
    }
}

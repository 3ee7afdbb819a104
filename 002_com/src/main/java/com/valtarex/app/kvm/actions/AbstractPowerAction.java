/*
 * Base Swing action for host power commands. When triggered, it asks the user to confirm in a
 * Yes/No warning dialog, and on Yes it sends its stored command through the main controller's
 * client viewer. Subclasses give the label resource key, the command value and whether the command
 * is a hard power action.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public abstract class AbstractPowerAction extends AbstractAction
{
    private ViewerMainController m_mainController;

    private RPConstants.RP_HOST_POWER m_commandValue;

    /**
     * Picks the warning text: only a hard action can get the alternate message.
     */
    private boolean m_bHardPowerAction;

    private static final String TRACE_CONTEXT = "AbstractPowerAction";

    public AbstractPowerAction(ViewerMainController mainController, String resourceId,
            RPConstants.RP_HOST_POWER commandValue, boolean hardPowerAction)
    {
        super(AppResourceManager.get(resourceId));

        m_mainController = mainController;
        m_commandValue = commandValue;
        m_bHardPowerAction = hardPowerAction;
    }

    public void actionPerformed(ActionEvent e)
    {
        Trace.logInfo(TRACE_CONTEXT, "AbstractPowerAction.actionPerformed() [" + getValue(Action.NAME)
                + "]");

        Object options[] = { AppResourceManager.get("PowerCtrlDialog_Yes"),
                AppResourceManager.get("PowerCtrlDialog_No") };

        String title = AppResourceManager.get("PowerCtrlDialog_Title");

        String message;

        // Both conditions must hold for Message2. A soft action, or a hard one while custom
        // warnings are off, gets the standard message.
        if (m_bHardPowerAction && CMDUtil.isCustomPowerWarning())
        {
            message = AppResourceManager.get("PowerCtrlDialog_Message2");
        }
        else
        {
            message = AppResourceManager.get("PowerCtrlDialog_Message");
        }

        // No (options[1]) is the default button, so pressing Enter does not fire the command.
        // Closing the dialog returns a value other than YES_OPTION and also skips it.
        if (JOptionPane.showOptionDialog(m_mainController.getMainFrame(), message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
                options[1]) == JOptionPane.YES_OPTION)
        {
            // With a null command, a confirmed dialog sends nothing.
            if (m_commandValue != null)
            {
                // Only RET_CLIENT_INVALID is reported; the code treats any other return code as
                // success.
                if (m_mainController.getClientViewer().sendHostPowerState(m_commandValue) == RPConstants.RP_RET_CODE.RET_CLIENT_INVALID)
                {
                    Trace.logError(TRACE_CONTEXT, "Exception while sending power setting request: ");
                    m_mainController.showErrorMessage(AppResourceManager
                            .get("ERROR_UNABLE_TO_APPLY_POWER_SETTING"));
                }
            }
        }
    }
}

/*
 * Menu action that shuts the viewer down through the controller as an exit started by the user.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.ViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FileExitAction extends AbstractAction
{

    ViewerMainController m_controller = null;

    private static final String TRACE_CONTEXT = "FileExitAction";

    public FileExitAction(ViewerMainController controller)
    {
        super(AppResourceManager.get("MainMenu_File_Exit"));
        m_controller = controller;
    }

    public void actionPerformed(ActionEvent e)
    {
        // With a null controller the action does nothing.
        if (m_controller != null)
        {
            boolean bShutdownByUser = true;
            try
            {
                // The user-exit flag and the WINDOW_CLOSING property, whose value is this action,
                // are set before shutdown so both are in place while it runs.
                m_controller.setExitInvokeByUser(true);
                PropertyManager.setProperty("WINDOW_CLOSING", this);
                Trace.logInfo(TRACE_CONTEXT, TRACE_CONTEXT + " Call to shutdown [" + bShutdownByUser
                        + "]");
                m_controller.shutdown(bShutdownByUser);
            }
            catch (Exception ex)
            {
                // Any exception is printed and swallowed, so the action returns normally even if
                // shutdown fails part way.
                ex.printStackTrace();
            }
        }
    }
}

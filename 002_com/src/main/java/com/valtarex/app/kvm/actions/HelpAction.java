/*
 * Opens the configured help page in a browser when the user asks for help, and otherwise explains
 * why it cannot. On each invocation it reads four properties afresh: two alternative help URL
 * keys, a browser path and browser arguments. A browser is launched only when at least one URL and
 * both browser settings are present. When something is missing, a dialog is shown if HELP_URL is
 * absent; otherwise only an info trace names the missing browser setting.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.util.LaunchBrowser;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class HelpAction extends AbstractAction
{
    private DefaultViewerMainController m_mainController;
    private static final String TRACE_CONTEXT = "HelpAction";

    public HelpAction(DefaultViewerMainController mainController)
    {
        super(AppResourceManager.get("IDFF_CONTENTS_INDEX_"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {
        String helpURL = PropertyManager.getStringProperty("HELP_URL");
        String helpURL2 = PropertyManager.getStringProperty("HELPURL");
        String browserPath = PropertyManager.getStringProperty("BrowserPath");
        String args = PropertyManager.getStringProperty("BrowserArgs");

        // Browser path and args are only checked for presence here; neither value is passed to
        // LaunchBrowser by this method.
        if (((helpURL != null) || (helpURL2 != null)) && (browserPath != null && args != null))
        {
            try
            {
                // When both keys are set, HELP_URL is used and HELPURL is ignored, and each key
                // goes through a different LaunchBrowser method.
                if (helpURL != null)
                {
                    LaunchBrowser.showUrl(helpURL);
                }
                else if (helpURL2 != null)
                {
                    LaunchBrowser.showURL2(helpURL2);
                }
            } 
            catch (Exception ex)
            {
                // A launch failure is only logged; the user sees no dialog in this case.
                Trace.logError(TRACE_CONTEXT, " Failed to lauch browser with exception: " + ex.getMessage());
            }
        }
        else
        {
            // The checks run in this order, so only the first missing item is reported. With
            // HELP_URL absent, the dialog appears even when HELPURL is set but a browser setting
            // is not.
            if (helpURL == null)
            {
                Trace.logInfo(TRACE_CONTEXT, " Help action invoked, but the URL has not been specified.");
                AppResourceManager.get("IDFF_HELP_ON_REDIRECTION_PAGE");
                JOptionPane.showMessageDialog(m_mainController.getMainFrame(),
                        AppResourceManager.get("IDFF_HELP_ON_REDIRECTION_PAGE"),
                        AppResourceManager.get("IDFF_HELP"),
                        JOptionPane.INFORMATION_MESSAGE);
            }                                                 
            else if (browserPath == null)
            {
                Trace.logInfo(TRACE_CONTEXT, " Help action invoked, but the browser path has not been specified.");
            }
            else if (args == null)
            {
                Trace.logInfo(TRACE_CONTEXT, " Help action invoked, but the args parameters has not been specified.");
            }
        }
    }
}

/*
 * Help menu action that opens the URL in the controller's HELP_URL string property through
 * Stub.showURL, logging instead of failing when the property is unset or the launch throws.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.actions.HelpAction;
import com.cisco.kvm.Stub;

import java.awt.event.ActionEvent;

public class NuovaHelpAction extends HelpAction 
{
    public NuovaHelpAction(DefaultViewerMainController controller) {
        super(controller);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        String url = m_mainController.getStringProperty("HELP_URL");

        if (url != null) {
            try
            {
            	Stub.showURL(url);
        	} catch (Exception exception) {
        		m_mainController.getLog().println(" Failed to lauch browser with exception: "+exception.getMessage());
        		}
        }
        else if (url == null) {
            m_mainController.getLog().println(" Help action invoked, but the URL has not been specified.");
        }
    }
}

/*
 * Menu action labelled from the HelpDialog_Title resource that, when triggered, shows a fixed
 * informational dialog over the main frame with the IDFF_HELP_ON_REDIRECTION_PAGE text; it opens
 * no browser and reads no properties.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.ViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Show help for the application
 */
public class HelpContentsAction extends AbstractAction
{
    private ViewerMainController m_mainController;

    public HelpContentsAction(ViewerMainController mainController)
    {
        super(AppResourceManager.get("HelpDialog_Title"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {

        JOptionPane.showMessageDialog(m_mainController.getMainFrame(), 
                AppResourceManager.get("IDFF_HELP_ON_REDIRECTION_PAGE"),
                AppResourceManager.get("IDFF_HELP"), JOptionPane.INFORMATION_MESSAGE);
    }
}

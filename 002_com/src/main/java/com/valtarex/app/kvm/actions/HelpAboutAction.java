/*
 * Menu action that shows the Help About dialog centred over the main frame. It builds the dialog
 * on first use and reuses it afterwards.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.components.HelpAboutDialog;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpAboutAction extends AbstractAction
{
    private ViewerMainController m_mainController;

    protected HelpAboutDialog m_aboutDialog;

    public HelpAboutAction(ViewerMainController mainController)
    {
        super(AppResourceManager.get("MainMenu_Help_About"));
        m_mainController = mainController;
    }

    /**
     * Works like the first constructor, but takes the menu text directly instead of reading the
     * MainMenu_Help_About resource.
     */
    public HelpAboutAction(ViewerMainController mainController, String title)
    {
        super(title);
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Created on the first trigger only; later triggers reuse this instance rather than
        // building a new one.
        if (m_aboutDialog == null)
        {
            m_aboutDialog = new HelpAboutDialog(m_mainController, true);
        }
        m_aboutDialog.setLocationRelativeTo(m_mainController.getMainFrame());
        m_aboutDialog.setVisible(true);
    }
}

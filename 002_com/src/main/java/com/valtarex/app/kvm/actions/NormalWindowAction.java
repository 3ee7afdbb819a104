/*
 * Leaves full-screen mode by asking the main controller to switch to a normal window; its menu
 * label comes from the MainMenu_View_FullScreen resource.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NormalWindowAction extends AbstractAction
{
    private DefaultViewerMainController m_mainController;

    public NormalWindowAction(DefaultViewerMainController mainController)
    {
        super(AppResourceManager.get("MainMenu_View_FullScreen"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {
        m_mainController.setFullScreen(false);
    }
}

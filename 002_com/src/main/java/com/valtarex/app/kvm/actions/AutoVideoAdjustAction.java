/*
 * Menu action, labelled from the MainMenu_AutoVideoAdjust resource, that asks the main
 * controller's client viewer to request an automatic video adjustment each time it fires.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AutoVideoAdjustAction extends AbstractAction
{
    private DefaultViewerMainController m_mainController;

    public AutoVideoAdjustAction(DefaultViewerMainController mainController)
    {
        super(AppResourceManager.get("MainMenu_AutoVideoAdjust"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {
        m_mainController.getClientViewer().requestAutoVideoAdjust();
    }
}

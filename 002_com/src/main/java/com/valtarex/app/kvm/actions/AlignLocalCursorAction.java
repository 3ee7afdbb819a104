/*
 * Menu action, labelled from the MainMenu_AlignCursor resource, that asks the main controller's
 * client viewer to send a mouse alignment request each time it fires.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AlignLocalCursorAction extends AbstractAction
{
    private DefaultViewerMainController m_mainController;

    public AlignLocalCursorAction(DefaultViewerMainController mainController)
    {
        super(AppResourceManager.get("MainMenu_AlignCursor"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {
        m_mainController.getClientViewer().sendMouseAlignment();
    }
}

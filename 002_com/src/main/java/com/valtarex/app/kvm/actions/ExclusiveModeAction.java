/*
 * Toggle action for exclusive mode. It flips its source button's selection, then asks the client
 * viewer to enter or leave exclusive mode to match the new state.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

public class ExclusiveModeAction extends AbstractAction
{
    private DefaultViewerMainController m_mainController;

    public ExclusiveModeAction(DefaultViewerMainController mainController)
    {
        super(AppResourceManager.get("Exclusive_Mode_Menu_Item"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent event)
    {
        // The event source must be an AbstractButton, or this cast throws ClassCastException.
        // Example: a model showing selected becomes unselected, and requestExclusiveMode(false) is
        // sent.
        AbstractButton abstractButton = (AbstractButton) event.getSource();
        abstractButton.setSelected(!abstractButton.getModel().isSelected());
        if (abstractButton.isSelected())
        {
            m_mainController.getClientViewer().requestExclusiveMode(true);
        }
        else
        {
            m_mainController.getClientViewer().requestExclusiveMode(false);
        }
    }
}

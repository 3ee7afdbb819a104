/*
 * Toggle action that flips its source button's selection and passes the new state to the
 * controller's setFullScreen.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

public class FullScreenAction extends AbstractAction
{
    private DefaultViewerMainController m_mainController;

    public FullScreenAction(DefaultViewerMainController mainController)
    {
        super(AppResourceManager.get("MainMenu_View_FullScreen"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent event)
    {
        AbstractButton abstractButton = (AbstractButton) event.getSource();
        // bMode is the inverse of the model's current selection. Example: a model at false gives
        // true, so the button is selected and full screen is requested.
        boolean bMode = !(abstractButton.getModel().isSelected());
        abstractButton.setSelected(bMode);
        m_mainController.setFullScreen(bMode);
    }
}

/*
 * Switches the main window into mini mode when triggered from a toggle menu item or button.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * Switch to mini-mode display mode
 */
public class MiniModeAction extends AbstractAction
{
    private DefaultViewerMainController mainController;

    public MiniModeAction(DefaultViewerMainController mainController)
    {
        super(AppResourceManager.get("MainMenu_MiniMode"));
        this.mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {
        AbstractButton abstractButton = (AbstractButton) e.getSource();
        // Reverts the toggle the click just made, so this action leaves the control's selected
        // state unchanged; the source must be an AbstractButton or the cast fails.
        abstractButton.setSelected(!abstractButton.getModel().isSelected());

        mainController.displayMiniMode();
    }
}

package com.valtarex.nuova.kvm;

import com.valtarex.kvm.base.ui.ViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that closes the whole viewer with exit status 0.
 */
public class FileExitAction extends AbstractAction
{
    ViewerMainController m_mainController;


    /**
     * Constructor.
     *
     * @param mainController The main controller for the application this
     *                       action is for.
     */
    public FileExitAction(ViewerMainController mainController)
    {
        // The menu label comes from the controller's resources under the key MAIN_MENU_FILE_EXIT.
        super(mainController.getResource("MAIN_MENU_FILE_EXIT"));
        m_mainController = mainController;
    }


    /**
     * Tells main controller to exit the application.
     *
     * @param event Object containing information on what caused this event.
     */
    public void actionPerformed(ActionEvent event)
    {
        m_mainController.exitApp(0);
    }

}

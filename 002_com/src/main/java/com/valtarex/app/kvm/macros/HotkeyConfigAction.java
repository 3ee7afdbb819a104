/*
 * A menu action, labelled from the resource text, that opens the hotkey configuration dialog for
 * the given controller.
 */
package com.valtarex.app.kvm.macros;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This invokes Hotkey Configuration dialog box
 * 
 */

public class HotkeyConfigAction extends AbstractAction {

    protected DefaultViewerMainController m_mainController;

    public HotkeyConfigAction(DefaultViewerMainController m_mainController) {
        super(AppResourceManager.get("Softkey_Menu_Config"));

        this.m_mainController = m_mainController;
    }

    public void actionPerformed(ActionEvent e) {
        // A fresh dialog is built on every invocation, so it reflects the current state each time.
        HotkeyConfigDlg dialog = new HotkeyConfigDlg(m_mainController);
        dialog.setVisible(true);
    }

}

/*
 * Menu action that opens a SoftkeyConfigDlg for the controller, placed relative to the main frame.
 */
package com.valtarex.nuova.kvm;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SoftKeyAdderAction extends AbstractAction
{
    protected NuovaViewerMainController m_mainController;

    public SoftKeyAdderAction(NuovaViewerMainController controller)

    {
        super(controller.getResource("MenuItem_Softkey_Add"));
        m_mainController = controller;
    }

    public void actionPerformed(ActionEvent evt)
    {

        SoftkeyConfigDlg dlg = new SoftkeyConfigDlg(m_mainController);
        dlg.setLocationRelativeTo(m_mainController.getMainFrame());
        dlg.setVisible(true);
    }
}

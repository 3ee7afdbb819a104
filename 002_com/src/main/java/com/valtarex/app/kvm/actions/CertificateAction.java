/*
 * Menu action that opens a certificate dialog over the main frame. It builds the dialog with the
 * main controller, positions it relative to the main frame and titles it from the
 * Cert_security_title resource. It then refreshes the dialog's view and shows it.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.components.VMCertDialog;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CertificateAction extends AbstractAction
{
    private ViewerMainController m_mainController;

    protected VMCertDialog certSecurityTab = null;

    protected VMCertDialog m_aboutDialog;

    protected VMCertDialog toolCertificateAction;

    public CertificateAction(ViewerMainController mainController)
    {
        super(AppResourceManager.get("IDFF_SESSION_OPTIONS"));
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (certSecurityTab == null)
        {
            toolCertificateAction = new VMCertDialog(m_mainController, true);
        }
        toolCertificateAction.setLocationRelativeTo(m_mainController.getMainFrame());
        toolCertificateAction.setTitle(AppResourceManager.get("Cert_security_title"));

        // updateView runs before setVisible, so whatever it loads is in place when the dialog
        // appears.
        toolCertificateAction.updateView();
        toolCertificateAction.setVisible(true);
    }
}

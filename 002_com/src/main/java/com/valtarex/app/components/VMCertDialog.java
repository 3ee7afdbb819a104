/*
 * Shows the certificate security panel in a dialog with OK, Cancel and Apply buttons. OK and Apply
 * both hand control to the panel's applyPressed; OK then hides the dialog, and Apply disables
 * itself. Apply starts disabled. Callers enable it through updateApplyButton, which asks the panel
 * whether it has changes. updateView forwards a refresh request to the panel.
 */
package com.valtarex.app.components;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.optionsdialog.CertSecurityPanel;
import com.valtarex.app.kvm.optionsdialog.TabbedOptionsDialogController;
import com.valtarex.app.security.X509CertificateJNI;
import com.valtarex.util.AppResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class VMCertDialog extends JDialog {

    /** refrence to ViewerMainController */
    protected ViewerMainController m_controller;

    /** holds refrence to TabbedOptionsDialogController */
    protected TabbedOptionsDialogController m_dialogController;
    
	X509CertificateJNI jniX509;
    
    CertSecurityPanel certPanel;
	
	/**
     * Creates the certificate dialog 
     */
    public VMCertDialog(ViewerMainController controller, boolean modal) {
        // The dialog is owned by the controller's main frame and is modal or not as the caller
        // asks.
        super(controller.getMainFrame(),modal);
        m_controller = controller;
        jniX509 = new X509CertificateJNI();
        certPanel = new  CertSecurityPanel (m_controller);
		// Gives the panel a reference back to this dialog; the panel fills the content pane's
		// center, and initComponents later places the button row to the south.
		certPanel.setDialog(this);
		this.getContentPane().add(certPanel);
		
        initComponents();

    }
    
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints1;

        m_buttonPanel = new JPanel();
        ok_Button = new JButton();
        cancel_button = new JButton();
        apply_Button = new JButton();

        // Closing from the window frame disposes the dialog, whereas OK and Cancel only hide it,
        // so it can be shown again.
        setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
        setTitle(AppResourceManager.get("HelpAboutDialog_Title"));
        m_buttonPanel.setLayout(new GridBagLayout());

        ok_Button.setText("OK");
        ok_Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ok_ButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        // weightx 1.0 with an east anchor lets OK's cell take all spare width, which pushes all
        // three buttons to the right edge.
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(5,5,5,5);
        m_buttonPanel.add(ok_Button, gridBagConstraints1);

        cancel_button.setText("Cancel");
        cancel_button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancel_buttonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5,5,5,5);
        m_buttonPanel.add(cancel_button, gridBagConstraints1);

        apply_Button.setText("Apply");
        apply_Button.setEnabled(false);
        apply_Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                apply_ButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5,5,5,5);
        m_buttonPanel.add(apply_Button, gridBagConstraints1);


        getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);

        // Sizes the dialog to fit the certificate panel plus the button row.
        pack();
    }

    private void ok_ButtonActionPerformed(ActionEvent evt) {
        certPanel.applyPressed();
		
		this.setVisible(false);
			
     }
    
    private void apply_ButtonActionPerformed(ActionEvent evt) {
        certPanel.applyPressed();
		// Apply stays disabled after applying until updateApplyButton sees new changes.
		apply_Button.setEnabled(false);
    }
    private void cancel_buttonActionPerformed(ActionEvent evt) {
		this.setVisible(false);
     }
    
	
	 public void updateView()
	{
			// Refreshes the panel's displayed values.
			certPanel.updateView();
	}

	public void updateApplyButton()
	{

		// Once Apply is enabled it stays enabled until pressed, so later calls return without
		// asking the panel.
		if(apply_Button.isEnabled())
			return;
		apply_Button.setEnabled( certPanel.hasChanges());
	} 
  
    private JButton ok_Button;
	private JButton cancel_button;
    private JButton apply_Button;
    private JPanel m_buttonPanel;

}

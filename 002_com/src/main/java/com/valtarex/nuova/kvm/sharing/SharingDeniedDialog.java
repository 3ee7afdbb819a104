/*
 * Modal dialog that tells the user a sharing request was denied, showing one resource message and
 * an OK button. The constructor builds the form and centres it on the given frame. OK disposes the
 * dialog, which releases any caller blocked on setVisible(true), since the dialog is modal.
 */
package com.valtarex.nuova.kvm.sharing;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class SharingDeniedDialog extends JDialog
{
    protected DefaultViewerMainController m_controller;

    /** Creates new form SharingDeniedDialog */
    public SharingDeniedDialog(DefaultViewerMainController controller, Frame mainFrame)
    {
        // Modal with mainFrame as its owner, so a setVisible(true) call blocks until the dialog is
        // disposed.
        super(mainFrame, true);
        m_controller = controller;
        initComponents();
        
        setLocationRelativeTo(mainFrame);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        buttonGroup1 = new ButtonGroup();
        m_contentPanel = new JPanel();
        m_messageArea = new JTextArea();
        m_choicePanel = new JPanel();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Strings here come from AppResourceManager.get in com.valtarex.util, not from the
        // controller's getResource used by the other sharing dialogs.
        setTitle(AppResourceManager.get("OptionsDialog_Title"));
        m_contentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        m_contentPanel.setLayout(new java.awt.GridBagLayout());

        m_messageArea.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        // Wraps the message at 20 columns, half the width used by the other sharing dialogs.
        m_messageArea.setColumns(20);
        m_messageArea.setEditable(false);
        m_messageArea.setLineWrap(true);
        m_messageArea.setText(AppResourceManager.get("ConnectionDialog_SharingDenied"));
        m_messageArea.setWrapStyleWord(true);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        m_contentPanel.add(m_messageArea, gridBagConstraints);

        m_choicePanel.setLayout(new java.awt.GridBagLayout());

        // The choice panel has no children; it keeps the message area's bottom inset and spacing
        // in the layout.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        m_contentPanel.add(m_choicePanel, gridBagConstraints);

        getContentPane().add(m_contentPanel, java.awt.BorderLayout.CENTER);

        m_buttonPanel.setLayout(new java.awt.GridBagLayout());

        // OK closes this dialog as the window's close control does.
        m_okButton.setText("OK");
        m_okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // dispose releases the window's resources and ends the modal wait.
                dispose();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_okButton, gridBagConstraints);

        getContentPane().add(m_buttonPanel, java.awt.BorderLayout.PAGE_END);

        // Sizes the dialog to the preferred sizes of the message and button panels before the
        // constructor centres it.
        pack();
    }

    // Variables declaration
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JPanel m_buttonPanel;
    private javax.swing.JPanel m_choicePanel;
    private javax.swing.JPanel m_contentPanel;
    private javax.swing.JTextArea m_messageArea;
    private javax.swing.JButton m_okButton;
    // End of variables declaration
    
    void showDialog()
    {
    }
}

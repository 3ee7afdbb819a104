/*
 * Builds the modal upload window owned by the server-side image dialog. It holds an editable image
 * name field, a read-only file path field filled by browsing, and browse, OK and Cancel buttons.
 * The controller supplies all behaviour. The constructor lays out the components and then installs
 * the controller's three actions on the buttons, so the controller's action state, such as OK
 * being disabled, shows directly in the buttons. The controller reads the two text fields back
 * through the getters.
 */
package com.valtarex.app.vm.dialogs.ssi;

import com.valtarex.util.AppResourceManager;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class define UI components for for a dialog to open an iso or img file to upload into a
 * server.
 * <br>Project: vm
 */

public class ImageUploadDialog extends JDialog
{

    /** Creates the upload dialog */
    public ImageUploadDialog(ImageUploadDialogController controller)
    {
        // The owner is fetched through the controller's parent, so the parent controller must
        // already have built its dialog; true makes this window modal.
        super(controller.getParentController().getDialog(), true);
        m_controller = controller;
        initComponents();
        // This runs after initComponents, so the localized title replaces the fixed one set there.
        setTitle(AppResourceManager
            .get("VirtualMedia_DROC_UPLOAD_IMAGE_DIALOG_TITLE"));

        //register the actions
        m_browseButton.setAction(m_controller.m_browseAction);
        // setAction takes each button's text and enabled state from its action, so the texts set
        // in initComponents, including the browse text, are replaced by the actions' localized
        // names.
        m_okButton.setAction(m_controller.m_okAction);
        m_cancelButton.setAction(m_controller.m_cancelAction);
    }

    protected ImageUploadDialogController m_controller;

    private void initComponents()
    {

        m_spaceAvailablePanel = new JPanel();
        m_nameLabel = new JLabel();
        m_nameTextField = new JTextField();
        jPanel1 = new JPanel();
        m_fileNameLabel = new JLabel();
        m_filenameTextField = new JTextField();
        m_browseButton = new JButton();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();
        m_cancelButton = new JButton();

        // Closing from the title bar disposes the window, but the controller keeps its reference
        // and shows the same object again.
        setDefaultCloseOperation(
            javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Upload Image");
        m_spaceAvailablePanel.setLayout(new java.awt.GridBagLayout());

        m_nameLabel.setText("Name:");
        m_spaceAvailablePanel.add(m_nameLabel, new java.awt.GridBagConstraints());

        m_nameTextField.setColumns(8);
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        m_spaceAvailablePanel.add(m_nameTextField, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        // jPanel1 is an empty panel that ends the first grid row through REMAINDER, so the file
        // label, path field and browse button start a second row.
        m_spaceAvailablePanel.add(jPanel1, gridBagConstraints1);

        m_fileNameLabel.setText("File:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 0);
        m_spaceAvailablePanel.add(m_fileNameLabel, gridBagConstraints1);

        // The path reaches this field only through the browse action, which also enables OK.
        m_filenameTextField.setEditable(false);
        m_filenameTextField.setColumns(40);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        m_spaceAvailablePanel.add(m_filenameTextField, gridBagConstraints1);

        m_browseButton.setText("Browse...");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        m_spaceAvailablePanel.add(m_browseButton, gridBagConstraints1);

        getContentPane().add(m_spaceAvailablePanel, java.awt.BorderLayout.CENTER);

        m_buttonPanel.setLayout(new java.awt.GridBagLayout());

        m_okButton.setText("OK");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        // OK takes all the horizontal weight and is anchored east, which pushes it right, next to
        // Cancel.
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_okButton, gridBagConstraints1);

        m_cancelButton.setText("Cancel");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_cancelButton, gridBagConstraints1);

        getContentPane().add(m_buttonPanel, java.awt.BorderLayout.SOUTH);

        // pack sizes the window from the preferred sizes, including the 8-column and 40-column
        // widths of the two text fields.
        pack();
    }

    public JTextField getFileNameTextField()
    {
        return m_filenameTextField;
    }

    public JTextField getNameTextField()
    {
        return m_nameTextField;
    }

    // Variables declaration - do not modify
    private javax.swing.JButton m_browseButton;
    private javax.swing.JButton m_cancelButton;
    private javax.swing.JTextField m_filenameTextField;
    private javax.swing.JLabel m_fileNameLabel;
    private javax.swing.JPanel m_buttonPanel;
    private javax.swing.JButton m_okButton;
    private javax.swing.JLabel m_nameLabel;
    private javax.swing.JTextField m_nameTextField;
    private javax.swing.JPanel m_spaceAvailablePanel;
    private javax.swing.JPanel jPanel1;
    // End of variables declaration
}

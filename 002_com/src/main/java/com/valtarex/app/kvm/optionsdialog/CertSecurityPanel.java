/*
 * Options tab that shows and edits the directory used as the user certificate store, kept in the
 * USER_CERT_STORE_PATH property, and opens a details dialog for the current certificate. It is
 * hosted either by a tabbed options dialog through setController or by a VMCertDialog through
 * setDialog. Text changes refresh the apply button of whichever host is set, and dialogs opened
 * here use the VMCertDialog as parent when present. updateView loads the stored path and decides
 * whether details can be shown. Browse only fills the field and applyPressed stores and persists
 * it, while Clear stores and persists the empty path at once after confirmation.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.components.VMCertDialog;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.app.security.CertDetailDialog;
import com.valtarex.app.security.X509CertObj;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CertSecurityPanel extends JPanel implements OptionsDialogTabbedPanel
{
    /**
     * Debug trace context
     */
    private final static String TRACE_CONTEXT = "CertSecurityPanel";
    /**
     * Host references. One of setController or setDialog must be called before Clear or Details is
     * used, since those actions take their parent window from them.
     */
    protected ViewerMainController m_Controller;
    protected TabbedOptionsDialogController m_dialogController;
    protected VMCertDialog m_vmCertDialog;

    public CertSecurityPanel(ViewerMainController controller)
    {
        m_Controller = controller;
        m_vmCertDialog = null;
        initComponents();
        // With saving disabled the path controls are hidden and only the Details button remains.
        if (PropertyManager.getStringProperty("CAPABILITY_SAVE_CERTIFICATE").equals("DISABLE"))
        {
            lblPath.setVisible(false);
            txtPath.setVisible(false);
            btnClear.setVisible(false);
            btnBrowse.setVisible(false);
            lblNotes.setVisible(false);
            jSeparator1.setVisible(false);
            // GridBagLayout hands out a copy of the constraints, so the button is removed and
            // re-added for the taller 90-pixel insets to take effect and fill the space the hidden
            // rows leave.
            GridBagLayout thisLayout = (GridBagLayout)this.certificatePanel.getLayout();
            GridBagConstraints constraints = thisLayout.getConstraints(btnDetails);
            Insets insets = new Insets(90, 5, 90, 5);
            constraints.insets = insets;
            this.certificatePanel.remove(btnDetails);
            this.certificatePanel.add(btnDetails, constraints);
        }

        // Every change to the field triggers the hosts' apply button update, including setText
        // from updateView, Browse or Clear. Both hosts are null-checked because either may be
        // unset.
        txtPath.getDocument().addDocumentListener(new DocumentListener()
        {

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                if (m_dialogController != null)
                {
                    m_dialogController.updateApplyButton();
                }

                if (m_vmCertDialog != null)
                {
                    m_vmCertDialog.updateApplyButton();
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                if (m_dialogController != null)
                {
                    m_dialogController.updateApplyButton();
                }

                if (m_vmCertDialog != null)
                {
                    m_vmCertDialog.updateApplyButton();
                }
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                if (m_dialogController != null)
                {
                    m_dialogController.updateApplyButton();
                }

                if (m_vmCertDialog != null)
                {
                    m_vmCertDialog.updateApplyButton();
                }
            }
        });
    }

    /**
     * Builds a bordered inner panel on a grid: path label in row 0, the field in row 1, Clear and
     * Browse in columns 1 and 2 of row 2, notes in row 3, separator in row 4 and Details in row 5.
     * The inner panel then fills this panel.
     */
    private void initComponents()
    {
        certificatePanel = new JPanel();
        lblPath = new JLabel();
        txtPath = new JTextField(5);
        lblNotes = new JLabel();
        btnClear = new JButton();
        btnBrowse = new JButton();
        btnDetails = new JButton();
        jSeparator1 = new JSeparator();
        CertSecurityPanel cert_this = this;
        cert_this.setLayout(new GridBagLayout());

        // ======== certificatePanel ========
        {
            certificatePanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.get("Cert_security_title")));
            certificatePanel.setLayout(new GridBagLayout());

            // ---- lblPath ----
            lblPath.setText(AppResourceManager.get("Cert_security_user_path"));
            GridBagConstraints c = new GridBagConstraints();
            // -1 is GridBagConstraints.RELATIVE, making the label the next-to-last cell of its
            // row.
            c.gridwidth = -1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.ipadx = 39;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(27, 5, 0, 0);
            certificatePanel.add(lblPath, c);

            // ---- txtPath ----
            txtPath.setEditable(false);
            // The field is read-only, so only Browse, Clear and updateView change its text.
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            c.gridwidth = -1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The large ipadx gives the path field its wide minimum width.
            c.ipadx = 411;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(6, 5, 0, 5);
            certificatePanel.add(txtPath, c);

            // ---- lblNotes ----
            lblNotes.setText(AppResourceManager.get("Cert_security_notes"));
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 3;
            c.gridwidth = 3;
            c.ipadx = 72;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(11, 5, 0, 0);
            certificatePanel.add(lblNotes, c);

            // ---- btnClear ----
            btnClear.setText(AppResourceManager.get("Cert_clear_path"));
            btnClear.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnClearActionPerformed(e);
                }
            });
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 2;
            c.gridwidth = -1;
            c.ipadx = 50;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(6, 160, 0, 10);
            certificatePanel.add(btnClear, c);

            // ---- btnBrowse ----
            btnBrowse.setText(AppResourceManager.get("Cert_browse_path"));
            btnBrowse.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnBrowseActionPerformed(e);
                }
            });
            c = new GridBagConstraints();
            c.gridx = 2;
            c.gridy = 2;
            c.ipadx = 30;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(6, 10, 0, 5);
            certificatePanel.add(btnBrowse, c);

            // ---- btnDetails ----
            btnDetails.setText(AppResourceManager.get("Cert_details"));
            btnDetails.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnDetailsActionPerformed(e);
                }
            });
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 5;
            c.gridwidth = -1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.ipadx = 200;
            c.ipady = 9;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(17, 5, 18, 5);
            certificatePanel.add(btnDetails, c);

            // ---- jSeparator1 ----
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 4;
            c.gridwidth = 4;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.ipady = 9;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(13, 0, 0, 0);
            certificatePanel.add(jSeparator1, c);
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = -1;
        c.gridheight = -1;
        c.fill = GridBagConstraints.BOTH;
        c.ipady = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(11, 10, 11, 10);
        cert_this.add(certificatePanel, c);
    }

    /**
     * Acts only when the field holds non-blank text. Unlike Browse, a confirmed clear writes the
     * empty path to both the runtime property and persistent data immediately, without waiting for
     * apply.
     */
    private void btnClearActionPerformed(ActionEvent e)
    {
        // replace string value with empty string
        if (txtPath.getText().trim().length() > 0)
        {
            String title = AppResourceManager.get("Cert_security_title");
            String messsage = AppResourceManager.get("Cert_security_clear_path_confirm");

            JDialog dialog;
            // The VMCertDialog host takes priority as the parent window.
            if (m_vmCertDialog != null)
            {
                dialog = m_vmCertDialog;
            }
            else
            {
                dialog = m_dialogController.getDialog();
            }
            if (JOptionPane.showConfirmDialog(dialog, messsage, title,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
            {
                txtPath.setText("");
                PropertyManager.setProperty("USER_CERT_STORE_PATH", "");
                AppProperties.savePersistentData("USER_CERT_STORE_PATH", "");
            }
        }

    }

    /**
     * Limits selection to directories and hides the all-files filter. A cancelled chooser leaves
     * the field unchanged, and the chosen path is only stored by applyPressed.
     */
    private void btnBrowseActionPerformed(ActionEvent e)
    {
        JFileChooser certChooser = new JFileChooser();
        certChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        certChooser.setAcceptAllFileFilterUsed(false);

        if (certChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            txtPath.setText(certChooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void btnDetailsActionPerformed(ActionEvent e)
    {
        // Reads the certificate object and its raw bytes from the property store; updateView only
        // enables this button when the object exists.
        X509CertObj m_certObj = (X509CertObj)PropertyManager.getProperty("CERT_DETAILS_OBJ");
        byte[] certData = (byte[])PropertyManager.getProperty("CERT_BINDAY_DATA");
        JDialog dialog;
        if (m_vmCertDialog != null)
        {
            dialog = m_vmCertDialog;
        }
        else
        {
            dialog = m_dialogController.getDialog();
        }
        // Hands the parsed object, the raw bytes and the flag true to the details dialog and shows
        // it.
        new CertDetailDialog(dialog, m_certObj, certData, true).setVisible(true);
    }

    @Override
    public void applyPressed()
    {
        // Stores the field text twice: in the runtime property read by updateView and hasChanges,
        // and in persistent data.
        PropertyManager.setProperty("USER_CERT_STORE_PATH", txtPath.getText());
        AppProperties.savePersistentData("USER_CERT_STORE_PATH", txtPath.getText());
    }

    /**
     * Nothing to undo, since the field only reaches the properties through applyPressed or Clear.
     */
    @Override
    public void cancelPressed()
    {
    }

    @Override
    public void updateView()
    {
        // Reloading the path fires the document listener, so hosts re-check their apply buttons.
        String path = PropertyManager.getStringProperty("USER_CERT_STORE_PATH");
        txtPath.setText(path);
        boolean bKVMPrimarySecure = PropertyManager.getBooleanProperty("KVM_PRIMARY_CONNECTION_SECURE", false);
        boolean bKVMSecondarySecure = PropertyManager.getBooleanProperty("KVM_SECONDARY_CONNECTION_SECURE", false);
        boolean bVMSecure = PropertyManager.getBooleanProperty("VM_CONNECTION_SECURE", false);
        X509CertObj m_certObj = (X509CertObj)PropertyManager.getProperty("CERT_DETAILS_OBJ");
        boolean bHasCertData = true;
        if (m_certObj == null)
        {
            bHasCertData = false;
        }
        Trace.logInfo(TRACE_CONTEXT, "updateView()::bKVMPrimarySecure::" + bKVMPrimarySecure + " bKVMSecondarySecure::" + bKVMSecondarySecure + " bVMSecure::" + bVMSecure + " bHasCertData::" + bHasCertData);
        // Details needs a certificate object and at least one secure connection. Without an object
        // it is disabled whatever the flags; with one, primary false, secondary true and VM false
        // enables it.
        if (!bHasCertData)
        {
            // without cert data the certificate details button is disabled
            btnDetails.setEnabled(false);
        }
        else
        {
            // if at least one active connection is secure
            // then cert details button is enabled else disabled
            btnDetails.setEnabled(bKVMPrimarySecure || bKVMSecondarySecure || bVMSecure);
        }
    }

    @Override
    public JPanel getPanel()
    {
        return this;
    }

    @Override
    public String getTagName()
    {
        return AppResourceManager.get("Cert_security");
    }

    @Override
    public void setController(TabbedOptionsDialogController dialogController)
    {
        m_dialogController = dialogController;
    }

    /**
     * Lets a VMCertDialog host this panel; it then serves as parent for dialogs and receives apply
     * button updates.
     */
    public void setDialog(VMCertDialog dialog)
    {
        m_vmCertDialog = dialog;
    }

    @Override
    public boolean hasChanges()
    {
        String USER_CERT_STORE_PATH = PropertyManager.getStringProperty("USER_CERT_STORE_PATH");
        // Compares by suffix, not equality: a stored path of /opt/certs with field text certs
        // counts as unchanged, and so does an empty field.
        return !USER_CERT_STORE_PATH.endsWith(txtPath.getText());
    }

    /**
     * Widgets created in initComponents, which the constructor calls before touching any of them.
     */
    private JPanel certificatePanel;
    private JLabel lblPath;
    private JTextField txtPath;
    private JLabel lblNotes;
    private JButton btnClear;
    private JButton btnBrowse;
    private JButton btnDetails;
    private JSeparator jSeparator1;
}

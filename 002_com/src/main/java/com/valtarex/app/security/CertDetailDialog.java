/*
 * Shows an X.509 certificate's fields in a modal, fixed-size dialog: a two-column table of labels
 * and values, with an editor pane below that shows the full text of the selected row. Both
 * constructors build the widgets in initComponents with a placeholder table model. init then calls
 * updateCertData, which swaps in a localized ten-row model and attaches RowSelectionHandler, and
 * selects row 0 so the pane is filled on opening when a certificate is given. The public key row
 * shows only a bit count, and the handler puts the full key string kept in pkeyStr in the pane
 * instead. When export is enabled, the export button saves to a .cer file through
 * X509CertificateJNI.
 */
package com.valtarex.app.security;

import com.valtarex.app.components.base.FileFilterCertificate;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * This class is responsible for displaying the certificate details in a pop up dialog.
 */
public class CertDetailDialog extends JDialog
{
    private final static String TRACE_CONTEXT = "CertDetailDialog";
    X509CertObj x509CertObj;
    ListSelectionModel listSelectionModel;
    byte[] x509Encoded;
    /**
     * Null when the dialog is built from the JFrame constructor; the export handler checks for
     * that before changing the parent's always-on-top state.
     */
    JDialog parentDialog;
    private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
    private static final String END_CERT = "-----END CERTIFICATE-----";
    /**
     * Full public key string from the certificate, set by updateCertData. The table shows only its
     * bit length, and RowSelectionHandler puts this string in the text pane when that row is
     * selected.
     */
    private String pkeyStr;
    /**
     * When false, init hides the export button and moves the close button so it sits in the middle
     * of the button panel.
     */
    private boolean bShowExport = false;

    public CertDetailDialog(JDialog parentDialog, X509CertObj x509CertObj, byte[] x509Encoded, boolean bShowExport)
    {
        super(parentDialog, true);
        this.parentDialog = parentDialog;
        this.x509CertObj = x509CertObj;
        this.x509Encoded = x509Encoded;
        this.bShowExport = bShowExport;
        initComponents();
        setSize(490, 415);
        setLocationRelativeTo(parentDialog);
        // The parent dialog must be owned by a Frame, because its icon is reused here; any other
        // owner type fails this cast.
        setIconImage(((Frame)parentDialog.getOwner()).getIconImage());
        // init must run after initComponents, since it fills and selects rows in tblCert and
        // changes the constraints of btnClose.
        init();
    }

    public CertDetailDialog(JFrame parentFrame, X509CertObj x509CertObj, byte[] x509Encoded, boolean bShowExport)
    {
        super(parentFrame, true);
        this.x509CertObj = x509CertObj;
        this.x509Encoded = x509Encoded;
        this.bShowExport = bShowExport;
        initComponents();
        setSize(490, 415);
        setLocationRelativeTo(parentFrame);
        setIconImage(((Frame)getOwner()).getIconImage());
        init();
    }

    private void init()
    {
        setResizable(false);
        setAlwaysOnTop(true);
        // updating the certificate details
        updateCertData();
        // Selecting the first row fires RowSelectionHandler, so the text pane opens showing the
        // version value. With no certificate no handler is attached, and the pane stays empty.
        tblCert.setRowSelectionInterval(0, 0);
        if (bShowExport == false) {
            btnExport.setVisible(false);
            // Without the export button, the close button moves into column 1 with a wide left
            // inset (140) so it sits roughly centred. setConstraints replaces the constraints used
            // when the button was added.
            GridBagConstraints gridBagConstaints = new GridBagConstraints();
            gridBagConstaints.gridx = 1;
            gridBagConstaints.gridy = 0;
            gridBagConstaints.fill = GridBagConstraints.BOTH;
            gridBagConstaints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstaints.insets = new Insets(11, 140, 11, 117);
            GridBagLayout gridBagLayout2 = (GridBagLayout)pnlButton.getLayout();
            gridBagLayout2.setConstraints(btnClose, gridBagConstaints);
        }
    }

    private void initComponents()
    {
        pnlButton = new JPanel();
        btnExport = new JButton();
        btnClose = new JButton();
        scpTable = new JScrollPane();
        tblCert = new JTable();
        scpTextField = new JScrollPane();
        txtCertField = new JEditorPane();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(AppResourceManager.get("Cert_Detail_Title"));
        getContentPane().setLayout(new GridBagLayout());
        pnlButton.setLayout(new GridBagLayout());
        btnExport.setText(AppResourceManager.get("Cert_Export"));
        btnExport.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnExportActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstaints = new GridBagConstraints();
        gridBagConstaints.gridx = 0;
        gridBagConstaints.gridy = 0;
        gridBagConstaints.fill = GridBagConstraints.BOTH;
        gridBagConstaints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstaints.insets = new Insets(11, 120, 11, 0);
        pnlButton.add(btnExport, gridBagConstaints);
        btnClose.setText(AppResourceManager.get("Cert_Detail_Close"));
        btnClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnCloseActionPerformed(evt);
            }
        });
        gridBagConstaints = new GridBagConstraints();
        gridBagConstaints.gridx = 1;
        gridBagConstaints.gridy = 0;
        gridBagConstaints.gridwidth = 2;
        gridBagConstaints.fill = GridBagConstraints.BOTH;
        gridBagConstaints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstaints.insets = new Insets(11, 10, 11, 117);
        pnlButton.add(btnClose, gridBagConstaints);
        gridBagConstaints = new GridBagConstraints();
        gridBagConstaints.gridx = 0;
        gridBagConstaints.gridy = 2;
        gridBagConstaints.fill = GridBagConstraints.BOTH;
        gridBagConstaints.ipadx = 107;
        gridBagConstaints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstaints.insets = new Insets(11, 10, 11, 10);
        getContentPane().add(pnlButton, gridBagConstaints);
        scpTable.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scpTable.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // Placeholder model with fixed English labels. updateCertData replaces it when a
        // certificate is present, so the canEdit rule here applies only while this model is in
        // use.
        tblCert.setModel(new DefaultTableModel(
                new Object [][] {
                        {"Version", ""},
                        {"Serial Number", ""},
                        {"Issuer", ""},
                        {"Validity", ""},
                        {"Subject", ""},
                        {"Signature Algorithm", ""},
                        {"Signature", ""},
                        {"MD5 Fingerprint", ""},
                        {"SHA1 Fingerprint", ""},
                        {"Public Key", null}
                },
                new String [] {
                        "Field", "Value"
                }
        ) {
            boolean[] canEdit = new boolean[] {
                    false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                // Indexed by column, so both columns are read-only; a column index other than 0 or
                // 1 would throw.
                return canEdit [columnIndex];
            }
        });

        tblCert.getTableHeader().setReorderingAllowed(false);
        scpTable.setViewportView(tblCert);
        gridBagConstaints = new GridBagConstraints();
        gridBagConstaints.gridx = 0;
        gridBagConstaints.gridy = 0;
        gridBagConstaints.fill = GridBagConstraints.BOTH;
        gridBagConstaints.ipadx = 352;
        gridBagConstaints.ipady = 170;
        gridBagConstaints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstaints.weightx = 1.0;
        gridBagConstaints.weighty = 1.0;
        gridBagConstaints.insets = new Insets(0, 15, 0, 10);
        getContentPane().add(scpTable, gridBagConstaints);
        txtCertField.setEditable(false);
        txtCertField.setPreferredSize(new Dimension(450, 20));
        scpTextField.setViewportView(txtCertField);
        gridBagConstaints = new GridBagConstraints();
        gridBagConstaints.gridx = 0;
        gridBagConstaints.gridy = 1;
        gridBagConstaints.fill = GridBagConstraints.BOTH;
        gridBagConstaints.ipadx = 352;
        gridBagConstaints.ipady = 109;
        gridBagConstaints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstaints.weightx = 1.0;
        gridBagConstaints.weighty = 1.0;
        gridBagConstaints.insets = new Insets(6, 15, 0, 10);
        getContentPane().add(scpTextField, gridBagConstaints);
        pack();
    }

    private void btnCloseActionPerformed(ActionEvent evt)
    {
        // Hides the dialog without disposing it; DISPOSE_ON_CLOSE applies only when the window's
        // own close control is used.
        setVisible(false);
    }

    private void btnExportActionPerformed(ActionEvent evt)
    {
        // the parent dialog is only set when opened from a dialog
        if (parentDialog != null) {
            // Always-on-top is dropped on both windows so the file chooser and the overwrite
            // prompt are not hidden behind them.
            parentDialog.setAlwaysOnTop(false);
        }
        setAlwaysOnTop(false);
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileFilterCertificate());
        int retVal = fc.showSaveDialog(this);
        if (retVal == JFileChooser.APPROVE_OPTION) {
            String filePath = fc.getSelectedFile().getAbsolutePath();
            // Only the file name is lower-cased; the folders keep their case. A name not ending in
            // "cer" gets ".cer" added, so "My.PEM" becomes "my.pem.cer".
            File selFile = new File(filePath);
            filePath = new File(selFile.getParent(), selFile.getName().toLowerCase()).getAbsolutePath();
            if (filePath.endsWith("cer") == false) {
                filePath += ".cer";
            }
            File f = new File(filePath);
            // An existing file needs a Yes answer. Any other answer, including closing the prompt,
            // returns without exporting.
            if (f.exists()) {
                String message = AppResourceManager.get("Cert_Export_OverWrite", new Object[] {f.getAbsoluteFile()});
                String title = AppResourceManager.get("Cert_Export_File_Exists");
                int ret = JOptionPane.showConfirmDialog(parentDialog, message, title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (parentDialog != null) {
                    // After the overwrite prompt, both windows are put back on top.
                    parentDialog.setAlwaysOnTop(true);
                }
                setAlwaysOnTop(true);
                if (ret != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            if (filePath.endsWith("cer") == false) {
                filePath += ".cer";
            }
            Trace.logInfo(TRACE_CONTEXT, "Certificate export File path" + filePath);
            X509CertificateJNI x509CertJNI = new X509CertificateJNI();
            x509CertJNI.exportX509Certificate(filePath);
        }
    }

    private void updateCertData()
    {
        // With no certificate, the placeholder model from initComponents stays and no selection
        // handler is attached.
        if (x509CertObj != null) {
            try {
                String certVersion = AppResourceManager.get("Cert_version");
                String certSerialNumber = AppResourceManager.get("Cert_Serial_Number");
                String certSigAlg = AppResourceManager.get("Cert_Sig_Algorithm");
                String certIssurer = AppResourceManager.get("Cert_Issuer");
                String certValidity = AppResourceManager.get("Cert_Validity");
                String certSubject = AppResourceManager.get("Cert_Subject");
                String certSignature = AppResourceManager.get("Cert_Signature");
                String certSHAFP = AppResourceManager.get("Cert_SHA_Fingerprint");
                String certMD5FP = AppResourceManager.get("Cert_MD5_Fingerprint");
                String certPublicKey = AppResourceManager.get("Cert_Public_Key");
                // replace the table model with a fresh one
                DefaultTableModel defaultTableModel = new DefaultTableModel(new String[] {
                        AppResourceManager.get("Cert_Field"), AppResourceManager.get("Cert_Value")}, 10);
                // The new model has ten empty rows with localized headers, so rows 0 to 9 must be
                // filled by index below.
                tblCert.setModel(defaultTableModel);
                listSelectionModel = tblCert.getSelectionModel();
                // The handler is attached here, before init selects row 0, so that first selection
                // reaches it.
                listSelectionModel.addListSelectionListener(new RowSelectionHandler());
                // set the row data
                tblCert.setValueAt(certVersion, 0, 0);
                tblCert.setValueAt(x509CertObj.getCertVersion(), 0, 1);
                tblCert.setValueAt(certSerialNumber, 1, 0);
                tblCert.setValueAt(x509CertObj.getCertSerNo(), 1, 1);
                tblCert.setValueAt(certIssurer, 2, 0);
                tblCert.setValueAt(x509CertObj.getCertIssuer(), 2, 1);
                tblCert.setValueAt(certValidity, 3, 0);
                tblCert.setValueAt(x509CertObj.getCertValidity(), 3, 1);
                tblCert.setValueAt(certSubject, 4, 0);
                tblCert.setValueAt(x509CertObj.getCertSubject(), 4, 1);
                tblCert.setValueAt(certSigAlg, 5, 0);
                tblCert.setValueAt(x509CertObj.getCertSigAlg(), 5, 1);
                tblCert.setValueAt(certSignature, 6, 0);
                tblCert.setValueAt(x509CertObj.getCertSignature(), 6, 1);
                tblCert.setValueAt(certSHAFP, 7, 0);
                tblCert.setValueAt(x509CertObj.getCertSHAFingerPrint(), 7, 1);
                tblCert.setValueAt(certMD5FP, 8, 0);
                tblCert.setValueAt(x509CertObj.getCertMD5FingerPrint(), 8, 1);
                // public key
                pkeyStr = x509CertObj.getCertPublicKey();
                // 4 --> 1 Hex decimal digit can given by 4 bits
                int keyLen = pkeyStr.length();
                // Each hex character stands for 4 bits, so a 256-character key string gives 1024.
                // This assumes the key string holds hex digits only.
                String publicKey = new Integer(keyLen * 4).toString();
                String publicKeyVal = AppResourceManager.get("Certificate_PubKey_Details", new Object[] {publicKey});
                tblCert.setValueAt(certPublicKey, 9, 0);
                // The formatted text must contain "Bits )" after its first character, because
                // RowSelectionHandler looks for that text to show pkeyStr for this row.
                tblCert.setValueAt(publicKeyVal, 9, 1);
            } catch (Exception e) {
                // Any failure, such as a null key string, stops filling at that row. Earlier rows
                // keep their values and later rows stay empty.
                Trace.logError(TRACE_CONTEXT, "Error while getting finger print");
            }
        }
    }

    /**
     * If any row is seleted in the table model Table value will be shown in the text field at the bottom of the panel.
     */
    class RowSelectionHandler implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            // The highest selected index is used, so with several rows selected the last one is
            // shown.
            int row = lsm.getMaxSelectionIndex();
            if (row > -1) {
                // getting the value based on the row and column. Column for value is always 1
                String tblData = String.valueOf(tblCert.getValueAt(row, 1));
                // String.valueOf turns a null cell into "null", so tblData is never null here, and
                // only an empty value clears the pane. Commas are broken onto new lines, so
                // "CN=a,O=b" becomes "CN=a,\n O=b".
                if (tblData != null && tblData.length() > 0) {
                    // replace the comma and add new line.
                    tblData = tblData.replaceAll(",", ",\n ");
                    // if row contains public key and related details, show the
                    // full public key string.
                    if (tblData.indexOf("Bits )") > 0) {
                        txtCertField.setText(pkeyStr);
                    } else {
                        txtCertField.setText(tblData);
                    }
                } else {
                    txtCertField.setText("");
                }
                // Resets the caret so long values are shown from their start rather than scrolled
                // to their end.
                txtCertField.setCaretPosition(0);
            }
        }
    }

    private JButton btnClose;

    private JButton btnExport;

    private JPanel pnlButton;

    private JScrollPane scpTable;

    private JScrollPane scpTextField;

    private JTable tblCert;

    private JEditorPane txtCertField;
}

/*
 * Shows a certificate warning dialog that lists the subject fields of a server certificate with a
 * reason, and asks the user whether to proceed. The constructor builds the layout in
 * initComponents, replaces the placeholder texts in updateResource, loads a warning icon and
 * installs a window listener. The caller then fills the value labels through setValues and can
 * read getReturnStatus once the dialog is hidden. Run records the answer as 2 or 3 in the session
 * property CERT_USER_RESPONSE. Cancel, the close box or no answer within 30 seconds ends the
 * application. The field returnStatus is shared between the Swing event thread, which writes it,
 * and the timer thread, which reads it.
 */
package com.valtarex.app.security;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Dialog holding the certificate prompt; each instance belongs to one controller and reports the
 * user's answer through returnStatus and the session property.
 */
public class SecurityDialog extends JDialog
{
    /**
     * Delay in milliseconds passed to Timer.schedule, so 30000 gives the user 30 seconds after
     * each activation.
     */
    private static final int TIMEOUT_VALUE = 30000;
    /**
     * 0 means no answer yet, 2 means Run without "always trust" and 3 means Run with it; the
     * timeout task exits only while this is still 0.
     */
    private int returnStatus = 0;
    /**
     * Supplies the main frame used as owner and parent, exitApp for ending the program, and the
     * session that receives the user's answer.
     */
    protected SecurityDialogController m_controller;

    /** Creates new form SecurityDialog */
    public SecurityDialog(SecurityDialogController controller, boolean modal)
    {
        // The main frame becomes the owner, so the dialog stays tied to it; with modal true the
        // caller's setVisible(true) blocks until the dialog is hidden.
        super(controller.getMainController().getMainFrame(), modal);
        m_controller = controller;
        setMinimumSize(new Dimension(723, 330));
        // Must run before updateResource and the icon lookup below, because both use label fields
        // that are only created here.
        initComponents();
        // Centering works here because initComponents already called pack, so the dialog has its
        // final size.
        setLocationRelativeTo(controller.getMainController()
                .getMainFrame());
        // Replaces the hardcoded English texts from initComponents with localized strings;
        // setValues relies on the reason caption set here.
        updateResource();

        addWindowListener(new WindowAdapter() {
            // Runs each time the dialog gains focus, so every activation schedules another timer:
            // activations at 0 s and 10 s give checks at 30 s and 40 s.
            public void windowActivated(WindowEvent winActive)
            {
                try {
                    // Exit the application if the user has not answered before the timeout
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run()
                        {
                            // Runs on the timer thread, not the event thread; after Run has set 2
                            // or 3 the task does nothing.
                            if (returnStatus == 0) {
                                String timeoutMsg = AppResourceManager.getString("CertificateDialog_Timeout");
                                String title = AppResourceManager.getString("Dialog_Message");
                                System.out.println(timeoutMsg);
                                // Shows the timeout message over the main frame and waits for it
                                // to be dismissed before the application exits.
                                JOptionPane.showMessageDialog(m_controller.getMainController()
                                        .getMainFrame(), timeoutMsg,
                                        title,
                                        JOptionPane.ERROR_MESSAGE);
                                m_controller.getMainController().exitApp(0);
                            }
                        }
                    }, TIMEOUT_VALUE);
                } catch (Exception tex) {
                    // Failures while scheduling are only printed, so the dialog stays open without
                    // a timeout.
                    tex.printStackTrace();
                }
            }

            // The close box ends the whole application instead of only disposing the dialog, and
            // leaves returnStatus at 0.
            public void windowClosing(WindowEvent event)
            {
                m_controller.getMainController().exitApp(0);
            }
        });

        URL url = null;
        try {
            // The image path is resolved relative to the package of DefaultViewerMainController,
            // not this class; any exception is swallowed and the label simply has no icon.
            url = DefaultViewerMainController.class.getResource("images/warning.gif");
            ImageIcon icon = new ImageIcon(url);
            lblImage.setIcon(icon);
        } catch (Exception ex) {
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {

        // All components are created first, so the layout code below can refer to any of them in
        // any order.
        pnlTop = new javax.swing.JPanel();
        lblWarnMsg = new javax.swing.JLabel();
        lblImage = new javax.swing.JLabel();
        lblConfirmMsg = new javax.swing.JLabel();
        lblReason = new javax.swing.JLabel();
        pnlCenter = new javax.swing.JPanel();
        lblCName = new javax.swing.JLabel();
        lblOrg = new javax.swing.JLabel();
        lblCNameVal = new javax.swing.JLabel();
        lblOrgVal = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        lblLoc = new javax.swing.JLabel();
        lblOrgUnit = new javax.swing.JLabel();
        lblEmail = new javax.swing.JLabel();
        lblOrgUnitVal = new javax.swing.JLabel();
        lblLocVal = new javax.swing.JLabel();
        lblEmailVal = new javax.swing.JLabel();
        lblIssued = new javax.swing.JLabel();
        pnlBottom = new javax.swing.JPanel();
        chkTrust = new javax.swing.JCheckBox();
        btnRun = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();

        // The window listener installed by the constructor still exits the application when the
        // close box is used.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The content pane stacks three panels in one column: pnlTop in row 0, pnlCenter in row 1
        // and pnlBottom in row 2.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        pnlTop.setBackground(new java.awt.Color(255, 255, 255));
        pnlTop.setLayout(new java.awt.GridBagLayout());

        // Style 1 is Font.BOLD; the same bold 15-point font is used for all three header lines.
        lblWarnMsg.setFont(new java.awt.Font("Tahoma", 1, 15));
        // Placeholder only; setValues overwrites it with the formatted warning for the actual
        // host.
        lblWarnMsg.setText("The connection to x.x.x.x is untrusted.");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 5, 0);
        pnlTop.add(lblWarnMsg, gridBagConstraints1);

        // The icon sits in column 1 and spans rows 0 and 1, beside the warning and the reason
        // lines.
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.gridheight = 2;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints6.insets = new java.awt.Insets(0, 0, 0, 10);

        pnlTop.add(lblImage, gridBagConstraints6);

        lblConfirmMsg.setFont(new java.awt.Font("Tahoma", 1, 15));
        lblConfirmMsg.setText("Do you want to run the application?");
        // The question goes in row 2 and spans both columns, below the icon.
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(5, 5, 5, 0);
        pnlTop.add(lblConfirmMsg, gridBagConstraints2);

        lblReason.setFont(new java.awt.Font("Tahoma", 1, 15));
        lblReason.setText("Reason :");
        // Row 1 places the reason between the warning and the question, even though it is added
        // after the question.
        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(5, 5, 5, 0);
        pnlTop.add(lblReason, gridBagConstraints10);

        // The top panel only stretches horizontally, so spare height goes to the center panel.
        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints15.weightx = 1.0;
        getContentPane().add(pnlTop, gridBagConstraints15);

        // Grid of the center panel: row 0 is a separator across three columns, row 1 the "issued
        // to" heading, rows 2 to 6 a right-aligned caption in columns 0 and 1 with its value in
        // column 2.
        pnlCenter.setLayout(new java.awt.GridBagLayout());

        lblCName.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblCName.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lblCName.setText("Common Name");
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints3.insets = new java.awt.Insets(10, 0, 0, 10);
        pnlCenter.add(lblCName, gridBagConstraints3);

        lblOrg.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblOrg.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lblOrg.setText("Organization");
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints4.insets = new java.awt.Insets(10, 0, 0, 10);
        pnlCenter.add(lblOrg, gridBagConstraints4);

        // A single space gives the empty value label a text height, so its row keeps its size
        // until setValues fills it.
        lblCNameVal.setText(" ");
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 2;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlCenter.add(lblCNameVal, gridBagConstraints7);

        lblOrgVal.setText(" ");
        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 2;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints8.weightx = 1.0;
        gridBagConstraints8.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlCenter.add(lblOrgVal, gridBagConstraints8);

        jSeparator1.setAlignmentY(0.0F);
        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.gridwidth = 3;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.weightx = 1.0;
        pnlCenter.add(jSeparator1, gridBagConstraints9);

        lblLoc.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblLoc.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lblLoc.setText("Locality");
        // Locality is added before Organizational Unit, but the rows come from gridy, so Unit
        // stays in row 4 and Locality in row 5.
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 5;
        gridBagConstraints5.gridwidth = 2;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints5.insets = new java.awt.Insets(10, 0, 0, 10);
        pnlCenter.add(lblLoc, gridBagConstraints5);

        lblOrgUnit.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblOrgUnit.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lblOrgUnit.setText("Organizational Unit");
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.gridwidth = 2;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints11.insets = new java.awt.Insets(10, 0, 0, 10);
        pnlCenter.add(lblOrgUnit, gridBagConstraints11);

        lblEmail.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblEmail.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lblEmail.setText("Email");
        lblEmail.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 6;
        gridBagConstraints12.gridwidth = 2;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHEAST;
        // The weighty on the last row takes up spare height, keeping the rows above packed toward
        // the top.
        gridBagConstraints12.weighty = 1.0;
        gridBagConstraints12.insets = new java.awt.Insets(10, 0, 10, 10);
        pnlCenter.add(lblEmail, gridBagConstraints12);

        lblOrgUnitVal.setText(" ");
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 2;
        gridBagConstraints13.gridy = 4;
        gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints13.weightx = 1.0;
        gridBagConstraints13.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlCenter.add(lblOrgUnitVal, gridBagConstraints13);

        lblLocVal.setText(" ");
        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 2;
        gridBagConstraints14.gridy = 5;
        gridBagConstraints14.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints14.weightx = 1.0;
        gridBagConstraints14.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlCenter.add(lblLocVal, gridBagConstraints14);

        lblEmailVal.setText(" ");
        // Named apart from gridBagConstraints15, which is already used for the top panel.
        java.awt.GridBagConstraints gridBagConstraints15_1 = new java.awt.GridBagConstraints();
        gridBagConstraints15_1.gridx = 2;
        gridBagConstraints15_1.gridy = 6;
        gridBagConstraints15_1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints15_1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints15_1.weightx = 1.0;
        gridBagConstraints15_1.weighty = 1.0;
        gridBagConstraints15_1.insets = new java.awt.Insets(10, 5, 10, 0);
        pnlCenter.add(lblEmailVal, gridBagConstraints15_1);

        lblIssued.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblIssued.setText("This certificate is issued to ");
        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 1;
        // ipadx adds 42 pixels to the heading's preferred width.
        gridBagConstraints16.ipadx = 42;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints16.insets = new java.awt.Insets(10, 23, 0, 0);
        pnlCenter.add(lblIssued, gridBagConstraints16);

        // Both weights are 1.0, so when the dialog is resized the center panel absorbs the extra
        // space.
        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 1;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints17.weightx = 1.0;
        gridBagConstraints17.weighty = 1.0;
        getContentPane().add(pnlCenter, gridBagConstraints17);

        pnlBottom.setLayout(new java.awt.GridBagLayout());

        chkTrust.setText("Always trust this certificate");
        // The checkbox needs no action; its state is read only when Run is pressed.
        chkTrust.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                chkTrustActionPerformed(evt);
            }
        });

        // Bottom grid: row 0 is a separator over three columns, and in row 1 the checkbox
        // stretches in column 0 with Run and Cancel right-aligned in columns 1 and 2.
        java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints18.weightx = 1.0;
        gridBagConstraints18.insets = new java.awt.Insets(15, 0, 10, 0);
        pnlBottom.add(chkTrust, gridBagConstraints18);

        btnRun.setText("Run");
        btnRun.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnRunActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 1;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints19.insets = new java.awt.Insets(15, 0, 10, 0);
        pnlBottom.add(btnRun, gridBagConstraints19);

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnCancelActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
        gridBagConstraints20.gridx = 2;
        gridBagConstraints20.gridy = 1;
        gridBagConstraints20.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints20.insets = new java.awt.Insets(15, 20, 10, 10);
        pnlBottom.add(btnCancel, gridBagConstraints20);

        java.awt.GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 0;
        gridBagConstraints21.gridwidth = 3;
        gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.weightx = 1.0;
        pnlBottom.add(jSeparator2, gridBagConstraints21);

        java.awt.GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 2;
        gridBagConstraints22.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints22.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints22.weightx = 1.0;
        getContentPane().add(pnlBottom, gridBagConstraints22);

        // pack sizes the dialog to its preferred size; the minimum of 723 by 330 set in the
        // constructor still applies.
        pack();
    }

    private void chkTrustActionPerformed(ActionEvent e)
    {
        // do nothing
    }

    /**
     * Turns the checkbox state into the answer code: checked gives 3, unchecked gives 2.
     */
    private void btnRunActionPerformed(ActionEvent e)
    {
        if (chkTrust.isSelected()) {
            returnStatus = 3;
        } else {
            returnStatus = 2;
        }
        // The code is stored as a boxed Integer in the session under CERT_USER_RESPONSE, where
        // other code can read the user's choice.
        m_controller.m_kvmSession.setProperty("CERT_USER_RESPONSE", returnStatus);
        // Hides without disposing, so a modal setVisible(true) in the caller returns and
        // getReturnStatus can still be read; the nonzero status makes any pending timeout do
        // nothing.
        setVisible(false);
    }

    private void btnCancelActionPerformed(ActionEvent e)
    {
        // Cancel leaves returnStatus at 0 and ends the application right after hiding the dialog.
        setVisible(false);
        m_controller.getMainController().exitApp(0);
    }

    /**
     * Components created in initComponents; the value labels are written again by setValues and
     * the captions by updateResource.
     */
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnRun;
    private javax.swing.JCheckBox chkTrust;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblCName;
    private javax.swing.JLabel lblCNameVal;
    private javax.swing.JLabel lblConfirmMsg;
    private javax.swing.JLabel lblEmail;
    private javax.swing.JLabel lblEmailVal;
    private javax.swing.JLabel lblImage;
    private javax.swing.JLabel lblIssued;
    private javax.swing.JLabel lblLoc;
    private javax.swing.JLabel lblLocVal;
    private javax.swing.JLabel lblOrg;
    private javax.swing.JLabel lblOrgUnit;
    private javax.swing.JLabel lblOrgUnitVal;
    private javax.swing.JLabel lblOrgVal;
    private javax.swing.JLabel lblReason;
    private javax.swing.JLabel lblWarnMsg;
    private javax.swing.JPanel pnlBottom;
    private javax.swing.JPanel pnlCenter;
    private javax.swing.JPanel pnlTop;

    /**
     * Returns 0 until Run is pressed, then 2 or 3 depending on the checkbox.
     */
    public int getReturnStatus()
    {
        return this.returnStatus;
    }

    /**
     * Each caption comes from the resource bundle by key, replacing the English text set in
     * initComponents.
     */
    private void updateResource()
    {
        setTitle(AppResourceManager.getString("certificate_Title"));
        lblCName.setText(AppResourceManager.getString("certificate_Common_Name"));
        lblOrg.setText(AppResourceManager.getString("certificate_Org"));
        lblOrgUnit.setText(AppResourceManager.getString("certificate_Org_Unit"));
        lblLoc.setText(AppResourceManager.getString("certificate_Loc"));
        lblEmail.setText(AppResourceManager.getString("certificate_Email"));
        lblConfirmMsg.setText(AppResourceManager.getString("certificate_Confirm"));
        lblIssued.setText(AppResourceManager.getString("certificate_Issued"));
        chkTrust.setText(AppResourceManager.getString("certificate_Always_Trust"));
        // setValues appends to this caption, so updateResource must run first or its result would
        // be overwritten.
        lblReason.setText(AppResourceManager.getString("certificate_Reason"));

    }

    /**
     * A null map leaves all labels unchanged; a missing key sets that label's text to null, and a
     * value that is not a String throws ClassCastException.
     */
    public void setValues(HashMap map)
    {
        if (map != null) {
            lblCNameVal.setText((String) map.get("CN"));
            lblOrgVal.setText((String) map.get("O"));
            lblOrgUnitVal.setText((String) map.get("OU"));
            lblLocVal.setText((String) map.get("L"));
            lblEmailVal.setText((String) map.get("EMAILADDRESS"));
            String host = (String) map.get("CERT_HOST");
            String warn_msg = AppResourceManager.getString("certificate_Warning");
            Object[] args = { host };
            warn_msg = MessageFormat.format(warn_msg, args);
            lblWarnMsg.setText(warn_msg);
            String sReason = (String) map.get("CERT_REASON");
            // Appends to whatever text the label already has: caption "Reason :" and reason
            // "expired" give "Reason : expired", a null reason gives "Reason : null", and each
            // further call appends again.
            lblReason.setText(lblReason.getText() + " " + sReason);
        }
    }
}

/*
 * Shows a modal window that describes a connection's certificate, asks whether to run the
 * application, and records the answer in a static status code. The constructor builds the Swing
 * layout and replaces the built-in English texts with strings from the resource bundle. It then
 * splits the distinguished name into five attribute fields, copies them into the value labels with
 * the address in the warning line, and shows itself. Because the dialog is modal, the constructor
 * returns only once the window is hidden or closed. After that, getReturnStatus reports the
 * choice.
 */
package com.valtarex.vm;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.SwingConstants;

public class SecurityDialog extends JDialog {

    /**
     * The resource bundle name can be overridden by the ResourceFile system property and defaults
     * to com.valtarex.vm.Res.
     */
    static final ResourceManager RES = ResourceManager.getManager(System.getProperty("ResourceFile",
                                                                                     "com.valtarex.vm.Res"));

    /**
     * These are the codes kept in returnStatus. Cancel stores EXIT_APP. Run stores RUN_APP, or
     * TRUST_RUN_APP when the trust box is ticked. NO_RESPONSE is the starting value, and this
     * class never writes TIMEOUT itself.
     */
    public static final int CERTIFICATE_NO_RESPONSE = 0;
    public static final int CERTIFICATE_EXIT_APP = 1;
    public static final int CERTIFICATE_RUN_APP = 2;
    public static final int CERTIFICATE_TRUST_RUN_APP = 3;
    public static final int CERTIFICATE_TIMEOUT = 4;
    /**
     * Static, so one value is shared by every SecurityDialog, and a new dialog starts with
     * whatever the previous one left unless setReturnStatus resets it.
     */
    private static int returnStatus = CERTIFICATE_NO_RESPONSE;

    /**
     * parseName fills these from the distinguished name. Each stays null when its key or the comma
     * after it is missing, and setValues passes that null on to the matching label.
     */
    private String commonName;
    private String organization;
    private String unit;
    private String locality;
    private String email;

    /** Creates new form SecurityDialog */
    public SecurityDialog (Frame parent, String dn, String ip) {
        super(parent, true);                                            // Calls to Frame constructor must be first, and modal
        // This is set before pack runs in initComponents, so the packed window is not made smaller
        // than 723 by 330.
        setMinimumSize(new java.awt.Dimension(723, 330));
        // Order matters here. The labels must exist before updateResource and setValues write to
        // them, and parseName must fill the attribute fields before setValues copies them.
        initComponents();
        updateResource();
        parseName(dn);
        setValues(ip);

        try {
            // Any failure loading the picture is swallowed, so the dialog still appears, only
            // without its image.
            lblImage.setIcon(Icons.getImageIcon(6));
        } catch (Exception e) {
            /* ignore */
        }
        // Blocks until Run or Cancel hides the modal dialog or the window is closed, so a caller
        // reads getReturnStatus after the constructor returns.
        setVisible(true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds three stacked panels in the content pane: pnlTop holds the warning, the question
        // and the image; pnlCenter holds the certificate attributes; pnlBottom holds the trust box
        // and the buttons. updateResource and setValues overwrite every text set here except the
        // Run and Cancel captions.
        pnlTop = new javax.swing.JPanel();
        lblWarnMsg = new javax.swing.JLabel();
        lblImage = new javax.swing.JLabel();
        lblConfirmMsg = new javax.swing.JLabel();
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

        // Closing from the title bar only disposes the window and runs no handler, so returnStatus
        // keeps its earlier value in that case.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        GridBagConstraints gridBagConstraints1;

        getContentPane().setLayout(new java.awt.GridBagLayout());

        pnlTop.setBackground(new java.awt.Color(255, 255, 255));
        pnlTop.setLayout(new java.awt.GridBagLayout());

        // Font style 1 is Font.BOLD. Both headline labels use bold 16-point text and the attribute
        // names use bold 11-point text.
        lblWarnMsg.setFont(new java.awt.Font("Tahoma", 1, 16));
        // setValues replaces this with the bundle's certificate_Warning text formatted with the
        // address.
        lblWarnMsg.setText("The connection to x.x.x.x is untrusted.");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 10, 0);
        pnlTop.add(lblWarnMsg, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        // The image spans both message rows in column 1. The messages sit in column 0 with weightx
        // 1, so extra width goes to the text and the image stays at the right edge.
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 10);
        pnlTop.add(lblImage, gridBagConstraints1);

        lblConfirmMsg.setFont(new java.awt.Font("Tahoma", 1, 16));
        lblConfirmMsg.setText(" Do you want to run the application?");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 0);
        pnlTop.add(lblConfirmMsg, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1;
        getContentPane().add(pnlTop, gridBagConstraints1);

        pnlCenter.setLayout(new java.awt.GridBagLayout());

        lblCName.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblCName.setHorizontalAlignment(SwingConstants.TRAILING);
        lblCName.setText("Common Name");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        // Attribute names span columns 0 and 1 and align right against their values in column 2.
        // Rows 2 to 6 hold common name, organization, unit, locality and email, in that order.
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 0, 0, 10);
        pnlCenter.add(lblCName, gridBagConstraints1);

        lblOrg.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblOrg.setHorizontalAlignment(SwingConstants.TRAILING);
        lblOrg.setText("Organization");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 0, 0, 10);
        pnlCenter.add(lblOrg, gridBagConstraints1);

        // A single space rather than empty text gives each value label one line of height before
        // setValues fills it in.
        lblCNameVal.setText(" ");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        // The value labels carry the horizontal weight in column 2, so widening the window widens
        // the values rather than the names.
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlCenter.add(lblCNameVal, gridBagConstraints1);

        lblOrgVal.setText(" ");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlCenter.add(lblOrgVal, gridBagConstraints1);

        jSeparator1.setAlignmentY(0.0F);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // The separator spans all three columns in row 0, above the heading and the attribute
        // rows.
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1;
        pnlCenter.add(jSeparator1, gridBagConstraints1);

        lblLoc.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblLoc.setHorizontalAlignment(SwingConstants.TRAILING);
        lblLoc.setText("Locality");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 0, 0, 10);
        pnlCenter.add(lblLoc, gridBagConstraints1);

        lblOrgUnit.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblOrgUnit.setHorizontalAlignment(SwingConstants.TRAILING);
        lblOrgUnit.setText("Organizational Unit");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 0, 0, 10);
        pnlCenter.add(lblOrgUnit, gridBagConstraints1);

        lblEmail.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblEmail.setHorizontalAlignment(SwingConstants.TRAILING);
        lblEmail.setText("Email");
        lblEmail.setHorizontalTextPosition(SwingConstants.LEADING);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
        // Both the email label and its value have weighty 1, so this last row takes all spare
        // height. Their NORTH anchors keep the text at the top of the row, so the rows above stay
        // packed together.
        gridBagConstraints1.weighty = 1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 0, 0, 10);
        pnlCenter.add(lblEmail, gridBagConstraints1);

        lblOrgUnitVal.setText(" ");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlCenter.add(lblOrgUnitVal, gridBagConstraints1);

        lblLocVal.setText(" ");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlCenter.add(lblLocVal, gridBagConstraints1);

        lblEmailVal.setText(" ");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.weighty = 1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlCenter.add(lblEmailVal, gridBagConstraints1);

        lblIssued.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblIssued.setText("This certificate is issued to ");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.ipadx = 42;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(15, 23, 0, 0);
        pnlCenter.add(lblIssued, gridBagConstraints1);

        // pnlCenter is the only panel given vertical weight, so extra window height goes to the
        // attribute area and not to the message or button rows.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.weighty = 1;
        getContentPane().add(pnlCenter, gridBagConstraints1);

        pnlBottom.setLayout(new java.awt.GridBagLayout());

        chkTrust.setText("Always trust this certificate");
        chkTrust.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkTrustActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        // The trust box takes weightx 1 in column 0, which pushes Run and Cancel to the right in
        // columns 1 and 2.
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.insets = new java.awt.Insets(15, 0, 10, 0);
        pnlBottom.add(chkTrust, gridBagConstraints1);

        btnRun.setText("Run");
        btnRun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRunActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(15, 0, 10, 0);
        pnlBottom.add(btnRun, gridBagConstraints1);

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(15, 20, 10, 10);
        pnlBottom.add(btnCancel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1;
        pnlBottom.add(jSeparator2, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1;
        getContentPane().add(pnlBottom, gridBagConstraints1);

        pack();
    }

    private void chkTrustActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void btnRunActionPerformed(java.awt.event.ActionEvent evt) {
        // The trust box's state is read here, at the moment Run is pressed, to choose between the
        // two run codes.
        if(chkTrust.isSelected())
            returnStatus = CERTIFICATE_TRUST_RUN_APP;
        else
            returnStatus = CERTIFICATE_RUN_APP;

        // Hiding the modal dialog lets the blocked setVisible call in the constructor return. The
        // window is only hidden here, not disposed.
        setVisible(false);
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        //App should close
        setVisible(false);
        // This class only records EXIT_APP. It does not close anything itself.
        returnStatus = CERTIFICATE_EXIT_APP;
    }

    public static int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Stores any code without a range check. Storing NO_RESPONSE clears an earlier answer before a
     * new dialog is shown.
     */
    public static void setReturnStatus(final int r) {
        returnStatus = r;
    }

    /**
     * Each field is taken from its key up to the next comma, so the last attribute in the name,
     * having no comma after it, is left unset. A missing key leaves its field unset.
     */
    public void parseName (String DistinguishedName) {
        // Worked example: for "CN=srv1, OU=Unit, O=Org, L=City, C=XX", the CN search finds index 0
        // and the next comma is at 7, so commonName is substring(3, 7) = "srv1". Each search
        // starts at the key, so the space after a comma is not included. Fields whose key is
        // absent keep any value from an earlier call.
        int startpos;
        int stoppos;
        startpos = DistinguishedName.indexOf("CN=");
        // indexOf with a start of -1 searches from the beginning, so stoppos can be non-negative
        // even when the key is absent. That is why the test below checks startpos as well.
        stoppos = DistinguishedName.indexOf(',',startpos);

        if (startpos > -1 && stoppos > -1) {
            // The +3 skips the three characters of "CN=". The +2 and +3 below do the same for the
            // two- and three-character keys.
            commonName = DistinguishedName.substring(startpos+3,stoppos);
        }

        startpos = DistinguishedName.indexOf("O=");
        stoppos = DistinguishedName.indexOf(',',startpos);

        if (startpos > -1 && stoppos > -1) {
            organization = DistinguishedName.substring(startpos+2,stoppos);
        }

        startpos = DistinguishedName.indexOf("OU=");
        stoppos = DistinguishedName.indexOf(',',startpos);

        if (startpos > -1 && stoppos > -1) {
            unit = DistinguishedName.substring(startpos+3,stoppos);
        }

        startpos = DistinguishedName.indexOf("L=");
        stoppos = DistinguishedName.indexOf(',',startpos);

        if (startpos > -1 && stoppos > -1) {
            locality = DistinguishedName.substring(startpos+2,stoppos);
        }

        startpos = DistinguishedName.indexOf("EMAILADDRESS");
        stoppos = DistinguishedName.indexOf(',',startpos);

        if (startpos > -1 && stoppos > -1) {
            email = DistinguishedName.substring(startpos+13,stoppos);
        }
    }

    private void updateResource() {
        // Sets the title and seven label texts from the bundle. The Run and Cancel captions and
        // the warning line are not set here.
        setTitle(RES.getString("certificate_Title"));

        lblCName.setText(RES.getString("certificate_Common_Name"));
        lblOrg.setText(RES.getString("certificate_Org"));
        lblOrgUnit.setText(RES.getString("certificate_Org_Unit"));
        lblLoc.setText(RES.getString("certificate_Loc"));
        lblEmail.setText(RES.getString("certificate_Email"));
        lblConfirmMsg.setText(RES.getString("certificate_Confirm"));
        lblIssued.setText(RES.getString("certificate_Issued"));
        chkTrust.setText(RES.getString("certificate_Always_Trust"));

    }

    /**
     * Copies the parsed attributes into the value labels, where a null attribute shows as an empty
     * label. The address is used only in the warning line.
     */
    public void setValues(String ipAddr)
    {
		lblCNameVal.setText(commonName);
		lblOrgVal.setText(organization);
		lblOrgUnitVal.setText(unit);
		lblLocVal.setText(locality);
		lblEmailVal.setText(email);
		// MessageFormat puts ipAddr where the bundle text has {0}. Single quotes in that text act
		// as quoting characters and are dropped unless doubled.
		String warningMsg = MessageFormat.format(RES.getString("certificate_Warning"), ipAddr);
		lblWarnMsg.setText(warningMsg);
    }


    // Variables declaration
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
    private javax.swing.JLabel lblWarnMsg;
    private javax.swing.JPanel pnlBottom;
    private javax.swing.JPanel pnlCenter;
    private javax.swing.JPanel pnlTop;
    // End of variables declaration

}

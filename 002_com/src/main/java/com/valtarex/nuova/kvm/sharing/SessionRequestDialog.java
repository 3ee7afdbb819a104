/*
 * Modal dialog that asks the local user how to answer another party's request to share the
 * session. It offers approve, reject and view-only radio buttons. showDialog formats the message
 * with the requester's name and sets the result to reject by default. It then brings the main
 * frame forward and blocks while the dialog is visible. The OK handler converts the selected
 * button into a numeric code and hides the dialog: 2 for approve, 3 for view only and 1 for
 * reject. Because reject is the default, hiding the dialog by any route other than OK returns 1.
 */
package com.valtarex.nuova.kvm.sharing;

import com.valtarex.nuova.kvm.NuovaViewerMainController;

import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.UIManager;

public class SessionRequestDialog extends JDialog
{
    /**
     * The constructor calls controller.getMainFrame() before this field is set, so a null
     * controller fails at construction.
     */
    protected NuovaViewerMainController m_controller;
    /**
     * Result code: 1 means reject, 2 approve and 3 view only. showDialog sets it to 1 before each
     * display.
     */
    protected int m_selection;
    private Timer timeoutPainter;
    private Timer timeoutTimer;



    /** Creates new form SessionRequestDialog */
    public SessionRequestDialog(NuovaViewerMainController controller)
    {
        // Owned by the controller's main frame and modal, so showDialog blocks until the dialog is
        // hidden.
        super(controller.getMainFrame(), true);
        m_controller = controller;
        initComponents();
        setLocationRelativeTo(m_controller.getMainFrame());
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
        m_approveButton = new JRadioButton();
        m_rejectButton = new JRadioButton();
        m_viewOnlyButton = new JRadioButton();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(m_controller.getResource("OptionsDialog_Title"));
        m_contentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        m_contentPanel.setLayout(new java.awt.GridBagLayout());

        m_messageArea.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        m_messageArea.setColumns(40);
        m_messageArea.setEditable(false);
        m_messageArea.setLineWrap(true);
        // The text set here is the unformatted resource. showDialog replaces it with the formatted
        // message before display.
        m_messageArea.setText(m_controller.getResource("SharingRequestDialog_Message"));
        m_messageArea.setWrapStyleWord(true);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        m_contentPanel.add(m_messageArea, gridBagConstraints);

        m_choicePanel.setLayout(new java.awt.GridBagLayout());

        // All three options share one ButtonGroup, so at most one is selected. None is
        // preselected, so OK with no choice falls to the final else and gives 1 (reject).
        buttonGroup1.add(m_approveButton);
        m_approveButton.setText(m_controller.getResource("SharingJoinDialog_Approve"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        m_choicePanel.add(m_approveButton, gridBagConstraints);

        buttonGroup1.add(m_rejectButton);
        m_rejectButton.setText(m_controller.getResource("SharingJoinDialog_Reject"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        m_choicePanel.add(m_rejectButton, gridBagConstraints);

        buttonGroup1.add(m_viewOnlyButton);
        m_viewOnlyButton.setText(m_controller.getResource("SharingJoinDialog_Readonly"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        m_choicePanel.add(m_viewOnlyButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        m_contentPanel.add(m_choicePanel, gridBagConstraints);

        getContentPane().add(m_contentPanel, java.awt.BorderLayout.CENTER);

        m_buttonPanel.setLayout(new java.awt.GridBagLayout());

        m_okButton.setText("OK");
        m_okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_okButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_okButton, gridBagConstraints);

        getContentPane().add(m_buttonPanel, java.awt.BorderLayout.PAGE_END);

        pack();
    }

    private void m_okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The approve button is tested first and the view-only button second. Any other state,
        // including no selection, counts as reject.
        if (m_approveButton.isSelected())
            m_selection = 2; // approve
        else if (m_viewOnlyButton.isSelected())
            m_selection = 3; // view only
        else
            m_selection = 1; // reject
        
        // Hiding the modal dialog releases the blocked setVisible(true) in showDialog, which then
        // returns m_selection.
        close();
    }

    /**
     * Public, so other code can dismiss the dialog. showDialog then returns whatever m_selection
     * holds, which is 1 unless OK has set another value.
     */
    public void close()
    {
        setVisible(false);
    }

    // Variables declaration
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JRadioButton m_approveButton;
    private javax.swing.JPanel m_buttonPanel;
    private javax.swing.JPanel m_choicePanel;
    private javax.swing.JPanel m_contentPanel;
    private javax.swing.JTextArea m_messageArea;
    private javax.swing.JButton m_okButton;
    private javax.swing.JRadioButton m_rejectButton;
    private javax.swing.JRadioButton m_viewOnlyButton;
    // End of variables declaration

    public int showDialog(String requester, int timeout)
    {
        // MessageFormat replaces {0} in the resource pattern with the requester. For example, the
        // pattern "{0} asks to share" with requester "host7" gives "host7 asks to share". Single
        // quotes in the pattern are treated as quoting characters and do not appear in the output.
        String requesterShort = MessageFormat.format(
            m_controller.getResource("SharingRequestDialog_Message"), requester) ;
        
        m_messageArea.setText(requesterShort);
        // Reset before showing, so closing the window through its close control returns reject.
        m_selection = 1; // reject
        if(m_controller != null)
        {
            if(m_controller.getMainFrame() != null)
                m_controller.getMainFrame().toFront();
        }
        // Blocks until OK or close() hides the dialog.
        setVisible(true);
        return m_selection;
    }
}

/*
 * Modal dialog that asks whether to join a session that already exists, offering yes and no radio
 * buttons and an OK button. The constructor builds the form and adds a window listener. Each time
 * the dialog is activated, the listener schedules a task that ends the application after 30
 * seconds unless OK has been pressed. Closing the window also ends the application. showDialog
 * blocks while the dialog is visible, then returns YES_OPTION or NO_OPTION depending on which
 * radio button was selected when OK was pressed.
 */
package com.valtarex.nuova.kvm.sharing;

import com.valtarex.app.AppResourceManager;
import com.valtarex.nuova.kvm.NuovaViewerMainController;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class JoinSessionDialog extends JDialog
{
    /**
     * Delay in milliseconds passed to Timer.schedule, so the timeout task runs 30000 ms after the
     * dialog is activated.
     */
    private static final int TIMEOUT_VALUE = 30000; // 30 seconds
    
    // 0 until the user confirms with OK
    private int returnStatus = 0;
    /**
     * Supplies the resource strings for the form and the exitApp call used on timeout and on
     * window close.
     */
    protected NuovaViewerMainController m_controller;
    /**
     * Holds JOptionPane.YES_OPTION or NO_OPTION. showDialog resets it to NO_OPTION before each
     * display, and the OK handler overwrites it.
     */
    protected int m_userSelection;

    /** Creates new form JoinSessionDialog */
    public JoinSessionDialog(NuovaViewerMainController controller, Frame mainFrame)
    {
        super(mainFrame, true);
        m_controller = controller;
        initComponents();
        
        setLocationRelativeTo(mainFrame);
        
        // Anonymous listener that ties the dialog's lifetime to the application: it sets the
        // timeout on activation and exits on closing.
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent event) {
                try 
                {
                    // exit the application if the user has not answered in time
                    Timer t = new Timer();
                    // A new java.util.Timer and task are created on every activation. If the
                    // dialog is activated three times, three tasks run, each 30 s after its own
                    // activation, and each checks returnStatus independently. The task runs on the
                    // Timer's thread, not the Swing event thread.
                    t.schedule(new TimerTask()
                            {
                                public void run()
                                {
                                    // Only the OK listener sets returnStatus, to 2. Once OK has
                                    // been pressed, every pending task returns here without
                                    // exiting.
                                    if(returnStatus != 0)
                                      return;
                                    String message = AppResourceManager.getString("UserRespDialog_Timeout");
                                    System.out.println(message);
                                    m_controller.exitApp(0);
                                }
                            }, TIMEOUT_VALUE);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Closing the window exits the application with status 0 instead of returning a choice
            // from showDialog.
            public void windowClosing(WindowEvent event) {
                m_controller.exitApp(0);
            }

        });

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
        m_yesRadioButton = new JRadioButton();
        noRadioButton = new JRadioButton();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The return value is not used; the title comes from the static
        // AppResourceManager.getString call on the next line.
        m_controller.getAppResourceManager();
        setTitle(AppResourceManager.getString("OptionsDialog_Title"));
        m_contentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        m_contentPanel.setLayout(new java.awt.GridBagLayout());

        m_messageArea.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        m_messageArea.setColumns(40);
        m_messageArea.setEditable(false);
        m_messageArea.setLineWrap(true);
        m_messageArea.setText(m_controller.getResource("SharingJoinDialog_SessionExists"));
        m_messageArea.setWrapStyleWord(true);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        m_contentPanel.add(m_messageArea, gridBagConstraints);

        m_choicePanel.setLayout(new java.awt.GridBagLayout());

        // Both radio buttons share one ButtonGroup, so at most one is selected. Neither is
        // selected at first, so pressing OK without a choice yields NO_OPTION.
        buttonGroup1.add(m_yesRadioButton);
        m_yesRadioButton.setText(m_controller.getResource("SharingJoinDialog_ApproveShareMsg"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        m_choicePanel.add(m_yesRadioButton, gridBagConstraints);

        buttonGroup1.add(noRadioButton);
        noRadioButton.setText(m_controller.getResource("SharingJoinDialog_DeclineShareMsg"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        m_choicePanel.add(noRadioButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        m_contentPanel.add(m_choicePanel, gridBagConstraints);

        getContentPane().add(m_contentPanel, java.awt.BorderLayout.CENTER);

        m_buttonPanel.setLayout(new java.awt.GridBagLayout());

        m_okButton.setText(m_controller.getResource("IDFF_OK"));
        m_okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	// Set before the handler runs, so any timeout task that fires afterwards sees a
            	// nonzero status and does not exit.
            	returnStatus = 2;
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
        // Anything other than the yes button being selected, including no selection at all, gives
        // NO_OPTION.
        m_userSelection = m_yesRadioButton.isSelected() ? 
                                         JOptionPane.YES_OPTION :JOptionPane.NO_OPTION;
        // Hiding the modal dialog lets the blocked setVisible(true) in showDialog return, which
        // then reads m_userSelection.
        setVisible(false);
    }

    // Variables declaration
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JPanel m_buttonPanel;
    private javax.swing.JPanel m_choicePanel;
    private javax.swing.JPanel m_contentPanel;
    private javax.swing.JTextArea m_messageArea;
    private javax.swing.JButton m_okButton;
    private javax.swing.JRadioButton m_yesRadioButton;
    private javax.swing.JRadioButton noRadioButton;
    // End of variables declaration

    public int showDialog()
    {
        // Default result used if the dialog is hidden without OK having set a choice.
        m_userSelection = JOptionPane.NO_OPTION;
        // Blocks until the dialog is hidden, because the dialog was created modal in the
        // constructor.
        setVisible(true);

        // this is a synchronous call so not ready till selection
        return m_userSelection;
    }
 
    /**
     * Returns the last value set by showDialog or the OK handler, without showing the dialog.
     */
    public int getUserSelection(){
    	return m_userSelection;
    }
}

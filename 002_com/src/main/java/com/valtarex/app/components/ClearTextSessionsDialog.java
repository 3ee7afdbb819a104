/*
 * Shows a modal warning that a KVM or Virtual Media session would run unencrypted, and returns the
 * user's choice. There are two constructors, one for KVM and one for Virtual Media, and both build
 * the same form through initComponents. showDialog blocks until one of three things hides the
 * dialog: Apply, the close box, or a 30 second ClearTextTimer. The choice is kept in
 * nClearTextAction, which the radio buttons, Apply, the close handlers and the timer task all
 * share. The timer task runs on a java.util.Timer thread and does its reject handling only if
 * Apply has not already stored a non-zero selection.
 */
package com.valtarex.app.components;

import com.valtarex.app.ViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.RPVMNativeLibrary;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This will display a dialog when cleartext KVM or Virtual Media session.
 */
public class ClearTextSessionsDialog extends javax.swing.JDialog
{
    /**
     * Action code returned by showDialog: 0 rejects (the default and the radio preset), 1 accepts,
     * 2 accepts and asks to remember the choice.
     */
    public int nClearTextAction=0;
    protected ViewerMainController m_mainController = null;
    private static final String TRACE_CONTEXT="ClearTextSessionsDialog";
    /**
     * Delay in milliseconds passed to Timer.schedule.
     */
    private final static int TIMEOUT_VALUE = 30000;	// 30 SEC TIMER
    /**
     * One Timer per dialog, cancelled on Apply, on close or on timeout; a cancelled
     * java.util.Timer throws IllegalStateException on any further schedule call.
     */
    Timer timer = new Timer();
    /**
     * Copy of nClearTextAction taken when Apply is pressed; the timeout task acts only while this
     * is still 0.
     */
    public int finalSelct=0;
    private boolean bPrimaryConnEncrypted = false;
    private boolean bSecondaryConnEncrypted = false;
    private boolean bVMConnEncrypted = false;
    RPVMNativeLibrary m_vmNativeLibrary = null;
    ClearTextSessionsDialog mClearDialog = null;
    
    /**
     * Constructor : KVM	Create a new ClearTextSessionsDialog.
     *
     */
    public ClearTextSessionsDialog(ViewerMainController mainController,boolean bPrimaryConnEncrypted,boolean bSecondaryConnEncrypted)
    {
   	 super(mainController.getMainFrame(),true);
   	 
   	 // The encryption flags must be set before initComponents, because that method reads them to
   	 // build the connection-type label text.
   	 this.bPrimaryConnEncrypted = bPrimaryConnEncrypted;
   	 this.bSecondaryConnEncrypted = bSecondaryConnEncrypted;
   	 m_mainController = mainController;   	 
   	 initComponents();
   	 
   	 this.setLocationRelativeTo(m_mainController.getMainFrame());
   	 this.m_ApplyButton.requestFocusInWindow();
    
   	 // When the dialog opens, start the 30 sec timer. If it is closed in between,close the timer
   	 this.addWindowListener(new java.awt.event.WindowAdapter()
   	 {
   		 // The countdown starts when the window is first shown, not when it is constructed.
   		 public void windowOpened(java.awt.event.WindowEvent evt)
   		 {
   			 //Start the timer for the 30 seconds
   			 timer.schedule(new ClearTextTimer(false), TIMEOUT_VALUE);
   		 }  
   		 
   		 // Closing the window counts as a rejection, and for KVM the viewer is shut down at once;
   		 // DISPOSE_ON_CLOSE then hides the dialog so showDialog returns 0.
   		 public void windowClosing(java.awt.event.WindowEvent evt)
   		 {
   			 nClearTextAction = 0;//By default reject the session.
   			 timer.cancel();
   			 
   			//On a close of the dialog, cleanup and shutdown
   			m_mainController.shutdown(false);
   		 }  
   	 });
   	 
    }
    
    
    /**
     * Constructor :  For Virtual media Create a new ClearTextSessionsDialog.
     *
     * @param mainController a <code>ViewerMainController</code> value
     *        vmNativeLibrary a <code>RPVMNativeLibrary</code> value 
     */
    public ClearTextSessionsDialog(ViewerMainController mainController, RPVMNativeLibrary vmNativeLibrary,boolean bVMConnEncrypted)
    {
    	super(mainController.getMainFrame(),true);
    	
      	 this.m_vmNativeLibrary = vmNativeLibrary;      	
      	 this.bVMConnEncrypted = bVMConnEncrypted;
      	 this.m_mainController = mainController;
      	 
      	 initComponents();
    	
    	 // for VMEdia
    	 m_labelWarningText.setText(AppResourceManager.get("IDFF_CLEARTEXTDIALOG_WARNINGTEXT_VM"));
    	 setTitle(AppResourceManager.get("IDFF_CLEARTEXTDIALOG_TITLE_VM"));
    	 this.setLocationRelativeTo(mainController.getMainFrame());
    	 // Only the KVM labels show connection types; they are hidden and pack() is called again
    	 // so the dialog shrinks to fit the remaining rows.
    	 m_labelPrimaryConnectionType.setVisible(false);
    	 m_labelSecondaryConnectionType.setVisible(false);
    	 this.pack();
    	 this.m_ApplyButton.requestFocusInWindow();
    	 
    	 this.addWindowListener(new java.awt.event.WindowAdapter()
      	 {
      		 public void windowOpened(java.awt.event.WindowEvent evt)
      		 {
      			 //Start the timer for the 30 seconds
      			 timer.schedule(new ClearTextTimer(true), TIMEOUT_VALUE);
      		 }  
      		 
      		 // Unlike the KVM handler, this one leaves any teardown to the caller, which gets 0
      		 // back from showDialog.
      		 public void windowClosing(java.awt.event.WindowEvent evt)
      		 {
      			 nClearTextAction = 0;//By default reject the session.
      			 timer.cancel();
      		 }  
      	 });       	
    	}
    

    
    /**
     * Timeout task; it runs on the Timer's background thread, not on the Swing event thread.
     */
    public class ClearTextTimer extends TimerTask
    {
   	 boolean isVMediaConnection = false;
   	 
   	 ClearTextTimer(boolean bVM)
   	 {
   		 isVMediaConnection = bVM;
   		 Trace.logInfo(TRACE_CONTEXT,"isVMediaConnection..."+isVMediaConnection);
   	 }
   	 
   	 public void run()
   	 {
   		 // A non-zero finalSelct means Apply already accepted, so the task does nothing.
   		 if(finalSelct == 0)
   		 {
   			Trace.logInfo(TRACE_CONTEXT,"isVMediaConnection..."+isVMediaConnection);
   			nClearTextAction = 0;
       		String msg = AppResourceManager.get("ClearTxtDialog_Timeout");
       		String title = AppResourceManager.get("Dialog_Message");
       		 
       		if(isVMediaConnection)
       			msg = AppResourceManager.get("VMedia_ClearTxtDialog_Timeout");
       		
   			if(isVMediaConnection)
   			{   			
   				
   				// For Virtual Media the message is shown on its own thread, so this task carries
   				// on at once to hide the dialog and send the response without waiting for the user
   				// to dismiss it.
   				new Thread(new Runnable()
   				{
   					public void run()
   		    		{
   		    			String msg = AppResourceManager.get("VMedia_ClearTxtDialog_Timeout");
   		    			String title = AppResourceManager.get("Dialog_Message");
   		    			JOptionPane.showMessageDialog(m_mainController.getMainFrame(),msg, title, JOptionPane.ERROR_MESSAGE);
   		    		}
   		    	}).start();
   				
   			}
   			else
   			{
   				// This call blocks the timer thread until the message is dismissed, so the KVM
   				// shutdown below happens only afterwards.
   				JOptionPane.showMessageDialog(m_mainController.getMainFrame(),msg, title, JOptionPane.ERROR_MESSAGE);
   			}
   
   			timer.cancel();
   			 
	        	//On a close of the dialog, cleanup and shutdown	        	
   			if(isVMediaConnection)
   			{
   				// Hiding the modal dialog releases showDialog, which then returns 0; the native
   				// library is passed 0 as the plain-connection response.
   				setVisible(false); 
   				m_vmNativeLibrary.setPlainConnectionResponse(0);
   			}
   			else
   				m_mainController.shutdown(false);
   		 }
   	 }
    }
    
    
    /**
     * Builds a two-row content pane: a label panel holding warning, connection types, accept,
     * remember and reject in grid rows 0 to 5, then a panel with the Apply button.
     */
    private void initComponents()
    {
   	 buttonGroup1 = new ButtonGroup();
   	 m_labelPanel = new JPanel();
   	 m_labelWarningText = new JLabel();
   	 m_labelPrimaryConnectionType = new JLabel();
   	 m_labelSecondaryConnectionType = new JLabel();
   	 m_RadioButtonAcceptSession = new JRadioButton();
   	 chkRemember = new JCheckBox();
   	 m_RadioButtonRejectSession = new JRadioButton();
   	 m_buttonPanel = new JPanel();
   	 m_ApplyButton = new JButton();

   	 setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
   	 setTitle(AppResourceManager.get("IDFF_CLEARTEXTDIALOG_TITLE_KVM"));
   	 setResizable(false);
   	 getContentPane().setLayout(new GridBagLayout());

   	 m_labelPanel.setLayout(new GridBagLayout());

   	 // Clearing only the BOLD bit keeps any other style; for example BOLD|ITALIC (3) & ~BOLD (1)
   	 // leaves ITALIC (2).
   	 m_labelWarningText.setFont(m_labelWarningText.getFont().deriveFont(m_labelWarningText.getFont().getStyle() & ~Font.BOLD));
   	 
   	 m_labelWarningText.setText(AppResourceManager.get("IDFF_CLEARTEXTDIALOG_WARNINGTEXT_KVM"));
   	 GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
   	 gridBagConstraints1.gridx = 0;
   	 gridBagConstraints1.gridy = 0;
   	 gridBagConstraints1.gridwidth = 5;
   	 gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
   	 gridBagConstraints1.insets = new Insets(11, 15, 0, 25);
   	 m_labelPanel.add(m_labelWarningText, gridBagConstraints1);

   	 
   	 m_labelPrimaryConnectionType.setFont(m_labelPrimaryConnectionType.getFont().deriveFont(m_labelPrimaryConnectionType.getFont().getStyle() & ~Font.BOLD));
   	 m_labelPrimaryConnectionType.setText(AppResourceManager.get("IDFF_CLEARTEXTDIALOG_PRIMARY_CONNECTION_TYPE")+" "+(this.getConnectionTypeString(bPrimaryConnEncrypted)));
   	
   	 GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
   	 gridBagConstraints2.gridx = 0;
   	 gridBagConstraints2.gridy = 1;
   	 gridBagConstraints2.ipady = 10;
   	 gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
   	 gridBagConstraints2.insets = new Insets(6, 39, 0, 0);
   	 m_labelPanel.add(m_labelPrimaryConnectionType, gridBagConstraints2);
   	
   	 
   	 
   	 m_labelSecondaryConnectionType.setFont(m_labelSecondaryConnectionType.getFont().deriveFont(m_labelSecondaryConnectionType.getFont().getStyle() & ~Font.BOLD));
   	 m_labelSecondaryConnectionType.setText(AppResourceManager.get("IDFF_CLEARTEXTDIALOG_SECONDARY_CONNECTION_TYPE")+" "+(this.getConnectionTypeString(bSecondaryConnEncrypted)));
   	
   	 GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
   	 gridBagConstraints3.gridx = 0;
   	 gridBagConstraints3.gridy = 2;
   	 gridBagConstraints3.ipady = 10;
   	 gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
   	 gridBagConstraints3.insets = new Insets(0, 39, 0, 0);
   	 m_labelPanel.add(m_labelSecondaryConnectionType, gridBagConstraints3);
   	 
   	 
   	 // Putting both radio buttons in one ButtonGroup makes accept and reject mutually exclusive.
   	 buttonGroup1.add(m_RadioButtonAcceptSession);
   	 m_RadioButtonAcceptSession.setFont(m_RadioButtonAcceptSession.getFont().deriveFont(m_RadioButtonAcceptSession.getFont().getStyle() & ~Font.BOLD));
   	 
   	 m_RadioButtonAcceptSession.setText(AppResourceManager.get("IDFF_CLEARTEXTDIALOG_ACCEPT_CLEARTEXTSESSION"));
   	 m_RadioButtonAcceptSession.addActionListener(new ActionListener() {
   		 public void actionPerformed(ActionEvent evt) {
   			 m_RadioButtonAcceptSessionActionPerformed(evt);
   		 }
   	 });

   	 GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
   	 gridBagConstraints6.gridx = 0;
   	 gridBagConstraints6.gridy = 3;
   	 gridBagConstraints6.gridwidth = 4;
   	 gridBagConstraints6.ipadx = 305;
   	 gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
   	 gridBagConstraints6.insets = new Insets(2, 15, 0, 0);
   	 m_labelPanel.add(m_RadioButtonAcceptSession, gridBagConstraints6);
   	 
   	 //Remember option; disabled until accepting the session is selected.
   	 chkRemember.setFont(chkRemember.getFont().deriveFont(chkRemember.getFont().getStyle() & ~Font.BOLD));
   	 chkRemember.setText(AppResourceManager.get("IDFF_CLEARTEXTDIALOG_REMEMBER_CLEARTEXTSESSION"));
   	 // Remember starts disabled because reject is preselected; accept enables it and reject clears
   	 // and disables it again.
   	 chkRemember.setEnabled(false);
   	 GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
   	 gridBagConstraints7.gridx = 0;
   	 gridBagConstraints7.gridy = 4;
   	 gridBagConstraints7.gridwidth = 2;
   	 gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
   	 gridBagConstraints7.insets = new Insets(0, 38, 0, 0);
   	 m_labelPanel.add(chkRemember, gridBagConstraints7);

   	 buttonGroup1.add(m_RadioButtonRejectSession);
   	 m_RadioButtonRejectSession.setFont(m_RadioButtonRejectSession.getFont().deriveFont(m_RadioButtonRejectSession.getFont().getStyle() & ~Font.BOLD));
   	 // The preselected reject matches the initial nClearTextAction of 0.
   	 m_RadioButtonRejectSession.setSelected(true);
   	 m_RadioButtonRejectSession.setText(AppResourceManager.get("IDFF_CLEARTEXTDIALOG_REJECT_CLEARTEXTSESSION"));
   	 m_RadioButtonRejectSession.addActionListener(new ActionListener() {
   		 public void actionPerformed(ActionEvent evt) {
   			m_RadioButtonRejectSessionActionPerformed(evt);
   		 }
   	 });
   	 GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
   	 gridBagConstraints9.gridx = 0;
   	 gridBagConstraints9.gridy = 5;
   	 gridBagConstraints9.gridwidth = 3;
   	 gridBagConstraints9.ipadx = 297;
   	 gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
   	 gridBagConstraints9.insets = new Insets(0, 15, 0, 0);
   	 m_labelPanel.add(m_RadioButtonRejectSession, gridBagConstraints9);

   	 GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
   	 gridBagConstraints10.gridx = 0;
   	 gridBagConstraints10.gridy = 0;
   	 gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
   	 gridBagConstraints10.insets = new Insets(9, 5, 0, 10);
   	 getContentPane().add(m_labelPanel, gridBagConstraints10);

   	 m_buttonPanel.setLayout(new GridBagLayout());

   	 m_ApplyButton.setText(AppResourceManager.get("IDFF_APPLY"));
   	 m_ApplyButton.addActionListener(new ActionListener() {
   		 public void actionPerformed(ActionEvent evt) {
   			 m_ApplyButtonActionPerformed(evt);
   		 }
   	 });
   	 GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
   	 gridBagConstraints11.gridx = 0;
   	 gridBagConstraints11.gridy = 0;
   	 gridBagConstraints11.insets = new Insets(5, 250, 11, 192);
   	 m_buttonPanel.add(m_ApplyButton, gridBagConstraints11);

   	 GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
   	 gridBagConstraints12.gridx = 0;
   	 gridBagConstraints12.gridy = 1;
   	 gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
   	 gridBagConstraints12.insets = new Insets(11, 10, 11, 10);
   	 getContentPane().add(m_buttonPanel, gridBagConstraints12);

   	 pack();
    }

 
    private void m_ApplyButtonActionPerformed(ActionEvent evt)
    {
   	Trace.logInfo(TRACE_CONTEXT,"m_ApplyButton");
   	
   	// Remember can only be ticked while accept is chosen, so 2 always implies acceptance;
   	// otherwise the radio buttons have already left 0 or 1.
   	if(chkRemember.isSelected()) //If remember option selected.
   		nClearTextAction = 2;
   	// The result is updated before the dialog is hidden, so the value showDialog returns already
   	// includes the remember choice.
   	this.setVisible(false);
   	// Recording the selection lets a timeout task that is already running see it; the cancel below
   	// stops any pending run.
   	finalSelct = nClearTextAction;
   	timer.cancel();

    }

    
    private void m_RadioButtonAcceptSessionActionPerformed(ActionEvent evt)
    {
    	Trace.logInfo(TRACE_CONTEXT,"m_RadioButtonAcceptSessionActionPerformed");
    	// Accept sets code 1 and allows the remember option.
    	nClearTextAction = 1;
    	chkRemember.setEnabled(true);
    }
    
    
   private void m_RadioButtonRejectSessionActionPerformed(ActionEvent evt)
    {
    	Trace.logInfo(TRACE_CONTEXT,"m_RadioButtonRejectSessionActionPerformed");
    	// Reject resets to 0 and unticks remember, so a 2 cannot survive a switch back to reject.
    	nClearTextAction = 0;
    	chkRemember.setSelected(false);
    	chkRemember.setEnabled(false);
    }
   /*
    * get Connection type String of the primary or secondary video session
    */
   private String getConnectionTypeString(boolean bconnEncrypted)
   {
   	 // Returns the resource text for a secure or unsecure connection; it is appended after the
   	 // primary or secondary label prefix.
   	 String connTypeStr = ""; 
   	 
   	 if(bconnEncrypted)
   		connTypeStr = AppResourceManager.get("IDFF_CLEARTEXTDIALOG_REMEMBER_CLEARTEXTSESSION_SECURE");
   	 else
   		connTypeStr = AppResourceManager.get("IDFF_CLEARTEXTDIALOG_REMEMBER_CLEARTEXTSESSION_UNSECURE");  
   	 
   	 return connTypeStr;
   }
   

    
   
    /**
     * Display the dialog and return the user input.
     *
     */
    public int showDialog()
    {
   	 // The dialog is modal, so this call blocks until Apply, the close box or the timeout hides
   	 // it.
   	 setVisible(true);
   	 return nClearTextAction;
    }

    
    // Variables declaration
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JCheckBox chkRemember;
    private javax.swing.JButton m_ApplyButton;
    
    private javax.swing.JRadioButton m_RadioButtonAcceptSession;
    private javax.swing.JRadioButton m_RadioButtonRejectSession;
    private javax.swing.JPanel m_buttonPanel;
    private javax.swing.JPanel m_labelPanel;
    private javax.swing.JLabel m_labelWarningText;
    private javax.swing.JLabel m_labelPrimaryConnectionType;
    private javax.swing.JLabel m_labelSecondaryConnectionType;
    

	   
    // End of variables declaration
}

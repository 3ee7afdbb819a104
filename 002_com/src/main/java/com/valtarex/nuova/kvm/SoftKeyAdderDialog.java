/*
 * A modal dialog records a soft key combination from the keys the user presses in its text field.
 * Key events from the field go through processKeys, which names each pressed key with displayInfo
 * and appends it with updateDisplayString, up to six distinct keys; the Backspace key drops the
 * last one. The Backspace and Tab buttons append those key names directly. The caller reads the
 * result with getNewSoftKey after the modal dialog returns, then calls clearData; Cancel clears
 * the text before hiding, so the caller then reads an empty string.
 */
package com.valtarex.nuova.kvm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SoftKeyAdderDialog extends JDialog implements KeyListener{
	protected JTextField textField;
	protected NuovaViewerMainController controller;
    protected StringBuffer dispString;
    protected JPanel contentPanel;
    protected JLabel label;
    protected JButton backBtn;
    protected JButton tabBtn;
    protected JButton okBtn;
    protected JButton cancelBtn;
    /**
     * Number of key names in dispString, kept in step with it so the MACRO_LEN cap holds.
     */
    protected int keyCount;
    private final int MACRO_LEN = 6;
    
	public SoftKeyAdderDialog(NuovaViewerMainController controller) {
		super(controller.getMainFrame(), true);
		this.controller = controller;
		initComponents();
		dispString = new StringBuffer();
		keyCount = 0;
	}
	
	private void initComponents() {		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(controller.getResource("SoftKeyProgrammer"));
		contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		label = new JLabel(controller.getResource("SoftKeyCreateLabel"));
		textField = new JTextField(30);
		textField.addKeyListener(this);
		
		backBtn =  new JButton(controller.getResource("Backspace"));
		backBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				updateDisplayString(controller.getResource("Backspace"));
				}
			});
		
		tabBtn = new JButton(controller.getResource("Tab"));
		tabBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				updateDisplayString(controller.getResource("Tab"));
				}
			});
		
		JPanel dispKeysPnl = new JPanel(new FlowLayout(FlowLayout.LEADING));
		dispKeysPnl.add(backBtn);
		dispKeysPnl.add(tabBtn);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		okBtn = new JButton(controller.getResource("Dialog_OK"));
		okBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				// OK only hides the dialog and keeps dispString, so getNewSoftKey still returns
				// the combination to the caller.
				clearAndHide();
			}
		});
		
		cancelBtn = new JButton(controller.getResource("IDFF_CANCEL"));
		cancelBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				clearData();
				clearAndHide();
			}
		});
		
		buttonPanel.add(okBtn);
		buttonPanel.add(cancelBtn);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 5, 5, 5);
		gbc.gridheight = 3;
		gbc.gridwidth = 1;
		contentPanel.add(label, gbc);
		
		gbc.gridy = 3;
		gbc.gridheight = 1;
		contentPanel.add(textField, gbc);
		
		gbc.gridheight = 1;
		gbc.weighty = 0.0;
		gbc.gridy = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPanel.add(dispKeysPnl, gbc);
		
		gbc.gridy = 5;
		contentPanel.add(buttonPanel, gbc);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		setSize(new Dimension(500, 270));
		pack();		
	}
	
	 public void keyPressed(KeyEvent e){
		 processKeys(e, KeyEvent.KEY_PRESSED);
	 }

	 public void keyTyped(KeyEvent e){
		 processKeys(e, KeyEvent.KEY_TYPED);
	 }

	 public void keyReleased(KeyEvent e){
		 processKeys(e, KeyEvent.KEY_RELEASED);
	 }
	 
	 private void processKeys(KeyEvent e, int type){
		 // Only pressed keys are added (plus Print Screen on release); typed events and other
		 // released events are consumed, so the field never inserts characters itself and shows
		 // only the built string.
		 if(type == KeyEvent.KEY_PRESSED){
			 if((e.getKeyCode() == KeyEvent.VK_BACK_SPACE)){
				 processBackSpaceKey(e, type);
			 }else if((e.getKeyCode() == KeyEvent.VK_TAB)){
				 // tab is left unconsumed
			 }else{
				 displayInfo(e, type);
				 e.consume();
			 }
		 }else if(type == KeyEvent.KEY_RELEASED){
			 // print screen only arrives as a release event
			 if(e.getKeyCode() == KeyEvent.VK_PRINTSCREEN){
				 displayInfo(e,type);
				 e.consume();
			 }else{
				 e.consume();
				 return;
			 }
		 }else{
			 e.consume();
		 }
		 
	 }

	/**
	 * Removes the last key name by cutting at the final " + " separator. Example: "Ctrl (Left) +
	 * A" cuts to "Ctrl (Left)"; a single key "A" gives index -1, so 1 - (-1) = 2 > 1 and the text
	 * clears; an empty string gives 0 - (-1) = 1 and nothing changes.
	 */
	private void processBackSpaceKey(KeyEvent e, int type) {
		if(type == KeyEvent.KEY_PRESSED){
			 int i = dispString.lastIndexOf(" + ");
			 if((dispString.length() - i) > 1){
				 String s = dispString.substring(0, i+1);
				 s = s.trim();
				 textField.setText(s);
				 dispString = new StringBuffer(s);
				 keyCount--;
				 return;
			 }
		 }
	}
	

	   /**
	    * Once keyCount reaches MACRO_LEN the call does nothing, not even refresh the field.
	    */
	   private void updateDisplayString(String keyTxt){
		   
		   if(keyCount < MACRO_LEN){
			   // skip keys already part of the combination
			   if((" + " + dispString + " + ").indexOf(" + " + keyTxt + " + ") < 0){
				   if(dispString.length() > 0){
					   dispString.append(" + ");
				   }
				   dispString.append(keyTxt); 
				   keyCount++;
			   }
			   textField.setText(dispString.toString());
		   
			   // Moving the caret to the end keeps the newest key visible when the text is wider
			   // than the field.
			   textField.setCaretPosition(textField.getDocument().getLength());
		   }
	   }
	   
	   /**
	    * Names the key with KeyEvent.getKeyText and tags left and right copies of a key, so the
	    * left Shift key becomes "Shift (Left)"; numpad and standard keys get no suffix.
	    */
	   private void displayInfo(KeyEvent e, int type){
		       int keyCode = e.getKeyCode();
		       StringBuffer keyString = new StringBuffer(KeyEvent.getKeyText(keyCode));
		       String keyLocation;
		       int i = e.getKeyLocation();
		       if(i == KeyEvent.KEY_LOCATION_LEFT){
		    	   updateDisplayString(keyString.append(" (Left)").toString());
		       }else if(i == KeyEvent.KEY_LOCATION_RIGHT){
		    	   updateDisplayString(keyString.append(" (Right)").toString());
		       }else if(i == KeyEvent.KEY_LOCATION_NUMPAD){
		    	   updateDisplayString(keyString.toString());  
		       }else{
			        keyLocation = "unknown"; 
			        updateDisplayString(keyString.toString());                               
			        }
		  }

	   public String getNewSoftKey(){
		   return dispString.toString();
	   }
	
	    /**
	     * Clears only the visible text and the counter; dispString stays for getNewSoftKey until
	     * clearData runs.
	     */
	    public void clearAndHide() {
		  textField.setText(null);
		  setVisible(false);
		  keyCount = 0;
	      }
	    
	    public void clearData(){
	    	dispString.delete(0, dispString.length());
	    	keyCount = 0;
	    }
}

package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 *=============================================================================
 * Helpers for showing JOptionPane messages from any thread.
 *=============================================================================
 */
public class Message {
    /**
     * To get access to project resources.
     *
     */
    static final ResourceManager res = ResourceManager.getManager(System.getProperty("ResourceFile","com.valtarex.vm.Res"));  

	/**
	 * Wrap width in columns for the reason label.
	 */
	public static final int DEFAULT_COLUMN_COUNT = 35;
    
    // Holds the return value
    public static int m_nRvalue = JOptionPane.CLOSED_OPTION;
    
    /**
     *=============================================================================
     * Static method which allows easy modal messages to be thrown.  
     *
     * @param i_parent The Parent JFrame
     * @param i_szMessage The Message to be thrown
     *
     *=============================================================================
     */    
    public static void show(Component i_parent, String i_szMessage) {
        show(i_parent, i_szMessage, null);
    }  

    /**
     *=============================================================================
     * Static method which allows easy modal messages to be thrown.  
     *
     * @param i_parent The Parent JFrame
     * @param i_szMessage The Message to be thrown
     * @param i_focus The component to give focus to when the message is gone
     *
     *=============================================================================
     */    
    public static void show(Component i_parent, String i_szMessage,
                             Component i_focus) {
                             	
        final Component parentFinal    = i_parent;		
        final String szMessageFinal    = i_szMessage;
        final Component focusFinal    = i_focus;		
  
        // When being run on the event dispatch thread, we want to do the operation in this thread
        // and not schedule it for later.
        if (SwingUtilities.isEventDispatchThread()) {
            JOptionPaneFixedSize.showMessageDialog(parentFinal, szMessageFinal);
            if (focusFinal != null) {
                focusFinal.requestFocus();    
            }      	
        } else {	
            try { 
                // Blocks the calling thread until the user dismisses the message, so the caller
                // waits for it.
                SwingUtilities.invokeAndWait(new Runnable() { 
                    public void run() { 
                        JOptionPaneFixedSize.showMessageDialog(parentFinal, szMessageFinal);
                        if (focusFinal != null) {
                            focusFinal.requestFocus();    
                        }      	
                    } 
                });
            }
            catch (Exception ex) {
                Trace.logError("Message", "Error displaying message ");
                Trace.logError("Message", "  Message=" + szMessageFinal);
                Trace.logError("Message", "  Exception=" + ex.getMessage());
            }
        }
    }                          

    /**
     *=============================================================================
     * This static method is meant to mirror SwingUtilities#invokeLater.
     *
     * This method is similar to and designed to keep parity with the other 
     * invokeLater in this class.
     *
     * @param i_parent The Parent JFrame
     * @param i_szMessage The Message to be thrown
     *
     *=============================================================================
     */    
    public static void invokeLater(Component i_parent, String i_szMessage) {
        invokeLater(i_parent, i_szMessage, null);
    }     

    /**
     *=============================================================================
     * This static method is meant to mirror SwingUtilities#invokeLater.
     *
     * This method is similar to and designed to keep parity with the other 
     * invokeLater in this class.
     *
     * @param i_parent The Parent JFrame
     * @param i_szMessage The Message to be thrown
     * @param i_focus The component to give focus to when the message is gone
     *
     *=============================================================================
     */    
    public static void invokeLater(Component i_parent, String i_szMessage,
                             Component i_focus) {
                             	
		final Component parentFinal    = i_parent;		
		final String szMessageFinal    = i_szMessage;
		final Component focusFinal    = i_focus;		
  		
		// Unlike show, this returns before the message appears, and the focus request happens only
		// after it is dismissed.
		SwingUtilities.invokeLater(new Runnable() { 
			public void run() { 
			JOptionPaneFixedSize.showMessageDialog(parentFinal, szMessageFinal);
                if (focusFinal != null) {
                    focusFinal.requestFocus();    
                }      	
			} 
		});
    }                          

	/**
	 *=============================================================================
	 * This static method displays a reason message.
     *
     * @param i_parent The Parent JFrame
     * @param i_title The dialog title message 
     * @param i_message The error message
     * @param i_reason The reason message
     *
     *=============================================================================
     */    
    public static void show(Component i_parent, String i_title, String i_message, String i_reason) {
	    String szReason = res.getString("Message_Reason"); 
		// The reason is placed after a blank line, behind the localized "Reason" label.
		showReasonMessage(i_parent, i_title, i_message + "\n\n" + szReason + ": " + i_reason);
    }

	/**
	 *=============================================================================
	 * This static method displays a reason message.
     *
     * @param fcParent The Parent Frame
     * @param fszTitle The dialog title message 
     * @param fszMessage The error message     
     *
     *=============================================================================
     */    
    public static void showReasonMessage(Component fcParent, String fszTitle, String fszMessage) {

        Runnable r = new Runnable() {
            public void run() {       
	            // Create the panel
                JPanel contentPanel = new JPanel();
				JOptionPane pane = new JOptionPane();
                
                // Set the layout
                contentPanel.setLayout(new GridBagLayout());

				JWrappingLabel messageLabel = new JWrappingLabel(fszMessage);
				messageLabel.setColumns(DEFAULT_COLUMN_COUNT);
				contentPanel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
																	GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
																	new Insets(10, 10, 10, 10), 0, 0));
	
				pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
				pane.setMessage(contentPanel);

                Dialog dialog = null;
                // The parent may be a Dialog, a Frame or null. Any other Component is resolved
                // to its enclosing window by the pane.
                if (fcParent instanceof Dialog) {
    				dialog = pane.createDialog((Dialog)fcParent, fszTitle);
                }
                else {
    				dialog = pane.createDialog(fcParent, fszTitle);
                }            		

                // The label is laid out before pack so the wrapped height is included in the
                // dialog size.
                contentPanel.doLayout();
				dialog.pack();
				dialog.show();
            }
        };    

        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {    
            try { 
                SwingUtilities.invokeAndWait(r);
            }
        	catch (Exception ex) {
                Trace.logError("Message", "Excepion while in invokeAndWait", ex);
            }
        }
	}


	/**
	 *=============================================================================
	 * This static method displays a reason message.
     *
     * @param fcParent The Parent Frame
     * @param fszTitle The dialog title message 
     * @param fszMessage The error message     
     * @param fnOptionType The buttons to show
     * @param fnMessageType The message type
     * @param fbWrap Wrap the text
     *
     * @return A value indicating which button was pressed. 
     *
     *=============================================================================
     */    
    public static int showReasonMessage(Component fcParent, String fszTitle, 
                                        String fszMessage, int fnOptionType,
                                        int fnMessageType, boolean fbWrap) {

		final Component 	fcParentFinal	            = fcParent;
		final String		fszTitleFinal		        = fszTitle;
		final String		fszMessageFinal				= fszMessage;
		final int			fnOptionTypeFinal			= fnOptionType;
		final int			fnMessageTypeFinal			= fnMessageType;
		final boolean		fbWrapFinal					= fbWrap;
        
        Runnable r = new Runnable() {
            public void run() {       
	            // Create the panel
                JPanel contentPanel = new JPanel();
				JOptionPane pane = new JOptionPane();
                
                // Set the button options
                pane.setOptionType(fnOptionTypeFinal);
                
                // Set the layout
                contentPanel.setLayout(new GridBagLayout());

                // The wrap flag only sets the column count; both branches use a JWrappingLabel.
                if ( fbWrapFinal) {
    				JWrappingLabel messageLabel = new JWrappingLabel(fszMessageFinal);
    				messageLabel.setColumns(DEFAULT_COLUMN_COUNT);    
                    contentPanel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                                                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                                        new Insets(10, 10, 10, 10), 0, 0));
    			}
				else {
    				contentPanel.add(new JWrappingLabel(fszMessageFinal), new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                                                                                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
    																		                    new Insets(10, 10, 10, 10), 0, 0));
                }
	
				pane.setMessageType(fnMessageTypeFinal);
				pane.setMessage(contentPanel);

                Dialog dialog = null;
                if(fcParentFinal instanceof Dialog) {
    				dialog = pane.createDialog(((Dialog)fcParentFinal), fszTitleFinal);
                }
                else {
    				dialog = pane.createDialog(fcParentFinal, fszTitleFinal);
                }	
                contentPanel.doLayout();
				dialog.pack();
				dialog.show();
				
                Object rValue = pane.getValue();
                // If the pane's value is neither null nor an Integer, the static result is left as
                // it was.
                if (rValue == null) {
                    m_nRvalue = JOptionPane.CLOSED_OPTION;
                }
                
				if (rValue instanceof Integer) {
					m_nRvalue = (Integer)rValue;
                }
            }
        };    

        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {    
            try { 
                SwingUtilities.invokeAndWait(r);
            }
        	catch (Exception ex) {
                // Returns CLOSED_OPTION here, without reading the shared result value.
                Trace.logError("StartSSH2", "Excepion while in invokeAndWait", ex);
                return  JOptionPane.CLOSED_OPTION;
            }
        }
		
        return m_nRvalue;
	}
	
	
	/**
	 *=============================================================================
	 * Test harness for this class.
     *
     *=============================================================================
     */    
	public static void main(String args[]) {
		try {
			final JFrame f = new JFrame();

			JButton button = new JButton("Don't push too hard.");
			button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Message.showReasonMessage(f, "Message", 
							   "Unable to delete user \"sampleuser\".  The delete request for " +
							   "this user will be removed from list of operations to " +
							   "perform.  Please try again.");
					}
				});

			JButton button1 = new JButton("Show reason and message.");
			button1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Message.show(f, "Message",
                                 "Unable to delete user \"sampleuser\".",
							     "I don't want to.  You can't make me!  Are we "  +
                                 "there yet?  I am hungry.  I need to go to the bathroom.  " +
                                 "Dad, Casey touched me!  This is a long message to test the "  +
                                 "wrapping label in this dialog.  In case you could not tell, "  +
                                 "it is summer and we are getting ready to go on a road trip.");
					}
				});

			f.getContentPane().setLayout(new GridLayout(1,0));
			f.getContentPane().add(button);
			f.getContentPane().add(button1);

			f.setVisible(true);
		}
		catch (Exception e) {
		}
	}
}

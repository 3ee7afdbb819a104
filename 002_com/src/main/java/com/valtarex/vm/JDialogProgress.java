/*
 * Shows a connection progress dialog with a status line and a Cancel button, and tracks a login
 * timeout. Cancel and the close box only set m_bCancelHit; the dialog never closes itself. A
 * background thread counts seconds until m_bCloseDlg is set and sets m_bTimeOut once the timeout
 * is reached. Callers read wasCancelHit and isLoginTimeOut, change the text with setStatus, and
 * end it with setCloseFlag and terminate.
 */
package com.valtarex.vm;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class JDialogProgress extends JDialogCentered
{	
	/* ================ Resource management ================ */

	static final ResourceManager RES = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));
	
    JPanel                      	panel1 = new JPanel();
    JLabel                      	jLabelStatus = new JLabel();
    JButton                     	jButtonCancel = new JButton();
    boolean                     	m_bCancelHit = false;
    boolean                     	m_bCloseDlg = false;
    JPanel						 	jPanel1 = new JPanel();
    JPanel                      	panelControls = new JPanel();
    GridBagLayout               	gridBagLayout1 = new GridBagLayout();
    Component                   	componentFill;
	/**
	 * In seconds; 0 disables the timeout.
	 */
	private int 					m_nLoginTimeout = 0;
	private boolean					m_bTimeOut = false;

	/** Construct the dialog */
    public JDialogProgress(Frame parent, String szTitle, boolean bModal, int nLoginTimeOut)
    {
        super(parent, szTitle, bModal);
		m_nLoginTimeout = nLoginTimeOut;
        // The close box must not dismiss the dialog directly; the listener below turns it into a
        // cancel request.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					m_bCancelHit = true;
					return;
				}
			});
        try 
        {
            jbInit();
            jLabelStatus.setText(RES.getString("JDialogProgress_CONNECTING"));
            pack();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        new Thread(new Runnable()
        {
			int m_nElapsed = 0;
			
			public void run()
			{
				while(m_bCloseDlg == false)
				{	
					// Example: with a timeout of 30 this first passes after 30 one-second sleeps,
					// about 30 s in. The close flag then ends the loop at the next check, after
					// one more sleep.
					if( m_nLoginTimeout != 0 && m_nElapsed >= m_nLoginTimeout)
					{
						setCloseFlag();
						m_bTimeOut = true;
					}
								
					try
					{
						Thread.sleep(1000);	
					}
					catch (InterruptedException e)
					{
					}
					m_nElapsed++;
				}
			}
        }).start();	
    }

    public JDialogProgress()
    {
    	// No parent, an empty title, non-modal and a timeout of 0, so this dialog never times out.
    	this(null, "", false, 0);
    }

    private void jbInit() throws Exception
    {
        componentFill = Box.createHorizontalStrut(8);

        panelControls.setLayout(gridBagLayout1);
        jButtonCancel.setText(RES.getString("JDialogProgress_CANCEL"));
        jButtonCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					m_bCancelHit = true;
				}
            });
        
        this.setResizable(false);
        panelControls.add(jLabelStatus, new GridBagConstraints(0, 0, 2, 1, 0.5, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
        panelControls.add(jButtonCancel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
        // The strut in row 2, with 250 by 25 pixels of padding, sets the dialog's minimum width
        // and the gap between label and button.
        panelControls.add(componentFill, new GridBagConstraints(0, 2, 2, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 250, 25));
        getContentPane().add(panelControls, java.awt.BorderLayout.CENTER);
        setTitle(RES.getString("JDialogProgress_INITIALIZING_CONNECTION"));
    }

	public boolean isLoginTimeOut()
	{
		return( m_bTimeOut );
	}
	
    public boolean wasCancelHit()
    {
        return m_bCancelHit; 
    }
    public void setCloseFlag()
    {
        m_bCloseDlg = true; 
    }
    
    public void setStatus(String szLabel)
    {
        try 
        {
            // Reruns the full layout setup before the text changes, and pack then resizes the
            // dialog to fit the new label.
            jbInit();
            jLabelStatus.setText(szLabel);
            pack();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return;
    }
    
    public void terminate()
    {
    	setVisible(false);
    	dispose();
    	return;
    }
}

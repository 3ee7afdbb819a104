/*
 * Shows a status label and a Cancel button while a connection attempt runs, and closes itself when
 * the attempt ends, is cancelled or times out. Each constructor registers the dialog with
 * PropertyManager, builds the layout through jbInit and starts a thread that counts seconds until
 * m_bCloseDlg is set. Status text arrives through propertyChange, and a connection-status update
 * reporting connected or disconnected calls terminate. Cancelling, by the button or by the
 * window's close control, goes through setCancel, which tells the VM handler and then terminates
 * unless the cancel delay is on. Callers read the outcome afterwards from wasCancelHit and
 * isLoginTimeOut.
 */
package com.valtarex.app.vm.dialogs;

import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.VMConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class JDialogProgress extends JDialogCentered implements PropertyChangeListener
{
	private static final String TRACE_CONTEXT = "JDialogProgress";
	JPanel panel1 = new JPanel();
    JLabel jLabelStatus = new JLabel();
    JButton jButtonCancel = new JButton();
    /**
     * Set by the Cancel button and by closing the window, and read back through wasCancelHit.
     */
    boolean  m_bCancelHit = false;
    /**
     * Ends the polling thread's loop; setCloseFlag sets it both on timeout and in terminate.
     */
    boolean  m_bCloseDlg = false;

    JPanel jPanel1 = new JPanel();
    JPanel panelControls = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    Component componentFill;

    /**
     * Timeout in seconds, counted by the polling thread; 0 means it never times out and polls
     * until terminate sets the close flag.
     */
    private int m_nLoginTimeout = 0;
    /**
     * True only after the polling thread reached m_nLoginTimeout; the timeout does not hide the
     * dialog itself, so callers have to check isLoginTimeOut.
     */
    private boolean m_bTimeOut = false;
    private final VMMenuHandler m_vm;
    /**
     * When true, setCancel leaves the dialog open, and terminate(false) waits 10 seconds instead
     * of 1 before closing.
     */
    boolean m_bWaitOnCancel = false;

    @Deprecated
    public JDialogProgress(Frame frame, String title, boolean modal, int timeOut)
    {
        super(frame, title, modal);
        m_vm = null;
        PropertyManager.addListener(this);
        m_nLoginTimeout = timeOut;
        // Only this constructor reads the cancel-delay capability; the other one leaves
        // m_bWaitOnCancel false.
        String strCap = PropertyManager.getStringProperty("CAPABILITY_CANCEL_DELAY");
		if (strCap != null && strCap.equals("ENABLE"))
			m_bWaitOnCancel = true;
		else
			m_bWaitOnCancel = false;

        // The close control must not hide the dialog on its own; the listener below turns it into
        // a cancel so the VM handler is told.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
            	System.out.println("Progress window closing");
            		m_bCancelHit = true;
                	setCancel();
             }
        });


        try
        {
            jbInit();
            jLabelStatus.setText(AppResourceManager.get("JDialogProgress_CONNECTING"));
            pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Polls once a second: with a timeout of 30 the check sees m_nElapsed reach 30 after about
        // 30 seconds, sets the close flag and m_bTimeOut, and the loop ends after the next sleep;
        // an interrupted sleep skips the increment.
        Thread thrTimeout = new Thread(new Runnable()
        {
            // Counts the seconds polled so far and is compared against m_nLoginTimeout.
            int m_nElapsed = 0;

            public void run()
            {
                while ( !m_bCloseDlg )
                {
                    if ( ( m_nLoginTimeout != 0 ) && ( m_nElapsed >= m_nLoginTimeout ) )
                    {
                        setCloseFlag();
                        m_bTimeOut = true;
                    }
                    try
                    {
                        Thread.sleep(1000);
                        m_nElapsed++;
                    }
                    catch (InterruptedException ex)
                    {
                    }
                }
            }
        });
        thrTimeout.start();
    }

    public JDialogProgress(Frame frame, String title, boolean modal, int timeOut, VMMenuHandler vmhandler)
    {
        // Same setup as the deprecated constructor, but keeps the VM handler that setCancel calls.
        super(frame, title, modal);
        PropertyManager.addListener(this);
        m_vm = vmhandler;

        m_nLoginTimeout = timeOut;

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
            	System.out.println("Progress window closing");
            	m_bCancelHit = true;
            	setCancel();
             }
        });


        try
        {
            jbInit();
            jLabelStatus.setText(AppResourceManager.get("JDialogProgress_CONNECTING"));
            pack();
            // Reuses the owner frame's window icon; it runs after pack inside the same try, so a
            // failure here is only printed.
            setIconImage(((Frame)this.getOwner()).getIconImage());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        Thread thrTimeout = new Thread(new Runnable()
        {
            int m_nElapsed = 0;

            public void run()
            {
                while ( !m_bCloseDlg )
                {
                    if ( ( m_nLoginTimeout != 0 ) && ( m_nElapsed >= m_nLoginTimeout ) )
                    {
                        setCloseFlag();
                        m_bTimeOut = true;
                    }
                    try
                    {
                        Thread.sleep(1000);
                        m_nElapsed++;
                    }
                    catch (InterruptedException ex)
                    {
                    }
                }
            }
        });
        thrTimeout.start();
    }

    private void jbInit() throws Exception
    {
        // setStatus calls this again; adding the same components to panelControls again moves them
        // rather than duplicating them, and the title is reset to the initializing text each time.
        componentFill = Box.createHorizontalStrut(8);
        panelControls.setLayout(gridBagLayout1);
        jButtonCancel.setText(AppResourceManager.get("JDialogProgress_CANCEL"));

        // setStatus runs jbInit again; the cancel listener is added only the first time.
        if (jButtonCancel.getActionListeners().length == 0) jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                m_bCancelHit = true;
                setCancel();
                System.out.println("Progress window closing");
                Trace.logInfo("jProgressDialog", "actionPerformed::cancel"); //$NON-NLS-1$

                // With the cancel delay off the dialog closes about one second after cancelling;
                // with it on, it stays until something else calls terminate.
                if (!m_bWaitOnCancel)
                {
                    terminate(true);
                }
            }
        });

        setResizable(false);

        GridBagConstraints Statusconstraints = new GridBagConstraints();
        Statusconstraints.gridx = 0;
        Statusconstraints.gridy = 0;
        Statusconstraints.gridwidth = GridBagConstraints.RELATIVE;
        Statusconstraints.gridheight = 1;
        Statusconstraints.weightx = 0.5;
        Statusconstraints.weighty = 0.0;
        Statusconstraints.anchor = GridBagConstraints.NORTH;
        Statusconstraints.fill = GridBagConstraints.NONE;
        Statusconstraints.insets = new Insets(12, 5, 0, 0);
        Statusconstraints.ipadx = 0;
        Statusconstraints.ipady = 0;
        panelControls.add(jLabelStatus, Statusconstraints);

        GridBagConstraints cancelConstraints = new GridBagConstraints();
        cancelConstraints.gridx = 0;
        cancelConstraints.gridy = 3;
        cancelConstraints.gridwidth = 2;
        cancelConstraints.gridheight = 1;
        cancelConstraints.weightx = 0.0;
        cancelConstraints.weighty = 0.0;
        cancelConstraints.anchor = GridBagConstraints.CENTER;
        cancelConstraints.fill = GridBagConstraints.NONE;
        cancelConstraints.insets = new Insets(12, 12, 11, 11);
        cancelConstraints.ipadx = 0;
        cancelConstraints.ipady = 0;
        panelControls.add(jButtonCancel,cancelConstraints);

        GridBagConstraints filltConstraints = new GridBagConstraints();
        filltConstraints.gridx = 0;
        filltConstraints.gridy = 2;
        filltConstraints.gridwidth = 2;
        filltConstraints.gridheight = 1;
        filltConstraints.weightx = 0.5;
        filltConstraints.weighty = 0.5;
        filltConstraints.anchor = GridBagConstraints.CENTER;
        filltConstraints.fill = GridBagConstraints.NONE;
        filltConstraints.insets = new Insets(0, 0, 0, 0);
        // The 8-pixel strut plus 250 and 25 pixels of internal padding reserve about 258 by 25
        // pixels between status and button, so a short status text does not shrink the dialog.
        filltConstraints.ipadx = 250;
        filltConstraints.ipady = 25;
        panelControls.add(componentFill,filltConstraints);

        getContentPane().add(panelControls,BorderLayout.CENTER );
        // Goes through JDialogCentered.setTitle, which clears the cached title width and repacks
        // if the dialog is showing.
        setTitle(AppResourceManager.get("JDialogProgress_INITIALIZING_CONNECTION"));
    }

    public boolean isLoginTimeOut()
    {
        Trace.logInfo("jProgressDialog", "isLoginTimeOut " + m_bTimeOut );
        return m_bTimeOut;
    }

    public boolean wasCancelHit()
    {
        Trace.logInfo("jProgressDialog", "wasCancelHit " + m_bCancelHit );
        return m_bCancelHit;
    }

    public void setCloseFlag()
    {
        m_bCloseDlg = true;
    }

    /**
     * Runs jbInit before setting the label, then packs so the dialog resizes to fit the new text.
     */
    public void setStatus(String strdata)
    {
        try
        {
            jbInit();
            jLabelStatus.setText(strdata);
            pack();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Disabling the button prevents a second cancel; an exception from the VM handler call skips
     * the rest, leaving the button enabled and the dialog open.
     */
    public void setCancel()
    {
        try
        {
            m_vm.setCancel();

            jButtonCancel.setEnabled(false);

            if (!m_bWaitOnCancel)
            {
                terminate(true);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void terminate(boolean bimmediate)
    {
        // Deregisters first so no status update reaches a closing dialog, and sets the close flag
        // so the polling thread exits.
        PropertyManager.removeListener(this);
        setCloseFlag();
		// The delay is 1 second when bimmediate is true or the cancel delay is off, otherwise 10
		// seconds; the closing runs on a new thread so the caller is not held up by the sleep.
		if (bimmediate == true || m_bWaitOnCancel == false)
		{
			// close after 1 second.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
						JDialogProgress.this.setVisible(false);
						JDialogProgress.this.dispose();
					}
					catch (Exception e) {
					}
				}
			});
			t.start();
		}
		else
		{
			// cancel delay is enabled: close after 10 seconds.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(10000);
						JDialogProgress.this.setVisible(false);
						JDialogProgress.this.dispose();
					}
					catch (Exception e)
					{
					}
				}
			});
			t.start();
		}
    }


    public void propertyChange(PropertyChangeEvent sEvent)
    {
        // The status text is read back from PropertyManager rather than taken from the event's new
        // value.
        if ( sEvent.getPropertyName().equals("VM_PROGRESS_STATUS") )
        {
            setStatus(PropertyManager.getStringProperty("VM_PROGRESS_STATUS"));
        }
        else if ( ( sEvent.getNewValue() instanceof Integer ) )
        {
            int value = ( (Integer) sEvent.getNewValue() ).intValue();
            int connection_status;
            switch (value)
            {
                // connection status update
                case -4002:
                    Trace.logInfo(TRACE_CONTEXT, "VMAPI_INFO_CONNECTION_STATUS_UPDATE"+" : "+value);
                    // The event value only marks that the status changed, so the current status is
                    // asked from the native library.
                    connection_status=VMMenuHandler.getNativeLibrary().getConnectionStatus();
                    Trace.logInfo(TRACE_CONTEXT, "VMAPI_INFO_CONNECTION_STATUS_UPDATE status is: "+connection_status);
                    switch(connection_status)
                    {
                        // the connection attempt has ended, connected or not: the dialog closes
                        case VMConstants.VMAPI_CONNECTED:
                        case VMConstants.VMAPI_DISCONNECTED:
                            // Either status ends the progress dialog; any other status leaves it
                            // open.
                            this.terminate(true);
                            break;
                        default: break;
                    }
                    Trace.logInfo(TRACE_CONTEXT, "VMAPI_INFO_CONNECTION_STATUS_UPDATE DONE");
                    break;
            }
        }

    }
}

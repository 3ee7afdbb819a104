/*
 * Shows a question dialog that answers itself once a number of seconds has passed. The constructor
 * starts a worker thread that builds a dialog from this option pane and blocks while it is shown.
 * Meanwhile the calling thread runs a once-per-second countdown, so the constructor returns when
 * the user answers or the time runs out. On an answer, the worker stores the option index, or
 * CLOSED_OPTION, in m_result and clears m_runTimer. On timeout, runTimer sets m_timedOut and
 * closes the dialog, and the constructor stores Default instead.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TimedDialog extends JOptionPane {

    private static final String TRACE_CONTEXT = "VirtualMedia";
    private int m_result = -1;
    protected  int m_seconds;
    String m_title;
    String m_message;
    int    m_options;
    int    m_default;
    boolean m_runTimer;
    boolean m_timedOut;
    Thread messageThread  = null;
    TimedDialog m_td;
    JFrame m_parent;

    public TimedDialog(JFrame parent, String title, String message, byte seconds, int options, int Default) {
        Trace.logInfo(TRACE_CONTEXT, "TimedDialog: *** STARTING **** "+message );
        m_seconds = seconds;
        m_title = title;
        m_message = message;
        m_options = options;
        m_runTimer = true;
        m_td = this;
        m_parent = parent;
        // start the thread for the dialog
        startDialog();
        //run the timer
        runTimer();
        if( m_timedOut )
        	m_result  = Default;
    }

    public int getResult()
    {
        Trace.logInfo(TRACE_CONTEXT, "TimedDialog::getResult: "+m_result);
    	return m_result;
    }

    private void startDialog()
    {
        Trace.logInfo(TRACE_CONTEXT, "TimedDialog:StartDialog "+m_message);
	   	messageThread = new Thread( new Runnable() {
	   		public void run() {
	        	TimedDialog.this.setMessage( m_message );
	        	TimedDialog.this.setMessageType( JOptionPane.QUESTION_MESSAGE );
	        	TimedDialog.this.setOptionType( m_options );
	        	JDialog dialog = TimedDialog.this.createDialog( m_parent, m_title );
	        	dialog.setVisible( true );
	        	dialog.dispose();
	        	Object value = TimedDialog.this.getValue();
	        	// Once the timer has set m_timedOut, the worker leaves m_result alone, so the
	        	// Default stored by the constructor stands.
	        	if( !m_timedOut )
	        		m_result = ( value instanceof Integer ) ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;
                Trace.logInfo(TRACE_CONTEXT, "TimedDialog:StartDialog: returned from show");
                m_runTimer = false;
                m_td = null;
                messageThread = null;
	   		}
	   	});
	   	messageThread.start();
    }
    private void runTimer() {
		int countdown = 0;
    	while( m_runTimer )
    	{
    		countdown++;
    		// countdown rises by one on each pass, and the thread sleeps only while it is below
    		// m_seconds. With 5 it sleeps four times and times out on the fifth pass; 0, 1 or a
    		// negative byte time out at once.
    		if( countdown < m_seconds )
	        {
	        	try
	        	{
	        	Thread.sleep(1000);
	        	}
	        	catch(InterruptedException iex)
	        	{
	        		Trace.logInfo(TRACE_CONTEXT, "TimedDialog::runTimer interrupted");
	        	}
	        }
        	else
        	{
        		m_timedOut = true;
        		if( messageThread != null )
        		{
	        		// Setting a value on this option pane closes the dialog created from it on the
	        		// other thread.
	        		messageThread.interrupt();
		            // hide the dialog
		            final TimedDialog td = m_td;
		            if(td != null)
		               SwingUtilities.invokeLater( new Runnable() {
		                   public void run() {
		                       // Runs on the Swing event thread rather than the timer thread.
		                       td.setValue( Integer.valueOf( JOptionPane.CLOSED_OPTION ) );
		                   }
		               });

	         	}
        		break;
        	}
        }
    }

}

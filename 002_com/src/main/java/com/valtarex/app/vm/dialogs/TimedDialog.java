package com.valtarex.app.vm.dialogs;

import com.valtarex.util.log.Trace;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 *	Creates a dialog with buttons when there is a timeout - 
 *		creates a thread to get the buttons and if the button 
 *			doesn't answer before the timer is up the dialog goes away.
 */
public class TimedDialog extends JOptionPane
{
    private final static String TRACE_CONTEXT = "VirtualMedia";

    protected int m_seconds;
    String m_title;
    String m_message;
    int m_options;
    private int	m_result = -1;
    int	m_default;
    boolean m_runTimer;
    boolean	m_timedOut;
    Thread messageThread = null;
    volatile JDialog m_dialog = null;
    TimedDialog m_td;
    Frame		m_parent;

    public TimedDialog(Frame parent, String title, String message, byte seconds, int options, int defaultSelection)
    {
		Trace.logInfo(TRACE_CONTEXT, "TimedDialog: *** STARTING **** " + message );
        // The timeout is counted in whole seconds; runTimer sleeps about one second per pass
        // before checking it again.
        m_seconds = seconds;
		m_title = title;
		m_message = message;
		m_options = options;
		m_default = defaultSelection;
		m_runTimer = true;
		m_td = this;
		m_parent = parent;

		// The constructor blocks in runTimer until the dialog returns or the time runs out, so the
		// object is only complete after the user answers or the timeout passes.
		startDialog();
		runTimer();
		// A timeout replaces whatever the dialog thread wrote with defaultSelection, which is
		// also stored in m_default.
		if ( m_timedOut )
			m_result = defaultSelection;
    }

    /**
     *	Returns the value chosen in the option dialog
     *
     * @return int value returned from JOptionPane
     */
    public int getResult()
    {
		Trace.logInfo(TRACE_CONTEXT, "TimedDialog::getResult: " + m_result );
		return( m_result );
    }

    /**
     *	Creates a thread that shows the dialog
     *			if it returns from the option dialog the dialog isn't visible
     */
    private void startDialog()
    {
		Trace.logInfo(TRACE_CONTEXT, "TimedDialog:StartDialog " + m_message );
	
		messageThread = new Thread( new Runnable()
		{
			public void run()
			{
				// m_options holds the options value passed to the constructor; the
				// call runs on a separate thread, not the event thread.
				JOptionPane pane = new JOptionPane( m_message, JOptionPane.QUESTION_MESSAGE, m_options );
				JDialog dialog = pane.createDialog( m_parent, m_title );
				m_dialog = dialog;
				if ( !m_timedOut )
					dialog.setVisible( true );
				dialog.dispose();
				Object value = pane.getValue();
				if ( value instanceof Integer )
					m_result = ((Integer) value).intValue();
			
				Trace.logInfo(TRACE_CONTEXT, "TimedDialog:StartDialog: returned from show");
				// The Job is done - 
				//	the dialog returns when a button is hit or when it is not visible
				m_runTimer = false;
				m_td = null;
				messageThread = null;
			}
		});
    
		messageThread.start();
    }

	/**
	 *	For the given seconds the timer counts down
	 *		if it times out it makes the dialog not visible
	 */
    private void runTimer()
    {
		int loop = 0;
	
		while ( m_runTimer == true )
		{
			loop++;
			// The check comes before the sleep, so it waits m_seconds - 1 seconds; a value of 0 or
			// 1 times out on the first pass.
			if ( loop >= m_seconds )
			{
				m_timedOut = true;
				if ( messageThread != null )
				{
					// Interrupting the thread does not close a modal dialog, and setVisible hides
					// only this pane object; disposing the shown dialog closes it.
					messageThread.interrupt();
					if ( m_td != null)
						m_td.setVisible( false );
					if ( m_dialog != null )
						m_dialog.dispose();
				}
			    break;
			}
            //Sleep about one second.
			try{ Thread.sleep(1000);}
			catch ( InterruptedException ex )
			{
		    	Trace.logInfo(TRACE_CONTEXT, "TimedDialog::runTimer interrupted");
			}
		} // end while
		
		// Clear out the dialog.
		
		m_td = null;		
    }

	/**
	 *	Closes and kills the started dialog
	 */
	public void killDialog()
	{
		if ( messageThread != null )
		{
			messageThread.interrupt();
			if ( m_td != null)
				m_td.setVisible( false );
			if ( m_dialog != null )
				m_dialog.dispose();
			// Resets the result to the default selection given to the constructor.
			m_result = m_default;
		}
	}
}

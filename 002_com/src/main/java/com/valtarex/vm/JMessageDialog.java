package com.valtarex.vm;

import com.valtarex.lib.gui.dialogs.JDialogCentered;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A class to display message boxes on their own thread until closed by kill().
 */
public class JMessageDialog
{
    /**
     * Shared by every instance, so creating a second dialog or finishing one's wait changes its
     * value for all of them.
     */
    static boolean m_isRunning = false;
    boolean      m_close = false;
    Thread       m_thread;
    Frame        m_frame;
    String       m_title;
    String       m_message;
    String       m_path;
    JDialogCentered  m_jdc;
    JLabel       m_lab1;
    JLabel       m_lab2;
    JProgressBar m_bar;
    WindowAdapter m_listener;

    public JMessageDialog(Frame parent, String title, String message1, String message2)
    {
        // Set before begin() starts the thread, so kill() called right after construction still
        // takes effect.
        m_isRunning = true;
        m_frame     = parent;
        m_title     = title;
        m_lab1	= new JLabel( message1, JLabel.CENTER );
        m_lab2	= new JLabel( message2, JLabel.CENTER );
        m_bar  	= new JProgressBar( 0, 100 );
        begin();
    }
    public JMessageDialog(Frame parent, String title, String message1)
    {
        m_isRunning = true;
        m_frame     = parent;
        m_title     = title;
        // Only the center label is set here; the north label and the progress bar stay null, and
        // updatePercent() does nothing.
        m_lab2	= new JLabel( message1, JLabel.CENTER );
        begin();
    }

    public void updatePercent(int nPercent)
    {
        if(null != m_bar){
            m_bar.setValue( nPercent );
            m_bar.setStringPainted( true );
        }
    }

    // Private methods -------------------------------------------------------

    private void begin()
    {
        m_listener = new WindowAdapter()
        {   // Prevent user from closing window by std means
            public void windowClosing(WindowEvent e)
            {
            }
        };

        m_thread = new Thread( new Runnable()
        {
           public void run()
           {
        	   // If kill() ran before this thread started, the dialog is never built or shown.
        	   if (m_close)
        	   {
        		   return;
        	   }
        	   
               m_jdc   = new JDialogCentered( m_frame, m_title, false );
               m_jdc.addWindowListener( m_listener );
               // Together with the empty windowClosing listener, the window close button does
               // nothing; only kill() closes this dialog.
               m_jdc.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
               m_jdc.setMinimumSize( new Dimension( 300, 100 ) );

               if(null != m_lab1){
                   m_jdc.add( m_lab1, BorderLayout.NORTH  );
               }

               if(null != m_lab2){
                   m_jdc.add( m_lab2, BorderLayout.CENTER );
               }

               if(null != m_bar){
                   m_jdc.add( m_bar,  BorderLayout.SOUTH  );
               }

               m_jdc.setResizable(false);
               m_jdc.pack();
               m_jdc.setVisible( true );
               // Blocks this dialog thread, not the caller, until kill() sets m_close; hiding and
               // disposing follow only after that.
               waitForExternalClose();
               m_jdc.setVisible( false );
               m_jdc.dispose();
           }
        }); m_thread.start();

    }

    public synchronized void waitForExternalClose()
    {
        while (!m_close)
        {
            // The loop re-checks m_close after every wake-up, so spurious or interrupted wake-ups
            // do not close the dialog early.
            try { this.wait(); }
            catch(InterruptedException ie) { /* Will return soon */ }
        }
        m_isRunning = false;
    }

    public synchronized void kill()
    { // Wakes the dialog thread so it closes the dialog
        // Only this instance's own close state decides whether kill() acts.
        if(!m_close){
            m_close  = true;
            this.notifyAll();
            m_thread = null;
        }
    }

    /*
     * Builds the message label and, when it is narrower than the title,
     * widens it to the title width plus a margin.
     */
    public static JLabel fixTitle(String strTitle, String strMsg)
    {
    	JLabel lblTitle = new JLabel(strTitle);
    	JLabel lblMsg = convertToHtml(strMsg);

    	Dimension lblSizeTitle = lblTitle.getPreferredSize();
    	Dimension lblSize = lblMsg.getPreferredSize();

    	// The title label's width is the floor; for example, a 200-pixel title and a 120-pixel
    	// message give a 260-pixel message label.
    	if (lblSize.getWidth() < lblSizeTitle.getWidth())
    	{
    		lblSize.setSize(lblSizeTitle.getWidth() + 60, lblSize.getHeight());
    		lblMsg.setPreferredSize(lblSize);
    		lblMsg.setAlignmentX(0f);
    	}

    	return lblMsg;
    }
    public static JLabel convertToHtml(String str)
    {
    	JLabel jLabel = null;
    	// Plain text without newlines or tabs is used as given; a null string throws here.
    	if( (!str.contains( "\n" )) && (!str.contains( "\t" )))
    	{
    		jLabel = new JLabel(str);
    		return jLabel;
    	}

    	// Wrapping in html makes the label render the br tags; each tab becomes three spaces.
    	String strHtml = "<html>" + str + "</html>";
    	str = strHtml.replace("\n", " <br> ");
    	str = str.replace("\t", "   ");
    	jLabel = new JLabel(str);
    	return jLabel;
    }
}

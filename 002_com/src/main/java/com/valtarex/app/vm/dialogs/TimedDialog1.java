package com.valtarex.app.vm.dialogs;

import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Creates a dialog with buttons when there is a timeout - creates a thread to
 * get the buttons and if the button doesn't answer before the timer is up the
 * dialog goes away.
 */
public class TimedDialog1 extends JOptionPane
{
    private final static String TRACE_CONTEXT = "VirtualMedia";

    protected int m_seconds;

    String m_title;

    String m_message;

    int m_options;

    private int m_result = -1;

    int m_default;

    boolean m_runTimer;

    boolean m_timedOut;

    Thread messageThread = null;

    TimedDialog1 m_td;

    Frame m_parent;

    public TimedDialog1(Frame parent, String title, String message,
            byte seconds, int options, int defaultSelection)
    {
        Trace.logInfo(TRACE_CONTEXT, "TimedDialog1: *** STARTING **** "
                + message);
        m_seconds = seconds;
        m_title = title;
        m_message = message;
        m_runTimer = true;
        m_td = this;
        m_parent = parent;

        startDialog();
        runTimer();
        // A timeout replaces the dialog's result with defaultSelection.
        if (m_timedOut) m_result = defaultSelection;
    }

    public TimedDialog1(Frame parent, String title, String message,
            byte seconds, int defaultSelection)
    {
        Trace.logInfo(TRACE_CONTEXT, "TimedDialog1: *** STARTING **** "
                + message);
        m_seconds = seconds;
        m_title = title;
        m_message = message;
        m_runTimer = true;
        m_td = this;
        m_parent = parent;

        startDialog(1);
        // With zero or negative seconds the timer is skipped and the constructor returns right
        // away, leaving the dialog open with no timeout.
        if (seconds > 0) runTimer();
        if (m_timedOut) m_result = defaultSelection;
    }

    /**
     * Returns the value from the JOptionPane.showOptionDialog call
     * 
     * @return int value returned from JOptionPane
     */
    public int getResult()
    {
        Trace.logInfo(TRACE_CONTEXT, "TimedDialog1::getResult: " + m_result);
        return (m_result);
    }

    private void startDialog(final int type)
    {
        Trace.logInfo(TRACE_CONTEXT, "TimedDialog1:StartDialog " + m_message);

        messageThread = new Thread(new Runnable()
        {
            public void run()
            {
                // Only one button is offered, so the only index it can return is 0, which is
                // turned into CANCEL_OPTION; closing the window gives CLOSED_OPTION.
                Object[] options = { AppResourceManager
                        .get("Dialog_Cancel") };

                m_result = JOptionPane.showOptionDialog(m_parent, m_message,
                        m_title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE, null, options,
                        options[0]);
                if (m_result == 0)
                {
                    m_result = JOptionPane.CANCEL_OPTION;
                }

                Trace.logInfo(TRACE_CONTEXT,
                        "TimedDialog1:StartDialog: returned from show");
                // The Job is done -
                // this dialog returns when a button is hit or when it is not
                // visible
                m_runTimer = false;
                m_td = null;
                messageThread = null;
            }
        });

        messageThread.start();

    }

    /**
     * Creates a thread that shows the dialog if it returns from the
     * showOptionDialog the dialog isn't visible
     */
    private void startDialog()
    {
        Trace.logInfo(TRACE_CONTEXT, "TimedDialog1:StartDialog " + m_message);

        messageThread = new Thread(new Runnable()
        {
            public void run()
            {
                Object[] options = { AppResourceManager
                        .get("Dialog_Cancel") };

                m_result = JOptionPane.showOptionDialog(m_parent, m_message,
                        m_title, JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.INFORMATION_MESSAGE, null, options,
                        options[0]);
                if (m_result == 0)
                {
                    m_result = JOptionPane.CANCEL_OPTION;
                }

                Trace.logInfo(TRACE_CONTEXT,
                        "TimedDialog1:StartDialog: returned from show");
                // The Job is done -
                // this dialog returns when a button is hit or when it is not
                // visible
                m_runTimer = false;
                m_td = null;
                messageThread = null;
            }
        });

        messageThread.start();
    }

    /**
     * For the given seconds the timer counts down if it times out it makes the
     * dialog not visible
     */
    private void runTimer()
    {
        int loop = 0;

        while (m_runTimer == true)
        {
            loop++;
            // The check comes before the sleep, so it waits m_seconds - 1 seconds; a value of 1
            // times out at once.
            if (loop >= m_seconds)
            {
                m_timedOut = true;
                if (messageThread != null)
                {
                    // The interrupt does not dismiss the option dialog, and m_td is this pane, not
                    // the displayed dialog.
                    messageThread.interrupt();
                    if (m_td != null) m_td.setVisible(false);
                    hideShownDialog();
                }
                break;
            }

            // Sleep about one second.
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException ex)
            {
                Trace.logInfo(TRACE_CONTEXT, "TimedDialog1::runTimer interrupted");
            }
        } // end while

        // Clear out the dialog.

        m_td = null;
    }

    private void hideShownDialog()
    {
        for (Window w : Window.getWindows())
        {
            if (w instanceof JDialog && w.isVisible())
            {
                for (Component c : ((JDialog) w).getContentPane().getComponents())
                {
                    if (c instanceof JOptionPane
                            && ((JOptionPane) c).getMessage() == m_message)
                    {
                        w.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Closes and kills the started dialog
     */
    public void killDialog()
    {
        if (messageThread != null)
        {
            messageThread.interrupt();
            if (m_td != null)
            {
                Trace.logInfo("VirtualMedia", "timer dialog visible=false");
                m_td.setVisible(false);
            }
            // A killed dialog reports CANCEL_OPTION, the value its only button produces.
            m_result = JOptionPane.CANCEL_OPTION;
        }
        else
        {
            Trace.logInfo("VirtualMedia", "messageThread is null");
        }

    }
}

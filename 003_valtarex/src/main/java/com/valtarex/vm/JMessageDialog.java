/*
 * Shows a non-modal dialog on its own thread and keeps it up until kill() is called. Each
 * constructor stores the owner frame, title and widgets, then begin() starts a thread that builds
 * a d instance, adds whichever labels and progress bar exist, shows it and blocks in
 * waitForExternalClose() on this object's monitor. kill() sets m_close and wakes that thread,
 * which then hides and disposes the dialog.
 */
package com.valtarex.vm;

import com.valtarex.lib.c.b.d;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class JMessageDialog
{
    public JMessageDialog(Frame frame, String title, String label1, String label2)
    {
        m_isRunning = true;
        m_frame = frame;
        m_title = title;

        m_lab1 = new JLabel(label1, SwingConstants.CENTER);
        m_lab2 = new JLabel(label2, SwingConstants.CENTER);
        m_bar = new JProgressBar(0, 100);

        begin();
    }

    /**
     * No bar is created here, so m_lab1 and m_bar stay null and updatePercent() does nothing.
     */
    public JMessageDialog(Frame frame, String title, String label1)
    {
        m_isRunning = true;
        m_frame = frame;
        m_title = title;

        m_lab2 = new JLabel(label1, SwingConstants.CENTER);

        begin();
    }

    /**
     * Run if the progressbar is being used
     * @param value % completed of the item
     */
    public void updatePercent(int value)
    {
        if(m_bar != null)
        {
            m_bar.setValue(value);
            m_bar.setStringPainted(true);
        }
    }

    /**
     * Start the thread
     */
    private void begin()
    {
        //dont let window listener do anything
        m_listener = new WindowAdapter()
        {
            // Together with DO_NOTHING_ON_CLOSE this empty handler makes the close button inert,
            // so only kill() ends the dialog.
            public void windowClosing(WindowEvent we)
            {
            }
        };

        m_thread = new Thread(new Runnable()
        {
            public void run()
            {

                // if we quit before initialization then we should stop
                if (m_close)
                {
                    return;
                }

                // create the JDialog
                m_jdc = new d(m_frame, m_title, false);
                m_jdc.addWindowListener(m_listener);
                m_jdc.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                m_jdc.setMinimumSize(new Dimension(JMessageDialog.FIXED_WIDTH_SIZE, 100));

                // add in the components
                if (m_lab1 != null)
                {
                    m_jdc.add(m_lab1, "");
                }
                if (m_lab2 != null)
                {
                    m_jdc.add(m_lab2, "");
                }
                if (m_bar != null)
                {
                    m_jdc.add(m_bar, "");
                }

                // display the contents
                m_jdc.setResizable(false);
                m_jdc.pack();
                m_jdc.setVisible(true);

                // wait for the kill() to be called
                waitForExternalClose();

                // cleanup this shiz
                m_jdc.setVisible(false);
                m_jdc.dispose();
            }
        });

        // The constructor returns at once; a kill() that lands before run() starts makes run()
        // return without creating the dialog.
        m_thread.start();
    }

    /**
     * wait() may return spuriously or be interrupted, and interrupts are swallowed, so only
     * m_close becoming true ends the loop. m_isRunning is static and shared by all instances.
     */
    public synchronized void waitForExternalClose()
    {
        while (m_close != true)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
        }

        m_isRunning = false;
    }

    public synchronized void kill()
    {
        if (!m_close)
        {
            m_close = true;

            notifyAll();

            // Only drops the reference; the dialog thread still finishes hiding and disposing the
            // dialog.
            m_thread = null;
        }
    }

    /**
     * Example: if ztext measures 200 pixels wide and ptext 150, the returned ptext label gets
     * preferred width 260 with the same height and left alignment; otherwise it keeps its natural
     * size.
     */
    public static JLabel fixTitle(String ztext, String ptext)
    {
        JLabel zlabel = new JLabel(ztext);
        JLabel plabel = new JLabel(ptext);
        Dimension zdim = zlabel.getPreferredSize();
        Dimension pdim = plabel.getPreferredSize();

        if (pdim.getWidth() < zdim.getWidth())
        {
            pdim.setSize(zdim.getWidth() + 60, pdim.getHeight());
            plabel.setPreferredSize(pdim);
            plabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        }

        return plabel;
    }

    Thread m_thread;
    Frame m_frame;
    String m_title;
    String m_message;
    String m_path;
    d m_jdc;
    JLabel m_lab1;
    JLabel m_lab2;
    JProgressBar m_bar;
    boolean m_close = false;
    WindowAdapter m_listener;

    static boolean m_isRunning = false;
    static final int FIXED_WIDTH_SIZE = 300;
}

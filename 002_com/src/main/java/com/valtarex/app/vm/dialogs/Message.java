package com.valtarex.app.vm.dialogs;

import com.valtarex.app.components.JWrappingLabel;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class will put up a pop-up Message dialog and waits for the user to hit
 * ok or cancel.
 */
public class Message
{
    public static final int DEFAULT_COLUMN_COUNT = 35;
    /**
     * Shared by every caller of the six-argument showReasonMessage; it holds the last button index
     * read there, or -1.
     */
    public static int m_nRvalue = -1;

    /**
     * Show a message dialog with the ok button. Not taking a focus object
     * 
     * @param parent the parent component
     * @param message the message to display in the dialog
     */
    public static void show(final Component parent, final String message)
    {
        show(parent, message, null);
    }

    /**
     * Show a message dialog with the ok button. Once the message is shown the
     * focusObject will request a focus - useful when a window has to return to
     * being topmost.
     * 
     * @param parent the parent component
     * @param message the message to display in the dialog
     */
    public static void show(final Component parent, final String message,
            final Component focus)
    {
        // On the event thread the dialog is shown directly, because invokeAndWait called from that
        // thread throws an Error instead of running the task.
        if (SwingUtilities.isEventDispatchThread())
        {
            JOptionPaneFixedSize.showMessageDialog(parent, message);
            if (focus != null) focus.requestFocus();
        }
        else
        {
            try
            {
                // invokeAndWait blocks the calling thread until the modal dialog is closed, so
                // show() returns only after the user answers.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        JOptionPaneFixedSize.showMessageDialog(parent, message);
                        if (focus != null) focus.requestFocus();
                    }
                });
            }
            catch (Exception e)
            {
                Trace.logError("Message", "Error displaying message ");
                Trace.logError("Message", "  Message=" + message);
                Trace.logError("Message", "  Exception=" + e.getMessage());
            }
        }
    }
    
    /**
     * Unlike show(), this returns at once without waiting for the user, and it also queues the
     * dialog when called on the event thread.
     */
    public static void invokeLater(final Component parent, final String message)
    {
        invokeLater(parent, message, null);
    }

    public static void invokeLater(final Component parent, final String message, final Component focus) 
    {
        SwingUtilities.invokeLater(new Runnable() 
        {
            public void run() 
            {
                JOptionPaneFixedSize.showMessageDialog(parent, message);

                // Give the focus back to the window if one was passed in
                if (focus != null) focus.requestFocus();
            }
        });
    }

    /**
     * Show a status message with a title and reason
     * 
     * @param parent
     * @param title
     * @param message
     * @param reason
     */
    public static void show(Component parent, String title, String message,
            String reason)
    {
        // A null or empty reason leaves the message unchanged; otherwise a localized label and the
        // reason are added after a blank line.
        if ((reason != null) && (reason.length() != 0))
        {
            String reasonText = AppResourceManager.get("Message_Reason");
            message = message + "\n\n" + reasonText + ": " + reason;
        }
        showReasonMessage(parent, title, message);
    }

    /**
     * Show a message dialog just like show(), except the message is displayed
     * in a wrapping label.
     */
    public static void showReasonMessage(final Component parent,
            final String title, final String message)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                JPanel content = new JPanel();

                JOptionPane pane = new JOptionPane();

                content.setLayout(new GridBagLayout());
                JWrappingLabel lbl = new JWrappingLabel(message);
                lbl.setColumns(DEFAULT_COLUMN_COUNT);
                content.add(lbl, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(10, 10, 10, 10), 0, 0));
                pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
                pane.setMessage(content);

                // Any parent that is not a Dialog is passed as a plain component, and the pane
                // finds the window that owns it.
                Dialog dialog = (parent instanceof Dialog) ? pane
                        .createDialog((Dialog) parent, title) : pane
                        .createDialog(parent, title);

                // The panel is laid out before pack() so that the wrapping label can settle its
                // height at the given column count.
                content.doLayout();

                dialog.pack();
                // The dialog built by JOptionPane is modal, so this call blocks until it is
                // closed, and the pane's value can then be read.
                dialog.show();
            }
        };

        if (SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(runnable);
            }
            catch (Exception e)
            {
                Trace.logError("Message", "Excepion while in invokeAndWait", e);
            }
        }
    }

    /**
     * Show a message dialog just like show(), except display the JDialog with parameters received
     * 
     */

    public static int showReasonMessage(final Component parent,
            final String title, final String message, final int optionType,
            final int messageType, final boolean wrap)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                JPanel content = new JPanel();

                JOptionPane pane = new JOptionPane();
                pane.setOptionType(optionType);

                content.setLayout(new GridBagLayout());
                // Both branches use a wrapping label; only the wrap branch fixes the column count
                // at DEFAULT_COLUMN_COUNT.
                if (wrap)
                {
                    JWrappingLabel lbl = new JWrappingLabel(message);
                    lbl.setColumns(DEFAULT_COLUMN_COUNT);
                    content.add(lbl, new GridBagConstraints(0, 0, 1, 1, 1.0,
                            1.0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.BOTH,
                            new Insets(10, 10, 10, 10), 0, 0));
                }
                else
                {
                    content.add(new JWrappingLabel(message),
                            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                    GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.BOTH, new Insets(10, 10,
                                            10, 10), 0, 0));
                }
                pane.setMessageType(messageType);
                pane.setMessage(content);

                Dialog dialog = (parent instanceof Dialog) ? pane
                        .createDialog((Dialog) parent, title) : pane
                        .createDialog(parent, title);

                content.doLayout();

                dialog.pack();
                dialog.show();
                Object value = pane.getValue();
                // A closed window gives a null value and maps to -1; a non-Integer value leaves
                // the previous m_nRvalue in place.
                if (value == null){
                  m_nRvalue = -1;
                }

                if (value instanceof Integer){
                  m_nRvalue = ( (Integer) value).intValue();
                }

            }
        };
        if (SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(runnable);
            }
            catch (Exception e)
            {
                // The -1 returned on failure is the same value as a closed window, so callers
                // cannot tell the two apart.
                Trace.logError("StartSSH2", "Excepion while in invokeAndWait", e);
                return -1;
            }
        }
        // The value comes from the shared static field, so two dialogs of this kind running at
        // once can see each other's result.
        return m_nRvalue;
    }
    
}

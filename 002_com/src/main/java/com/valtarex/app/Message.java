package com.valtarex.app;

import com.valtarex.app.components.JWrappingLabel;
import com.valtarex.app.vm.dialogs.JOptionPaneFixedSize;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Message class is used to display message through a JOptionPane. The
 * application and the messages can be localized.
 * 
 */

public class Message
{
    public final static int DEFAULT_COLUMN_COUNT = 35;
    /**
     * Shared result of the six-argument showReasonMessage; every call writes it, so concurrent
     * calls can overwrite each other's result.
     */
    public static int m_nRvalue = -1;

    public Message()
    {
    }

    /**
     * Display a modal dialog window with the given message.
     * 
     * @param parent
     *            - the parent component.
     * @param message
     *            - the message to display.
     */
    public static void show(Component parent, String message)
    {
        show(parent, message, null);
    }

    /**
     * Display a modal dialog window with the given message.
     * 
     * @param parentFinal
     *            - the parent component.
     * @param szMessageFinal
     *            - the message to display.
     * @param focusFinal
     *            - the component to focus to when the window is closed.
     */
    public static void show(final Component parentFinal, final String szMessageFinal,
            final Component focusFinal)
    {
        // On the event dispatch thread the dialog is shown directly, because invokeAndWait called
        // from that thread would throw instead of running the task.
        if (SwingUtilities.isEventDispatchThread())
        {
            JOptionPaneFixedSize.showMessageDialog(parentFinal, szMessageFinal);

            if (focusFinal != null)
            {
                focusFinal.requestFocus();
            }
        }
        else
        {
            try
            {
                // invokeAndWait blocks the caller until the modal dialog closes, so show() returns
                // only after the user has dismissed the message.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        JOptionPaneFixedSize.showMessageDialog(parentFinal, szMessageFinal);

                        if (focusFinal != null)
                        {
                            focusFinal.requestFocus();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                // An interrupted or failed invokeAndWait is only logged; the caller gets no
                // exception and cannot tell whether the message was seen.
                Trace.logError("Message", "Error displaying message ");
                Trace.logError("Message", "  Message=" + szMessageFinal);
                Trace.logError("Message", "  Exception=" + e.getMessage());
            }
        }
    }

    /**
     * Display a modal dialog window with the given message.
     * 
     * @param parent
     *            - the parent component.
     * @param message
     *            - the message to display.
     */
    public static void invokeLater(Component parent, String message)
    {

        invokeLater(parent, message, null);
    }

    /**
     * Display a modal dialog window with the given message.
     * 
     * @param parentFinal
     *            - the parent component.
     * @param szMessageFinal
     *            - the message to display.
     * @param focusFinal
     *            - the component to focus to when the window is closed.
     */
    public static void invokeLater(final Component parentFinal, final String szMessageFinal,
            final Component focusFinal)
    {
        // Unlike show(), this returns at once and the dialog opens later on the event dispatch
        // thread, so the caller never waits for the user.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JOptionPaneFixedSize.showMessageDialog(parentFinal, szMessageFinal);

                if (focusFinal != null)
                {
                    focusFinal.requestFocus();
                }
            }
        });
    }

    /**
     * Displays a message with title.
     * 
     * @param parent
     *            - the parent component
     * @param title
     *            - the message title to display
     * @param message
     *            - the message to display
     * @param reason
     *            - the reason of the message
     */
    public static void show(Component parent, String title, String message, String reason)
    {
        String szMessage;
        // A null or empty reason leaves the message unchanged; otherwise the localized label and
        // the reason are appended after a blank line.
        if ((reason != null) && (reason.length() != 0))
        {
            String szReason = AppResourceManager.get("Message_Reason");
            szMessage = message + "\n\n" + szReason + ": " + reason;
        }
        else
        {
            szMessage = message;
        }

        showReasonMessage(parent, title, szMessage);

    }

    /**
     * Show a modal dialog with the reason message
     */
    public static void showReasonMessage(final Component fcParent, final String fszTitle,
            final String fszMessage)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                JPanel aux = new JPanel();
                JOptionPane opt = new JOptionPane();

                aux.setLayout(new GridBagLayout());

                final JWrappingLabel label = new JWrappingLabel(fszMessage);
                label.setColumns(DEFAULT_COLUMN_COUNT);

                aux.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

                opt.setMessageType(JOptionPane.INFORMATION_MESSAGE);
                opt.setMessage(aux);

                Dialog dialog;
                if (fcParent instanceof Dialog)
                {
                    dialog = opt.createDialog((Dialog) fcParent, fszTitle);
                }
                else
                {
                    // Any parent that is not a Dialog is passed as a Component, so the dialog is
                    // owned by the window that contains it.
                    dialog = opt.createDialog(fcParent, fszTitle);
                }
                // Layout runs before pack so the wrapping label has a width and pack can size the
                // dialog to the wrapped text.
                aux.doLayout();
                dialog.pack();
                // The dialog is modal, so show() blocks here until it is closed.
                dialog.show();
            }
        };

        if (SwingUtilities.isEventDispatchThread())
        {
            run.run();
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(run);
            }
            catch (Exception e)
            {
                // When called off the event dispatch thread, failures are logged and swallowed, as
                // in show().
                Trace.logError("Message", "Excepion while in invokeAndWait", e);
            }
        }
    }

    
/**
 * Show a modal dialog with the reason message
 * @param fcParent the parent component
 * @param fszTitle the dialog title
 * @param fszMessage the message to display
 * @param fnOptionType the JOptionPane option type
 * @param fnMessageType the JOptionPane message type
 * @param fbWrap whether the message is wrapped at the default column count
 * @return the selected option value, or -1 if none
 */
    public static int showReasonMessage(final Component fcParent, 
                                            final String fszTitle,
                                            final String fszMessage,
                                            final int fnOptionType,
                                            final int fnMessageType,
                                            final boolean fbWrap)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                JPanel aux = new JPanel();
                JOptionPane opt = new JOptionPane();
                opt.setOptionType(fnOptionType);
                aux.setLayout(new GridBagLayout());

                if(fbWrap == true)
                {
                    final JWrappingLabel label = new JWrappingLabel(fszMessage);
                    label.setColumns(DEFAULT_COLUMN_COUNT);

                    aux.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                }
                else
                {
                    // Without the column count the label keeps its own width and does not wrap at
                    // DEFAULT_COLUMN_COUNT.
                    JWrappingLabel label = new JWrappingLabel(fszMessage);
                    aux.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                }

                opt.setMessageType(fnMessageType);
                opt.setMessage(aux);

                Dialog dialog = null;
                
                if (fcParent instanceof Dialog)
                {
                    dialog = opt.createDialog((Dialog)fcParent, fszTitle);
                }
                else
                {
                    dialog = opt.createDialog(fcParent, fszTitle);
                }
                aux.doLayout();
                dialog.pack();
                dialog.show();
                // getValue is read after the modal show() returns, so it holds the button the user
                // chose, or null if the dialog was closed without a choice.
                Object selectedValue = opt.getValue();
                if(selectedValue == null)
                {
                    m_nRvalue = -1;
                }
                
                // A non-null value that is not an Integer leaves m_nRvalue as it was, so the
                // result of an earlier call can be returned.
                if(selectedValue instanceof Integer)
                {
                    m_nRvalue = ((Integer) selectedValue).intValue();
                }
            }
        };

        if (SwingUtilities.isEventDispatchThread())
        {
            run.run();
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(run);
            }
            catch (Exception e)
            {
                Trace.logError("StartSSH2", "Excepion while in invokeAndWait", e);
                // Only this path returns -1 directly; on success the result is read from the
                // shared field after invokeAndWait has finished.
                return -1;
            }
            
            
        }
        return m_nRvalue;
    }
}

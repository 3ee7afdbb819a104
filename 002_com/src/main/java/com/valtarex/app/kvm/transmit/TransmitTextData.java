/*
 * Types a string into the remote machine one character at a time by turning each character into
 * raw USB key presses on the session's virtual keyboard, with a modal progress dialog for long
 * texts and a warning dialog for characters that have no key. sendData drives everything: it
 * pauses local keyboard and mouse forwarding, looks up each character through KeyLookupTable, and
 * pauses 10 ms between key events and 50 ms between characters. When a character cannot be typed,
 * showNonTranmittableWarn asks the user to abort, skip it or replace it. A replacement is typed by
 * a nested sendData call, and the subDataTxn flag keeps that nested call from resetting the outer
 * call's state. The abort and skip choices persist in shared fields (transmitData, ignoreNonTx,
 * replaceCharsMap) that the loop reads on every character.
 */
package com.valtarex.app.kvm.transmit;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.keyboard.VirtualKeyboard;
import com.valtarex.app.kvm.mouse.VirtualMouse;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TransmitTextData
{
    /**
     * sendData treats each lookup result in one of three ways: null means the character has no
     * key, an Integer is a single USB key code, and a String holds "+"-separated tokens for a key
     * combination.
     */
    private KeyLookupTable translator;
    /**
     * Modal dialog, shown only when a text is longer than 250 characters; the abort button is its
     * only way to close it by hand.
     */
    private JDialog progressDialog;

    JPanel warningPane = new JPanel(new GridBagLayout());
    public JProgressBar progressbar;

    /**
     * The loop reads this before every character and returns as soon as it is false. The Abort
     * button or an abort choice in the warning dialog clears it, and only a top-level sendData
     * call sets it back to true.
     */
    private boolean transmitData = true;

    private JTextField textf = new JTextField(15);
    private JTextField replaceText = new JTextField(5);
    private JCheckBox showPrevText;

    private JLabel totalTxedLbl;
    private JRadioButton radReplace;
    private JRadioButton radIgnore;
    private JRadioButton radAbort;
    private JCheckBox ignoreChk;
    JLabel nontxwarnLabel = new JLabel();
    JLabel nontxDataLabel = new JLabel();
    /**
     * Codes returned by showNonTranmittableWarn for the three radio choices; -2 (NONTX_ABORT - 1)
     * means none of them matched.
     */
    private int NONTX_ABORT = -1;
    private int NONTX_IGNORE = 0;
    private int NONTX_REPLACE = 1;
    /**
     * Once true, characters that have no key are skipped without a dialog. Nothing in this class
     * sets it back to false, so it lasts for the life of this object.
     */
    private boolean ignoreNonTx = false;
    /**
     * Maps a character code (Integer) to the replacement text the user typed for it; a later
     * choice for the same character overwrites the earlier one.
     */
    private HashMap replaceCharsMap = new HashMap();

    /**
     * True while sendData is typing a replacement from inside another sendData call, so the nested
     * call neither resets transmitData nor restores the default cursor.
     */
    boolean subDataTxn = false;

    private DefaultViewerMainController controler;
    private VirtualKeyboard keyboard;
    private VirtualMouse mouse;

    /**
     * Both dialogs are built once here and reused for every paste, so their text and selections
     * carry over from one warning to the next.
     */
    public TransmitTextData(DefaultViewerMainController controler) {
        this.controler = controler;
        translator = new KeyLookupTable(this.controler);
        createProgressDialog();
        crateNonTxCharWarnDlg();

        keyboard = this.controler.getUISession().getVirtualKeyboard();
        mouse = this.controler.getUISession().getVirtualMouse();
    }

    private void createProgressDialog()
    {
        // The dialog is modal, so setVisible(true) blocks the caller; this is why
        // showMaxCharExceedWarn opens it on a separate thread.
        progressDialog = new JDialog(controler.getMainFrame(), AppResourceManager.get("Paste_Text_Progress_Title"), true);

        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        progressDialog.setContentPane(pane);

        progressbar = new JProgressBar();
        progressbar.setValue(0);
        progressbar.setStringPainted(true);

        JLabel lblProgressText = new JLabel(AppResourceManager.get("Paste_Text_Progress_Desc"));

        JButton abortBtn = new JButton(AppResourceManager.get("Paste_Text_Progress_Abort"));

        abortBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Turns local input forwarding back on and clears transmitData, so the running
                // sendData loop returns before its next character.
                keyboard.setSendKBData(true);
                mouse.setSendMouseData(true);
                transmitData = false;
                progressDialog.setVisible(false);
            }
        });

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(20, 10, 10, 20);
        c.gridwidth = 3;
        pane.add(lblProgressText, c);

        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 5;
        c.insets = new Insets(10, 10, 20, 20);
        pane.add(progressbar, c);

        c.gridx = 3;
        c.gridy = 2;
        c.ipadx = 0;
        c.weightx = 1.0;
        c.insets = new Insets(30, 110, 20, 110);
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.PAGE_END;
        pane.add(abortBtn, c);

        // Ignoring the window close button leaves the Abort button as the only way to stop a
        // transfer from this dialog.
        progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        progressDialog.setSize(350, 200);
        progressDialog.setLocationRelativeTo(controler.getMainFrame());
        progressDialog.setIconImage(((Frame) progressDialog.getOwner()).getIconImage());
    }

    private void crateNonTxCharWarnDlg()
    {

        GridBagConstraints c = new GridBagConstraints();

        showPrevText = new JCheckBox(AppResourceManager.get("Paste_Text_Transmittable_Pre_Chars"));
        showPrevText.setSelected(false);
        showPrevText.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // The preview field starts hidden; the pane is laid out again because the field's
                // visibility changes its size.
                if (showPrevText.isSelected())
                    textf.setVisible(true);
                else
                    textf.setVisible(false);
                warningPane.revalidate();
                warningPane.repaint();
            }
        });

        textf.setText("");
        textf.setVisible(false);

        totalTxedLbl = new JLabel("");

        radReplace = new JRadioButton(AppResourceManager.get("Paste_Text_Transmittable_Replace_Chars"));
        radIgnore = new JRadioButton(AppResourceManager.get("Paste_Text_Transmittable_Ignore_Chars"));
        radAbort = new JRadioButton(AppResourceManager.get("Paste_Text_Transmittable_Cancel_Chars"));

        // Typing into the replacement field selects the Replace option, so the text entered is
        // used without another click.
        replaceText.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e)
            {
                radReplace.setSelected(true);
            }
        });

        ButtonGroup group = new ButtonGroup();
        group.add(radReplace);
        group.add(radIgnore);
        group.add(radAbort);
        radIgnore.setSelected(true);

        ignoreChk = new JCheckBox(AppResourceManager.get("Paste_Text_Transmittable_Ignore_All_Chars"));
        ignoreChk.setSelected(true);

        // Checking "ignore all" also selects Ignore, because ignoreNonTx is set only when both are
        // selected.
        ignoreChk.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (ignoreChk.isSelected())
                    radIgnore.setSelected(true);
            }
        });

        warningPane.setSize(500, 400);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 5;
        c.insets = new Insets(10, 40, 0, 10);
        warningPane.add(nontxwarnLabel, c);

        c.gridy = 1;
        c.insets = new Insets(0, 60, 10, 10);
        warningPane.add(nontxDataLabel, c);

        c.gridy = 2;
        c.insets = new Insets(5, 40, 5, 10);
        warningPane.add(totalTxedLbl, c);

        // showText is always true here, so the preview pane is always added at row 3.
        boolean showText = true;
        JPanel prevTextPane = new JPanel();
        prevTextPane.setSize(new Dimension(420, 60));
        prevTextPane.setPreferredSize(new Dimension(420, 60));
        prevTextPane.setLayout(new GridBagLayout());

        GridBagConstraints c1 = new GridBagConstraints();

        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.weightx = 0.5;
        c1.gridx = 0;
        c1.gridy = 0;
        c1.insets = new Insets(5, 0, 5, 5);
        c.gridwidth = 5;
        prevTextPane.add(showPrevText, c1);

        c1.gridy = 1;
        c.gridwidth = 1;
        c1.insets = new Insets(5, 5, 5, 300);
        prevTextPane.add(textf, c1);
        if (showText)
        {
            c.gridy = 3;
            c.weightx = 0;
            c.insets = new Insets(5, 35, 0, 10);
            c.gridwidth = 5;
            warningPane.add(prevTextPane, c);
        }

        c.gridy = 4;
        c.gridwidth = 5;
        c.insets = new Insets(30, 0, 5, 5);
        warningPane.add(new JLabel(AppResourceManager.get("Paste_Text_Transmittable_Proceed")), c);

        c.gridy = 5;
        c.insets = new Insets(10, 0, 5, 10);
        warningPane.add(radReplace, c);

        c.gridy = 6;
        c.gridwidth = 1;
        c.insets = new Insets(0, 25, 5, 50);
        c.weightx = 0.0;
        warningPane.add(replaceText, c);

        c.gridy = 7;
        c.gridwidth = 5;
        c.weightx = 0.5;
        c.insets = new Insets(5, 0, 5, 10);
        warningPane.add(radIgnore, c);

        c.gridy = 8;
        c.insets = new Insets(0, 15, 5, 10);
        warningPane.add(ignoreChk, c);

        c.gridy = 9;
        c.insets = new Insets(10, 0, 25, 10);
        warningPane.add(radAbort, c);

    }

    /**
     * pos becomes the "{0}" argument of the count label, errorCharStr is the marked-up character
     * and prevText fills the hidden preview field.
     */
    private void prepareNonTxWarning(String errorCharStr, int pos, String prevText)
    {
        String warnText = AppResourceManager.get("Paste_Text_Transmittable_Desc");
        nontxwarnLabel.setText(warnText);
        // The html wrapper makes the label render the red bold font markup that sendData builds.
        String nontxWarnDesc = "<html>" + errorCharStr + "</html>";
        nontxDataLabel.setText(nontxWarnDesc);
        warnText = "{0} " + AppResourceManager.get("Paste_Text_Transmittable_Chars");
        totalTxedLbl.setText(Format.QuotedMsgFormat(warnText, pos));
        textf.setText(prevText);
    }

    /**
     * Shows the reused warning pane, then reads whichever radio button is selected when the dialog
     * closes. Abort clears transmitData; Ignore with "ignore all" checked sets ignoreNonTx;
     * Replace stores the replacement text under character code c.
     */
    public int showNonTranmittableWarn(int pos, String errorCharStr, String prevText, int c)
    {
        prepareNonTxWarning(errorCharStr, pos, prevText);

        // Blocks until the user dismisses the dialog, so the radio state read below is the user's
        // final choice.
        JOptionPane.showMessageDialog(controler.getMainFrame(), warningPane, AppResourceManager.get("Paste_Text_Transmittable_Title"), JOptionPane.WARNING_MESSAGE);

        if (radAbort.isSelected())
        {
            transmitData = false;
            return NONTX_ABORT;
        }
        else if (radIgnore.isSelected())
        {
            if (ignoreChk.isSelected())
                ignoreNonTx = true;
            return NONTX_IGNORE;
        }
        else if (radReplace.isSelected())
        {
            // The text is stored even when it is empty; sendData then types an empty replacement,
            // which sends nothing.
            replaceCharsMap.put(new Integer(c), replaceText.getText());
            return NONTX_REPLACE;
        }
        else
            return -2;
    }

    /**
     * Sets the bar's range to the whole text length, so each typed character moves it by one.
     */
    private void showMaxCharExceedWarn(int maxChars)
    {
        progressbar.setValue(0);
        progressbar.setMaximum(maxChars);
        // Shown on a new thread because setVisible on a modal dialog would block the caller until
        // the dialog closes.
        new Thread()
        {

            public void run()
            {
                progressDialog.setVisible(true);
            }
        }.start();
    }

    /**
     * Types text key by key and holds the caller's thread for the whole transfer, using sleeps
     * between events. Local keyboard and mouse forwarding stay off until the finally block turns
     * them back on.
     */
    public void sendData(String text)
    {
        boolean progress = false;
        // A nested replacement call keeps the outer transmitData value, so an abort chosen inside
        // it also stops the outer loop.
        if (!subDataTxn)
            transmitData = true;
        // Only texts over 250 characters get the progress dialog; progress records that this call
        // opened it, so finally closes it.
        if (text.length() > 250)
        {
            showMaxCharExceedWarn(text.length());
            progress = true;
        }

        // The wait cursor is set through invokeLater when this runs off the Swing thread; finally
        // restores the default cursor for top-level calls.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    if (controler != null)
                    {
                        controler.setWaitCursor();
                    }
                }
            });
        }

        char chars[] = text.toCharArray();
        int nchars = text.length();
        try
        {
            int position = 0;

            // Forwarding of local input stops during the transfer so that real key and mouse
            // events do not mix with the generated ones.
            keyboard.setSendKBData(false);
            mouse.setSendMouseData(false);

            for (char c : chars)
            {
                if (!transmitData)
                    return;

                // For upper-case letters the code wraps the key in a left Shift press and release.
                if (Character.isUpperCase(c))
                {
                    boolean leftShift = false;
                    int usbKeyPos = 0;
                    Object val = translator.translateJavaKeyToUSB(c);
                    if (val == null)
                    {
                        if (ignoreNonTx)
                            continue;
                        // Builds the label for the character, for example 'é' gives "0x00E9" and
                        // the text " ( 0x00E9 ) ".
                        String hcode = "0x" + String.format("%04X", (int) c);
                        hcode = " ( " + hcode + " ) ";
                        String desc = "<font color=red> <b>" + c + "</b> </font>" + hcode;
                        int optionType = NONTX_ABORT - 1;
                        String str = null;
                        // Preview of the text before the character, for example position 12 gives
                        // substring(2, 11), which is the characters at indices 2 to 10.
                        if (position >= 10)
                            str = text.substring(position - 10, position - 1);
                        else if (position > 0)
                            str = text.substring(0, position - 1);
                        else
                            str = "";
                        optionType = showNonTranmittableWarn(position, desc, str, (int) c);
                        if (optionType == NONTX_ABORT)
                        {
                            return;
                        }
                        else if (optionType == NONTX_IGNORE)
                        {
                            continue;
                        }
                        else if (optionType == NONTX_REPLACE)
                        {
                            // The replacement is typed by a recursive call with subDataTxn set, so
                            // it shares transmitData and the progress dialog with this call.
                            String replacement = (String) replaceCharsMap.get(new Integer(c));
                            subDataTxn = true;
                            sendData(replacement);
                            subDataTxn = false;
                            continue;
                        }

                    }

                    // The key code is taken only from an Integer result; any other non-null result
                    // leaves it at 0, which is still sent between the Shift events.
                    if (val instanceof Integer)
                    {
                        usbKeyPos = ((Integer) val).intValue();
                    }

                    // 225 is the USB HID usage code of the left Shift key
                    leftShift = true;
                    // The order is Shift down, key down, key up, Shift up, with 10 ms between
                    // events.
                    keyboard.sendRawKeyPressed(225, false, true);
                    Thread.sleep(10);

                    keyboard.sendRawKeyPressed(usbKeyPos, false, true);
                    Thread.sleep(10);

                    keyboard.sendRawKeyReleased(usbKeyPos, false, true);
                    Thread.sleep(10);

                    if (leftShift)
                    {
                        keyboard.sendRawKeyReleased(225, false, true);
                    }
                }
                else
                {
                    Object val = translator.translateJavaKeyToUSB(c);
                    if (val == null)
                    {
                        if (ignoreNonTx)
                            continue;
                        String hcode = "0x" + String.format("%04X", (int) c);
                        hcode = " ( " + hcode + " ) ";
                        String desc = "<font color=red> <b>" + c + "</b> </font>" + hcode;
                        int optionType = NONTX_ABORT - 1;
                        String str = null;
                        if (position >= 10)
                            str = text.substring(position - 10, position - 1);
                        else if (position > 0)
                            str = text.substring(0, position - 1);
                        else
                            str = "";
                        optionType = showNonTranmittableWarn(position, desc, str, (int) c);
                        if (optionType == NONTX_ABORT)
                        {
                            return;
                        }
                        else if (optionType == NONTX_IGNORE)
                        {
                            continue;
                        }
                        else if (optionType == NONTX_REPLACE)
                        {
                            String replacement = (String) replaceCharsMap.get(new Integer(c));
                            subDataTxn = true;
                            sendData(replacement);
                            subDataTxn = false;
                            continue;
                        }
                    }
                    int usbKeyPos = 0;
                    if (val instanceof Integer)
                    {
                        usbKeyPos = ((Integer) val).intValue();
                        // A code of 0 sends nothing, yet the character still counts toward
                        // position.
                        if (usbKeyPos != 0)
                        {
                            keyboard.sendRawKeyPressed(usbKeyPos, false, true);
                            Thread.sleep(10);

                            keyboard.sendRawKeyReleased(usbKeyPos, false, true);
                            Thread.sleep(10);
                        }
                    }
                    else if (val instanceof String)
                    {
                        // A combination string is split on "+"; tokens that contain "Shift" are
                        // dropped because every other token is sent wrapped in its own left Shift
                        // press.
                        String combkey = (String) val;
                        StringTokenizer tk = new StringTokenizer(combkey, "+");
                        while (tk.hasMoreTokens())
                        {
                            String key = tk.nextToken().trim();
                            if (key.indexOf("Shift") >= 0)
                            {
                                continue;
                            }
                            // Integer.decode reads decimal, "0x" hexadecimal or leading-zero
                            // octal. A token that does not parse throws NumberFormatException,
                            // which ends the transfer in the catch block.
                            usbKeyPos = Integer.decode(key).intValue();
                            keyboard.sendRawKeyPressed(225, false, true);
                            Thread.sleep(10);
                            keyboard.sendRawKeyPressed(usbKeyPos, false, true);
                            Thread.sleep(10);
                            keyboard.sendRawKeyReleased(usbKeyPos, false, true);
                            Thread.sleep(10);
                            keyboard.sendRawKeyReleased(225, false, true);
                        }
                    }
                }
                // position counts only characters that reach this point; a skipped or replaced
                // character leaves it unchanged, so the bar and the warning's count follow typed
                // characters.
                position = position + 1;
                progressbar.setValue(position);
                Thread.sleep(50);
            }
        }
        catch (Exception e)
        {
            // An InterruptedException from a sleep or a NumberFormatException from decode stops
            // the transfer, turns forwarding back on and hides the dialog here.
            keyboard.setSendKBData(true);
            mouse.setSendMouseData(true);
            if (controler != null)
            {
                controler.setPanelDefaultCursor();
            }
            e.printStackTrace();
            // Cleared because the dialog was already hidden just below, so finally does not hide
            // it a second time.
            progress = false;
            if (progressDialog.isVisible())
                progressDialog.setVisible(false);
        }
        finally
        {
            // Runs after every return, including an abort, so input forwarding is always turned
            // back on when this call ends.
            keyboard.setSendKBData(true);
            mouse.setSendMouseData(true);
            if (progress)
            {
                if (progressDialog.isVisible())
                    progressDialog.setVisible(false);
            }
            // Only the top-level call restores the default cursor; a nested replacement call
            // leaves the wait cursor for the outer loop.
            if (!subDataTxn)
            {
                if (controler != null)
                {
                    controler.setPanelDefaultCursor();
                }
            }
        }
    }

}

/*
 * Builds a Swing on-screen keyboard whose buttons send USB key codes through an
 * OnScreenKeyboardController. Choosing a language in the combo box calls loadKeys. That method
 * resizes the dialog at once, then on the event thread rebuilds the main key block, the cursor
 * block and, when the check box is set, the number pad, using the label and USB-code tables from
 * OnScreenKeyboardInfo. Every button reports to one click handler. The handler latches Shift,
 * Ctrl, Alt and other modifiers in pressedModifiers and wraps the next ordinary key in press and
 * release events for them. The button lists filled during layout are shared state: the handler and
 * releaseModifierKeys use the modifier lists, and setLEDKeyStatus updates lock-key indicators
 * through ledButtons.
 */
package com.valtarex.app.kvm.keyboard.onscreenkeyboard;

import com.valtarex.app.ui.UISession;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Every child is placed with absolute bounds on null layouts, so the key positions below are pixel
 * values computed in code rather than chosen by a layout manager.
 */
public class OnScreenKeyboardPanel extends javax.swing.JPanel
{
    /**
     * Holds Item entries whose id is the layout code; the constructor installs it in cboLanguage
     * in place of the placeholder model set in initComponents.
     */
    protected DefaultComboBoxModel langComboBoxModel = new DefaultComboBoxModel();
    /**
     * Filled during loadKeys with the main-block buttons of each modifier kind, so that clicking
     * one Shift, Ctrl or Alt button can toggle every button of that kind together.
     */
    ArrayList shiftButtons = new ArrayList();
    ArrayList ctrlButtons = new ArrayList();
    ArrayList altButtons = new ArrayList();
    /**
     * Latched modifier buttons in the order they were latched; an ordinary key click presses them
     * in this order, releases them in reverse, then empties the list.
     */
    ArrayList pressedModifiers = new ArrayList();
    /**
     * Lock-key buttons from all three blocks, each given its initial indicator state when built;
     * setLEDKeyStatus walks this list to update them later.
     */
    ArrayList ledButtons = new ArrayList();
    /**
     * Supplies the label tables and USB-code tables, looked up by layout code, for the main,
     * cursor and number blocks.
     */
    OnScreenKeyboardInfo keyboardInfo;
    int fontSize = 12;
    /**
     * Code of the layout currently loaded; cboLanguageActionPerformed compares against it to skip
     * reloading the same layout, and chkNumPadActionPerformed reuses it to build the number pad.
     */
    private String selectedLangCode = null;
    OnScreenKeyboardController mController;
    /**
     * Mirrors the number-pad check box and is persisted under ENABLE_ONSCREEN_NUMPAD.
     */
    private boolean bNumPadCanDisplay = false;
    /**
     * Source of the current Caps, Scroll and Num Lock states used to set lock-key indicators when
     * buttons are built.
     */
    private UISession uiSession = null;
    private String fontName = "Sans Serif";

    /**
     * Order matters here: mController and uiSession must be set before the first language is added
     * below, because that add already triggers a layout load that calls setPanelSize and later
     * reads uiSession.
     */
    public OnScreenKeyboardPanel(OnScreenKeyboardController controller)
    {
        initComponents();

        lblKeyboardType.setText(AppResourceManager.get("Keyboard_Type"));
        chkNumPad.setText(AppResourceManager.get("Keyboard_Display_NumPad"));

        btnClose.setText(AppResourceManager.get("IDFF_CLOSE"));

        // Restores the saved number-pad choice before any layout is built; setSelected does not
        // fire the check box's action listener, so chkNumPadActionPerformed does not run here.
        bNumPadCanDisplay = PropertyManager.getBooleanProperty("ENABLE_ONSCREEN_NUMPAD", false);
        chkNumPad.setSelected(bNumPadCanDisplay);

        this.mController = controller;
        uiSession = mController.m_controller.getUISession();

        keyboardInfo = new OnScreenKeyboardInfo();

        // The new model starts empty, so nothing is selected until the first element is added.
        cboLanguage.setModel(langComboBoxModel);

        // Adding the first element to an empty DefaultComboBoxModel selects it, which makes the
        // combo box fire its action listener. cboLanguageActionPerformed therefore sets
        // selectedLangCode to "en" and starts loading that layout right here. The order of these
        // fifteen entries must match the indices returned by getResourceIndex.
        langComboBoxModel.addElement(new Item("en", AppResourceManager.get("Keyboard_Type_English")));
        langComboBoxModel.addElement(new Item("en-gb", AppResourceManager.get("Keyboard_Type_English_UK")));
        langComboBoxModel.addElement(new Item("zh", AppResourceManager.get("Keyboard_Type_Chinese")));
        langComboBoxModel.addElement(new Item("zh-Hant", AppResourceManager.get("Keyboard_Type_Chinese_Traditional")));
        langComboBoxModel.addElement(new Item("fr", AppResourceManager.get("Keyboard_Type_French")));
        langComboBoxModel.addElement(new Item("de", AppResourceManager.get("Keyboard_Type_German")));
        langComboBoxModel.addElement(new Item("de-ch", AppResourceManager.get("Keyboard_Type_German_Swiss")));
        langComboBoxModel.addElement(new Item("it", AppResourceManager.get("Keyboard_Type_Italian")));
        langComboBoxModel.addElement(new Item("ja", AppResourceManager.get("Keyboard_Type_Japanese")));
        langComboBoxModel.addElement(new Item("es-ES", AppResourceManager.get("Keyboard_Type_Spanish_Spain")));
        langComboBoxModel.addElement(new Item("es-MX", AppResourceManager.get("Keyboard_Type_Spanish_LA")));
        langComboBoxModel.addElement(new Item("da", AppResourceManager.get("Keyboard_Type_Danish")));
        langComboBoxModel.addElement(new Item("nl", AppResourceManager.get("Keyboard_Type_Dutch")));
        langComboBoxModel.addElement(new Item("pt-PT", AppResourceManager.get("Keyboard_Type_Portuguese")));
        langComboBoxModel.addElement(new Item("pt-BR", AppResourceManager.get("Keyboard_Type_Portuguese_Brazil")));
        
        // Switches to the application's resource language when it is one of the fifteen supported
        // codes and differs, ignoring case, from the layout already loaded. For example "de" maps
        // to index 5, and selecting that index fires the listener again to load the German layout;
        // any other code keeps the English layout.
        String initLangCode = AppResourceManager.getResLangName();
        if (initLangCode != null && !selectedLangCode.equalsIgnoreCase(initLangCode) &&
                (initLangCode.equals("en") ||
                initLangCode.equals("en-gb") ||
                initLangCode.equals("zh") ||
                initLangCode.equals("zh-Hant") ||
                initLangCode.equals("fr") ||
                initLangCode.equals("de") ||
                initLangCode.equals("de-ch") ||
                initLangCode.equals("it") ||
                initLangCode.equals("ja") ||
                initLangCode.equals("es-ES") ||
                initLangCode.equals("es-MX") ||
                initLangCode.equals("da") ||
                initLangCode.equals("nl") ||
                initLangCode.equals("pt-PT") ||
                initLangCode.equals("pt-BR")))
        {
            cboLanguage.setSelectedIndex(getResourceIndex(initLangCode));
        }
    }

    /**
     * Maps a layout code to its position in langComboBoxModel by exact, case-sensitive match; the
     * branch order mirrors the addElement calls in the constructor, so changing one list means
     * changing the other. Unknown or null codes give -1.
     */
    private int getResourceIndex(String code)
    {
        int index = -1;

        if (code != null)
        {
            if (code.equals("en"))
            {
                index = 0;
            }
            else if (code.equals("en-gb"))
            {
                index = 1;
            }
            else if (code.equals("zh"))
            {
                index = 2;
            }
            else if (code.equals("zh-Hant"))
            {
                index = 3;
            }
            else if (code.equals("fr"))
            {
                index = 4;
            }
            else if (code.equals("de"))
            {
                index = 5;
            }
            else if (code.equals("de-ch"))
            {
                index = 6;
            }
            else if (code.equals("it"))
            {
                index = 7;
            }
            else if (code.equals("ja"))
            {
                index = 8;
            }
            else if (code.equals("es-ES"))
            {
                index = 9;
            }
            else if (code.equals("es-MX"))
            {
                index = 10;
            }
            else if (code.equals("da"))
            {
                index = 11;
            }
            else if (code.equals("nl"))
            {
                index = 12;
            }
            else if (code.equals("pt-PT"))
            {
                index = 13;
            }
            else if (code.equals("pt-BR"))
            {
                index = 14;
            }
        }

        return index;
    }

    /**
     * Reports the number-pad check box state as cached in bNumPadCanDisplay.
     */
    protected boolean canNumPadDisplay()
    {
        return bNumPadCanDisplay;
    }

    /**
     * Resizes the panel and dialog immediately, then queues the key rebuild on the Swing event
     * thread with langCode captured by the Runnable. The cursor block and number pad are rebuilt
     * inside the same queued task, after the main block.
     */
    private void loadKeys(String langCode)
    {
        setPanelSize();

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Clear the panel first
                pnlMainKeys.removeAll();
                // Repaints so the removed buttons disappear from the screen before the new ones
                // are added.
                pnlMainKeys.repaint();

                // Get the data for the keyboard keys depending on Locale
                String[][][] keyboardData = keyboardInfo.getKeyboardData(langCode);

                // Get the USB codes based on the Locale
                int[][] usbCodes = keyboardInfo.getUSBKeyCodes(langCode);

                // Clear the array containing the shift buttons
                shiftButtons.clear();
                // All button lists are rebuilt from scratch for each layout. Clearing
                // pressedModifiers also drops any latched modifier, since those buttons are
                // discarded. The cursor and number-pad lock keys are re-added to ledButtons when
                // those blocks are rebuilt below.
                ctrlButtons.clear();
                altButtons.clear();
                pressedModifiers.clear();
                ledButtons.clear();

                JButtonVirtualKey button;

                // startX and startY are the top-left corner of the next key; incrementX is the
                // horizontal advance after the current key (its width plus gap) and is reset to 46
                // before each key.
                int startX = 0, startY = 0;
                int incrementY = 42;
                int defaultX = 44;
                int defaultIncrementX = 46;
                int incrementX = defaultIncrementX;
                int defaultTotalX = 0;
                int totalX = defaultTotalX;

                String label;
                String topLabel;
                String bottomLabel;

                // Right edge of the first key row; the last key of every later row is stretched or
                // shrunk to end at this x, so all rows share one right edge.
                int maxX = 0;


                // Row 0 of the layout data carries only the title string in its first cell; the
                // title label is filled but kept hidden.
                String title = keyboardData[0][0][0];
                // Set the title of the keyboard
                lblKeyboardName.setText(title);
                lblKeyboardName.setVisible(false);


                for (int i = 1; i < keyboardData.length; i++)
                {
                    String[][] row = keyboardData[i];
                    int totalSlashedWidth = 0;
                    // Get the labels related to each row
                    startX = 0;

                    for (int j = 0; j < row.length; j++)
                    {
                        String[] keyText = row[j];
                        incrementX = defaultIncrementX;

                        if (i > 0)
                        {
                            button = new JButtonVirtualKey();
                        }
                        else
                        { // The title row, no keys

                            button = null;
                        }

                        // Rows 1 and 6 use 40-pixel tall keys, all other rows 42.
                        if (i == 1 || i == 6)
                        {
                            incrementY = 42 - 2;
                        }
                        else
                        {
                            incrementY = 42;
                        }

                        if (i > 0)
                        {
                            // The number of strings for a key decides how its labels are arranged:
                            // one label, a top/bottom pair, or several characters spread over a
                            // top and a bottom line.
                            switch (keyText.length)
                            {
                                case 1: // The key has no slash
                                    int defaultWidth = 44;
                                    incrementX = defaultIncrementX;

                                    label = keyText[0];
                                    JLabel lb = new JLabel(label);
                                    setLabelFont(lb);

                                    // Word labels get their width from their length. "Space" is
                                    // 320 wide (210 for the ja layout), and other words take 15
                                    // pixels per character, so "Enter" is 75 wide and advances the
                                    // next key by 78.
                                    if (label.length() > 2)// labels like TAB, ENTER, BACKSPACE SHIFT etc.
                                    {
                                        if (label.equalsIgnoreCase("Space"))
                                        {
                                            JLabel blank = new JLabel("");
                                            if (langCode.equalsIgnoreCase("ja"))
                                            {
                                                button.setBounds(startX, startY, 210, incrementY);
                                                incrementX = 210 + 5;
                                            }
                                            else
                                            {
                                                button.setBounds(startX, startY, 320, incrementY);
                                                incrementX = 320 + 5;
                                            }
                                            // The Space key shows an empty label instead of its
                                            // text.
                                            button.add(BorderLayout.NORTH, blank);
                                        }
                                        else
                                        {
                                            // In the ja layout the fourth key of row 6 uses 18
                                            // pixels per character instead of 15.
                                            if (langCode.equalsIgnoreCase("ja") && i == 6 && j == 3)
                                            {
                                                button.setBounds(startX, startY, label.length() * 18, incrementY);
                                                incrementX = label.length() * 18 + 3;
                                            }
                                            else
                                            {
                                                button.setBounds(startX, startY, label.length() * 15, incrementY);
                                                incrementX = label.length() * 15 + 3;
                                            }
                                            button.add(BorderLayout.NORTH, lb);
                                        }
                                    }
                                    else // F keys
                                    {
                                        // Labels of at most two characters keep the 44-pixel
                                        // width; after F4 and F8 the advance grows to 85, leaving
                                        // a 41-pixel gap before the next key.
                                        if (label.equalsIgnoreCase("F4") || label.equalsIgnoreCase("F8"))
                                        {
                                            incrementX = 87 - 2;
                                        }

                                        button.setBounds(startX, startY, defaultWidth, incrementY);
                                        button.add(BorderLayout.NORTH, lb);
                                    }
                                    break;
                                case 2: // The key has one slash
                                    defaultWidth = 44;
                                    int width = defaultWidth;
                                    incrementX = defaultIncrementX;
                                    label = keyText[0];
                                    JLabel lbl = new JLabel(label);
                                    setLabelFont(lbl);
                                    // Width in characters is the longer of the two labels. Above
                                    // two characters the key grows to 15 pixels per character, so
                                    // a longest label of 4 gives width 60 and advance 63;
                                    // otherwise the key stays 44 wide and advances 46.
                                    width = label.length();

                                    label = keyText[1];
                                    JLabel lbS = new JLabel(label);
                                    setLabelFont(lbS);
                                    if (label.length() > width)
                                    {
                                        width = label.length();
                                    }

                                    if (width > 2) // Label will not fit in a normal button size
                                    {
                                        button.setBounds(startX, startY, width * 15, incrementY);
                                        incrementX = width * 15 + 3;
                                    }
                                    else
                                    {
                                        button.setBounds(startX, startY, defaultWidth, incrementY);
                                    }

                                    button.add(BorderLayout.NORTH, lbl);
                                    button.add(BorderLayout.SOUTH, lbS);
                                    break;
                                case 3: // The key has two slashes
                                    // With three strings, the first two share the top line
                                    // separated by three spaces and the third goes on the bottom;
                                    // the key keeps the default 44 width and 46 advance.
                                    label = keyText[0] + "   " + keyText[1];
                                    button.setBounds(startX, startY, defaultX, incrementY);
                                    JLabel lblTop = new JLabel(label);
                                    setLabelFont(lblTop);
                                    button.add(BorderLayout.NORTH, lblTop);

                                    label = keyText[2];
                                    JLabel lblBottom = new JLabel(label);
                                    setLabelFont(lblBottom);
                                    button.add(BorderLayout.SOUTH, lblBottom);
                                    break;
                                case 4: // The key has three slashes
                                case 5: // The key has four slashes
                                    // With four or five strings, the first two form the top line
                                    // and the rest the bottom line; five strings widen the key to
                                    // 54 and its advance to 56.
                                    topLabel = keyText[0] + "   " + keyText[1];
                                    JLabel lblT = new JLabel(topLabel);

                                    // Only the fifth key of row 2 in the da layout gets a 12-point
                                    // top label; all others use the 11-point default from
                                    // setLabelFont.
                                    if (!langCode.equalsIgnoreCase("da") || (i != 2) || (j != 4))
                                    {
                                        setLabelFont(lblT);
                                    }
                                    else
                                    {
                                        setLabelFont(lblT, 12);
                                    }

                                    button.add(BorderLayout.NORTH, lblT);

                                    if (keyText.length == 5)
                                    {
                                        button.setBounds(startX, startY, defaultX + 10, incrementY);
                                        bottomLabel = keyText[2] + "   " + keyText[3] + "   " + keyText[4];
                                        incrementX = 46 + 10;
                                    }
                                    else // Default key
                                    {
                                        button.setBounds(startX, startY, defaultX, incrementY);
                                        bottomLabel = keyText[2] + "   " + keyText[3];

                                    }
                                    JLabel lblB = new JLabel(bottomLabel);

                                    // Likewise, only the thirteenth key of row 3 in the fr layout
                                    // gets a 12-point bottom label.
                                    if (!langCode.equalsIgnoreCase("fr") || (i != 3) || (j != 12))
                                    {
                                        setLabelFont(lblB);
                                    }
                                    else
                                    {
                                        setLabelFont(lblB, 12);
                                    }

                                    button.add(BorderLayout.SOUTH, lblB);
                                    break;
                            }
                        }

                        if (button != null)
                        {
                            // The last key of each row is aligned to the shared right edge, and
                            // row 1 sets that edge and sizes pnlMainKeys to it. For example, with
                            // maxX 700, a later row whose last key ends at 680 widens that key by
                            // 20, and one ending at 712 narrows it by 12.
                            if (j == row.length - 1)
                            {
                                if (i == 1)
                                {
                                    maxX = button.getWidth() + button.getX();
                                    pnlMainKeys.setSize(maxX, pnlMainKeys.getHeight());
                                    pnlMainKeys.setPreferredSize(new Dimension(maxX, pnlMainKeys.getHeight()));
                                }
                                else
                                {
                                    totalX = button.getWidth() + button.getX();

                                    if (totalX < maxX)
                                    {
                                        button.setSize(button.getWidth() + (maxX - totalX), button.getHeight());
                                    }
                                    else if (totalX > maxX)
                                    {
                                        // Reduce the widths
                                        button.setSize(button.getWidth() - (totalX - maxX), button.getHeight());
                                    }
                                }
                            }

                            // The first key of each row gets a fixed width that overrides the
                            // computed one, and the advance is recomputed from it. Row 1 is 50
                            // wide with an advance of 85, leaving a 35-pixel gap. Row 2 is capped
                            // at 75, and rows 3, 4 and 5 are 77, 87 and 97 wide, each followed by
                            // a 3-pixel gap.
                            if (j == 0)
                            {
                                switch (i)
                                {
                                    case 1:
                                        button.setSize(50, button.getHeight());
                                        incrementX = 50 + 35;
                                        break;
                                    case 2:
                                        if (button.getWidth() > 75)
                                        {
                                            button.setSize(75, button.getHeight());
                                            incrementX = button.getWidth() + 3;
                                        }
                                        break;
                                    case 3:
                                        button.setSize(77, button.getHeight());
                                        incrementX = button.getWidth() + 3;
                                        break;
                                    case 4:
                                        button.setSize(85 + 2, button.getHeight());
                                        incrementX = button.getWidth() + 3;
                                        break;
                                    case 5:
                                        button.setSize(97, button.getHeight());
                                        incrementX = button.getWidth() + 3;
                                        break;
                                }
                            }
                            // Every key, modifier or not, reports to the same handler, which
                            // decides what to send from the button's USB code and modifier kind.
                            button.addActionListener(new java.awt.event.ActionListener()
                            {

                                public void actionPerformed(ActionEvent evt)
                                {
                                    jButtonVirtualKey_actionPerformed(evt);
                                }
                            });

                            // Data row i pairs with USB row i - 1 because the label data has the
                            // extra title row at index 0.
                            button.setUSBKey(usbCodes[i - 1][j]);
                            // Modifier buttons are sorted into per-kind lists, tested in Shift,
                            // Alt, Ctrl order; a modifier of any other kind goes into no list and
                            // is handled on its own by the click handler.
                            if (button.isModifierKey())
                            {
                                if (button.isShiftModifier())
                                {
                                    shiftButtons.add(button);
                                }
                                else if (button.isAltModifier())
                                {
                                    altButtons.add(button);
                                }
                                else if (button.isCtrlModifier())
                                {
                                    ctrlButtons.add(button);
                                }
                            }
                            // Lock keys in the main block take their initial indicator state from
                            // Caps Lock.
                            if (button.isLEDKey())
                            {
                                ledButtons.add(button);
                                button.setLEDKeyStatusOn(uiSession.isCapsLockOn());
                            }
                            pnlMainKeys.add(button);
                        }
                        if (i > 0)
                        {
                            startX += incrementX;
                        }
                    }
                    // Vertical step between rows: 50 after row 1 (a 10-pixel gap below its
                    // 40-pixel keys), otherwise the key height plus 2, so 44 after 42-pixel rows.
                    if (i > 0)
                    {
                        if (i == 1)
                        {
                            startY += incrementY + 10;
                        }
                        else
                        {
                            startY += incrementY + 2;
                        }

                    }
                }

                // The cursor block is rebuilt with every layout; the number pad is rebuilt only
                // when its check box is set and is hidden otherwise.
                loadCursorKeypad(langCode);

                if (chkNumPad.isSelected())
                {
                    pnlNum.setVisible(true);
                    loadNumKeypad(langCode);
                }
                else
                {
                    pnlNum.setVisible(false);
                }
            }
        });
    }

    /**
     * All key labels use 11-point text derived from the label's current font.
     */
    private void setLabelFont(JLabel label)
    {
        label.setFont(label.getFont().deriveFont(11f)); // Default for all Button Labels
    }

    /**
     * Used only for the two keys whose labels need 12 points instead of the default 11.
     */
    private void setLabelFont(JLabel label, float fontSize)
    {
        label.setFont(label.getFont().deriveFont(fontSize));
    }

    /**
     * Handles clicks from every key. Shift, Ctrl and Alt buttons toggle as a group and latch into
     * pressedModifiers, and any other modifier toggles alone. An ordinary key is sent wrapped in
     * the latched modifiers, which are then released. A modifier clicked twice with no ordinary
     * key in between is sent once as a press-and-release of its own code.
     */
    private void jButtonVirtualKey_actionPerformed(ActionEvent evt)
    {
        JButtonVirtualKey keyButton = (JButtonVirtualKey) evt.getSource();
        int key = keyButton.getUSBKey();
        JButtonVirtualKey button;

        // Every button in shiftButtons flips its pressed state, so all Shift keys look latched or
        // unlatched together. Only the first list entry updates pressedModifiers: it is the one
        // latched when it becomes pressed. When it becomes unpressed, the latched Shift entry is
        // removed and the clicked key is sent as a tap.
        if (keyButton.isShiftModifier())
        {
            for (int i = 0; i < shiftButtons.size(); i++)
            {
                button = (JButtonVirtualKey) shiftButtons.get(i);
                if (button.isModifierKey())
                {
                    // The state is flipped before the i == 0 check, so the first button's state
                    // already reflects this click when deciding whether to latch or unlatch.
                    button.setKeyPressed(!button.isKeyPressed());
                    if (i == 0)
                    {
                        if (!button.isKeyPressed())
                        {
                            for (int j = 0; j < pressedModifiers.size(); j++)
                            {
                                button = (JButtonVirtualKey) pressedModifiers.get(j);
                                if (button.isShiftModifier())
                                {
                                    mController.sendUSBKeyPressThenRelease(key);
                                    pressedModifiers.remove(j);
                                    // Stops after the first latched Shift entry is removed.
                                    break;
                                }
                            }
                        }
                        else
                        {
                            pressedModifiers.add(button);
                        }
                    }

                }

            }

        }
        else if (keyButton.isCtrlModifier())
        {
            // Same grouped toggling and latching as for Shift, applied to the Ctrl buttons.
            for (int i = 0; i < ctrlButtons.size(); i++)
            {
                button = (JButtonVirtualKey) ctrlButtons.get(i);
                if (button.isModifierKey())
                {
                    button.setKeyPressed(!button.isKeyPressed());
                    if (i == 0)
                    {
                        if (!button.isKeyPressed())
                        {
                            for (int j = 0; j < pressedModifiers.size(); j++)
                            {
                                button = (JButtonVirtualKey) pressedModifiers.get(j);
                                if (button.isCtrlModifier())
                                {
                                    mController.sendUSBKeyPressThenRelease(key);
                                    pressedModifiers.remove(j);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            pressedModifiers.add(button);
                        }
                    }

                }

            }

        }
        else if (keyButton.isAltModifier())
        {
            // Same grouped toggling and latching as for Shift, applied to the Alt buttons.
            for (int i = 0; i < altButtons.size(); i++)
            {
                button = (JButtonVirtualKey) altButtons.get(i);
                if (button.isModifierKey())
                {
                    button.setKeyPressed(!button.isKeyPressed());
                    if (i == 0)
                    {
                        if (!button.isKeyPressed())
                        {
                            for (int j = 0; j < pressedModifiers.size(); j++)
                            {
                                button = (JButtonVirtualKey) pressedModifiers.get(j);
                                if (button.isAltModifier())
                                {
                                    mController.sendUSBKeyPressThenRelease(key);

                                    pressedModifiers.remove(j);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            pressedModifiers.add(button);
                        }
                    }

                }

            }

        }
        else if (keyButton.isModifierKey())
        {
            // A modifier outside the three groups latches by itself; unlatching it without an
            // ordinary key sends it once as a tap.
            keyButton.setKeyPressed(!keyButton.isKeyPressed());
            if (keyButton.isKeyPressed())
            {
                pressedModifiers.add(keyButton);
            }
            else
            {
                mController.sendUSBKeyPressThenRelease(key);

                pressedModifiers.remove(keyButton);
            }
        }
        else
        {
            // Lock keys flip their pressed look on each click before being sent like any other
            // key.
            if (keyButton.isLEDKey())
            {
                keyButton.setKeyPressed(!keyButton.isKeyPressed());
            }
            // Send modifiers first
            if (pressedModifiers.size() > 0)
            {
                // Example: with Ctrl latched, then Shift, clicking A sends press Ctrl, press
                // Shift, tap A, release Shift, release Ctrl.
                for (int i = 0; i < pressedModifiers.size(); i++)
                {
                    int mod = ((JButtonVirtualKey) pressedModifiers.get(i)).getUSBKey();
                    mController.sendUSBKeyPress(mod);
                }

            }

            mController.sendUSBKeyPressThenRelease(key);

            if (pressedModifiers.size() > 0)
            {
                // Releases run in reverse of the press order.
                for (int i = pressedModifiers.size() - 1; i >= 0; i--)
                {
                    int mod = ((JButtonVirtualKey) pressedModifiers.get(i)).getUSBKey();
                    mController.sendUSBKeyRelease(mod);
                }

                // Latching lasts for one key: after one ordinary key, all modifier buttons are
                // unpressed and the list is emptied.
                releaseModifierKeys();
            }

        }
    }

    /**
     * Clears the pressed look of each latched modifier, unpressing the whole group for Shift, Alt
     * or Ctrl, then empties pressedModifiers. It sends no key events; the caller has already sent
     * the releases.
     */
    private void releaseModifierKeys()
    {
        JButtonVirtualKey button;
        if (pressedModifiers.size() > 0)
        {
            for (int i = 0; i < pressedModifiers.size(); i++)
            {
                button = (JButtonVirtualKey) pressedModifiers.get(i);

                if (button.isShiftModifier())
                {
                    // Unselect all shift buttons
                    for (int j = 0; j < shiftButtons.size(); j++)
                    {
                        button = (JButtonVirtualKey) shiftButtons.get(j);
                        button.setKeyPressed(false);
                    }

                }
                else if (button.isAltModifier())
                {
                    for (int j = 0; j < altButtons.size(); j++)
                    {
                        button = (JButtonVirtualKey) altButtons.get(j);
                        button.setKeyPressed(false);
                    }
                }
                else if (button.isCtrlModifier())
                {
                    for (int j = 0; j < ctrlButtons.size(); j++)
                    {
                        button = (JButtonVirtualKey) ctrlButtons.get(j);
                        button.setKeyPressed(false);

                    }
                }
                else if (button.isModifierKey())
                {
                    button.setKeyPressed(false);
                }
            }

            pressedModifiers.clear();
        }
    }

    /**
     * Builds the cursor block in pnlCursor and is called from the queued rebuild in loadKeys, so
     * it runs on the event thread. Unlike the main block, its data has no title row, so row i uses
     * usbCodes[i][j] directly.
     */
    private void loadCursorKeypad(String langCode)
    {
        final String[][][] keyboardData = keyboardInfo.getCursorKeyboardData(langCode);

        final int[][] usbCodes = keyboardInfo.getCursorPadUSBData();

        pnlCursor.removeAll();
        pnlCursor.repaint();

        JButtonVirtualKey button;

        // Cursor keys are 72 wide with a 75-pixel advance; rows 0, 3 and 4 are 40 high and the
        // others 42.
        int startX = 0, startY = 0,
                incrementY = 42;
        int defaultX = 72;
        int defaultIncrementX = defaultX + 3;
        int incrementX = startX;


        for (int i = 0; i < keyboardData.length; i++)
        {
            String[][] row = keyboardData[i];
            // Get the labels related to each row
            startX = 0;
            incrementX = startX;

            if (i == 0 || i == 3 || i == 4)
            {
                incrementY = 42 - 2;
            }
            else
            {
                incrementY = 42;
            }

            // Rows sit at fixed heights rather than stacking: row 0 at y 0, row 1 at 50, row 2
            // directly after row 1 at 94, row 3 at 185 shifted right by one key to x 75, and row 4
            // at 228.
            switch (i)
            {
                case 1:
                    startY = 50;
                    break;
                case 3:
                    startY = 185;
                    startX = 75;
                    break;
                case 4:
                    startY = 228;
                    break;
                default:
                    break;

            }

            for (int j = 0; j < row.length; j++)
            {
                String[] keyText = row[j];

                button = new JButtonVirtualKey();
                JLabel lblKey = null;

                // One string puts that label at the top; two strings put the first on top and
                // place the second lower down, as chosen below.
                switch (keyText.length)
                {
                    default: // The key has no slash

                        lblKey = new JLabel(keyText[0]);
                        setLabelFont(lblKey);
                        break;
                    case 2: // The key has a slash
                        JLabel lblTop = new JLabel(keyText[0]);
                        setLabelFont(lblTop);
                        button.add(BorderLayout.NORTH, lblTop);

                        lblKey = new JLabel(keyText[1]);
                        setLabelFont(lblKey);

                }

                button.setBounds(startX, startY, defaultX, incrementY);
                // The next key is placed from the row's running offset, not from the row start
                incrementX += defaultIncrementX;
                // In row 4, for example, the keys land at x 0, 75, 150 and so on.
                startX = incrementX;
                button.addActionListener(new java.awt.event.ActionListener()
                {

                    public void actionPerformed(ActionEvent evt)
                    {
                        jButtonVirtualKey_actionPerformed(evt);
                    }
                });


                // In row 4 the second key's label goes to the bottom edge and the third key's to
                // the right edge; other keys there keep theirs at the top.
                if (i == 4)
                {

                    switch (j)
                    {
                        case 1:
                            button.add(BorderLayout.PAGE_END, lblKey);
                            break;
                        case 2:
                            button.add(BorderLayout.LINE_END, lblKey);
                            break;
                        default:
                            button.add(BorderLayout.NORTH, lblKey);


                    }
                }
                else
                {
                    // Outside row 4, the second label of a two-string key goes to the bottom in
                    // row 0 and to the center in other rows.
                    if (keyText.length == 2)
                    {
                        if (i == 0)
                        {
                            button.add(BorderLayout.SOUTH, lblKey);
                        }
                        else
                        {
                            button.add(BorderLayout.CENTER, lblKey);
                        }
                    }
                    else
                    {
                        button.add(BorderLayout.NORTH, lblKey);
                    }
                }

                button.setUSBKey(usbCodes[i][j]);
                // Lock keys in the cursor block start with the Scroll Lock state.
                if (button.isLEDKey())
                {
                    ledButtons.add(button);
                    button.setLEDKeyStatusOn(uiSession.isScrollLockOn());
                }
                pnlCursor.add(button);
            }
            startY += incrementY + 2;

        }
    }

    /**
     * Builds the number pad in pnlNum from its own data and USB tables, indexed directly by row
     * and column. Keys are 60 wide and 42 high with 2-pixel gaps. The fourth column is 45 wide
     * and, in rows 1 and 3, 86 high. The first key of row 4 is 122 wide. It is called from the
     * loadKeys rebuild and directly from the check-box handler.
     */
    private void loadNumKeypad(String langCode)
    {
        final String[][][] keyboardData = keyboardInfo.getNumKeyboardData(langCode);

        final int[][] usbCodes = keyboardInfo.getNumPadUSBData();

        pnlNum.removeAll();
        pnlNum.repaint();

        JButtonVirtualKey button;

        int incrementX = 0, incrementY = 0,
                startX = 0, startY = 0;
        int defaultIncrementY = 42;
        int defaultIncrementX = 60;

        for (int i = 0; i < keyboardData.length; i++)
        {
            startX = 0;
            String[][] row = keyboardData[i];

            for (int j = 0; j < row.length; j++)
            {
                String[] keyText = row[j];
                // Example: the key at row 1, column 3 starts at y 44 and is 42 * 2 + 2 = 86 high,
                // ending at 130, level with the bottom of row 2's keys since rows are 44 apart.
                if (j == 3)
                {
                    if (i == 1 || i == 3)
                    {
                        incrementY = (defaultIncrementY * 2) + 2;
                    }
                    else
                    {
                        incrementY = defaultIncrementY;
                    }

                    incrementX = 45;
                }
                else if ((i == 4) && (j == 0))
                {

                    incrementY = defaultIncrementY;
                    // 60 * 2 + 2 = 122 matches two 60-wide keys plus the 2-pixel gap between them.
                    incrementX = defaultIncrementX * 2 + 2;
                }
                else
                {
                    incrementY = defaultIncrementY;
                    incrementX = defaultIncrementX;
                }


                button = null;

                JLabel lblKey;
                JLabel lblBottom;

                // Only one- and two-string entries produce a button; entries of other lengths
                // leave button null and are skipped, while their column still counts in the USB
                // index.
                switch (keyText.length)
                {
                    case 1: // The key has no slash

                        lblKey = new JLabel(keyText[0]);
                        setLabelFont(lblKey);

                        button = new JButtonVirtualKey();
                        button.setBounds(startX, startY, incrementX, incrementY);
                        startX += incrementX + 2;
                        button.add(BorderLayout.NORTH, lblKey);

                        break;
                    case 2: // The key has a slash
                        JLabel lblTop = new JLabel(keyText[0]);
                        setLabelFont(lblTop);

                        lblBottom = new JLabel(keyText[1]);
                        setLabelFont(lblBottom);

                        button = new JButtonVirtualKey();
                        button.setBounds(startX, startY, incrementX, incrementY);
                        startX += incrementX + 2;
                        button.add(BorderLayout.NORTH, lblTop);

                        // The key at row 3, column 3 centers its second label instead of putting
                        // it at the bottom.
                        if (i == 3 && j == 3)
                        {
                            button.add(BorderLayout.CENTER, lblBottom);
                        }
                        else
                        {
                            button.add(BorderLayout.SOUTH, lblBottom);
                        }

                        break;
                }

                if (button != null)
                {
                    button.addActionListener(new java.awt.event.ActionListener()
                    {

                        public void actionPerformed(ActionEvent evt)
                        {
                            jButtonVirtualKey_actionPerformed(evt);
                        }
                    });

                    button.setUSBKey(usbCodes[i][j]);
                    // Number-pad lock keys start with the Num Lock state.
                    if (button.isLEDKey())
                    {
                        ledButtons.add(button);
                        button.setLEDKeyStatusOn(uiSession.isNumLockOn());
                    }

                    pnlNum.add(button);
                }
            }

            // Rows are spaced evenly, independent of double-height keys
            startY += defaultIncrementY + 2;

        }
    }

    /**
     * Gives each tracked lock key the state that matches its kind; buttons that are neither Caps,
     * Scroll nor Num Lock are left alone.
     */
    protected void setLEDKeyStatus(boolean bCapsLockOn, boolean bScrollLockOn, boolean bNumLockOn)
    {
        for (int i = 0; i < ledButtons.size(); i++)
        {
            JButtonVirtualKey btn = (JButtonVirtualKey) ledButtons.get(i);
            if (btn.isCapsLock())
            {
                btn.setLEDKeyStatusOn(bCapsLockOn);
            }
            else if (btn.isScrollLock())
            {
                btn.setLEDKeyStatusOn(bScrollLockOn);
            }
            else if (btn.isNumLock())
            {
                btn.setLEDKeyStatusOn(bNumLockOn);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        lblKeyboardName = new javax.swing.JLabel();
        sepTop = new javax.swing.JSeparator();
        sepBottom = new javax.swing.JSeparator();
        btnClose = new javax.swing.JButton();
        lblKeyboardType = new javax.swing.JLabel();
        cboLanguage = new javax.swing.JComboBox();
        pnlKeyboard = new javax.swing.JPanel();
        pnlMainKeys = new javax.swing.JPanel();
        pnlCursor = new javax.swing.JPanel();
        pnlNum = new javax.swing.JPanel();
        chkNumPad = new javax.swing.JCheckBox();

        setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // The panel and every sub-panel use null layouts, so each child is positioned by its
        // setBounds call; setPanelSize later resizes some of these when the number pad is toggled.
        setLayout(null);

        lblKeyboardName.setText("jLabel1");
        add(lblKeyboardName);
        lblKeyboardName.setBounds(810, 10, 30, 14);
        add(sepTop);
        sepTop.setBounds(10, 42, 1240, 10);
        add(sepBottom);
        sepBottom.setBounds(10, 340, 1250, 10);

        btnClose.setText("Close");
        btnClose.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnCloseActionPerformed(evt);
            }
        });
        add(btnClose);
        btnClose.setBounds(800, 350, 80, 23);

        lblKeyboardType.setText("Keyboard Type");
        add(lblKeyboardType);
        lblKeyboardType.setBounds(20, 10, 110, 14);

        // Placeholder entries; the constructor swaps in langComboBoxModel. The action listener is
        // attached after this model is set, so the placeholder selection fires no event.
        cboLanguage.setModel(new javax.swing.DefaultComboBoxModel(new String[]
                {
                    "Item 1", "Item 2", "Item 3", "Item 4"
                }));
        cboLanguage.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cboLanguageActionPerformed(evt);
            }
        });
        add(cboLanguage);
        cboLanguage.setBounds(150, 10, 260, 20);

        // pnlKeyboard holds the three key blocks side by side: main keys at x 0, cursor keys at
        // 725, and the number pad at 957, 50 pixels lower.
        pnlKeyboard.setBackground(new java.awt.Color(255, 255, 255));
        pnlKeyboard.setLayout(null);

        pnlMainKeys.setBackground(new java.awt.Color(255, 255, 255));
        pnlMainKeys.setFont(new java.awt.Font("Tahoma", 0, 8)); // NOI18N
        pnlMainKeys.setLayout(null);
        pnlKeyboard.add(pnlMainKeys);
        pnlMainKeys.setBounds(0, 0, 710, 270);

        pnlCursor.setBackground(new java.awt.Color(255, 255, 255));
        pnlCursor.setPreferredSize(new java.awt.Dimension(225, 270));
        pnlCursor.setLayout(null);
        pnlKeyboard.add(pnlCursor);
        pnlCursor.setBounds(725, 0, 225, 270);

        pnlNum.setBackground(new java.awt.Color(255, 255, 255));
        pnlNum.setLayout(null);
        pnlKeyboard.add(pnlNum);
        pnlNum.setBounds(957, 50, 300, 220);

        add(pnlKeyboard);
        pnlKeyboard.setBounds(10, 60, 1270, 270);

        chkNumPad.setText("Display Number Pad");
        chkNumPad.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                chkNumPadActionPerformed(evt);
            }
        });
        add(chkNumPad);
        chkNumPad.setBounds(500, 10, 190, 23);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reloads the keyboard only when the selected code differs, ignoring case, from the loaded
     * one, so selecting the current entry again does nothing.
     */
    private void cboLanguageActionPerformed(java.awt.event.ActionEvent evt) // GEN-FIRST:event_cboLanguageActionPerformed
    {
        // Get the selected Item
        Item selectedItem = (Item) cboLanguage.getSelectedItem();

        if (selectedLangCode == null || !selectedLangCode.equalsIgnoreCase(selectedItem.getId()))
        {
            selectedLangCode = selectedItem.getId();

            loadKeys(selectedItem.getId());
        }
    }// GEN-LAST:event_cboLanguageActionPerformed

    /**
     * Sizes the surrounding components for the number pad. With it shown, the separators and key
     * area grow by 243 pixels to 1192, the close button moves 245 to the right, and the dialog
     * grows from 980 to 1220 wide. Both cases keep a 450 height and put the button at y 360.
     */
    private void setPanelSize()
    {

        if (chkNumPad.isSelected())
        {
            pnlNum.setVisible(true);
            sepTop.setSize(949 + 243, 10);

            sepBottom.setSize(949 + 243, 10);
            pnlKeyboard.setSize(949 + 243, 270);
            btnClose.setLocation(855 + 245, 360);
            mController.setDialogSize(980 + 240, 450);
        }
        else
        {
            sepTop.setSize(949, 10);
            sepBottom.setSize(949, 10);
            pnlKeyboard.setSize(949, 270);
            btnClose.setLocation(855, 360);
            pnlNum.setVisible(false);
            mController.setDialogSize(980, 450);

        }
    }

    /**
     * Persists the new choice and resizes, then builds the number pad for the current layout
     * directly, rather than queueing it as loadKeys does.
     */
    private void chkNumPadActionPerformed(java.awt.event.ActionEvent evt) // GEN-FIRST:event_chkNumPadActionPerformed
    {
        bNumPadCanDisplay = chkNumPad.isSelected();
        PropertyManager.setSilentProperty("ENABLE_ONSCREEN_NUMPAD", bNumPadCanDisplay);

        setPanelSize();

        if (chkNumPad.isSelected())
        {
            loadNumKeypad(selectedLangCode);
        }
        else
        {
            // When the pad is hidden, Num Lock buttons found in ledButtons are removed, so that
            // setLEDKeyStatus stops updating keys that are no longer shown.
            for (int i = 0; i < ledButtons.size(); i++)
            {
                JButtonVirtualKey button = (JButtonVirtualKey) ledButtons.get(i);
                if (button.isNumLock())
                {
                    ledButtons.remove(button);
                }
            }
        }
    }// GEN-LAST:event_chkNumPadActionPerformed

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) // GEN-FIRST:event_btnCloseActionPerformed
    {// GEN-HEADEREND:event_btnCloseActionPerformed
        // Closing is delegated to the controller's closeDialog.
        mController.closeDialog();
    }//GEN-LAST:event_btnCloseActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnClose;
    private javax.swing.JComboBox cboLanguage;
    private javax.swing.JCheckBox chkNumPad;
    private javax.swing.JLabel lblKeyboardName;
    private javax.swing.JLabel lblKeyboardType;
    private javax.swing.JPanel pnlCursor;
    private javax.swing.JPanel pnlKeyboard;
    private javax.swing.JPanel pnlMainKeys;
    private javax.swing.JPanel pnlNum;
    private javax.swing.JSeparator sepBottom;
    private javax.swing.JSeparator sepTop;
    // End of variables declaration//GEN-END:variables

    class Item
    {

        /**
         * id is the layout code passed to loadKeys; description is the localized name shown in the
         * list, since toString returns it and the default renderer displays toString.
         */
        private String id;
        private String description;

        public Item(String id, String description)
        {
            this.id = id;
            this.description = description;
        }

        public String getId()
        {
            return id;
        }

        public String getDescription()
        {
            return description;
        }

        @Override
        public String toString()
        {
            return description;
        }
    }
    // This is the renderer for the ComboBox item

    class ItemRenderer extends BasicComboBoxRenderer
    {

        /**
         * Shows each list entry's description in upper case; for index -1, which Swing uses when
         * painting the closed combo box's current value, it shows the layout code instead.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value != null)
            {
                setText(((Item) value).getDescription().toUpperCase());
            }

            if (index == -1)
            {
                Item item = (Item) value;
                setText("" + item.getId());
            }

            return this;
        }
    }
}

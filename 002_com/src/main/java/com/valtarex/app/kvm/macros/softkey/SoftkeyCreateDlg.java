/*
 * Modal dialog that records a key sequence such as "Ctrl + Alt + Delete" as a softkey. Key presses
 * in the text field go through processKeys and displayInfo into updateDisplayString. So do the
 * Backspace and Tab buttons, or the combo box with Add when CAPABILITY_MACRO_DLG_DROPDOWN is
 * ENABLE. updateDisplayString appends a key name to softkey, enforces keylimit and, unless
 * allowDup is set, rejects repeats. Create is enabled once a part exists. Create or Cancel sets
 * softkeyCreated, then hides and disposes the dialog, and the caller reads isSoftkeyCreated and
 * getSoftKey. Closing the window clears the sequence and the field.
 */
package com.valtarex.app.kvm.macros.softkey;

import com.valtarex.app.ViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SoftkeyCreateDlg extends JDialog {
    private final static String TRACE_CONTEXT = "SoftkeyCreateDlg";
    private ViewerMainController controller;
    /**
     * The sequence as shown to the user, with parts joined by " + ". It is both the text put into
     * the field and the value getSoftKey returns.
     */
    private StringBuilder softkey = new StringBuilder();
    /**
     * The localized Backspace and Tab captions, loaded in initCustom; the buttons and the combo
     * box append these same strings as key names.
     */
    private String strBackspace = "";
    private String strTab = "";
    /**
     * Number of parts in softkey. updateDisplayString increments it and processBackSpaceKey
     * decrements it; Create is disabled when it reaches zero.
     */
    private int keyCount = 0;
    private boolean softkeyCreated = false;
    /**
     * Maximum number of parts; the constructor replaces this default with MAX_CUSTOM_MACRO_NUM,
     * which also defaults to 4.
     */
    private int keylimit = 4;
    /**
     * When false, a key whose name already appears in the sequence (compared case-insensitively)
     * is not added again.
     */
    boolean allowDup = false;
    private String strPrintScreen = "";
    private String strWindow = "";
    JRadioButton jRadioButtonLocal = new JRadioButton();
    JRadioButton jRadioButtonGlobal = new JRadioButton();
    JPanel jPanelMacroType = new JPanel();
    JPanel jPanelMacroName = new JPanel();
    private TitledBorder titledBorder1;
    private TitledBorder titledBorder2;
    private ButtonGroup buttonGroup = new ButtonGroup();
    private JComboBox keyLangCombo = new JComboBox();
    private JPanel panelLangType = new JPanel();

    public SoftkeyCreateDlg(ViewerMainController controller) {
        // Modal, and owned by the controller's main frame; initCustom later copies that owner's
        // icon.
        super(controller.getMainFrame(), true);
        initComponents();
        this.controller = controller;
        // center
        setLocationRelativeTo(getParent());
        // Must run after initComponents, because it sets text and models on the components created
        // there.
        initCustom();
        this.keylimit = PropertyManager.getIntProperty(
                "MAX_CUSTOM_MACRO_NUM", 4);
    }

    /**
     * Builds a GridBag layout: four labels in rows 0-3, the text field in row 4 and the buttons in
     * row 5. The placeholder texts set here are replaced in initCustom.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTextField1 = new JTextField();
        jButtonBackspace = new JButton();
        jButtonTab = new JButton();
        jButtonAdd = new JButton();
        jButtonCreate = new JButton();
        jButtonCancel = new JButton();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jComboBox1 = new JComboBox();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }

            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        getContentPane().setLayout(new GridBagLayout());

        jLabel1.setText("jLabel1");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(jLabel1, gridBagConstraints);

        jLabel2.setText("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        getContentPane().add(jLabel2, gridBagConstraints);

        // All three key events go to processKeys with a type code, so the field never edits
        // itself; its text is only set from softkey.
        jTextField1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTextField1KeyPressed(evt);
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
                jTextField1KeyReleased(evt);
            }

            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextField1KeyTyped(evt);
            }

        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 10, 5);
        getContentPane().add(jTextField1, gridBagConstraints);

        // The dropdown capability decides which row-5 controls exist: the combo box with Add, or
        // Backspace with Tab. initCustom checks the same property again for jLabel4.
        String capDlgDropDown = PropertyManager
                .getStringProperty("CAPABILITY_MACRO_DLG_DROPDOWN");
        if (capDlgDropDown != null
                && capDlgDropDown.equalsIgnoreCase("ENABLE")) {
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = 5;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(0, 5, 5, 5);
            getContentPane().add(jComboBox1, gridBagConstraints);

            jButtonAdd.setText("Add");
            jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jButtonAddActionPerformed(evt);
                }
            });
            // Row-5 controls have no gridx, so they are placed left to right in the order they are
            // added. The weightx of 1.0 on Add (or Tab) takes the spare width and pushes Create
            // and Cancel to the right.
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = 5;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(0, 5, 5, 5);
            getContentPane().add(jButtonAdd, gridBagConstraints);
        } else {
            jButtonBackspace.setText("Backspace");
            jButtonBackspace
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            jButtonBackspaceActionPerformed(evt);
                        }
                    });

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = 5;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(0, 5, 5, 5);
            getContentPane().add(jButtonBackspace, gridBagConstraints);

            jButtonTab.setText("Tab");
            jButtonTab.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jButtonTabActionPerformed(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = 5;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(0, 5, 5, 5);
            getContentPane().add(jButtonTab, gridBagConstraints);
        }

        jButtonCreate.setText("Create");
        jButtonCreate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCreateActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        getContentPane().add(jButtonCreate, gridBagConstraints);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        getContentPane().add(jButtonCancel, gridBagConstraints);

        jLabel3.setText("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        getContentPane().add(jLabel3, gridBagConstraints);

        jLabel4.setText("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        getContentPane().add(jLabel4, gridBagConstraints);

        pack();
    }

    /**
     * Records that no softkey was made; dispose then fires windowClosed, whose handler empties
     * softkey.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        softkeyCreated = false;
        setVisible(false);
        dispose();
    }

    /**
     * Signals success to the caller through isSoftkeyCreated. The following dispose also fires
     * windowClosed, whose handler resets softkey and the field.
     */
    private void jButtonCreateActionPerformed(ActionEvent evt) {
        softkeyCreated = true;
        setVisible(false);
        dispose();
    }

    /**
     * Adds Tab as a part, because processKeys never records the Tab key itself. Focus returns to
     * the field so the next key press is captured.
     */
    private void jButtonTabActionPerformed(ActionEvent evt) {
        updateDisplayString(strTab);
        jTextField1.grabFocus();
    }

    /**
     * Appends Backspace as a key of the sequence. This differs from pressing Backspace in the
     * field, which removes the last part instead.
     */
    private void jButtonBackspaceActionPerformed(ActionEvent evt) {
        updateDisplayString(strBackspace);
        jTextField1.grabFocus();
    }

    /**
     * Appends the name currently selected in the combo box list built in initCustom.
     */
    private void jButtonAddActionPerformed(ActionEvent evt) {
        updateDisplayString(jComboBox1.getSelectedItem().toString());
        jTextField1.grabFocus();
    }

    private void jTextField1KeyPressed(KeyEvent evt) {
        processKeys(evt, 0);
    }

    private void jTextField1KeyReleased(KeyEvent evt) {
        processKeys(evt, 1);

    }

    private void jTextField1KeyTyped(KeyEvent evt) {
        processKeys(evt, 2);

    }

    private void formWindowActivated(WindowEvent evt) {
        // keyCount is reset on activation only when softkey is empty, so it keeps matching a
        // sequence kept across reactivation.
        if (softkey.length() == 0) {
            this.keyCount = 0;
        }
        jTextField1.grabFocus();
    }

    /**
     * keyCount is left unchanged here; formWindowActivated resets it on the next activation
     * because softkey is now empty.
     */
    private void formWindowClosed(WindowEvent evt) {
        softkey = new StringBuilder();
        jTextField1.setText("");
    }

    /**
     * Runs once from the constructor. It sets the size, localized texts and the combo list on the
     * components built by initComponents.
     */
    private void initCustom() {
        Dimension d = new Dimension(650, 200);
        setMinimumSize(d);
        setPreferredSize(d);
        setResizable(true);

        jLabel1.setText(AppResourceManager.get("Softkey_DlgCreate_Label1"));
        jLabel2.setText(AppResourceManager.get("Softkey_DlgCreate_Label2"));
        jLabel3.setText(AppResourceManager.get("Softkey_DlgCreate_Label3"));
        jLabel5.setText(AppResourceManager.get("Softkey_DlgCreate_Label5"));

        // Takes the icon of the owner, which is the main frame passed to super.
        setIconImage(((Frame) getOwner()).getIconImage());

        String capDlgDropDown = PropertyManager
                .getStringProperty("CAPABILITY_MACRO_DLG_DROPDOWN");
        if (capDlgDropDown != null
                && capDlgDropDown.equalsIgnoreCase("ENABLE")) {
            // In dropdown mode the fourth label is left blank.
            jLabel4.setText("");
        } else {
            jLabel4.setText(AppResourceManager.get("Softkey_DlgCreate_Label4"));
        }

        setTitle(AppResourceManager.get("Softkey_DlgCreate_Title"));
        jButtonBackspace.setText(AppResourceManager
                .get("Softkey_DlgCreate_Backspace"));
        jButtonTab.setText(AppResourceManager.get("Softkey_DlgCreate_Tab"));
        jButtonAdd.setText(AppResourceManager.get("Softkey_DlgCreate_Add"));
        jButtonCreate.setText(AppResourceManager
                .get("Softkey_DlgCreate_Create"));
        // Create stays disabled until updateDisplayString adds the first part.
        jButtonCreate.setEnabled(false);
        jButtonCancel.setText(AppResourceManager
                .get("Softkey_DlgCreate_Cancel"));

        // These captions double as key names, so the text shown on the buttons and in the combo
        // box is exactly what gets recorded.
        strBackspace = AppResourceManager.get("Softkey_DlgCreate_Backspace");
        strTab = AppResourceManager.get("Softkey_DlgCreate_Tab");
        strPrintScreen = AppResourceManager
                .get("Softkey_DlgCreate_PrintScreen");
        strWindow = AppResourceManager.get("Softkey_DlgCreate_Windows");

        softkey = new StringBuilder();
        jTextField1.setText("");

        // Names offered by the combo box; the four localized entries come from the strings loaded
        // just above.
        String[] keyVal = { strBackspace, strPrintScreen, strTab, "F1", "F2",
                "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12",
                strWindow };

        comboModel = new DefaultComboBoxModel(keyVal);
        jComboBox1.setModel(comboModel);
    }

    private DefaultComboBoxModel comboModel;
    private JButton jButtonBackspace;
    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonCreate;
    private JButton jButtonTab;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JTextField jTextField1;
    private JComboBox jComboBox1;

    /**
     * Does nothing once keyCount has reached keylimit. Example with keylimit 4 and softkey "Ctrl +
     * Alt": adding "Delete" builds " + Delete", finds no equal part, and gives "Ctrl + Alt +
     * Delete" with keyCount 3. Adding "alt" is rejected, because the part " Alt" trims to a
     * case-insensitive match.
     */
    private void updateDisplayString(String macroStr) {
        if (keyCount < keylimit) {
            StringBuilder tmpStr = new StringBuilder();

            // the first part does not have the + sign
            if (softkey.length() > 0) {
                tmpStr.append(" + ");
            }

            tmpStr.append(macroStr);
            String displayStr = tmpStr.toString();

            if (allowDup) {
                softkey.append(displayStr);
                keyCount++;
            } else {
                // may not want duplicates, check to see if they are all the
                // same key
                String key_delim = "\\+";
                boolean key_match = false;

                if (softkey.length() > 0) {
                    // Splitting on "+" and trimming yields the bare names; for example, "Ctrl +
                    // Alt" gives "Ctrl" and "Alt".
                    String arr[] = softkey.toString().split(key_delim);

                    for (int i = 0; i < arr.length; i++) {
                        if (arr[i].trim().equalsIgnoreCase(macroStr)) {
                            key_match = true;
                        }
                    }
                }

                // Only append if its not duplicate;
                if (!key_match) {
                    softkey.append(displayStr);
                    keyCount++;
                }
            }

            // The field is refreshed even when a duplicate was rejected. The caret moves to the
            // end and Create becomes usable.
            if (keyCount > 0) {
                jTextField1.setText(softkey.toString());
                jTextField1.setCaretPosition(softkey.length());
                jButtonCreate.setEnabled(true);
            }
        }
    }

    // type: 0 - key pressed, 1 - key released, 2 - key typed
    private void processKeys(java.awt.event.KeyEvent evt, int type) {
        // Back_Space Button - 8 : Tab Buttn - 9
        if (type == 0) {
            // On press, Backspace edits the sequence instead of being recorded.
            if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                processBackSpaceKey(evt, type);
                evt.consume();
            }
            else if (evt.getKeyCode() != KeyEvent.VK_TAB) {
                displayInfo(evt, type);
                evt.consume();
            }
        } else if (type == 1) {
            // the print screen key (154) is handled on release
            if (evt.getKeyCode() == 154) {
                displayInfo(evt, type);
                evt.consume();
            }
            else {
                evt.consume();
            }
        } else {
            // Typed events are consumed, so characters never get inserted into the field directly.
            evt.consume();
        }
    }

    // Removes the last key from the sequence when backspace is pressed
    private void processBackSpaceKey(KeyEvent evt, int type) {
        String macroStr;
        int backSpaceIndex;
        if (type == 0) {
            // Cuts softkey just after the leading space of the last separator, then trims. For
            // "Ctrl + Alt" the index is 4, 10-4 > 1, and substring(0,5) "Ctrl " trims to "Ctrl".
            // For the single part "Ctrl" the index is -1 and the substring is empty, so keyCount
            // drops to 0 and Create is disabled. For an empty softkey, 0+1 is not > 1, so nothing
            // changes.
            backSpaceIndex = softkey.lastIndexOf(" + ");
            if (softkey.length() - backSpaceIndex > 1) {
                macroStr = softkey.substring(0, backSpaceIndex + 1);
                softkey = new StringBuilder(macroStr.trim());
                jTextField1.setText(softkey.toString());
                this.keyCount--;
                if (this.keyCount <= 0) {
                    jButtonCreate.setEnabled(false);
                }
            }
        }

    }

    // Builds the display name of the key, including its location, and adds it
    private void displayInfo(java.awt.event.KeyEvent evt, int type) {
        int keyCode = evt.getKeyCode();
        int keyLocation = evt.getKeyLocation();
        StringBuilder keystroke = new StringBuilder();
        // getKeyText supplies the name of the key; the comma, and the minus key on Mac, are then
        // replaced by words.
        keystroke.append(KeyEvent.getKeyText(keyCode));
        if (keystroke.toString() != null && keystroke.toString().equals(",")) {
            keystroke = new StringBuilder("Comma");
        }
        if (keyCode == KeyEvent.VK_MINUS && OS.isMacIntosh())
            keystroke = new StringBuilder("Minus");
        // Locations 2 and 3 are KeyEvent.KEY_LOCATION_LEFT and KEY_LOCATION_RIGHT, so a left Shift
        // is recorded as "Shift (Left)".
        if (keyLocation == 2)
            keystroke.append(" (Left)");
        else if (keyLocation == 3)
            keystroke.append(" (Right)");
        Trace.logInfo(TRACE_CONTEXT, "displayInfo:: keyString" + keystroke.toString()
                + " keyCode::" + keyCode);
        updateDisplayString(keystroke.toString());
    }

    /**
     * Returns the sequence as displayed, for example "Ctrl + Alt + Delete"; it is empty once
     * formWindowClosed has run.
     */
    public String getSoftKey() {
        return softkey.toString();
    }

    /**
     * True after Create; false after Cancel or when neither button was used.
     */
    public boolean isSoftkeyCreated() {
        return softkeyCreated;
    }

}

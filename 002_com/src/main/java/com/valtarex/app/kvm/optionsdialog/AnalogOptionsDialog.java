/*
 * Builds and runs a Swing dialog for analog session options: a mouse acceleration mode, keyboard
 * pass-through, the menu activation key and the toolbar hide delay, plus OK, Cancel and Apply
 * buttons whose actions come from the controller. The radio buttons, the check box and the hide
 * delay spinner each write a view property to the controller through setViewProperty. The
 * controller's property change events come back through propertyChange to update the widgets.
 * refreshProperties loads every widget from the controller, and the hide delay is stored in
 * milliseconds but shown in whole seconds.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.util.USBKeyCap;
import com.valtarex.kvm.properties.KVMProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogOptionsDialog extends javax.swing.JDialog implements PropertyChangeListener {
    /**
     * Supplies the button actions and the property values, receives every setViewProperty write,
     * and has this dialog registered as one of its property change listeners.
     */
    protected DigitalOptionsDialogController m_controller;
    /**
     * Holds the hide delay in seconds, bounded by the min and max properties; refreshProperties
     * also reads its minimum, and ChangeListenerImpl uses it to check an event's source.
     */
    protected SpinnerNumberModel m_hideDelayModel;
    /**
     * True only while ChangeListenerImpl is pushing the spinner value to the controller, and false
     * again once that call returns.
     */
    protected boolean m_ignorePropertyChanged = false;

    /**
     * The order matters here, because initComponents creates the buttons, combo box and spinner
     * that the later steps wire to the controller.
     */
    public AnalogOptionsDialog(DigitalOptionsDialogController controller, java.awt.Frame parent, boolean modal) {
        super(parent, modal);

        m_controller = controller;

        initComponents();

        m_okButton.setAction(m_controller.getOKAction());
        m_cancelButton.setAction(m_controller.getCancelAction());
        m_applyButton.setAction(m_controller.getApplyAction());

        // Without this registration, changes the controller reports would never reach
        // propertyChange, and the widgets would go stale while the dialog is open.
        m_controller.addPropertyChangeListener(this);

        // Makes the Enter key trigger the OK action.
        getRootPane().setDefaultButton(m_okButton);

        int[] menuActivationKeys = controller.getValidMenuActivationKeys();
        String[] menuActivationKeysText = new String[menuActivationKeys.length];
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();

        // Turns each valid key code into its display name, so the combo box holds names rather
        // than codes, and updateSelectedActivationKey must select by name for the same reason.
        for (int index = 0; index < menuActivationKeys.length; index++) {
            comboBoxModel.addElement(USBKeyCap.keyCodeToName(menuActivationKeys[index]));
        }

        // Replaces the placeholder items that initComponents put in the combo box.
        m_activationKeystrokeComboBox.setModel(comboBoxModel);

        // When the bound properties are absent, the spinner range falls back to 1 to 10 seconds.
        int minHideDelay = controller.getIntegerProperty("viewer_options_menu_hide_delay_min", new Integer(1)).intValue();
        int maxHideDelay = controller.getIntegerProperty("viewer_options_menu_hide_delay_max", new Integer(10)).intValue();
        // stored delay is in milliseconds, the spinner shows seconds
        int hideDelay = controller.getIntegerProperty("MENU_HIDE_DELAY", new Integer(minHideDelay)).intValue() / 1000;
        // Clamps into range, because SpinnerNumberModel rejects an initial value outside its
        // bounds. For example, 15000 ms gives 15 and is cut to 10. When MENU_HIDE_DELAY is absent,
        // the default is minHideDelay read as milliseconds, so 1 / 1000 gives 0, which is then
        // raised to 1. Integer division drops fractions, so 2500 ms shows as 2.
        if (hideDelay < minHideDelay) {
            hideDelay = minHideDelay;
        } else if (hideDelay > maxHideDelay) {
            hideDelay = maxHideDelay;
        }

        m_hideDelayModel = new SpinnerNumberModel(hideDelay, minHideDelay, maxHideDelay, 1);
        m_hideDelaySpinner.setModel(m_hideDelayModel);
        // From here on, every spinner change is written back to the controller in milliseconds.
        ChangeListenerImpl listener = new ChangeListenerImpl();
        m_hideDelayModel.addChangeListener(listener);
    }

    /**
     * Lays out three tabs (Mouse, General and Toolbar) in a tabbed pane at the center, with the
     * OK, Cancel and Apply buttons in a panel along the bottom. The texts come from
     * AppResourceManager, and pack sizes the dialog to fit.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        java.awt.GridBagConstraints gridBagConstraints;

        // Grouping the three radio buttons makes them mutually exclusive, so selecting one clears
        // the others.
        m_mouseAccelerationButtonGroup = new javax.swing.ButtonGroup();
        m_contentPanel = new javax.swing.JPanel();
        m_tabbedPanel = new javax.swing.JTabbedPane();
        m_mouseTabPanel = new javax.swing.JPanel();
        m_osListPanel = new javax.swing.JPanel();
        m_noneRadioButton = new javax.swing.JRadioButton();
        m_windowsRadioButton = new javax.swing.JRadioButton();
        m_linuxRadioButton = new javax.swing.JRadioButton();
        m_generalTabPanel = new javax.swing.JPanel();
        m_keyboardPassthroughPanel = new javax.swing.JPanel();
        m_passthroughCheckBox = new javax.swing.JCheckBox();
        m_passthroughNoteLabel = new javax.swing.JLabel();
        m_activationKeystrokePanel = new javax.swing.JPanel();
        m_activationKeystrokeComboBox = new javax.swing.JComboBox();
        m_toolbarTabPanel = new javax.swing.JPanel();
        m_hideDelayPanel = new javax.swing.JPanel();
        m_hideDelaySpinner = new javax.swing.JSpinner();
        m_hideDelayLabel = new javax.swing.JLabel();
        m_buttonPanel = new javax.swing.JPanel();
        m_okButton = new javax.swing.JButton();
        m_cancelButton = new javax.swing.JButton();
        m_applyButton = new javax.swing.JButton();
        // Closing the window disposes of it rather than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(AppResourceManager.getString("IDFF_SESSION_OPTIONS"));
        //set the dialog title
        m_contentPanel.setLayout(new java.awt.GridBagLayout());

        m_mouseTabPanel.setLayout(new java.awt.GridBagLayout());

        m_osListPanel.setLayout(new java.awt.GridBagLayout());

        m_osListPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(AppResourceManager.getString("IDFF_MOUSE_ACCELERATION")));
        m_mouseAccelerationButtonGroup.add(m_noneRadioButton);
        m_noneRadioButton.setText(AppResourceManager.getString("IDFF_NONE"));
        //set the "None" radio button text
        m_noneRadioButton.setToolTipText(AppResourceManager.getString("IDFF_NONE_TOOLTIP"));
        //set the ToolTip for the "None" radio button
        m_noneRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_noneRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        // REMAINDER ends the row, so each radio button sits on its own line.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        m_osListPanel.add(m_noneRadioButton, gridBagConstraints);

        m_mouseAccelerationButtonGroup.add(m_windowsRadioButton);
        m_windowsRadioButton.setText(AppResourceManager.getString("IDFF_WINDOWS"));
        //set the "Windows" radio button text 
        m_windowsRadioButton.setToolTipText(AppResourceManager.getString("IDFF_WINDOWS_TOOLTIP"));
        //set the ToolTip for the "Windows" radio button
        m_windowsRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_windowsRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 10);
        m_osListPanel.add(m_windowsRadioButton, gridBagConstraints);

        m_mouseAccelerationButtonGroup.add(m_linuxRadioButton);
        m_linuxRadioButton.setText(AppResourceManager.getString("IDFF_LINUX"));
        //set the "Linux" radio button text
        m_linuxRadioButton.setToolTipText(AppResourceManager.getString("IDFF_LINUX_TOOLTIP"));
        //set the ToolTip for the "Linux" radio button

        m_linuxRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_linuxRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // Giving the last button a vertical weight and a NORTH anchor sends the spare height below
        // it, which keeps the buttons packed at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 10);
        m_osListPanel.add(m_linuxRadioButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        m_mouseTabPanel.add(m_osListPanel, gridBagConstraints);

        m_tabbedPanel.addTab(AppResourceManager.getString("IDFF_MOUSE"), m_mouseTabPanel);
        //add the m_mouseTabPanel to the tabbed panel m_tabbedPanel

        m_generalTabPanel.setLayout(new java.awt.GridBagLayout());

        m_keyboardPassthroughPanel.setLayout(new java.awt.GridBagLayout());

        m_keyboardPassthroughPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
                AppResourceManager.getString("IDFF_KEYBOARD_PASS_THROUGH_MODE")));
        m_passthroughCheckBox.setText(AppResourceManager.getString("IDFF_PASS_ALL_KEYSTROKES_TO_TARGET"));
        //set the m_passthroughCheckBox text
        m_passthroughCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_passthroughCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        m_keyboardPassthroughPanel.add(m_passthroughCheckBox, gridBagConstraints);

        m_passthroughNoteLabel.setText(AppResourceManager.getString("IDFF_NOTE_IN_FULL_SCREEN"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 10);
        m_keyboardPassthroughPanel.add(m_passthroughNoteLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
        m_generalTabPanel.add(m_keyboardPassthroughPanel, gridBagConstraints);

        m_activationKeystrokePanel.setLayout(new java.awt.GridBagLayout());

        m_activationKeystrokePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
                AppResourceManager.getString("IDFF_MENU_ACTIVATION_KEYSTROKE")));
        // These placeholder items are replaced by the constructor with the real key names.
        m_activationKeystrokeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        m_activationKeystrokePanel.add(m_activationKeystrokeComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        m_generalTabPanel.add(m_activationKeystrokePanel, gridBagConstraints);

        m_tabbedPanel.addTab(AppResourceManager.getString("IDFF_GENERAL"), m_generalTabPanel);

        m_toolbarTabPanel.setLayout(new java.awt.GridBagLayout());

        m_hideDelayPanel.setLayout(new java.awt.GridBagLayout());

        m_hideDelayPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(AppResourceManager.getString("IDFF_TOOLBAR_HIDE_DELAY")));
        // Fixes the spinner at 50 by 20 so the layout cannot shrink it below a usable width.
        m_hideDelaySpinner.setMinimumSize(new java.awt.Dimension(50, 20));
        m_hideDelaySpinner.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_hideDelayPanel.add(m_hideDelaySpinner, gridBagConstraints);

        m_hideDelayLabel.setText(AppResourceManager.getString("IDFF_SECONDS"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_hideDelayPanel.add(m_hideDelayLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        m_toolbarTabPanel.add(m_hideDelayPanel, gridBagConstraints);

        m_tabbedPanel.addTab(AppResourceManager.getString("IDFF_TOOLBAR"), m_toolbarTabPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        m_contentPanel.add(m_tabbedPanel, gridBagConstraints);

        getContentPane().add(m_contentPanel, java.awt.BorderLayout.CENTER);

        m_buttonPanel.setLayout(new java.awt.GridBagLayout());

        m_okButton.setText(AppResourceManager.getString("IDFF_OK"));
        //set the m_okButton text
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_okButton, gridBagConstraints);


        m_cancelButton.setText(AppResourceManager.getString("IDFF_CANCEL"));
        //set the m_cancelButton text
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_cancelButton, gridBagConstraints);


        m_applyButton.setText(AppResourceManager.getString("IDFF_APPLY"));
        //set the m_applyButton text
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_applyButton, gridBagConstraints);

        getContentPane().add(m_buttonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    /**
     * Stores the check box state as a Boolean view property on the controller.
     */
    private void m_passthroughCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_m_passthroughCheckBoxActionPerformed
        m_controller.setViewProperty("PASSTHROUGH", m_passthroughCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
    }// GEN-LAST:event_m_passthroughCheckBoxActionPerformed

    /**
     * Each of the three radio handlers writes its own KVMProperties constant under "mouse_accel".
     */
    private void m_linuxRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_m_linuxRadioButtonActionPerformed
        m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_LINUX);
    }// GEN-LAST:event_m_linuxRadioButtonActionPerformed

    private void m_windowsRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_m_windowsRadioButtonActionPerformed
        m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_WINDOWS);
    }// GEN-LAST:event_m_windowsRadioButtonActionPerformed

    private void m_noneRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_m_noneRadioButtonActionPerformed
        m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_NONE);
    }// GEN-LAST:event_m_noneRadioButtonActionPerformed

    /**
     * Reloads every widget from the controller, and showDialog calls it before each showing.
     * setSelected does not fire action events, so the radio buttons and the check box are not
     * written back. The spinner is different: a changed value fires ChangeListenerImpl, which
     * writes MENU_HIDE_DELAY to the controller again. When the delay is absent, it defaults to the
     * spinner minimum times 1000. For example, 4500 ms shows as 4.
     */
    public void refreshProperties() {
        Integer mouseAccel = (Integer) m_controller.getIntegerProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_NONE);
        Boolean passthroughMode = (Boolean) m_controller.getBooleanProperty("PASSTHROUGH", Boolean.FALSE);
        Integer hideDelay = (Integer) m_controller.getIntegerProperty("MENU_HIDE_DELAY", new Integer(((Integer) m_hideDelayModel.getMinimum()).intValue() * 1000));

        setMouseAccelMode(mouseAccel);
        m_passthroughCheckBox.setSelected(passthroughMode.booleanValue());
        updateSelectedActivationKey();
        m_hideDelaySpinner.getModel().setValue(new Integer(hideDelay.intValue() / 1000));
    }

    /**
     * Only three property names are handled. "ACTIVATION_KEY" is matched ignoring case, while the
     * other two must match exactly. Any other name, including MENU_HIDE_DELAY, is ignored, so the
     * spinner is updated only through refreshProperties.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String eventProperty = evt.getPropertyName();

        if (eventProperty.equals("mouse_accel")) {
            setMouseAccelMode(((Integer) evt.getNewValue()).intValue());
        } else if (eventProperty.equals("PASSTHROUGH")) {
            m_passthroughCheckBox.setSelected(((Boolean) evt.getNewValue()).booleanValue());
        } else if (eventProperty.equalsIgnoreCase("ACTIVATION_KEY")) {
            updateSelectedActivationKey();
        }
    }

    /**
     * Any mode that matches none of the three constants falls back to selecting None.
     */
    void setMouseAccelMode(int mode) {
        if (mode == ((Integer) KVMProperties.PROP_MOUSE_ACCEL_NONE).intValue()) {
            m_noneRadioButton.setSelected(true);
        } else if (mode == ((Integer) KVMProperties.PROP_MOUSE_ACCEL_LINUX).intValue()) {
            m_linuxRadioButton.setSelected(true);
        } else if (mode == ((Integer) KVMProperties.PROP_MOUSE_ACCEL_WINDOWS).intValue()) {
            m_windowsRadioButton.setSelected(true);
        } else {
            m_noneRadioButton.setSelected(true);
        }
    }

    /**
     * Reads the key code, defaulting to 0, turns it into a name, and selects the combo box entry
     * that equals that name.
     */
    public void updateSelectedActivationKey() {
        int activationKey = m_controller.getIntegerProperty("ACTIVATION_KEY", new Integer(0)).intValue();
        String keyName = USBKeyCap.keyCodeToName(activationKey);
        m_activationKeystrokeComboBox.getModel().setSelectedItem(keyName);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup m_mouseAccelerationButtonGroup;
    private javax.swing.JPanel m_osListPanel;
    private javax.swing.JPanel m_toolbarTabPanel;
    private javax.swing.JPanel m_keyboardPassthroughPanel;
    private javax.swing.JRadioButton m_windowsRadioButton;
    private javax.swing.JLabel m_passthroughNoteLabel;
    private javax.swing.JButton m_okButton;
    private javax.swing.JButton m_cancelButton;
    private javax.swing.JRadioButton m_noneRadioButton;
    private javax.swing.JCheckBox m_passthroughCheckBox;
    private javax.swing.JPanel m_hideDelayPanel;
    private javax.swing.JLabel m_hideDelayLabel;
    private javax.swing.JSpinner m_hideDelaySpinner;
    private javax.swing.JComboBox m_activationKeystrokeComboBox;
    private javax.swing.JPanel m_contentPanel;
    private javax.swing.JPanel m_buttonPanel;
    private javax.swing.JPanel m_generalTabPanel;
    private javax.swing.JRadioButton m_linuxRadioButton;
    private javax.swing.JPanel m_mouseTabPanel;
    private javax.swing.JButton m_applyButton;
    private javax.swing.JTabbedPane m_tabbedPanel;
    private javax.swing.JPanel m_activationKeystrokePanel;
    // End of variables declaration//GEN-END:variables

    class ChangeListenerImpl implements ChangeListener {
        /**
         * Turns the spinner's seconds into milliseconds before storing them, so 3 becomes 3000.
         */
        public void stateChanged(ChangeEvent e) {
            // Only reacts to changes from the hide delay model that this dialog created.
            if (e.getSource() == m_hideDelayModel) {
                Integer seconds = (Integer) m_hideDelaySpinner.getValue();
                Integer milliseconds = new Integer(seconds.intValue() * 1000);
                m_ignorePropertyChanged = true;
                m_controller.setViewProperty("MENU_HIDE_DELAY", milliseconds);
                m_ignorePropertyChanged = false;
            }
        }
    }

    /**
     * Gives other code access to the combo box, for example to read its selected key name.
     */
    public JComboBox getM_activationKeystrokeComboBox() {
        return m_activationKeystrokeComboBox;
    }
}

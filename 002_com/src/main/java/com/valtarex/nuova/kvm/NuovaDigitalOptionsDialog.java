/*
 * Swing dialog for digital viewer options: mouse acceleration mode, keyboard passthrough and a
 * termination-key row. initComponents builds the widgets, the OK, Cancel and Apply buttons take
 * their actions from the controller, and resetProperties copies the controller's current values
 * into the widgets and subscribes to its property changes. User clicks go out through
 * setViewProperty on the controller, and changes the controller reports come back in through
 * propertyChange, so widgets and controller values stay in step both ways.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.kvm.properties.KVMProperties;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerListModel;

@SuppressWarnings("serial")
public class NuovaDigitalOptionsDialog extends JDialog implements PropertyChangeListener
{
    /**
     * Source of the button actions and property values, and the target of every edit made in this
     * dialog.
     */
    protected NuovaDigitalOptionsDialogController m_controller;

    protected SpinnerListModel m_hideDelayModel;

    private JPanel m_buttonPanel;
    private JPanel m_contentPanel;
    private JLabel m_passthroughNoteLabel;

    private JButton m_applyButton;
    private JButton m_cancelButton;

    private JCheckBox m_passthroughCheckBox;
    private JRadioButton m_linuxRadioButton;
    private JRadioButton m_noneRadioButton;
    private JRadioButton m_windowsRadioButton;

    private JPanel m_keyboardPassthroughPanel;
    private JPanel m_mouseAccelPanel;

    private ButtonGroup m_mouseAccelerationButtonGroup;

    private JButton m_okButton;

    private JPanel m_singleCursorModelPanel;

	private JLabel m_terminationKeyLabel;
	private JComboBox m_terminationKeyCombBox;

    public NuovaDigitalOptionsDialog(NuovaDigitalOptionsDialogController controller, Frame parentFrame, boolean isModal)
    {
        super(parentFrame, isModal);
        m_controller = controller;

        // Components must exist before the controller's actions are attached below and before
        // resetProperties selects them.
        initComponents();

        // Setting an Action copies the action's name into the button text, so the text given in
        // initComponents is overwritten for these three buttons.
        m_okButton.setAction(m_controller.getOKAction());
        m_cancelButton.setAction(m_controller.getCancelAction());
        m_applyButton.setAction(m_controller.getApplyAction());

        resetProperties();
    }

    /**
     * Copies the current mouse_accel and PASSTHROUGH values from the controller into the widgets,
     * registers this dialog for later controller changes and makes OK the default button. The
     * PASSTHROUGH value is unboxed, so a null Boolean from the controller throws
     * NullPointerException here.
     */
    public void resetProperties()
    {
        int accelMode = m_controller.getIntegerProperty("mouse_accel");
        setMouseAccelMode(accelMode);

        Boolean passthroughEnabled = m_controller.getBooleanProperty("PASSTHROUGH");
        m_passthroughCheckBox.setSelected(passthroughEnabled.booleanValue());

        m_controller.addPropertyChangeListener(this);
        // Pressing Enter anywhere in the dialog triggers the OK button's action.
        getRootPane().setDefaultButton(m_okButton);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        m_mouseAccelerationButtonGroup = new ButtonGroup();
        m_contentPanel = new JPanel();
        m_singleCursorModelPanel = new JPanel();
		m_terminationKeyLabel = new JLabel();
		m_terminationKeyCombBox = new JComboBox();
        m_mouseAccelPanel = new JPanel();
        m_noneRadioButton = new JRadioButton();
        m_windowsRadioButton = new JRadioButton();
        m_linuxRadioButton = new JRadioButton();
        m_keyboardPassthroughPanel = new JPanel();
        m_passthroughCheckBox = new JCheckBox();
        m_passthroughNoteLabel = new JLabel();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();
        m_cancelButton = new JButton();
        m_applyButton = new JButton();

        // Closing the window disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("null");
        m_contentPanel.setLayout(new GridBagLayout());

        m_singleCursorModelPanel.setBorder(BorderFactory.createTitledBorder("null"));
        m_singleCursorModelPanel.setLayout(new GridBagLayout());

        m_terminationKeyLabel.setText("null");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_singleCursorModelPanel.add(m_terminationKeyLabel, gridBagConstraints);

        m_terminationKeyCombBox.setModel(new DefaultComboBoxModel(
			new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }
		));
        gridBagConstraints = new GridBagConstraints();
        // weightx 1.0 gives this cell the panel's spare width, and anchor 17 (WEST) keeps the
        // combo box at the cell's left edge instead of centering it.
        gridBagConstraints.anchor = 17;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        m_singleCursorModelPanel.add(m_terminationKeyCombBox, gridBagConstraints);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        // gridwidth 0 is REMAINDER and fill 2 is HORIZONTAL, so the panel ends its row and
        // stretches across the dialog; each titled panel stacks in its own row.
        gridBagConstraints8.gridwidth = 0;
        gridBagConstraints8.fill = 2;
        gridBagConstraints8.insets = new Insets(5, 10, 5, 10);
        m_contentPanel.add(m_singleCursorModelPanel, gridBagConstraints8);

        m_mouseAccelPanel.setBorder(BorderFactory.createTitledBorder("null"));
        m_mouseAccelPanel.setLayout(new GridBagLayout());

        // The three radio buttons share one ButtonGroup, so selecting one, by the user or by
        // setMouseAccelMode, clears the other two.
        m_mouseAccelerationButtonGroup.add(m_noneRadioButton);
        m_noneRadioButton.setText("null");
        // Each radio listener reports its own mode to the controller; setSelected calls from
        // setMouseAccelMode fire no action events, so updates made in code don't echo back to the
        // controller.
        m_noneRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_noneRadioButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridwidth = 0;
        gridBagConstraints3.fill = 2;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new Insets(5, 10, 5, 10);
        m_mouseAccelPanel.add(m_noneRadioButton, gridBagConstraints3);

        m_mouseAccelerationButtonGroup.add(m_windowsRadioButton);
        m_windowsRadioButton.setText("null");
        m_windowsRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_windowsRadioButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridwidth = 0;
        gridBagConstraints6.fill = 2;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.insets = new Insets(0, 10, 5, 10);
        m_mouseAccelPanel.add(m_windowsRadioButton, gridBagConstraints6);

        m_mouseAccelerationButtonGroup.add(m_linuxRadioButton);
        m_linuxRadioButton.setText("null");
        m_linuxRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_linuxRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridwidth = 0;
        gridBagConstraints6.fill = 2;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.insets = new Insets(0, 10, 5, 10);
        m_mouseAccelPanel.add(m_linuxRadioButton, gridBagConstraints6);

        gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridwidth = 0;
        gridBagConstraints6.fill = 2;
        // Anchor 11 is NORTH, keeping the acceleration panel at the top of its cell.
        gridBagConstraints6.anchor = 11;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.insets = new Insets(5, 10, 5, 10);
        m_contentPanel.add(m_mouseAccelPanel, gridBagConstraints6);

        m_keyboardPassthroughPanel.setBorder(BorderFactory.createTitledBorder("null"));
        m_keyboardPassthroughPanel.setLayout(new GridBagLayout());

        m_passthroughCheckBox.setText("null");
        m_passthroughCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_passthroughCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridwidth = 0;
        gridBagConstraints2.anchor = 17;
        gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
        m_keyboardPassthroughPanel.add(m_passthroughCheckBox, gridBagConstraints2);

        m_passthroughNoteLabel.setText("null");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.insets = new Insets(5, 25, 5, 10);
        m_keyboardPassthroughPanel.add(m_passthroughNoteLabel, gridBagConstraints4);

        gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridwidth = 0;
        gridBagConstraints8.fill = 2;
        gridBagConstraints8.anchor = 11;
        gridBagConstraints8.weightx = 1.0;
        // Only this last panel has weighty 1.0, so extra height in the content panel goes to the
        // passthrough cell and, with the NORTH anchor, the panels above stay packed at the top.
        gridBagConstraints8.weighty = 1.0;
        gridBagConstraints8.insets = new Insets(5, 10, 5, 10);
        m_contentPanel.add(m_keyboardPassthroughPanel, gridBagConstraints8);

        // The options take the NORTH region and the buttons the SOUTH region of the content pane's
        // default BorderLayout.
        getContentPane().add(m_contentPanel, java.awt.BorderLayout.NORTH);

        m_buttonPanel.setLayout(new GridBagLayout());

        m_okButton.setText("null");
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        // Anchor 13 (EAST) with weightx 1.0 on the OK cell puts the spare width to its left, so
        // OK, Cancel and Apply line up at the right edge.
        gridBagConstraints9.anchor = 13;
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.insets = new Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_okButton, gridBagConstraints9);

        m_cancelButton.setText("null");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_cancelButton, gridBagConstraints7);

        m_applyButton.setText("null");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_applyButton, gridBagConstraints5);

        getContentPane().add(m_buttonPanel, java.awt.BorderLayout.SOUTH);

        // pack sizes the dialog to the preferred sizes laid out above, so it must stay the last
        // step, after every component is added.
        pack();
    }

    /**
     * Pushes the checkbox state under the same PASSTHROUGH key that resetProperties and
     * propertyChange read; if the controller reports it back, propertyChange only sets the same
     * state again.
     */
    private void m_passthroughCheckBoxActionPerformed(ActionEvent evt)
    {
        m_controller.setViewProperty("PASSTHROUGH", m_passthroughCheckBox.isSelected() ? true : false);
    }

    /**
     * Each acceleration handler sends a KVMProperties constant under mouse_accel, the key and
     * values that setMouseAccelMode matches when changes come back.
     */
    private void m_linuxRadioButtonActionPerformed(ActionEvent evt)
    {
        m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_LINUX);
    }

    private void m_windowsRadioButtonActionPerformed(ActionEvent evt)
    {
        m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_WINDOWS);
    }

    private void m_noneRadioButtonActionPerformed(ActionEvent evt)
    {
        m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_NONE);
    }

    /**
     * Keeps the widgets in step with controller changes; names other than mouse_accel and
     * PASSTHROUGH are ignored. For these two keys the new value is cast and unboxed, so it must be
     * a non-null Integer or Boolean, otherwise a ClassCastException or NullPointerException is
     * thrown.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        String key = evt.getPropertyName();
        if (key.equals("mouse_accel"))
        {
            int mode = ((Integer)evt.getNewValue()).intValue();
            setMouseAccelMode(mode);
        }
        else if (key.equals("PASSTHROUGH"))
        {
            m_passthroughCheckBox.setSelected(((Boolean) evt.getNewValue()).booleanValue());
        }
    }
    
    /**
     * Maps a mode value to its radio button by comparing it with the KVMProperties constants; for
     * example, the value of PROP_MOUSE_ACCEL_LINUX selects the Linux button.
     */
    void setMouseAccelMode(int accelMode)
    {
        if (accelMode == KVMProperties.PROP_MOUSE_ACCEL_NONE.intValue())
        {
            m_noneRadioButton.setSelected(true);
        }
        else if (accelMode == KVMProperties.PROP_MOUSE_ACCEL_LINUX.intValue())
        {
            m_linuxRadioButton.setSelected(true);
        }
        else if (accelMode == KVMProperties.PROP_MOUSE_ACCEL_WINDOWS.intValue())
        {
            m_windowsRadioButton.setSelected(true);
        }
        else
        {
          // Any value that matches none of the three constants selects None, so the group never
          // keeps a stale selection.
          m_noneRadioButton.setSelected(true);  
        }
    }
}

/*
 * Shows a dialog with a mouse acceleration mode, picked with three radio buttons, and a keyboard
 * passthrough checkbox, both backed by a DigitalOptionsDialogController. Values are read from the
 * controller when the dialog opens. Each click is sent straight back through setViewProperty.
 * Change events from the controller come in through propertyChange and update the widgets. The OK,
 * Cancel and Apply buttons run the controller's actions, so storing and discarding values happen
 * there. The constructor runs initComponents, then attaches the actions, then runs
 * resetProperties, which also registers the dialog as a listener.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.kvm.properties.KVMProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SpinnerListModel;

public class DigitalOptionsDialog extends javax.swing.JDialog implements PropertyChangeListener {
	/**
	 * All reads and writes of the two values in this dialog go through this controller, and it
	 * also supplies the three button actions.
	 */
	protected DigitalOptionsDialogController m_controller;
	protected SpinnerListModel m_hideDelayModel;

    private javax.swing.JButton m_applyButton;
    private javax.swing.JPanel m_buttonPanel;
    private javax.swing.JButton m_cancelButton;
    private javax.swing.JPanel m_contentPanel;
    private javax.swing.JPanel m_keyboardPassthroughPanel;
    private javax.swing.JRadioButton m_linuxRadioButton;
    private javax.swing.ButtonGroup m_mouseAccelerationButtonGroup;
    private javax.swing.JPanel m_mouseAccelPanel;
    private javax.swing.JRadioButton m_noneRadioButton;
    private javax.swing.JButton m_okButton;
    private javax.swing.JCheckBox m_passthroughCheckBox;
    private javax.swing.JLabel m_passthroughNoteLabel;
    private javax.swing.JRadioButton m_windowsRadioButton;

	/**
	 * The order matters: initComponents creates the buttons, which setAction needs, and
	 * resetProperties needs the radio buttons and checkbox to exist.
	 */
	public DigitalOptionsDialog(DigitalOptionsDialogController controller, java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		m_controller = controller;
		initComponents();

        // setAction takes each button's text from the controller's action, so the resource strings
        // set in initComponents can be replaced.
        m_okButton.setAction(m_controller.getOKAction());
        m_cancelButton.setAction(m_controller.getCancelAction());
        m_applyButton.setAction(m_controller.getApplyAction());

        resetProperties();
	}

    /**
     * Copies the controller's current values into the widgets, then subscribes to later changes.
     * setSelected does not fire an ActionEvent, so loading the widgets sends no setViewProperty
     * call back.
     */
    public void resetProperties() {
		// get values of properties
		int accelMode = m_controller.getIntegerProperty("mouse_accel");
		Boolean passthrough = (Boolean)m_controller.getBooleanProperty("PASSTHROUGH");

		// update view
		setMouseAccelMode(accelMode);
		// The passthrough value is unboxed here, so getBooleanProperty must return a non-null
		// value.
		m_passthroughCheckBox.setSelected(passthrough);

        // Each call adds this dialog as a listener again, so calling the method twice would
        // deliver each event twice.
        m_controller.addPropertyChangeListener(this);

        // Pressing Enter in the dialog activates the OK button.
        getRootPane().setDefaultButton(m_okButton);
    }

    private void initComponents() {
    	m_mouseAccelerationButtonGroup = new javax.swing.ButtonGroup();
        m_contentPanel = new javax.swing.JPanel();
        m_mouseAccelPanel = new javax.swing.JPanel();
        m_noneRadioButton = new javax.swing.JRadioButton();
        m_windowsRadioButton = new javax.swing.JRadioButton();
        m_linuxRadioButton = new javax.swing.JRadioButton();
        m_keyboardPassthroughPanel = new javax.swing.JPanel();
        m_passthroughCheckBox = new javax.swing.JCheckBox();
        m_passthroughNoteLabel = new javax.swing.JLabel();
        m_buttonPanel = new javax.swing.JPanel();
        m_okButton = new javax.swing.JButton();
        m_cancelButton = new javax.swing.JButton();
        m_applyButton = new javax.swing.JButton();

        // Closing the window disposes the dialog directly; it does not run the cancel action.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    	setTitle(m_controller.getMainController().getAppResourceManager().getString("OptionsDialog_Title"));

        m_contentPanel.setLayout(new java.awt.GridBagLayout());

        m_mouseAccelPanel.setLayout(new java.awt.GridBagLayout());
        m_mouseAccelPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(m_controller.getMainController().getAppResourceManager().getString("OptionsDialog_MouseAcceleration")));

        // The group keeps only one of the three modes selected at a time.
        m_mouseAccelerationButtonGroup.add(m_noneRadioButton);
        m_noneRadioButton.setText(m_controller.getMainController().getAppResourceManager().getString("OptionsDialog_None"));
        m_noneRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_noneRadioButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        m_mouseAccelPanel.add(m_noneRadioButton, gridBagConstraints);

        m_mouseAccelerationButtonGroup.add(m_windowsRadioButton);
        m_windowsRadioButton.setText(m_controller.getMainController().getAppResourceManager().getString("OptionsDialog_Windows"));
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
        m_mouseAccelPanel.add(m_windowsRadioButton, gridBagConstraints);

        m_mouseAccelerationButtonGroup.add(m_linuxRadioButton);
        m_linuxRadioButton.setText(m_controller.getMainController().getAppResourceManager().getString("OptionsDialog_Linux"));
        m_linuxRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_linuxRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 10);
        m_mouseAccelPanel.add(m_linuxRadioButton, gridBagConstraints);

        // The acceleration panel has weighty 0 and the passthrough panel below it has weighty 1,
        // so any extra height goes to the passthrough panel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
        m_contentPanel.add(m_mouseAccelPanel, gridBagConstraints);

        m_keyboardPassthroughPanel.setLayout(new java.awt.GridBagLayout());
        m_keyboardPassthroughPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(m_controller.getMainController().getAppResourceManager().getString("OptionsDialog_PassthroughBorderTitle")));

        m_passthroughCheckBox.setText(m_controller.getMainController().getAppResourceManager().getString("OptionsDialog_Passthrough"));
        m_passthroughCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_passthroughCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_keyboardPassthroughPanel.add(m_passthroughCheckBox, gridBagConstraints);

        m_passthroughNoteLabel.setText(m_controller.getMainController().getAppResourceManager().getString("OptionsDialog_PassthroughNote"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // The left inset of 25 indents the note under the checkbox text.
        gridBagConstraints.insets = new java.awt.Insets(5, 25, 5, 10);
        m_keyboardPassthroughPanel.add(m_passthroughNoteLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
        m_contentPanel.add(m_keyboardPassthroughPanel, gridBagConstraints);

        // In BorderLayout NORTH the content gets its preferred height, and the button row sits at
        // the bottom.
        getContentPane().add(m_contentPanel, java.awt.BorderLayout.NORTH);

        m_buttonPanel.setLayout(new java.awt.GridBagLayout());

        m_okButton.setText(m_controller.getMainController().getAppResourceManager().getString("Dialog_OK"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Only OK has weightx 1 with an EAST anchor, which pushes OK, Cancel and Apply together at
        // the right edge.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_okButton, gridBagConstraints);

        m_cancelButton.setText(m_controller.getMainController().getAppResourceManager().getString("Dialog_Cancel"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_cancelButton, gridBagConstraints);

        m_applyButton.setText(m_controller.getMainController().getAppResourceManager().getString("Dialog_Apply"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_applyButton, gridBagConstraints);

        getContentPane().add(m_buttonPanel, java.awt.BorderLayout.SOUTH);

        // Must come last so the dialog is sized to all the panels added above.
        pack();
    }

    /**
     * Sends the new checkbox state to the controller as soon as it is clicked.
     */
    private void m_passthroughCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
    	m_controller.setViewProperty("PASSTHROUGH", m_passthroughCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Each radio handler sends its KVMProperties constant straight to the controller.
     */
    private void m_linuxRadioButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
    	m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_LINUX);
    }

    private void m_windowsRadioButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
    	m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_WINDOWS);
    }

    private void m_noneRadioButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
    	m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_NONE);
    }

    /**
     * Names are matched exactly, with case mattering. The new value is cast and unboxed, so a null
     * new value for either property would throw.
     */
    public void propertyChange(PropertyChangeEvent evt) {
    	String propName = evt.getPropertyName();
    	if(propName.equals("mouse_accel")) {
    		setMouseAccelMode((Integer)evt.getNewValue());
    	} else if(propName.equals("PASSTHROUGH")) {
    		m_passthroughCheckBox.setSelected((Boolean)evt.getNewValue());
    	}
    }

    /**
     * Selects the radio button whose constant's intValue equals mode. Any value that matches none
     * of the three constants selects "none", so exactly one button is always selected.
     */
    void setMouseAccelMode(int mode) {
    	if(mode == KVMProperties.PROP_MOUSE_ACCEL_NONE.intValue()) {
    		m_noneRadioButton.setSelected(true);
    	} else if(mode == KVMProperties.PROP_MOUSE_ACCEL_LINUX.intValue()) {
    		m_linuxRadioButton.setSelected(true);
    	} else if(mode == KVMProperties.PROP_MOUSE_ACCEL_WINDOWS.intValue()) {
    		m_windowsRadioButton.setSelected(true);
    	} else {
    		// default
    		m_noneRadioButton.setSelected(true);
    	}
    }
}

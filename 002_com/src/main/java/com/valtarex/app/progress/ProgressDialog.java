/*
 * Builds a non-modal progress window owned by the given frame, with a status message across the
 * top and a single cancel button at the bottom. The controller supplies the button's action, so
 * pressing it runs the controller's cancel handling rather than any code here. The title comes
 * from one resource key and is swapped for another when OEM branding is enabled.
 */
package com.valtarex.app.progress;

import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerListModel;

public class ProgressDialog extends JDialog
{

	protected ProgressDialogController  m_controller;
	protected SpinnerListModel          m_hideDelayModel;

	public ProgressDialog(ProgressDialogController controller, Frame frame)
	{
		// Passing false makes the dialog non-modal, so setVisible(true) returns at once and the
		// caller keeps running while the dialog is shown.
		super(frame, false);
		m_controller = controller;
		initComponents();

		// Must follow initComponents, whose pack() sets the size read here; a packed width of 250
		// gives a minimum width of 320 pixels, and the packed height is kept.
		setMinimumSize(new Dimension(this.getWidth() + 70, this.getHeight()));

		String isOEMEnabled = PropertyManager.getStringProperty("CAPABILITY_OEM_BRANDING");
		if (isOEMEnabled != null && isOEMEnabled.equalsIgnoreCase("ENABLE"))
		{
			this.setTitle(AppResourceManager.get("IDFF_VIDEOVIEWER_SESSION"));
		}

		// setAction also takes the button text from the action's name, replacing the Dialog_Cancel
		// text set in initComponents.
		m_cancelButton.setAction(m_controller.getCancelAction());
	}

	private void initComponents()
	{
		m_mouseAccelerationButtonGroup = new ButtonGroup();
		m_contentPanel = new JPanel();
		m_statusLabel = new JLabel();
		m_buttonPanel = new JPanel();
		m_cancelButton = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(AppResourceManager.get("IDFF_VIDEOVIEWER_CONTROL"));
		m_contentPanel.setLayout(new java.awt.GridBagLayout());

		m_statusLabel.setText(AppResourceManager.get("ConnectionDialog_Message"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(20, 20, 10, 20);
		m_contentPanel.add(m_statusLabel, gridBagConstraints);

		getContentPane().add(m_contentPanel, BorderLayout.NORTH);

		m_buttonPanel.setLayout(new java.awt.GridBagLayout());

		m_cancelButton.setText(AppResourceManager.get("Dialog_Cancel"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		m_buttonPanel.add(m_cancelButton, gridBagConstraints);

		getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	private JLabel m_statusLabel;
	private JButton m_cancelButton;
	private JPanel m_contentPanel;
	private JPanel m_buttonPanel;
	private ButtonGroup m_mouseAccelerationButtonGroup;
}

/*
 * Builds the options dialog's window: a tabbed pane fills the centre, and OK, Cancel and Apply
 * buttons sit along the bottom. The controller creates this dialog and passes itself in, then adds
 * its panels one by one through addTabPanel and packs the dialog again. Closing the window runs
 * the controller's cancel. Showing or hiding the dialog centres it on its parent each time.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.util.log.Trace;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Options dialog view holding the tabbed panels and the OK, Cancel and Apply
 * buttons. The buttons use the actions of the controller.
 */
public class TabbedOptionsDialog extends JDialog {
	protected TabbedOptionsDialogController m_controller;

	private static final String TRACE_CONTEXT = "TabbedOptionsDialog";

	/** Creates the options dialog */
	public TabbedOptionsDialog(TabbedOptionsDialogController controller,
			Frame parent, boolean modal) {
		super(parent, modal);
		m_controller = controller;
		// The buttons are created in initComponents, so it must run before their actions are set
		// below.
		initComponents();
		
		// Apply the actions to the buttons and the default button
		m_okButton.setAction(m_controller.getOKAction());
		m_applyButton.setAction(m_controller.getApplyAction());
		m_cancelButton.setAction(m_controller.getCancelAction()); 
		// Pressing Enter in the dialog fires the OK action, which in the controller applies every
		// panel and then cancels.
		getRootPane().setDefaultButton(m_okButton);

		// The parent's class name is logged, so the parent must not be null.
		Trace.logInfo(TRACE_CONTEXT, "TabbedOptionsDialog() "
				+ "Parent [" + parent.getClass().getName() + "]");
	}
	
	private void initComponents() {
        m_mouseAccelerationButtonGroup = new ButtonGroup();
        m_contentPanel = new JPanel();
        m_tabbedPanel = new JTabbedPane();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();
        m_cancelButton = new JButton();
        m_applyButton = new JButton();

        // A close from the title bar disposes the dialog, and processWindowEvent also routes it to
        // the controller's cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        m_contentPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Both weights of 1 with BOTH fill let the tabbed pane take all extra space when the
        // dialog grows.
        m_contentPanel.add(m_tabbedPanel, gridBagConstraints);

        getContentPane().add(m_contentPanel, BorderLayout.CENTER);

        m_buttonPanel.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        // Only OK has weightx, so its cell takes all spare width and EAST anchoring pushes the
        // three buttons to the right edge.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_okButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_applyButton, gridBagConstraints);

        getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);

        // This pack runs before any tab exists, so callers pack again after adding pages.
        pack();
    }

	/** Adds a page of tabbed panel to the options dialog.  
	 */
	public void addTabPanel(OptionsDialogTabbedPanel page) {
		// getTagName gives the tab title, and tabs appear in the order they are added.
		m_tabbedPanel.add(page.getPanel(), page.getTagName());
		Trace.logInfo(TRACE_CONTEXT, "TabbedOptionsDialog.addTabPanel() "
				+ "[" + page.getClass().getName() + "]");
	}
	
    /** Closing the window is handled as a cancel */
    protected void processWindowEvent(WindowEvent e) {
        // Default close handling runs first, and only then does the controller handle a close as a
        // cancel.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            m_controller.performCancelAction();
        }
    }
    
    /** Sets the location relative to the parent */
    public void setVisible(boolean isVisible) {
        setLocationRelativeTo(getParent());
        super.setVisible(isVisible);
    }
    
    private javax.swing.ButtonGroup m_mouseAccelerationButtonGroup;
    private javax.swing.JPanel m_contentPanel;
    private javax.swing.JTabbedPane m_tabbedPanel;
    private javax.swing.JPanel m_buttonPanel;
    private javax.swing.JButton m_okButton;
    private javax.swing.JButton m_cancelButton;
    private javax.swing.JButton m_applyButton;

}

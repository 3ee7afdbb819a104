/*
 * Shows a modal dialog asking whether another user may share the session, offering approve,
 * view-only or reject, and returns the choice as an RP_SESSION_SHARING value. showDialog sets the
 * message and a default result, starts a countdown thread, then blocks in setVisible until the OK
 * button, a close or the countdown hides the window. The OK handler and the countdown thread both
 * write eAcceptSharing, which showDialog returns once it is unblocked. The preselected option
 * comes from the DEFAULT_SHARING_PRIVILEGE property.
 */
package com.valtarex.app.sharing;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.mouse.SingleCursorMouseSupport;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class SessionRequestDialog extends JDialog
{
	private static final String TRACE_CONTEXT = "SessionRequestDialog";
	protected DefaultViewerMainController m_controller;
	/**
	 * Result returned by showDialog, which overwrites this initial value with SHARING_REJECT;
	 * afterwards the OK handler stores the chosen value and the countdown stores SHARING_TIMEOUT.
	 */
	RPConstants.RP_SESSION_SHARING eAcceptSharing = RPConstants.RP_SESSION_SHARING.SHARING_TIMEOUT; 
	/**
	 * Set to this in showDialog; the countdown hides the dialog only when this is non-null.
	 */
	private SessionRequestDialog m_td;
	private Thread timerThread = null;
	/**
	 * Loop flag for runTimer, set before the thread starts and cleared by close or by the
	 * countdown itself.
	 */
	private boolean m_runTimer = false;
	private int m_seconds;
	private ButtonGroup buttonGroup1;
	private JRadioButton m_approveButton;
	private JPanel m_buttonPanel;
	private JPanel m_choicePanel;
	private JPanel m_contentPanel;
	private JTextArea m_messageArea;
	private JButton m_okButton;
	private JRadioButton m_rejectButton;
	private JRadioButton m_viewOnlyButton;

	public SessionRequestDialog(DefaultViewerMainController p_controller)
	{
		// Modal, so the setVisible call in showDialog does not return until the window is hidden.
		super(p_controller.getMainFrame(), true);
		m_controller = p_controller;
		initComponents();
		setSize(440, 220);
		setResizable(false);
		setLocationRelativeTo(p_controller.getMainFrame());
		setIconImage(((Frame)getOwner()).getIconImage());
		// A stored default picks the preselected option, and any other enum value falls back to
		// view-only. With no stored value, the view-only selection made in initComponents stays.
		RPConstants.RP_SESSION_SHARING eShare =
			(RPConstants.RP_SESSION_SHARING) PropertyManager.getProperty("DEFAULT_SHARING_PRIVILEGE");
		if (eShare != null)
		{
			switch (eShare)
			{
				case SHARING_ACCEPT :
					m_approveButton.setSelected(true);
					break;
				case SHARING_PASSIVE :
					m_viewOnlyButton.setSelected(true);
					break;
				case SHARING_REJECT :
					m_rejectButton.setSelected(true);
					break;
				default :
					m_viewOnlyButton.setSelected(true);
					break;
			}
		}
	}

	private void initComponents()
	{

		buttonGroup1 = new ButtonGroup();
		m_contentPanel = new JPanel();
		m_messageArea = new JTextArea();
		m_choicePanel = new JPanel();
		m_approveButton = new JRadioButton();
		m_rejectButton = new JRadioButton();
		m_viewOnlyButton = new JRadioButton();
		m_buttonPanel = new JPanel();
		m_okButton = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(AppResourceManager.get("OptionsDialog_Title"));
		getContentPane().setLayout(new GridBagLayout());

		m_contentPanel.setBorder(BorderFactory.createTitledBorder(""));
		m_contentPanel.setLayout(new GridBagLayout());

		m_messageArea.setEditable(false);
		m_messageArea.setBackground(UIManager.getDefaults().getColor("Panel.background"));
		m_messageArea.setColumns(40);
		m_messageArea.setLineWrap(true);
		m_messageArea.setWrapStyleWord(true);
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.weightx = 1.0D;
		gridBagConstraints9.insets = new java.awt.Insets(10, 10, 0, 10);
		m_contentPanel.add(m_messageArea, gridBagConstraints9);

		m_choicePanel.setLayout(new GridBagLayout());

		buttonGroup1.add(m_approveButton);
		m_approveButton.setText(AppResourceManager.get("SharingJoinDialog_Approve"));
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.weightx = 1.0D;
		gridBagConstraints10.insets = new java.awt.Insets(0, 30, 0, 0);
		m_choicePanel.add(m_approveButton, gridBagConstraints10);

		buttonGroup1.add(m_rejectButton);
		m_rejectButton.setText(AppResourceManager.get("SharingJoinDialog_Reject"));
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.weightx = 1.0D;
		gridBagConstraints11.insets = new java.awt.Insets(0, 30, 0, 0);
		m_choicePanel.add(m_rejectButton, gridBagConstraints11);

		buttonGroup1.add(m_viewOnlyButton);
		m_viewOnlyButton.setSelected(true);
		m_viewOnlyButton.setText(AppResourceManager.get("SharingJoinDialog_Readonly"));
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.weightx = 1.0D;
		gridBagConstraints12.insets = new java.awt.Insets(0, 30, 0, 0);
		m_choicePanel.add(m_viewOnlyButton, gridBagConstraints12);

		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints14.insets = new java.awt.Insets(0, 10, 10, 10);
		m_contentPanel.add(m_choicePanel, gridBagConstraints14);

		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 0;
		gridBagConstraints15.gridy = 0;
		gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(m_contentPanel, gridBagConstraints15);

		m_buttonPanel.setLayout(new GridBagLayout());

		m_okButton.setText(AppResourceManager.get("SharingJoinDialog_OK"));
		m_okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_okButtonActionPerformed(e);
			}
		});
		GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
		gridBagConstraints19.insets = new java.awt.Insets(5, 5, 5, 5);
		m_buttonPanel.add(m_okButton, gridBagConstraints19);

		GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
		gridBagConstraints20.gridx = 0;
		gridBagConstraints20.gridy = 1;
		getContentPane().add(m_buttonPanel, gridBagConstraints20);

		pack();
	}

	/**
	 * Maps the selected radio button to a result; with neither approve nor view-only selected, the
	 * result is reject.
	 */
	private void m_okButtonActionPerformed(ActionEvent e)
	{
		if (m_approveButton.isSelected())
			eAcceptSharing = RPConstants.RP_SESSION_SHARING.SHARING_ACCEPT;
		else if (m_viewOnlyButton.isSelected())
			eAcceptSharing = RPConstants.RP_SESSION_SHARING.SHARING_PASSIVE;
		else
			eAcceptSharing = RPConstants.RP_SESSION_SHARING.SHARING_REJECT;

		close();
	}

	public void close()
	{
		// Clearing the flag stops the countdown loop at its next check, and the interrupt cuts a
		// pending one-second sleep short. Hiding the modal window lets showDialog return.
		if (timerThread != null)
		{
			timerThread.interrupt();
			timerThread = null;
			m_runTimer = false;
		}
		setVisible(false);
	}

	public RPConstants.RP_SESSION_SHARING showDialog(String username, int timeoutSeconds) {
		m_seconds = timeoutSeconds;
		// Single-cursor mouse mode is switched off in both the normal and full-screen views
		// whenever either view has it on.
		if (((SingleCursorMouseSupport) m_controller
				.getNormalViewMouseSupport()).isEnabled()
				|| ((SingleCursorMouseSupport) m_controller
						.getFullScreenViewMouseSupport()).isEnabled()) {
			((SingleCursorMouseSupport) m_controller
					.getNormalViewMouseSupport()).setEnabled(false);
			((SingleCursorMouseSupport) m_controller
					.getFullScreenViewMouseSupport()).setEnabled(false);
		}
		m_td = this;
		String msg = null;
		if(null != username){
			msg =
					Format.QuotedMsgFormat(
							AppResourceManager.get("SharingRequestDialog_Message"),
							new Object[] {username });
		}else{
			msg = AppResourceManager.get("SharingRequestDialog_Message_withoutUsername");
		}
		m_messageArea.setText(msg);
		// Default answer when the window is closed without OK before the countdown ends.
		eAcceptSharing = RPConstants.RP_SESSION_SHARING.SHARING_REJECT;
		if (m_controller != null && m_controller.getMainFrame() != null) {
			m_controller.getMainFrame().toFront();
		}
		Trace.logInfo(SessionRequestDialog.TRACE_CONTEXT,
				"SessionRequestDialog - requesting to bring to front."
						+ "timeoutSeconds::" + timeoutSeconds);
		// The countdown must start before setVisible, because that call blocks this thread while
		// the modal dialog is shown.
		m_runTimer = true;
		startTimer();
		// Modal: blocks until the dialog is closed or the timer hides it
		setVisible(true);
		toFront();

		return eAcceptSharing;
	}

	private void startTimer() {
		this.timerThread = new Thread(new Runnable() {

			public void run() {
				runTimer();
			}
		});
		timerThread.start();
	}

	/**
	 * Counts ticks from 1 and sleeps one second while the count is below m_seconds. A 30-second
	 * timeout therefore hides the dialog with SHARING_TIMEOUT after 29 sleeps, about 29 seconds,
	 * and a timeout of 1 or less hides it with no sleep at all.
	 */
	private void runTimer() {
		int runTime = 0;
		while (m_runTimer) {
			runTime++;
			if (runTime < m_seconds) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Interrupted; re-check the run flag
				}
			} else {
				if (m_td != null) {
					m_runTimer = false;
					eAcceptSharing = RPConstants.RP_SESSION_SHARING.SHARING_TIMEOUT;
					m_td.setVisible(false);
				}
				// Finished
				break;
			}
		}
	}
}

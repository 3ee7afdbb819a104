/*
 * Shows a modal certificate warning for one host and turns the user's choice into a numeric
 * response code. The constructor reads the certificate data map and application properties to
 * decide whether Run, the first-time save info and the Always Trust store panel appear. It then
 * builds the layout in init. The Run, Cancel and Details handlers, the window-close handler and a
 * 30-second timer each pass a status either to processVMCertResp with the certificate handle (VM
 * dialogs) or to sendResponse; in some non-VM cases they end the application instead.
 */
package com.valtarex.app.security;

import com.valtarex.app.properties.AppProperties;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class SecurityWarnDlg extends JDialog
{
	private static final String TRACE_CONTEXT = "SecurityDialog";
	/**
	 * Later set to 1 on Cancel or window close, 2 on Run, 3 on Run with Always Trust ticked and 4
	 * after Details; the timeout only acts while the value is 0 or 4.
	 */
	private int returnStatus = 0; // no response from user
	private final static int TIMEOUT_VALUE = 30000; // 30 secs
	/**
	 * Stays null until the dialog is first activated; every handler checks it for null before
	 * cancelling.
	 */
	private Timer certTimer = null;
	/**
	 * Becomes false only for reason code 10 when the continue capability is not enabled, and then
	 * the timeout task does nothing.
	 */
	private boolean bCanContinue = true;
	/**
	 * The constructor leaves at most one of showSaveInfoPanel and showCertPathPanel true, so init
	 * adds at most one of the two optional panels.
	 */
	private boolean showSaveInfoPanel = false;
	private boolean bCanSaveCert = false;
	private boolean showCertPathPanel = false;
	private boolean alwaysTrustEnabled = true;
	protected SecurityDialogController secDlgcontroller;
	private JPanel mainPanel = new JPanel();
	private JPanel topPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private JPanel firstTimeLaunchPanel = new JPanel();
	private JPanel storePathPanel = new JPanel();
	private JPanel btnPanel = new JPanel();
	private boolean vmCertDlg = false;
	private HashMap certDataHash;
	private JLabel untrustedWarn = new JLabel();
	private JLabel lblReason = new JLabel();
	private JLabel lblRsnDetails = new JLabel();
	private JLabel lblRun = new JLabel();
	private JLabel issuedTo = new JLabel();
	private JLabel cn = new JLabel();
	private JLabel org = new JLabel();
	private JButton btnRun = new JButton();
	private JButton btnDetails = new JButton();
	private JButton btnAbort = new JButton();
	private JCheckBox chkTrust = new JCheckBox();
	private JLabel lblPath = new JLabel();
	/**
	 * Handle passed back with every processVMCertResp call; it stays 0 when the map has no entry
	 * under key 5L.
	 */
	private long certH;

	public SecurityWarnDlg(SecurityDialogController secCntlr,
			boolean vmCertDlg, HashMap certDataHashMap)
	{
		super(secCntlr.getMainController().getMainFrame(), true);
		secDlgcontroller = secCntlr;
		this.vmCertDlg = vmCertDlg;
		certDataHash = certDataHashMap;
		
		// This entry uses the Long key 5L, not a string key, and the cast fails if another type is
		// stored there.
		Long retVal = (Long)certDataHash.get(5L);		
		if(retVal != null)
        {
           certH = retVal;
        }

		String storePropVal = PropertyManager
				.getStringProperty("CAPABILITY_SAVE_CERTIFICATE");
		// Saving is offered only when the capability equals ENABLE, ignoring case; a missing
		// property or any other value turns both optional panels off.
		if (storePropVal != null && storePropVal.equalsIgnoreCase("ENABLE"))
		{
			bCanSaveCert = true;
			String certPath = PropertyManager
					.getStringProperty("USER_CERT_STORE_PATH");

			// Check if the user has browsed to the path. If the cert path is
			// null, then it is first time launch panel
			if (certPath == null || certPath.length() == 0)
			{
				showSaveInfoPanel = true;
				showCertPathPanel = false;
			}
			else
			{
				showCertPathPanel = true;
				showSaveInfoPanel = false;
			}
		}
		else
		{
			showSaveInfoPanel = false;
			showCertPathPanel = false;
		}

		// Enable/Disable Run Button
		int reasonCode = Integer.parseInt((String) certDataHashMap
				.get("CERT_REASON_CODE"));

		// The reason code was parsed from the CERT_REASON_CODE string; a missing or non-numeric
		// value makes parseInt throw, so no dialog is built.
		if (reasonCode == 10)
		{
			String continuePropVal = PropertyManager
					.getStringProperty("CAPABILITY_EXPIRED_CERTIFICATE_CONTINUE");
			// A missing property is treated the same as DISABLE, so Run stays available only when
			// the property is set to some other value.
			if (continuePropVal == null
					|| continuePropVal.equalsIgnoreCase("DISABLE"))
			{
				bCanContinue = false;
				// Run is hidden before init adds it, and the focus check below then skips it.
				btnRun.setVisible(false);
				showSaveInfoPanel = false;
				showCertPathPanel = false;
			}
		}

		// Enable/Disable trust option; only offered for self-signed certificates
		if (reasonCode == 18)
		{
			alwaysTrustEnabled = true;
		}
		else
		{
			System.out.println("Certificate is not a self signed type");
			alwaysTrustEnabled = false;
		}

		// init must come after all the flags above are set, because it reads alwaysTrustEnabled,
		// showSaveInfoPanel and showCertPathPanel to decide what to lay out.
		init();
		setLocationRelativeTo(secDlgcontroller.getMainController()
				.getMainFrame());

		if(btnRun.isVisible() && btnRun.isEnabled())
		{
			btnRun.requestFocus();
		}

		// start timer
		startTimerUponLaunch();
	}

	private void startTimerUponLaunch()
	{
		// The timer is armed on windowActivated rather than here, so the countdown starts when the
		// dialog is shown; the null check keeps later activations from starting another one.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowActivated(WindowEvent e)
			{
				try
				{
					if (certTimer != null)
					{
						return;
					}
					final int timeValue = SecurityWarnDlg.TIMEOUT_VALUE;
					certTimer = new Timer("certTimer");
					Trace.logInfo(TRACE_CONTEXT, "30 sec Timer Started::");
					certTimer.schedule(new TimerTask()
					{
						public void run()
						{
							Trace.logInfo(TRACE_CONTEXT, "returnStatus::"
									+ returnStatus);
							// The warning appears only if the user has not answered yet or has
							// only opened Details, and only when continuing is allowed.
							if (bCanContinue
									&& (returnStatus == 0 || returnStatus == 4))
							{
								String warningMessage = AppResourceManager
										.get("CertificateDialog_Timeout");
								String title = AppResourceManager
										.get("CERT_MSG_TITLE");
								Trace.logInfo(TRACE_CONTEXT, warningMessage);
								JOptionPane.showMessageDialog(secDlgcontroller
										.getMainController().getMainFrame(),
										warningMessage, title,
										JOptionPane.ERROR_MESSAGE);
								// A VM dialog reports status 0 and closes through the controller,
								// while the application dialog ends the whole program.
								if (vmCertDlg)
								{
									certTimer.cancel();
									returnStatus = 0;
									secDlgcontroller.processVMCertResp(
											returnStatus, certH);
									secDlgcontroller.closeDialog();
								}
								else
								{
									secDlgcontroller.getMainController()
											.exitApp(0);
								}
							}
						}
					}, timeValue);
				}
				catch (Exception err)
				{
					err.printStackTrace();
				}
			}

			public void windowClosing(WindowEvent we)
			{
				// Closing the window counts as a cancel for a VM dialog; otherwise it exits the
				// application.
				if (vmCertDlg)
				{
					returnStatus = 1;
					secDlgcontroller.processVMCertResp(returnStatus, certH);
				}
				else
				{
					secDlgcontroller.getMainController().exitApp(0);
				}
			}
		});
	}

	/**
	 * Initializes the UI components of the dialog
	 */
	public void init()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		GridBagConstraints gbcTop = new GridBagConstraints();
		GridBagConstraints gbcCtr = new GridBagConstraints();
		GridBagConstraints gbcFirst = new GridBagConstraints();
		GridBagConstraints gbcStore = new GridBagConstraints();
		GridBagConstraints gbcButtons = new GridBagConstraints();

		mainPanel.setLayout(new GridBagLayout());
		topPanel.setLayout(new GridBagLayout());
		centerPanel.setLayout(new GridBagLayout());
		firstTimeLaunchPanel.setLayout(new GridBagLayout());
		storePathPanel.setLayout(new GridBagLayout());
		btnPanel.setLayout(new GridBagLayout());

		setContentPane(mainPanel);

		// Top Panel - Contains warning message and list of reasons
		String host = (String) certDataHash.get("CERT_HOST");

		String msgFmtStr = AppResourceManager
				.get("certificate_Warning");
		Object[] msgFmtStrArgs = new Object[] { host };
		String messageString = Format
				.QuotedMsgFormat(msgFmtStr, msgFmtStrArgs);
		untrustedWarn.setText(messageString);

		String rsnLabel = AppResourceManager.get("certificate_Reason");
		String rsnVal = (String) certDataHash.get("CERT_REASON");
		if (rsnVal == null)
		{
			// Without this, string concatenation would show the word null after the reason
			// caption.
			rsnVal = "";
		}
		String rsnText = rsnLabel + "   " + rsnVal;
		lblReason.setText(rsnText);
		
		String rsnDetLabel = (String) certDataHash.get("CERTIFICATE_REASON_DETAILS");
		lblRsnDetails.setText(rsnDetLabel);
		String capRsnDetails = PropertyManager
        .getStringProperty("CAPABILITY_HIDE_CERT_ERROR_DETAIL");
        // With the hide capability enabled, the details label is invisible, and GridBagLayout
        // leaves out its row.
        if (capRsnDetails != null && capRsnDetails.equalsIgnoreCase("ENABLE")) {
            lblRsnDetails.setVisible(false); 
        }
		
		lblRun.setText(AppResourceManager.get("certificate_Confirm"));

		gbcTop.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gbcTop.fill = java.awt.GridBagConstraints.NONE;
		gbcTop.gridwidth = 1;
		gbcTop.weightx = 0.5;
		gbcTop.weighty = 0.5;
		gbcTop.gridx = 0;
		gbcTop.gridy = 0;
		gbcTop.insets = new Insets(20, 15, 0, 10);

		// The warning font is the label's own font three points larger, for example 12 becomes 15;
		// the reason and confirm labels share it.
		Font warnLblFnt = new Font(untrustedWarn.getFont().getName(),
				untrustedWarn.getFont().getStyle(),
				untrustedWarn.getFont().getSize() + 3);
		untrustedWarn.setFont(warnLblFnt);
		topPanel.add(untrustedWarn, gbcTop);

		gbcTop.gridx = 0;
		gbcTop.gridy = 1;
		gbcTop.insets = new Insets(15, 15, 0, 5);
		lblReason.setFont(warnLblFnt);
		topPanel.add(lblReason, gbcTop);

		gbcTop.gridx = 0;
		gbcTop.gridy = 2;
		gbcTop.insets = new Insets(10, 15, 0, 0);
		// The details label keeps the base size but is forced to a plain style.
		Font rsnLblFnt = new Font(lblRsnDetails.getFont().getName(), Font.PLAIN,
				lblRsnDetails.getFont().getSize());
		lblRsnDetails.setFont(rsnLblFnt);
		topPanel.add(lblRsnDetails, gbcTop);
		
		gbcTop.gridx = 0;
		gbcTop.gridy = 3;
		gbcTop.insets = new Insets(15, 15, 5, 0);
		lblRun.setFont(warnLblFnt);
		topPanel.add(lblRun, gbcTop);

		// Center Panel - Contains Issuer Info

		String issued = AppResourceManager.get("certificate_Issued");
		issuedTo = new JLabel(issued);

		String cnCertTxt = AppResourceManager.get("certificate_Common_Name");
		String cnVal = (String) certDataHash.get("CN");
		cn.setText(cnCertTxt + "  " + cnVal);

		String orgCertTxt = AppResourceManager.get("certificate_Org");
		String orgVal = (String) certDataHash.get("O");
		org.setText(orgCertTxt + "  " + orgVal);

		gbcCtr.anchor = GridBagConstraints.NORTHWEST;
		gbcCtr.fill = GridBagConstraints.NONE;
		gbcCtr.gridwidth = 1;
		gbcCtr.weightx = 0.5;
		gbcCtr.weighty = 0.5;
		gbcCtr.gridx = 0;
		gbcCtr.gridy = 0;
		gbcCtr.insets = new Insets(5, 15, 0, 0);
		centerPanel.add(issuedTo, gbcCtr);

		gbcCtr.gridy = 1;
		gbcCtr.insets = new Insets(15, 70, 0, 0);
		centerPanel.add(cn, gbcCtr);

		gbcCtr.gridy = 2;
		gbcCtr.insets = new Insets(10, 70, 10, 0);
		centerPanel.add(org, gbcCtr);

		btnRun.setText(AppResourceManager.get("certificate_Run"));
		btnAbort.setText(AppResourceManager.get("certificate_Cancel"));
		btnDetails.setText(AppResourceManager.get("certificate_Details"));

		btnRun.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runActionPerformed(e);
			}
		});

		btnDetails.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				detailsActionPerformed(e);
			}
		});

		btnAbort.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelActionPerformed(e);
			}
		});

		// Button Panel - Run, Cancel, Details
		gbcButtons.anchor = GridBagConstraints.WEST;
		gbcButtons.weightx = 0.5;
		gbcButtons.gridx = 0;
		gbcButtons.gridy = 0;
		gbcButtons.gridwidth = 1;
		gbcButtons.insets = new Insets(10, 15, 0, 0);

		btnPanel.add(btnDetails, gbcButtons);

		gbcButtons.anchor = GridBagConstraints.EAST;
		// Columns 1 to 4 hold no components and so take no width; the 50-pixel left inset is what
		// separates Run from Details.
		gbcButtons.gridx = 5;
		gbcButtons.insets = new Insets(10, 50, 0, 0);
		btnPanel.add(btnRun, gbcButtons);

		gbcButtons.gridx = 6;
		gbcButtons.anchor = GridBagConstraints.CENTER;
		gbcButtons.insets = new Insets(10, 0, 0, 0);
		btnPanel.add(btnAbort, gbcButtons);

		// First time Launch Panel - Includes info about the path where the
		// certificates would be stored

		gbcFirst.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gbcFirst.weightx = 0.5;
		gbcFirst.weighty = 0.5;
		gbcFirst.gridx = 0;
		gbcFirst.gridy = 0;

		JLabel firstTimeInfo1 = new JLabel();
		firstTimeInfo1.setText(AppResourceManager
				.get("certificate_user_path_info"));
		gbcFirst.insets = new Insets(10, 15, 0, 25);
		firstTimeLaunchPanel.add(firstTimeInfo1, gbcFirst);

		gbcFirst.gridx = 0;
		gbcFirst.gridy = 1;
		JLabel firstTimeInfo2 = new JLabel();
		firstTimeInfo2.setText(AppResourceManager
				.get("certificate_user_path_locn"));
		gbcFirst.insets = new Insets(10, 15, 10, 25);
		firstTimeLaunchPanel.add(firstTimeInfo2, gbcFirst);

		chkTrust.setText(AppResourceManager.get("certificate_Always_Trust"));

		// Hide the trust related panels when the trust option is not offered
		if (!alwaysTrustEnabled)
		{
			// These panels are still added to the main panel below when their flags are set, but
			// they take no space while hidden.
			firstTimeLaunchPanel.setVisible(false);
			storePathPanel.setVisible(false);
		}

		// Store location where the Certificates are Stored
		gbcStore.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gbcStore.weightx = 0.5;
		gbcStore.weighty = 0.5;
		gbcStore.gridx = 0;
		gbcStore.gridy = 0;
		gbcStore.insets = new Insets(5, 15, 0, 0);
		storePathPanel.add(chkTrust, gbcStore);

		gbcStore.gridx = 0;
		gbcStore.gridy = 1;
		JLabel certPathLabel = new JLabel();
		String pathLbl = AppResourceManager.get("Cert_security_user_path");
		// The label shows the persisted store path, or nothing after the colon when none is saved.
		String certStorePathVal = AppProperties.getPersistentData(
				"USER_CERT_STORE_PATH", "");
		certPathLabel.setText(pathLbl + " : " + certStorePathVal);
		gbcStore.insets = new Insets(10, 20, 5, 5);
		storePathPanel.add(certPathLabel, gbcStore);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		mainPanel.add(topPanel, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		mainPanel.add(createSeperator(), gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		mainPanel.add(centerPanel, gbc);

		gbc.gridx = 0;
		gbc.gridy = 3;
		mainPanel.add(createSeperator(), gbc);

		// The optional rows start at 4. For example, with the save info panel shown and visible,
		// it takes row 4, its separator row 5, and the buttons land on row 6; if it is hidden, it
		// has no separator and the buttons land on row 5.
		int i = 4;

		if (showSaveInfoPanel)
		{
			gbc.gridy = i;
			mainPanel.add(firstTimeLaunchPanel, gbc);
			// Adds a separator only for a panel that will be drawn, so a hidden panel leaves no
			// stray line.
			if (firstTimeLaunchPanel.isVisible())
			{
				i++;
				gbc.gridx = 0;
				gbc.gridy = i;
				mainPanel.add(createSeperator(), gbc);
			}
			i++;
		}

		if (showCertPathPanel)
		{
			gbc.gridy = i;
			mainPanel.add(storePathPanel, gbc);
			if (storePathPanel.isVisible())
			{
				i++;
				gbc.gridx = 0;
				gbc.gridy = i;
				mainPanel.add(createSeperator(), gbc);
			}
			i++;
		}

		gbc.gridx = 0;
		gbc.gridy = i;
		gbc.insets = new Insets(0, 0, 5, 0);
		mainPanel.add(btnPanel, gbc);

		this.setTitle(AppResourceManager.get("certificate_Title"));
		// The dialog is sized after every row is added, so the hidden or added panels decide its
		// final size.
		pack();
	}

	private JPanel createSeperator()
	{
		// Wraps the separator in its own panel with weightx 1, so the line stretches across the
		// full width of its row.
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		panel.add(new JSeparator(), gbc);
		return panel;
	}

	private void runActionPerformed(ActionEvent e)
	{
		String storePath = "";
		String message = "";
		// The checkbox is in storePathPanel, so it can be ticked only when that panel was added
		// and visible.
		if (chkTrust.isSelected())
		{
			storePath = AppProperties.getPersistentData("USER_CERT_STORE_PATH",
					"");
			// An empty path leaves the dialog open with no response sent, and the timer keeps
			// counting.
			if (storePath.trim().length() == 0)
			{
				String title = AppResourceManager.get("CERT_MSG_TITLE");
				message = AppResourceManager.get("CERT_USER_PATH_EMPTY");
				JOptionPane.showMessageDialog(secDlgcontroller
						.getMainController().getMainFrame(), message, title,
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			else
			{
				File f = new File(storePath.trim());
				if (!f.exists())
				{
					String title = AppResourceManager.get("CERT_MSG_TITLE");
					message = AppResourceManager.get("CERT_USER_PATH_INVALID");
					JOptionPane.showMessageDialog(secDlgcontroller
							.getMainController().getMainFrame(), message,
							title, JOptionPane.ERROR_MESSAGE);
					return;
				}
				else
				{
					// The checked path is written back trimmed, so later reads see it without
					// surrounding spaces.
					PropertyManager.setSilentProperty("USER_CERT_STORE_PATH",
							storePath.trim());
				}
			}
			returnStatus = 3;
		}
		else
		{
			returnStatus = 2;
		}

		// The timer is cancelled before responding, so the timeout cannot fire after the user has
		// answered.
		if (certTimer != null)
		{
			certTimer.cancel();
		}
		if (vmCertDlg)
		{
			secDlgcontroller.processVMCertResp(returnStatus, certH);
		}
		else
		{
			secDlgcontroller.sendResponse(returnStatus);
		}
		setVisible(false);
	}

	private void cancelActionPerformed(ActionEvent e)
	{
		if (vmCertDlg)
		{
			if (certTimer != null)
			{
				certTimer.cancel();
			}
			returnStatus = 1;
			secDlgcontroller.processVMCertResp(returnStatus, certH);
			setVisible(false);
		}
		else
		{
			// The dialog is hidden first so it is not left on screen while the application shuts
			// down.
			setVisible(false);
			secDlgcontroller.getMainController().exitApp(0);
		}
	}

	private void detailsActionPerformed(ActionEvent e)
	{
		// Details sends status 4 through both controller calls and leaves the dialog open; the
		// timer keeps running, because 4 still counts as unanswered.
		returnStatus = 4;
		secDlgcontroller.processVMCertResp(returnStatus, certH);
		secDlgcontroller.sendResponse(returnStatus);
	}

}

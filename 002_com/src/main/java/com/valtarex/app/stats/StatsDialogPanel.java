/*
 * Shows live remote-session statistics: a KVM section with frame rate, bandwidth, compression and
 * packet rate, and, when the VMedia privilege is granted, a VMedia section. The VMedia section
 * switches between a "not activated" message and a table of remote drives with a transfer-rate
 * field, driven by setVMediaConnectionStatus and updateVMediaGUI. Table rows live in
 * arrVMDriveList, which is shared with the table model and guarded by m_updateVMStatsMonitor. A
 * java.util.Timer task refreshes mapping durations and a moving-average transfer rate while the
 * table is shown. The table and scroll pane exist only after a connected status has been set.
 */
package com.valtarex.app.stats;

import com.valtarex.api.viewer.RPAPISessionInfo;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMLocalDrive;
import com.valtarex.vm.jni.VMRemoteDrive;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * com.valtarex.app.stats.StatsDialogPanel
 * 
 * -- Depending on privileges, will display VMedia stats as well as KVM stats 
 */
public class StatsDialogPanel extends JPanel
{
	/**
	 * Context tag passed to every Trace.logInfo call in this panel.
	 */
	private static final String TRACE_CONTEXT = "StatsDialogPanel";
	private static final Double ZERO = new Double(0.0);
	/**
	 * Always shows exactly one decimal, so 12.37 is shown as "12.4" and 5 as "5.0".
	 */
	private static final DecimalFormat FORMAT_ONE = new DecimalFormat("###0.0");
	/**
	 * Shows one to three decimals, so 12.34567 becomes "12.346" and 5 stays "5.0".
	 */
	private static final DecimalFormat FORMAT_TWO = new DecimalFormat("###0.0##");
	private JPanel m_buttonPanel = null;

	private StatsDialogController m_controller;
	private JScrollPane m_scpFields = null;
	/**
	 * Cancelled when the inactive message is shown and replaced with a new Timer each time the
	 * table is built, so at most one duration task is scheduled per build.
	 */
	private Timer durationTimer = new Timer();

	private VMDriveList m_vmDriveList;
	/**
	 * Drive count behind the current table rows; -1 means no rows are built, which forces the next
	 * connected update with a nonzero count to rebuild the rows.
	 */
	private int m_noOfRemoteDrives = -1;

	private JPanel m_VMPanel = null;
	private JPanel m_usbPanel = null;
	private JPanel m_kvmUSBPanel = null;

	private JLabel lblVMediaMsg = null;

	/**
	 * Created once around arrVMDriveList and reused across rebuilds of the VMedia panel, so the
	 * model and this panel share the same row list.
	 */
	private VMStatsTableModel statsTableModel = null;

	private VMStatsTable tblVMStats = null;

	/**
	 * Every clear or refill of arrVMDriveList, and the timer's walk over it, runs while holding
	 * this monitor.
	 */
	protected Object m_updateVMStatsMonitor = new Object();

	/**
	 * Set only through setVMediaConnectionStatus; updateVMediaGUI ignores drive data until it is
	 * true.
	 */
	private boolean bVMediaConnected = false;

	private static final String READ_ONLY_YES = AppResourceManager.get("VM_Stats_ReadOnly_Yes");

	private static final String READ_ONLY_NO = AppResourceManager.get("VM_Stats_ReadOnly_No");
	/**
	 * The spaces in the pattern are literal prefix and suffix, so a rate of 16.0 is shown as " 16
	 * ".
	 */
	static final DecimalFormat m_rateFormat = new DecimalFormat(" ###0 ");
	private JTextField txtTransRate = null;

	private boolean bVMediaPrivilege = false;

	/**
	 * Once there are more drives than this, the scroll pane stops growing and a vertical scrollbar
	 * takes over.
	 */
	private static final int VISIBLE_NO_OF_DRIVES = 8;

	private JButton m_okButton;

	/**
	 * Holds one row object per remote drive, in the same index order as the drive list.
	 */
	private List<VMStatsInfoObj> arrVMDriveList = new ArrayList<VMStatsInfoObj>(100);

	private boolean vmOnlyMode = false;

	/**
	 * Latches once the KVM USB reset button has been added, so repeated calls do not add another.
	 */
	private boolean KVMUSBResetButtonShown = false;

	private JLabel m_bandwidthLabel;

	private JTextField m_bandwidthTextField;

	private JLabel m_bandwidthUnitsLabel;

	private JLabel m_compressionLabel;

	private JTextField m_compressionTextField;

	private JLabel m_compresstionUnitsLabel;

	private JPanel m_dataPanel;

	private JLabel m_frameRateLable;

	private JTextField m_frameRateTextField;

	private JLabel m_frameRateUnitsLabel;

	private JLabel m_packetRateLabel;

	private JTextField m_packetRateTextField;

	private JLabel m_packetRateUnitsLabel;

	/**
	 * The KVM section is built only outside VM-only mode, and initComponents must run before
	 * addKVMUSBResetButton because the button goes into m_dataPanel. With the VMedia privilege,
	 * the inactive message is queued on the event thread, so it appears after the constructor
	 * returns.
	 */
	public StatsDialogPanel(StatsDialogController controller, boolean bVMediaPriv, boolean vmOnly)
	{
		bVMediaPrivilege = bVMediaPriv;
		m_controller = controller;
		vmOnlyMode = vmOnly;
		if (!vmOnlyMode)
		{
			initComponents();
			addKVMUSBResetButton();
		}
		if (bVMediaPrivilege)
		{
			displayVMediaInActiveMsg();
		}
	}

	/**
	 * Lays out the KVM section as label, read-only value field and units label in rows 0, 2, 5 and
	 * 8 of m_dataPanel. The value fields span two rows and are right-aligned (4 is
	 * SwingConstants.RIGHT). updateDialog dereferences these fields, so it needs this method to
	 * have run.
	 */
	private void initComponents()
	{
		m_dataPanel = new JPanel();
		m_frameRateLable = new JLabel();
		m_bandwidthLabel = new JLabel();
		m_compressionLabel = new JLabel();
		m_packetRateLabel = new JLabel();
		m_frameRateTextField = new JTextField();
		m_bandwidthTextField = new JTextField();
		m_compressionTextField = new JTextField();
		m_packetRateTextField = new JTextField();
		m_frameRateUnitsLabel = new JLabel();
		m_bandwidthUnitsLabel = new JLabel();
		m_compresstionUnitsLabel = new JLabel();
		m_packetRateUnitsLabel = new JLabel();
		GridBagConstraints gridBagConstraints;
		setLayout(new GridBagLayout());
		m_dataPanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.get("Title_KVM")));
		m_dataPanel.setLayout(new GridBagLayout());
		m_frameRateLable.setText(AppResourceManager.get("StatsDialog_FrameRate"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(30, 16, 0, 0);
		m_dataPanel.add(m_frameRateLable, gridBagConstraints);
		m_bandwidthLabel.setText(AppResourceManager.get("StatsDialog_Bandwidth"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(18, 16, 0, 0);
		m_dataPanel.add(m_bandwidthLabel, gridBagConstraints);
		m_compressionLabel.setText(AppResourceManager.get("StatsDialog_Compresssion"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(14, 16, 0, 0);
		m_dataPanel.add(m_compressionLabel, gridBagConstraints);
		m_packetRateLabel.setText(AppResourceManager.get("StatsDialog_PacketRate"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(13, 16, 0, 0);
		m_dataPanel.add(m_packetRateLabel, gridBagConstraints);
		m_frameRateTextField.setEditable(false);
		m_frameRateTextField.setHorizontalAlignment(4);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 80;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(30, 10, 0, 0);
		m_dataPanel.add(m_frameRateTextField, gridBagConstraints);
		m_bandwidthTextField.setEditable(false);
		m_bandwidthTextField.setHorizontalAlignment(4);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 80;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(18, 10, 0, 0);
		m_dataPanel.add(m_bandwidthTextField, gridBagConstraints);
		m_compressionTextField.setEditable(false);
		m_compressionTextField.setHorizontalAlignment(4);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 80;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(13, 10, 0, 0);
		m_dataPanel.add(m_compressionTextField, gridBagConstraints);
		m_packetRateTextField.setEditable(false);
		m_packetRateTextField.setHorizontalAlignment(4);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 80;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(11, 10, 0, 0);
		m_dataPanel.add(m_packetRateTextField, gridBagConstraints);
		m_frameRateUnitsLabel.setText(AppResourceManager.get("StatsDialog_FramesPerSecond"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(30, 4, 0, 29);
		m_dataPanel.add(m_frameRateUnitsLabel, gridBagConstraints);
		m_bandwidthUnitsLabel.setText(AppResourceManager.get("StatsDialog_KBPerSecond"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(21, 4, 0, 0);
		m_dataPanel.add(m_bandwidthUnitsLabel, gridBagConstraints);
		m_compresstionUnitsLabel.setText(AppResourceManager.get("StatsDialog_Reduction"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(16, 4, 0, 0);
		m_dataPanel.add(m_compresstionUnitsLabel, gridBagConstraints);
		m_packetRateUnitsLabel.setText(AppResourceManager.get("StatsDialog_PacketPerSecond"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(17, 4, 18, 0);
		m_dataPanel.add(m_packetRateUnitsLabel, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 13;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(20, 10, 23, 10);
		add(m_dataPanel, gridBagConstraints);
	}

	/**
	 * Puts the OK button in its own panel at the given grid row of this panel, wired to the
	 * controller's OK action; does nothing in VM-only mode.
	 */
	private void addOKButton(int rownum)
	{
		if (!vmOnlyMode)
		{
			m_buttonPanel = new JPanel();

			m_okButton = new JButton();
			m_okButton.setText(AppResourceManager.get("Dialog_OK"));
			m_buttonPanel.add(m_okButton);

			GridBagConstraints g1 = new GridBagConstraints();
			g1.gridx = 0;
			g1.gridy = rownum;
			g1.ipadx = 525;
			g1.ipady = 10;
			g1.anchor = GridBagConstraints.FIRST_LINE_START;
			g1.insets = new Insets(18, 10, 0, 0);

			add(m_buttonPanel, g1);

			m_okButton.setAction(m_controller.m_okAction);

			m_okButton.requestFocus();
		}
	}

	public JButton getOKButton()
	{
		return m_okButton;
	}

	/**
	 * The button appears only when the CAPABILITY_MOUSE_KEYBOARD_USB_RESET property equals
	 * "ENABLE", in any letter case. Because updateDialog calls this on every refresh, the button
	 * can still appear later if the property becomes enabled after construction.
	 */
	public void addKVMUSBResetButton()
	{
		if (KVMUSBResetButtonShown)
		{
			return;
		}

		String capabilityUSBKVMResetStr = PropertyManager
				.getStringProperty("CAPABILITY_MOUSE_KEYBOARD_USB_RESET");
		if ((capabilityUSBKVMResetStr != null) && (capabilityUSBKVMResetStr.equalsIgnoreCase("ENABLE")))
		{
			KVMUSBResetButtonShown = true;

			m_kvmUSBPanel = new JPanel();

			JButton mkvmUSBResetBtn = new JButton();
			m_kvmUSBPanel.add(mkvmUSBResetBtn);

			GridBagConstraints g2 = new GridBagConstraints();
			g2.gridx = 8;
			g2.gridy = 9;
			g2.ipady = 10;
			g2.anchor = GridBagConstraints.NORTHWEST;
			g2.insets = new Insets(10, 80, 0, 0);
			m_dataPanel.add(m_kvmUSBPanel, g2);

			mkvmUSBResetBtn.setAction(m_controller.getKVMUSBAction());
		}
	}

	/**
	 * Adds the USB reset button into the current m_VMPanel when CAPABILITY_USB_RESET is "ENABLE".
	 * There is no latch here because createVMediaTable builds a fresh m_VMPanel before each call,
	 * so each panel gets at most one button.
	 */
	private void addUSBResetButton()
	{
		String capabilityUSBResetStr = PropertyManager.getStringProperty("CAPABILITY_USB_RESET");
		if ((capabilityUSBResetStr != null) && (capabilityUSBResetStr.equalsIgnoreCase("ENABLE")))
		{
			m_usbPanel = new JPanel();

			JButton musbResetBtn = new JButton();
			m_usbPanel.add(musbResetBtn);

			GridBagConstraints g = new GridBagConstraints();
			g.gridx = 7;
			g.gridy = 3;
			g.ipady = 10;
			g.anchor = GridBagConstraints.NORTHWEST;
			g.insets = new Insets(10, 20, 0, 0);

			m_VMPanel.add(m_usbPanel, g);

			musbResetBtn.setAction(m_controller.m_usbResetAction);
		}
	}

	/**
	 * Copies one session-info snapshot into the KVM fields, with frame and packet rates at one
	 * decimal and compression and bandwidth at up to three.
	 */
	public void updateDialog(RPAPISessionInfo info)
	{
		addKVMUSBResetButton();

		m_frameRateTextField.setText(FORMAT_ONE.format(info.getFrameRate()));
		m_compressionTextField.setText(FORMAT_TWO.format(info.getCompressRate()));
		m_packetRateTextField.setText(FORMAT_ONE.format(info.getPacketRate()));
		m_bandwidthTextField.setText(FORMAT_TWO.format(info.getBandWidth()));
	}

	/**
	 * Replaces the KVM panel border outright, since a titled border cannot be retitled through
	 * setBorder alone.
	 */
	public void updateKVMTitle(String title)
	{
		m_dataPanel.setBorder(BorderFactory.createTitledBorder(title));
	}

	// ======================= VMedia Stats Table Functions================================
	private void displayVMediaInActiveMsg()
	{
		try
		{
			SwingUtilities.invokeLater(new Runnable() {

				public void run()
				{
					m_noOfRemoteDrives = -1; // reset the value for VM;

					if (durationTimer != null)
						durationTimer.cancel();

					if (m_VMPanel != null)
					{
						m_VMPanel.removeAll();
						StatsDialogPanel.this.remove(m_VMPanel);
						m_VMPanel = null;
					}

					// clear the drive list
					synchronized (m_updateVMStatsMonitor)
					{
						arrVMDriveList.clear();
					}

					m_VMPanel = new JPanel();
					m_VMPanel.setLayout(new GridBagLayout());

					m_VMPanel.setBorder(new TitledBorder(AppResourceManager.get("VM_Stats_Title")));

					lblVMediaMsg = new JLabel();
					lblVMediaMsg.setText(AppResourceManager.get("VM_Stats_Not_Activated"));
					lblVMediaMsg.setFont(new Font(lblVMediaMsg.getName(), 0, 20));

					GridBagConstraints g2 = new GridBagConstraints();
					g2.insets = new Insets(4, 4, 4, 4);
					g2.anchor = GridBagConstraints.FIRST_LINE_START;
					g2.gridwidth = GridBagConstraints.REMAINDER;
					m_VMPanel.add(lblVMediaMsg, g2);

					GridBagConstraints gg = new GridBagConstraints();
					gg.gridx = 0;
					gg.gridy = 1;
					gg.gridwidth = GridBagConstraints.RELATIVE;
					gg.fill = GridBagConstraints.HORIZONTAL;
					gg.ipadx = 50;
					gg.anchor = GridBagConstraints.NORTHWEST;
					gg.insets = new Insets(11, 10, 24, 10);

					StatsDialogPanel.this.add(m_VMPanel, gg);

					if (m_buttonPanel != null)
					{
						StatsDialogPanel.this.remove(m_buttonPanel);
						m_buttonPanel = null;
					}

					// updateUI makes the removed and added children show up; the controller is
					// then told to refresh the dialog.
					StatsDialogPanel.this.updateUI();
					m_controller.updateDialog();
				}
			});
		}
		catch (Exception e)
		{
			// ignore
		}
	}

	/**
	 * Builds the connected VMedia panel on the event thread: transfer-rate field, units label, and
	 * the drive table in a scroll pane. It then adds the USB reset button if enabled, starts the
	 * duration task and places the panel at row 1. The scroll pane starts one row high;
	 * updateVMediaGUI resizes it once the drive count is known.
	 */
	private void createVMediaTable()
	{
		durationTimer = new Timer();

		Trace.logInfo(TRACE_CONTEXT, " Drive List count is modified");

		if (m_buttonPanel != null)
		{
			this.remove(m_buttonPanel);
			m_buttonPanel = null;
		}

		if (statsTableModel == null)
		{
			statsTableModel = new VMStatsTableModel(arrVMDriveList);
		}

		if (tblVMStats == null)
		{
			tblVMStats = new VMStatsTable();

			tblVMStats.setFocusable(false);
			tblVMStats.setBackground(new Color(240, 240, 240));
		}

		tblVMStats.setModel(statsTableModel);

		tblVMStats.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tblVMStats.getTableHeader().setReorderingAllowed(false);
		tblVMStats.getTableHeader().setResizingAllowed(false);

		JTableHeader header = tblVMStats.getTableHeader();
		header.setFont(new Font(header.getFont().getFontName(), 1, header.getFont().getSize()));
		int headerHeight = header.getPreferredSize().height;
		Object columnForSizing = null;

		// Widths apply to the first five columns: 130, 160, 85, 85 and 170 pixels. Auto-resize is
		// off while they are set and switched to last-column afterwards.
		for (int colIndex = 0; colIndex < 5; colIndex++)
		{
			TableColumn col = tblVMStats.getColumnModel().getColumn(colIndex);

			if (colIndex == 0)
			{
				col.setPreferredWidth(130);
			}
			else if (colIndex == 1)
			{
				col.setPreferredWidth(160);
			}
			else if (colIndex == 4)
			{
				col.setPreferredWidth(170);
			}
			else
			{
				col.setPreferredWidth(85);
			}
		}

		tblVMStats.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Removing a column from the column model hides it from view while the table model keeps
		// its data.
		if (tblVMStats.getColumnModel().getColumnCount() > 5)
			tblVMStats.getColumnModel().removeColumn(tblVMStats.getColumnModel().getColumn(5));

		// create the vmedia panel
		m_VMPanel = new JPanel();
		m_VMPanel.setLayout(new GridBagLayout());

		m_VMPanel.setBorder(new TitledBorder(AppResourceManager.get("VM_Stats_Title")));

		JLabel m_lblTransferRate;
		m_lblTransferRate = new JLabel();
		m_lblTransferRate.setText(AppResourceManager.get("VM_Stats_Transfer_Rate"));
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.gridwidth = 3;
		g.insets = new Insets(4, 100, 4, 4);
		g.anchor = GridBagConstraints.FIRST_LINE_START;
		m_VMPanel.add(m_lblTransferRate, g);

		txtTransRate = new JTextField();
		txtTransRate.setColumns(10);
		txtTransRate.setHorizontalAlignment(4);
		txtTransRate.setEditable(false);
		txtTransRate.setFocusable(false);
		(g).gridx = 4;
		(g).gridy = 0;
		g = new GridBagConstraints();
		g.ipadx = 80;
		g.anchor = GridBagConstraints.NORTHWEST;
		g.insets = new Insets(4, 4, 4, 4);
		m_VMPanel.add(txtTransRate, g);

		JLabel m_lblUnits;
		m_lblUnits = new JLabel();
		m_lblUnits.setText(AppResourceManager.get("VM_Stats_Transfer_Unit"));
		g = new GridBagConstraints();
		(g).gridwidth = 3;
		(g).anchor = GridBagConstraints.NORTHWEST;
		(g).insets = new Insets(4, 4, 4, 4);
		m_VMPanel.add(m_lblUnits, g);

		// Initial height fits the header plus three pixels and one row, for example 20 + 3 + 16 =
		// 39 with a 20-pixel header and 16-pixel rows.
		int vScroll = tblVMStats.getRowHeight() + (headerHeight + 3);
		int hScroll = 300;
		m_scpFields = new JScrollPane();
		m_scpFields.setPreferredSize(new Dimension(hScroll, vScroll));

		m_scpFields.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		m_scpFields.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		m_scpFields.setViewportView(tblVMStats);

		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the table spans the rest of row 2.
		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 2;
		g.gridwidth = 0;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.ipadx = hScroll;
		if (OS.isMacIntosh())
		{
			g.ipady = 4;
		}
		g.insets = new Insets(11, 2, 2, 5);
		m_VMPanel.add(m_scpFields, g);

		// =============================usb button================================
		addUSBResetButton();

		// First run after 100 ms, then every 950 ms; the task's rate is bytes moved per tick.
		durationTimer.schedule(new UpdateDurationTask(), 100, 950);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.gridwidth = GridBagConstraints.RELATIVE;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.ipadx = 50;
		g.anchor = GridBagConstraints.NORTHWEST;
		g.insets = new Insets(11, 10, 24, 10);
		this.add(m_VMPanel, g);

		this.updateUI();
		m_controller.updateDialog();
	}

	/**
	 * Ignored without the VMedia privilege. While disconnected, each call rebuilds the inactive
	 * message. A zero count with no rows built yet changes nothing. A changed count rebuilds all
	 * rows and resizes the scroll pane; an unchanged count refreshes the existing rows in place.
	 * tblVMStats and m_scpFields exist only after a connected status has been set.
	 */
	public void updateVMediaGUI(int driveCount, VMDriveList vmedia)
	{
		if (!bVMediaPrivilege)
			return;
		if (!bVMediaConnected)
		{
			Trace.logInfo(TRACE_CONTEXT, " No Drive List is available");
			displayVMediaInActiveMsg();
			return;
		}
		if (driveCount == 0 && m_noOfRemoteDrives <= 0)
			return;

		m_vmDriveList = vmedia;

		Trace.logInfo(TRACE_CONTEXT, " noOfDrives::" + driveCount);

		// The count and the rows change together under the monitor, so the timer task never sees a
		// count larger than the list.
		if (m_noOfRemoteDrives != driveCount)
		{
			synchronized (m_updateVMStatsMonitor)
			{
				m_noOfRemoteDrives = driveCount;

				setTableData(driveCount, vmedia);
			}

			int headerHeight = tblVMStats.getTableHeader().getPreferredSize().height + 3;
			int rowHeight = tblVMStats.getRowHeight();

			// With 16-pixel rows and a 23-pixel header allowance, 10 drives give 8*16+23 = 151
			// high and 315 wide. Three drives give 3*16+23 = 71, and zero drives give 16+23 = 39.
			// The extra 15 pixels of width come only in the case where the vertical scrollbar can
			// appear.
			int vScroll = 0;
			int horizScroll = 300;
			if (driveCount > VISIBLE_NO_OF_DRIVES)
			{
				vScroll = (VISIBLE_NO_OF_DRIVES * rowHeight) + headerHeight;
				horizScroll += 15;
			}
			else if (driveCount > 0)
				vScroll = (driveCount * rowHeight) + headerHeight;
			else
				vScroll = rowHeight + headerHeight;

			m_scpFields.setPreferredSize(new Dimension(horizScroll, vScroll));

			m_scpFields.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			m_scpFields.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			m_scpFields.setViewportView(tblVMStats);

			this.updateUI();
			m_controller.updateDialog();
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT, " Drive List is updated");
			updateTableData(driveCount, vmedia);
		}
	}

	/**
	 * Reuses the row object at each index instead of rebuilding. It assumes arrVMDriveList already
	 * has driveCount entries, which holds because it is reached only when driveCount equals the
	 * count setTableData last filled.
	 */
	private void updateTableData(int driveCount, VMDriveList vmedia)
	{
		m_vmDriveList = vmedia;

		for (int i = 0; i < driveCount; i++)
		{
			VMRemoteDrive drive;
			VMStatsInfoObj obj = arrVMDriveList.get(i);
			drive = m_vmDriveList.getRemoteDrive(i);

			int id = drive.getLocalDriveId();
			VMLocalDrive localDrive = vmedia.getLocalDriveById(id);
			Trace.logInfo(TRACE_CONTEXT, " update table data local id: " + id + "localdrive: " + localDrive);

			obj.setTargetDriveName(drive.getName());

			// A locally mapped drive shows its image file name, path, read/write bytes and
			// duration. A drive mapped only remotely shows the "not local" text, and an unmapped
			// drive shows blanks.
			if (drive.isMappedLocally() || drive.isMappedRemotely())
			{
				if (drive.isMappedLocally() && localDrive != null)
				{
					String path = localDrive.getPath();
					// File.getName keeps the last path element, so "/images/disk.iso" shows as
					// "disk.iso"; when that is blank, as for "/", the full path is shown instead.
					String displayPath = new File(path).getName();
					if ((displayPath == null) || (displayPath.trim().length() == 0))
					{
						displayPath = path;
					}

					obj.setMappedFile(displayPath);
					obj.setMappedFilePath(localDrive.getPath());

					obj.setReadWriteBytes(drive.getReadBytesFormatted() + " / " + drive.getWriteBytesFormatted());

					obj.setDuration(drive.getMapDuration());
				}
				else if (drive.isMappedRemotely())
				{
					obj.setMappedFile(AppResourceManager.get("VM_Stats_Not_Local"));
					obj.setMappedFilePath(AppResourceManager.get("VM_Stats_Not_Local_ToolTip"));
					obj.setReadWriteBytes("");
					obj.setDuration("");
				}
			}
			else
			{
				obj.setMappedFile("");
				obj.setDuration("");
				obj.setReadWriteBytes("");
			}
			// The read-only column reflects the local drive whatever the mapping state, and stays
			// blank when no local drive matches the id.
			if (localDrive != null)
			{
				if (localDrive.isReadOnly() == true)
					obj.setReadOnlyStatus(READ_ONLY_YES);
				else
					obj.setReadOnlyStatus(READ_ONLY_NO);
			}
			else
				obj.setReadOnlyStatus("");
		}
		statsTableModel.updateData(arrVMDriveList);
	}

	/**
	 * Empties arrVMDriveList and fills it with one new row per remote drive, using the same field
	 * rules as updateTableData. It then hands the list to the model. The caller holds the monitor.
	 */
	private void setTableData(int driveCount, VMDriveList vmedia)
	{
		m_vmDriveList = vmedia;

		arrVMDriveList.clear();

		for (int i = 0; i < driveCount; i++)
		{
			VMRemoteDrive drive;
			VMStatsInfoObj obj = new VMStatsInfoObj();
			drive = m_vmDriveList.getRemoteDrive(i);

			int id = drive.getLocalDriveId();
			VMLocalDrive localDrive = vmedia.getLocalDriveById(id);
			Trace.logInfo(TRACE_CONTEXT, " set table data local id: " + id + "localdrive: " + localDrive);

			obj.setTargetDriveName(drive.getName());

			if (drive.isMappedLocally() || drive.isMappedRemotely())
			{
				if (drive.isMappedLocally())
				{
					if (localDrive != null)
					{
						String path = localDrive.getPath();
						String displayVMName = new File(path).getName();

						if ((displayVMName == null) || (displayVMName.trim().length() == 0))
						{
							displayVMName = path;
						}
						obj.setMappedFile(displayVMName);
					}
				}
				else if (drive.isMappedRemotely())
				{
					obj.setMappedFile(AppResourceManager.get("VM_Stats_Not_Local"));
				}
			}
			else
			{
				obj.setMappedFile("");
			}
			if (localDrive != null)
			{
				if (localDrive.isReadOnly())
					obj.setReadOnlyStatus(READ_ONLY_YES);
				else
					obj.setReadOnlyStatus(READ_ONLY_NO);
			}
			else
				obj.setReadOnlyStatus("");

			// Duration follows the local mapping alone, even when no local drive matches the id.
			if (drive.isMappedLocally())
			{
				obj.setDuration(drive.getMapDuration());
			}
			else
			{
				obj.setDuration("");
			}

			if (drive.isMappedLocally() && localDrive != null)
			{
				String path = localDrive.getPath();
				obj.setReadWriteBytes(drive.getReadBytesFormatted() + " / " + drive.getWriteBytesFormatted());
				obj.setMappedFilePath(path);
			}
			else if (drive.isMappedRemotely())
			{
				obj.setReadWriteBytes("");
				obj.setMappedFilePath(AppResourceManager.get("VM_Stats_Not_Local_ToolTip"));
			}
			else if (drive.isMappedLocally() == false && drive.isMappedRemotely() == false)
			{
				obj.setReadWriteBytes("");
				obj.setMappedFilePath("");
			}

			arrVMDriveList.add(obj);
		}

		statsTableModel.updateData(arrVMDriveList);

	}

	/**
	 * displays the transfer rate in the Vmedia stats dialog
	 */
	public void setRateLabel(double rate)
	{
		// The field exists only once the connected table has been built, so rates that arrive
		// earlier are dropped.
		if (txtTransRate != null)
		{
			txtTransRate.setText(m_rateFormat.format(rate));
		}
	}

	/**
	 * On connect, the current VMedia panel is torn down and the table built synchronously on the
	 * event thread. invokeAndWait refuses the event thread, so the connect case must be called
	 * from another thread, and exceptions are only printed. On disconnect, the inactive message is
	 * queued instead.
	 */
	public void setVMediaConnectionStatus(boolean bVMediaConnected)
	{
		this.bVMediaConnected = bVMediaConnected;

		if (this.bVMediaConnected)
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {

					public void run()
					{
						if (m_VMPanel != null)
						{
							if (lblVMediaMsg != null)
								lblVMediaMsg.setVisible(false);
							lblVMediaMsg = null;

							m_VMPanel.removeAll();
							StatsDialogPanel.this.remove(m_VMPanel);
							m_VMPanel = null;
						}
						createVMediaTable();
					}
				});
			}
			catch (Exception e)
			{
				System.out.println("setVMediaConnectionStatus exception: " + e.getMessage());
			}
		}
		else
		{
			displayVMediaInActiveMsg();
		}
	}

	public boolean isVMediaConnected()
	{
		return bVMediaConnected;
	}

	/**
	 * Runs on the timer thread each tick. It copies mapping durations into the rows and sums read
	 * plus write bytes over locally mapped drives. It then averages the per-tick byte increase
	 * over the last ten ticks into a rate.
	 */
	class UpdateDurationTask extends TimerTask
	{
		static final int AVERAGE_COUNT = 10;
		/**
		 * Ring buffer of the last ten per-tick byte increases; m_byteIndex is the slot written
		 * next.
		 */
		long m_byteCount[] = new long[AVERAGE_COUNT];
		long m_lastTotalIO;
		int m_byteIndex = 0;
		double m_bitRate;

		UpdateDurationTask()
		{
			m_bitRate = 0;
		}

		@Override
		public void run()
		{
			// m_vmDriveList stays null until updateVMediaGUI first accepts drive data, so early
			// ticks only refresh the model.
			if (m_vmDriveList != null)
			{
				VMRemoteDrive drive;
				long totalIO = 0;
				// The loop is bounded by both m_noOfRemoteDrives and the list size, under the
				// same monitor that guards changes to arrVMDriveList. While the count is still
				// -1, the loop body never runs.
				synchronized (m_updateVMStatsMonitor)
				{
					for (int i = 0; i < m_noOfRemoteDrives && i < arrVMDriveList.size(); i++)
					{
						drive = m_vmDriveList.getRemoteDrive(i);

						if (drive.isMappedLocally())
						{
							arrVMDriveList.get(i).setDuration(drive.getMapDuration());
							totalIO += drive.getReadBytes() + drive.getWriteBytes();
						}
					}
				}
				// m_lastTotalIO starts at 0, so the first tick records the whole running total as
				// that tick's increase.
				m_byteCount[m_byteIndex] = totalIO - m_lastTotalIO;
				m_lastTotalIO = totalIO;
				double rate = 0;
				for (int i = 0; i < AVERAGE_COUNT; i++)
					rate += m_byteCount[i];
				// If one tick moved 20480 bytes and the other nine none, then 20480 / 10 = 2048
				// bytes, / 1024 = 2 KB, * 8 = 16. A negative average, when totals drop between
				// ticks, is clamped to 0 before scaling.
				m_bitRate = rate / (double) AVERAGE_COUNT;
				m_bitRate = m_bitRate / 1024.0;
				if (m_bitRate < 0)
					m_bitRate = 0;
				m_bitRate = m_bitRate * 8; // count bits as opposed to bytes
				// The rate field is a Swing component, so it is set on the event thread.
				final double bitRate = m_bitRate;
				SwingUtilities.invokeLater(new Runnable() {

					public void run()
					{
						setRateLabel(bitRate);
					}
				});
				// Wraps from 9 back to 0 so the oldest of the ten samples is overwritten next.
				m_byteIndex++;
				if (m_byteIndex >= AVERAGE_COUNT)
					m_byteIndex = 0;
			}
			// Pushes the refreshed durations to the table on every tick, including ticks before
			// any drive list arrives.
			statsTableModel.updateData(arrVMDriveList);
		}
	}
}

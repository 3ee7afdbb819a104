/*
 * Shows a session's transfer statistics and, in live mode, a table of remote drives with how each
 * one is mapped. The constructor lays out the statistics box unless the panel is embedded. In live
 * mode it also posts a ShowPanelTask to the Swing event queue. buildTable then adds the drive
 * table below the box and starts a RefreshTask on a java.util.Timer. Callers push data through
 * updateValues, setPercent and updateDriveCount; the last rebuilds the row list when the drive
 * count changes and otherwise refreshes the existing rows in place. When the static
 * DriveMapController.mode is nonzero, the column and drive loops stop after their first pass.
 */
package com.valtarex.app.drivemap;

import com.valtarex.core.session.SessionMode;
import com.valtarex.core.session.TransferStatistics;
import com.valtarex.util.Messages;
import com.valtarex.util.Platform;
import com.valtarex.util.SettingsUtil;
import com.valtarex.util.log.DebugLog;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class DriveMapPanel extends JPanel
{
    /**
     * Text constants built once at class load by passing each literal through decodeChars and then
     * decodeString; the rest of the class refers to them only by index.
     */
    private static final String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))};

	private static final Double ZERO_VALUE = new Double(0);
	private static final DecimalFormat countFormat = new DecimalFormat(strings[30]);
	private static final DecimalFormat rateFormat = new DecimalFormat(strings[29]);
	
	/**
	 * Controller that supplies the button actions, mapped-path labels and window packing.
	 */
	private DriveMapController owner;
	private JPanel messagePanel = null;
	private JScrollPane tableScroll = null;
	/**
	 * buildTable replaces this with a new Timer each time it runs, and RefreshTask is scheduled on
	 * that new one.
	 */
	private Timer refreshTimer = new Timer();
	private VMDriveList driveList;
	/**
	 * Drive count the table rows were last built for; -1 means no build yet, and updateDriveCount
	 * compares each new count against it to choose between a rebuild and an in-place update.
	 */
	private int mappedCount = -1;
	private JPanel driveListPanel = null;
	private JPanel extraPanel = null;
	private JPanel buttonPanel = null;

	private JLabel statusLabel = null;
	private DriveTableModel tableModel = null;
	private DriveTable driveTable = null;

	protected Object lock = new Object();

	/**
	 * Set through setReady; while false, updateDriveCount only re-posts the show task and drops
	 * the data it was given.
	 */
	private boolean ready = false;

	private static final String readOnlyText;
	private static final String writableText;
	final static DecimalFormat percentFormat = new DecimalFormat(strings[31]);
	private JTextField percentField = null;

	private boolean liveMode = false;

	private JButton actionButton;

	/**
	 * The same list object is handed to DriveTableModel, so rows added or changed here are what
	 * the table shows once setEntries is called.
	 */
	private List<DriveEntry> entries = new ArrayList<DriveEntry>(100);
	private boolean embedded = false;
	private boolean actionAdded = false;
	/**
	 * Placeholder written into all four statistics fields whenever live values are not shown.
	 */
	private String emptyText = strings[7];
	private JLabel typeCaptionLabel;
	private JTextField readBytesField;
	private JLabel sizeCaptionLabel;
	private JLabel sizeCaptionLabel2;
	private JTextField writeBytesField;
	private JLabel writeCaptionLabel;
	private JPanel detailsPanel;
	private JLabel nameCaptionLabel;
	private JTextField nameField;
	private JLabel durationCaptionLabel;
	private JLabel statusCaptionLabel;
	private JTextField durationField;
	private JLabel statusLabelText;

	/**
	 * The read-only and writable access texts are looked up through Messages once, when the class
	 * loads.
	 */
	static
	{
		readOnlyText = Messages.getString(decodeString(decodeChars("")));
		writableText = Messages.getString(decodeString(decodeChars("")));
	}

	/**
	 * An embedded panel builds neither the statistics box nor the action button, so the methods
	 * that touch detailsPanel or its fields rely on embedded being false. initComponents must run
	 * before addActionButton because the button is placed inside detailsPanel.
	 */
	public DriveMapPanel(DriveMapController owner, boolean liveMode,
			boolean embedded)
	{
		this.liveMode = liveMode;
		this.owner = owner;
		this.embedded = embedded;
		if (!this.embedded)
		{
			initComponents();
			addActionButton();
		}
		if (this.liveMode)
			showPanelLater();
	}

	/**
	 * Builds the titled statistics box out of captions, read-only value fields and unit labels,
	 * using nested GridBagLayouts.
	 */
	private void initComponents()
	{
		detailsPanel = new JPanel();
		nameCaptionLabel = new JLabel();
		typeCaptionLabel = new JLabel();
		sizeCaptionLabel2 = new JLabel();
		statusCaptionLabel = new JLabel();
		nameField = new JTextField();
		readBytesField = new JTextField();
		writeBytesField = new JTextField();
		durationField = new JTextField();
		durationCaptionLabel = new JLabel();
		sizeCaptionLabel = new JLabel();
		writeCaptionLabel = new JLabel();
		statusLabelText = new JLabel();

		setLayout(new GridBagLayout());

		detailsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString(strings[9])));
		detailsPanel.setLayout(new GridBagLayout());

		// Captions go in column 0 on rows 0, 2, 5 and 8. The value fields in column 4 and the unit
		// labels in column 6 use the same rows, so each row reads caption, value, unit.
		nameCaptionLabel.setText(Messages.getString(strings[16]));
		GridBagConstraints gridBagConstraints_27 = new GridBagConstraints();
		gridBagConstraints_27.gridx = 0;
		gridBagConstraints_27.gridy = 0;
		gridBagConstraints_27.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_27.insets = new Insets(30, 16, 0, 0);
		detailsPanel.add(nameCaptionLabel, gridBagConstraints_27);

		typeCaptionLabel.setText(Messages.getString(strings[11]));
		GridBagConstraints gridBagConstraints_28 = new GridBagConstraints();
		gridBagConstraints_28.gridx = 0;
		gridBagConstraints_28.gridy = 2;
		gridBagConstraints_28.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_28.insets = new Insets(18, 16, 0, 0);
		detailsPanel.add(typeCaptionLabel, gridBagConstraints_28);

		sizeCaptionLabel2.setText(Messages.getString(strings[15]));
		GridBagConstraints gridBagConstraints_29 = new GridBagConstraints();
		gridBagConstraints_29.gridx = 0;
		gridBagConstraints_29.gridy = 5;
		gridBagConstraints_29.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_29.insets = new Insets(14, 16, 0, 0);
		detailsPanel.add(sizeCaptionLabel2, gridBagConstraints_29);

		statusCaptionLabel.setText(Messages.getString(strings[12]));
		GridBagConstraints gridBagConstraints_30 = new GridBagConstraints();
		gridBagConstraints_30.gridx = 0;
		gridBagConstraints_30.gridy = 8;
		gridBagConstraints_30.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_30.insets = new Insets(13, 16, 0, 0);
		detailsPanel.add(statusCaptionLabel, gridBagConstraints_30);

		// Value fields are display-only and right-aligned. Each spans two columns and two rows,
		// and ipadx 80 widens it beyond its text.
		nameField.setEditable(false);
		nameField.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints_31 = new GridBagConstraints();
		gridBagConstraints_31.gridx = 4;
		gridBagConstraints_31.gridy = 0;
		gridBagConstraints_31.gridwidth = 2;
		gridBagConstraints_31.gridheight = 2;
		gridBagConstraints_31.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_31.ipadx = 80;
		gridBagConstraints_31.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_31.insets = new Insets(30, 10, 0, 0);
		detailsPanel.add(nameField, gridBagConstraints_31);

		readBytesField.setEditable(false);
		readBytesField.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints_32 = new GridBagConstraints();
		gridBagConstraints_32.gridx = 4;
		gridBagConstraints_32.gridy = 2;
		gridBagConstraints_32.gridwidth = 2;
		gridBagConstraints_32.gridheight = 2;
		gridBagConstraints_32.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_32.ipadx = 80;
		gridBagConstraints_32.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_32.insets = new Insets(18, 10, 0, 0);
		detailsPanel.add(readBytesField, gridBagConstraints_32);

		writeBytesField.setEditable(false);
		writeBytesField.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints_33 = new GridBagConstraints();
		gridBagConstraints_33.gridx = 4;
		gridBagConstraints_33.gridy = 5;
		gridBagConstraints_33.gridwidth = 2;
		gridBagConstraints_33.gridheight = 2;
		gridBagConstraints_33.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_33.ipadx = 80;
		gridBagConstraints_33.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_33.insets = new Insets(13, 10, 0, 0);
		detailsPanel.add(writeBytesField, gridBagConstraints_33);

		durationField.setEditable(false);
		durationField.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints_34 = new GridBagConstraints();
		gridBagConstraints_34.gridx = 4;
		gridBagConstraints_34.gridy = 8;
		gridBagConstraints_34.gridwidth = 2;
		gridBagConstraints_34.gridheight = 2;
		gridBagConstraints_34.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_34.ipadx = 80;
		gridBagConstraints_34.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_34.insets = new Insets(11, 10, 0, 0);
		detailsPanel.add(durationField, gridBagConstraints_34);

		durationCaptionLabel.setText(Messages.getString(strings[10]));
		GridBagConstraints gridBagConstraints_35 = new GridBagConstraints();
		gridBagConstraints_35.gridx = 6;
		gridBagConstraints_35.gridy = 0;
		gridBagConstraints_35.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_35.insets = new Insets(30, 4, 0, 29);
		detailsPanel.add(durationCaptionLabel, gridBagConstraints_35);

		sizeCaptionLabel.setText(Messages.getString(strings[13]));
		GridBagConstraints gridBagConstraints_36 = new GridBagConstraints();
		gridBagConstraints_36.gridx = 6;
		gridBagConstraints_36.gridy = 2;
		gridBagConstraints_36.gridheight = 2;
		gridBagConstraints_36.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_36.insets = new Insets(21, 4, 0, 0);
		detailsPanel.add(sizeCaptionLabel, gridBagConstraints_36);

		writeCaptionLabel.setText(Messages.getString(strings[14]));
		GridBagConstraints gridBagConstraints_37 = new GridBagConstraints();
		gridBagConstraints_37.gridx = 6;
		gridBagConstraints_37.gridy = 5;
		gridBagConstraints_37.gridheight = 2;
		gridBagConstraints_37.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_37.insets = new Insets(16, 4, 0, 0);
		detailsPanel.add(writeCaptionLabel, gridBagConstraints_37);

		statusLabelText.setText(Messages.getString(strings[8]));
		GridBagConstraints gridBagConstraints_38 = new GridBagConstraints();
		gridBagConstraints_38.gridx = 6;
		gridBagConstraints_38.gridy = 8;
		gridBagConstraints_38.gridheight = 2;
		gridBagConstraints_38.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_38.insets = new Insets(17, 4, 18, 0);
		detailsPanel.add(statusLabelText, gridBagConstraints_38);

		// The box takes cell (0,0) of this panel; buildTable later places the drive list in row 1
		// beneath it.
		GridBagConstraints gridBagConstraints_39 = new GridBagConstraints();
		gridBagConstraints_39.gridx = 0;
		gridBagConstraints_39.gridy = 0;
		gridBagConstraints_39.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints_39.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_39.ipadx = 13;
		gridBagConstraints_39.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_39.insets = new Insets(20, 10, 23, 10);
		add(detailsPanel, gridBagConstraints_39);
	}

	public JButton getActionButton()
	{
		return actionButton;
	}

	/**
	 * Safe to call repeatedly, as updateValues does on every update: once the button exists,
	 * actionAdded stops further additions. If the setting is missing or does not match,
	 * actionAdded stays false and the setting is checked again on the next call.
	 */
	public void addActionButton()
	{
		if (actionAdded)
			return;
		String showAction = SettingsUtil.getProperty(strings[6]);
		if (showAction != null && showAction.equalsIgnoreCase(strings[5]))
		{
			actionAdded = true;
			buttonPanel = new JPanel();
			JButton button = new JButton();
			buttonPanel.add(button);
			GridBagConstraints gbcButton = new GridBagConstraints();
			gbcButton.gridx = 8;
			gbcButton.gridy = 9;
			gbcButton.ipady = 10;
			gbcButton.anchor = GridBagConstraints.NORTHWEST;
			gbcButton.insets = new Insets(10, 80, 0, 0);
			// Requires detailsPanel, which only initComponents creates.
			detailsPanel.add(buttonPanel, gbcButton);
			// The button takes its text and behaviour from the controller's action; it is attached
			// after the button is placed.
			button.setAction(owner.getAction());
		}
	}

	/**
	 * Has no guard of its own, and buildTable calls it on each fresh driveListPanel, so each
	 * drive-list panel built gets at most one extra button.
	 */
	private void addExtraButton()
	{
		String showAction = SettingsUtil.getProperty(strings[17]);
		if (showAction != null && showAction.equalsIgnoreCase(strings[5]))
		{
			extraPanel = new JPanel();
			JButton extraButton = new JButton();
			extraPanel.add(extraButton);
			GridBagConstraints gbcButton = new GridBagConstraints();
			gbcButton.gridx = 7;
			gbcButton.gridy = 3;
			gbcButton.ipady = 10;
			gbcButton.anchor = GridBagConstraints.NORTHWEST;
			gbcButton.insets = new Insets(10, 20, 0, 0);
			driveListPanel.add(extraPanel, gbcButton);
			extraButton.setAction(owner.extraAction);
		}
	}

	/**
	 * Fills the four statistics fields from stats. The read count goes in the row 0 field, the
	 * read rate in row 2, the write rate in row 5 and the write count in row 8.
	 */
	public void updateValues(TransferStatistics stats, SessionMode simulate)
	{
		addActionButton();
		if (simulate == SessionMode.LIVE)
		{
			nameField.setText(countFormat.format(stats.getReadCount()));
			writeBytesField.setText(rateFormat.format(stats.getWriteRate()));
			durationField.setText(countFormat.format(stats.getWriteCount()));
			readBytesField.setText(rateFormat.format(stats.getReadRate()));
			// With mode 0 the live values stay. Otherwise execution falls through, and the same
			// fields are overwritten with emptyText below.
			if (DriveMapController.mode == 0)
				return;
		}
		// Reached for every session mode other than LIVE, and for LIVE when mode is nonzero.
		nameField.setText(emptyText);
		writeBytesField.setText(emptyText);
		durationField.setText(emptyText);
		readBytesField.setText(emptyText);
	}

	/**
	 * Replaces the whole titled border of the statistics box, so it needs detailsPanel to exist.
	 */
	public void setBorderTitle(String title)
	{
		detailsPanel.setBorder(BorderFactory.createTitledBorder(title));
	}

	/**
	 * Posts a ShowPanelTask to the event queue and returns at once. Any exception from posting is
	 * swallowed, so the panel just stays without its table.
	 */
	private void showPanelLater()
	{
		
		try
		{
			SwingUtilities.invokeLater(new ShowPanelTask(this));
		}
		catch (Exception ex)
		{
		}
	}
	/**
	 * Adds the drive-list box (caption, percent field, table in a scroll pane, optional extra
	 * button), starts periodic refreshes and repacks the window. Model and table are reused across
	 * calls, but the surrounding panel and scroll pane are made anew.
	 */
	private void buildTable()
	{
		refreshTimer = new Timer();
		
		DebugLog.log(strings[2], strings[4]);
		
		// A message panel shown in place of the table is taken out first, so the two never sit in
		// the layout together.
		if (messagePanel != null)
		{
			remove(messagePanel);
			messagePanel = null;
		}

		if (tableModel == null)
			tableModel = new DriveTableModel(entries);
		if (driveTable == null)
		{
			driveTable = new DriveTable();
			driveTable.setFocusable(false);
			driveTable.setBackground(new Color(240, 240, 240));
		}
		driveTable.setModel(tableModel);
		driveTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		driveTable.getTableHeader().setReorderingAllowed(false);
		driveTable.getTableHeader().setResizingAllowed(false);
		JTableHeader tableHeader = driveTable.getTableHeader();
		// The header font is made bold before its preferred height is read, so the height used for
		// sizing matches the bold font.
		tableHeader.setFont(new Font(tableHeader.getFont().getFontName(),
				Font.BOLD, tableHeader.getFont().getSize()));
		int headerHeight = tableHeader.getPreferredSize().height;
		TableColumn column = null;
		// With mode 0 the widths end up as 130, 160, 85, 85 and 170 for columns 0 to 4. With a
		// nonzero mode only column 0 is touched: it is set to 130, then to 85 in the else branch,
		// and the loop breaks.
		for (int i = 0; i < 5; i++)
		{
			column = driveTable.getColumnModel().getColumn(i);
			if (i == 0)
			{
				column.setPreferredWidth(130);
				if (DriveMapController.mode == 0)
					continue;
			}
			else if (i == 1)
			{
				column.setPreferredWidth(160);
				if (DriveMapController.mode == 0)
					continue;
			}
			if (i == 4)
			{
				column.setPreferredWidth(170);
				if (DriveMapController.mode == 0)
					continue;
				column.setPreferredWidth(85);
			}
			else
			{
				column.setPreferredWidth(85);
			}
			if (DriveMapController.mode != 0)
				break;
		}

		// Widths are set with auto-resize off; the mode is then switched so that only the last
		// column absorbs leftover width.
		driveTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
		// Removing the column from the column model hides it from view only; the model still holds
		// its data.
		if (driveTable.getColumnModel().getColumnCount() > 5)
			driveTable.getColumnModel().removeColumn(driveTable.getColumnModel()
				.getColumn(5));

		driveListPanel = new JPanel();
		driveListPanel.setLayout(new GridBagLayout());
		
		driveListPanel.setBorder(new TitledBorder(Messages.getString(strings[3])));
		
		JLabel driveMapLabel = new JLabel();
		driveMapLabel.setText(Messages.getString(strings[0]));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(4, 100, 4, 4);
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		driveListPanel.add(driveMapLabel, gbc);

		percentField = new JTextField();
		percentField.setColumns(10);
		percentField.setHorizontalAlignment(SwingConstants.RIGHT);
		percentField.setEditable(false);
		percentField.setFocusable(false);
		GridBagConstraints gbcPercent = new GridBagConstraints();
		gbc.gridx = 4;
		gbc.gridy = 0;
		gbcPercent.ipadx = 80;
		gbcPercent.anchor = GridBagConstraints.NORTHWEST;
		gbcPercent.insets = new Insets(4, 4, 4, 4);
		driveListPanel.add(percentField, gbcPercent);

		JLabel refreshLabel = new JLabel();
		refreshLabel.setText(Messages.getString(strings[1]));
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.gridwidth = 3;
		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.insets = new Insets(4, 4, 4, 4);
		driveListPanel.add(refreshLabel, gbc2);

		// The initial scroll height fits one row plus the header and 3 pixels; updateDriveCount
		// resizes it once the drive count is known.
		int height = driveTable.getRowHeight() + headerHeight + 3;
		int width = 300;
		tableScroll = new JScrollPane();
		tableScroll.setPreferredSize(new Dimension(width, height));

		tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		tableScroll.setViewportView(driveTable);

		// The scroll pane spans the remaining columns in row 2. ipadx equal to the 300-pixel width
		// keeps it at least that wide, and on macOS 4 extra pixels of height are added.
		GridBagConstraints gbc3 = new GridBagConstraints();
		gbc3.gridx = 0;
		gbc3.gridy = 2;
		gbc3.gridwidth = GridBagConstraints.REMAINDER;
		gbc3.fill = GridBagConstraints.HORIZONTAL;
		gbc3.ipadx = width;
		if (Platform.isMacOS())
			gbc3.ipady = 4;
		gbc3.insets = new Insets(11, 2, 2, 5);
		driveListPanel.add(tableScroll, gbc3);
		addExtraButton();
		
		// First refresh after 100 ms, then 950 ms after each previous run, since Timer.schedule
		// uses fixed delay.
		refreshTimer.schedule(new RefreshTask(this), 100, 950);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = -1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 50;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(11, 10, 24, 10);
		add(driveListPanel, gridBagConstraints);

		// updateUI refreshes the look of this panel, and packWindow lets the owner resize the
		// window to the new layout.
		updateUI();
		owner.packWindow();
	}
	/**
	 * Ignored outside live mode. Before the panel is ready, it re-posts the show task and returns
	 * without storing driveList.
	 */
	public void updateDriveCount(int driveCount, VMDriveList driveList)
	{
		if (!liveMode)
			return;
		if (!ready)
		{
			DebugLog.log(strings[2], strings[21]);
			showPanelLater();
			return;
		}
		// A zero count is skipped until some nonzero count has been shown. After that, a drop to
		// zero still rebuilds to an empty table.
		if (driveCount == 0 && mappedCount <= 0)
			return;
		
		this.driveList = driveList;
		DebugLog.log(strings[2], strings[19] + driveCount);
		// A changed count rebuilds the rows and resizes the scroll pane; an unchanged count only
		// updates the existing rows below.
		if (mappedCount != driveCount)
		{
			mappedCount = driveCount;

			rebuildDriveRows(driveCount, driveList);
			int headerHeight = driveTable.getTableHeader().getPreferredSize().height + 3;
			int rowHeight = driveTable.getRowHeight();
			int height, width = 300;
			// With a row height of 16 and a header height of 20 (23 after the +3): 3 drives give
			// 16*3+23 = 71 pixels; 12 drives are capped at 16*8+23 = 151 pixels, and 15 pixels are
			// added to the width for the vertical scrollbar that rows past eight bring.
			if (driveCount > 8)
			{
				height = rowHeight *8 + headerHeight;
				width += 15;
			}
			else if (driveCount > 0)
			{
				height = rowHeight * driveCount + headerHeight;
			}
			else
			{
				height = rowHeight + headerHeight;
			}
			// A nonzero mode always sizes the view for a single row.
			if (DriveMapController.mode != 0)
				height = rowHeight + headerHeight;
			tableScroll.setPreferredSize(new Dimension(width, height));

			tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			tableScroll.setViewportView(driveTable);

			updateUI();
			owner.packWindow();
			// With mode 0 a rebuild already filled every row, so the in-place update is skipped.
			// With a nonzero mode execution goes on to it.
			if (DriveMapController.mode == 0)
				return;
		}
		// Reached when the count is unchanged, or after a rebuild when mode is nonzero.
		DebugLog.log(strings[2], strings[20]);
		updateDriveRows(driveCount, driveList);
	}
	/**
	 * Refreshes the existing entries in place. It needs at least driveCount entries, which holds
	 * because the last rebuild was for this same count.
	 */
	private void updateDriveRows(int driveCount, VMDriveList driveList)
	{

		this.driveList = driveList;
		for (int i = 0; i < driveCount; i++)
		{
			// Indexes the entries by position, so entry i always pairs with remote drive i.
			DriveEntry entry = entries.get(i);

			VMRemoteDrive drive = this.driveList.getRemoteDrive(i);
			int localDriveId = drive.getLocalDriveId();
			VMLocalDrive localDrive = driveList.getLocalDriveById(localDriveId);
			DebugLog.log(strings[2], strings[28] + localDriveId +
				strings[26] + localDrive);

			entry.setName(drive.getName());

			mapping:
			{
				// A drive mapped nowhere has its name, duration and byte columns blanked.
				if (!drive.isMappedLocally() && !drive.isMappedRemotely())
				{
					entry.setMappedName("");
					entry.setDuration("");
					entry.setBytes("");
					if (DriveMapController.mode == 0)
						break mapping;
				}
				else if (drive.isMappedLocally() && localDrive != null)
				{
					// The last path component becomes the mapped name. A path with no usable last
					// component, such as a filesystem root, falls back to the full path.
					String path = localDrive.getPath();
					File file = new File(path);
					String type = file.getName();
					if (type == null || type.trim().length() == 0)
						type = path;
					// When the owner has a label for the path, it replaces both values. The name
					// is the label with its leading localized prefix and one space removed, and
					// the path becomes the full label.
					String floppyPath = owner.getMappedLabel(path);
					if (floppyPath != null && floppyPath.length() > 0)
					{
						// replaceFirst treats the prefix message as a regular expression pattern.
						type = floppyPath.replaceFirst(Messages.getString(strings[25]) + " ",
							"");
						path = floppyPath;
					}
					entry.setMappedName(type);
					entry.setPath(path);
					// The bytes column joins the formatted read and write totals with a separator
					// constant.
					entry.setBytes(drive.getReadBytesFormatted()
							+ strings[27]
							+ drive.getWriteBytesFormatted());
					entry.setDuration(drive.getMapDuration());
					if (DriveMapController.mode == 0)
						break mapping;
				}
				// With mode 0 this is reached only when the local branch above was not taken, so a
				// remote mapping overrides the name, path and blanks the bytes and duration.
				if (drive.isMappedRemotely())
				{
					entry.setMappedName(Messages.getString(strings[24]));
					entry.setPath(Messages.getString(strings[22]));
					entry.setBytes("");
					entry.setDuration("");
				}
			}
			
			// Read-only drives get readOnlyText, others writableText. A nonzero mode then blanks
			// the access column, and a drive with no local entry always gets an empty access text.
			if (localDrive != null)
			{
				if (localDrive.isReadOnly())
				{
					entry.setAccess(readOnlyText);
					if (DriveMapController.mode == 0)
						continue;
				}
				entry.setAccess(writableText);
				if (DriveMapController.mode != 0)
					entry.setAccess("");
			}
			else 
				entry.setAccess("");
			
			if (DriveMapController.mode != 0)
				break;
		}
		// Hands the same list back to the model so the table repaints with the new values.
		tableModel.setEntries(entries);
	}
	/**
	 * Discards all rows and builds one new DriveEntry per remote drive, or only the first drive
	 * when mode is nonzero.
	 */
	private void rebuildDriveRows(int driveCount, VMDriveList driveList)
	{
		
		this.driveList = driveList;
		// Clearing first keeps the entry count equal to driveCount, which updateDriveRows relies
		// on when it indexes by position.
		entries.clear();
		for (int i = 0; i < driveCount; i++)
		{
			DriveEntry entry = new DriveEntry();

			VMRemoteDrive drive = driveList.getRemoteDrive(i);
			int localDriveId = drive.getLocalDriveId();
			VMLocalDrive localDrive = driveList.getLocalDriveById(localDriveId);
			DebugLog.log(strings[2], strings[23] + localDriveId +
				strings[26] + localDrive);

			entry.setName(drive.getName());

			mapping:
			{
				if (!drive.isMappedLocally() && !drive.isMappedRemotely())
				{
					entry.setMappedName("");
					if (DriveMapController.mode == 0)
						break mapping;
				}
				else if (drive.isMappedLocally())
				{
					// A locally mapped drive without a local entry leaves the name as a new
					// DriveEntry has it and skips the remote check.
					if (localDrive != null)
					{
						String path = localDrive.getPath();
						File file = new File(path);
						String type = file.getName();
						if (type == null || type.trim().length() == 0)
							type = path;
						String floppyPath = owner.getMappedLabel(path);
						if (floppyPath != null && floppyPath.length() > 0)
							type = floppyPath.replaceFirst(Messages.getString(strings[25]) +
								" ", "");
						entry.setMappedName(type);
						if (DriveMapController.mode == 0)
							break mapping;
					}
					else
						break mapping;
				}
				if (drive.isMappedRemotely())
				{
					entry.setMappedName(Messages.getString(strings[24]));
				}
			}

			// Same access rules as the in-place update: read-only text, writable text, or empty
			// when there is no local drive or mode is nonzero.
			access:
			{
				if (localDrive != null)
				{
					if (localDrive.isReadOnly())
					{
						entry.setAccess(readOnlyText);
						if (DriveMapController.mode == 0)
							break access;
					}
					entry.setAccess(writableText);
					if (DriveMapController.mode != 0)
						entry.setAccess("");
				}
				else 
					entry.setAccess("");
			}

			// The mapping duration is shown only for locally mapped drives, and only with mode 0.
			if (drive.isMappedLocally())
			{
				entry.setDuration(drive.getMapDuration());
				if (DriveMapController.mode != 0)
					entry.setDuration("");
			}
			else
				entry.setDuration("");

			// The path here is the raw local path, not the owner's label; the next in-place update
			// replaces it with the label when one exists.
			paths:
			{
				if (drive.isMappedLocally() && localDrive != null)
				{
					String localRemotePath = localDrive.getPath();
					entry.setBytes(drive.getReadBytesFormatted()
							+ strings[27]
							+ drive.getWriteBytesFormatted());
					entry.setPath(localRemotePath);
					if (DriveMapController.mode == 0)
						break paths;
				}
				// With mode 0 this runs only for drives not handled by the local branch above.
				if (drive.isMappedRemotely())
				{
					entry.setBytes("");
					entry.setPath(Messages.getString(strings[22]));
					if (DriveMapController.mode == 0)
						break paths;
				}
				if (!drive.isMappedLocally() && !drive.isMappedRemotely())
				{
					entry.setBytes("");
					entry.setPath("");
				}
			}

			// Added once per drive, and in the same order as getRemoteDrive indexes, so later
			// in-place updates line up.
			entries.add(entry);
			if (DriveMapController.mode != 0)
				break;
		}
		tableModel.setEntries(entries);
	}

	/**
	 * percentField exists only after buildTable has run, so calls made earlier are silently
	 * dropped.
	 */
	public void setPercent(double percent)
	{
		if (percentField != null)
			percentField.setText(percentFormat.format(percent));
	}

	/**
	 * Setting ready to true runs ReadyTask on the event dispatch thread and waits for it. Because
	 * invokeAndWait cannot run from that thread, callers must be on another one.
	 */
	public void setReady(boolean ready)
	{
		this.ready = ready;
		if (this.ready)
		{
			try
			{
				SwingUtilities.invokeAndWait(new ReadyTask(this));
				return;
			}
			catch (Exception e)
			{
				// On failure the message is printed. With mode 0 nothing more happens; otherwise
				// the show task is posted below.
				System.out.println(strings[18] + e.getMessage());
				if (DriveMapController.mode == 0)
					return;
			}
		}
		// Reached when ready is set to false, so the panel is shown again later through the event
		// queue.
		showPanelLater();
	}

	public boolean isReady()
	{
		return ready;
	}
    /**
     * The static methods from here on let other classes in the package read and set private state
     * of the panel passed in. Each setter returns the value it stored.
     */
    static int setMappedCount(DriveMapPanel owner, int mappedCount)
    {
    	owner.mappedCount = mappedCount;
		return mappedCount;
    }
    static Timer getRefreshTimer(DriveMapPanel owner)
    {
    	return owner.refreshTimer;
    }
    static JPanel getDriveListPanel(DriveMapPanel owner)
    {
    	return owner.driveListPanel;
    }
    static JPanel setDriveListPanel(DriveMapPanel owner, JPanel newPanel)
    {
    	owner.driveListPanel = newPanel;
		return newPanel;
    }
    /**
     * Returns the live list shared with the table model, not a copy.
     */
    static List getEntries(DriveMapPanel owner)
    {
    	return owner.entries;
    }
    static JLabel setStatusLabel(DriveMapPanel owner, JLabel statusLabel)
    {
    	owner.statusLabel = statusLabel;
		return statusLabel;
    }
    static JLabel getStatusLabel(DriveMapPanel owner)
    {
    	return owner.statusLabel;
    }
    static JPanel getMessagePanel(DriveMapPanel owner)
    {
    	return owner.messagePanel;
    }
    static JPanel setMessagePanel(DriveMapPanel owner, JPanel messagePanel)
    {
    	owner.messagePanel = messagePanel;
		return messagePanel;
    }
    static DriveMapController getOwner(DriveMapPanel owner)
    {
    	return owner.owner;
    }
    /**
     * Runs buildTable on behalf of another class; buildTable touches Swing components and replaces
     * the refresh timer.
     */
    static void callBuildTable(DriveMapPanel owner)
    {
    	owner.buildTable();
    }
    static VMDriveList getDriveList(DriveMapPanel owner)
    {
    	return owner.driveList;
    }
    static int getMappedCount(DriveMapPanel owner)
    {
    	return owner.mappedCount;
    }
    static DriveTableModel getTableModel(DriveMapPanel owner)
    {
    	return owner.tableModel;
    }
   
    // First stage of decoding the string constants: a single-character value is XORed with 9.
    private static char[] decodeChars(String data)
	{
		// An input of two or more characters is returned unchanged. A single character is changed
		// in place in the array from toCharArray.
		char[] chars = data.toCharArray();
		char[] dummy = chars;
		int flag = 1;
		
		do
		{
		    int i = dummy.length;
		    if(flag != 0)
		    {
		        if(2 <= i)
		            return chars;
		        flag = 0;
		    }
		    if(i != 0)
		        break;
		    dummy = chars;
		    chars = dummy;
		} while(true);
		chars[0] = (char)(9 ^ dummy[0]);
		return chars;
	}

	// Second stage: every character is XORed with a key that cycles over five values.
	private static String decodeString(char[] arr)
	{
		// Position p is XORed with the key for p mod 5, in the order 91, 22, 51, 112, 9; for
		// example, the character at position 6 uses 22. The array is changed in place, and the
		// result is interned so equal constants share one String.
		int key = 9;
		// For a one-character input the flag starts at 0, so the first pass skips the length check
		// and that character is XORed with 91 before the next pass returns.
		int flag = arr.length <= 1 ? 0 : 1;
		int cycle = 0;
		do
		{
		    int i = arr.length;
		    int pos;
		    if(flag != 0)
		    {
		        // Returns once every position has been processed, that is, when the cycle count
		        // reaches the length.
		        if(i <= (pos = cycle))
		        	return (new String(arr)).intern();
		        flag = 0;
		    } else
		    {
		        pos = cycle;
		    }
		    for(; ; )
		    {
		        char c = arr[pos];
		        switch(cycle % 5)
		        {
		        case 0:
		            key = 91;
		            break;

		        case 1:
		            key = 22;
		            break;

		        case 2:
		            key = 51;
		            break;

		        case 3:
		            key = 112;
		            break;

		        default:
		            key = 9;
		            break;
		        }
		        arr[pos] = (char)(c ^ key);
		        cycle++;
		        // For a non-empty array the inner loop always exits after one character, so each
		        // outer pass handles exactly one position.
		        if(i != 0)
		            break;
		        pos = i;
		    }
		    flag = 1;
		} while(true);
	}

}

/*
 * Shows session statistics and, optionally, a table of drives in a Swing panel. The constructor
 * builds the statistics box and an optional action button unless initialization is deferred. When
 * drives are shown, it queues table construction on the event thread. showStats fills four
 * read-only value fields from a SessionStats. updateDrives rebuilds the DriveRow list when the
 * drive count changes and otherwise refreshes the existing rows, then hands them to the
 * DriveTableModel. Once the table exists, a java.util.Timer runs RefreshTask periodically, and
 * static package accessors let the UI task classes reach this panel's private state.
 */
package com.valtarex.app.drives;

import com.valtarex.session.status.SessionState;
import com.valtarex.session.status.SessionStats;
import com.valtarex.util.Platform;
import com.valtarex.util.Settings;
import com.valtarex.util.SwitchFlags;
import com.valtarex.log.Log;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class DriveListPanel extends JPanel {

	private static final Double ZERO;
	private static final DecimalFormat integerFormat;
	private static final DecimalFormat ratioFormat;
	private DriveController controller;
	/**
	 * Set and read by the UI tasks through the accessors below; buildDriveTable removes it from
	 * the panel and clears it.
	 */
	private JPanel placeholderPanel = null;
	private JScrollPane tableScroll = null;
	/**
	 * buildDriveTable replaces this with a new Timer before scheduling RefreshTask on it.
	 */
	private Timer refreshTimer = new Timer();
	private VMDriveList driveList;
	/**
	 * Starts at -1 so the first positive count passed to updateDrives differs from it and forces
	 * rebuildRows. A count of 0 is skipped while this is still 0 or less.
	 */
	private int driveCount = -1;
	private JPanel drivePanel = null;
	private JPanel actionPanel = null;
	private JPanel buttonPanel = null;
	private JLabel infoLabel = null;
	/**
	 * <code>tableModel</code> describes the drive information to be
	 * displayed
	 *
	 * The table reads table data from this model
	 */
	private DriveTableModel tableModel = null;
	/**
	 * <code>driveTable</code> table holding the drive information
	 */
	private DriveTable driveTable = null;
	protected Object lock = new Object();
	/**
	 * Changed only by setReady. While false, updateDrives queues UI initialization again instead
	 * of touching the table.
	 */
	private boolean ready = false;
	private static final String readOnlyText;
	private static final String readWriteText;
	static final DecimalFormat fractionFormat;
	/**
	 * <code>progressField</code> shows the transfer progress
	 */
	private JTextField progressField = null;
	private boolean showDrives = false;
	private JButton actionButton;
	/**
	 * <code>rows</code> rows shown in the drive table
	 */
	private List<DriveRow> rows = new ArrayList<DriveRow>(100);
	/**
	 * When true, the constructor skips building the statistics box and the action button.
	 */
	private boolean deferredInit = false;
	/**
	 * Ensures repeated addActionButton calls, including the one at the start of every showStats,
	 * add at most one button.
	 */
	private boolean buttonAdded = false;
	/**
	 * Text shown in all four value fields whenever the stats are not shown live. strings is
	 * static, so it is already filled when this instance initializer runs.
	 */
	private String emptyText = strings[4];
	private JLabel mappedLabel;
	private JTextField mappedValue;
	private JLabel mappedNoteLabel;
	private JLabel readLabel;
	private JTextField readValue;
	private JLabel readNoteLabel;
	private JPanel infoPanel;
	private JLabel driveLabel;
	private JTextField driveValue;
	private JLabel driveNoteLabel;
	private JLabel writeLabel;
	private JTextField writeValue;
	private JLabel writeNoteLabel;
	/**
	 * Each entry passes through xorChars and then xorDecode during class initialization. It is
	 * declared above the static block, so it is filled before that block builds the formats from
	 * it.
	 */
	private static final String[] strings = {xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")),
	xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")),
	xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
	xorDecode(xorChars("")), xorDecode(xorChars(""))};

	/**
	 * Construct an instance of DriveListPanel
	 */
	public DriveListPanel(final DriveController con,
		final boolean showDrives,
		final boolean deferredInit) {
		// Fields are assigned first because addActionButton reads controller to get the button's
		// Action.
		this.showDrives = showDrives;
		this.controller = con;
		this.deferredInit = deferredInit;

		if (!this.deferredInit) {
			this.buildInfoPanel();

			this.addActionButton();
		}

		// Table construction is posted to the event thread rather than done inside the
		// constructor.
		if (this.showDrives) {
			this.initUiLater();
		}
	}

	/**
	 * Builds a titled box with four rows at grid rows 0, 2, 5 and 8. Each row has a label in
	 * column 0, a right-aligned read-only field in column 4 and a note label in column 6. The
	 * value fields span two columns and two rows and get 80 px of extra width. The box is added to
	 * this panel at cell (0,0); buildDriveTable later puts the drive panel at (0,1).
	 */
	private void buildInfoPanel() {
		this.infoPanel = new JPanel();
		this.driveLabel = new JLabel();
		this.mappedLabel = new JLabel();
		this.readLabel = new JLabel();
		this.writeLabel = new JLabel();
		this.driveValue = new JTextField();
		this.mappedValue = new JTextField();
		this.readValue = new JTextField();
		this.writeValue = new JTextField();
		this.driveNoteLabel = new JLabel();
		this.mappedNoteLabel = new JLabel();
		this.readNoteLabel = new JLabel();
		this.writeNoteLabel = new JLabel();
		this.setLayout(new GridBagLayout());
		this.infoPanel.setBorder(BorderFactory.createTitledBorder(
			SwitchFlags.getString(strings[19])));
		this.infoPanel.setLayout(new GridBagLayout());
		this.driveLabel.setText(SwitchFlags.getString(strings[15]));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(30, 16, 0, 0);
		this.infoPanel.add(this.driveLabel, c);
		this.mappedLabel.setText(SwitchFlags.getString(strings[21]));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(18, 16, 0, 0);
		this.infoPanel.add(this.mappedLabel, c);
		this.readLabel.setText(SwitchFlags.getString(strings[22]));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 5;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(14, 16, 0, 0);
		this.infoPanel.add(this.readLabel, c);
		this.writeLabel.setText(SwitchFlags.getString(strings[18]));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 8;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(13, 16, 0, 0);
		this.infoPanel.add(this.writeLabel, c);
		this.driveValue.setEditable(false);
		this.driveValue.setHorizontalAlignment(SwingConstants.RIGHT);
		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 2;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 80;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(30, 10, 0, 0);
		this.infoPanel.add(this.driveValue, c);
		this.mappedValue.setEditable(false);
		this.mappedValue.setHorizontalAlignment(SwingConstants.RIGHT);
		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 2;
		c.gridwidth = 2;
		c.gridheight = 2;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 80;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(18, 10, 0, 0);
		this.infoPanel.add(this.mappedValue, c);
		this.readValue.setEditable(false);
		this.readValue.setHorizontalAlignment(SwingConstants.RIGHT);
		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 5;
		c.gridwidth = 2;
		c.gridheight = 2;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 80;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(13, 10, 0, 0);
		this.infoPanel.add(this.readValue, c);
		this.writeValue.setEditable(false);
		this.writeValue.setHorizontalAlignment(SwingConstants.RIGHT);
		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 8;
		c.gridwidth = 2;
		c.gridheight = 2;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 80;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(11, 10, 0, 0);
		this.infoPanel.add(this.writeValue, c);
		this.driveNoteLabel.setText(SwitchFlags.getString(strings[17]));
		c = new GridBagConstraints();
		c.gridx = 6;
		c.gridy = 0;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(30, 4, 0, 29);
		this.infoPanel.add(this.driveNoteLabel, c);
		this.mappedNoteLabel.setText(SwitchFlags.getString(strings[14]));
		c = new GridBagConstraints();
		c.gridx = 6;
		c.gridy = 2;
		c.gridheight = 2;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(21, 4, 0, 0);
		this.infoPanel.add(this.mappedNoteLabel, c);
		this.readNoteLabel.setText(SwitchFlags.getString(strings[16]));

		c = new GridBagConstraints();
		c.gridx = 6;
		c.gridy = 5;
		c.gridheight = 2;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(16, 4, 0, 0);
		this.infoPanel.add(this.readNoteLabel, c);
		this.writeNoteLabel.setText(SwitchFlags.getString(strings[20]));
		c = new GridBagConstraints();
		c.gridx = 6;
		c.gridy = 8;
		c.gridheight = 2;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(17, 4, 18, 0);
		this.infoPanel.add(this.writeNoteLabel, c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		// RELATIVE makes the box the next-to-last component in its row.
		c.gridwidth = GridBagConstraints.RELATIVE;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 13;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(20, 10, 23, 10);
		this.add(this.infoPanel, c);
	}

	public JButton getActionButton() {
		return this.actionButton;
	}

	/**
	 * Adds the button only when the setting named by strings[28] equals strings[13], ignoring
	 * case. If the setting is missing or differs, buttonAdded stays false, so each later call
	 * checks the setting again.
	 */
	public void addActionButton() {
		if (this.buttonAdded) {
			return;
		}

		final String showButtons = Settings.getProperty(strings[28]);

		if (showButtons != null && showButtons.equalsIgnoreCase(strings[13])) {
			this.buttonAdded = true;
			this.buttonPanel = new JPanel();

			final JButton button = new JButton();
			this.buttonPanel.add(button);

			final GridBagConstraints c = new GridBagConstraints();
			// Cell (8,9) places the button to the right of and below the four statistics rows
			// inside infoPanel.
			c.gridx = 8;
			c.gridy = 9;

			c.ipady = 10;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 80, 0, 0);
			this.infoPanel.add(this.buttonPanel, c);
			// Setting the Action gives the button its text, icon and enabled state from the
			// controller's action.
			button.setAction(this.controller.getAction());
		}
	}

	/**
	 * Same kind of settings check as addActionButton, using the key in strings[12]. It needs
	 * drivePanel to exist, which is why buildDriveTable calls it only after creating that panel.
	 * Every call adds a new button panel to the drivePanel current at that moment.
	 */
	private void addDetailButton() {
		final String showDetail = Settings.getProperty(strings[12]);
		if (showDetail != null && showDetail.equalsIgnoreCase(strings[13])) {
			this.actionPanel = new JPanel();
			final JButton button = new JButton();
			this.actionPanel.add(button);
			final GridBagConstraints c = new GridBagConstraints();
			c.gridx = 7;
			c.gridy = 3;

			c.ipady = 10;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 20, 0, 0);
			this.drivePanel.add(this.actionPanel, c);
			button.setAction(this.controller.detailAction);
		}
	}

	/**
	 * With a LIVE state, counts are shown with integerFormat and ratios with ratioFormat. In any
	 * other state, all four fields get emptyText; for example, a non-LIVE state blanks drive,
	 * read, write and mapped alike.
	 */
	public void showStats(final SessionStats stats,
		final SessionState state) {
		this.addActionButton();
		if (state == SessionState.LIVE) {
			this.driveValue.setText(integerFormat.format(stats.getDriveValue()));
			this.readValue.setText(ratioFormat.format(stats.getReadValue()));
			this.writeValue.setText(integerFormat.format(stats.getWriteValue()));
			this.mappedValue.setText(ratioFormat.format(stats.getMappedValue()));

			// With mode 0 this keeps the live values. Any other mode falls through and overwrites
			// them with emptyText.
			if (DriveController.mode == 0) {
				return;
			}
		}

		this.driveValue.setText(this.emptyText);
		this.readValue.setText(this.emptyText);
		this.writeValue.setText(this.emptyText);
		this.mappedValue.setText(this.emptyText);
	}

	public void setTitle(final String title) {
		// Replaces the whole border, including the titled border set in buildInfoPanel.
		this.infoPanel.setBorder(BorderFactory.createTitledBorder(title));
	}

	private void initUiLater() {
		// Any exception thrown while posting InitUiTask is dropped, so the caller sees no error.
		try {
			SwingUtilities.invokeLater(new InitUiTask(this));
		} catch (final Exception ignored) {
		}
	}

	/**
	 * Runs through runBuildDriveTable. It removes the placeholder, reuses or creates the model and
	 * table, sizes the columns, then builds drivePanel with a progress field, a label and a scroll
	 * pane sized for one row. Last, it starts the refresh timer, adds drivePanel below the
	 * statistics box and notifies the controller.
	 */
	private void buildDriveTable() {
		final int mode = DriveController.mode;

		this.refreshTimer = new Timer();
		Log.log(strings[2], strings[25]);

		// Clearing the field after removal keeps a later build from removing the same panel again.
		if (this.placeholderPanel != null) {
			this.remove(this.placeholderPanel);
			this.placeholderPanel = null;
		}

		// The model and the table are created once and reused by later builds; the model is built
		// over the rows list.
		if (this.tableModel == null) {
			this.tableModel = new DriveTableModel(this.rows);
		}

		if (this.driveTable == null) {
			this.driveTable = new DriveTable();
			this.driveTable.setFocusable(false);
			this.driveTable.setBackground(new Color(240, 240, 240));
		}
		this.driveTable.setModel(this.tableModel);

		// Auto-resize is off while preferred widths are set, and switched to last-column resizing
		// afterwards.
		this.driveTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.driveTable.getTableHeader().setReorderingAllowed(false);
		this.driveTable.getTableHeader().setResizingAllowed(false);

		final JTableHeader header = this.driveTable.getTableHeader();

		final Font font = header.getFont();
		header.setFont(new Font(font.getFontName(),
			Font.BOLD,
			font.getSize()));

		// The header height is captured here to size the scroll pane further down.
		final int heightHeader = header.getPreferredSize().height;

		TableColumn column = null;

		// A non-zero mode only sizes the first column.
		for (int z = 0; z < 5; z++) {
			column = this.driveTable.getColumnModel().getColumn(z);

			widths: {
				if (z == 0) {
					column.setPreferredWidth(130);

					if (mode == 0) {
						break widths;
					}
				}

				if (z == 1) {
					column.setPreferredWidth(160);

					if (mode == 0) {
						break widths;
					}
				}

				if (z == 4) {
					column.setPreferredWidth(170);

					if (mode != 0) {
						column.setPreferredWidth(85);
					}
				} else {
					column.setPreferredWidth(85);
				}
			}

			if (mode != 0) {
				break;
			}
		}

		this.driveTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// Removes only the sixth column, and only from the view's column model; the table model
		// still holds its data.
		if (this.driveTable.getColumnModel().getColumnCount() > 5) {
			this.driveTable.getColumnModel().removeColumn(this.driveTable.getColumnModel()
				.getColumn(5));
		}

		this.drivePanel = new JPanel();

		this.drivePanel.setLayout(new GridBagLayout());
		this.drivePanel.setBorder(new TitledBorder(SwitchFlags.getString(strings[27])));
		final JLabel progressLabel = new JLabel();
		progressLabel.setText(SwitchFlags.getString(strings[26]));
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;

		c.insets = new Insets(4, 100, 4, 4);
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		this.drivePanel.add(progressLabel, c);
		this.progressField = new JTextField();
		this.progressField.setColumns(10);
		this.progressField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.progressField.setEditable(false);
		this.progressField.setFocusable(false);
		final GridBagConstraints d = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 0;

		d.ipadx = 80;
		d.anchor = GridBagConstraints.NORTHWEST;
		d.insets = new Insets(4, 4, 4, 4);
		this.drivePanel.add(this.progressField, d);
		final JLabel listLabel = new JLabel();
		listLabel.setText(SwitchFlags.getString(strings[24]));
		final GridBagConstraints e = new GridBagConstraints();
		e.gridwidth = 3;

		e.anchor = GridBagConstraints.NORTHWEST;
		e.insets = new Insets(4, 4, 4, 4);
		this.drivePanel.add(listLabel, e);
		// The scroll pane starts one row tall. For example, a row height of 16 and a header of 20
		// give 16 + 23 = 39 px.
		int height = this.driveTable.getRowHeight() + (heightHeader + 3);
		int width = 300;
		this.tableScroll = new JScrollPane();
		this.tableScroll.setPreferredSize(new Dimension(width, height));
		this.tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.tableScroll.setViewportView(this.driveTable);

		final GridBagConstraints f = new GridBagConstraints();
		f.gridx = 0;
		f.gridy = 2;
		f.gridwidth = GridBagConstraints.REMAINDER;

		f.fill = GridBagConstraints.HORIZONTAL;
		// Using the preferred width as ipadx adds 300 px to the scroll pane's minimum width in the
		// grid.
		f.ipadx = width;

		// Adds 4 px of vertical padding only where Platform.needsTablePadding() returns true.
		if (Platform.needsTablePadding()) {
			f.ipady = 4;
		}

		f.insets = new Insets(11, 2, 2, 5);
		this.drivePanel.add(this.tableScroll, f);
		this.addDetailButton();
		// RefreshTask first runs after 100 ms and then every 950 ms on the Timer's own background
		// thread, not the Swing event thread.
		this.refreshTimer.schedule(new RefreshTask(this), 100L, 950L);
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.gridwidth = GridBagConstraints.RELATIVE;

		g.fill = GridBagConstraints.HORIZONTAL;
		g.ipadx = 50;

		g.anchor = GridBagConstraints.NORTHWEST;
		g.insets = new Insets(11, 10, 24, 10);
		this.add(this.drivePanel, g);
		// updateUI re-applies the look and feel to the rebuilt panel before the controller is told
		// about the change.
		this.updateUI();
		this.controller.notifyChanged();
	}

	/**
	 * Returns early when drives are hidden, and queues initialization when the panel is not ready.
	 * A changed count rebuilds the rows and resizes the scroll pane. An unchanged count only
	 * refreshes the details of the existing rows.
	 */
	public void updateDrives(final int numDrives,
		final VMDriveList list) {
		final int mode = DriveController.mode;

		if (!this.showDrives) {
			return;
		}

		if (!this.ready) {
			Log.log(strings[2], strings[3]);
			this.initUiLater();

			return;
		}

		// Zero drives are ignored until a positive count has been seen. Once driveCount is above
		// 0, a zero count gets through and rebuilds an empty table.
		if (numDrives == 0 && this.driveCount <= 0) {
			return;
		}
		this.driveList = list;
		Log.log(strings[2], strings[0] + numDrives);
		final int count = numDrives;

		// With mode 0, a count change returns after rebuilding, because rebuildRows already fills
		// every field. For example, going from 3 to 3 drives skips this branch and goes straight
		// to refreshRowDetails.
		if (this.driveCount != count) {
			this.driveCount = count;
			this.rebuildRows(count, this.driveList);

			int heightHeader = this.driveTable.getTableHeader()
				.getPreferredSize().height;
			heightHeader += 3;

			final int rowHeight = this.driveTable.getRowHeight();
			// The pane shows at most eight rows; more drives scroll.
			final int handlesRows = 8;
			int height;
			int width = 300;

			// Beyond the visible row limit the pane grows by the scroll bar width.
			sizing: {
				// Taking row height 16 and header 20 (23 after the +3), mode 0 gives these sizes.
				// Ten drives give 8 × 16 + 23 = 151 px tall and 315 px wide, the extra 15 making
				// room for the scroll bar. Three drives give 3 × 16 + 23 = 71 px. Zero drives give
				// 16 + 23 = 39 px.
				if (count > handlesRows) {
					height = handlesRows * rowHeight + heightHeader;
					width += 15;

					if (mode == 0) {
						break sizing;
					}
				}

				if (count > 0) {
					height = numDrives * rowHeight + heightHeader;

					if (mode != 0) {
						height = rowHeight + heightHeader;
					}
				} else {
					height = rowHeight + heightHeader;
				}
			}
			this.tableScroll.setPreferredSize(new Dimension(width, height));
			this.tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			this.tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			this.tableScroll.setViewportView(this.driveTable);
			this.updateUI();
			this.controller.notifyChanged();

			if (mode == 0) {
				return;
			}
		}
		Log.log(strings[2], strings[1]);
		this.refreshRowDetails(count, list);
	}

	/**
	 * Updates the existing rows in place. rows must hold at least count entries, which holds after
	 * rebuildRows ran with the same count. Each remote drive's local drive is found through its
	 * local drive id.
	 */
	private void refreshRowDetails(final int count,
		final VMDriveList dl) {
		final int mode = DriveController.mode;

		this.driveList = dl;

		for (int index = 0; index < count; index++) {
			final DriveRow row = this.rows.get(index);
			final VMRemoteDrive remote = this.driveList.getRemoteDrive(index);
			final int localId = remote.getLocalDriveId();
			final VMLocalDrive local = dl.getLocalDriveById(localId);
			Log.log(strings[2], strings[11]
				+ localId
				+ strings[5] + local);

			row.setDriveName(remote.getName());

			mapping: {
				// A drive mapped neither locally nor remotely gets blank mapping, duration and
				// transfer text.
				if (!remote.isMappedLocally() && !remote.isMappedRemotely()) {
					row.setMappedName("");
					row.setMapDuration("");
					row.setTransferred("");

					if (mode == 0) {
						break mapping;
					}
				}

				// With mode 0, local mapping wins: a drive also mapped remotely still shows its
				// local data. A drive mapped locally with no matching local drive falls through to
				// the remote check.
				if (remote.isMappedLocally() && local != null) {
					String ldi = local.getPath();
					final File file = new File(ldi);
					String name = file.getName();
					// File.getName returns an empty name for a root path. For example, "/mnt/data"
					// shows "data", but "/" shows the full path "/".
					if (name == null || name.trim().length() == 0) {
						name = ldi;
					}
					final String findDriveName = this.controller.findDriveName(ldi);

					if (findDriveName != null && findDriveName.length() > 0) {
						// Drops the first match of the looked-up prefix plus a space; replaceFirst
						// treats that text as a regular expression. Here the mapped path also
						// becomes the looked-up name.
						name = findDriveName.replaceFirst(SwitchFlags.getString(strings[10]) + " ", "");

						ldi = findDriveName;
					}
					row.setMappedName(name);
					row.setMappedPath(ldi);
					// Transferred text is the formatted read bytes, the separator in strings[9],
					// then the formatted write bytes.
					row.setTransferred(remote.getReadBytesFormatted()
						+ strings[9] + remote.getWriteBytesFormatted());
					row.setMapDuration(remote.getMapDuration());

					if (mode == 0) {
						break mapping;
					}
				}

				if (remote.isMappedRemotely()) {
					row.setMappedName(SwitchFlags.getString(strings[8]));
					row.setMappedPath(SwitchFlags.getString(strings[6]));
					row.setTransferred("");
					row.setMapDuration("");
				}
			}

			access: {
				// With mode 0, a read-only local drive shows readOnlyText, any other local drive
				// shows readWriteText, and a drive without a local entry shows an empty string.
				if (local != null) {
					if (local.isReadOnly()) {
						row.setAccessMode(readOnlyText);

						if (mode == 0) {
							break access;
						}
					}
					row.setAccessMode(readWriteText);

					if (mode != 0) {
						row.setAccessMode("");
					}
				} else {
					row.setAccessMode("");
				}
			}

			if (mode != 0) {
				break;
			}
		}
		// The model receives the rows only after every row has been updated.
		this.tableModel.setRows(this.rows);
	}

	/**
	 * Clears rows and builds one new DriveRow per drive. Name, access mode, duration and
	 * transfer/path are filled in separate blocks.
	 */
	private void rebuildRows(final int count,
		final VMDriveList list) {
		final int mode = DriveController.mode;

		this.driveList = list;
		this.rows.clear();

		for (int index = 0; index < count; index++) {
			final DriveRow row = new DriveRow();
			final VMRemoteDrive remote = list.getRemoteDrive(index);
			final int localId = remote.getLocalDriveId();
			final VMLocalDrive local = list.getLocalDriveById(localId);
			Log.log(strings[2], strings[7]
				+ localId
				+ strings[5] + local);

			row.setDriveName(remote.getName());

			mapping: {
				if (!remote.isMappedLocally() && !remote.isMappedRemotely()) {
					row.setMappedName("");

					if (mode == 0) {
						break mapping;
					}
				}

				if (remote.isMappedLocally()) {
					if (local == null) {
						// A locally mapped drive whose local entry is missing leaves the mapped
						// name unset here.
						break mapping;
					}

					final String ldi = local.getPath();
					final File fileObj = new File(ldi);
					String name = fileObj.getName();
					if (name == null || name.trim().length() == 0) {
						name = ldi;
					}
					final String findDriveName = this.controller.findDriveName(ldi);

					if (findDriveName != null && findDriveName.length() > 0) {
						name = findDriveName.replaceFirst(SwitchFlags.getString(strings[10]) + " ", "");
					}

					row.setMappedName(name);

					if (mode == 0) {
						break mapping;
					}
				}

				if (remote.isMappedRemotely()) {
					row.setMappedName(SwitchFlags.getString(strings[8]));
				}
			}

			access: {
				if (local != null) {
					if (local.isReadOnly()) {
						row.setAccessMode(readOnlyText);

						if (mode == 0) {
							break access;
						}
					}
					row.setAccessMode(readWriteText);

					if (mode != 0) {
						row.setAccessMode("");
					}
				} else {
					row.setAccessMode("");
				}
			}

			// Duration depends only on local mapping, even when no local drive entry was found.
			if (remote.isMappedLocally()) {
				row.setMapDuration(remote.getMapDuration());

				if (mode != 0) {
					row.setMapDuration("");
				}
			} else {
				row.setMapDuration("");
			}

			transfer: {
				// With mode 0, the order of precedence is a local mapping with a local drive, then
				// a remote mapping, then no mapping. A locally mapped drive with no local entry
				// and no remote mapping sets neither field here.
				if (remote.isMappedLocally() && local != null) {

					final String ldi = local.getPath();
					row.setTransferred(remote.getReadBytesFormatted()
						+ strings[9] + remote.getWriteBytesFormatted());
					row.setMappedPath(ldi);

					if (mode == 0) {
						break transfer;
					}
				}

				if (remote.isMappedRemotely()) {
					row.setTransferred("");
					row.setMappedPath(SwitchFlags.getString(strings[6]));

					if (mode == 0) {
						break transfer;
					}
				}

				if (!remote.isMappedLocally() && !remote.isMappedRemotely()) {
					row.setTransferred("");
					row.setMappedPath("");
				}
			}
			this.rows.add(row);

			if (mode != 0) {
				break;
			}
		}
		this.tableModel.setRows(this.rows);
	}

	public void setProgress(final double amount) {
		// Ignored until buildDriveTable has created progressField.
		if (this.progressField != null) {
			this.progressField.setText(fractionFormat.format(amount));
		}
	}

	/**
	 * When true, ShowUiTask runs synchronously on the event thread and the method returns. When
	 * false, or after a failure in a non-zero mode, initialization is queued instead.
	 * invokeAndWait throws an Error if called on the event thread itself, and catch (Exception)
	 * does not catch that Error.
	 */
	public void setReady(final boolean readyState) {
		this.ready = readyState;

		if (this.ready) {
			try {
				SwingUtilities.invokeAndWait(new ShowUiTask(this));

				return;
			} catch (final Exception e) {
				// The failure is printed rather than logged, and with mode 0 the method returns
				// without queuing initialization.
				System.out.println(strings[23] + e.getMessage());

				if (DriveController.mode == 0) {
					return;
				}
			}
		}

		this.initUiLater();
	}

	public boolean isReady() {
		return this.ready;
	}

	// Accessors used by the UI tasks.

	static int setDriveCount(final DriveListPanel panel, final int count) {
		// Each setter returns its argument, so the UI tasks can use the assignment as an
		// expression.
		panel.driveCount = count;
		return count;
	}

	static Timer getRefreshTimer(final DriveListPanel panel) {
		return panel.refreshTimer;
	}

	static JPanel getDrivePanel(final DriveListPanel panel) {
		return panel.drivePanel;
	}

	static JPanel setDrivePanel(final DriveListPanel panel, final JPanel drivePanel) {
		panel.drivePanel = drivePanel;
		return drivePanel;
	}

	static List getRows(final DriveListPanel panel) {
		// Returns the panel's own rows list, so callers see, and can change, the same list that is
		// handed to the table model.
		return panel.rows;
	}

	static JLabel setInfoLabel(final DriveListPanel panel, final JLabel infoLabel) {
		panel.infoLabel = infoLabel;
		return infoLabel;
	}

	static JLabel getInfoLabel(final DriveListPanel panel) {
		return panel.infoLabel;
	}

	static JPanel getPlaceholderPanel(final DriveListPanel panel) {
		return panel.placeholderPanel;
	}

	static JPanel setPlaceholderPanel(final DriveListPanel panel, final JPanel placeholderPanel) {
		panel.placeholderPanel = placeholderPanel;
		return placeholderPanel;
	}

	static DriveController getController(final DriveListPanel panel) {
		return panel.controller;
	}

	static void runBuildDriveTable(final DriveListPanel panel) {
		panel.buildDriveTable();
	}

	static VMDriveList getDriveList(final DriveListPanel panel) {
		return panel.driveList;
	}

	static int getDriveCount(final DriveListPanel panel) {
		return panel.driveCount;
	}

	static DriveTableModel getTableModel(final DriveListPanel panel) {
		return panel.tableModel;
	}

	static {
		// Runs after strings is initialized because it appears later in the source. The three
		// number formats take their patterns from strings[29] to strings[31], and the access texts
		// are resolved through SwitchFlags.getString.
		ZERO = new Double(0);
		integerFormat = new DecimalFormat(strings[31]);
		ratioFormat = new DecimalFormat(strings[30]);
		readOnlyText = SwitchFlags.getString(xorDecode(xorChars("")));
		readWriteText = SwitchFlags.getString(xorDecode(xorChars("")));
		fractionFormat = new DecimalFormat(strings[29]);
	}

	// First decoding step of the string constants: a single character is XORed with 13.
	private static char[] xorChars(final String s) {
		// Only a one-character string is changed; empty and longer strings pass through. The array
		// is a fresh copy from toCharArray, so the input String itself stays as it is.
		final char chars[] = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 13;
		}
		return chars;
	}

	// Second decoding step: every character is XORed with a rotating five-value key.
	private static String xorDecode(final char chars[]) {
		// The key cycles every five characters: for example, index 7 gives 7 % 5 = 2 and uses 48.
		// An empty array yields an empty string.
		for (int n = 0; n < chars.length; n++) {
			final int m = n % 5;
			int xorK = 0;
			switch (m) {
				case 0:
					xorK = 27;
					break;
				case 1:
					xorK = 111;
					break;
				case 2:
					xorK = 48;
					break;
				case 3:
					xorK = 31;
					break;
				default:
					xorK = 13;
			}
			chars[n] ^= xorK;
		}
		// intern makes equal results share one String instance.
		return new String(chars).intern();
	}
}

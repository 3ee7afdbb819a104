/*
 * Swing panel that shows drive-mapping information in two parts. The first is a fixed group of
 * read-only fields, filled from a SessionState only in LIVE mode. The second is a table of remote
 * drives, built by rebuildTable and refreshed through updateDrives. When the drive count changes,
 * the rows are rebuilt and the scroll area is resized; when the count is the same, the existing
 * rows are updated in place. Helper runnables and a timer task reach private state through the
 * static accessors near the end. buildLayout must run before addActionButton or showDriveStats,
 * and rebuildTable must run before updateDrives or setFreeSpace has an effect.
 */
package com.valtarex.app.drive;

import com.valtarex.session.SessionMode;
import com.valtarex.session.SessionState;
import com.valtarex.util.Messages;
import com.valtarex.util.Platform;
import com.valtarex.util.Settings;
import com.valtarex.util.log.Logger;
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
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class DriveMappingPanel extends JPanel {
    /**
     * Shared text table, read by index throughout the class, including the two DecimalFormat
     * fields and the static block further down. Java runs static initializers in textual order, so
     * this declaration must stay above those uses; otherwise they would read a null array.
     */
    private static final String[] strings = {fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")),
    	fromXorChars(toXorChars("")),
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")),
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")),
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")),
    	fromXorChars(toXorChars("")),
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")),
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")), //$NON-NLS-1$
    	fromXorChars(toXorChars("")) //$NON-NLS-1$
    };

	private JPanel tablePanel = null;
	private JScrollPane tableScroll = null;
	/**
	 * Replaced by a new Timer on each rebuildTable call; the current instance is handed to helper
	 * tasks through getRefreshTimer.
	 */
	private Timer refreshTimer = new Timer();
	private VMDriveList driveList;
	/**
	 * Drive count the table rows were last built for. It starts at -1 so the first non-zero count
	 * from updateDrives always triggers a full rebuild; updateDrives compares against it to choose
	 * between rebuilding and updating in place.
	 */
	private int selectedCount = -1;
	private JPanel mappingPanel = null;
	private JPanel actionPanel = null;
	private JPanel buttonPanel = null;
	private JLabel statusLabel = null;
	private DriveTableModel driveModel = null;
	private DriveTable driveTable = null;
	protected Object lock = new Object();
	/**
	 * Set through setReady; while false, updateDrives drops incoming data and queues
	 * initialization again instead.
	 */
	private boolean ready = false;
	private static final String freeText;
	private static final String warnText;
	static final DecimalFormat valueFormat;
	private JTextField freeSpaceField = null;
	private boolean embedded = false;
	private JButton actionButton;
	/**
	 * Row objects backing driveModel. The list is cleared and refilled by rebuildDriveRows and
	 * mutated in place by fillDriveRows, so its size tracks selectedCount.
	 */
	private List<DriveRow> entries = new ArrayList<DriveRow>(100);
	private DriveController controller;
	private boolean deferInit = false;
	/**
	 * Guards addActionButton, which showDriveStats calls on every update, so the action button is
	 * added to mappingGroup at most once.
	 */
	private boolean buttonAdded = false; 
	
    /**
     * Placeholder shown in all four stat fields whenever the session is not in LIVE mode.
     */
    private String blankText = strings[17];

    private JLabel typeLabel;

    private JTextField pathField;

    private JLabel writeLabel;

    private JLabel sizeLabel;

    private JTextField sizeField;

    private JLabel durationLabel;

    private JPanel mappingGroup;

    private JLabel nameLabel;

    private JTextField localNameField;

    private JLabel readLabel;

    private JLabel statusLabel2;

    private JTextField statusField;

    private JLabel mappedLabel;

	/**
	 * With deferInit false, the stat group and optional action button are built immediately; with
	 * deferInit true, the caller must run buildLayout's work later before showDriveStats is used.
	 * The embedded flag also decides whether updateDrives does anything at all.
	 */
	public DriveMappingPanel(DriveController controller, boolean embedded, boolean deferInit) {
		super();
		this.embedded = embedded;
		this.controller = controller;
		this.deferInit = deferInit;
		if (!this.deferInit) {
		    buildLayout();
		    addActionButton();
		    
		}
		
		// Only embedded panels queue an InitRunnable on the event dispatch thread, and
		// updateDrives returns at once for non-embedded panels.
		if (this.embedded) initLater();
	}
	
    /**
     * Builds the titled stat group: labels in column 0, read-only right-aligned fields in column 4
     * spanning two columns and two rows, and unit labels in column 6. The rows used are 0, 2, 5
     * and 8. The group is added to this panel at grid row 0, above the mapping panel that
     * rebuildTable later adds at row 1.
     */
    private void buildLayout() {
    	mappingGroup = new JPanel();
        nameLabel = new JLabel();
        typeLabel = new JLabel();
        sizeLabel = new JLabel();
        statusLabel2 = new JLabel();
        localNameField = new JTextField();
        pathField = new JTextField();
        sizeField = new JTextField();
        statusField = new JTextField();
        readLabel = new JLabel();
        writeLabel = new JLabel();
        durationLabel = new JLabel();
        mappedLabel = new JLabel();

        setLayout(new GridBagLayout());

        mappingGroup.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.get(strings[12])));
        mappingGroup.setLayout(new GridBagLayout());

        nameLabel.setText(Messages.get(strings[13]));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(30, 16, 0, 0);
        mappingGroup.add(nameLabel, gridBagConstraints1);

        typeLabel.setText(Messages.get(strings[16]));
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 2;
        gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new Insets(18, 16, 0, 0);
        mappingGroup.add(typeLabel, gridBagConstraints11);

        sizeLabel.setText(Messages.get(strings[15]));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new Insets(14, 16, 0, 0);
        mappingGroup.add(sizeLabel, gridBagConstraints3);

        statusLabel2.setText(Messages.get(strings[11]));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 8;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new Insets(13, 16, 0, 0);
        mappingGroup.add(statusLabel2, gridBagConstraints5);

        // Every stat field is display-only; showDriveStats is the only code here that writes them.
        localNameField.setEditable(false);
        localNameField
                .setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 4;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.gridheight = 2;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        // ipadx widens each field by 80 pixels beyond its preferred width, so short numbers still
        // sit in a wide, right-aligned box.
        gridBagConstraints2.ipadx = 80;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.insets = new Insets(30, 10, 0, 0);
        mappingGroup.add(localNameField, gridBagConstraints2);

        pathField.setEditable(false);
        pathField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 4;
        gridBagConstraints12.gridy = 2;
        gridBagConstraints12.gridwidth = 2;
        gridBagConstraints12.gridheight = 2;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.ipadx = 80;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new Insets(18, 10, 0, 0);
        mappingGroup.add(pathField, gridBagConstraints12);

        sizeField.setEditable(false);
        sizeField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 4;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.gridheight = 2;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.ipadx = 80;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new Insets(13, 10, 0, 0);
        mappingGroup.add(sizeField, gridBagConstraints4);

        statusField.setEditable(false);
        statusField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 4;
        gridBagConstraints6.gridy = 8;
        gridBagConstraints6.gridwidth = 2;
        gridBagConstraints6.gridheight = 2;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.ipadx = 80;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.insets = new Insets(11, 10, 0, 0);
        mappingGroup.add(statusField, gridBagConstraints6);

        readLabel.setText(Messages.get(strings[9]));
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 6;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.insets = new Insets(30, 4, 0, 29);
        mappingGroup.add(readLabel, gridBagConstraints7);

        writeLabel.setText(Messages.get(strings[8]));
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 6;
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.gridheight = 2;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new Insets(21, 4, 0, 0);
        mappingGroup.add(writeLabel, gridBagConstraints10);

        durationLabel.setText(Messages.get(strings[10]));
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 6;
        gridBagConstraints9.gridy = 5;
        gridBagConstraints9.gridheight = 2;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new Insets(16, 4, 0, 0);
        mappingGroup.add(durationLabel, gridBagConstraints9);

        mappedLabel.setText(Messages.get(strings[14]));
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 6;
        gridBagConstraints8.gridy = 8;
        gridBagConstraints8.gridheight = 2;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(17, 4, 18, 0);
        mappingGroup.add(mappedLabel, gridBagConstraints8);

        GridBagConstraints mainGridBagConstraints = new GridBagConstraints();
        mainGridBagConstraints.gridx = 0;
        mainGridBagConstraints.gridy = 0;
        // A gridwidth of -1 is GridBagConstraints.RELATIVE, which makes this the next-to-last
        // component in its row.
        mainGridBagConstraints.gridwidth = -1;
        mainGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainGridBagConstraints.ipadx = 13;
        mainGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        mainGridBagConstraints.insets = new Insets(20, 10, 23, 10);
        this.add(mappingGroup, mainGridBagConstraints);
    }

	public JButton getActionButton() {
		return actionButton;
	}
	
	/**
	 * Adds first button to mapping panel, if property is set.
	 */
	public void addActionButton() {
		// Returning early keeps repeated calls, one per showDriveStats, from stacking duplicate
		// buttons.
		if (buttonAdded) return;
		String property = Settings.getProperty(strings[7]);
		// The button appears only when the setting is present and equals the expected value,
		// ignoring case; otherwise buttonAdded stays false and the check is repeated on the next
		// call.
		if (property != null && property.equalsIgnoreCase(strings[6])) {
		    buttonAdded = true;
			buttonPanel = new JPanel();
			JButton button = new JButton();
			buttonPanel.add(button);

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 8;
			c.gridy = 9;
			c.ipady = 10;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 10, 80, 0, 0 );
			
			// Requires mappingGroup to exist, so buildLayout must already have run; with deferInit
			// the constructor skips it.
			mappingGroup.add(buttonPanel, c);
			// The button takes its text, icon and behaviour from the controller's Action, so the
			// button itself is configured no further here.
			button.setAction(controller.getAction());
		}
	}

	/**
	 * Adds second button to mapping panel, if property is set.
	 */
	private void addSecondButton() {
		// Unlike addActionButton there is no added-once flag. This is called only from
		// rebuildTable, right after a fresh mappingPanel is created, so each new panel receives at
		// most one such button.
		String property = Settings.getProperty(strings[5]);
		if (property != null && property.equalsIgnoreCase(strings[6])) {
			actionPanel = new JPanel();
			JButton b = new JButton();
			actionPanel.add(b);

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 7;
			c.gridy = 3;
			c.ipady = 10;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 10, 20, 0, 0 );
			// Placed at column 7, row 3 of mappingPanel, to the right of the table area, with its
			// Action taken from the controller's secondAction field.
			mappingPanel.add(actionPanel, c);
			b.setAction(controller.secondAction);
		}
	}
	
	/**
	 * Displays drive stats in proper locations.
	 * @param state Session state to draw values from.
	 * @param mode Drive stats require LIVE mode.
	 */
	public void showDriveStats(SessionState state, SessionMode mode) {
		// Called on every stats update so the optional button can appear once its setting becomes
		// available.
		addActionButton();
		// The four fields are filled from session values only in LIVE mode, using integerFormat
		// for two of them and fractionFormat for the other two; any other mode blanks all four.
		if (mode == SessionMode.LIVE) {
			localNameField.setText( integerFormat.format( state.getScaleX() ) );
			sizeField.setText( fractionFormat.format( state.getOffsetY() ) );
			statusField.setText( integerFormat.format( state.getOffsetX() ) );
			pathField.setText( fractionFormat.format( state.getScaleY() ) );
			
		} else {
			localNameField.setText(blankText);
			sizeField.setText(blankText);
			statusField.setText(blankText);
			pathField.setText(blankText);
			
		}
	}
	
	/**
	 * Replaces the whole border with a new titled border, so the title set by buildLayout is
	 * overwritten; mappingGroup must already exist.
	 */
	public void setBorderTitle(String title) {
		mappingGroup.setBorder(javax.swing.BorderFactory.createTitledBorder(title));
	}


	/**
	 * Number patterns are taken from the shared text table by index, which is why this declaration
	 * must come after strings.
	 */
	private static final DecimalFormat integerFormat = new DecimalFormat(strings[31]); //$NON-NLS-1$
	private static final DecimalFormat fractionFormat = new DecimalFormat(strings[29]); //$NON-NLS-1$


	/**
	 * Queues an InitRunnable on the event dispatch thread and returns at once; an exception from
	 * scheduling is swallowed, leaving the panel uninitialized.
	 */
	private void initLater() {
		try {
			SwingUtilities.invokeLater(new InitRunnable(this));
		} catch (Exception e) {
		}		
	}
	
	private void rebuildTable() {
		// A fresh Timer is created for each rebuild, and the refresh task scheduled at the end of
		// this method runs on it.
		refreshTimer = new Timer();
		Logger.info(strings[2], strings[18]); //$NON-NLS-1$
		
		// Removes any previous table container from this panel before a new mapping panel is
		// added, so rebuilds do not stack copies.
		if (tablePanel != null) {
			remove(tablePanel);
			tablePanel = null;
		}
		
		// The model and table are created once and reused on later rebuilds; the model is bound to
		// the entries list, which later row updates change.
		if (driveModel == null) {
			driveModel = new DriveTableModel(entries);
		}
		if (driveTable == null) {
			driveTable = new DriveTable();
			driveTable.setFocusable(false);
			driveTable.setBackground(new Color(240,240,240));
		}
		driveTable.setModel( driveModel );
		// Auto-resize is turned off while preferred widths are assigned, so the table does not
		// redistribute them during the loop.
		driveTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		driveTable.getTableHeader().setReorderingAllowed(false);
		driveTable.getTableHeader().setResizingAllowed(false);
		JTableHeader header = driveTable.getTableHeader();
		header.setFont( new Font( header.getFont().getFontName(), Font.BOLD, header.getFont().getSize() ) );

		// Header height is read once here to size the initial scroll area to exactly one row plus
		// the header.
		int headerHeight = driveTable.getTableHeader().getPreferredSize().height;
		
		// Assumes the model has at least five columns, since getColumn throws for a missing index.
		// The widths are 130, 160, 85, 85 and 170, which total 630 pixels.
		for (int q = 0; q < 5; q++) {
        	TableColumn column = driveTable.getColumnModel().getColumn(q);
        	if (q == 0) {
        		column.setPreferredWidth( 130 );
        	}
        	else if (q == 1) {
        		column.setPreferredWidth( 160 );
        	}
        	else if (q == 4) {
        		column.setPreferredWidth( 170 );	
        	}
        	else {
        		column.setPreferredWidth( 85 );
        	}
        }
		// After widths are fixed, only the last column absorbs extra or missing space when the
		// viewport width changes.
		driveTable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
		// Removing a column from the column model only hides it in the view; the model keeps its
		// data for column index 5.
		if (driveTable.getColumnModel().getColumnCount() > 5) {
			driveTable.getColumnModel().removeColumn(driveTable.getColumnModel().getColumn(5));
		}
		
		// A new mapping panel is created on every rebuild, and addSecondButton below depends on
		// this fresh instance.
		mappingPanel = new JPanel();
		mappingPanel.setLayout( new GridBagLayout() );
		mappingPanel.setBorder( new TitledBorder(Messages.get(strings[19])));
		
		JLabel freeLabel = new JLabel();
		freeLabel.setText(Messages.get(strings[21]));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.insets = new Insets( 4, 100, 4, 4 );
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		mappingPanel.add(freeLabel, c);
		
		freeSpaceField = new JTextField();
		freeSpaceField.setColumns(10);
		freeSpaceField.setHorizontalAlignment(JTextField.RIGHT);
		freeSpaceField.setEditable(false);
		freeSpaceField.setFocusable(false);
		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 0;
		c.ipadx = 80;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets( 4, 4, 4, 4 );
		mappingPanel.add(freeSpaceField, c);

		JLabel useLabel = new JLabel();
		useLabel.setText(Messages.get(strings[20]));
		// No gridx or gridy is set, so both stay RELATIVE and the label follows the previously
		// added free-space field in the same row.
		c = new GridBagConstraints();
		c.gridwidth = 3; 
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets( 4, 4, 4, 4 );
		mappingPanel.add(useLabel, c);

		
		// The table starts one row high. For example, with a row height of 16 and a header of 20,
		// the height is 16 + 20 + 3 = 39 pixels; updateDrives resizes it once a drive count is
		// known.
		int rows = 1;
		int height = (rows * driveTable.getRowHeight()) + (headerHeight + 3);
		int width = 300;
		
		tableScroll = new JScrollPane();
		tableScroll.setPreferredSize( new Dimension(width , height) );
		tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tableScroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		
        tableScroll.setViewportView(driveTable);

        
        c = new GridBagConstraints();
        c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;

		
		c.fill = GridBagConstraints.HORIZONTAL;
		// The padding equals the scroll pane width of 300, which widens the cell so the
		// horizontally filled table spans the panel.
		c.ipadx = width;
		
		// Compact platforms get four extra pixels of vertical padding around the table.
		if (Platform.isCompact()) {
			c.ipady = 4;
		}
		c.insets = new Insets( 11, 2, 2, 5 );
		mappingPanel.add( tableScroll, c);

        // Must follow the creation of mappingPanel above, because the optional second button is
        // added into it.
        addSecondButton();
        // The first refresh runs after 100 ms, then repeats every 950 ms on this rebuild's timer.
        refreshTimer.schedule(new RefreshTimerTask(this), 100, 950);


        c = new GridBagConstraints();
        c.gridx = 0;
		c.gridy = 1;
		// RELATIVE width again; the mapping panel sits in row 1, directly under the stat group at
		// row 0.
		c.gridwidth = -1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 50;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets( 11, 10, 24, 10 );
		add(mappingPanel, c);

		// Refreshes the look and feel of this component after the layout change, then asks the
		// controller to refresh so the new table gets data.
		updateUI();
		controller.refresh();
        
	}
	
	/**
	 * Updates table widget with drive mapping information.
	 * @param count Number of drives mapped.
	 * @param  list Drive list information to get values from.
	 */
	public void updateDrives(int count, VMDriveList list) {
		// Non-embedded panels never show the drive table, so updates are ignored.
		if (!embedded) return;
		
		// Before the panel is ready, this update is discarded and initialization is queued again;
		// the next call after setReady(true) carries the data.
		if (!ready) {
			Logger.info(strings[2], strings[3]); //$NON-NLS-1$
			initLater();
			return;
		}
		
		// Nothing to draw when no drives are reported and none have been shown yet, whether
		// selectedCount is still -1 or was already 0.
		if (count == 0 && selectedCount <= 0) return;
		
		this.driveList = list;
		Logger.info(strings[2], strings[1] +  count); //$NON-NLS-1$
		
        // A changed count needs new row objects and a new scroll height; an unchanged count only
        // needs its values refreshed, which is done by fillDriveRows below.
        if (selectedCount != count) {
        	selectedCount = count;
        	rebuildDriveRows(count, list);
        	
        	int width = 300;
        	 
        	int headerHeight = driveTable.getTableHeader().getPreferredSize().height + 3;
        	int rowHeight = driveTable.getRowHeight();
        	
        	int height = 0;
        	// More than 8 drives caps the view at 8 rows and adds 15 pixels of width for the
        	// vertical scroll bar. For example, with a row height of 16 and a header of 20: 12
        	// drives gives 8*16 + 23 = 151 high and 315 wide, while 3 drives gives 3*16 + 23 = 71.
        	// Zero drives still reserves one row.
        	if (count > 8) {
        		height = (8 * rowHeight);        		
        		height += headerHeight;
        		width += 15;
        	}
        	else if (count > 0) {
        		height = (count * rowHeight) + headerHeight;
        	}
        	else {
        		height = rowHeight + headerHeight;
        	}
        	
        	// Requires tableScroll and driveTable from rebuildTable; the viewport view is set
        	// again so the resized pane shows the same table.
        	tableScroll.setPreferredSize(new Dimension(width, height)); 
        	tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        	tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        	tableScroll.setViewportView(driveTable);
        	updateUI();
        	
    		controller.refresh();
    		return;
        }
		
		// Same count as last time: existing DriveRow objects are updated in place.
		Logger.info(strings[2], strings[4]); //$NON-NLS-1$
		fillDriveRows(count, list);
	}
	
	/**
	 * Updates the activity values for the drives.
	 */
	private void fillDriveRows(int count, VMDriveList list) {
		
		// Relies on entries holding at least count rows, as left by rebuildDriveRows for the same
		// selectedCount; entries.get throws otherwise.
		this.driveList = list;
		for (int row = 0; row < count; row++) {
			// Each remote drive points to its local drive by id. The lookup may return null, which
			// later branches and the access column test for.
			DriveRow dr = entries.get(row);
			VMRemoteDrive remoteDrive = this.driveList.getRemoteDrive( row );
									
			int localDriveId = remoteDrive.getLocalDriveId();
			VMLocalDrive localDrive = list.getLocalDriveById( localDriveId );
			Logger.info(strings[2], strings[23] + localDriveId + strings[25] + localDrive); //$NON-NLS-1$
			dr.setDriveName( remoteDrive.getName() );
			// A drive mapped neither way gets blank label, duration and activity, while its name
			// is still shown.
			if( !remoteDrive.isMappedLocally() && !remoteDrive.isMappedRemotely() ) {
				dr.setLabel( "" );

				dr.setDuration( "" );
				dr.setActivity( "" );
			}
			else if( remoteDrive.isMappedLocally() && localDrive != null) {
				String path = localDrive.getPath();
				String label = new File(path).getName();
				if (label == null || label.trim().length() == 0) label = path;
				String labelTemp = controller.lookupLabel( path );
				if (labelTemp != null && labelTemp.length() > 0) {
					// A non-empty label from the controller overrides the file name, with the
					// first match of the localized prefix plus a space removed; replaceFirst
					// treats that text as a regular expression.
					label = labelTemp.replaceFirst(Messages.get(strings[22]) + " ", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				dr.setLabel( label );
				dr.setPath( path );
				dr.setActivity( remoteDrive.getReadBytesFormatted() + strings[26] //$NON-NLS-1$
							+ remoteDrive.getWriteBytesFormatted() );
				dr.setDuration( remoteDrive.getMapDuration() );
			}
			else if( remoteDrive.isMappedRemotely() ) {
				dr.setLabel( Messages.get(strings[27]) ); //$NON-NLS-1$
				dr.setPath( Messages.get(strings[24]) ); //$NON-NLS-1$
				dr.setActivity( "" ); //$NON-NLS-1$
				dr.setDuration( "" ); //$NON-NLS-1$
			}
			// The access text depends only on the local drive record: one text when it is
			// read-only, the other when it is writable, and empty when there is no local drive.
			if (localDrive != null) {
				if (localDrive.isReadOnly()) {
					dr.setAccess(freeText); //$NON-NLS-1$
				}
				else {
					dr.setAccess(warnText); //$NON-NLS-1$
				}
			}
			else {
				dr.setAccess("");				
			}
		}

		// Passes the same list back so the model can pick up the changed rows.
		driveModel.setRows(entries);
	}

	/**
	 * Discards all rows and builds one new DriveRow per remote drive. It fills the same columns as
	 * fillDriveRows but decides duration, activity and path in separate steps, so a row always
	 * gets every value set except in the cases the branches skip.
	 */
	private void rebuildDriveRows(int count, VMDriveList list) {
		this.driveList = list;
		entries.clear();
		for (int row = 0; row < count; row++) {
			DriveRow dr = new DriveRow();
			VMRemoteDrive remoteDrive = list.getRemoteDrive(row);
			// 	Remote Drive ---->>>> Local Drive Mapping
			int localDriveId = remoteDrive.getLocalDriveId();
			VMLocalDrive localDrive = list.getLocalDriveById( localDriveId );
			Logger.info(strings[2], strings[28] + localDriveId + strings[25] + localDrive); //$NON-NLS-1$
			dr.setDriveName( remoteDrive.getName() );
			
			// The label is chosen the same way as in fillDriveRows, except that a locally mapped
			// drive without a local record keeps its default label.
			if( !remoteDrive.isMappedLocally() && !remoteDrive.isMappedRemotely() ) {
				dr.setLabel( "" );
			}
			else if( remoteDrive.isMappedLocally() ) {
				if (localDrive != null) {
					String path = localDrive.getPath();
					String label = new File(path).getName();
					if (label == null || label.trim().length() == 0) label = path;
					String labelTemp = controller.lookupLabel( path );
					if (labelTemp != null && labelTemp.length() > 0) {
						label = labelTemp.replaceFirst(Messages.get(strings[22]) + " ", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					dr.setLabel( label );
				}
			}
			else if( remoteDrive.isMappedRemotely() ) {
				dr.setLabel( Messages.get(strings[27]) ); //$NON-NLS-1$
			}
			if (localDrive != null) {
				if (localDrive.isReadOnly()) {
					dr.setAccess(freeText); //$NON-NLS-1$
				}
				else {
					dr.setAccess(warnText); //$NON-NLS-1$
				}
			}
			else {
				dr.setAccess(""); //$NON-NLS-1$
			}
			// Duration is shown for any locally mapped drive, even when its local record is
			// missing.
			if( remoteDrive.isMappedLocally()) {
				dr.setDuration(  remoteDrive.getMapDuration() );
			}
			else {
				dr.setDuration( "" );
			}
			// Activity is the formatted read and write byte counts joined by a separator; both it
			// and the path require a local mapping with a known local drive.
			if( remoteDrive.isMappedLocally() && localDrive != null) {
				String anotherPath = localDrive.getPath();
				dr.setActivity( remoteDrive.getReadBytesFormatted() + strings[26] //$NON-NLS-1$
							+ remoteDrive.getWriteBytesFormatted() );
				dr.setPath( anotherPath );
			}
			else {
				if( remoteDrive.isMappedRemotely() ) {
					dr.setActivity( "" ); //$NON-NLS-1$
					dr.setPath( Messages.get(strings[24]) ); //$NON-NLS-1$					
				}
				else {
					if( !remoteDrive.isMappedLocally() && !remoteDrive.isMappedRemotely() ) {
						dr.setActivity( "" ); //$NON-NLS-1$
						dr.setPath( "" ); //$NON-NLS-1$
					}
				}
			}
			entries.add(dr);
		}
		// Requires driveModel, which only rebuildTable creates.
		driveModel.setRows( entries );
	}

	/**
	 * Sets the free space field value.
	 * @param size A double representation of the free space.
	 */
	public void setFreeSpace(double size) {
		// Does nothing until rebuildTable has created the field, so values sent earlier are lost
		// rather than queued.
		if (freeSpaceField != null) {
			freeSpaceField.setText(valueFormat.format(size));
		}
	}
	
	/**
	 * true runs a ReadyRunnable on the event dispatch thread; false queues initialization again.
	 */
	public void setReady(boolean state) {
		ready = state;
		if (ready) {
			try {
				// invokeAndWait blocks the caller until the runnable finishes. Calling it on the
				// event dispatch thread itself throws an Error, which this catch does not handle,
				// so setReady(true) must come from another thread.
				SwingUtilities.invokeAndWait(new ReadyRunnable(this));
				return;
			} catch (Exception e) {
				// Interruption or an exception thrown by the runnable is printed to standard
				// output, and the method returns without queuing initialization.
				System.out.println(strings[0] + e.getMessage()); //$NON-NLS-1$
				return;
			}		
		}
		initLater();
	}
	
	public boolean isReady() {
		return this.ready;
	}

	// Accessors used by the panel's helper tasks.

	static int setSelectedCount(DriveMappingPanel panel, int count) {
		panel.selectedCount = count;
		return count;
	}

	/**
	 * Hands out the panel's current timer, which is replaced on each rebuild, so callers holding
	 * an older reference see a different Timer.
	 */
	static Timer getRefreshTimer(DriveMappingPanel panel) {
		return panel.refreshTimer;
	}

	static JPanel getMappingPanel(DriveMappingPanel panel) {
		return panel.mappingPanel;
	}

	static JPanel setMappingPanel(DriveMappingPanel panel, JPanel mappingPanel) {
		panel.mappingPanel = mappingPanel;
		return mappingPanel;
	}

	static List<DriveRow> getEntries(DriveMappingPanel panel) {
		return panel.entries;
	}

	static JLabel setStatusLabel(DriveMappingPanel panel, JLabel statusLabel) {
		panel.statusLabel = statusLabel;
		return statusLabel;
	}

	static JLabel getStatusLabel(DriveMappingPanel panel) {
		return panel.statusLabel;
	}

	static JPanel getTablePanel(DriveMappingPanel panel) {
		return panel.tablePanel;
	}

	static JPanel setTablePanel(DriveMappingPanel panel, JPanel tablePanel) {
		panel.tablePanel = tablePanel;
		return tablePanel;
	}

	static DriveController getController(DriveMappingPanel panel) {
		return panel.controller;
	}

	/**
	 * Lets helper tasks trigger a full table rebuild, with all the side effects of the private
	 * method, including a new timer and a new mapping panel.
	 */
	static void rebuildTable(DriveMappingPanel panel) {
		panel.rebuildTable();
	}

	static VMDriveList getDriveList(DriveMappingPanel panel) {
		return panel.driveList;
	}

	static int getSelectedCount(DriveMappingPanel panel) {
		return panel.selectedCount;
	}

	static DriveTableModel getDriveModel(DriveMappingPanel panel) {
		return panel.driveModel;
	}


	static {
		// Runs after the field initializers above it, so strings is already filled when index 30
		// is read.
		freeText = Messages.get( fromXorChars(toXorChars("")) );
		warnText = Messages.get( fromXorChars(toXorChars("")) );
		valueFormat = new DecimalFormat(strings[30]); //$NON-NLS-1$
	}
	private static final Double ZERO = new Double(0.0);

    /**
     * Returns the string's characters, changing them only when there are fewer than two, in which
     * case the first character is XORed with a fixed value.
     */
    private static char[] toXorChars(String s)
    {
        char c[] = s.toCharArray();
        if(c.length < 2)
        {
            c[0] ^= 0x49;
        }

        return c;
    }

    /**
     * XORs each character in place with one of five values, chosen by its position modulo 5, then
     * returns the interned string. The array passed in is modified.
     */
    private static String fromXorChars(char c[])
    {
        int i = 0;
        int k = 0;
        k = c.length;
        i = 0;
        for (i = 0; i < k; i++) {
            int j = 0;
        	switch(i % 5) {        
	            case 0:
	                j = 57;
	                break;
	            case 1:
	                j = 6;
	                break;
	            case 2:
	                j = 91;
	                break;
	            case 3:
	                j = 52;
	                break;
	            default:
	            	j = 73;
	        }

        	c[i] = ((char)(c[i] ^ j));
        }        
        // intern returns the canonical String instance, so equal results share one object.
        return new String(c).intern();            	
   }

}

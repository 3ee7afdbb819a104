package com.valtarex.lib.gui.components;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.renderers.DefaultTableCellRendererIconName;
import com.valtarex.lib.gui.renderers.TableCellIconName;
import com.valtarex.lib.util.StringUtilities;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This is special case of a JTable for supporting "standard" features:
 *
 * - Tab / Shift-Tab keys to go to the next / previous component
 * - Escape and Enter are not consumed by the table
 * - Optional column sorting through the header
 *
 */

public class JTableValtarex extends JTable
{
	// default feature level
	protected final static int DEFAULT_AVCT_STD_FEATURE_LEVEL = 0;

	/**
	 * Bit flag combined into featureLevel; it is the only flag tested.
	 */
	public static final int SORTABLE = 1;

	// and the "user" defined features
	private int featureLevel;

	public JTableValtarex() {
		// Level 0 leaves sorting off.
		this(DEFAULT_AVCT_STD_FEATURE_LEVEL);
	}

	public JTableValtarex(int featureLevel) {
		super();

		// only the last column absorbs resizing
		super.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// The level is stored before enableAvctStdTableFeatures reads it through isSortable.
		setAvctStdTableFeatures(featureLevel);
		enableAvctStdTableFeatures();
	}

	public JTableValtarex(TableModel dm) {
		this(dm, DEFAULT_AVCT_STD_FEATURE_LEVEL);
	}

	public JTableValtarex(TableModel dm, int featureLevel) {
		super(dm);

		super.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		setAvctStdTableFeatures(featureLevel);
		enableAvctStdTableFeatures();
	}

	public JTableValtarex(Object[][] rowData, Object[] columnNames) {
		this(rowData, columnNames,
			DEFAULT_AVCT_STD_FEATURE_LEVEL);
	}

	public JTableValtarex(
		Object[][] rowData,
		Object[] columnNames,
		int featureLevel)
	{
		super(rowData, columnNames);

		super.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		setAvctStdTableFeatures(featureLevel);
		enableAvctStdTableFeatures();
	}

	/**
	 * With no Ctrl or Alt held, Escape and Enter are not handled here, so they can reach enclosing
	 * dialogs, for example default and cancel buttons.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed) {
		int key = e.getKeyCode();
		if ((!e.isControlDown() && !e.isAltDown()) &&
				((key == KeyEvent.VK_ESCAPE) || (key == KeyEvent.VK_ENTER))) {
			return false;
		} else {
			return super.processKeyBinding(ks, e,condition, pressed);
		}
	}

	/**
	 * Tab skips the table when row selection is off or the model has no rows.
	 */
	public boolean isFocusTraversable() {
		if (getRowSelectionAllowed() == false) {
			return false;
		}

		// if there is no data in the the table, don't grab the focus
		TableModel tableModel = getModel();
		if (tableModel == null) {
			return false;
		} else if (tableModel.getRowCount() <= 0) {
			return false;
		}

		return true;
	}

// ** Configuration API **

    /**
     * Set the standard features level of the table object.
     * The parameter is a logical "or" of feature flags; currently
     * only SORTABLE is defined.
     *
     * @param	newFeatureLevel the feature flags
     * @throws	IllegalArgumentException is thrown if the argument
     *			is negative.
     */
	public void setAvctStdTableFeatures(int newFeatureLevel)
		throws IllegalArgumentException
	{
		// Negative values are rejected. Any non-negative value is accepted even if it has
		// undefined bits.
		if (newFeatureLevel <= -1) {
 			Trace.logError("JTableValtarex",
 				"setAvctStdTableFeatures() argument was less than zero");
			throw new IllegalArgumentException();
		}

		this.featureLevel = newFeatureLevel;

		// Turning SORTABLE off here does not disable sorting already in effect; only setting the
		// bit has an effect.
		if ((this.featureLevel & SORTABLE) != 0) {
			setSortable(true);
		}
	}

	/**
	 * Commits the configuration with GUI components.
	 * This should be called whenever featureLevel is changed.
	 *
	 * @return	true if the table is sortable
	 */
	public final boolean enableAvctStdTableFeatures()
	{
		// Replacing the header renderer on every call is what lets header cells show the sort
		// arrows.
		this.getTableHeader().setDefaultRenderer(new JButtonHeaderRenderer());

		//
		// Tab and Shift-Tab are bound for the table and its children
		// so focus moves to the next / previous component.
		//

		InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = getActionMap();

		// The Tab bindings are registered for the table and its descendants. They replace JTable's
		// cell-to-cell Tab navigation with component focus traversal.
		inputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
			"focusNextComponent");

		actionMap.put(
			"focusNextComponent",
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent e) {
					FocusManager.getCurrentKeyboardFocusManager().focusNextComponent(
						JTableValtarex.this);
				}

			});

		inputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK),
			"focusPreviousComponent");

		actionMap.put(
			"focusPreviousComponent",
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent e) {
					FocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(
						JTableValtarex.this);
				}

			});

		// disallow reordering of the columns
		this.getTableHeader().setReorderingAllowed(false);

		if (isSortable()) {

			// allow icons to show up using the DefaultTableCellRendererIconName
			setDefaultRenderer(
				TableCellIconName.class,
				new DefaultTableCellRendererIconName());

			// set each class of objects in the table to left justified text
			DefaultTableCellRenderer rTextLeftJustified =
				new DefaultTableCellRenderer();
			// A single left-aligned renderer is installed for every column class except the
			// icon-name class, which keeps the renderer set just above.
			for (int i = 0; i < getModel().getColumnCount(); i++) {
				rTextLeftJustified.setHorizontalAlignment(SwingConstants.LEFT);
				if (!TableCellIconName.class.isAssignableFrom(getColumnClass(i))) {
					setDefaultRenderer(getColumnClass(i), rTextLeftJustified);
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Whether table rows can be sorted.
	 */
	public boolean isSortable() {
		// The flag alone is not enough; a sortable model must also be somewhere in the wrapper
		// chain.
		return (featureLevel & SORTABLE) != 0
			&& getSortableModel() != null;
	}

	/**
	 * Enables or disables sorting of table rows.
	 */
	public void setSortable(boolean b) {
		if (b) {
			// The wrapper is expected to install itself on this table in its constructor, because
			// the returned reference is discarded.
			if (getSortableModel() == null) {
				// the model can't be sorted, but we can add a wrapper!
				new TableModelColumnSorted(this);
			}
			featureLevel |= SORTABLE;
		} else {
			featureLevel &= ~SORTABLE;
		}
	}

	public void setInitialSortColumn(int column) {
	}


	public boolean getNextSortDirection() {
		InterfaceSortableTableModel m = getSortableModel();
		// With no sortable model the next direction is ascending (true). Otherwise it is the
		// opposite of the current direction.
		return (m != null) ? !m.isAscending() : true;
	}

	public void setNextSortDirection(boolean b) {
	}

	public int getLastClickedColumnNum() {
		InterfaceSortableTableModel m = getSortableModel();
		return (m != null) ? m.getSortColumn() : -1;
	}

	public void doInitialColumnSorting()
	{
	}

	public void doInitialColumnSorting(int column) {
	}

	public boolean sortTableData(int column) {
		InterfaceSortableTableModel m = getSortableModel();
		if (m != null) {
			m.sort(column);
		}
		// Returns true even when there is no sortable model and nothing was sorted.
		return true;
	}


	/**
	 * Convert from a row index in the view of the data, where
	 * the data can be sorted, to the nested model's row index.
	 * Indexes outside the row range are returned unchanged.
	 */
	public int mapIndex(int nViewRow) {
		// Out-of-range indexes, including -1 for "no selection", pass through unchanged.
		if (nViewRow < 0 || nViewRow >= getRowCount()) return nViewRow;
		TableModel m = getModel();
		// Only the outermost model is asked. Mapping through any nested wrappers is left to that
		// wrapper.
		if (m instanceof InterfaceTableModelWrapper) {
			return ((InterfaceTableModelWrapper)m).mapIndex(nViewRow);
		}
		return nViewRow;
	}

    /**
     * Return a pretty debug string describing the
     * configuration and state of this table object.
     */
	public String toString() {
		return StringUtilities.toSystemString(this);
	}

	/**
	 * Walks the chain of wrapping models and returns the first
	 * one that is an InterfaceSortableTableModel, otherwise null.
	 */
	private InterfaceSortableTableModel getSortableModel() {
		TableModel m = getModel();
		// The walk stops at the first model that is not a wrapper. A sortable model that is not
		// also a wrapper is therefore never found.
		while (m instanceof InterfaceTableModelWrapper) {
			if (m instanceof InterfaceSortableTableModel) {
				return (InterfaceSortableTableModel) m;
			}
			m = ((InterfaceTableModelWrapper) m).getNestedModel();
		}
		return null;
	}


//
// Custom header button renderer
//

	public class JButtonHeaderRenderer extends JButton
		implements TableCellRenderer
	{
		private SortArrowIcon m_iiAscending;
		private SortArrowIcon  m_iiDescending;

		public JButtonHeaderRenderer() {
			super();
			setMargin(new Insets(0,0,0,0));
			this.setHorizontalTextPosition(SwingConstants.LEFT);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			// If icon creation fails, the fields stay null and sorted headers show no arrow.
			try {
				m_iiAscending = new SortArrowIcon(2);
				m_iiDescending = new SortArrowIcon(1);
				
			} catch (Exception e) {
				Trace.logError("AbstractTableModelUnitList:JButtonHeaderRenderer",
						"failed to load sort order icons");
			}
		}

		public java.awt.Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column)
		{
			if (value != null) {
				this.setText(value.toString());
			} else {
				this.setText("");
			}

			// When sorting is off, the last icon set on this shared renderer is kept.
			if (JTableValtarex.this.isSortable()) {
				InterfaceSortableTableModel m = getSortableModel();
				if (m != null && column == m.getSortColumn()) {
					setIcon(m.isAscending() ? m_iiAscending : m_iiDescending);
				} else {
					this.setIcon(null);
				}
			}

			return this;
		}
	}
}

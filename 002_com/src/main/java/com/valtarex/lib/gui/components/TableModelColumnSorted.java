package com.valtarex.lib.gui.components;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.InterfaceStringComparable;
import com.valtarex.lib.util.ReverseComparator;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This class is a wrapper for a table model.
 * It provides row sorting on a column basis.
 * 
 * For a wrapped table model X, both m_tm.getValueAt(k)
 * and X.getValueAt(m_tm.mapIndex(k)) access the same cell.
 * This is explained as follows:
 * <ul>
 * <li>X has the actual cell data.</li>
 * <li>m_tm provides a sorted view onto the cell data.</li>
 * <li>m_tm.mapIndex(k) is the index of the corresponding
 * row in X, for a given row k in m_tm.</li>
 * </ul>
 * <p>
 * Clicking a column header sorts the rows by that column,
 * alternating between ascending and descending order.
 * The row selection is preserved across a sort.
 * <p>
 * Table change notifications are always delivered on the
 * event dispatch thread.
 */

public class TableModelColumnSorted extends AbstractTableModel implements
    InterfaceTableModelWrapper, InterfaceSortableTableModel
{
	/**
	 * State value for the sorting method:
	 * No sorting method currently applied
	 */
	public static final int NONE       = 1;
	/**
	 * State value for the sorting method:
	 * Sorting method is ascending for the current model
	 */
	public static final int ASCENDING  = 2;
	/**
	 * State value for the sorting method:
	 * Sorting method is descending for the current model
	 */
	public static final int DESCENDING = 3;
	
	
	/**
	 * The model index of the currently sorted column,
	 * or -1 if no column has been sorted yet.
	 */
	protected int m_nCurrentlySortedColumn = -1;
	
	
	/**
	 * For the sort method, describes the
	 * current sorting method.
	 */
	protected int m_nCurrentSortingMethod = NONE;

	protected JTable     m_jtTable;                     // The table displaying this model
	protected TableModel m_tmPeer;                      // The data for all the table cells
	
	/**
	 * Maps the sorted view of the table
	 * to the unsorted view of the table.
	 * The index k into the array is the
	 * index of the row in the sorted
	 * view, and the value is the index
	 * of the corresponding row in the underlying
	 * table data.
	 */
	protected int[] m_anSortedRowIndex;
	
	
	/**
	 * Collator used for comparing strings.
	 */
	protected Collator m_collator = Collator.getInstance();
	
	/**
	 * Empty constructor.  Table data is
	 * initially empty.
	 */
	public TableModelColumnSorted()
	{
		m_tmPeer = (TableModel)new DefaultTableModel();
		m_collator.setStrength(Collator.SECONDARY);
		m_collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
	}
	
	
	/**
	 * Generates a column sorted table whose
	 * contents are equivalent to the table
	 * data for jtTable.
	 * 
	 * @param jtTable - table whose data is to be
	 * encapsulated producing a column sorted
	 * table.
	 */
	public TableModelColumnSorted(JTable jtTable)
	{
		this(jtTable.getModel(), jtTable);
	}


	/**
	 * Generates a column sorted table that
	 * encapsulates the contents of the specified
	 * table model.
	 * 
	 * @param tmSource - model containing the data.
	 * @param jtTable - jtable that is linked
	 * to this table model.
	 */
	public TableModelColumnSorted(TableModel tmSource, JTable jtTable)
	{
		m_tmPeer = tmSource;
		setTable(jtTable);
		m_tmPeer.addTableModelListener(this);

		m_collator.setStrength(Collator.SECONDARY);
		m_collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
	}

	
	/**
	 * This method is used to associate this table model
	 * with a particular table.
	 * A mouse listener is added to the table header so that
	 * clicking a column header sorts on that column, and
	 * this model is installed as the table's model.
	 * @param jtTable - the table to associate with.
	 */
	public synchronized void setTable(JTable jtTable)
	{
		m_jtTable = jtTable; // Associate with the current JTable
		
		//	The sort is only triggered when the mouse is pressed and released
		//	on the same header column, and the row selection is restored
		//	after the click.

		MouseAdapter mouseHandler = new MouseAdapter()
		{
			// Model column in which the mouse was pressed
			int    m_nMousePressedColumn;
			// Selection is captured on press because the sort triggered on release may disturb it.
			int[]  nSelRows;
	      
			// When the mouse is pressed, no sorting is done.
			// Instead, the column and the selected rows are noted.
			public void mousePressed( MouseEvent meEvent )
			{
				nSelRows = m_jtTable.getSelectedRows();
				int nScreenColumnIndex = m_jtTable.getColumnModel().getColumnIndexAtX(meEvent.getX());
				int nModelColumnIndex  = m_jtTable.convertColumnIndexToModel(nScreenColumnIndex);
				m_nMousePressedColumn = nModelColumnIndex;
				m_jtTable.getTableHeader().repaint();
			}
			
			// When the mouse is released, we note the
			// column in which this occurs.  If the release
			// occurs in a different column than the mouse press,
			// then the sorting order is unchanged.
			public void mouseReleased( MouseEvent meEvent )
			{
				int nMouseReleasedColumn = -1;
				int nScreenColumnIndex = m_jtTable.getColumnModel().getColumnIndexAtX(meEvent.getX());
				int nModelColumnIndex  = m_jtTable.convertColumnIndexToModel(nScreenColumnIndex);
				
				nMouseReleasedColumn = nModelColumnIndex;
				// Reapply the row selection over the table
				for (int nRowIndex = 0; nRowIndex < nSelRows.length; nRowIndex++) {
					m_jtTable.addRowSelectionInterval(nSelRows[nRowIndex], nSelRows[nRowIndex]);
				}
				
				// A drag that ends over another column, for example during column reordering, does
				// not trigger a sort.
				if (m_nMousePressedColumn == nMouseReleasedColumn && nModelColumnIndex >= 0)
				{
					sortByColumn(nModelColumnIndex, true);
				}

				m_jtTable.getTableHeader().repaint();
			}
      	};


      	m_jtTable.getTableHeader().addMouseListener(mouseHandler);
		// Installing this model on the table replaces the table's previous model. The peer model
		// stays reachable through getNestedModel.
		m_jtTable.setModel(this);
	}


	/**
	 * Repeats the sort done the last time,
	 * on the same column and with the same sorting method.
	 */
	public void resort()
	{
		// The same column is passed with changeOrder false, so the current direction is kept. If
		// no column was sorted yet, -1 is passed and the sort will fail on column -1.
		sortByColumn(m_nCurrentlySortedColumn, false);
	}
	
	
	/**
	 * Method used to sort the table for a particular column.
	 * The sort methods supported are NONE, ASCENDING, DESCENDING.
	 * 
	 * @param nColumnModel the model index of the column to sort on
	 * @param changeOrder is true if the current sorting method
	 * changes to the next sorting method.<br>
	 * If the sorted column is changing, an ASCENDING sort is performed.<br>
	 * If changeOrder is false and the column is unchanged, the current sorting
	 * method is reapplied.<br>
	 * If changeOrder is true, then go to the next sorted state as follows:<br>
	 * NONE --> ASCENDING<br>
	 * ASCENDING --> DESCENDING<br>
	 * DESCENDING --> ASCENDING<br>
	 */
	public synchronized void sortByColumn(int nColumnModel, boolean changeOrder)
	{
		//	Need to know if the sort column has been changed.
		//	In this instance, set the next sorting method to ASCENDING
		int nNextSortingMethod = NONE;
		int nCurrentSortingMethod = m_nCurrentSortingMethod;
		// Sorting on a different column always starts ascending, whatever the previous column's
		// order was.
		if (m_nCurrentlySortedColumn != nColumnModel)
		{
		    // If the sort column has changed, the current sorting method is ignored
			nCurrentSortingMethod = NONE;
			nNextSortingMethod = ASCENDING;
		}
		else
			nNextSortingMethod = m_nCurrentSortingMethod;

		//	If we're changing the sort order
		//	the next sorting method is the next item on the sorting list
		if (changeOrder)
		{
			// The next state is chosen from the current method, which is taken as NONE above when
			// the column changed. So a new column gets ASCENDING even when changeOrder is true.
			switch(nCurrentSortingMethod)
			{     
				case NONE:        nNextSortingMethod = ASCENDING;   break;
				case ASCENDING:   nNextSortingMethod = DESCENDING;  break;
				case DESCENDING:  nNextSortingMethod = ASCENDING;   break;
				// Any unexpected state value falls back to ascending.
				default:          nNextSortingMethod = ASCENDING;   break;
			}
		}

		// If the state is NONE and the column is unchanged, no sort is done and only a refresh is
		// fired.
		int nSortingMethod = nNextSortingMethod;
		
		//	If a sort is being applied, wrap each column value with its
		//	row index and selection state, sort the wrappers and
		//	rebuild the row mapping from them.
		if (nSortingMethod != NONE)
		{
			OrderedValueWrapper[] owcArray = new OrderedValueWrapper[getRowCount()];
			for (int nRowIndex = 0; nRowIndex < getRowCount(); ++nRowIndex)
			{
				int nTableRowIndex;
				// The previous mapping is reused only while its length still equals the row count,
				// so rows keep their current sorted order as the starting point. After rows are
				// added or removed, the peer rows are read in their own order.
				if (m_anSortedRowIndex != null && getRowCount() == m_anSortedRowIndex.length)
					nTableRowIndex = m_anSortedRowIndex[nRowIndex];
				else
					nTableRowIndex = nRowIndex;
				Object oColumnValue = m_tmPeer.getValueAt(nTableRowIndex, nColumnModel);
				// A null cell aborts the whole sort before the mapping or the sort state is
				// changed, so the previous order stays in effect.
				if (oColumnValue == null)
				{
					Trace.logError("DS NMM TableModelColumnSorted", "Cannot sort table containing null values");
					return;
				}
				if (oColumnValue instanceof Comparable || oColumnValue instanceof InterfaceStringComparable)
				{
					// Strings, and objects that declare themselves string comparable, are compared
					// through collation keys. With secondary strength, case differences are
					// ignored, but accent differences still count.
					if (oColumnValue instanceof String || (oColumnValue instanceof InterfaceStringComparable && ((InterfaceStringComparable)oColumnValue).isStringComparable()))
					{	
						oColumnValue = m_collator.getCollationKey(oColumnValue.toString());
					}
					// The selection is read by sorted-view row index, and it travels with the
					// wrapper so it can be restored at the row's new position after the sort.
					boolean selected = m_jtTable.isRowSelected(nRowIndex);
					owcArray[nRowIndex] = new OrderedValueWrapper((Comparable)oColumnValue, nTableRowIndex, selected);
				}
				else
				{
					Trace.logError("DS NMM TableModelColumnSorted", "Cannot sort table containing object of type (" + oColumnValue.getClass().getName() + ").");
					return;
				}
			}
		
			//	Use the array sort to generate the sorted mapping list
			if (nSortingMethod == DESCENDING)
				Arrays.sort(owcArray, m_compDescending);
			else
				Arrays.sort(owcArray, m_compAscending);
		
			// Take the sorted array and put it in place for the mapIndex() method
			m_anSortedRowIndex = new int[owcArray.length];
			// This is final so the Runnable below can capture it. The Runnable may run later on
			// the event dispatch thread.
			final boolean[] abIsSelected = new boolean[owcArray.length];
			for (int nColumnIndex = 0; nColumnIndex < m_anSortedRowIndex.length; ++nColumnIndex)
			{
				m_anSortedRowIndex[nColumnIndex] = owcArray[nColumnIndex].getRowIndex();
				abIsSelected[nColumnIndex] = owcArray[nColumnIndex].isSelected();
			}

			// Firing a data change clears the JTable selection, so the selected rows are re-added
			// afterwards at their new positions.
			Runnable fireTableChange = new Runnable()
			{
				public void run()
				{
					fireTableDataChanged();
					// Reapply the row selection over the table
					for (int nRowIndex = 0; nRowIndex < m_anSortedRowIndex.length; ++nRowIndex) {
						if(abIsSelected[nRowIndex])
							m_jtTable.addRowSelectionInterval(nRowIndex, nRowIndex);
					}
				}
			};
			
			// Listeners must be notified on the event dispatch thread. When called from another
			// thread, the refresh is queued instead of run directly.
			if (SwingUtilities.isEventDispatchThread()) 
				fireTableChange.run();
			else
				SwingUtilities.invokeLater(fireTableChange);			
		}
		else
		{
			//	No sort, so the row mapping is left unchanged
			//	and the table is just refreshed.
			
			Runnable fireTableChange = new Runnable()
			{
				public void run()
				{
					fireTableDataChanged();				
				}
			};
			
			if (SwingUtilities.isEventDispatchThread()) 
				fireTableChange.run();
			else
				SwingUtilities.invokeLater(fireTableChange);			
		}
		
		//	Set the state in the sorting status.
		m_nCurrentlySortedColumn = nColumnModel;
		m_nCurrentSortingMethod = nNextSortingMethod;
	}
	
	public int getSortedRowIndexAt(int nRowIndex)
	{
		return mapIndex(nRowIndex);
	}
	

	/**
	 * If the row mapping does not match the number
	 * of rows in the peer table, the table is resorted.
	 */
	protected synchronized void checkTable()
	{
		if (m_anSortedRowIndex != null)
		{
			// A row count mismatch means rows were added or removed in the peer. A stale mapping
			// could then index past the peer's rows.
			if (m_anSortedRowIndex.length != m_tmPeer.getRowCount())
				resort();
		}
	}


	public void fireTableChanged(final TableModelEvent event)
	{
		// This override routes every notification, including ones fired from worker threads, onto
		// the event dispatch thread.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						localFireTableChanged(event);
					}
				}
			);
		}
		else
			localFireTableChanged(event);
	}
	
	
	/**
	 * Forwards the event to all registered listeners.
	 * Must be called on the event dispatch thread.
	 * 
	 * @param event - a table model event
	 */
	private void localFireTableChanged(TableModelEvent event)
	{
		Assert.isEventDispatchThread();
		super.fireTableChanged(event);
	}
	
	
	/**
	 * A simple method to pack the columns of a table.  The width of
	 * a column is determined by the width of the column header and the
	 * columns entries.
	 * An extra padding is added to the width according to the input parameter nPadding
	 * (nPadding is both left and right).
	 * @param nColumnModel - index of the column in the table's column model
	 * @param nPadding
	 */
	public void packColumn(int nColumnModel, int nPadding)
	{
		// This assumes the table uses a DefaultTableColumnModel; any other column model throws a
		// ClassCastException.
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)m_jtTable.getColumnModel();
		TableColumn column = colModel.getColumn(nColumnModel);
		int width = 0;

		// Get width of column header
		TableCellRenderer headerRenderer = column.getHeaderRenderer();
		if (headerRenderer == null)
			headerRenderer = m_jtTable.getTableHeader().getDefaultRenderer();

		Component comp = headerRenderer.getTableCellRendererComponent(
			m_jtTable, column.getHeaderValue(),
			false, false, 0, 0);

			// The header width is the starting minimum, so a column never packs narrower than its
			// header.
			width = comp.getPreferredSize().width;

		// Get maximum width of column data
		for (int r=0; r<m_jtTable.getRowCount(); r++)
		{
			TableCellRenderer renderer = m_jtTable.getCellRenderer(r, nColumnModel);
			comp = renderer.getTableCellRendererComponent(
				m_jtTable, m_jtTable.getValueAt(r, nColumnModel),
				false, false, r, nColumnModel);
			width = Math.max (width, comp.getPreferredSize().width);
		}

		// Add margin
		width += 2*nPadding;
		
		// Set the width
		column.setPreferredWidth(width);
	}


	/**
	 * Packs all columns of the table
	 * @param nPadding
	 */
	public void packAllColumns(int nPadding)
	{
		for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) 
			packColumn (columnIndex, nPadding);
	}

	
	/**
	 * Returns the number of rows in the model. A
	 * <code>JTable</code> uses this method to determine how many rows it
	 * should display.  This method should be quick, as it
	 * is call by <code>JTable</code> quite frequently.
	 *
	 * @return	the number of rows in the model
	 * @see		#getColumnCount
	 */
	public int getRowCount()                           { return m_tmPeer.getRowCount(); }


	/**
	 * Returns the number of columns in the model. A
	 * <code>JTable</code> uses this method to determine how many columns it
	 * should create and display by default.
	 *
	 * @return the number of columns in the model
	 * @see #getRowCount
	 *
	 */
	public int getColumnCount()                        { return m_tmPeer.getColumnCount(); }

	
	/**
	 * Returns the name of the column at <code>columnIndex</code>.  This is used
	 * to initialize the table's column header name.  Note: this name does
	 * not need to be unique; two columns in a table can have the same name.
	 * @param columnIndex - takes in a column model index
	 *
	 * @return	the name of the column
	 */
	public String getColumnName(int columnIndex)       { return m_tmPeer.getColumnName(columnIndex); }


	/**
	 * Returns the most specific superclass for all the cell values
	 * in the column.  This is used by the <code>JTable</code> to set up a
	 * default renderer and editor for the column.
	 * @param columnIndex - takes in a column model index
	 *
	 * @return the common ancestor class of the object values in the model.
	 */
	public Class getColumnClass(int columnIndex)       { return m_tmPeer.getColumnClass(columnIndex); }


	/**
	 * Returns true if the cell at <code>rowIndex</code> and
	 * <code>columnIndex</code>
	 * is editable.  Otherwise, <code>setValueAt</code> on the cell will not
	 * change the value of that cell.
	 *
	 * @param rowModelIndex - uses a (mapped) row model index
	 * 
	 * @param columnIndex - takes in a column model index
	 *
	 * @return true if the cell is editable
	 */
	public boolean isCellEditable(int rowModelIndex, int columnIndex)
	{
		// Editability is checked on the peer row that backs this sorted-view row.
		int mappedIndex = mapIndex(rowModelIndex);
		return m_tmPeer.isCellEditable (mappedIndex, columnIndex);
	}
	
	
	/**
	 * Returns the value of a cell in the sorted view.
	 * @param rowModelIndex - uses the mapped row model index
	 * @param columnModelIndex - takes in a column model index
	 */
	public Object getValueAt(int rowModelIndex, int columnModelIndex)
	{
		checkTable();
		// While the method is NONE, rows are read unmapped, even if a mapping array exists.
		// mapIndex, by contrast, uses the mapping whenever one exists.
		if (m_nCurrentSortingMethod == NONE)
			return m_tmPeer.getValueAt(rowModelIndex, columnModelIndex);
		else
			return m_tmPeer.getValueAt(m_anSortedRowIndex[rowModelIndex], columnModelIndex);
	}


	/**
	 * Sets the value of a cell in the sorted view by
	 * writing it to the corresponding row of the peer model.
	 * 
	 * @param oCellValue - the new value
	 * @param rowModelIndex - uses the mapped row model index
	 * @param columnModelIndex - takes in a column model index
	 */
	public void setValueAt(Object oCellValue, int rowModelIndex, int columnModelIndex)
	{
		checkTable();
		m_tmPeer.setValueAt (oCellValue, mapIndex(rowModelIndex), columnModelIndex);
	}
	
	
	/**
	 * Use this method instead of an explicit cast.
	 * @return the table model whose data
	 * is being sorted.
	 */
	public TableModel getNestedModel()
	{
		return m_tmPeer;
	}
	
	
	/**
	 * Maps a row (index) in the current SORTED TABLE to a row number
	 * in the underlying table data model.
	 * If no sort mapping exists yet, the index is returned unchanged.
	 * 
	 * @param nRowIndex - a row index in the sorted view
	 * @return nRowIndex mapped to a row in the underlying model
	 */
	public int mapIndex(int nRowIndex)
	{
		if (m_anSortedRowIndex != null)
			return m_anSortedRowIndex[nRowIndex];
		else
			return nRowIndex;
	}


	/* (non-Javadoc) @see com.valtarex.lib.gui.components.InterfaceSortableTableModel#sort(int) */
	public void sort(int column) 
	{
		// Sorting on the column that is already sorted toggles its direction; a different column
		// starts ascending.
		sortByColumn(column, getSortColumn() == column);
	}
	
	/* (non-Javadoc) @see com.valtarex.lib.gui.components.InterfaceSortableTableModel#getSortColumn() */
	public int getSortColumn() 
	{
		return m_nCurrentlySortedColumn;
	}

	/* (non-Javadoc) @see com.valtarex.lib.gui.components.InterfaceSortableTableModel#isAscending() */
	public boolean isAscending() 
	{
		return (m_nCurrentSortingMethod == TableModelColumnSorted.ASCENDING);
	}
	
	/**
	 * Recognise and process table model changes. If all columns changed,
	 * or the sorted column changed, or the number of rows changed,
	 * the table is re-sorted; otherwise a simple update is requested
	 * (m_anSortedRowIndex unchanged).
	 */
	public void tableChanged(TableModelEvent e) 
	{
		int column = e.getColumn();
		
		if(column == TableModelEvent.ALL_COLUMNS) //all columns changed
		{
			resort();
		}
		else if (column == m_nCurrentlySortedColumn)  //current sort affected => re-sort
		{
			// A change in the sorted column re-sorts with changeOrder false, which keeps the
			// current direction.
			sortByColumn(column, /* changeOrder= */ false);
		}
		else if (m_anSortedRowIndex != null && getRowCount() != m_anSortedRowIndex.length) //row count changed => re-sort
		{
			// When the row count changed but a different column was reported, the sort moves to
			// that reported column.
			sortByColumn(column, /* changeOrder= */ true);
		}
		else //sort not affected; simply update
		{
			fireTableDataChanged();
		}
	}
	
	/**
	 * Comparator that compares two Comparable objects.
	 */
	private static class ComparableComparator implements Comparator
	{
		/**
		 * Two comparators are equal only when they are the same instance.
		 */
		public boolean equals(Object o) 
		{ 
			return (o == this); 
		}
		
		/**
		 * The Compare operation does not check if the objects have been set.
		 * Note: the input object must be sane (the cast operation will throw an exception
		 * otherwise).
		 * 
		 * @param o1 the first object
		 * @param o2 the second object
		 * @return the result of o1.compareTo(o2)
		 * 
		 * @throws ClassCastException if o1 does not implement the Comparable interface
		 */
		public int compare(Object o1, Object o2) 
		{ 
			return ((Comparable)o1).compareTo(o2); 
		}
	};


	/**
	 * Comparator used for an ascending sort of the wrapped values.
	 */
	private static final Comparator m_compAscending  = new ComparableComparator();
	
	/**
	 * Comparator used for a descending sort of the wrapped values.
	 */
	private static final Comparator m_compDescending = new ReverseComparator(m_compAscending);
	
	
	/**
	 * Encapsulates a comparable object, its row index and
	 * the selection state of that row.
	 */
	class OrderedValueWrapper implements Comparable
	{
		
		/**
		 * Input to be used for the comparator method.
		 */
		Comparable m_cValue;
			
		/**
		 * The row in the underlying model that contains the value
		 */
		int        m_nRowIndex;

		/**
		 * The selection status of the corresponding row
		 */
		boolean    m_bIsSelected;
		
		/**
		 * @param value - the value to compare on
		 * 
		 * @param nRowIndex - the row number in the model data table from which the value is generated
		 * 
		 * @param bIsSelected
		 */
		OrderedValueWrapper(Comparable value, int nRowIndex, boolean bIsSelected)
		{
			m_cValue      = value;
			m_nRowIndex   = nRowIndex;
			m_bIsSelected = bIsSelected;
		}
			
		/**
		 * @return the Object referenced by this class.
		 */
		Object getValue()
		{
			return m_cValue;
		}
			
		/**
		 * @return the table row model index of the item.
		 */
		int getRowIndex()
		{
			return m_nRowIndex;
		}

		/**
		 * @return the selection status of the corresponding row
		 */
		boolean isSelected() 
		{
		    return m_bIsSelected;
		}
		
		/**
		 * Compares the wrapped values; any other object compares as equal.
		 */
		public int compareTo(Object oValueOwner)
		{
			if(oValueOwner instanceof OrderedValueWrapper)
				return m_cValue.compareTo(((OrderedValueWrapper)oValueOwner).getValue());
			// Comparison against a non-wrapper reports equality, so it never throws for mixed
			// types.
			return 0;
		}
	}
}

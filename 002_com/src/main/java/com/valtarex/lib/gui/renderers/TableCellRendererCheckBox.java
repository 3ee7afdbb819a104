package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class TableCellRendererCheckBox extends JCheckBox
	implements TableCellRenderer
{
	/** Border to draw around the cell when it has no focus. */
	protected static final Border
	NO_FOCUS_BORDER = new EmptyBorder(1,1,1,1);

	/** Default constructor. */
	public
	TableCellRendererCheckBox()
	{
		super();
		setOpaque(true);
		setBorder(NO_FOCUS_BORDER);
		setBorderPaintedFlat(true);
		setHorizontalAlignment(JCheckBox.LEFT);
		setVerticalAlignment(JCheckBox.CENTER);
	}

	/**
	 * Returns a JCheckBox with properties set and text to draw
	 * in the <code>JTable</code> cell.
	 *
	 * @param table	the <code>JTable</code> to render.
	 * @param value	the <code>CheckableItem</code> containing
	 * 				the text and boolean state checked/unchecked
	 * to draw.
	 * @param isSelected	the cell is selected.
	 * @param hasFocus	the cell has the focus.
	 * @param row the table cell row.
	 * @param column the table cell column.
	 * @return	the configured cell renderer component.
	 */
	public Component
	getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		// State is reset each call because the one check box is reused for every cell; a null
		// table throws here.
		setComponentOrientation(table.getComponentOrientation());

		setIcon(null);
		setBorder(hasFocus? UIManager.getBorder("Table.focusCellHighlightBorder") : NO_FOCUS_BORDER);
		setEnabled(table.isEnabled());
		// A value that is not a CheckableItem keeps the checked state left from the previously
		// rendered cell.
		if (value == null || !(value instanceof CheckableItem))
		{
			Trace.logInfo("TableCellRendererCheckBox:getTableCellRendererComponent","Value object passed is either null or not of type: CheckableItem.");
		}
		else
		{
			setSelected(((CheckableItem)value).isSelected());
		}
		setFont(table.getFont());
		// A null value shows as empty text.
		setText(value == null ? "" : value.toString());

		//  Use the table's colors whether or not the cell is selected  //
		setBackground( table.getBackground() );
		// Selection colors are not applied, so a selected row is shown only by the focus border.
		setForeground( table.getForeground() );
		return this;
	}

	/**
	 * Does nothing for a cell renderer.
	 */
	public void
	validate()
	{
	}

	/**
	 * Does nothing for a cell renderer.
	 */
	public void
	revalidate()
	{
	}

	/**
	 * Does nothing for a cell renderer.
	 *
	 * @param	tm The time to repaint.
	 * @param	x The x coordinate.
	 * @param	y The y coordinate.
	 * @param	width The specified width.
	 * @param	height The specified height.
	 */
	public void
	repaint(
		long tm,
		int x,
		int y,
		int width,
		int height)
	{
	}

	/**
	 * Does nothing for a cell renderer.
	 *
	 * @param	r The specified repaint rectangle.
	 */
	public void
	repaint(
		Rectangle r)
	{
	}
}

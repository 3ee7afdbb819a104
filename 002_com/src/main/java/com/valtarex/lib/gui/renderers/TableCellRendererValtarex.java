package com.valtarex.lib.gui.renderers;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that draws the focus border only when the table
 * allows row selection. Validation and repaint requests do nothing.
 */
public class TableCellRendererValtarex
	extends DefaultTableCellRenderer
{
	public Component
	getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);

		// A null table keeps the border the superclass set.
		if(table != null)
			setBorder((hasFocus && table.getRowSelectionAllowed()) ? UIManager.getBorder("Table.focusCellHighlightBorder") : DefaultTableCellRenderer.noFocusBorder);
		return this;
	}

	public void
	validate()
	{
	}

	public void
	revalidate()
	{
	}

	public void
	repaint(
		long tm,
		int x,
		int y,
		int width,
		int height)
	{
	}

	public void
	repaint(
		Rectangle rect)
	{
	}
}

package com.valtarex.lib.gui.renderers;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that never draws cells as selected or focused.
 * Validation and repaint requests do nothing.
 */
public class TableCellRendererNoFocus
	extends DefaultTableCellRenderer
{
	/**
	 * Passing false for both selection and focus means the superclass never applies selection
	 * colors or the focus border.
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
		return super.getTableCellRendererComponent(table,value,false,false,row,column);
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

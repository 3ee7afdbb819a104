/*
 * Renders a table cell as the name and resource icon of a TableCellIconName; any other value
 * leaves the cell blank.
 */
package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultTableCellRendererIconName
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

		// Clears the text the superclass set from value.toString, so unsupported values show
		// nothing.
		setText("");
		setIcon(null);

		if (value == null)
		{
			// Returns before the border step, so a null cell keeps the border the superclass
			// chose.
			return this;
		}
		else if (value instanceof TableCellIconName)
		{
			TableCellIconName cell = (TableCellIconName)value;
			setText(cell.getName());
			try
			{
				// The path is resolved relative to this class; a missing resource throws here and
				// leaves the cell without an icon.
				setIcon( new ImageIcon(this.getClass().getResource(cell.getIcon())));
			}
			catch(Exception e)
			{
				Trace.logInfo("DefaultTableCellRendererIconName:getTableCellRendererComponent","Failed to load image icon");
				setIcon(null);
			}
		}
		setBorder((hasFocus && table.getRowSelectionAllowed()) ? UIManager.getBorder("Table.focusCellHighlightBorder") : DefaultTableCellRenderer.noFocusBorder);
		return this;
	}
}

package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ListCellRendererCheckBox
	extends JCheckBox
	implements ListCellRenderer
{
	/** Border to draw around the cell when it has no focus. */
	protected static final Border NO_FOCUS_BORDER =
		new EmptyBorder(
			1,
			1,
			1,
			1);

	/** Default constructor. */
	public
	ListCellRendererCheckBox()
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
	 * in the <code>JList</code> cell.
	 *
	 * @param list	the <code>JList</code> to render.
	 * @param value	the <code>CheckableItem</code> containing
	 * 				the text and boolean state checked/unchecked
	 * to draw.
	 * @param index	the list cell index.
	 * @param isSelected	the cell is selected.
	 * @param cellHasFocus	the cell has the focus.
	 * @return	the configured cell renderer component.
	 */
	public Component
	getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		// Orientation, border, enabled state, font and colors are all reset on each call because
		// one component is reused for every cell.
		setComponentOrientation(list.getComponentOrientation());

		setIcon(null);
		// This border is overwritten by the next line, so only the focus state decides the border.
		setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : NO_FOCUS_BORDER);
		setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : NO_FOCUS_BORDER);
		setEnabled(list.isEnabled());

		// A value of another type still renders with its toString text, but the checked state is
		// left from the previously rendered cell.
		if (value == null || !(value instanceof CheckableItem))
		{
			Trace.logInfo("ListCellRendererCheckBox:getTableCellRendererComponent","Value object passed is either null or of unsupported type.");
		}
		else
		{
			setSelected(((CheckableItem)value).isSelected());
		}
		setFont(list.getFont());
		// A null value shows as empty text.
		setText(value == null ? "" : value.toString());

		if(isSelected)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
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
	 * @param	rect The specified repaint rectangle.
	 */
	public void
	repaint(
		Rectangle rect)
	{
	}
}

package com.valtarex.lib.gui.renderers;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ListCellRendererIconName
	extends JLabel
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
	public ListCellRendererIconName()
	{
		super();
		setOpaque(true);
	}

	/**
	 * Returns a JLabel with properties set and text to draw
	 * in the <code>JList</code> cell.
	 *
	 * @param list	the <code>JList</code> to render.
	 * @param value	the <code>IconNameValue</code> containing
	 * 				the text and icon to draw.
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
		// Text is set in both branches, but the icon is never cleared, so a cell whose icon fails
		// to load, or whose value is not an IconNameValue, keeps the last loaded icon.
		if( value instanceof IconNameValue )
		{
			IconNameValue nameValue = (IconNameValue) value;
			setText( nameValue.getName() );
			try
			{
				// The icon path is resolved against this class's location; a missing resource
				// throws here and is ignored.
				setIcon( new ImageIcon(this.getClass().getResource(nameValue.getIcon())));
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			// Anything that is not an IconNameValue, including null, shows as "Unknown".
			setText( "Unknown" );
		}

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

		setBorder( cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : NO_FOCUS_BORDER);
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		return this;
	}
}

/*
 * Pairs a display text with a mutable checked flag; toString returns the text, so renderers can
 * show it.
 */
package com.valtarex.lib.gui.renderers;

public class CheckableItem
{
	//  String instance variables  //
	private String m_szText;

	//  Boolean instance variables  //
	private boolean m_bIsSelected;

	public
	CheckableItem(String szText)
	{
		// Items built from text alone start unchecked.
		this(szText,false);
	}

	public
	CheckableItem(String szText,boolean bIsSelected)
	{
		m_szText = szText;
		m_bIsSelected = bIsSelected;
	}

	public void
	setSelected(boolean bIsSelected)
	{
		m_bIsSelected = bIsSelected;
	}

	public boolean
	isSelected()
	{
		return m_bIsSelected;
	}

	public String
	toString()
	{
		return m_szText;
	}
}

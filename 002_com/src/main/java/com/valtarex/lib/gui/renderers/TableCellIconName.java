/*
 * Table cell value with a name and an icon resource path, both empty by default, ordered by name
 * and then by icon.
 */
package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

public class TableCellIconName
implements Comparable
{
	private String m_szName;
	private String m_szIcon;

	public
	TableCellIconName()
	{
		m_szName = "";
		m_szIcon = "";
	}

	public
	TableCellIconName(String szName,String szIcon)
	{
		m_szName = szName;
		m_szIcon = szIcon;
	}

	public String
	getName()
	{
		return m_szName;
	}

	public String
	getIcon()
	{
		return m_szIcon;
	}

	public void
	setName( String szName )
	{
		m_szName = szName;
	}

	public void
	setIcon( String szIcon )
	{
		m_szIcon = szIcon;
	}

	public String
	toString()
	{
		// Name and icon are concatenated.
		return getName()+getIcon();
	}

	public int
	compareTo( Object o )
	{
		if (o instanceof TableCellIconName)
		{
			if (o == this)
				return 0;
			else
			{
				TableCellIconName other = (TableCellIconName)o;
				// String.valueOf turns a null field into the text "null", so nulls sort as that
				// word instead of throwing.
				int nCmp = String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
				if (nCmp != 0)
					return nCmp;
				// Ties on name fall through to the icon path, so ("A","x.png") sorts before
				// ("A","y.png").
				return String.valueOf(getIcon()).compareTo(String.valueOf(other.getIcon()));
			}
		}
		else
		{
			// A non-TableCellIconName argument is logged and then treated as equal.
			Trace.logError("TableCellIconName: ","Non-compatible type used in comparison");
		}
		return 0;
	}
}

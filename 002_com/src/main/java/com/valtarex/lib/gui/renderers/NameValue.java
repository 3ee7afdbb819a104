/*
 * Pairs a display name with an arbitrary value: ordering and toString use the name, while equality
 * and hashing use only the value.
 */
package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.util.InterfaceStringComparable;

public class NameValue
	implements InterfaceStringComparable, Comparable
{
	private String m_szName;
	private Object m_value;

	public NameValue(
		String szName,
		Object value)
	{
		m_szName = szName;
		m_value = value;
	}

	public
	String getName()
	{
		return m_szName;
	}

	public
	void setName( String szName )
	{
		m_szName = szName;
	}

	public
	Object getValue()
	{
		return m_value;
	}

	public
	void setValue( Object value )
	{
		m_value = value;
	}

	public String
	toString()
	{
		return m_szName;
	}

	public boolean
	equals(Object object)
	{
		boolean bEquals = false;
		if( object != null && object instanceof NameValue )
		{
			if( m_value != null && ((NameValue)object).getValue() != null )
			{
				// A null value on either side yields false, even when an entry is compared with
				// itself.
				bEquals = m_value.equals(((NameValue)object).getValue());
			}
		}
		return bEquals;
	}

	public int
	hashCode()
	{
		return m_value == null ? -1 : m_value.hashCode();
	}

	public int
	compareTo(Object o)
	{
		// Sorts by name only; a null name on either side throws, and other types compare as 0.
		if (o instanceof NameValue)
			return m_szName.compareTo(((NameValue)o).m_szName);
		else
			return 0;
	}

	public boolean
	isStringComparable()
	{
		return true;
	}
}

/*
 * Bundles an icon resource path, a display name and an arbitrary payload, with no setters;
 * ListCellRendererIconName reads the name and icon.
 */
package com.valtarex.lib.gui.renderers;

public class IconNameValue
{
	private String m_szIcon;
	private String m_szName;
	private Object m_object;

	public IconNameValue( String szIcon, String szName, Object object )
	{
		m_szIcon = szIcon;
		m_szName = szName;
		m_object = object;
	}

	public String
	getIcon()
	{
		return m_szIcon;
	}

	public String
	getName()
	{
		return m_szName;
	}

	public Object
	getValue()
	{
		return m_object;
	}
}

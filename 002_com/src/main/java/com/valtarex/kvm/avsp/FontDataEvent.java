/*
 * Carries an array of font tables and a character-set count; the count is set separately, by the
 * constructor or setter, and is never checked against the array length.
 */
package com.valtarex.kvm.avsp;

public class FontDataEvent
{
	private Object[] fontTables;

	private int noCharSets;

	public int getNoCharSets()
	{
		return noCharSets;
	}

	public void setNoCharSets(int noCharSets)
	{
		this.noCharSets = noCharSets;
	}

	public Object[] getFontTables()
	{
		return fontTables;
	}

	public void setFontTables(Object[] fontTables)
	{
		this.fontTables = fontTables;
	}

	public FontDataEvent()
	{
	}

	public FontDataEvent(Object[] fontTables, int size)
	{
		this.fontTables = fontTables;
		this.noCharSets = size;
	}
	
}

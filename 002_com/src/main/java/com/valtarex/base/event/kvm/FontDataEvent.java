package com.valtarex.base.event.kvm;

/*
 * Event to pass font data around in the viewer.
 * This class just caches the font tables and the number of character sets
 * so that listeners can operate on them.
 */

public class FontDataEvent
{
    /**
     * Typed as Object[] so this event class stays independent of the font table type.
     */
    private Object[] m_fontTables; // FontTable[]

    /**
     * Count of character sets held in the font tables.
     */
    private int m_noCharSets; // Number of character sets

    /**
     * return the noCharSets
     */
    public int getNoCharSets()
    {
        return m_noCharSets;
    }

    /**
     * set the noCharSets
     */
    public void setNoCharSets(int noCharSets)
    {
        this.m_noCharSets = noCharSets;
    }

    /**
     * return the fontTables
     */
    public Object[] getFontTables()
    {
        return m_fontTables;
    }

    /**
     * set the fontTables
     */
    public void setFontTables(Object[] fontTables)
    {
        this.m_fontTables = fontTables;
    }

    public FontDataEvent()
    {// empty constructor
    }

    /**
     * Stores the array reference as given, so later changes to the array show through the event.
     */
    public FontDataEvent(Object[] fontTables, int noCharSets)
    {
        this.m_fontTables = fontTables;
        this.m_noCharSets = noCharSets;
    }
}

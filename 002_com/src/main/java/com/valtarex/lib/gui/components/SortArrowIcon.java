package com.valtarex.lib.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The small triangle a sorted column header shows: 2 points up (ascending), 1 points down
 * (descending).
 */
public class SortArrowIcon implements Icon
{
    private static final int SIZE = 8;

    private final int m_nDirection;

    public SortArrowIcon( int nDirection )
    {
        m_nDirection = nDirection;
    }

    public void paintIcon( Component c, Graphics g, int x, int y )
    {
        // With no component the arrow is drawn in black.
        g.setColor( c != null ? c.getForeground() : Color.black );
        // With SIZE 8, direction 2 has its apex at y + 1 and its base at y + 6. Any other
        // direction value draws the arrow pointing down.
        if ( m_nDirection == 2 )
            g.fillPolygon( new int[] { x, x + SIZE / 2, x + SIZE }, new int[] { y + SIZE - 2, y + 1, y + SIZE - 2 }, 3 );
        else
            g.fillPolygon( new int[] { x, x + SIZE / 2, x + SIZE }, new int[] { y + 1, y + SIZE - 2, y + 1 }, 3 );
    }

    public int getIconWidth()
    {
        return SIZE;
    }

    public int getIconHeight()
    {
        return SIZE;
    }
}

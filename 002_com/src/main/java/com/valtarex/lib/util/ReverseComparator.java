package com.valtarex.lib.util;

import java.util.Comparator;

/**
 * Orders the opposite way to the comparator it wraps.
 */
public class ReverseComparator implements Comparator
{
    private final Comparator m_comparator;

    public ReverseComparator( Comparator a_comparator )
    {
        m_comparator = a_comparator;
    }

    public int compare( Object a_o1, Object a_o2 )
    {
        // Swapping the arguments rather than negating the result avoids the overflow of negating
        // Integer.MIN_VALUE.
        return m_comparator.compare( a_o2, a_o1 );
    }
}

package com.valtarex.lib.util;

/**
 * A value that a sorter may order by its toString() text when isStringComparable() is true.
 */
public interface InterfaceStringComparable
{
    boolean isStringComparable();
}

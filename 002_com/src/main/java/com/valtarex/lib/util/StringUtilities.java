package com.valtarex.lib.util;

public class StringUtilities
{
    /**
     * Returns the string Object.toString() would give: class name and identity hash code.
     */
    public static String toSystemString( Object a_obj )
    {
        if ( a_obj == null )
            return "null";
        // Uses the identity hash, so an overridden hashCode or toString does not change the
        // result.
        return a_obj.getClass().getName() + "@" + Integer.toHexString( System.identityHashCode( a_obj ) );
    }
}

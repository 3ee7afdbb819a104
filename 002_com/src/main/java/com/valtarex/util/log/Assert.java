/*
 * Runtime checks that do nothing until setEnabled(true); once enabled, a false condition logs an
 * error through Trace. The two thread checks have empty bodies.
 */
package com.valtarex.util.log;

public class Assert
{
    protected static boolean m_bIsEnabled = false;
    
    public static final String TRACE_CONTEXT = "Assert";

    private static void fail(Object string)
    {
        // The new Throwable records the stack at the failed check; a null message logs as "null".
        Trace.logError(TRACE_CONTEXT, String.valueOf(string), new Throwable());
    }

    public static void assertion(boolean b)
    {
        if (m_bIsEnabled)
        {
            if (!(b))
            {
                fail(null);
            }
        }
    }

    public static void assertion(boolean b, Object string)
    {
        if (m_bIsEnabled)
        {
            if (!(b))
            {
                fail(string);
            }
        }
    }

    public static void isNotEventDispatchThread()
    {
    }

    public static void isEventDispatchThread()
    {
    }

    public static void setEnabled(boolean bEnabled)
    {
        m_bIsEnabled = bEnabled;
    }
}

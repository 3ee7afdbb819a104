package com.valtarex.lib.debug;

import javax.swing.SwingUtilities;

/**
 * The Assert class contains utility methods to help you debug by
 * asserting various conditions that should be <code>true</code> during
 * program execution. By default, assertions are not enabled. To enable
 * them you simply call the class level {@link #setEnabled(boolean)}
 * method, passing it <code>true</code>. When assertions are not enabled,
 * no checking is done by the assert methods.
 * <p>
 * When a failed assertion occurs, the assert method will send a trace
 * message with the context "Assert" and containing the string representation
 * of the <code>message</code> parameter, as well as a stack trace. Note that
 * if the message parameter is <code>null</code> then a message string will
 * be substituted automatically.
 */
public class Assert
{
    /**
     * Shared by every caller in the JVM. It starts false, so no assertion reports anything until
     * setEnabled(true) is called.
     */
    protected static boolean m_bIsEnabled = false;
    public static final String TRACE_CONTEXT = "Assert";

    //==========================================================================
    // Private Methods 
    
    /**
     * Logs an error message with the call stack.
     * 
     * @param message the message string to log
     */
    private static void fail(Object message)
    {
        // The new Throwable records the call stack at this point, so the logged trace shows where
        // the failed assertion was made. A null message is replaced with a fixed text so toString
        // is never called on null.
        Trace.logError(
            TRACE_CONTEXT,
            message == null ? "Assertion failed." : message.toString(),
            new Throwable());
    }
    
    //==========================================================================
    // Public Methods 
    
    /**
    *  Asserts that <code>expression</code> is <code>true</code>. 
    *  <p>
    *  Checks and fails if <code>false</code> is passed. When assertions are not enabled, 
    *  no checking is done and no failures are reported.
    *  
    *  @param expression the expression to evaluate
    */
    public static void assertion(boolean expression)
    {
        // The caller evaluates the expression before this check, so side effects in it happen even
        // when assertions are disabled. Only the reporting is skipped.
        if( m_bIsEnabled && expression == false )
        {
            fail(null);
        }
    }

    /**
    *  Asserts that <code>expression</code> is <code>true</code>. 
    *  <p>
    *  Checks and fails if <code>false</code> is passed. When assertions are not enabled, 
    *  no checking is done and no failures are reported.
    *  <p>
    *  In the case of a failed assertion, the <code>message</code> object is
    *  converted to a string and logged.
    *  
    *  @param expression the expression to evaluate
    *  @param message the message to log
    */
    public static void assertion(boolean expression, Object message)
    {
        // A null message is allowed here; fail substitutes its default text for it.
        if( m_bIsEnabled && expression == false )
        {
            fail(message);
        }
    }

    /**
    *  Reports a failed assertion if the execution thread is the event dispatch thread.
    */
    public static void isNotEventDispatchThread()
    {
        if( m_bIsEnabled )
        {
            // Useful in code that blocks, such as I/O or waiting, which would freeze the Swing UI
            // if run on the event dispatch thread.
            if( SwingUtilities.isEventDispatchThread() )
            {
                fail("Illegal code execution from within event dispatch thread.");
            }
        }
    }

    /**
    *  Reports a failed assertion if the execution thread is not the event dispatch thread.
    */
    public static void isEventDispatchThread()
    {
        if( m_bIsEnabled )
        {
            // Guards code that touches Swing components, which must run on the event dispatch
            // thread.
            if( ! SwingUtilities.isEventDispatchThread() )
            {
                fail("Illegal code execution from outside event dispatch thread.");
            }
        }
    }

    /**
    *  Enables assertions when parm is <code>true</code> and disables them when <code>false</code>.
    */
    public static void setEnabled(boolean value)
    {
        m_bIsEnabled = value;
    }

}

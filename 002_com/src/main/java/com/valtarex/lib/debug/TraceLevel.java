package com.valtarex.lib.debug;

/**
 * Container for the trace levels of the logging for a given class.
 * Instantiate this class and enable the wanted levels of debug.
 */
public class TraceLevel
{
	/**
	 * All levels start off, so a fresh instance logs nothing until a level is enabled.
	 */
	boolean m_bShowInfo = false;
	boolean m_bShowError = false;
	boolean m_bShowStackTraceOnError = false;

    /**
     * Enables/Disables info level of logging.
     * @param enable tells if info level of logging should be enabled.
     */
	public void enableInfo( boolean enable )
	{
		// Info and error are independent; turning one on never changes the other.
		m_bShowInfo = enable;
	}

    /**
     * Enables/Disables error level of logging.
     * @param enable tells if error level of logging should be enabled.
     */
	public void enableError( boolean enable )
	{
		m_bShowError = enable;
	}

    /**
     * Enables/Disables stack trace level of logging.
     * @param enable tells if stack trace level of logging should be enabled.
     */
	public void enableStackTrace( boolean enable )
	{
		m_bShowStackTraceOnError = enable;
	}

    /**
     * Tells if the info or error level of logging is turned on.
     * @return true if either of those levels is turned on.
     */
	boolean isEnabled()
	{
		// Stack trace is left out on purpose: it only refines error output, so enabling it alone
		// does not make this level count as enabled.
		return( m_bShowInfo || m_bShowError );
	}

    /**
     * Tells if the info level of logging is enabled.
     * @return true if the level is enabled.
     */
	boolean isInfoEnabled()
	{
		return( m_bShowInfo );
	}
 	
    /**
     * Tells if the error level of logging is enabled.
     * @return true if the level is enabled.
     */
	boolean isErrorEnabled()
	{
		return( m_bShowError );
	}

    /**
     * Tells if the stack trace level of logging is enabled.
     * @return true if the level is enabled.
     */
	boolean isStackTraceEnabled()
	{
		return( m_bShowStackTraceOnError );
	}
}

package com.valtarex.util.log;

/**
  * Provides trace level settings
  */
public class TraceLevel
{
    //--------------------------------------------------------------------------
    // Logging Level Props:
    //
    // LogInfo
    // Values: True, False: Enable or Disable information messages
    //
    // LogError
    // Values: True, False: Enable or Disable error output
    //
    // LogStack
    // Values: True, False: Enable or Disable stack trace output on error
    //--------------------------------------------------------------------------
    public void enableInfo(boolean bInfo)
    {
        m_bShowInfo = bInfo;
    }

    public void enableError(boolean bError)
    {
        m_bShowError = bError;
    }

    public void enableStackTrace(boolean bStack)
    {
        m_bShowStackTraceOnError = bStack;
    }

    boolean isEnabled()
    {
        // True if either info or error output is on; Trace checks the individual flags instead.
        return !m_bShowInfo && !m_bShowError ? false : true;
    }

    boolean isInfoEnabled()
    {
        return m_bShowInfo;
    }

    boolean isErrorEnabled()
    {
        return m_bShowError;
    }

    boolean isStackTraceEnabled()
    {
        // Used only for error messages, and those also need info output enabled to be written.
        return m_bShowStackTraceOnError;
    }

    boolean m_bShowInfo = false;
    boolean m_bShowError = false;
    boolean m_bShowStackTraceOnError = false;
}

package com.valtarex.util.log;

//----------------------------------------------------------------------------
// Provides specific trace destination settings
//----------------------------------------------------------------------------
public class TraceDestination
{
    //----------------------------------------------------------------------------
    // Destination Props:
    //
    // LogToConsole
    // Values: True, False: Enable or Disable console logging
    //
    // LogToFile
    // Values: True, False: Enable or Disable file logging
    //
    // AppendLogFile
    // Values: True, False: True = append output to existing file;
    //                                             False = create new file
    //----------------------------------------------------------------------------
    public void enableConsoleOutput(boolean bConsole)
    {
        // Only records the flag; the writer itself is opened by Trace.startLogging.
        m_bLogToConsole = bConsole;
    }

    public void enableFileOutput(boolean bFile, boolean bAppend)
    {
        m_bLogToFile = bFile;
        m_bAppendLogFile = bAppend;
    }

    /**
     * True when either console or file output is on, regardless of whether a writer was actually
     * opened.
     */
    public boolean isEnabled()
    {
        if (!m_bLogToConsole && !m_bLogToFile)
            return false;
        else
            return true;
    }

    public boolean isConsoleOutputEnabled()
    {
        return m_bLogToConsole;
    }

    public boolean isFileOutputEnabled()
    {
        return m_bLogToFile;
    }

    public boolean isFileAppendEnabled()
    {
        return m_bAppendLogFile;
    }

    private boolean m_bLogToConsole = false;
    /**
     * File output defaults to on until startLogging or stopLogging sets it, so isEnabled is true
     * before any configuration.
     */
    private boolean m_bLogToFile = true;
    private boolean m_bAppendLogFile = false;
}

package com.valtarex.lib.debug;

/*
 * Contains information regarding the output destination of the
 * trace (it is either the console and/or to a file)
 */

public class TraceDestination
{
    // Where the log statements will go
    private boolean	m_bLogToConsole = false;
    /**
     * The file flag only permits output. Trace writes only if its own file writer was also opened.
     */
    private boolean	m_bLogToFile = false;
    
    // If we should append output to a trace file instead of overwritting it
    private boolean	m_bAppendLogFile = false;
    
    
    /*
    ===========================================================================(C)
    $ Method      : TraceDestination
    $ Description : Default ctor.
    ===========================================================================(C)
    */
    public TraceDestination()
    {
    
    }
    
    
    /*
    ===========================================================================(C)
    $ Method      : enableConsoleOutput           
    $ Description : Enable logging to console
    ===========================================================================(C)
    */
    public void enableConsoleOutput(boolean bLogToConsole)
    {
        // Turning this off only stops writes. The console writer held by Trace is not released
        // here.
        m_bLogToConsole = bLogToConsole;
    }
    
    /*
    ===========================================================================(C)
    $ Method      : enableFileOutput           
    $ Description : Enable logging to a file
    ===========================================================================(C)
    */
    public void enableFileOutput(boolean bLogToFile, boolean bAppendLogFile)
    {
        m_bLogToFile = bLogToFile;
        // The append flag is stored only. Trace opens its file from the property value, not from
        // this field.
        m_bAppendLogFile = bAppendLogFile;
    }
    
    /*
    ===========================================================================(C)
    $ Method      : isEnabled
    $ Description : Check to see if any destination is enabled.
    ===========================================================================(C)
    */
    public boolean isEnabled()
    {
        // Enabled means at least one destination is on, whether or not its writer actually opened.
        if(m_bLogToConsole == false && m_bLogToFile == false )
            return false;
            
        return true;        
    }
    
    /*
    ===========================================================================(C)
    $ Method      : isConsoleOutputEnabled
    $ Description : Check to see if console output is enabled.
    ===========================================================================(C)
    */
    public boolean isConsoleOutputEnabled()
    {
        return m_bLogToConsole;
    }

    /*
    ===========================================================================(C)
    $ Method      : isFileOutputEnabled
    $ Description : Check to see if file output is enabled.
    ===========================================================================(C)
    */
    public boolean isFileOutputEnabled()
    {
        return m_bLogToFile;
    }

    /*
    ===========================================================================(C)
    $ Method      : isFileAppendEnabled
    $ Description : Check to see if file append is enabled.
    ===========================================================================(C)
    */
    public boolean isFileAppendEnabled()
    {
        return m_bAppendLogFile;
    }
}

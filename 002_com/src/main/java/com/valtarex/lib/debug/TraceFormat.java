package com.valtarex.lib.debug;

/*
 * Class to manage output formatting.
 */

public class TraceFormat
{
    // What should we display for formatting
    private boolean m_bShowDate = true;
    /**
     * These defaults apply only until startLogging runs. After that, each flag follows whether its
     * word appears in OutputFields.
     */
    private boolean m_bShowTime = true;
    private boolean m_bShowThread = false;
    /**
     * The context prints in parentheses. Banner lines have an empty context, so they show as "()"
     * when this is on.
     */
    private boolean m_bShowContext = true;
    
    // The override width of the context.
    private int     m_nContextWidth = 0;
    
    
    /*
    ===========================================================================(C)
    $ Method      : enableDate           
    $ Description : Enable / Disable date formatting
    ===========================================================================(C)
    */
    public void enableDate(boolean bEnable)
    {
        m_bShowDate = bEnable;
    }
    
    /*
    ===========================================================================(C)
    $ Method      : isDateEnabled           
    $ Description : Returns true if date formatting is enabled
    ===========================================================================(C)
    */
    public boolean isDateEnabled()
    {
        return m_bShowDate;
    }

    /*
    ===========================================================================(C)
    $ Method      : enableTime           
    $ Description : Enable / Disable time formatting
    ===========================================================================(C)
    */
    public void enableTime(boolean bEnable)
    {
        m_bShowTime = bEnable;
    }
    
    /*
    ===========================================================================(C)
    $ Method      : isTimeEnabled           
    $ Description : Returns true if time formatting is enabled
    ===========================================================================(C)
    */
    public boolean isTimeEnabled()
    {
        return m_bShowTime;
    }


    /*
    ===========================================================================(C)
    $ Method      : enableThread           
    $ Description : Enable / Disable Thread name formatting
    ===========================================================================(C)
    */
    public void enableThread(boolean bEnable)
    {
        m_bShowThread = bEnable;        
    }
    
    /*
    ===========================================================================(C)
    $ Method      : isThreadEnabled           
    $ Description : Returns true if Thread name formatting is enabled
    ===========================================================================(C)
    */
    public boolean isThreadEnabled()
    {
        return m_bShowThread;
    }


    /*
    ===========================================================================(C)
    $ Method      : enableContext           
    $ Description : Enable / Disable context formatting
    ===========================================================================(C)
    */
    public void enableContext(boolean bEnable)
    {
        m_bShowContext = bEnable;        
    }
    
    /*
    ===========================================================================(C)
    $ Method      : isContextEnabled           
    $ Description : Returns true if context formatting is enabled
    ===========================================================================(C)
    */
    public boolean isContextEnabled()
    {
        return m_bShowContext;
    }

    /*
    ===========================================================================(C)
    $ Method      : getContextWidth           
    $ Description : Retrieve the override width for the context.
    ===========================================================================(C)
    */
    public int getContextWidth()
    {
        return m_nContextWidth;
    }

    /*
    ===========================================================================(C)
    $ Method      : setContextWidth           
    $ Description : Set the override width for the context.
    ===========================================================================(C)
    */
    public void setContextWidth(int nValues )
    {
        // No range is enforced here. Trace ignores widths of 5 or less, leaving the context as it
        // is.
        m_nContextWidth = nValues;
    }
    
}

package com.valtarex.lib.debug;

/*
 * Class to manage message filtering.
 */

public class TraceFilter
{
    // Whether we will use the filter at all.
    private boolean m_bFilterEnabled = false;

    // If we should excluded messages or only include the messages.
    private boolean m_bFilterExclusive = false;

    // Filter by context or message of trace statements
    String m_szContextFilter = "";
    /**
     * These are package-private, unlike the flags. An empty string means no filtering on that
     * field.
     */
    String m_szMessageFilter = "";

    /*
     ===========================================================================(C)
     $ Method      : enableFilter           
     $ Description : Enable filtering of the trace messages. The boolean that 
     determines if the filter is exclusive or incusive
     ===========================================================================(C)
     */
    public void enableFilter( boolean bEnabled, boolean bExclusive )
    {
        // Exclusive has effect only when bEnabled is true.
        m_bFilterEnabled = bEnabled;
        m_bFilterExclusive = bExclusive;
    }

    /*
     ===========================================================================(C)
     $ Method      : isEnabled
     $ Description : Check to see if any filter is enabled.
     ===========================================================================(C)
     */
    public boolean isEnabled()
    {
        return m_bFilterEnabled;
    }

    /*
     ===========================================================================(C)
     $ Method      : isFilterExclusive
     $ Description : Check to see if we will filter or not when the match is
     made.
     ===========================================================================(C)
     */
    public boolean isFilterExclusive()
    {
        return m_bFilterExclusive;
    }

    /*
     ===========================================================================(C)
     $ Method      : setContextFilter
     $ Description : Set the context to be searched for
     ===========================================================================(C)
     */
    public void setContextFilter( String szValue )
    {
        // Trace trims and upper-cases this value when matching. A null here would make the filter
        // check throw.
        m_szContextFilter = szValue;
    }

    /*
     ===========================================================================(C)
     $ Method      : getContextFilter
     $ Description : Get the context to be searched for.
     ===========================================================================(C)
     */
    public String getContextFilter()
    {
        return m_szContextFilter;
    }

    /*
     ===========================================================================(C)
     $ Method      : setMessageFilter
     $ Description : Set the message to be searched for
     ===========================================================================(C)
     */
    public void setMessageFilter( String szValue )
    {
        // Trace matches this as a case-insensitive substring of the message.
        m_szMessageFilter = szValue;
    }

    /*
     ===========================================================================(C)
     $ Method      : getMessageFilter
     $ Description : Get the message to be searched for.
     ===========================================================================(C)
     */
    public String getMessageFilter()
    {
        return m_szMessageFilter;
    }

}

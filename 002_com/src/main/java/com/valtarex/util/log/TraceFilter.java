package com.valtarex.util.log;

//----------------------------------------------------------------------------
// Provides the filter settings for trace output.
//----------------------------------------------------------------------------
public class TraceFilter
{
    //----------------------------------------------------------------------------
    // Filter Props:
    //
    // FilterType
    // Values: None, Inclusive, Exclusive: Enable or Disable trace filter
    //         None = Filter disabled and ignored
    //         Inclusive = Specific context and message entries are shown.
    //         Exclusive = Specific context and message entries are not shown.
    //
    // FilterContextContains
    // Values: String -- note empty string renders filter inactive
    //
    // FilterMessageContains
    // Values: String -- note empty string renders filter inactive
    //----------------------------------------------------------------------------
    public void enableFilter(boolean bEnabled, boolean bExclusive)
    {
        // The exclusive flag has no effect while the filter is disabled.
        m_bFilterEnabled = bEnabled;
        m_bFilterExclusive = bExclusive;
    }

    public boolean isEnabled()
    {
        return m_bFilterEnabled;
    }

    public boolean isFilterExclusive()
    {
        return m_bFilterExclusive;
    }

    public void setContextFilter(String filter)
    {
        // Values are stored as given; Trace trims and upper-cases them at match time, and a null
        // here would make filtering throw.
        m_szContextFilter = filter;
    }

    public String getContextFilter()
    {
        return m_szContextFilter;
    }

    public void setMessageFilter(String filter)
    {
        m_szMessageFilter = filter;
    }

    public String getMessageFilter()
    {
        return m_szMessageFilter;
    }

    private boolean m_bFilterEnabled = false;
    private boolean m_bFilterExclusive = false;
    /**
     * Empty by default, and an empty string means that part is not checked at all.
     */
    String m_szContextFilter = "";
    String m_szMessageFilter = "";
}

package com.valtarex.util.log;

/**
  * Provides trace output format settings
  */
public class TraceFormat
{
    //--------------------------------------------------------------------------
    // Output Format Props:
    //
    // OutputFields
    // Values: Any combination of DATE TIME THREAD CONTEXT separated by
    //         space (or other delimiter)
    //
    // ContextWidth
    // Values: n: Value to define fixed width output for context 
    //            greater than 5 will truncate or blank pad context to
    //            desired width -- 1-5 and 0 will retain full context length
    //--------------------------------------------------------------------------
    public void enableDate(boolean bDate)
    {
        m_bShowDate = bDate;
    }

    public boolean isDateEnabled()
    {
        return m_bShowDate;
    }

    public void enableTime(boolean bTime)
    {
        m_bShowTime = bTime;
    }

    public boolean isTimeEnabled()
    {
        return m_bShowTime;
    }

    public void enableThread(boolean bThread)
    {
        m_bShowThread = bThread;
    }

    public boolean isThreadEnabled()
    {
        return m_bShowThread;
    }

    public void enableContext(boolean bContext)
    {
        m_bShowContext = bContext;
    }

    public boolean isContextEnabled()
    {
        return m_bShowContext;
    }

    public int getContextWidth()
    {
        return m_nContextWidth;
    }

    public void setContextWidth(int width)
    {
        // Any int is accepted; only widths above 5 change the context, so negative values keep the
        // full length like 0.
        m_nContextWidth = width;
    }

    private boolean m_bShowDate = true;
    private boolean m_bShowTime = true;
    private boolean m_bShowThread = false;
    /**
     * Context is on by default, but startLogging always resets all four fields from OutputFields.
     */
    private boolean m_bShowContext = true;
    private int m_nContextWidth = 0;
}

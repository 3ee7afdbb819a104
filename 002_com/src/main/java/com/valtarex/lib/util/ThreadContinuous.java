package com.valtarex.lib.util;

/**
 * A thread that calls performTask() once every period until stopThread() is called, and then
 * calls cleanup().
 */
public abstract class ThreadContinuous extends Thread
{
    private final long m_lPeriod;

    private volatile boolean m_bStop = false;

    public ThreadContinuous( String a_szName, long a_lPeriod )
    {
        super( a_szName );
        m_lPeriod = a_lPeriod;
    }

    public ThreadContinuous( long a_lPeriod )
    {
        m_lPeriod = a_lPeriod;
    }

    protected abstract void performTask();

    protected void cleanup()
    {
    }

    public void stopThread()
    {
        m_bStop = true;
        // The interrupt cuts the sleep short so the loop ends without waiting out the period; a
        // performTask already running finishes first.
        interrupt();
    }

    public void run()
    {
        // The period counts from the end of each task, so runs are the period plus the task time
        // apart. A negative period makes sleep throw IllegalArgumentException, ending the thread
        // without cleanup.
        while ( !m_bStop )
        {
            performTask();
            try
            {
                Thread.sleep( m_lPeriod );
            }
            catch ( InterruptedException l_e )
            {
            }
        }
        // Reached only when the loop ends normally; an exception from performTask ends the thread
        // without cleanup.
        cleanup();
    }
}

/*
 * Base for worker threads that another thread can pause and resume. pauseProcessing sets a flag
 * under a shared monitor, and the worker calls waitForResume at a point it chooses, blocking until
 * resumeProcessing clears the flag and notifies.
 */
package com.valtarex.kvm.base.protocol;

import com.valtarex.kvm.base.util.DefaultLogAgent;

public abstract class KvmUdpProcessorThread extends Thread
{
    /**
     * Monitor guarding the paused state. While paused, waitForResume() blocks until resumeProcessing() is
     * called.
     */
    protected Object m_threadStateMonitor = new Object();

    protected boolean m_isPaused = false;

    public KvmUdpProcessorThread(String name)
    {
        super(name);
    }

    public void pauseProcessing()
    {
        synchronized(m_threadStateMonitor)
        {
            m_isPaused = true;
        }
    }

    public boolean isPaused()
    {
        return m_isPaused;
    }

    public void resumeProcessing()
    {
        synchronized(m_threadStateMonitor)
        {
            m_isPaused = false;
            m_threadStateMonitor.notify();
        }
    }

    public void waitForResume()
    {
        DefaultLogAgent.getInstance().println(" Waiting for processor to resume.");

        synchronized(m_threadStateMonitor)
        {
            while(m_isPaused)
            {
                try
                {
                    // The loop rechecks the flag after each wake-up, so a timeout or a swallowed
                    // interrupt leads back into waiting while still paused.
                    m_threadStateMonitor.wait(500);
                    
                }
                catch(InterruptedException ex)
                {
                }
            }
        }

        DefaultLogAgent.getInstance().println(" Processor thread resumed.");
    }

}

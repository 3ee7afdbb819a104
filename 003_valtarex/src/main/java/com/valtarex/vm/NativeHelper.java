/*
 * Polls for subclasses until m_bReturnedFromMethod is set or m_exception is non-null, sleeping
 * nMillis between checks for at most nLoopCnt rounds; the defaults give about ten seconds.
 */
package com.valtarex.vm;

import com.valtarex.lib.b.f;

public abstract class NativeHelper
{
    protected boolean m_bReturnedFromMethod = false;
    protected int nLoopCnt = 100;
    protected int nMillis = 100;
    protected f m_exception = null;

    protected void waitForNativeMethod()
    {
        // nLoopCnt is consumed and never reset, so a call after a timeout returns immediately.
        while (nLoopCnt-- > 0)
        {
            if (m_bReturnedFromMethod || (m_exception != null))
            {
                return;
            }
            try
            {
                Thread.sleep(nMillis);
            }
            catch (InterruptedException e)
            {
            }
        }
    }
}

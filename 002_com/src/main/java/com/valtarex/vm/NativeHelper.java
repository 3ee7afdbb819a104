package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * Helper class for JNI interfaces.
 * This class provides methods for dealing with JNI code that can hang.
 */
public abstract class NativeHelper
{

	protected boolean           m_bReturnedFromMethod = false;
	/** Used to keep track of the loop count while waiting for a long operation */
	protected int               nLoopCnt  = 100;
	/** Used to keep track of thread interrupt time while waiting for a long operation */
	protected int               nMillis = 100;
	/** If native JNI code throws an exception, it is pulled out of run and set here. */
	protected ExceptionRequestFailed  m_exception = null;

	/**
	 * Returns after the native call succeeds, it throws, or nLoopCnt sleeps of nMillis ms have
	 * passed. The defaults give 100 × 100 ms, about 10 seconds. The loop uses up nLoopCnt, so
	 * callers must set it again before each wait.
	 */
	protected void waitForNativeMethod()
	{
		while ( (nLoopCnt-- > 0) &&
		        (!m_bReturnedFromMethod) &&
		        (null == m_exception) )
		{
			try
 			{
				Thread.sleep( nMillis );
			}
			catch ( InterruptedException ex )
			{
				// Interrupted, keep trying
			}
		}
	}
}

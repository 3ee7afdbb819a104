package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * FIFO hand-off between threads; every access that must be atomic locks on m_vQueue itself, so
 * wait and notify share that monitor.
 */
public class BlockingQueue
{

    /**
     * queue of Objects
     */
    protected Vector m_vQueue = null;

    /**
     * Initializes the blockingqueue
     */
    public BlockingQueue()
    {
        m_vQueue = new Vector();
    }


    /**
     * Blocks until an object is available in the queue. Will throw an exception
     * if another thread interrupts the blocking wait.
     * @return              the object at the front of the queue
     * @exception InterruptedException
     *                      if another thread interrupts the blocking wait
     * @see                 #add 
     */
    public Object remove() throws InterruptedException
    {
        Object objElement;
        // Wait for a element to be added to the queue
        synchronized( m_vQueue )
		{
            // A loop, not an if, so a spurious wakeup or another consumer taking the element first
            // sends this thread back to waiting.
            while ( m_vQueue.isEmpty() == true )
			{
                m_vQueue.wait();
            }
            // Element is read and removed under the same lock, so two consumers can never take the
            // same object.
            objElement = m_vQueue.firstElement();
            // removeElement drops the first equal object, which is the head just read, so FIFO
            // order holds.
            m_vQueue.removeElement( objElement );
            return objElement;
		}
    }


    /**
     * Blocks until an object is available in the queue or timeout has expired.
     * @param iTimeout      ceiling to wait for an object arrival
     * @return              the object at the front of the queue
     * @exception ExceptionNoValue
     *                      if the timeout expired before any element arrived,
     *                      or the wait was interrupted, or no element was
     *                      available anymore.
     * @exception ExceptionInvalidArgument
     *                      if the timeout is 0
     */
    public Object remove( long iTimeout )
        throws ExceptionNoValue, ExceptionInvalidArgument
    {
        Object objElement;
        boolean bTimeout = false;

        // A zero wait would mean wait forever, so zero is rejected; a negative value reaches wait
        // and makes it throw IllegalArgumentException.
        if ( iTimeout == 0 )
        {
        	Trace.logError( "BlockingQueue", "Invalid Wait Time=" + iTimeout );
            throw new ExceptionInvalidArgument( "Invalid wait time specified" );
        }
        try
        {
            // Wait for a element to be added to the queue
        	synchronized( m_vQueue )
    		{
                // Waits once only; a wakeup before the timeout with the queue still empty is
                // reported as a timeout.
                if ( m_vQueue.isEmpty() == true )
                {
                  m_vQueue.wait( iTimeout );
                  if( m_vQueue.isEmpty() == true )
                  {
                    // Tell caller the wait reached the timeout limit
                    // so he can take appropriate action
                    bTimeout = true;
                  }
                }            	
    		}
        	
        	if ( bTimeout )
       		{
                throw new ExceptionNoValue();
       		}
        	
        	// The lock is released between the wait and the take, so another consumer may empty
        	// the queue here; firstElement then throws NoSuchElementException, turned into
        	// ExceptionNoValue below.
        	synchronized( m_vQueue )
    		{
                objElement = m_vQueue.firstElement();
                m_vQueue.removeElement( objElement );
                return objElement;
    		}
        }
        catch ( InterruptedException ioe ) 
        {
        	Trace.logError( "BlockingQueue", "Caught exception " + ioe );
            throw new ExceptionNoValue();
        }
        catch ( NoSuchElementException nsee ) 
        {
        	Trace.logError( "BlockingQueue", "Caught exception " + nsee );
            throw new ExceptionNoValue();
        }
    }


    /**
     * Add an object at the end of the queue
     * @param objElement    the object to add to the queue
     */
    public void add( Object objElement )
    {
    	synchronized( m_vQueue )
		{
            m_vQueue.addElement( objElement );
            // notify wakes one waiter per element added, matching one consumer per element.
            m_vQueue.notify();
		}
    }


    /**
     * Returns true if the queue is empty and no object is available.
     * @return              true if queue is empty
     */
    public boolean isEmpty() { return m_vQueue.isEmpty(); }


    /**
     * Returns the size of the queue.
     * @return              the size of the queue
     * @see                 #isEmpty
     */
    public int size() { return m_vQueue.size(); }


    /**
     * Removes element at specific position.
     * @param  index        the position to remove
     * @see                 #size
     * @see                 #elementAt 
     */
	public void removeElementAt(int index)
	{
    	synchronized( m_vQueue )
		{
            m_vQueue.removeElementAt(index);
        }
	}


    /**
     * Returns an object at specific position
     * @param  index        the position of the requested object
     */
	public Object elementAt(int index)
	{
    	synchronized( m_vQueue )
		{
            return  m_vQueue.elementAt(index);
		}
	}
	
	public boolean removeElement( Object obj )
	{
		synchronized( m_vQueue )
		{
			return m_vQueue.removeElement( obj );
		}
	}
}

package com.valtarex.vm;

import java.io.IOException;

/**
 * Class to provide a thread-safe FIFO data structure.
 *
 */
public class Queue {

    /**
     * Upper bound in milliseconds on each wait in waitForData, so blocked put and get calls
     * recheck the queue at least every 50 ms even if no notify arrives.
     */
    private static final int MAX_WAIT_TIME   = 50; // msec

    /**
     * Circular buffer: m_nHead is the next slot to write, m_nTail the next slot to read, and
     * m_nUsedElements tells full from empty when the two indexes are equal.
     */
    private Object[] m_list;
    private int      m_nHead;
    private int      m_nTail;
    private int      m_nElements;
    private int      m_nUsedElements;

    /*
     * Constructor - creates a Queue with the specified amount of storage.
     */
    public Queue(int nElements) {
        try {
            m_list = new Object[nElements];
        }
        catch (NegativeArraySizeException e) {
            e.printStackTrace();
            // A negative size leaves an empty array, but m_nElements still takes the negative
            // value, so every put then fails and put blocks forever.
            m_list = new Object[0];
        }
        m_nHead         = 0;
        m_nTail         = 0;
        m_nElements     = nElements;
        m_nUsedElements = 0;
    }

    /*
     * Constructor - creates a full Queue holding a copy of the given objects.
     */
    public Queue(Object[] objects) {
        m_list = new Object[objects.length];
        m_nHead = 0;
        m_nTail = 0;
        // Head and tail both start at 0 with every slot used, so the first get returns objects[0]
        // and the first put blocks until a get frees a slot.
        m_nElements = objects.length;
        m_nUsedElements = objects.length;

        System.arraycopy(objects, 0, m_list, 0, objects.length);
    }

    private synchronized void putObject (Object object) throws IOException {
        if (m_nUsedElements < m_nElements) {
        	m_list[m_nHead] = object;
	        ++m_nUsedElements;
	        // Wraps the write index, e.g. with 4 slots a write at index 3 moves the head back to
	        // 0.
	        if (++m_nHead >= m_nElements) {
	            m_nHead = 0;
	        }

            // Wakes threads parked in waitForData so a waiting get can take the new object before
            // its 50 ms wait ends.
            notifyAll();
        } else {
            throw(new IOException("Put in Queue failed.  No more room in the queue"));
        }
    }

    /*
     * Write an object to the Queue and block until the object is written
     * to the Queue.
     */
    public void put (final Object object) {

        boolean putOK = false;

        while (!putOK) {
            try {
                // A full queue makes putObject throw, and the loop retries after each timed wait,
                // so put never returns until the object is stored.
                putObject(object);
                putOK = true;
            }
            catch (IOException e) {
                // Can't write to Queue - do a timed wait on the Queue
                waitForData();
            }
        }
    }

    private synchronized Object getObject () {
        Object object = null;
        if (m_nUsedElements > 0) {
            object = m_list[m_nTail];
            // Clears the slot so the queue holds no reference to an object it has already handed
            // out.
            m_list[m_nTail] = null;
	        --m_nUsedElements;
	        if (++m_nTail >= m_nElements) {
	            m_nTail = 0;
	        }

    	    // Signal anyone on a timed wait
            notifyAll();
        }

        return(object);
    }

    /*
     * Obtain a single object from the Queue.  Block if waiting for data.
     */
    public Object get () {
    	Object object = null;

        do {
            // A null return means the queue was empty, so null objects stored by put can never be
            // told apart from an empty queue and make get keep waiting.
            object = getObject();

            // If there's no data available, wait a while for some to come.
            if (object == null) {
                waitForData();
            }
        } while (object == null);

        return object;
    }

    public final synchronized int getSize () {
    	return(m_nElements);
    }

    public final synchronized int getUsedElements () {
        return(m_nUsedElements);
    }

    public synchronized boolean hasData () {
        return(m_nUsedElements > 0);
    }

    public synchronized int getAvailableSpace () {
        return(m_nElements-m_nUsedElements);
    }

    /*
     * Wait for Queue data to become available
     */
    public synchronized void waitForData () {
        try {
            // The wait releases the queue lock, so putObject and getObject can run and notify
            // while this thread waits; an interrupt just ends the wait early.
            wait((long)MAX_WAIT_TIME);
        }
        catch (InterruptedException e) {
            // Do nothing
        }
    }
}

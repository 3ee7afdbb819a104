/*
 * Fixed-capacity circular FIFO whose put and get block, using short timed waits, until a slot or
 * an element is free. Writers advance m_nHead and readers m_nTail, both wrapping to 0 at capacity.
 * m_nUsedElements tells full from empty when the two indexes meet. The synchronized private steps
 * call notifyAll, which wakes threads parked in waitForData.
 */
package com.valtarex.vm;

import java.io.IOException;

public class Queue {

	private Object m_list[];
	private int m_nHead;
	private int m_nTail;
	private int m_nElements;
	private int m_nUsedElements;

	private static final int MAX_WAIT_TIME = 50; // unit: millisecond
	
	private static final String MESSAGE = "".intern();

	public Queue(int queueSize) {
		try {
		m_list = new Object[queueSize];
		} catch(NegativeArraySizeException ee){
			ee.printStackTrace();
			m_list = new Object[0];
		}
		m_nHead = 0;
		m_nTail = 0;
		m_nElements = queueSize;
		m_nUsedElements = 0;
	}

	/**
	 * Starts full with head and tail at 0, so the first get returns list[0] and a put blocks until
	 * a get frees a slot.
	 */
	public Queue(Object list[]) {
		m_list = new Object[list.length];
		m_nHead = 0;
		m_nTail = 0;
		m_nElements = list.length;
		m_nUsedElements = list.length;
		System.arraycopy(list, 0, m_list, 0, list.length);
	}

	synchronized private void putObject(Object o) throws IOException {
		if((m_nUsedElements < m_nElements)) {
            m_list[m_nHead] = o;
			m_nUsedElements++;
			if (++m_nHead >= m_nElements)
				m_nHead = 0;
			notifyAll();
		} else {
			throw new IOException(MESSAGE);
		}
	}

	/**
	 * Retries until there is room. The lock is released between a failed attempt and waitForData,
	 * so a missed notify costs at most the 50 ms timeout.
	 */
	public void put(Object o) {
		boolean success = false;
		while(!success) {
			try {
				putObject(o);
				success = true;
			}catch(IOException e) {
				//Queue full - wait before retrying.
				waitForData();
			}
		}
	}

	synchronized private Object getObject() {
		Object o = null;
		if (m_nUsedElements > 0) {
			o = m_list[m_nTail];
			m_list[m_nTail] = null;
			m_nUsedElements--;
			if (++m_nTail >= m_nElements)
				m_nTail = 0;
			notifyAll();
		}
		return o;
	}


	/**
	 * A null from getObject means empty. A stored null is still removed and skipped, and get moves
	 * on to the next element.
	 */
	public Object get() {
		Object o;

		do {
			o = getObject();
			if(o == null) {
				waitForData();
			}
		} while (o == null); // wait for data to be available

		return o;
	}

	DSData getData() {
		return (DSData) get();
	}

	/**
	 * Returns the capacity, not the count; getUsedElements gives the count.
	 */
	public synchronized final int getSize() {
		return m_nElements;
	}

	//it returns the number of elements that were not read.
	public synchronized final int getUsedElements() {
		return m_nUsedElements;
	}
	
    public synchronized boolean hasData() {
        return m_nUsedElements > 0;
    }

	public synchronized int getAvailableSpace() {
		return (m_nElements - m_nUsedElements);
	}

	//waits up to MAX_WAIT_TIME or until the queue is notified of a change.
	public synchronized void waitForData() {
		try {
			wait(MAX_WAIT_TIME);
		} catch (InterruptedException ignore) {
		}
	}
}

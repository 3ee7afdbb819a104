package com.valtarex.kvm.base.io;

import java.io.IOException;

/**
 * This class implements queue.  It can be used on a
 * per instance basis or as a static (share instance).
 */
public class Queue
{
  /**
   * Wait in milliseconds between retries in put and get.
   */
  private static final int MAX_WAIT_TIME = 50;
  private Object list[];

  private int  head;
  private int  tail;

  private int  nElements;
  private int  usedElements;
  /**
   * This method routine will allocate the queue
   * using the size specified.
   *
   * @param nElements The size of the queue.
   */
  public Queue(int nElements)
  {
    try
    {
      // A negative size is caught and gives an empty list, but nElements still keeps the negative
      // value.
      this.list = new Object[nElements];
    }
    catch ( NegativeArraySizeException exp )
    {
      exp.printStackTrace();
      this.list = new Object[0];
    }
    this.head = 0;
    this.tail = 0;
    this.nElements = nElements;
    this.usedElements = 0;
  }

  /**
   * This method routine will create a queue
   * using the size of the given array.
   * An array object is required and no checking
   * is not done on the array passed!
   *
   * @param buffer The object array used to init the queue.
   */
  public Queue(Object[] buffer)
  {
    this.list = new Object[buffer.length];
    this.head = 0;
    this.tail = 0;
    this.nElements = buffer.length;
    // The queue starts full with every slot of the given array, to be taken out in array order.
    this.usedElements = buffer.length;

    // Init the buffer
    System.arraycopy(buffer, 0, this.list, 0, buffer.length);
  }

  /**
   * This method routine will place any object into the
   * queue. If there is no room in the queue, an IOException
   * is thrown.
   *
   * @param obj The object to be added to the queue.
   * @throws IOException
   */
  synchronized private void putObject(Object obj) throws IOException
  {
    // head is the next write slot and tail the next read slot; both wrap at nElements.
    if ( usedElements < nElements )
    {
      this.list[head] = obj;
      ++usedElements;
      ++head;
      if ( head >= nElements )
      {
        head = 0;
      }
      // Let any one who care know a write has took place
      notifyAll();
    }
    else
    {
      throw new IOException("Put in Queue failed.  No more room in the queue");
    }
  }

  /**
   * Never fails: on a full queue it waits and retries until there is room, with no limit on how
   * long.
   */
  public void put(Object obj)
  {
    // Force the object in the queue
    boolean objectAdded = false;
    while(objectAdded == false)
    {
      try
      {
        putObject(obj);
        objectAdded = true;
      }
      catch(IOException exp)
      {
        waitForData();
      }
    }
  }

  /**
   * This method routine will get the head object in the
   * queue. If there is no data in the queue, the routine
   * will return a null reference.
   *
   * @return The top object in the queue.
   */
  synchronized private Object getObject()
  {
    Object obj = null;
    if ( usedElements > 0 )
    {
      obj = (Object)list[tail];
      // The slot is cleared so the queue no longer holds a reference to the returned object.
      list[tail] = null;
      --usedElements;
      ++tail;
      if ( tail >= nElements )
      {
        tail = 0;
      }

      // Let any one who care know a read has took place
      notifyAll();
    }
    return obj;
  }

  /**
   * Blocks until an element is present; since null marks an empty queue, a null put in is skipped
   * over and never returned.
   */
  public Object get()
  {
    // Force the wait on the queue
    Object objectReturned = null;
    do
    {
      objectReturned = getObject();
      if ( objectReturned == null )
      {
        waitForData();
      }
    }
    while( objectReturned == null );

    return objectReturned;

  }

  /**
   * This method will return the size of the queue.
   * @return The size of the queue.
   */
  synchronized public final int getSize()
  {
    // This is the capacity, not the count of stored elements; use getUsedElements for that.
    return this.nElements;
  }

  /**
   * This method routine will return the number of elements
   * that are currently being utilized in the queue.
   *
   * @return The used elements in the queue.
   */
  synchronized public final int getUsedElements()
  {
    return this.usedElements;
  }

  /**
   * This method routine will tell the caller is object
   * is waiting in the queue.
   *
   * @return true if object is in the queue.
   */
  synchronized public boolean hasData()
  {
    return (this.usedElements > 0);
  }

  /**
   * This method routine will return the availble space in the
   * queue.
   *
   * @return The available space in the queue.
   */
  synchronized public int getAvailableSpace()
  {
    return( nElements - usedElements );
  }

  /**
   * This routine waits briefly for the queue contents to change.
   */
  synchronized public void waitForData()
  {
    try
    {
      // A timed wait: returns on a put or get notification or after the timeout, and an interrupt
      // is ignored.
      wait(MAX_WAIT_TIME);
    }
    catch ( InterruptedException exp )
    {
      // The thread was interrupted
    }
  }
}

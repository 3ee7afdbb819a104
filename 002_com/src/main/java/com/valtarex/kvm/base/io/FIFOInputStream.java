package com.valtarex.kvm.base.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class implements a FIFO input stream that supports blocking and mark/reset.
 *
 * Data is pushed into the internal buffer by one thread and read out
 * by another; readers block until data is available and writers block
 * until there is room in the buffer.
 * 
 */
public class FIFOInputStream extends InputStream implements DataSink
{

	/**
	 * Circular buffer: in is the next write slot, out the next read slot, and -1 means nothing has
	 * been read yet.
	 */
	protected byte[] m_dataBuffer; // The buffer
    protected int in = 0; // The index to the in position (where the next data goes)
    protected int out = -1; // Where the next data will be taken
    protected int markpos = -1; // The marked position
    protected int marklimit = 0; // Num to be marked
    protected int markOffsetCount = 0; // Number
	/**
	 * Once set by close, read returns -1 as soon as the buffer is empty instead of blocking.
	 */
	protected boolean eofOnEmptyBuffer; // Used to control EOF
    
    // Objects used for thread control and blocking when data is required
    Object m_bufferEmptyMonitor = new Object();
    Object m_waitingForWrite = new Object();
    protected boolean m_isStreamInterruptSet = false;

    // Various statistics used to insure correctness
    long m_bytesPushed = 0;
    long m_bytesRead = 0;

	/**
	 * Default constructor using a 100 byte buffer.
	 */
    public FIFOInputStream( )
    {
      this(100);
    }
    /**
     * Constructor.  Used to allocate the internal buffer and
     * parameters.
     * @param bufLen The length of the buffer.
     */
	public FIFOInputStream(int bufLen)
	{
		super( );
		m_dataBuffer = new byte[bufLen];
	}

  /**
   * This method is used to get the number of bytes that can be
   * read from the input stream.
   */
	public int available()
	{
		int bytesAvailable = 0;
		synchronized (this)
		{
			// When out is past in, the data wraps: for a length of 8 with out 6 and in 2, that is
			// (8-6)+2 = 4 bytes.
			if (out > in)
				bytesAvailable = (m_dataBuffer.length - out) + in;
			else if (out == -1)
				bytesAvailable = in;
			else
    	  		bytesAvailable = in - out;
		}
    	return bytesAvailable;
	}

  /**
   * Method used to set the mark for use with mark/reset.
   */
	public void mark(int readlimit)
	{
		synchronized (this)
		{
			// The mark range is kept below the buffer size so push always has room once drained.
			marklimit = Math.min(readlimit, m_dataBuffer.length - 2);
			// The mark is the current read slot; reset moves out back to it.
			markpos = (out == -1) ? 0 : out;
			markOffsetCount = 0;
		}
	}

  /**
   * Method used to reset the position to the mark.
   */
	public void reset() throws IOException
	{
		synchronized (this)
		{
			if (markpos == -1)
				throw new IOException("Resetting to invalid mark");
			// The statistics are rolled back by the bytes read since the mark, so re-read bytes
			// are not counted twice.
			m_bytesRead -= markOffsetCount;
			out = markpos;
			marklimit = 0;
			markpos = -1;
			markOffsetCount = 0;
		}
	}

  /**
   * Method used to close the stream
   */
	public void close()
	{
		// Data already buffered can still be read; only an empty buffer reports end of stream.
		eofOnEmptyBuffer = true;
	}

  /**
   * Method used to determine if mark is supported
   * @return True
   */
	public boolean markSupported()
	{
    	return true;
	}

  /**
   * Method used to read from the input stream
   * @returns The next byte or -1 when the stream is closed and empty.
   * @throws IOException
   */
	public int read()  throws IOException
	{
	  // Block waiting to read the bytes until one is available.
		// When done, return that value.
		int availableData = available();
		// An interrupt is checked only while the buffer is empty, so buffered data is returned
		// before the exception.
		while ( availableData == 0 )
    	  {
    	  	if ( eofOnEmptyBuffer == true )
    	  		return -1;
    	  	if ( m_isStreamInterruptSet )
    	  	{
    	  		throw new StreamInterruptException();
    	  	}
			waitForDataAvailable();
			availableData = available();
        }

    	int value;
    	synchronized (this)
		{
    		// Get the pointer correct
    		if (out == -1 || out >= m_dataBuffer.length)
				out = 0;

			// Get the next entry and mask it.
    		value = (int) (m_dataBuffer[out++] & 0xff);

    		// Deal with the next mark aspects of the internal buffer.
    		if (markpos != -1)
    		{
				// Once more than marklimit bytes are read past the mark, the mark is dropped and
				// reset no longer applies.
				markOffsetCount++;
				if (markOffsetCount > marklimit)
				{
    	  			// Use limit has been exceeded.
    	  			markpos = -1;
    	  			markOffsetCount = 0;
    	  			marklimit = 0;
				}
			}
		}

		// When this read empties the buffer, a writer blocked in push is woken.
		if ( --availableData == 0 )
		{
			synchronized (m_bufferEmptyMonitor)
	    	{	    		
				m_bufferEmptyMonitor.notifyAll();
			}
		}
		
		m_bytesRead++;
		return value;
	}

  /**
   * This routine is called to wait until data is available to read.
   */
	public void waitForDataAvailable()
	{
		try
		{
			// Polls with a one second timed wait, so a missed notify only delays the reader and
			// never hangs it.
			while( true )
			{
				// Let any one care know the condition
				synchronized ( m_bufferEmptyMonitor )
				{
					m_bufferEmptyMonitor.notifyAll();
				}
				
				// Give up the threads time until we have to exit
				Thread.yield();
				
				if ( m_isStreamInterruptSet )
				{
					throw new StreamInterruptException();
				}
				
				// Check too see if done
				if ( available() == 0 && eofOnEmptyBuffer == false)
				{
					synchronized( m_waitingForWrite )
					{
						m_waitingForWrite.wait(1*1000);
					}
				}
				else
				{
					break;
				}
			}
			
		}
		catch( InterruptedException exp )
		{
			exp.printStackTrace();
		}
		
	}
	
	/**
	 * Blocks until a reader has drained the buffer, waking each second to check again.
	 */
	public void waitForBufferFlush()
	{
		while( true )
		{
			if ( available() > 0)
			{
				synchronized ( m_bufferEmptyMonitor)
				{
					try
					{
						m_bufferEmptyMonitor.wait(1*1000);
					}
					catch(InterruptedException exp )
					{
						exp.printStackTrace();
					}
					
				}
			}
			else
			{
				break;
			}
		}
	}
	
	
	public int getSize()
	{
		return available();
	}

	public void push(byte[] buf, int len)
	{
		push( buf, 0, len);
	}
	
  /**
   * This method is used to push data into the internal buffer.
   *
   * This method is synchronized for thread safety.  Note a thread
   * can call this method once and not return until all the data is
   * pushed to the data buffer.
   */
   public void push(byte[] buf, int offset, int len)
   {
       // index counts how much of len has been copied; the caller does not return until all of it
       // is in.
       int index = 0;

       // Handle the external while (i.e. this can be called once for
       // all the data in the buffer)!
       
       while( (len - index) > 0 )
       {
			synchronized (this)
			{
			   int i;
				// First get a count of the number of bytes we can push
			     i = 0;

			   // At the buffer end, in wraps to 0 only if the reader has moved past slot 0, so
			   // unread data is never overwritten.
			   if ( in == m_dataBuffer.length )   
			   {
			       if(out == 0 || out == -1 )   
			           i =0;
			       else if ( marklimit == -1 )
			       {
			           in =0;
			           i = (out-in)-1;
			       }
			       else if ( out > marklimit  )
			       {
			           in =0;
			           i = (out-in)-1-marklimit;
			       }
			   }
			   else if (in < out)  
			   {
					// While writing behind out, one slot stays free plus marklimit slots are kept
					// for bytes a reset may re-read.
					i = (out - in) - marklimit - 1;
			   }
			   else   
			   {	
			       int offsetFromOut = 0 ;
			       // If the mark range runs past out, that many slots at the buffer end are held
			       // back as well.
			       if ( marklimit > out )  
			       {
			           offsetFromOut = ( marklimit - out ) + 1 ;
			       }
			       
			       i = (m_dataBuffer.length - in) - offsetFromOut;
			   }

			   // Copy no more than what is left of the caller's data.
			   i = Math.min(i, len - index);

			   if (i > 0) 
			   {
			       // Move the data
			       try
			       {
			            System.arraycopy(buf, offset + index, m_dataBuffer, in, i);
			            m_bytesPushed += i;
			       }
			       catch ( ArrayIndexOutOfBoundsException exp )    
			       {
			           exp.printStackTrace();
			       }       

			       index += i;
			       in += i;

			       // Adjust for mark/reset
			       if ((out - markpos) > marklimit)
			       {
			           markpos = -1;
			           marklimit = 0;
			       }
			   }
			}

			// Let any one who cares know there is somthing in the buffer
			synchronized( m_waitingForWrite )
			{
				m_waitingForWrite.notifyAll();
			}
			
			// Wait for the buffer to be emptied
			// and continue copying the data...somebody has to wait
       
			if ( ( len - index ) > 0 )
			{
				// The buffer is full, so wait up to half a second for a reader to drain it, then
				// retry.
				synchronized ( m_bufferEmptyMonitor )
				{
					try
					{
						m_bufferEmptyMonitor.wait( 500 );
					}
					catch( Exception ex )
					{
						ex.printStackTrace();
					}
				}
			}
       }
   }// END OF PUSH

    /**
     * Pushes 1 MiB in 512-byte pieces from one thread while another reads it, checking every byte
     * and doing mark(3), three reads and reset every 12 bytes.
     */
    public boolean unitTest() throws Exception
    {
        long startt = System.currentTimeMillis();
        final byte[] data = new byte[1024 * 1024];
        for (int ii = 0; ii < data.length; ++ii)
        {
            data[ii] = (byte) (ii & 0xff);
        }

        // Create a thread to act like a socket, and fill up this FIFO until empty
        Thread t = new Thread("Push Thread")
        {
            public void run()
            {
                try
                {
                    Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                    int dataPos = 0;
                    while (dataPos < data.length)
                    {
                        push(data, dataPos, 512);
                        dataPos += 512;
                    }
                    close();
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
        t.start();

        // Create a thread to act like the Video decoder, and remove data from the buffer
        final boolean[] testFailed = new boolean[1];
        testFailed[0] = false;
        Thread t2 = new Thread("Pull Thread")
        {

            public void run()
            {
                try
                {
                    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                    // The reader starts late so the writer fills the buffer and has to block
                    // first.
                    Thread.currentThread().sleep(2000);
                    int ii = 0;
                    int nextByte = read();
                    while (nextByte != -1)
                    {
                        if (nextByte == (ii & 0xff))
                        {
                            ii = ii + 1;
                            if (ii % 12 == 0)
                            {
                                mark(3);
                                for (int jj = 0; jj < 3; ++jj)
                                    read();
                                reset();
                            }
                        } else
                        {
                            testFailed[0] = true;
                            return;
                        }

                        nextByte = read();
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    testFailed[0] = true;
                }
            }
        };
        t2.start();
        t2.join();

        long endt = System.currentTimeMillis();
        return !testFailed[0];
    }


    public static void main(String[] args)
    {
        try
        {
            FIFOInputStream myStream = new FIFOInputStream(8);
            System.exit(0);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void startStatsPrintThread()
    {
        new Thread()
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        Thread.currentThread().sleep(5000);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }.start();
    }

	public void push(int[] buf, int len) {
		push(buf, 0, len);
	}

	/**
	 * Always throws, so int data cannot be pushed into this stream.
	 */
	public void push(int[] buf, int offset, int len) {
		throw new RuntimeException("Method not implemented.");
	} 

	////////////////////////////////////////////////////////////////////////////
    /**
     * Interrupts a stream.
     * @param streamInterrupt
     */
	public void setStreamInterrupt( boolean streamInterrupt )
	{
		// The flag is checked on the next blocking read or wait, which then throws
		// StreamInterruptException.
		this.m_isStreamInterruptSet = streamInterrupt;
	}
	////////////////////////////////////////////////////////////////////////////
	
	public boolean isStreamInterruptSet()
	{
		return this.m_isStreamInterruptSet;
	}
    
}

package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

/**
 * Implements a base attachment for sockets that can 
 * take advantage of the non blocking checks provided
 * by the selectors.
 */
public class SocketAttachment
{
	/**
	 * A read or write that moves more than this many bytes is repeated at once, because more data
	 * is likely waiting.
	 */
	private static final int XFER_THRESHOLD = 1024;
	/**
	 * FIFO of wrapped byte arrays from write(); they are sent before the raw out buffer is sent
	 * again.
	 */
	private LinkedList m_llBuffs= new LinkedList();
	private ByteBuffer m_bbIn;
	private ByteBuffer m_bbOut;
	/**
	 * The buffer being sent now: either m_bbOut or the head of the queue.
	 */
	private ByteBuffer m_bbCur;
    SocketChannel m_sc;
    SelectionKey m_sk;
    private Object m_selectionLock;

    /**
     * @param sc Socket Channel to attach to
     * @param selector Selector to register your self with
     */
	public SocketAttachment(SocketChannel sc, Selector selector, Object selectionLock, ByteBuffer bbIn, ByteBuffer bbOut) throws IOException
	{
        /* create non-blocking socket channel */
        sc.configureBlocking(false);
        m_sc= sc;
        m_bbIn= bbIn;
        m_bbOut= bbOut;
        m_bbCur= m_bbOut;
        m_selectionLock= selectionLock;
        setSelector(selector);
	}
	
	/** Change the selector to a different one */
	void setSelector(Selector selector) throws IOException
	{
		Trace.logInfo("SocketAttachment:setSelector", "Selector Set: " + m_sc + " " + selector + " " + m_sk);
		if(m_sk!=null)
		{
			try
			{
				m_sk.cancel();
			}
			catch(Exception e)
			{
				/* Do nothing */
			}
		}
		// Interest ops start at zero; the alerts below set read and write interest from the buffer
		// state.
		m_sk= m_sc.register(selector, 0, this);
		Trace.logInfo("SocketAttachment:setSelector", "Selector Registered: " + m_sc + " " + m_sk);
		/* Lets make sure that we read what we can */
		readAlert();
		writeAlert();
	}
	
    /**
     * Close your self, now!
     */
    public void close()
    {
        try
            { m_sk.attach(null); } catch(Exception e){}
	        m_bbIn= null;
	        m_bbOut= null;
	        m_bbCur= null;
			try { m_sk.cancel(); } catch(Exception e){}
			try { m_sc.close(); } catch(Exception e){}
    }
	
	/**
	 * Write the bytes to the outbound stream
	 * @param abOutBuff bytes to write
	 */
	public void write(byte[] abOutBuff)
	{
		/* Queue the bytes; send them right away if the main
		 * buffer is the current one */
		synchronized(m_llBuffs)
		{
	        m_llBuffs.addLast(ByteBuffer.wrap(abOutBuff));
	        // Only the first queued buffer can be taken straight away; later ones wait for
	        // handleWrites to drain the current one.
	        if(m_llBuffs.size() == 1)
	        {
		        if(m_bbCur == m_bbOut)
		        {
					m_bbCur= (ByteBuffer) m_llBuffs.removeFirst();
		        }
	        }
		}
	        
		synchronized(m_selectionLock)
        {
			// The wakeup makes a blocked select return, so the new OP_WRITE interest takes effect
			// without waiting for the select timeout.
			m_sk.selector().wakeup();

			try
			{
                writeAlert();
            }
			catch (CancelledKeyException e)
			{
                Trace.logError("SocketAttachment:write", "CancelledKeyException", e);
            }
        }
	}
	
	/** Alert the socket that data is ready for writing */
	final void writeAlert()
	{
	    if (m_bbCur.hasRemaining())
        {
            m_sk.interestOps(m_sk.interestOps() | SelectionKey.OP_WRITE);
        }
        else
        {
            m_sk.interestOps(m_sk.interestOps() & ~SelectionKey.OP_WRITE);
        }
	    
	}
	
	/** Alert the socket that data is ready for reading */
	final void readAlert()
	{
		// The in buffer is kept in read mode, so limit equal to capacity with position 0 means
		// every byte is unread and there is no room left.
		if(m_bbIn.limit() == m_bbIn.capacity() && m_bbIn.position() == 0)
		{
			/* Buffer is full, stop reading */
			m_sk.interestOps(m_sk.interestOps() & ~SelectionKey.OP_READ);
		}
		else
		{
			/* There is room, keep reading */
			m_sk.interestOps(m_sk.interestOps() | SelectionKey.OP_READ);
		}
	}
	
	/* Inbound Buffer */
	ByteBuffer getInBuffer()
	{
		return m_bbIn;
	}
	
	/* Outbound Buffer */
	ByteBuffer getOutBuffer()
	{
		return m_bbOut;
	}
	
	/* Inbound Buffer */
	void setInBuffer(ByteBuffer bb)
	{
		m_bbIn= bb;
	}
	
	/* Outbound Buffer */
	void setOutBuffer(ByteBuffer bb)
	{
        synchronized(m_llBuffs)
        {
    		ByteBuffer bbCur= m_bbOut;
    		m_bbOut= bb;
    		// If the old out buffer was being sent, sending moves to the new one so the old one is
    		// not used again.
    		if(bbCur == m_bbCur)
    		{
    			m_bbCur= m_bbOut;
    		}
        }
	}
	

	/**
	 * Handle the write action by the socket
	 * @exception IOException Should only be 
	 * thrown when the tunnel has an exception 
	 * and all connected tunnels should be closed
	 */
	void handleWrites() throws IOException
	{
		if((m_sk.readyOps() & SelectionKey.OP_WRITE) != 0)
		{
			int nWriteLength;
			
			// Keep writing while large chunks are going out
	        for(nWriteLength= m_sc.write(m_bbCur); nWriteLength > XFER_THRESHOLD; nWriteLength= m_sc.write(m_bbCur))
	        {
	        }
	        
	        /* If all data is written from a queued buffer, move to the next one */
	        if(!m_bbCur.hasRemaining() && m_bbCur!=m_bbOut)
	        {
        		synchronized(m_llBuffs)
        		{
                    if(m_llBuffs.size() == 0)
                    {
                        m_bbCur= m_bbOut;
                    }
                    else
                    {
    					m_bbCur= (ByteBuffer) m_llBuffs.removeFirst();
                    }
        		}
	        }
	        
	        writeAlert();
		}
	}
	
	/**
	 * Handle the read action for the socket
	 * @exception IOException Should only be 
	 * thrown when the tunnel has an exception 
	 * and all connected tunnels should be closed
	 */
	void handleReads() throws IOException
	{
		int nReadLength;
        if ((m_sk.readyOps() & SelectionKey.OP_READ) != 0)
        {
            /* Handle reads coming in */
            m_bbIn.compact();
            nReadLength= m_sc.read(m_bbIn);
            if(nReadLength == -1)
            {
                Trace.logError("SocketAttachment:handleReads", "End Of Stream ");
                // A closed peer is reported as an IOException so that callers close the tunnel.
                throw new IOException("End-of-stream");
            }
            
            // Keep reading while large chunks are coming in
            for(; nReadLength > XFER_THRESHOLD; nReadLength= m_sc.read(m_bbIn))
            {
            }
            m_bbIn.flip();
            
            readAlert();
        }
	}
	
	/**
	 * Handle reads and writes for the socket
	 * @exception IOException thrown if the socket 
	 * experiences IO problems.
	 */
	void handle() throws IOException
	{
		handleWrites();
		handleReads();
	}
}

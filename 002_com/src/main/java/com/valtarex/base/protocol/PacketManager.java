/*
 * Queues KVM packets and writes them on a background thread in the order they were queued.
 * sendRequest marks a packet pending, appends it and wakes the thread. run drains the queue from
 * the head, writing header then payload under the stream lock and clearing the pending flag, then
 * waits up to a second for more. stopThread only sets a flag, so the thread ends once its loop
 * next checks it.
 */
package com.valtarex.base.protocol;

import com.valtarex.packet.kvm.KvmPacket;
import com.valtarex.util.log.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class PacketManager
{

	/**
	 * The caller's thread adds and the send thread reads and removes, so a copy-on-write list lets
	 * size, get and remove run without external locking.
	 */
	CopyOnWriteArrayList<KvmPacket> m_requestQueue = new CopyOnWriteArrayList<KvmPacket>(new ArrayList<KvmPacket>());
	protected OutputStream m_outputStream;
	protected SendThread m_sendThread;
	private final static String TRACE_CONTEXT = "PacketManager";
	/**
	 * Shared by all instances; each new send thread takes the next number for its name.
	 */
	protected static int m_sendThreadCount = 0;

	public PacketManager(OutputStream outputStream)
	{
		super();
		m_outputStream = outputStream;
		m_sendThread = new SendThread();
		m_sendThread.start();
	}

	public void sendRequest(final KvmPacket packet)
	{
		// run waits on the SendThread object itself, so notifyAll must be called while holding
		// that same monitor.
		synchronized( m_sendThread )
		{
			packet.setIsSendPending(true);
			m_requestQueue.add(packet);
			m_sendThread.notifyAll();
		}
	}

	protected void writeRequest(KvmPacket req) throws IOException
	{
		if( req == null )
			return;

		// Holding the stream lock keeps one packet's header and payload together if other writers
		// lock the same stream.
		synchronized( m_outputStream )
		{
			byte[] header = req.getHeader();
			byte[] payload = req.getPayload();
			if( header != null )
				m_outputStream.write(header);

			if( payload != null )
				m_outputStream.write(payload);
			
			m_outputStream.flush();
		}
	}

	protected void notifyException( Throwable throwable )
	{
		throwable.printStackTrace();
		Trace.logError(TRACE_CONTEXT, "notifyException::" + throwable.toString());	
	}

	/**
	 * No acknowledgment is tracked here; the result is always false.
	 */
	public boolean packetAcknowledged( int acknowledgeId )
	{
		return false;
	}
	
	public void stopThread()
	{
		m_sendThread.stopThread();
	}

	class SendThread extends Thread
	{
		protected int m_id;
		protected boolean m_stopThread = false;

		SendThread()
		{
			// The first thread created is named "KVM Request Manager_0", the next "_1", and so on.
			super("KVM Request Manager_" + m_sendThreadCount);
			m_id = m_sendThreadCount++;
		}

		public void stopThread()
		{
			// Nothing is notified, so a waiting thread sees the flag only when its one-second wait
			// times out.
			m_stopThread = true;
		}

		public void run()
		{
			// The try encloses the whole loop, so any exception from a write ends the thread after
			// notifyException, and packets still queued are not sent.
			try
			{
				while( !m_stopThread )
				{
					while( m_requestQueue.size() > 0 ) 
					{
						// take the first queued packet
						KvmPacket req = m_requestQueue.get(0);
						m_requestQueue.remove(0);

						writeRequest(req);
						// The pending flag is cleared only after the write returns without an
						// exception.
						req.setIsSendPending(false);
					}

					synchronized( this )
					{
						// Waking every second re-checks both the queue and the stop flag.
						while( (m_requestQueue.size() == 0) && (!m_stopThread) ) 
							wait(1000);
					}
				}
			}
			catch( Throwable throwable )
			{
				notifyException(throwable);
			}
		}
	}

}

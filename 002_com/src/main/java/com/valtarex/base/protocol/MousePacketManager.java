package com.valtarex.base.protocol;

import com.valtarex.base.kvm.KvmSession;
import com.valtarex.packet.kvm.MousePacket;
import com.valtarex.util.log.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queues mouse packets for a background thread that writes them in order, merging a new packet
 * into a queued one of the same base type where possible.
 */
public class MousePacketManager 
{
	CopyOnWriteArrayList<MousePacket> m_requestQueue = new CopyOnWriteArrayList<MousePacket>(new ArrayList<MousePacket>());
	protected KvmSession m_session;
	protected int m_maxTransferRate = -1;
	protected int m_maxUnackedPacketCount;
	protected int m_unackedPacketCount;
	protected OutputStream m_outputStream;
	protected SendThread m_sendThread;
	private final static String TRACE_CONTEXT = "MousePacketManager";

	/**
	 * The send thread starts before the rate and unacked limit are assigned, so it may briefly
	 * read -1 and 0.
	 */
	public MousePacketManager(KvmSession session, OutputStream outputStream, int maxTransferRate, int maxUnackedPacketCount)
	{
		m_session = session;
		m_outputStream = outputStream;
		m_sendThread = new SendThread();
		m_sendThread.start();
		m_maxTransferRate = maxTransferRate;
		m_maxUnackedPacketCount = maxUnackedPacketCount;
	}

	public void sendRequest(final MousePacket packet)
	{
		synchronized( m_requestQueue )
		{
			// base type bits 4 and 8 mark button packets
			if(((packet.getBaseType() & 4) > 0) || ((packet.getBaseType() & 8) > 0)) 
			{
				// Button packets are only merged once more than two are queued, and only when the
				// last two queued packets share this packet's base type.
				if( m_requestQueue.size() > 2 ) 
				{
					// Try to optimize this packet with the previous packet
					MousePacket lastPacket = 
						m_requestQueue.get(m_requestQueue.size() - 1);

					// Try to optimize this packet with the previous-previous packet
					if(lastPacket.getBaseType() == packet.getBaseType()
						&& !packet.isSendPending()) 
					{
						lastPacket = m_requestQueue.get(m_requestQueue.size() - 2);
						if(lastPacket.getBaseType() == packet.getBaseType()
							&& !packet.isSendPending()) 
						{
							// Merging goes into the last packet; the second-to-last is only
							// checked, so a merge needs a run of at least two same-type packets at
							// the tail.
							lastPacket = m_requestQueue.get(m_requestQueue.size() - 1);
							if(lastPacket.combineWith(packet) == true) 
							{
								return;
							} 
						} 
					} 
				}
			}
			else
			{
				// Other packets scan back from the newest and merge into the first queued packet
				// of the same base type; if that one refuses, the packet is appended.
				if( m_requestQueue.size() > 0 )
				{
					// Try to optimize this packet with the previous packet
					for( int i = m_requestQueue.size() - 1; i >= 0; i-- ) 
					{
						try
						{
							// Try to optimize this packet with the previous packet
							MousePacket lastPacket = m_requestQueue.get(i);
							if(lastPacket.getBaseType() == packet.getBaseType()
								&& !packet.isSendPending()) 
							{
								if(lastPacket.combineWith(packet) == true) 
								{
									return;
								}
								else
									break;
							} 
						}
						catch( Exception exc )
						{
							Trace.logError(TRACE_CONTEXT, "Error:" + exc.toString(), exc );
						}
					}
				}
			}

			// Marked pending while queued; the send thread clears the flag after writing.
			packet.setIsSendPending(true);
			m_requestQueue.add(packet);
			m_requestQueue.notifyAll();
		}
	}

	public boolean packetAcknowledged( int acknowledgeId )
	{
		return false;
	}
	
	/**
	 * Blocks while unacknowledged packets exceed the limit (a limit of -1 disables it), rechecking
	 * every second or when acknowledgePackets wakes it.
	 */
	protected void writeRequest(MousePacket req) throws IOException
	{
		// check if we have reached the maximum unacknowledged packet count.
		while( m_maxUnackedPacketCount != -1 && m_unackedPacketCount > m_maxUnackedPacketCount )
		{
			// Too many packets are unacknowledged. Do not send any more
			// packets until acknowledgments arrive, checking every second.
			if( m_unackedPacketCount > m_maxUnackedPacketCount )
				Trace.logInfo(TRACE_CONTEXT, " Max unacknowledged packet count of " + m_maxUnackedPacketCount + " reached.");
			
			synchronized (this)
			{
				try
				{
					this.wait( 1000 );	// 1 sec
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} // while ..

		if( m_outputStream != null )
		{
			synchronized( m_outputStream )
			{
				byte header[] = req.getHeader();
				if( header != null )
				{
					m_outputStream.write(header);
				}
				
				byte[] payload = req.getPayload();
				if( payload != null )
				{
					m_outputStream.write(payload);
				}
				
				m_outputStream.flush();
			}
		}

		// Counts the packet as unacknowledged even when there is no output stream.
		synchronized (this)
		{
			m_unackedPacketCount++;
		}
	}
	
	/**
	 * count may make the unacknowledged count negative; nothing clamps it.
	 */
	public synchronized void acknowledgePackets( int count )
	{
		m_unackedPacketCount -= count;
		
		// wake writeRequest, which may be waiting on the unacknowledged packet limit.
		this.notifyAll();
	}

	protected void notifyException( Throwable throwable )
	{
		Trace.logInfo(TRACE_CONTEXT, "Mouse packet manager, Error: " + throwable.getMessage() );
		throwable.printStackTrace();
	}

	public void stopThread()
	{
		m_sendThread.stopThread();
	}

	class SendThread extends Thread
	{
		protected boolean m_stopThread = false;

		SendThread()
		{
			super( "Mouse Request Manager" );
		}

		public void stopThread()
		{
			m_stopThread = true;
			synchronized( m_requestQueue )
			{
				m_requestQueue.notifyAll();
			}
		}

		/**
		 * Any exception in a pass is logged and the loop continues, so one failed write does not
		 * stop the thread.
		 */
		public void run()
		{
			while( !m_stopThread )
			{
				try
				{
					while( m_requestQueue.size() > 0 )
					{
						// take the first queued packet
						MousePacket req;
						synchronized( m_requestQueue )
						{
							req = m_requestQueue.get(0);
							m_requestQueue.remove(0);
						}

						writeRequest(req);
						req.setIsSendPending(false);

						// if we limit the transfer rate, wait for 100
						// milisecs after request is sent
						if( m_maxTransferRate != -1 )
							Thread.sleep(100);
					}

					synchronized( m_requestQueue )
					{
						// Waits in one-second slices so a stop request is seen even without a
						// notify.
						while( !m_stopThread && (m_requestQueue.size() == 0) )
							m_requestQueue.wait(1000);
					}
				}
				catch( Throwable throwable )
				{
					notifyException(throwable);
				}
			}

			Trace.logInfo(TRACE_CONTEXT, "  Mouse packet thread stopping." );
		}
	}

}

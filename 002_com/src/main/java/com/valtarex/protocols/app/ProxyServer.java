package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ProxyServer implements Runnable
{
	public static final long SESSION_TIMEOUT =( 1000 * 60 * 60); /* Sessions expire an hour after they are created */
	public static final long OPEN_TUNNEL_TIMEOUT= Long.parseLong(System.getProperty("APP_OPEN_TUNNEL_TIMEOUT",Long.toString(5000)));
	public static final long SELECT_TIMEOUT= 1000 * 10;
	public static final int INITIAL_BUFFER_SIZE= 1024*2;
	public static final int MAX_BUFFER_SIZE = 1024 * 256;

	/** 
	 * A user session. Created by a controller service and
	 * used by the app to open new tunnels
	 */
    public class Session
    {
	    private String m_szHost;
	    private int m_nPort;
	    private long m_lId;
	    private long m_lExpirationTime;
	    
	    /**
	     * @param lId session id
	     * @param szHost host name of the server
	     * @param nPort Destination port
	     */
	    private Session(long lId, String szHost, int nPort)
	    {
	    	m_lExpirationTime= System.currentTimeMillis() + SESSION_TIMEOUT;
	    	m_lId= lId;
	    	m_szHost= szHost;
	    	m_nPort= nPort;
	    }
	    
	    /** Get the ID (transactionId) of this session */
	    public long getId()
	    {
	    	return m_lId;
	    }
	    
	    /** Get the port of the destination */
	    public int getPort()
	    {
	    	return m_nPort;
	    }
	    
	    /** Get the host name of the destination */
	    public String getHost()
	    {
	    	return m_szHost;
	    }
	    
	    /** Has this session passed its expiration time */
	    public boolean isExpired()
	    {
	    	return m_lExpirationTime < System.currentTimeMillis();
	    }
    }
    
    /**
     * Used for server sockets.
     */
	private class ServerSocketAttachment extends SocketAttachment
	{
		private long m_lLastCmd= System.currentTimeMillis();
		private ServerSocketAttachment m_saDestination;
		private ProxyPacket m_pPacket;
		private boolean m_bConnected= true;
		public ServerSocketAttachment(SocketChannel sc) throws IOException
		{
			super(sc, selector, m_selectionLock, (ByteBuffer) ByteBuffer.allocateDirect(INITIAL_BUFFER_SIZE).flip(), (ByteBuffer) ByteBuffer.allocateDirect(INITIAL_BUFFER_SIZE).flip());
			m_pendingTunnels.add(this); /* Add a timeout */
			m_pPacket= new ProxyPacket();
			
            /* Try and consume all available now */
            handle();
		}
		
		/**
		 * Create an unconnected server connection
		 * @param sc
		 */
		public ServerSocketAttachment(SocketChannel sc, ServerSocketAttachment saDest) throws IOException
		{
			// The new channel reads from the controller's out buffer and writes into its in
			// buffer, so the two sides share a pair of buffers crosswise and no copy is made
			// between them.
			super(sc, selector, m_selectionLock, saDest.getOutBuffer(), saDest.getInBuffer());
			m_bConnected= false;
			m_saDestination= saDest;
			// Linking both ends lets close() on either side close the other, and stops the
			// controller side from timing out while pending.
			saDest.m_saDestination= this;
		}
		
		public boolean checkForTimeOut(long lNow)
		{
			// Only a controller connection that has not yet opened a tunnel can time out; with the
			// default 5000 ms, a connection idle since its last complete packet at t=0 is closed
			// on the first check after t=5000.
			if(m_saDestination == null && lNow - OPEN_TUNNEL_TIMEOUT > m_lLastCmd)
			{
				Trace.logError("ProxyServer$ServerSocketAttachment:checkForTimeOut", "Connection timed out " + toString());
				close();
				return true;
			}
			else
			{
				return false;
			}
		}
		
		/** 
		 * Return a string description of this attachment
		 */
		public String toString()
		{
			if(m_saDestination == null)
			{
				return m_sc.socket().getRemoteSocketAddress() + "<->[Unconnected]";
			}
			else
			{
				return m_sc.socket().getRemoteSocketAddress() + "<->" + m_saDestination.m_sc.socket().getRemoteSocketAddress();
			}
		}
		
		/**
		 * Try and finish the connection
		 */
		private void connect()
		{
			ProxyPacket pRsp= new ProxyPacket(0x81);
			
			try
			{
				// A false return means the connect is still in progress; it is treated as a
				// failure here, so the reply below reports an error and the tunnel is dropped.
				if(!m_sc.finishConnect())
				{
					throw new IOException();
				}
				
				/* Connect occurred */
				m_sk.interestOps(m_sk.interestOps() & ~SelectionKey.OP_CONNECT);
				// A two-byte status of 0x00 0x00 in field 1 tells the controller the tunnel is
				// open; the failure paths send 0x01 0x00, or 0x01 0x01 for an unknown or expired
				// session.
				pRsp.addField(1, new byte[] {0x00, 0x00});
				m_saDestination.write(pRsp.toByteArray());
				
				/* Add my selfs to the alive connection list */
				m_hmActiveConnections.put(this, toString());
				m_bConnected= true;
			}
			catch(IOException ioe)
			{
				pRsp.addField(1, new byte[] {0x01, 0x00});
				try
				{
					m_saDestination.write(pRsp.toByteArray());
				}
				catch(Exception e)
				{
				}
				/* Reset the controller side and give up */
				m_saDestination.m_pPacket= new ProxyPacket();
				// Unlinking before close() keeps the controller side open so it can send a new
				// open command with a fresh packet.
				m_saDestination.m_saDestination= null;
				m_saDestination= null;
				close();
			}
		}
		
		/**
		 * Close my self and my destination
		 */
		public void close()
		{
			try
			{
				m_hmActiveConnections.remove(this);
			}
			catch(Exception e)
			{
			}
			super.close();
	        // The link is cleared before recursing, so the other side's close() finds this end
	        // already unlinked and the mutual close stops after one hop.
	        ServerSocketAttachment dest= m_saDestination;
	        m_saDestination= null;
			if(dest != null)
			{
				dest.close();
			}
		}
		
		/**
		 * Handle the read and write actions for this attachment.
		 * If a packet stream is present, then read packets.
		 * Failures close the tunnel.
		 */
		public void handle() throws IOException
		{
			// OR with OP_CONNECT is never zero, so this branch runs on every handle() call until
			// the connection is marked connected.
			if(!m_bConnected && (m_sk.interestOps() | SelectionKey.OP_CONNECT) != 0)
			{
				connect();
			}
			
			try
			{
				if(m_pPacket != null)
				{
					// Queued replies are flushed before reading, since command replies go out
					// through write() on this same channel.
					handleWrites();
					m_pPacket.read(m_sc);
					if(m_pPacket.isComplete())
					{
						m_lLastCmd= System.currentTimeMillis();
						if(m_pPacket.isValid())
						{
							if(m_pPacket.getCmd() == 0x01)
							{
								byte[] transactionIdBuff= m_pPacket.getField(1);
								// Field 1 is read as a signed big-endian integer; only its low 64
								// bits are kept, matching the signed ids made by createSession.
								Long lTransID= new Long(new BigInteger(transactionIdBuff).longValue());
								Session session= null;
									
								/* Hold the sessions lock so the session isn't
								 * taken by someone else in the process */
								synchronized(m_hmSessions)
								{
									// Removing the session makes it single use: a second open with
									// the same id finds nothing and gets the bad-session reply.
									session= (Session) m_hmSessions.remove(lTransID);
						
									/* It must exist and must not be expired */
									if(session != null && session.isExpired())
									{
										session= null;
									}
								}
								
								/* Did we find a session */
								if(session == null)
								{
									/* Bad session */
									ProxyPacket pRsp= new ProxyPacket(0x81);
		                            pRsp.addField(1, new byte[] {0x01, 0x01});
		                            write(pRsp.toByteArray());
									/* Reset */
									m_pPacket= new ProxyPacket();
								}
								else
								{
									/* We are connected to the controller */
									m_pendingTunnels.remove(this);
									// A null packet switches this attachment from command parsing
									// to raw byte forwarding.
									m_pPacket= null;
									
									/* Open the tunnel to the session's destination */
									SocketChannel sc= SocketChannel.open();
								    sc.socket().setTcpNoDelay(true);
								    sc.socket().setKeepAlive(true);
									ServerSocketAttachment destS= new ServerSocketAttachment(sc, this);
									m_saDestination= destS;
									// OP_CONNECT is set before connect() so that a connect which
									// cannot finish at once is completed later through handle().
									destS.m_sk.interestOps(destS.m_sk.interestOps() | SelectionKey.OP_CONNECT);
									try
									{
										sc.connect(new InetSocketAddress(session.m_szHost, session.m_nPort));
									}
									catch(Exception e)
									{
										Trace.logError("ProxyServer:handle", "Tunnel PacketError", e);
										destS.m_saDestination= null;
										destS.close();
				                        ProxyPacket pRsp= new ProxyPacket(0x81);
				                        pRsp.addField(1, new byte[] {0x01, 0x00});
				                        write(pRsp.toByteArray());
										/* Reset */
										m_pPacket= new ProxyPacket();
										m_saDestination= null;
									}
								}
							}
							else
							{
								Trace.logError("ProxyServer:handle", "UknownCommand");
								close();
							}
						}
						else
						{
							Trace.logError("ProxyServer:handle", "Bad Packet, close");
							close();
						}
					}
				}
				else
				{
				    // Buffer states are sampled before the transfer so that a buffer that goes
				    // from empty to full, or full to empty, in one pass can be detected.
				    boolean rawInEmpty= ProxyHelper.isEmpty(getInBuffer());
				    boolean rawOutFull= ProxyHelper.isFull(getOutBuffer());
					super.handle();
					
					/* Try and resize the buffers */
					if(rawInEmpty && ProxyHelper.isFull(getInBuffer()))
					{
						ProxyHelper.resizeInBuffer(this, m_saDestination);
					}
	
					if(rawOutFull && ProxyHelper.isEmpty(getOutBuffer()))
					{
						ProxyHelper.resizeOutBuffer(this, m_saDestination);
					}
					
					/* Try and reduce latency by handling buffer changes now */
					if(m_saDestination != null)
					{
						// The partner shares these buffers, so its interest ops are refreshed now
						// instead of waiting for its next selection.
						m_saDestination.writeAlert();
						m_saDestination.readAlert();
					}
				}
			}
			catch(Exception e)
			{
				Trace.logError("ProxyServer:handle", "Failure. Close Tunnel", e);
				close();
			}
		}
	};
    
	private Thread m_thread;
	private int m_nPort;
    /**
     * Maps Long session id to Session. Every access is synchronized on this map.
     */
    private HashMap m_hmSessions= new HashMap(); /* List of all session ID's */
	private SecureRandom m_sr;
	private HashMap m_hmActiveConnections= new HashMap(); /* List of all active connections */
	/**
	 * Holds controller connections that have not yet opened a tunnel. Only the selector thread
	 * changes it.
	 */
	private HashSet m_pendingTunnels= new HashSet(); /* List of all ServerSocketAttachments that haven't timed out yet */
	private Selector selector= null;
    private Object m_selectionLock= new Object();

	/**
	 * Create a new proxy server
	 * @param nPort port to listen on
	 */
    public ProxyServer(int nPort)
    {
    	m_nPort= nPort;
		m_thread= new Thread(this, "Valtarex Proxy");
		m_thread.start();
    }
    
    /** Is the thread running */
	public boolean isRunning() 
	{
		return m_thread != null;
	}
	
	/** Stop the service */
	public void stop()
	{
		Thread t= m_thread;
		m_thread= null;
		if(t != null)
		{
			t.interrupt();
		}
	}
	
	/** Return an iterator of all active connections */
	public Iterator getActiveConnections()
	{
		return m_hmActiveConnections.values().iterator();
	}
	
	/** Return an iterator of all sessions */
	public Iterator getSessions()
	{
		return m_hmSessions.values().iterator();
	}
	
	/**
	 * Main loop
	 */
    public void run() 
    {
    	
        Trace.logInfo("ProxyServer:run", "Proxy Service starting");
        ServerSocketChannel ssc= null; /* Server socket channel */
        int selectRet= 1;
        
        try
        {
            Trace.logInfo("ProxyServer:run", "Binding Socket");
	        selector= Selector.open();
	        ssc = ServerSocketChannel.open();
	        ssc.configureBlocking(false);
	        /* We will now accept connections */
	        ssc.register(selector, SelectionKey.OP_ACCEPT, null);
	        ssc.socket().bind( new InetSocketAddress(  m_nPort));
	        Trace.logInfo("ProxyServer:run", "Listening ");
	        
			// stop() sets m_thread to null, which ends this loop at the next pass.
			while(m_thread == Thread.currentThread())
	        {
				// Empty block: the selector thread waits here while another thread holds the lock
				// in write(), so it does not re-enter select before interest ops are updated.
				synchronized (m_selectionLock)
                {
                }

                long now= System.currentTimeMillis(); /* Get the time before select */
				
	            /* Wait for the next socket action */
				int newSelectRet= selector.select(SELECT_TIMEOUT); 
                long after= System.currentTimeMillis(); /* Get the time after select */

				Set selKeys= selector.selectedKeys();
				Iterator it= selKeys.iterator();

				while (it.hasNext())
				{
					SelectionKey sk= (SelectionKey) it.next();
					// Selected keys must be removed by hand or the selector reports them again on
					// the next select.
					it.remove();
					Object att= null;
					 
					try
					{
						SelectableChannel sc= sk.channel();
						att= sk.attachment();
			
						if(sc == ssc)
						{
							/* This is a server socket, so accept */
							Trace.logInfo("ProxyServer:run", "Waiting for connection");
							SocketChannel newsc= ((ServerSocketChannel) sc).accept();
							if(newsc!=null) 
							{
					            Trace.logInfo("ProxyServer:run", "Client connected");
	
					            /* Disable Nagle Algorithm */
							    newsc.socket().setTcpNoDelay(true);
							    newsc.socket().setKeepAlive(true);
							    
							    /* Now lets create a new attachment */
							    new ServerSocketAttachment(newsc);
							}
						}
						else if (att != null)
						{
							((ServerSocketAttachment)att).handle();
						}
						else
						{
							try
							{
								sk.cancel();
							}
							catch(Exception e)
							{
							}
						}
					}
					catch (Exception e)
					{
						if(att != null && att instanceof ServerSocketAttachment)
						{
							((ServerSocketAttachment)att).close();
						}
						else
						{
							// A failure with no tunnel attachment, such as on the listening
							// socket, stops the whole service.
							m_thread= null;
							break; /* Give up */
						}
					}
				 }
				
				 /* Now try to detect failed selector 
				  * A failed selector occurs when you have a receive buffer for a nonconnected
				  * socket. After selection, the selector returns with no keys if it was supposed
				  * to be able to read/write. Two immediate empty selects in a row
				  * replace the selector */
				 if(newSelectRet == 0 && selectRet == 0 && now + 10 > after)
				 {
					 Trace.logInfo("ProxyServer:run", "Selector Failed! Must Create New Selector!");
					 Selector newSelector= Selector.open();
					 
					
					 for(Iterator i= selector.keys().iterator(); i.hasNext(); )
					 {
						 SelectionKey k= (SelectionKey)i.next();
						 Object o= k.attachment();
						 if(o instanceof SocketAttachment)
						 {
							 SocketAttachment sa= (SocketAttachment) o;
							 // setSelector cancels the old key and registers again, which keeps
							 // the attachment's own m_sk current.
							 sa.setSelector(newSelector);
						 }
						 else
						 {
							 k.channel().register(newSelector, k.interestOps(), k.attachment());
						 }
					 }
					 selector.close();
					 selector= newSelector;
					 // Marks the pass as non-empty so the new selector is not replaced again at
					 // once.
					 newSelectRet= 1;
				 }

                 selectRet= newSelectRet;
				
				/* Now process the unconnected tunnels */
				long lTimeNow= System.currentTimeMillis();
				for(Iterator itTestTimeouts= m_pendingTunnels.iterator(); itTestTimeouts.hasNext(); )
				{
					if(((ServerSocketAttachment)itTestTimeouts.next()).checkForTimeOut(lTimeNow))
					{
						// checkForTimeOut has already closed the attachment; here it is only
						// removed from the pending set.
						itTestTimeouts.remove();
					}
				}
				
				/* Get rid of expired sessions */
				synchronized(m_hmSessions)
				{
					for(Iterator itClean= m_hmSessions.values().iterator(); itClean.hasNext(); )
					{
						Session s= (Session) itClean.next();
						if(s.isExpired())
						{
							itClean.remove();
						}
					}
				}
	        }
        }
	    catch (IOException ioe)
	    {
	        Trace.logInfo("ProxyServer:run", "IOException Proxy Service stopping");
	    }
        finally
        {
            Trace.logInfo("ProxyServer:run", "Proxy Service stopping");
            // Clearing m_thread also makes isRunning() report false after any exit path.
            stop();
    	    try
            {
                ssc.close();
            }
    	    catch (Exception e)
    	    {
			}
            
    	    try
    	    {
                selector.close();
    	    }
            catch (Exception e)
            {
            }

    	    /* Closing removes entries from the map, so iterate over a copy */
    	    Object[] connections= m_hmActiveConnections.keySet().toArray();
    	    for(int i= 0; i < connections.length; i++)
    	    {
    	    	((ServerSocketAttachment)connections[i]).close();
    	    }
        }
    }
    
	/**
	 * Create a new session
	 * @param String szHost host to open a tunnel to
	 * @param int nPort port to open the tunnel on
	 * @return session id
	 */
	public long createSession(String szHost, int nPort)
	{
		synchronized(m_hmSessions)
		{
			// The generator is created lazily under the sessions lock, so only one instance is
			// ever made.
			if(m_sr == null)
			{
			    try
	            {
	                m_sr= java.security.SecureRandom.getInstance("SHA1PRNG");
	            }
	            catch (NoSuchAlgorithmException e)
	            {
	                Trace.logError("ProxyServer:createSession", "NoSuchAlgorithmException", e);
	                throw new RuntimeException(e);
	            }
	        }
	        
			Long lId= new Long(m_sr.nextLong());
			/* Just to be on the safe side */
			while(m_hmSessions.containsKey(lId))
			{
				lId= new Long(m_sr.nextLong());
			}
			
			/* Create a session for other users with the app */
			m_hmSessions.put(lId, new Session(lId, szHost, nPort));
			return lId;
		}
	}
}

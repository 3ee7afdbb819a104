package com.valtarex.kvm.base.protocol;

import com.valtarex.kvm.base.KvmSession;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The <code>PacketManager</code> class sends packet requests to the target system.
 */
public class PacketManager
{
    protected KvmSession m_session;

    /** Where the write data is written to */
    protected OutputStream m_outputStream;

    /** A buffer which holds items that need to be sent */
    protected Vector m_requestQueue = new Vector();

    /** The thread for sending data */
    protected SendThread m_sendThread;

    /**
     * Static and not synchronized; gives each send thread a distinct name suffix when created on
     * one thread.
     */
    protected static int m_sendThreadCount = 0;

    /**
     * Creates a new packet manager an sends requests to the target system.
     * 
     * @param session
     *            The current client session.
     * @param outputStream
     *            The stream to write data to.
     */
    public PacketManager(KvmSession session, OutputStream outputStream)
    {
        m_session = session;
        m_outputStream = outputStream;

        m_sendThread = new SendThread();
        m_sendThread.start();
    }

    /**
     * Sends the specified packet request to the target.
     * 
     * @param packet
     *            The packet data to send.
     */
    public void sendRequest(KvmPacket packet)
    {
        // Both sides lock the send thread object, and run() waits on this, so notifyAll wakes it.
        synchronized(m_sendThread)
        {
            packet.setIsSendPending(true);
            m_requestQueue.addElement(packet);

            m_sendThread.notifyAll();
        }
    }

    /**
     * Writes a request to the target system.
     * 
     * @param packet
     *            The packet data to send.
     * @throws IOException
     */
    protected void writeRequest(KvmPacket packet) throws IOException
    {
        if(packet == null)
        {
            return;
        }

        // Locking the stream keeps header and payload together when other writers share it. A null
        // stream throws NullPointerException here.
        synchronized(m_outputStream)
        {
            // write the packet to the output stream
            byte[] header = packet.getHeader();

            byte[] payload = packet.getPayload();
            
            if(header != null)
            {
                m_outputStream.write(header);
            }
            
            if(payload != null)
            {
                m_outputStream.write(payload);
            }

            // A flush failure is only printed, so the packet still counts as written.
            try
            {
                m_outputStream.flush();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method is called when an exception occurs somewhere, but should be recovered from instead of allowing
     * the program to die. In general this is appropriate for targeted code, not for RequestManager.
     */
    protected void notifyException(Throwable throwable)
    {
        throwable.printStackTrace();
    }

    public boolean packetAcknowledged(int packetId)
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
            super("KVM Request Manager_" + m_sendThreadCount);
            m_id = m_sendThreadCount++;
        }

        public void stopThread()
        {
            // Sets the flag only; a waiting run() notices it within 1 s.
            m_stopThread = true;
        }

        public void run()
        {
            // The try wraps the whole loop, so any exception ends this thread for good, unlike the
            // mouse sender.
            try
            {
                while(!m_stopThread)
                {
                    // If anything is in the queue to be written out, write it out
                    while(m_requestQueue.size() > 0)
                    {
                        KvmPacket request = (KvmPacket) m_requestQueue.elementAt(0);
                        m_requestQueue.remove(0);

                        writeRequest(request);

                        request.setIsSendPending(false);
                    }

                    // Nothing in the queue, so wait a bit.
                    synchronized(this)
                    {
                        // check queue again after waiting
                        while(m_requestQueue.size() == 0 && !m_stopThread)
                        {
                            wait(1000);
                        }
                    }
                }
            }
            catch(Throwable t)
            {
                notifyException(t);
            }
        }
    }
}

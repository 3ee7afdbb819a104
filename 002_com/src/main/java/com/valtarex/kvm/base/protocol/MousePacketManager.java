package com.valtarex.kvm.base.protocol;

import com.valtarex.kvm.base.KvmSession;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The <code>MousePacketManager</code> class is responsible for sending mouse requests to the
 * target system.
 */
public class MousePacketManager
{
    protected KvmSession m_session;

    /** Where the write data is written to */
    protected OutputStream m_outputStream;

    /** A buffer which holds items that need to be sent */
    protected Vector m_requestQueue = new Vector();

    /** The thread for sending data */
    protected SendThread m_sendThread;

    /** The maximum number of requests to be sent per second */
    protected int m_maxTransferRate = -1;

    /**
     * The maximum number of unacknowledged packets, to limit the number of packets that can be queued up ready to be
     * sent
     */
    protected int m_maxUnackedPacketCount;

    /** The number of unacknowledged packets that are outstanding */
    protected int m_unackedPacketCount;

    /**
     * Creates a new MousePacketManager.
     * 
     * @param session
     * @param outputStream
     * @param maxTransferRate
     *            The maximum number of requests to be sent per second.
     * @param maxUnackedPacketCount
     *            The maximum number of unacknowledged packets, to limit the number of packets that can be queued
     *            up ready to be sent.
     */
    public MousePacketManager(KvmSession session, OutputStream outputStream, int maxTransferRate,
            int maxUnackedPacketCount)
    {
        m_session = session;
        m_outputStream = outputStream;

        m_sendThread = new SendThread();
        m_sendThread.start();

        m_maxTransferRate = maxTransferRate;
        m_maxUnackedPacketCount = maxUnackedPacketCount;
    }

    /**
     * Sends a mouse even request.
     * 
     * @param mousePacket
     *            Mouse packet data.
     */
    public void sendRequest(MousePacket mousePacket)
    {
        // The queue lock covers both combining and appending, so the send thread cannot take a
        // packet midway through being merged.
        synchronized(m_requestQueue)
        {
            // A button press or release mouse request must always actually be
            // sent to the server, but a mouse motion can be combined with pending
            // mouse motions.
            boolean isButtonRequest =
                    (((mousePacket.getBaseType() & MousePacket.BASE_TYPE_BUTTON_PRESS) > 0) ||
                            (mousePacket.getBaseType() & MousePacket.BASE_TYPE_BUTTON_RELEASE) > 0);

            // If this isn't a button press/release
            if(!isButtonRequest)
            {
                // Check pending requests, newest first, to see if they can be combined with this one
                for(int i = m_requestQueue.size() - 1; i >= 0; i--)
                {
                    MousePacket pendingRequest = (MousePacket) m_requestQueue.elementAt(i);

                    // If the types match, and the new packet isn't already pending
                    if((pendingRequest.getBaseType() == mousePacket.getBaseType()) &&
                            (!mousePacket.isSendPending()))
                    {
                        // Attempt to update current request info with the new values
                        if(pendingRequest.combineWith(mousePacket))
                        {
                            // all set, all changes recorded
                            return;
                        }
                        else
                        {
                            // Could not combine, so stop searching
                            break;
                        }
                    }
                }
            }

            // if didnt get a chance to record additional data in  old request, 
            // queue the new one
            mousePacket.setIsSendPending(true);
            // The packet is marked pending before it is queued, matching the check above.
            m_requestQueue.addElement(mousePacket);
            m_requestQueue.notifyAll();// wake up the write 
        }
    }

    public boolean packetAcknowledged(int packetId)
    {
        // Do nothing.
        return false;
    }

    /**
     * Writes the specified mouse request to be processed by the target.
     * 
     * @param mousePacket
     *            The mouse packet to process.
     * 
     * @throws IOException
     */
    protected void writeRequest(MousePacket mousePacket) throws IOException
    {
        // if server is not keeping up with ack, then wait for server to catch up (max rate not being reached)
        while((m_maxUnackedPacketCount != -1) && (m_unackedPacketCount > m_maxUnackedPacketCount))
        {
            if((m_unackedPacketCount > m_maxUnackedPacketCount))
            {
                m_session.getDebugLog().println(
                        " Max unacknowledged packet count of " + m_maxUnackedPacketCount + " reached.");
            }

            synchronized(this)
            {
                try
                {
                    // Waits on this, the same monitor acknowledgePackets notifies, so an
                    // acknowledgment wakes the writer early.
                    wait(1000);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        // A null stream skips writing but still counts the packet as unacknowledged.
        if(m_outputStream != null)
        {
            // Output stream cannot be used if writting is being done in parralel.
            synchronized(m_outputStream)
            {
                byte[] header = mousePacket.getHeader();
                if(header != null)
                {
                    m_outputStream.write(header);
                }

                byte[] payload = mousePacket.getPayload();
                if(payload != null)
                {
                    m_outputStream.write(payload);
                }

                m_outputStream.flush();
            }
        }
        // Incremented under this, the same lock acknowledgePackets decrements under.
        synchronized(this)
        {
            m_unackedPacketCount++;
        }
    }

    public synchronized void acknowledgePackets(int packetCount)
    {
        // A count larger than outstanding drives the total negative, which lets later writes go
        // through without waiting.
        m_unackedPacketCount -= packetCount;
        notifyAll();
    }

    /**
     * This method is called when an exception occurs somewhere, but should be recovered from instead of allowing
     * the program to die. In general this is appropriate for targeted code, not for MousePacketManager.
     */
    protected void notifyException(Throwable throwable)
    {
        m_session.getDebugLog().println("Mouse packet manager, Error: " + throwable.getMessage());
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
            super("Mouse Request Manager");
        }

        public void stopThread()
        {
            m_stopThread = true;
            
            // Waking the queue monitor lets run() see the stop flag at once instead of after the 1
            // s wait.
            synchronized(m_requestQueue)
            {
                m_requestQueue.notifyAll();
            }
        }

        public void run()
        {
            while(!m_stopThread)
            {
                try
                {
                    // If anything is in the queue to be written out, write it out
                    while(m_requestQueue.size() > 0)
                    {
                        MousePacket mousePacket = (MousePacket) m_requestQueue.elementAt(0);
                        m_requestQueue.remove(0);
                        
                        writeRequest(mousePacket);

                        mousePacket.setIsSendPending(false);

                        // Paces sends: a rate of 20 sleeps 50 ms per packet. A rate of 0 makes
                        // 1000 / 0 throw ArithmeticException, which notifyException catches and
                        // logs, and the loop carries on.
                        if(m_maxTransferRate != -1)
                        {
                            Thread.sleep((1000 / m_maxTransferRate));
                        }
                    }

                    // nothing else queued up, so wait for a notification
                    synchronized (m_requestQueue)
                    {
                        while(!m_stopThread && m_requestQueue.size() == 0)
                        {
                            m_requestQueue.wait(1000);
                        }
                    }
                }
                catch(Throwable t)
                {
                    notifyException(t);
                }
            }
            
            if(m_session != null && m_session.getDebugLog() != null) {
                m_session.getDebugLog().println("  Mouse packet thread stopping.");
            }
        }
    }
}

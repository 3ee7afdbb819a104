/*
 * Sends KVM packets over a datagram socket to one fixed host address and port, and resends packets
 * that ask for an acknowledgement until one arrives or the retry limit is reached. writeRequest
 * sends a packet and, when an ack is requested, registers a repeating timer task keyed by packet
 * id. packetAcknowledged marks that task, and the task cancels itself on its next tick.
 * Unacknowledged ticks call resend, which goes back through internalWriteRequest. All sends share
 * one buffer guarded by the instance lock.
 */
package com.valtarex.kvm.base.protocol;

import com.valtarex.kvm.base.KvmSession;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class UdpPacketManager extends PacketManager
{
    /**
     * Used as both the first delay and the repeat period, in milliseconds, of each acknowledgement
     * timer.
     */
    public static final int DEFAULT_ACK_TIMEOUT = 100;
    public static final int DEFAULT_ACK_RETRY_COUNT = 5;

    public UdpPacketManager(KvmSession kvmSession,
                            DatagramSocket datagramSocket,
                            InetAddress ipAddress,
                            int port)
    {
        super(kvmSession, null);
        m_datagramSocket = datagramSocket;
        // Starting buffer size; internalWriteRequest grows it to fit larger packets and never
        // shrinks it.
        m_packetBuffer = new byte[1024];
        m_datagramPacket =
            new DatagramPacket(m_packetBuffer, m_packetBuffer.length);
        m_ipAddress = ipAddress;
        m_port = port;
    }

    /**
        Acknowledges receipt of a packet.
     */
    public boolean packetAcknowledged(int packetId)
    {
        Integer id = new Integer(packetId);
        boolean acknowledged = false;
        // Entries stay in the pending list until the task's next tick, so a repeated
        // acknowledgement for the same id arriving before then still returns true.
        AckTimerTask ackTimerTask = (AckTimerTask) m_pendingAckList.get(id);
        // Unknown ids give false, including packets whose task already gave up or was removed.
        if (ackTimerTask != null)
        {
            ackTimerTask.setIsAcknowledged(true);
            acknowledged = true;
        }

        return acknowledged;
    }

    /**
        Resends a packet that was not acknowledged.
     */
    protected void resend(AckTimerTask ackTimerTask) throws IOException
    {
        internalWriteRequest(ackTimerTask.getKvmRequest());
        // Together with the increment in run, each unacknowledged tick advances the count by two.
        // With 5 retries, ticks one and two resend (count 2, then 4), and tick three reaches 5 and
        // stops.
        ackTimerTask.incrementCounter();
    }

    /**
        Posts a request to the transport layer for sending.
     */
    protected void writeRequest(KvmPacket kvmPacket) throws IOException
    {
        internalWriteRequest(kvmPacket);
        if (kvmPacket.isAckRequested())
        {
            AckTimerTask ackTimerTask = new AckTimerTask(kvmPacket);
            m_pendingAckList.put(
                new Integer(kvmPacket.getPacketId()),
                ackTimerTask);
            // The timer is created on first use as a daemon, so pending resends do not keep the
            // JVM alive.
            if (m_timer == null)
            {
                m_timer = new Timer(true);
            }

            // The timeout is read once here, so setAckTimeout only changes tasks scheduled
            // afterwards.
            m_timer.schedule(ackTimerTask, m_ackTimeout, m_ackTimeout);
        }
    }

    /**
        Sends request to the host system.
     */
    protected void internalWriteRequest(KvmPacket kvmPacket)
        throws IOException
    {
        byte header[] = kvmPacket.getHeader();
        byte requestBody[] = kvmPacket.getPayload();
        int headerLength = (header == null) ? 0 : header.length;
        int packetLength =
            headerLength
                + ((requestBody == null) ? 0 : requestBody.length);

        // The shared buffer and packet are filled and sent under one lock, so concurrent writers
        // and timer resends cannot interleave their bytes.
        synchronized (this)
        {
            if (m_packetBuffer.length < packetLength)
            {
                m_packetBuffer = new byte[packetLength];
            }

            if (header != null)
            {
                System.arraycopy(header, 0, m_packetBuffer, 0, headerLength);
            }
            if (requestBody != null)
            {
                System.arraycopy(
                    requestBody,
                    0,
                    m_packetBuffer,
                    headerLength,
                    requestBody.length);
            }
            m_datagramPacket =
                new DatagramPacket(m_packetBuffer, m_packetBuffer.length);
            m_datagramPacket.setAddress(m_ipAddress);
            m_datagramPacket.setPort(m_port);
            // The buffer may be longer than this packet, so the length limits the datagram to the
            // bytes just copied; leftover tail bytes from earlier, larger sends are not sent.
            m_datagramPacket.setLength(packetLength);
            m_datagramSocket.send(m_datagramPacket);
        }
    }

    public void setAckTimeout(int ackTimeout)
    {
        m_ackTimeout = ackTimeout;
    }

    public void setAckRetryCount(int ackRetryCount)
    {
        m_ackRetries = ackRetryCount;
    }

    public int getAckTimeout()
    {
        return m_ackTimeout;
    }

    public int getAckRetryCount()
    {
        return m_ackRetries;
    }

    class AckTimerTask extends TimerTask
    {
        protected KvmPacket m_kvmPacket;
        protected boolean m_isAcknowledged;
        protected int m_resendCount;

        public AckTimerTask(KvmPacket kvmPacket)
        {
            m_kvmPacket = kvmPacket;
            m_isAcknowledged = false;
        }

        public void incrementCounter()
        {
            m_resendCount++;
        }

        /** @see java.util.TimerTask#run() */
        public void run()
        {
            // m_ackRetries is read on every tick, so setAckRetryCount also affects tasks already
            // pending.
            if (!m_isAcknowledged)
            {
                m_resendCount++;
                if (m_resendCount >= m_ackRetries)
                {
                    cancel();
                    removeFromPendingList();
                    return;
                }
                try
                {
                    resend(this);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                cancel();
                removeFromPendingList();
            }
        }

        private void removeFromPendingList()
        {
            Integer id = new Integer(m_kvmPacket.getPacketId());
            synchronized (m_pendingAckList)
            {
                // The identity check keeps a newer task, registered under the same packet id by a
                // later writeRequest, from being removed.
                if (m_pendingAckList.get(id) == this)
                {
                    m_pendingAckList.remove(id);
                }
            }
        }

        public void setIsAcknowledged(boolean isAcknowledged)
        {
            m_isAcknowledged = isAcknowledged;
        }

        public KvmPacket getKvmRequest()
        {
            return m_kvmPacket;
        }
    }

    protected DatagramSocket m_datagramSocket;
    protected byte[] m_packetBuffer;
    protected DatagramPacket m_datagramPacket;
    protected Timer m_timer;
    protected int m_ackTimeout = DEFAULT_ACK_TIMEOUT;
    protected int m_ackRetries = DEFAULT_ACK_RETRY_COUNT;
    /**
     * Maps Integer packet ids to their AckTimerTask; Hashtable methods are synchronized, and
     * removal also locks the table.
     */
    protected Hashtable m_pendingAckList = new Hashtable();
    protected InetAddress m_ipAddress;
    protected int m_port;
}

package com.valtarex.kvm.base.protocol;

import com.valtarex.kvm.base.KvmSession;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The <code>UdpMousePacketManager</code> class writes packets of data to the target system.
 */
public class UdpMousePacketManager extends MousePacketManager
{
    protected DatagramSocket m_datagramSocket;

    protected byte[] m_packetBuffer;

    protected DatagramPacket m_datagramPacket;

    protected InetAddress m_ipAddress;

    protected int m_udpPort;

    /**
     * Creates a new UdpMousePacketManager.
     * 
     * @param session
     * @param datagramSocket
     * @param transferRate
     *            The maximum rate at which requests can be sent.
     * @param unackedPacketCount
     *            The maximum number of unacknowledged packets in the transfer.
     * @param ipAddress
     *            The hosts IP address.
     * @param udpPort
     *            The udp port.
     */
    public UdpMousePacketManager(KvmSession session, DatagramSocket datagramSocket, int transferRate,
            int unackedPacketCount, InetAddress ipAddress, int udpPort)
    {
        // A null stream is passed because this class sends through the datagram socket.
        super(session, null, transferRate, unackedPacketCount);
        m_datagramSocket = datagramSocket;
        // Starts at 1024 bytes and grows to fit the largest packet seen; it never shrinks.
        m_packetBuffer = new byte[1024];
        m_datagramPacket = new DatagramPacket(m_packetBuffer, 1024);

        m_ipAddress = ipAddress;
        m_udpPort = udpPort;
    }

    /**
     * Writes the specified request to the target system.
     * 
     * @param mousePacket
     *            The mouse packet to process.
     * @throws IOException
     */
    protected void writeRequest(MousePacket mousePacket) throws IOException
    {
        // if server is not keeping up with ack, then wait for server to catch up (max rate not being reached)
        while((m_maxUnackedPacketCount != -1) && (m_unackedPacketCount > m_maxUnackedPacketCount))
        {
            synchronized(this)
            {
                try
                {
                    wait(1000);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        byte[] header = mousePacket.getHeader();
        byte[] payload = mousePacket.getPayload();

        // A null header or payload counts as zero length, but the copies below still dereference
        // both, so both must be non-null.
        int length =
                ((header == null) ? 0 : header.length) + ((payload == null) ? 0 : payload.length);

        // The socket lock guards the shared buffer and packet, which all writers reuse.
        synchronized(m_datagramSocket)
        {
            // if necessary resize packet buffer
            if(m_packetBuffer.length < length)
            {
                m_packetBuffer = new byte[length];
                m_datagramPacket = new DatagramPacket(m_packetBuffer, m_packetBuffer.length);
            }
            
            System.arraycopy(header, 0, m_packetBuffer, 0, header.length);
            System.arraycopy(payload, 0, m_packetBuffer, header.length, payload.length);

            m_datagramPacket.setAddress(m_ipAddress);
            m_datagramPacket.setPort(m_udpPort);
            // The length is set each time because the buffer can hold stale bytes from a larger
            // earlier packet.
            m_datagramPacket.setLength(length);
            m_datagramSocket.send(m_datagramPacket);
            // Counted under this, the same lock acknowledgePackets decrements under.
            synchronized(this)
            {
                m_unackedPacketCount++;
            }
        }
    }

}

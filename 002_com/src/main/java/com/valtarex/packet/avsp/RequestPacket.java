/*
 * Base for outgoing packets. The three-argument constructor stores the given header and payload
 * arrays as they are. setSendPending writes the send-pending flag while holding the packet's
 * monitor.
 */
package com.valtarex.packet.avsp;

public abstract class RequestPacket extends AvspPacket
{
    protected byte[] m_payload;

    protected byte[] m_header;

    protected boolean m_sendPending = false;

    public RequestPacket(int id)
    {
        super(id);
    }

    public RequestPacket(int id, byte[] header, byte[] payload)
    {
        super(id);
        m_header = header;
        m_payload = payload;
    }

    public synchronized void setSendPending(boolean isPending)
    {
        m_sendPending = isPending;
    }

    public boolean isSendPending()
    {
        return m_sendPending;
    }
}

/*
 * Base for outgoing packets. It holds optional prebuilt header and payload arrays and a flag that
 * marks a send as pending.
 */
package com.valtarex.kvm.avsp.message;

public abstract class RequestPacket extends AvspPacket
{
    protected byte[] m_header;

    protected byte[] m_payload;

    protected boolean m_sendPending = false;
    
    public RequestPacket(int packetId)
    {
        super(packetId);
    }

    public RequestPacket(int packetId, byte[] header, byte[] payload)
    {
        super(packetId);
        m_header = header;
        m_payload = payload;
    }

    /**
     * Both flag accessors lock the packet, so a value set by one thread is seen by another thread
     * that checks it.
     */
    public synchronized void setSendPending( boolean value )
    {
        this.m_sendPending = value;        
    }
    
    public synchronized boolean isSendPending()
    {        
        return m_sendPending;
    }
    
}

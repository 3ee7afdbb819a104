/*
 * Holds a connection route as either a rip string or a port, plus a channel. Each setter
 * overwrites all three fields: a rip setter zeroes the port, a port setter nulls the rip, and
 * setters that take no channel reset it to 0.
 */
package com.valtarex.kvm.avsp;

public class ConnectionPath
{
    protected String m_rip;
    protected int m_channel;
    protected int m_port;

    public void setRip(String rip)
    {
        m_rip = rip;
        m_port = 0;
        m_channel = 0;
    }

    public void setRipAndChannel(String rip, int channel)
    {
        m_rip = rip;
        m_port = 0;
        m_channel = channel;
    }
    public void setPort(int port)
    {
        m_rip = null;
        m_port = port;
        m_channel = 0;
    }
    public void setPortAndChannel(int port, int channel)
    {
        m_rip = null;
        m_port = port;
        m_channel = channel;
    }
    public int getPort()
    {
        return m_port;
    }
    public int getChannel()
    {
        return m_channel;
    }
    public String getRip()
    {
        return m_rip;
    }
}

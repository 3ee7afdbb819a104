/*
 * Parses a server status update into the one ServerInfo this packet owns. The payload is a flags
 * short, then a length-prefixed UTF-8 id, then a length-prefixed UTF-8 name. Each setData call
 * overwrites that same object, which getServerInfo returns.
 */
package com.valtarex.packet.avsp;

import com.valtarex.packet.kvm.ServerInfo;

public class ServerStatusUpdate
    extends AvspPacket
{
    protected ServerInfo m_serverInfo = new ServerInfo();

    public ServerStatusUpdate()
    {
        super(TYPE_SERVER_STATUS_UPDATE);
    }

    public void setData(byte[] header, byte[] payload)
    {
        int pos = 0;
        int value = (getShort(payload, 0) & 3);
        // Masking with 0x32 and shifting right by 5 keeps only bit 5, so power is 0 or 1. For
        // example, 0x23 gives status 3 and power 1.
        int power = (getShort(payload, 0) & 0x32) >> 5;
        pos += 2;
        int idLength = getShort(payload, pos);
        pos += 2;
        String id = getUTF8(payload, pos, idLength);
        pos += idLength;
        int nameLength = getShort(payload, pos);
        pos += 2;
        String name = getUTF8(payload, pos, nameLength);
        m_serverInfo.setStatus(value);
        m_serverInfo.setId(id);
        m_serverInfo.setName(name);
        m_serverInfo.setPowerState(power);
    }

    public byte[] getPayload()
    {
        throw new RuntimeException("Method not implemented.");
    }

    public String getDisplayString()
    {
        return "ServerStatusUpdate";
    }

    public ServerInfo getServerInfo()
    {
        return m_serverInfo;
    }
}

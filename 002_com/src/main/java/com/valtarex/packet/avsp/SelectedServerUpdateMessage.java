/*
 * Carries the selected target id as a 2-byte length followed by that many UTF-8 bytes. setData
 * reads this layout and getPayload writes the same one, so the two round-trip.
 */
package com.valtarex.packet.avsp;

import java.nio.charset.StandardCharsets;

public class SelectedServerUpdateMessage
    extends AvspPacket
{
    protected String m_targetId;

    public SelectedServerUpdateMessage()
    {
        super(TYPE_SELECTED_SERVER_UPDATE);
    }

    public void setData(byte[] header, byte[] payload)
    {
        int pos = 0;
        int len = getShort(payload, pos);
        pos += 2;
        m_targetId = getUTF8(payload, pos, len);
    }

    public byte[] getPayload()
    {
        // Sized by the UTF-8 byte count of the id.
        int len = m_targetId.getBytes(StandardCharsets.UTF_8).length;
        // Counting bytes rather than chars keeps the prefix right for non-ASCII ids: "é1" is 3
        // bytes, which gives a 5-byte buffer.
        byte[] buf = new byte[2 + len];
        int pos = 0;
        pos = setShort(len, buf, pos);
        setUTF8(m_targetId, buf, pos, len);
        return buf;
    }

    public String getDisplayString()
    {
        return "SelectedServerUpdate";
    }

    /**
     * @return Returns the serverId.
     */
    public String getServerId()
    {
        return m_targetId;
    }

    /**
     * @param serverId The serverId to set.
     */
    public void setServerId(String serverId)
    {
        this.m_targetId = serverId;
    }
}

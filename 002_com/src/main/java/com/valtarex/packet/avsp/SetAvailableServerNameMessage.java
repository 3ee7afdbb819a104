/*
 * Encodes and decodes a message that carries a server id and a new name. Each one is written as a
 * two-byte length followed by that many UTF-8 bytes, with the id first. setData parses a received
 * payload into the fields, and getPayload builds the same layout from them.
 */
package com.valtarex.packet.avsp;

import java.nio.charset.StandardCharsets;

public class SetAvailableServerNameMessage extends AvspPacket {

    protected String m_targetId;

    protected String m_newName;

    public SetAvailableServerNameMessage() {
        super(TYPE_SET_AVAILABLE_SERVER_NAME);
    }

    public void setData(byte[] header, byte[] data) {

        // The offsets follow from the layout. For a 5-byte id, the name length is read at offset 7
        // and the name bytes start at 9.
        int targetIdLen = getShort(data, 0);
        m_targetId = getUTF8(data, 2, targetIdLen);
        int newNameLen = getShort(data, 2 + targetIdLen);
        m_newName = getUTF8(data, 2 + targetIdLen + 2, newNameLen);
    }

    public byte[] getPayload() {
        int targetIdLen = m_targetId.getBytes(StandardCharsets.UTF_8).length;
        int newNameLen = m_newName.getBytes(StandardCharsets.UTF_8).length;
        // Lengths are counted in UTF-8 bytes, not chars, so the prefixes match the written bytes.
        // Both fields must be non-null here.
        byte[] buffer = new byte[2 + targetIdLen + 2 + newNameLen];

        int index = setShort(targetIdLen, buffer, 0);
        index = setUTF8(m_targetId, buffer, index, targetIdLen);
        index = setShort(newNameLen, buffer, index);
        setUTF8(m_newName, buffer, index, newNameLen);

        return buffer;
    }

    public String getDisplayString() {
        return "SetAvailableServerName";
    }

    public String getServerId() {
        return m_targetId;
    }

    public void setServerId(String serverId) {
        m_targetId = serverId;
    }

    public String getNewName() {
        return m_newName;
    }

    public void setNewName(String newname) {
        m_newName = newname;
    }

}

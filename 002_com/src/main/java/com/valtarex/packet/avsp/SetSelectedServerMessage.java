/*
 * Carries one server id as a two-byte length followed by that many UTF-8 bytes. setData parses
 * that layout and getPayload writes it back; a 4-byte id gives a 6-byte payload.
 */
package com.valtarex.packet.avsp;

import java.nio.charset.StandardCharsets;

public class SetSelectedServerMessage extends AvspPacket {

    protected String m_targetId;

    public SetSelectedServerMessage() {
        super(TYPE_SET_SELECTED_SERVER);
    }

    public void setData(byte[] header, byte[] data) {

        int targetIdLen = getShort(data, 0);
        m_targetId = getUTF8(data, 2, targetIdLen);
        
    }

    public byte[] getPayload() {
        // The length is counted in UTF-8 bytes so the prefix matches the bytes written. A null id
        // fails here.
        int targetIdLen = m_targetId.getBytes(StandardCharsets.UTF_8).length;
        byte[] buffer = new byte[2 + targetIdLen];

        int index = setShort(targetIdLen, buffer, 0);
        setUTF8(m_targetId, buffer, index, targetIdLen);

        return buffer;
    }

    public String getDisplayString() {
        return "SetSelectedServer";
    }

    public String getServerId() {
        return m_targetId;
    }

    public void setServerId(String targetId) {
        m_targetId = targetId;
    }

}

/*
 * Builds an outgoing request with no content: setData ignores its input and getPayload returns a
 * fresh eight-byte zero payload.
 */
package com.valtarex.packet.avsp;

public class GetSelectedServerMessage extends AvspPacket {
    public GetSelectedServerMessage() {
        super(TYPE_GET_SELECTED_SERVER);
        m_packetLength = 16;
    }

    public void setData(byte[] hdr, byte[] data) {
    }

    public byte[] getPayload() {
        byte buf[] = new byte[8];
        return buf;
    }

    public String getDisplayString() {
        return "GetAvailableServers";
    }

}

/*
 * Builds an outgoing request with no content: setData ignores its input and getPayload returns
 * eight zero bytes inside a 16-byte packet.
 */
package com.valtarex.packet.avsp;

public class GetAvailableServersMessage extends AvspPacket {
    public GetAvailableServersMessage() {
        super(TYPE_GET_AVAILABLE_SERVERS);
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

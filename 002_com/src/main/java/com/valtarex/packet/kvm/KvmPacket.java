/*
 * Contract for packets: raw header and payload bytes out, parsing of received bytes through
 * setData, a send-pending flag, an id, a display string and a total length.
 */
package com.valtarex.packet.kvm;

import java.io.IOException;

public interface KvmPacket {

    public byte[] getHeader();

    public byte[] getPayload();

    public void setData(byte[] header, byte[] payload) throws IOException;

    public void setData(byte[] header, byte[] payload, int payloadLength)
            throws IOException;

    public void setIsSendPending(boolean value);

    public boolean isSendPending();

    public int getPacketId();

    public String getDisplayString();

    public int getTotalLength();

}

/*
 * Received request that holds only a disconnect reason, read from the first payload byte.
 * getPayload throws, so this class can be decoded but not encoded.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;

public class UserDisconnectPendingMessage extends RequestPacket {

    protected int disconnectReason;

    public UserDisconnectPendingMessage(int type) {
        super(type);
    }

    public int getDisconnectReason() {
        return disconnectReason;
    }

    public void setData(byte[] hdr, byte[] data) throws IOException {

        // The byte is sign-extended, so 0xFF is stored as -1.
        disconnectReason = data[0];
    }

    public byte[] getPayload() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getDisplayString() {
        return "User Disconnect Pending Message";
    }

}

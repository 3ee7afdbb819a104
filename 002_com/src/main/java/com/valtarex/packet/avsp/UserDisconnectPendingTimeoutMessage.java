/*
 * Decodes a pending-disconnect notice: reason and status bytes, a timeout, then a length byte and
 * a 96-byte user name field. Unless the CAPABILITY_RIPCONNECTION property equals ENABLE, a length
 * byte, a 40-byte address field and an action timeout byte follow. The property chooses the
 * timeout width and where parsing stops, so it must match what the device sends. Getters expose
 * the parsed values, and getPayload returns eight zero bytes.
 */
package com.valtarex.packet.avsp;

import com.valtarex.util.PropertyManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This packet comes from the device and announces a pending disconnect with
 * its reason, timeout and the user that caused it.
 */
public class UserDisconnectPendingTimeoutMessage extends AvspPacket {

    int m_id;

    int m_response;

    int secondsTimeout;

    int actionTimeout;

    int disconnectReason;

    int disconnectStatus;

    String userAddress = null;

    String userName = null;

    public UserDisconnectPendingTimeoutMessage() {
        super(TYPE_USER_DISCONNECT_PENDING_TIMEOUT);
    }

    public void setId(int id) {
        m_id = id;
    }

    public void setResponse(int resp) {
        m_response = resp;
    }

    public void setData(byte[] hdr, byte[] data) throws IOException {
        boolean ripConnectionDetected = false;
        // The property is read on each setData call, so a change to it affects the next packet
        // parsed.
        String ripEnabled = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
        if(ripEnabled!=null && ripEnabled.equals("ENABLE")) {
            ripConnectionDetected = true;
        }
        
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

        this.disconnectReason = in.readByte();
        this.disconnectStatus = in.readByte();
        // With the property set, the timeout is one signed byte. Otherwise it is a four-byte
        // big-endian int, as DataInputStream reads it.
        if(ripConnectionDetected) {
            this.secondsTimeout = in.readByte();
        }
        else {
            this.secondsTimeout = in.readInt();
        }
        System.out.println("disconnectReason=" + this.disconnectReason);
        System.out.println("disconnectStatus=" + this.disconnectStatus);
        System.out.println("secondsTimeout=" + this.secondsTimeout);

        byte targetLength = in.readByte();
        System.out.println("targetLength=" + targetLength);
        // All 96 bytes are read even when the name is shorter, which leaves the stream at the next
        // field. A payload that ends early throws EOFException.
        byte[] target = new byte[96];
        in.readFully(target);
        // length check to prevent exceptions
        if(targetLength > target.length)
            targetLength = (byte)target.length;
        // Only the first targetLength bytes of the field are decoded as UTF-8; the padding after
        // them is ignored.
        this.userName = new String(target, 0, targetLength, "UTF-8");
        System.out.println("userName=" + this.userName);

        // with a RIP connection the packet ends after the user name
        if(ripConnectionDetected) {
            return;
        }
        
        // Uses the same scheme as the name: a length byte, then a fixed 40-byte field read in
        // full, with the length capped at 40.
        targetLength = in.readByte();
        System.out.println("targetLength=" + targetLength);
        target = new byte[40];
        in.readFully(target);
        if(targetLength > target.length)
            targetLength = (byte)target.length;
        this.userAddress = new String(target, 0, targetLength, "UTF-8");
        System.out.println("userAddress=" + this.userAddress);

        // The action timeout is a signed byte, so 0xFF gives -1. On the RIP path it is never read
        // and stays 0.
        this.actionTimeout = in.readByte();
        System.out.println("actionTimeout=" + this.actionTimeout);
    }

    public byte[] getPayload() {
        return new byte[8];
    }

    public int getId() {
        return m_id;
    }

    public String getDisplayString() {
        return "UserDisconnectPendingTimeoutMessage";
    }

    public int getTimeout() {
        return this.secondsTimeout;
    }

    public int getTimeoutAction() {
        return this.actionTimeout;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserAddress() {
        return this.userAddress;
    }

    public int getDisconnectReason() {
        return this.disconnectReason;
    }

    public int getDisconnectStatus() {
        return this.disconnectStatus;
    }
}

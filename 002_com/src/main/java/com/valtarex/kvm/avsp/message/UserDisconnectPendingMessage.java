/*
 * Holds the reason code for a pending forced disconnect read from an incoming packet; the reason
 * is one of the listed constants. It is parsed only, since getPayload throws.
 */
package com.valtarex.kvm.avsp.message;

import java.io.IOException;

public class UserDisconnectPendingMessage extends RequestPacket
{
    public static final int ADMINISTRATOR_DISCONNECT = 0;
    public static final int SESSION_IDLE_TIMEOUT_EXCEEDED = 1;
    public static final int APPLIANCE_REBOOT_PENDING = 2;
    public static final int DSRIQ_UPGRADE_PENDING = 3;
    public static final int CHANNEL_PREEMPTED_BY_LOCAL_USER = 4;
    public static final int LAST_ACTIVE_USER_HAS_DISCONNECTED = 5;
    public static final int PRIMARY_USER_GONE_TO_EXCLUSIVE_MODE = 6;
    
    protected int disconnectReason;
    
    public UserDisconnectPendingMessage(int packetType)
    {
        super(packetType);
    }

    public int getDisconnectReason()
    {
        return disconnectReason;
    }
    
    @Override
    public void setData(byte[] header, byte[] payload) throws IOException
    {        
        // The first payload byte is taken as a signed byte, so a value from 128 to 255 reads as
        // negative and matches no constant; an empty payload throws
        // ArrayIndexOutOfBoundsException.
        disconnectReason = payload[0];
    }

    public byte[] getPayload()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getDisplayString()
    {
        return "User Disconnect Pending Message";
    }
}

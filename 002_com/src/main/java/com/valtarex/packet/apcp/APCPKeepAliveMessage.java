/*
 * Holds an APCP keep-alive received from the peer; it carries no payload, so getPayload returns
 * null and the message is never serialized here.
 */
package com.valtarex.packet.apcp;

import com.valtarex.packet.avsp.ResponsePacket;

public class APCPKeepAliveMessage extends ResponsePacket
{

    public APCPKeepAliveMessage()
    {
        super(TYPE_APCP_KEEP_ALIVE);
    }

    @Override public byte[] getPayload()
    {
        return null;
    }

    public String getDisplayString()
    {
        return "APCPKeepAliveMessage";
    }   
}

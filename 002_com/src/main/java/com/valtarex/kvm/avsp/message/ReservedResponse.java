/*
 * Placeholder response with a fixed display label. setData ignores the payload and processPacket
 * only prints a line.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.AvspKvmSession;

public class ReservedResponse extends ResponsePacket
{
    public ReservedResponse(int packetId)
    {
        super(packetId);
    }

    /**
     * Because nothing is stored from the payload, processPacket uses nothing from the message or
     * the session.
     */
    public void setData(byte[] header, byte[] data)
    {
    }

    public void processPacket(AvspKvmSession session) throws Exception
    {
        System.out.println("Reserved response.");
    }

    /**
     * @see com.valtarex.kvm.avsp.message.AvspPacket#getHeader()
     */
    public byte[] getHeader()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * @see com.valtarex.kvm.avsp.message.AvspPacket#getPayload()
     */
    public byte[] getPayload()
    {
        throw new RuntimeException("Not implemented");
    }

    public String getDisplayString()
    {
        return "Reserved";
    }
}

/*
 * Accepts a response of this id without parsing it. setData ignores its input while getHeader and
 * getPayload throw, so only getDisplayString is usable.
 */
package com.valtarex.packet.avsp;

public class ReservedResponse
    extends ResponsePacket
{
    public ReservedResponse(int len)
    {
        super(len);
    }

    public void setData(byte[] header, byte[] payload)
    {
    }

    public byte[] getHeader()
    {
        throw new RuntimeException("Not implemented");
    }

    public byte[] getPayload()
    {
        throw new RuntimeException("Not implemented");
    }

    public String getDisplayString()
    {
        return "Reserved";
    }
}

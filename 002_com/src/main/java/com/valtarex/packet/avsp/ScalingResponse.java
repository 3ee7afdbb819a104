/*
 * Accepts a scaling response without parsing it. setData ignores its input while getHeader and
 * getPayload throw, so it cannot be serialized.
 */
package com.valtarex.packet.avsp;

public class ScalingResponse
    extends ResponsePacket
{
    public ScalingResponse(int packetId)
    {
        super(packetId);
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
        return "Scaling";
    }

}

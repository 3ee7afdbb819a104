package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.AvspKvmSession;

/**
 * The no-op response.
 */
class NoOpResponse extends ResponsePacket
{
    /**
     * Creates the no-op response
     */
    NoOpResponse()
    {
        // Id 0xFFFF, 65535, marks the no-op response. It has no data and processing it does
        // nothing.
        super(0xFFFF);
    }

    /**
     * Sets data
     * 
     * @param header header
     * @param payload payload
     */
    public void setData(byte[] header, byte[] payload)
    {
    }

    /**
     * Does nothing
     *
     * @param impl the KVM session
     */
    public void processPacket(AvspKvmSession impl)
    {
    }

    /**
     * not implemented.
     * @return header
     */
    public byte[] getHeader()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * not implemented.
     * @return payload
     */
    public byte[] getPayload()
    {
        throw new RuntimeException("Not implemented");
    }


    /**
     * Returns the display string
     *
     * @return the display string
     */
    public String getDisplayString()
    {
        return "NoOpResponse";
    }

    /**
     * Returns total length
     *
     * @return total length
     */
    public int getTotalLength()
    {
        // It reports a total length of 0 because it carries no header or payload.
        return 0;
    }
}

package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.AvspKvmSession;

/**
 * No-op request packet.
 */
class NoOpRequest extends RequestPacket
{ 
    /**
     * creates empty no-op request
     */
    NoOpRequest()
    {
        // Id 0 marks a request that does nothing when processed; it can't be serialized, since
        // length, header and payload all throw.
        super(0);
    }

    /**
     * Sets the data
     *
     * @param header header
     * @param payload payload
     */
    public void setData(byte[] header, byte[] payload)
    {   
    }

    /**
     * Process the packet; does nothing.
     */
    public void processPacket(AvspKvmSession session)
    {
    }

    /**
     * Returns the length
     *
     * @return the length
     */
    public int getLength()
    {
        // Any attempt to send a no-op request ends here with an exception.
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns the header
     *
     * @return the header
     */
    public byte[] getHeader()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns the Payload.
     *
     * @return the payload
     */
    public byte[] getPayload()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns the display string
     *
     * @return the display string.
     */
    public String getDisplayString()
    {
        return "NoOpRequest";
    }

}

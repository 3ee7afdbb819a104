package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.AvspKvmSession;

/**
 * Response with no fields; handling only logs to standard output.
 */
public class LockedResponse extends ResponsePacket
{
    public LockedResponse(int packetId)
    {
        super(packetId);
    }

    public void setData(byte[] header, byte[] payload)
    {
    }

    /**
     * Process the packet
     *
     * @param kvmSession the KVM session
     */
    public void processPacket(AvspKvmSession kvmSession)
        throws Exception
    {
        // Nothing in the session changes; the packet only produces a console line.
        System.out.println("Locked response");
    }

    /**
     * Returns the header.
     *
     * @return header
     */
    public byte[] getHeader()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns payload.
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns the display string
     *
     * @return dispaly string
     */
    public String getDisplayString()
    {
        return "Locked";
    }

}

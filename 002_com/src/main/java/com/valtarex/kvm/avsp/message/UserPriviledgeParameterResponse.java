/*
 * Stands for a user privilege parameter packet whose contents are not decoded: setData keeps
 * nothing and processing only prints a line. Its header and payload getters throw.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.AvspKvmSession;

public class UserPriviledgeParameterResponse extends ResponsePacket
{
    public UserPriviledgeParameterResponse(int packetType)
    {
        super(packetType);
    }

    @Override
    public void setData(byte[] header, byte[] payload)
    {
    }
    
    /**
     * Does not use the session; it only writes a fixed line to standard output.
     */
    public void processPacket(AvspKvmSession kvmSession) throws Exception
    {
        System.out.println(" User priviledge parameters.");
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
        return "User Priviledge Parameters";
    }
}

package com.valtarex.base.kvm;

import com.valtarex.packet.kvm.KvmPacket;

/**
 * Receives packets from the session. AbstractKvmSession keeps its agents in add order.
 */
public interface SessionAgent
{
    /**
     * Process a packet received by the session.
     * 
     * @param packet The packet received by the session.
     */
    void processPacket(KvmPacket packet);
}

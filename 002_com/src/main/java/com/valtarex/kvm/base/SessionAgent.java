package com.valtarex.kvm.base;

import com.valtarex.kvm.base.protocol.KvmPacket;

/**
 * A session agent receives the packets of a KVM session.
 */
public interface SessionAgent {


    /**
     * Called when a packet is received.
     * @param packet the received packet
     */
    public void processPacket(KvmPacket packet);

}

package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.AVSPVideoPacket;
import com.valtarex.kvm.avsp.message.RLEVideoMessage;
import com.valtarex.kvm.avsp.message.TextModeVideoMessage;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.VideoPacketFactory;
import com.valtarex.kvm.dvc7.DVCCapturePacket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands out pooled video packets so they are reused rather than allocated for each frame.
 */
public class AVSPVideoPacketFactory implements VideoPacketFactory
{
    protected HashMap m_packetCacheMap = new HashMap(); // cache of packets types supported by this factory
    protected KvmSession m_kvmSession;

    /**
     * Constructor
     */
    public AVSPVideoPacketFactory(KvmSession session)
    {
        m_kvmSession = session;

        Class[] types = { AVSPVideoPacket.class, TextModeVideoMessage.class, DVCCapturePacket.class, RLEVideoMessage.class };

        for (int i = 0; i < types.length; i++)
        {
            ArrayList cache = new ArrayList();
            m_packetCacheMap.put(types[i], cache); // add type to map

            try
            {
                // Ten packets are made per type; if creation fails the type keeps a shorter or
                // empty pool, and requests for it can then block forever.
                for (int j = 0; j < 10; j++)
                {
                    cache.add(types[i].newInstance()); // initialize cache
                }
            }
            catch (Exception e)
            {
                session.getDebugLog().print(" Unable to create packet type: " + types[i].getName());
            }
        }
    }

    /**
     * @see com.valtarex.kvm.base.VideoPacketFactory#newVideoPacket(java.lang.Class)
     */
    public synchronized VideoPacket newVideoPacket(Class type)
    {
        ArrayList cache = (ArrayList) m_packetCacheMap.get(type); // find cache for type
        // Only the four types registered in the constructor are served; subclasses get no pool of
        // their own.
        if (cache == null)
        {
            throw new RuntimeException("Video packet factory does not support thhe specified packet type: " + type.getName());
        }

        VideoPacket packet = null;

        if (cache.size() != 0)
        {
            packet = ((VideoPacket) cache.remove(0)); // get next packet from cache
        }
        else
        {
            // wait until a packet is release and added back to the cache
            while (cache.size() == 0)
            {
                try
                {
                    wait(1000);
                }
                catch (InterruptedException e)
                {
                    // ignore
                }
            }

            packet = ((VideoPacket) cache.remove(0)); // get next packet from cache
        }

        return packet;
    }

    /**
     * @see com.valtarex.kvm.base.VideoPacketFactory#videoPacketReleased(com.valtarex.kvm.base.VideoPacket)
     */
    public synchronized void videoPacketReleased(VideoPacket packet)
    {
        // The pool is chosen by the exact runtime class, so a packet must go back into the pool it
        // came from.
        ArrayList cache = (ArrayList) m_packetCacheMap.get(packet.getClass());// find cache for type
        if (cache == null)
        {
            throw new RuntimeException("Video packet factory does not support thhe specified packet type: " + packet.getClass().getName());
        }
        cache.add(packet); // add packet back to cache
        
        // notify any threads waiting for the new packet
        notifyAll();
    }
}

package com.valtarex.protocol.replay;

import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.kvm.video.VideoPacketFactory;
import com.valtarex.kvm.decoder.dvc.DVCCapturePacket;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.util.log.Trace;

import java.util.ArrayList;
import java.util.HashMap;

/*****************************************************************************80
 * This class is responsible for creating DVC video packets through
 * a cache. When all cached video packets are in use, the caller waits
 * until one is released. The assumption is that the video processor will
 * eventually process and release the video packets, leaving some space in the
 * cache. Returning packets to the cache will wake up an thread waiting for
 * more packets.
 ******************************************************************************/

public class DVCVideoPacketFactory implements VideoPacketFactory {
    private static final String TRACE_CONTEXT = "DVCVideoPacketFactory";
    protected HashMap m_packetCacheMap = new HashMap();
    protected KvmSession m_kvmSession;

    public DVCVideoPacketFactory(KvmSession kvmSession) {
        m_kvmSession = kvmSession;
        // Only DVCCapturePacket is pooled, ten per class; newVideoPacket throws for any other
        // class.
        Class[] packetClasses = { DVCCapturePacket.class };

        for (int i = 0; i < packetClasses.length; i++) {
            ArrayList list = new ArrayList();
            m_packetCacheMap.put(packetClasses[i], list);
            // A failed instance stops filling the pool, which may then hold fewer than ten
            // packets, or none.
            try {
                for (int j = 0; j < 10; j++) {
                    list.add(packetClasses[i].newInstance());
                }
            } catch (Exception e) {
                Trace.logInfo(TRACE_CONTEXT, " Unable to create packet type: " + packetClasses[i].getName());
            }
        }
    }

    /**
     * This method returns a video packet of the specified type.
     * 
     * @param packetClass
     *            the class type of video packet to return
     * @return the packet that is being returned
     */
    public synchronized VideoPacket newVideoPacket(Class packetClass) {
        VideoPacket packetToGive = null;
        ArrayList list = (ArrayList) m_packetCacheMap.get(packetClass);
        if (list == null) {
            throw new RuntimeException("Video packet factory does not support thhe specified packet type: "
                    + packetClass.getName());
        }

        if (list.size() != 0) {
            packetToGive = (VideoPacket) list.remove(0);
        } else {

            // Waits in one-second steps until a packet is released, and keeps waiting after an
            // interrupt, so a caller can block forever if no packet comes back.
            while (list.size() == 0) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                }
            }
            packetToGive = (VideoPacket) list.remove(0);
        }
        return packetToGive;
    }

    public synchronized void videoPacketReleased(VideoPacket packet) {
        // Lookup uses the runtime class, so a subclass instance is refused even if its parent
        // class is pooled.
        ArrayList list = (ArrayList) m_packetCacheMap.get(packet.getClass());
        if (list == null) {
            throw new RuntimeException("Video packet factory does not support thhe specified packet type: "
                    + packet.getClass().getName());
        }
        // Nothing stops the same packet being released twice, so it could then be handed out
        // twice.
        list.add(packet);
        notifyAll();
    }
}

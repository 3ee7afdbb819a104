/*
 * Keeps a blocking pool of reusable video packet objects, ten per supported packet class, created
 * up front by reflection. newVideoPacket hands out an idle instance, or waits until
 * videoPacketReleased returns one of the same class. Both methods synchronize on the factory, so
 * wait and notifyAll share its monitor. Callers must return each packet they take, or later
 * requests for that class can block indefinitely.
 */
package com.valtarex.protocol.avsp;

import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.kvm.video.VideoPacketFactory;
import com.valtarex.kvm.decoder.dvc.AVSPVideoPacket;
import com.valtarex.kvm.decoder.dvc.DVCCapturePacket;
import com.valtarex.kvm.decoder.dvr.dvc.DVCVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.dvc.DvcDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.rle.RLEDVRPacket;
import com.valtarex.kvm.decoder.dvr.text.ColorPaletteTextDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.FontTableTextDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.TextModeDVRVideoMessage;
import com.valtarex.kvm.decoder.jpeg.JpegVideoCapturePacket;
import com.valtarex.packet.avsp.RLEVideoMessage;
import com.valtarex.packet.avsp.TextModeVideoMessage;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.util.log.Trace;

import java.util.ArrayList;
import java.util.HashMap;

public class AVSPVideoPacketFactory implements VideoPacketFactory
{
    /**
     * Maps each packet Class to the list of its idle instances; a class absent from the map is
     * rejected by both methods with a RuntimeException.
     */
    protected HashMap m_packetCacheMap = new HashMap();

    protected KvmSession m_kvmSession;
    
    private final static String TRACE_CONTEXT = "AVSPVideoPacketFactory";

    public AVSPVideoPacketFactory( KvmSession session ) {
    	m_kvmSession = session;

        // Create 10 of each type of packet.
        Class[] types = new Class[] {
 			AVSPVideoPacket.class,
 			TextModeVideoMessage.class,
 			DVCCapturePacket.class,
 			RLEVideoMessage.class,
 			JpegVideoCapturePacket.class,
 			RLEDVRPacket.class,
            DvcDVRPacket.class,
 			AspeedDVRPacket.class,
            DVCVideoStoppedDVRPacket.class,
            AspeedVideoStoppedDVRPacket.class,
            TextModeDVRVideoMessage.class,
            ColorPaletteTextDVRMessage.class,
            FontTableTextDVRMessage.class,
        };

    	for (int x = 0; x < types.length; x++) {
    		ArrayList proxyPackets = new ArrayList();

    		m_packetCacheMap.put(types[x], proxyPackets);

    		// If instantiation fails, the list keeps whatever was created before the failure,
    		// possibly nothing, so requests for that class wait for a release.
    		try {
	    		for (int y = 0; y < 10; y++) {
	    			proxyPackets.add(types[x].newInstance());
	    		}
    		} catch (Exception e) {
                // Don't stop running because of failure to allocate packet
                Trace.logError(TRACE_CONTEXT, " Unable to create packet type: " + types[x].getName());
    		}
    	}
    }

    /**
     * Takes the oldest idle packet; when the list is empty the caller waits, wakes on every
     * release and loops until this class has one available.
     */
    public synchronized VideoPacket newVideoPacket( Class clazz ) {
        ArrayList proxyPackets;
        VideoPacket pkt = null;

        proxyPackets = (ArrayList) m_packetCacheMap.get(clazz);
        if (proxyPackets == null) {
        	throw new RuntimeException("Video packet factory does not support thhe specified packet type: " + clazz.getName());
        }

        if (proxyPackets.size() != 0) {
        	pkt = (VideoPacket) proxyPackets.remove(0);
        }
        else {
	        // Wait for one to become available.
	        while (proxyPackets.size() == 0) {
                try {
                    // Interruption is ignored and the loop simply waits again, so interrupting the
                    // thread does not end the call.
                    this.wait();
                } catch (InterruptedException e) {
                    // Don't care - just let loop handle this.
                }
            }

        	pkt = (VideoPacket) proxyPackets.remove(0);
        }

        return pkt;
    }

    /**
     * Keyed by the packet's exact runtime class, with no duplicate check, so releasing one packet
     * twice puts it in the pool twice; notifyAll wakes waiters for every class, and each rechecks
     * its own list.
     */
    public synchronized void videoPacketReleased( VideoPacket pkt ) {
        ArrayList proxyPackets = (ArrayList) m_packetCacheMap.get(pkt.getClass());
        if (proxyPackets == null) {
        	throw new RuntimeException("Video packet factory does not support thhe specified packet type: " + pkt.getClass().getName());
        }

        proxyPackets.add(pkt);

        notifyAll();
    }
}

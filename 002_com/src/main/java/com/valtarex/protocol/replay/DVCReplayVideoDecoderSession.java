package com.valtarex.protocol.replay;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.kvm.KvmSession;
import com.valtarex.kvm.decoder.DefaultVideoDecoderSession;
import com.valtarex.kvm.decoder.dvc.DVCCapturePacket;
import com.valtarex.kvm.decoder.dvc.DvcDecoder;
import com.valtarex.kvm.decoder.dvc.EDVCPacket;

public class DVCReplayVideoDecoderSession extends DefaultVideoDecoderSession {
    private boolean m_currentPacketIsEof;
    private boolean m_packetDelayEnabled = true;
    private int m_firstPacketTime = -1;
    private int m_lastPacketTime = -1;
    private int m_activeDecoderType = 0;
    private String m_activeDecoderDesc = "";

    public DVCReplayVideoDecoderSession(KvmSession kvmSession) {
        super(kvmSession);

        // The session starts paused.
        pauseSession();
    }

    public int getFirstPacketTime() {
        return m_firstPacketTime;
    }

    public int getLastPacketTime() {
        return m_lastPacketTime;
    }

    public void setPacketDelayEnabled(boolean packetDelayEnabled) {
        m_packetDelayEnabled = packetDelayEnabled;
    }

    public boolean getPacketDelayEnabled() {
        return m_packetDelayEnabled;
    }

    @Override
    public void getNextPacket() {
        // for replay code, if the last decoded frame was complete we need to
        // tell the video model that we're done the frame
        if (m_currentPacket != null && m_currentPacketIsEof) {
            m_kvmSession.getVideoModel().fireFrameCompleteAction(0L);
        }

        super.getNextPacket();
        boolean isBOF = false;
        boolean isEOF = false;
        boolean decoderCanHandle = false;

        if (m_currentPacket instanceof DVCCapturePacket) {
            decoderCanHandle = true;
            DVCCapturePacket dvcCP = (DVCCapturePacket) m_currentPacket;

            // The first capture packet fixes the time base and is not delayed.
            if (m_firstPacketTime == -1) {
                m_firstPacketTime = dvcCP.getCaptureTime();
                m_lastPacketTime = dvcCP.getCaptureTime();
            } else if (m_packetDelayEnabled) {
                // Packets are spaced by the gap between capture times, so replay runs at recorded
                // speed; a gap of zero or less plays at once, and the delay is capped at one
                // second.
                int captureTimeDelta = dvcCP.getCaptureTime() - m_lastPacketTime;

                // The last time updates even when the delay is skipped, so a backward jump does
                // not hold up later packets.
                m_lastPacketTime = dvcCP.getCaptureTime();

                if (captureTimeDelta > 0) {
                    // timestamp errors could cause arbitrarily long delays:
                    if (captureTimeDelta > 1000) {
                        captureTimeDelta = 1000;
                    }
                    try {
                        Thread.sleep(captureTimeDelta);
                    } catch (InterruptedException e) {
                    }
                }
            }

            DVCReplayKVMSession replaySession = (DVCReplayKVMSession) m_kvmSession;

            m_activeDecoderType = dvcCP.getDataType();

            VideoDecoder chosenDecoder = m_activeDecoder;

            // choosing a new decoder
            switch (m_activeDecoderType) {
            case 0:
                chosenDecoder = replaySession.getDecoderDVC15();
                m_activeDecoderDesc = "DVC 15";
                break;
            case 1:
                chosenDecoder = replaySession.getDecoderDVC7();
                m_activeDecoderDesc = "DVC 7";
                break;
            case 2:
                chosenDecoder = replaySession.getDecoderDVC7Gray();
                m_activeDecoderDesc = "DVC 7 Gray";
                break;
            case 3:
                chosenDecoder = replaySession.getDecoderDVC23();
                m_activeDecoderDesc = "DVC 23";
                break;
            default:
                break;
            }
            // if we have a new decoder reinitialize it
            if (chosenDecoder != m_activeDecoder) {
                m_activeDecoder.setEnabled(false);
                m_activeDecoder = chosenDecoder;
                m_activeDecoder.setEnabled(true);
            }
            replaySession.setProperty(DVCReplayKVMSession.DECODER_TYPE, m_activeDecoderDesc);

            // determine if this packet is a beginning of frame packet or end
            // of frame - note that a frame can consist of a single packet
            isBOF = dvcCP.getIsBOF();
            isEOF = dvcCP.getIsEOF();
            m_currentPacketIsEof = dvcCP.getIsEOF();
        } else if (m_currentPacket instanceof EDVCPacket) {
            decoderCanHandle = true;
            EDVCPacket edvcPacket = (EDVCPacket) m_currentPacket;

            // determine if this packet is a beginning of frame packet or end
            // of frame - note that a frame can consist of a single packet
            isBOF = edvcPacket.getIsBOF();
            isEOF = edvcPacket.getIsEOF();
            m_currentPacketIsEof = edvcPacket.getIsEOF();
        } // ending edvc packet condition
        
        // Only capture and EDVC packets are set up; m_activeDecoder must be a DvcDecoder or the
        // cast fails.
        if (null != m_currentPacket && decoderCanHandle) {
            ((DvcDecoder) m_activeDecoder).setupForNewPacket(m_currentPacket, isBOF, isEOF);
        }
    }
}

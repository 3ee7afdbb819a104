/*
 * Picks the decoder for each incoming video packet and prepares it, while tracking frame
 * boundaries for the session's video model. Each getNextPacket call first closes the previous
 * frame if the last packet ended one: it fires frame completion and, when an expected checksum was
 * carried, checks the decoded screen against it. It then fetches the next packet through the
 * superclass and branches on the packet's class. Graphics packets set the model's "mode" property
 * to graphicsmode and text packets set it to textmode. The frame flags, the first-BOF gate and the
 * expected checksum are state shared between successive calls, so calls must follow stream order.
 */
package com.valtarex.protocol.avsp;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.kvm.video.VideoModel;
import com.valtarex.kvm.decoder.DefaultVideoDecoderSession;
import com.valtarex.kvm.decoder.dvc.AVSPVideoPacket;
import com.valtarex.kvm.decoder.dvc.DvcDecoder;
import com.valtarex.kvm.decoder.dvc.DvcIndexColorModel;
import com.valtarex.kvm.decoder.dvr.dvc.DvcDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedDVRPacket;
import com.valtarex.kvm.decoder.dvr.rle.RLEDVRPacket;
import com.valtarex.kvm.decoder.dvr.text.TextModeDVRVideoMessage;
import com.valtarex.kvm.decoder.jpeg.JpegDecoder;
import com.valtarex.kvm.decoder.jpeg.JpegVideoCapturePacket;
import com.valtarex.kvm.decoder.rle.RLEVideoDecoder;
import com.valtarex.packet.avsp.RLEVideoMessage;
import com.valtarex.packet.avsp.TextModeVideoMessage;
import com.valtarex.util.log.Trace;

import java.io.IOException;

public class AVSPVideoDecoderSession extends DefaultVideoDecoderSession{

	public static final int GAMMA_PACKET_FORMAT = 2;

	public static final int DEFAULT_PACKET_FORMAT = 1;

	/**
	 * Stays false until a beginning-of-frame packet arrives or end-of-frame auto-detection is on;
	 * until then DVC and RLE packets that do not start a frame are skipped.
	 */
	protected boolean m_firstBofSeen = false;

	/**
	 * Both counters are reset to zero whenever a DVC or RLE packet is set up and are not otherwise
	 * changed here.
	 */
	protected int m_currentSequenceNum = 0;

	protected int m_currentFrameNum = 0;

	/**
	 * Frame-boundary flags of the current packet; when end-of-frame auto-detection is enabled, the
	 * DVC and RLE branches leave them at their previous values.
	 */
	protected boolean m_currentPacketIsBof;

	protected boolean m_currentPacketIsEof;
	
	/**
	 * Expected 16-bit checksum taken from the last end-of-frame live DVC packet; zero means no
	 * check, and the text, RLE and JPEG branches clear it.
	 */
	protected int m_rawDataChecksum;
	
	private final Object m_decoderLock = new Object();
	
	private final static String TRACE_CONTEXT = "AVSPVideoDecoderSession";

	/**
	 * Every getNextPacket call casts the session to AvspKvmSession, so the session passed here
	 * must be one at runtime.
	 */
	public AVSPVideoDecoderSession(KvmSession kvmSession) {
   		super(kvmSession);
	}

	public AVSPVideoDecoderSession(AvspKvmSession kvmSession, VideoDecoder defaultVideoDecoder) {
		super(kvmSession, defaultVideoDecoder);
	}
    
    /**
     * Must be called once per packet in stream order, because the EOF check at the top acts on the
     * packet left by the previous call; frame completion is reported only when moving past an EOF
     * packet.
     */
    @Override
    public void getNextPacket() {
        VideoModel vm = m_kvmSession.getVideoModel();
        AvspKvmSession atKvmSession = ((AvspKvmSession) m_kvmSession);
        
        if (m_currentPacket != null && m_currentPacketIsEof) {
        	vm.fireFrameCompleteAction(m_currentPacketTimestamp);

	        // A zero checksum means none was delivered, so validation is skipped; a nonzero value
	        // is stored only for EOF packets below.
	        if (m_rawDataChecksum != 0) {
	        	validateDecodedData();
	        }
        }

		// Replaces m_currentPacket; everything below inspects the packet the superclass left
		// there.
		super.getNextPacket();

		if (m_currentPacket instanceof AVSPVideoPacket) {
			// Live AVSP packets carry no timestamp, so zero is what the later frame-complete event
			// reports.
			m_currentPacketTimestamp = 0;
            vm.setProperty("mode", "graphicsmode");
            ((AvspKvmSession) m_kvmSession).getTextModeDecoder().setMode(1);
            AVSPVideoPacket avspPacket = (AVSPVideoPacket) m_currentPacket;
            VideoDecoder currentDecoder = m_activeDecoder;

            // Each decoder is selected by two type codes, e.g. 130 and 34306 both pick the Dvc7
            // decoder; an unknown code keeps the current decoder.
            switch (avspPacket.getType()) {
	            case 129:
	            case 34305:
	                currentDecoder = atKvmSession.getDvc15Decoder();
	                break;
	
	            case 130:
	            case 34306:
	                currentDecoder = atKvmSession.getDvc7Decoder();
	                break;
	
                case 131:
                case 34307:
                    currentDecoder = atKvmSession.getDvc7GrayDecoder();
                    break;
                    
	            case 138:
	            case 34314:
	            	currentDecoder = atKvmSession.getDvc23Decoder();
	                break;
	            default:
	            	break;
            }

            // Enablement is toggled only on a real change: the old decoder is disabled before the
            // new one is enabled, and an unchanged decoder is left as it is.
            if (currentDecoder != m_activeDecoder) {
                m_activeDecoder.setEnabled(false);
                m_activeDecoder = currentDecoder;
                m_activeDecoder.setEnabled(true);
            }

            // With auto-detection on, the packet's own BOF/EOF bits are ignored, the flags keep
            // their previous values, and the first-BOF gate opens immediately.
            if (!vm.isAutoDetectEndOfFrameEnabled()) {
	            // Determine if this is a BOF or EOF.
	            m_currentPacketIsBof = avspPacket.getIsBOF();
	            m_currentPacketIsEof = avspPacket.getIsEOF();
            }
            else {
            	m_firstBofSeen = true;
            }
                        
            m_currentFrameNum = 0;
            m_currentSequenceNum = 0;
            // Only an EOF packet's checksum is kept, because the check runs at the start of the
            // next call, right after the frame is reported complete.
            m_rawDataChecksum = m_currentPacketIsEof ? avspPacket.getRawDataChecksum() : 0;

            ((DvcDecoder) m_activeDecoder).setupForNewPacket(m_currentPacket, m_currentPacketIsBof, m_currentPacketIsEof);
            // Before any BOF the decoder is still set up with the packet, but the method then
            // recurses to fetch the next packet and returns without firing fireNewPacketReceived
            // for this one; a run of N such packets nests N calls.
            if (!m_firstBofSeen && !m_currentPacketIsBof) {
            	getNextPacket();
            	return;
            }
            if (m_currentPacketIsBof) {
    			m_firstBofSeen = true;
            }
        } else if (m_currentPacket instanceof TextModeVideoMessage) {
        	// Recorded text packets supply their absolute time only on BOF, so later packets of
        	// the frame keep that timestamp for the frame-complete event.
        	if (m_currentPacket instanceof TextModeDVRVideoMessage) {
	        	if(((TextModeDVRVideoMessage)m_currentPacket).isBOF()) {
	        		m_currentPacketTimestamp = ((TextModeDVRVideoMessage)m_currentPacket).getAbsoluteTime();
	            }
        	}
        	else
        	{
	        	m_currentPacketTimestamp = 0;
	        }

        	m_rawDataChecksum = 0;
        	// modechanged becomes true only on the transition into text mode, e.g. the first text
        	// packet after graphics; later text packets reset it to false.
        	vm.setProperty("modechanged", falseB);
         	Object rand = vm.getProperty("mode", null);
        	if(null == rand || !((String)rand).equalsIgnoreCase("textmode")) {
                vm.setProperty("mode", "textmode");
                vm.setProperty("modechanged", trueB);
                ((AvspKvmSession) m_kvmSession).getTextModeDecoder().setMode(2);
        	}

            // Text packets always use the text decoder and are never skipped, though a BOF still
            // opens the first-BOF gate.
            m_activeDecoder = ((AvspKvmSession) m_kvmSession).getTextModeDecoder();
            TextModeVideoMessage packet = (TextModeVideoMessage)m_currentPacket;
            if(!m_firstBofSeen && packet.isBOF())
            {
            	m_firstBofSeen = true;
            }
            
            // Determine if this is a BOF or EOF.
            m_currentPacketIsBof = packet.isBOF();
            m_currentPacketIsEof = packet.isEOF();
		} else if (m_currentPacket instanceof DvcDVRPacket) {
            vm.setProperty("mode", "graphicsmode");
            ((AvspKvmSession) m_kvmSession).getTextModeDecoder().setMode(1);
            DvcDVRPacket preRecordedPacket = (DvcDVRPacket)m_currentPacket;
            VideoDecoder currentDecoder = m_activeDecoder;

            // Recorded DVC packets name their decoder by an index from 0 to 3 instead of the live
            // type codes; any other value keeps the current decoder.
            switch (preRecordedPacket.getDvcType()) {
	            case 0:
	                currentDecoder = atKvmSession.getDvc15Decoder();
	                break;
	
	            case 1:
	                currentDecoder = atKvmSession.getDvc7Decoder();
	                break;
	
                case 2:
                    currentDecoder = atKvmSession.getDvc7GrayDecoder();
                    break;
                    
	            case 3:
	            	currentDecoder = atKvmSession.getDvc23Decoder();
	                break;
	            default:
	            	break;
            }

            if (currentDecoder != m_activeDecoder) {
                m_activeDecoder.setEnabled(false);
                m_activeDecoder = currentDecoder;
                m_activeDecoder.setEnabled(true);
            }

            if (!vm.isAutoDetectEndOfFrameEnabled()) {
	            // Determine if this is a BOF or EOF.
	            m_currentPacketIsBof = preRecordedPacket.getIsBOF();
	            m_currentPacketIsEof = preRecordedPacket.getIsEOF();
            }
            else {
            	m_firstBofSeen = true;
            }
                        
            m_currentFrameNum = 0;
            m_currentSequenceNum = 0;
            // The timestamp is taken only at BOF, so the frame-complete event fired after EOF
            // reports the frame's start time.
            if(((DvcDVRPacket) m_currentPacket).isBOF()) {
            	m_currentPacketTimestamp = ((DvcDVRPacket) m_currentPacket).getAbsoluteTime();
            }
            ((DvcDecoder) m_activeDecoder).setupForNewPacket(m_currentPacket, m_currentPacketIsBof, m_currentPacketIsEof);

            if (!m_firstBofSeen && !m_currentPacketIsBof) {
            	getNextPacket();
            	return;
            }
            if (m_currentPacketIsBof) {
    			m_firstBofSeen = true;
            }
		} else if (m_currentPacket instanceof RLEVideoMessage) {
			RLEVideoMessage rlePacket = (RLEVideoMessage) m_currentPacket;
            int packetType = rlePacket.getType();

            // Only these two type codes switch to the run-length decoder; any other RLE packet
            // goes to whichever decoder is active, and the cast below requires that to be an
            // RLEVideoDecoder.
            if (packetType == 34315 || packetType == 139) {
                ((AvspKvmSession) m_kvmSession).getRunLengthDecoder().setActive();
                m_activeDecoder = ((AvspKvmSession) m_kvmSession).getRunLengthDecoder();
            }

            if(m_currentPacket instanceof RLEDVRPacket) {
                if(((RLEDVRPacket) m_currentPacket).isBOF()) {
                	m_currentPacketTimestamp = ((RLEDVRPacket) m_currentPacket).getAbsoluteTime();
                }
            }
            else
            {
	        	m_currentPacketTimestamp = 0;
	        }

            if (!m_kvmSession.getVideoModel().isAutoDetectEndOfFrameEnabled()) {
	            // Determine if this is a BOF or EOF.
	            m_currentPacketIsBof = rlePacket.isBOF();
	            m_currentPacketIsEof = rlePacket.isEOF();
            }
            else {
            	m_firstBofSeen = true;
            }
                        
            m_currentFrameNum = 0;
            m_currentSequenceNum = 0;
            
            // RLE frames carry no checksum, so validation is turned off for the next call.
            m_rawDataChecksum = 0;
            ((RLEVideoDecoder) m_activeDecoder).setupForNewPacket(m_currentPacket, m_currentPacketIsBof, m_currentPacketIsEof);

            if (!m_firstBofSeen && !m_currentPacketIsBof) {
            	getNextPacket();
            	return;
            }
            if (m_currentPacketIsBof) {
    			m_firstBofSeen = true;
            }
		} else if (m_currentPacket instanceof JpegVideoCapturePacket) {
            // JPEG captures bypass BOF/EOF tracking: EOF is forced false, so the next call fires
            // no frame-complete event or checksum check, and each packet fully re-initializes the
            // decoder with its size, data and cursor.
            m_currentPacketTimestamp = 0;
            m_currentPacketIsEof = false;
            m_rawDataChecksum = 0;
            vm.setProperty("mode", "graphicsmode");
            ((AvspKvmSession) m_kvmSession).getTextModeDecoder().setMode(1);
            
            m_activeDecoder = ((AvspKvmSession) m_kvmSession).getASpeedDecoder();
            JpegVideoCapturePacket capPacket = (JpegVideoCapturePacket) m_currentPacket;
            
            ((JpegDecoder) m_activeDecoder).initialize(
                    capPacket.getWidth(), 
                    capPacket.getHeight(), 
                    capPacket.getCompressionMode(), 
                    capPacket.getYSelector(),
                    capPacket.getUVSelector(), 
                    capPacket.getVideoData(), 
                    capPacket.getVideoDataLength(), 
                    capPacket.getCursorIndex(), 
                    capPacket.getCursorX(), 
                    capPacket.getCursorY(),
                    capPacket.getCursorBitmapXOffset(), 
                    capPacket.getCursorBitmapYOffset(),
                    capPacket.isVideoFaulty());			
        } else if (m_currentPacket instanceof AspeedDVRPacket) {
            // Handled like live JPEG captures, except the timestamp is taken from the absolute
            // time of BOF packets.
            m_currentPacketIsEof = false;
            m_rawDataChecksum = 0;
            vm.setProperty("mode", "graphicsmode");
            ((AvspKvmSession) m_kvmSession).getTextModeDecoder().setMode(1);
            
            m_activeDecoder = ((AvspKvmSession) m_kvmSession).getASpeedDecoder();
            AspeedDVRPacket capPacket = (AspeedDVRPacket) m_currentPacket;
            JpegDecoder jpegDecoder = ((JpegDecoder) m_activeDecoder);
            if(((AspeedDVRPacket) m_currentPacket).isBOF()) {
            	m_currentPacketTimestamp = ((AspeedDVRPacket) m_currentPacket).getAbsoluteTime();
            }
            
            jpegDecoder.initialize(
                    capPacket.getWidth(), 
                    capPacket.getHeight(), 
                    capPacket.getCompressionMode(), 
                    capPacket.getYSelector(),
                    capPacket.getUVSelector(), 
                    capPacket.getVideoData(), 
                    capPacket.getVideoDataLength(), 
                    capPacket.getCursorIndex(), 
                    capPacket.getCursorX(), 
                    capPacket.getCursorY(),
                    capPacket.getCursorBitmapXOffset(), 
                    capPacket.getCursorBitmapYOffset(),
                    capPacket.isVideoFaulty());			
        }
        else {
        	// Unrecognized packets leave the active decoder and the flags unchanged but are still
        	// announced below.
        	System.out.println("Not supported decoder message");
        }

        fireNewPacketReceived();
    }
    
    /**
     * Computes a checksum of the model's current screen in the form that matches the active
     * decoder, then compares its low 16 bits with the value carried by the EOF packet.
     */
    protected void validateDecodedData() {
    	VideoModel model = m_kvmSession.getVideoModel();
    	int calculatedChecksum = 0;
    	
    	if(m_activeDecoder == ((AvspKvmSession) m_kvmSession).getDvc15Decoder()) {
    		// 15 bpp: red/green/blue masks and shifts
    		calculatedChecksum = model.calculateChecksum(0xFF0000, 0x00FF00, 0x0000FF, 9, 6, 3);
    	} else {
    		// Any other active decoder is checked through the colour-table checksum, using the
    		// reverse lookup table of DvcIndexColorModel.
    		calculatedChecksum = model.calcualteColorTableChecksum(DvcIndexColorModel.getReverseColorLookupTable());
    	}
    	
    	// Only the low 16 bits are compared, e.g. a computed 0x12345 becomes 0x2345 before it is
    	// matched against the expected value.
    	calculatedChecksum &= 0xFFFF;
    	
    	if (calculatedChecksum != m_rawDataChecksum) {
    		checksumFailed(m_rawDataChecksum, calculatedChecksum);
    	}
    }

	/**
	 * Always logs the mismatch. A screen refresh is requested only when the session property
	 * referenceScreenOnChecksumError is Boolean true, and a failed request is logged, not
	 * rethrown.
	 */
	protected void checksumFailed(int expectedChecksum, int calculatedChecksum) {
		Trace.logInfo(TRACE_CONTEXT, "Checksum failed: expected (" + expectedChecksum + ") and got (" + calculatedChecksum + ").");
		Object ref = m_kvmSession.getProperty("referenceScreenOnChecksumError");
		if (ref != null && ref instanceof Boolean && ((Boolean) ref).booleanValue() == true) {
			try {
				m_kvmSession.requestScreenRefresh();
			}
			catch(IOException ioException) {
				Trace.logError(TRACE_CONTEXT, " Reference screen request failed.");
				return;
			}
		}
	}	
}

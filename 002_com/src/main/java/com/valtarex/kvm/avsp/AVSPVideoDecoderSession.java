/*
 * Chooses and prepares a decoder for each incoming video packet by its class and numeric type
 * code, and checks a finished frame against the packet's checksum. getNextPacket first closes out
 * the outgoing packet. If that packet ended a frame, it fires the frame-complete event and runs
 * the checksum check. It then lets the superclass load the next packet into m_currentPacket and
 * sets m_activeDecoder and the begin/end-of-frame flags. m_firstBofSeen is shared across calls:
 * DVC and run-length packets that arrive before any begin-of-frame are set up on their decoder but
 * then skipped. Mode properties on the video model and the session record switches between text
 * and graphics mode.
 */
package com.valtarex.kvm.avsp;

import com.valtarex.kvm.aspeed.jpg.ASpeedDecoder;
import com.valtarex.kvm.avsp.message.ASpeedJPEGVideoPacket;
import com.valtarex.kvm.avsp.message.AVSPVideoPacket;
import com.valtarex.kvm.avsp.message.RLEVideoMessage;
import com.valtarex.kvm.avsp.message.TextModeVideoMessage;
import com.valtarex.kvm.base.DefaultVideoDecoderSession;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.VideoDecoder;
import com.valtarex.kvm.base.VideoModel;
import com.valtarex.kvm.dvc7.DvcDecoder;
import com.valtarex.kvm.dvc7.DvcIndexColorModel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class AVSPVideoDecoderSession extends DefaultVideoDecoderSession
{
    public static final int GAMMA_PACKET_FORMAT = 2;
    public static final int DEFAULT_PACKET_FORMAT = 1;

    /**
     * Stays false until a begin-of-frame packet arrives, or until a DVC or run-length packet
     * arrives with end-of-frame auto-detection on; nothing here resets it to false.
     */
    protected boolean m_firstBofSeen = false;
    protected int m_currentSequenceNum = 0;
    protected int m_currentFrameNum = 0;
    /**
     * Both flags come from every text packet, and from DVC and run-length packets only when
     * auto-detection is off; otherwise they keep their earlier values, which start as false.
     */
    protected boolean m_currentPacketIsBof;
    protected boolean m_currentPacketIsEof;
    /**
     * Expected 16-bit checksum of the finished frame; it is nonzero only after a DVC end-of-frame
     * packet, and 0 means the next call runs no validation.
     */
    protected int m_rawDataChecksum;

    //for dvc hex dump
    protected int m_dumpFrameNumber;
    protected PrintWriter m_dvcHexDump;
    protected FileOutputStream m_dvcBinDump;

    /**
     * Constructor
     */
    public AVSPVideoDecoderSession(KvmSession kvmSession)
    {
        super(kvmSession);

        //for dvc hex dump
        // try to get Integer from parameter to determine which frame to dump
        String stmp = System.getProperty("dumpFrame");

        // -1 for no param, otherwise number of the image to dump
        try
        {
            // Stays -1 when dumpFrame is unset; a value that fails to parse is only logged.
            if (stmp == null)
                m_dumpFrameNumber = -1;
            else
                m_dumpFrameNumber = Integer.parseInt(stmp.trim());
        }
        catch (NumberFormatException nfe)
        {
            kvmSession.getDebugLog().println("Cannot perform frame hex dump.  Unable to parse integer value from the parameter " + stmp);
        }
    }

    public AVSPVideoDecoderSession(AvspKvmSession kvmSession, VideoDecoder videoDecoder)
    {
        // This constructor does not read the dumpFrame property.
        super(kvmSession, videoDecoder);
    }

    /**
     * Fetches the next packet and selects the decoder matching its type.
     */
    public void getNextPacket()
    {
        // Runs before the superclass replaces m_currentPacket, so the EOF flag, the checksum and
        // m_activeDecoder still describe the packet just processed.
        if (m_currentPacket != null)
        {
            if (m_currentPacketIsEof)
            {
                m_kvmSession.getVideoModel().fireFrameCompleteAction();

                if (m_rawDataChecksum != 0)
                {
                    validateDecodedData();
                }
            }
        }

        super.getNextPacket();

        if (m_currentPacket instanceof AVSPVideoPacket)
        {
            // Read before it is overwritten so that a text-to-graphics switch can be reported
            // further down.
            String mode = (String) m_kvmSession.getVideoModel().getProperty("mode", "");

            m_kvmSession.getVideoModel().setProperty("mode", "graphicsmode");
            // switch text mode decoder to graphics
            ((AvspKvmSession) m_kvmSession).getTextModeDecoder().setMode(1);

            AVSPVideoPacket p = (AVSPVideoPacket)m_currentPacket;

            int pktType = p.getType();
            // Two codes select each DVC decoder; a type matching none of them leaves
            // m_activeDecoder as it was.
            switch (pktType)
            {
                case 130:
                case 34306:
                    m_activeDecoder = ((AvspKvmSession)m_kvmSession).getDvc7Decoder();
                    break;

                case 129:
                case 34305:
                    m_activeDecoder = ((AvspKvmSession)m_kvmSession).getDvc15Decoder();
                    break;

                case 131:
                case 34307:
                    m_activeDecoder = ((AvspKvmSession)m_kvmSession).getDvc7GrayDecoder();
                    break;
            }

            // With auto-detection on, the packet's own BOF/EOF bits are ignored and the stream
            // counts as already past its first frame start.
            if (!m_kvmSession.getVideoModel().isAutoDetectEndOfFrameEnabled())
            {
                m_currentPacketIsBof = p.getIsBOF();
                m_currentPacketIsEof = p.getIsEOF();
            }
            else
            {
                m_firstBofSeen = true;
            }

            m_currentFrameNum = 0;
            m_currentSequenceNum = 0;
            // The checksum is captured only from an end-of-frame packet; a mid-frame packet leaves
            // it 0, so no check follows.
            m_rawDataChecksum = m_currentPacketIsEof ? p.getRawDataChecksum() : 0;

            ((DvcDecoder)m_activeDecoder).setupForNewPacket(m_currentPacket, m_currentPacketIsBof, m_currentPacketIsEof);

            // don't process this packet since it is the middle of a frame
            if ((m_firstBofSeen || m_currentPacketIsBof) == false)
            {
                // The nested call first runs the end-of-frame handling above for this skipped
                // packet, then loads the following one and fires its event; returning keeps
                // fireNewPacketReceived from firing twice, and each skipped packet adds a stack
                // frame.
                getNextPacket();
                return;
            }
            else if (m_currentPacketIsBof)
            {
                m_firstBofSeen = true;
            }

            // if the video mode switches to grpahics, we need to set the mode flag
            // so the application can complete decoder setup
            if (mode != null && mode.equals("textmode"))
            {
                m_kvmSession.setProperty("videoModeChanged", "graphics");
            }
        }
        else if (m_currentPacket instanceof RLEVideoMessage)
        {
            String mode = (String) m_kvmSession.getVideoModel().getProperty("mode", "");

            m_kvmSession.getVideoModel().setProperty("mode", "graphicsmode");

            RLEVideoMessage p = (RLEVideoMessage)m_currentPacket;

            int pktType = p.getType();
            switch (pktType)
            {
                // The run-length decoder is activated only for these two codes.
                case 139:
                case 34315:
                {
                    ((AvspKvmSession)m_kvmSession).getRunLengthDecoder().setActive();
                    m_activeDecoder = ((AvspKvmSession)m_kvmSession).getRunLengthDecoder();
                    break;
                }
            }

            if (!m_kvmSession.getVideoModel().isAutoDetectEndOfFrameEnabled())
            {
                m_currentPacketIsBof = p.isBOF();
                m_currentPacketIsEof = p.isEOF();
            }
            else
            {
                m_firstBofSeen = true;
            }

            m_currentFrameNum = 0;
            m_currentSequenceNum = 0;
            // Run-length frames are never checksum-validated.
            m_rawDataChecksum = 0;

            // Any other RLE type code would leave a DVC decoder active, so the run-length decoder
            // is forced here before the cast below.
            if (!(m_activeDecoder instanceof RLEVideoDecoder))
            {
                m_activeDecoder = ((AvspKvmSession)m_kvmSession).getRunLengthDecoder();
            }
            
            ((RLEVideoDecoder)m_activeDecoder).setupForNewPacket(m_currentPacket, m_currentPacketIsBof, m_currentPacketIsEof);

            // don't process this packet since it is the middle of a frame
            if ((m_firstBofSeen || m_currentPacketIsBof) == false)
            {
                getNextPacket();
                return;
            }
            else if (m_currentPacketIsBof)
            {
                m_firstBofSeen = true;
            }
        }
        else if (m_currentPacket instanceof ASpeedJPEGVideoPacket)
        {
            // Clearing EOF and the checksum means the next call fires no frame-complete event and
            // runs no validation for JPEG packets; BOF state is left untouched.
            m_currentPacketIsEof = false;
            m_rawDataChecksum = 0;
            m_kvmSession.getVideoModel().setProperty("mode", "graphicsmode");
            // switch text mode decoder to graphics
            ((AvspKvmSession) m_kvmSession).getTextModeDecoder().setMode(1);

            m_activeDecoder = ((AvspKvmSession) m_kvmSession).getASpeedDecoder();

            ASpeedJPEGVideoPacket jpgPkt = (ASpeedJPEGVideoPacket) m_currentPacket;

            ((ASpeedDecoder) m_activeDecoder).initialize(jpgPkt.getWidth(), jpgPkt.getHeight(),
                                jpgPkt.getVideoData(), jpgPkt.getVideoDataLength());
        }
        else if (m_currentPacket instanceof TextModeVideoMessage)
        {
            m_rawDataChecksum = 0;
            // Reset on every text packet and set back to true only when this packet switches the
            // model into text mode.
            m_kvmSession.getVideoModel().setProperty("modechanged", falseB);

            String mode = (String) m_kvmSession.getVideoModel().getProperty("mode", null);
            // A missing mode counts as non-text, so the first text packet always reports a switch.
            if (mode == null || !mode.equalsIgnoreCase("textmode"))
            {
                m_kvmSession.getVideoModel().setProperty("mode", "textmode");
                m_kvmSession.getVideoModel().setProperty("modechanged", trueB);

                // if the video mode switches to text, we need to set the mode flag
                // so the application can complete decoder setup
                m_kvmSession.setProperty("videoModeChanged", "text");

                // switch text mode decoder to text
                ((AvspKvmSession) m_kvmSession).getTextModeDecoder().setMode(2);
            }

            m_activeDecoder = ((AvspKvmSession) m_kvmSession).getTextModeDecoder();

            TextModeVideoMessage textMsg = (TextModeVideoMessage) m_currentPacket;

            // Text packets are decoded even before the first begin-of-frame; they only record that
            // one has been seen.
            if (m_firstBofSeen == false && textMsg.isBOF())
            {
                    m_firstBofSeen = true;
            }

            m_currentPacketIsBof = textMsg.isBOF();
            m_currentPacketIsEof = textMsg.isEOF();
        }

        // Runs for every packet that reaches this point, including classes that no branch above
        // matches.
        fireNewPacketReceived();
    }

    /**
     * Validates the decoded data based on the checksum in the packet
     */
    protected void validateDecodedData()
    {
        // Called before the next packet is loaded, so m_activeDecoder is still the decoder that
        // produced the frame.
        VideoModel vm = m_kvmSession.getVideoModel();
        int checksumCalculated = 0;

        // The DVC15 decoder's output is checked through calculateChecksum with three byte masks;
        // every other decoder is checked through a checksum over the reverse color lookup table.
        if (m_activeDecoder == ((AvspKvmSession)m_kvmSession).getDvc15Decoder())
        {
            checksumCalculated = vm.calculateChecksum(0x00FF0000, 0x0000FF00, 0x000000FF,
                    9, 6, 3);
        }
        else
        {
            checksumCalculated = vm.calcualteColorTableChecksum(DvcIndexColorModel.getReverseColorLookupTable());
        }

        // Only the low 16 bits are compared, e.g. a computed 0x0001ABCD is matched against 0xABCD.
        checksumCalculated &= 0x0000FFFF;

        if (checksumCalculated != m_rawDataChecksum)
        {
            checksumFailed(m_rawDataChecksum, checksumCalculated);
        }
    }

    /**
     * Logs the checksum mismatch and requests a screen refresh if configured to.
     */
    protected void checksumFailed(int expectedChecksum, int calculatedChecksum)
    {
        m_kvmSession.getDebugLog().println("Decoder", "Error: Checksum failed: expected (" + expectedChecksum + ") and got (" + calculatedChecksum + ").");

        // A refresh is requested only when this session property is Boolean true; a missing or
        // non-Boolean value means the mismatch is just logged.
        Object prop = m_kvmSession.getProperty("referenceScreenOnChecksumError");
        if (prop != null && prop instanceof Boolean && ((Boolean) prop).booleanValue())
        {
            try
            {
                m_kvmSession.requestScreenRefresh();
            }
            catch (IOException ioE)
            {
                // A failed refresh request is logged and not rethrown, so decoding carries on.
                m_kvmSession.getDebugLog().println(" Reference screen request failed.");
            }
        }
    }
}

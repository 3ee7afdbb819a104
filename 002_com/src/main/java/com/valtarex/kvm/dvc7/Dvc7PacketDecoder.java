package com.valtarex.kvm.dvc7;

import com.valtarex.kvm.base.PacketDecoder;
import com.valtarex.kvm.base.VideoDataListener;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.VideoModel;
import com.valtarex.kvm.base.VideoPacket;

import java.io.IOException;

/**
 * This class decodes DVC 7 video packets into colored pixels in the VideoModel.
 */
public class Dvc7PacketDecoder extends PacketDecoder implements VideoDataListener, DvcPacketDecoder
{
    // The base command values
    private static final byte NC = (byte)0x00; // No Change Command
    private static final byte CA = (byte)0x40; // Copy Above Command
    private static final byte CL = (byte)0x20; // Copy Left Command
    private static final byte MS = (byte)0x60; // Make Spans Command
    private static final byte MP = (byte)0x80; // Make Pixel Command
    private static final byte EF = (byte)0x70; // End Hextile Command
    private static final byte CMD_MASK = (byte)0xE0; // Command Mask

    /**
     * Packets are advanced through this field, while the current packet is read through
     * m_videoDecoderSession.
     */
    protected VideoDecoderSession m_decoderSession;
    
    // Repeat Count Mask
    private static final byte RC_MASK = (byte)0x1F;
    
    // Repeat Count size in bits
    private static final byte RC_SIZE = 5;

    /**
     * Contains the current DVC video packet, to avoid retrieving it from the VideoDecoderSession.
     */
    DVCVideoPacket m_currentDVCPacket;
    
    /**
     * Scratch buffers reused by every MS command: 4 pixels for the base command and 7 for each
     * extension byte.
     */
    byte [] m_msData = new byte[4];
    
    byte [] m_mseData = new byte[7];
    
    /**
     * Allows commands to continue into the next packet.
     */
    private boolean dvcType4 = true;

    /**
     * Creates a decoder with a new Dvc7VideoModel.
     * 
     * @see #Dvc7PacketDecoder(VideoModel)
     */
    public Dvc7PacketDecoder()
    {
        this(new Dvc7VideoModel());
    }

    /**
     * @param model the video model receiving the decoded pixels
     */
    public Dvc7PacketDecoder(VideoModel model)
    {
        m_model = model;
        // Registered as a listener so the model can notify this decoder.
        m_model.addListener(this);
    }

    public void setVideoDecoderSession(VideoDecoderSession decoderSession)
    {
        m_decoderSession = decoderSession;
    }

    /**
     * @see com.valtarex.kvm.base.PacketDecoder#nextStep()
     */
    public int nextStep() throws IOException
    {
        // The cast fails with ClassCastException if the current packet is not a DVCVideoPacket.
        m_currentDVCPacket = (DVCVideoPacket)m_videoDecoderSession.getCurrentVideoPacket();

        // checks if we need to fetch a new packet
        if(m_packetData == null || m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
        {
            m_decoderSession.getNextPacket();
            m_currentDVCPacket = (DVCVideoPacket)m_videoDecoderSession.getCurrentVideoPacket();
        }

        // checks if we reached the end of the video packets. If so, we bail
        if(m_packetData == null)
        {
            // -1 tells the caller that no packet data is available after the fetch.
            return -1;
        }

        // checks if we have a start-of-frame packet pending
        if(m_startOfFramePending)
        {
            // initialize the decoder for a new frame
            prepareToProcessNewFrame();

            m_startOfFramePending = false;
        }

        // Reloaded because the fetch above may have replaced the packet.
        m_packetData = m_currentDVCPacket.getVideoData();

        // throws if we've read past the length of this packet,
        // meaning we exhausted this packet before finishing a command
        if(m_bytesRead > m_currentDVCPacket.getVideoDataLength())
        {
            throw new IOException("Index out of bounds: " + m_bytesRead + " > " + m_currentDVCPacket.getVideoDataLength());
        }

        // increment m_bytesRead and m_byteCount and gets the current byte
        byte command = m_packetData[m_bytesRead++];
        m_byteCount++;

        // The top three bits choose the command; the cast back to byte is needed because CMD_MASK
        // is a negative byte and the cases are byte constants.
        switch((byte)(command & CMD_MASK))
        {
            case CA:
                processCACommand(command);
                break;
            case CL:
                processCLCommand(command);
                break;
            case MS:
                processMSCommand(command);
                break;
            case NC:
                processNCCommand(command);
                break;
            default:
                // checks if command starts with 1 bit, which means it's an MP command
                if((command & MP) != 0)
                {
                    processMPCommand(command);
                }
        }

        m_stepCount++;

        // it's possible for a small frame packet to contain all frame data,
        // so we need to check if a start-of-frame is pending for the
        // _next_ packet
        if(m_startOfFramePending)
        {
            // initialize the decoder for a new frame
            prepareToProcessNewFrame();

            m_startOfFramePending = false;
        }

        // return -2 to indicate no errors in processing (but not at END of frame).
        return -2;
    }

    /**
     * Processes an MP command
     * 
     * @param command byte containing the MP command
     */
    void processMPCommand(int command)
    {
        byte color = (byte)(command & 0x7f);

        // set pixel
        m_model.setPixel(color);
        m_pixelCount++;
        m_framePixelCount++;

        if(m_debugEnabled)
        {
            m_lastStepDescription = m_stepCount + ") Make Pixel (" + color + ")";
        }
    }

    /**
     * Processes a NC command
     * 
     * @param command byte containing the NC command
     */
    void processNCCommand(int command)
    {
        int runLength = getRunLength(command);

        m_pixelCount += runLength;
        m_framePixelCount += runLength;

        if(m_debugEnabled)
        {
            m_lastStepDescription = m_stepCount + ") No Change (length=" + runLength + ")";
        }

        // move forward in the framebuffer by the runlength
        m_model.setPointerIndex(m_model.getPointerIndex() + runLength);
    }

    /**
     * Processes a CA command
     * 
     * @param command byte containing the CA command
     */
    void processCACommand(int command)
    {
        int runLength = getRunLength(command);

        // checks if we are far enough (down) in the framebuffer to have
        // something to copy from
        int aboveIndex = m_model.getPointerIndex() - m_model.getPixelArrayWidth();
        // On the first row there is nothing above, so the copy is skipped but the counters still
        // advance.
        if(aboveIndex >= 0)
        {
            m_model.copyPixels(aboveIndex, runLength);
        }

        m_pixelCount += runLength;
        m_framePixelCount += runLength;

        if(m_debugEnabled)
        {
            m_lastStepDescription = m_stepCount + ") Copy Above (length=" + runLength + ")";
        }
    }

    /**
     * Processes a CL command
     * 
     * @param command byte containing the CL command
     */
    void processCLCommand(int command)
    {
        int runLength = getRunLength(command);

        m_pixelCount += runLength;
        m_framePixelCount += runLength;

        if(m_debugEnabled)
        {
            m_lastStepDescription = m_stepCount + ") Copy Left (length=" + runLength + ")";
        }

        // takes the pixel just before the pointer index if we can
        int leftIndex = m_model.getPointerIndex() - 1;
        // At the first pixel there is nothing to the left, so color 0 is used.
        byte pixel = leftIndex < 0 ? 0 : (byte)m_model.getPixelAt(leftIndex);

        // fill pixels starting at the pointer index
        m_model.fillPixels(pixel, runLength);
    }

    /**
     * Processes a MS command
     * 
     * @param command byte containing the MS command
     */
    void processMSCommand(int command)
    {
        // get all four pixels at once
        byte previous = (byte)m_model.getPixelAt(m_model.getPointerIndex() - 1);
        byte newOne = previous;

        // finds a different color from previous, going backwards from the
        // pointer index
        for(int i = (m_model.getPointerIndex() - 1) < m_model.getDataLength() ? (m_model.getPointerIndex() - 1)
                : m_model.getDataLength(); i > 0; i--)
        {
            if(((byte)m_model.getPixelAt(i)) != previous)
            {
                newOne = (byte)m_model.getPixelAt(i);
                break;
            }
        }


        // switch colors in all four pixels
        m_msData[0] = (command & 0x08) != 0 ? newOne : previous;
        m_msData[1] = (command & 0x04) != 0 ? newOne : previous;
        m_msData[2] = (command & 0x02) != 0 ? newOne : previous;
        m_msData[3] = (command & 0x01) != 0 ? newOne : previous;

        // make 4 pixels at once
        m_model.setPixel(m_msData);
        m_pixelCount += 4;
        m_framePixelCount += 4;

        // checks if we have an extended command
        if((command & 0x10) != 0)
        {
            int runLength = 0;

            byte mseCommand;
            do
            {
                // Extension bytes continue into the next packet only when carry-over is allowed
                // and this is not the frame's last packet.
                if(m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
                {
                    // we do not allow continuation of packets when this guy gets here
                    if(!dvcType4 || m_currentDVCPacket.getIsEOF())
                    {
                        break;
                    }

                    // continue the command in the next packet
                    m_decoderSession.getNextPacket();
                }

                // increment m_bytesRead and gets the next byte
                mseCommand = m_packetData[m_bytesRead++];

                // switch colors in all seven pixels
                m_mseData[0] = (mseCommand & 0x40) != 0 ? newOne : previous;
                m_mseData[1] = (mseCommand & 0x20) != 0 ? newOne : previous;
                m_mseData[2] = (mseCommand & 0x10) != 0 ? newOne : previous;
                m_mseData[3] = (mseCommand & 0x08) != 0 ? newOne : previous;
                m_mseData[4] = (mseCommand & 0x04) != 0 ? newOne : previous;
                m_mseData[5] = (mseCommand & 0x02) != 0 ? newOne : previous;
                m_mseData[6] = (mseCommand & 0x01) != 0 ? newOne : previous;

                // make 7 pixels at once
                m_model.setPixel(m_mseData);
                m_pixelCount += 7;
                m_framePixelCount += 7;

                runLength += 7;
            }
            while((mseCommand & 0x80) != 0);

            // Set even when debugging is off, unlike the plain MS case.
            m_lastStepDescription = m_stepCount + ") MS (length=" + (runLength + 4) + ")";
        }
        else
        {
            if(m_debugEnabled)
            {
                m_lastStepDescription = m_stepCount + ") MS (length=" + 4 + ")";
            }
        }
    }

    /**
     * Reads the run-length of the command.
     * 
     * @param command the command byte we want to read the run-length for
     * @return the run-length
     */
    int getRunLength(int command)
    {
        // get the command without it extra bits
        byte cmd = (byte)(command & ~RC_MASK);

        // read the first five runLength bits
        int runLength = (command & RC_MASK);

        // Counts the 5-bit groups read so far; at most 4 extra bytes fit before it reaches
        // RC_SIZE, so the run length is at most 25 bits.
        int multiplier = 1;

        // check if next byte is not past the current packet
        if(m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
        {
            // no more data in the last packet of the frame
            if(m_currentDVCPacket.getIsEOF())
            {
                // At the end of the frame's last packet, only the first byte's count is used.
                return runLength + 2;
            }

            m_decoderSession.getNextPacket();
        }

        while(multiplier < RC_SIZE)
        {
            // get next byte
            byte nextCommand = m_packetData[m_bytesRead];

            // check if the next byte is a repeat command of the same type
            if(((byte)(nextCommand & CMD_MASK)) != cmd)
            {
                // not the same type of command, so we stop
                break;
            }

            // extract actual count from the command byte and add the
            // proper number of bits to it
            int value = nextCommand & RC_MASK;
            // Each extra byte fills the next 5 bits: 0x03 then 0x01 gives 3 | 1 << 5 = 35,
            // returned as 37.
            value = value << (multiplier * RC_SIZE);

            // increment next byte index (not needed before)
            m_bytesRead++;
            m_byteCount++;

            runLength |= value;
            multiplier++;

            // If we exhaust the packet and we don't expect a new packet
            // then we stop reading.
            if(m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
            {
                if(!dvcType4 || m_currentDVCPacket.getIsEOF())
                {
                    break;
                }

                m_decoderSession.getNextPacket();
            }
        }

        // add 2 to count
        runLength += 2;

        return runLength;
    }

    /**
     * Only the flag is kept; frame setup happens in nextStep before the next byte is decoded.
     */
    public void setupForNewPacket(VideoPacket packet, boolean startOfFramePending, boolean debug)
    {
        // store the start-of-frame packet pending flag
        m_startOfFramePending = startOfFramePending;
    }

    public int getBytesPerPixel()
    {
        return 1;
    }
}

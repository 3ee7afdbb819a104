package com.valtarex.kvm.decoder.dvc;

import com.valtarex.base.kvm.video.IntegerBasedVideoModel;
import com.valtarex.base.kvm.video.VideoDataListener;
import com.valtarex.base.kvm.video.VideoModel;
import com.valtarex.kvm.decoder.PacketDecoder;
import com.valtarex.packet.kvm.VideoPacket;

import java.io.IOException;

/**
 * The DvcDecoder handles processing of a video packet to the display in a step
 * wise fashion.
 */
public abstract class DvcDecoder extends PacketDecoder implements VideoDataListener {
    /** trace context name. */
    private static final String TRACE_CONTEXT = "DvcDecoder";

    /** This boolean determines whether the last two colors are saved for easy fill colors. */
    private static final boolean TRACK_LAST_TWO_COLORS = false;

    // /////////////////////// commands ////////////////////////////////////

    /** No Change command. */
    protected static final byte NC = (byte)0x00;

    /** Copy Above command. */
    protected static final byte CA = (byte)0x40;

    /** Copy Left command. */
    protected static final byte CL = (byte)0x20;

    /** Multiple Solids command. */
    protected static final byte MS = (byte)0x60;

    /** MP command. */
    protected static final byte MP = (byte)0x80;

    /** Mask for the command bits. */
    protected static final byte CMD_MASK = (byte)0xE0;

    // /////////////////////////// count values ////////////////////////////

    /** Mask for the run count bits. */
    protected static final byte RC_MASK = (byte)0x1F;

    /** number of bits in the run count segment. */
    protected static final byte RC_SIZE = (byte)5;

    // /////////////////////////// variables ///////////////////////////////

    /** Pixels of the four pixel multiple solids pattern. */
    int[] m_msData = new int[4];

    /** Pixels of each seven pixel multiple solids extension. */
    int[] m_mseData = new int[7];

    /** The color map table. */
    protected int[] m_colorMap;

    /** True for DVC type 4 packets. */
    protected boolean m_dvcType4 = true;

    /** This byte value for any pixels that are to be "cleared" in the image. */
    protected byte m_clearColor = (byte)0;

    /** The last pixel color. */
    protected int m_lastColor;

    /** The second to last pixel color. */
    protected int m_secondToLastColor;

    /** Handles the case where the last two pixels are not found. */
    protected boolean m_lastTwoPixelsFound = false;

    /** The DVC packet currently being decoded. */
    protected DVCVideoPacket m_currentDVCPacket;

    /** enables usage of the decoder. */
    protected boolean m_enabled = false;

    // //////////////////////// public ////////////////////////////////////

    /**
     * Allows decoder to be turned off during paints.
     * 
     * @param enabled
     *            the enabled flag.
     */
    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    /**
     * Sets the video model that this media player will use. Overridden so that
     * we can cast the video model to an IntegerBasedVideoModel.
     * 
     * @param videoModel
     *            the video model to use.
     */
    public void setVideoModel(VideoModel videoModel) {
        m_model = (IntegerBasedVideoModel)videoModel;
        m_model.addListener(this);
    }

    /**
     * Method to obtain access to the color map.
     * 
     * @return returns success if a color map exists otherwise false.
     */
    public boolean hasColorMap() {
        return m_colorMap != null;
    }

    /**
     * Method to obtain the color map length. This is useful to allow sub-class
     * access to the length of the color map.
     * 
     * @return the length of the color map.
     */
    public int getColorMapLength() {
        return m_colorMap.length;
    }

    /**
     * Method to lookup the associated pixel from an index.
     * 
     * @param index
     *            the index in the color map.
     * @return pixel the value of the pixel at the index in the color map table.
     */
    public int lookupPixel(int index) {
        int pixel = 0;

        if (index >= 0 && index < m_colorMap.length) {
            pixel = m_colorMap[index];
        }

        return pixel;
    }

    /**
     * Method to lookup the index of the entry in the colortable.
     * 
     * @param color
     *            The color for which the colortable index must be found.
     * @return index Index of the color in colortable.
     */
    public int lookupColorIndex(int color) {
        int index = -1;
        short[] indexArray = DvcIndexColorModel.getReverseColorLookupTable();

        if (color < indexArray.length) {
            index = (int)indexArray[color & 0x00FFFFFF];
        }

        return index;
    }

    /**
     * Sub-classes that have color maps will need to be able to use the method
     * for adding a color to the color map. This method allows that access to
     * the color map. Note: the sub-class must insure that the color map is not
     * null and the index is within range of the array bounds.
     * 
     * @param index
     *            the color map index at which it is to be stored.
     * @param color
     *            the color value to be stored at the index in the colormap.
     */
    public void setColorMapColor(int index, int color) {
        m_colorMap[index] = color;
    }

    /**
     * Implemented from PacketDecoder. This method will process pixel
     * data based on the command and run count in the packet data.
     * 
     * @throws IOException
     *             shouldn't be thrown but it is possible based on being sub
     *             classed.
     * @return the number of pixels drawn.
     * @see com.valtarex.kvm.decoder.PacketDecoder#nextStep
     */
    public int nextStep() throws IOException {
        int currentPixel = m_pixelCount;
        byte command = NC; // the command for the current chunk of data
        byte nextByte = 0; // the remaining bits of the byte that is returned
        // from the stream

        if (m_enabled) {
            if (m_model.getDataMode() != 1) {
                m_model.resetDataMode();
            }

            m_packetData = m_currentDVCPacket != null ? m_currentDVCPacket.getVideoData() : null;

            // A new packet is requested when none is loaded or every valid byte of the current one
            // has been read; the length check uses getVideoDataLength because the data array may
            // be longer than its valid contents.
            if ((m_packetData == null) || (m_bytesRead >= m_currentDVCPacket.getVideoDataLength())) {
                m_videoDecoderSession.getNextPacket();

                // If it is not a DVC Packet, exit immediately and let the mediaplayer determine
                // the next packet to handle
                if (!(m_videoDecoderSession.getCurrentVideoPacket() instanceof DVCVideoPacket)) {
                    return 0;
                }
            }

            // m_packetData was captured before getNextPacket, so a null here means no DVC packet
            // was loaded on entry; the step draws nothing and reports -1.
            if (m_packetData == null) {
                return -1;
            }

            // Frame preparation must run before the first byte of a packet that follows a frame
            // boundary, otherwise the pointer and counters would still refer to the previous
            // frame.
            if (m_startOfFramePending) {
                prepareToProcessNewFrame();
                m_startOfFramePending = false;
            }

            // Guards the read below against an index past the end of the array; the step then
            // reports zero pixels rather than throwing.
            if (m_bytesRead + 1 > m_packetData.length) {
                System.out.println("DvcDecoder.nextStep() Bytes Read 2 "
                        + "[" + (m_bytesRead + 1) + "] > Packet Data " + "[" + m_packetData.length + "] * * * * *");
                return 0;
            }

            // check status of enabled again before commencing handling of the
            // data.
            if (m_enabled) {
                nextByte = m_packetData[m_bytesRead++];
                m_byteCount++;

                // The top three bits select the command and the low five bits carry the first run
                // count segment, e.g. 0x45 is CA with a first segment of 5.
                command = (byte)(nextByte & CMD_MASK);

                switch (command) {
                    case NC: // NC command
                        processNCCommand(nextByte);
                        break;
                    case CA: // CA command
                        processCACommand(nextByte);
                        break;
                    case CL: // CL command
                        processCLCommand(nextByte);
                        break;
                    case MS: // MS command
                        processMSCommand(nextByte);
                        break;
                    default:
                        // Any byte with the top bit set is MP, whatever the next two bits hold;
                        // the 0x80 test covers 0x80 through 0xE0.
                        if ((nextByte & 0x80) != 0) {
                            processMPCommand(nextByte);
                        }
                }

                if (m_debugEnabled) {
                    System.out.println("DvcDecoder:nextStep():Completed: " + m_lastStepDescription
                            + " Next Pixel Location: "
                            + m_model.getPointerIndex());
                }

                m_stepCount++;

                // A run length read may pull in the next packet and raise m_startOfFramePending,
                // so the new frame is prepared as soon as this step ends.
                if (m_startOfFramePending) {
                    prepareToProcessNewFrame();
                    m_startOfFramePending = false;
                }
            }
            else {
                System.out.println("DvcDecoder: Skipping nextstep-1");
            }
        }
        else {
            System.out.println("DvcDecoder: Skipping nextstep");
        }

        // The return value is the number of pixels this step advanced, taken from the change in
        // m_pixelCount; it is 0 when decoding is disabled.
        return m_pixelCount - currentPixel;
    }

    /**
     * Abstract method for MP. This command must be implemented by the sub
     * class.
     * 
     * @param header
     *            the commands and the run count 1st segment.
     */
    abstract void processMPCommand(int header);

    /**
     * Method to process the copy NC command. No Changes are needed because the
     * last video frame will also remain valid for this frame.
     * 
     * @param header
     *            the commands and the run length
     */
    void processNCCommand(int header) {
        int size = getRunLength(header);

        m_pixelCount += size;
        m_framePixelCount += size;

        if (m_debugEnabled) {
            m_lastStepDescription = "" + m_stepCount
                    + ") No Change "
                    + "" + "(length=" + size + ")";
        }

        m_model.setPointerIndex(m_model.getPointerIndex() + size);
    }

    /**
     * Method to process the copy Above Command. The current object pointer
     * scaling needs to be considered for this parameters because of the pixel
     * size to data size ratio.
     * 
     * @param header
     *            the commands and the run length
     */
    void processCACommand(int header) {
        int from = 0;

        int size = getRunLength(header);

        // assume model is an IntegerBasedVideoModel
        from = m_model.getPointerIndex() - m_model.getPixelArrayWidth();

        m_pixelCount += size;
        m_framePixelCount += size;

        if (from >= 0) {
            m_model.copyPixels(from, size);
        }
        else {
            if (m_debugEnabled) {
                m_lastStepDescription = "" + m_stepCount
                        + ") Copy Above on first line ignored " + "" + "(length=" + size + ")";
            }
        }

        if (m_debugEnabled) {
            m_lastStepDescription = "" + m_stepCount
                    + ") Copy Above "
                    + "" + "(length=" + size + ")";

        }

    }

    /**
     * Method to process the copy left command. The color of the pixel left of
     * the pointer is used to fill the run.
     * 
     * @param header
     *            the commands and the run length
     */
    void processCLCommand(int header) {
        int pixelColor = 0;
        int currentLocation = 0;
        int color = 0;
        int size = getRunLength(header);

        m_pixelCount += size;
        m_framePixelCount += size;

        if (m_debugEnabled) {
            m_lastStepDescription = "" + m_stepCount
                    + ") Copy Left "
                    + "" + "(length=" + size + ")";
        }

        currentLocation = m_model.getPointerIndex() - 1;

        // if at the 0 location use the 0 pixel color
        if (currentLocation >= 0) {
            // assume model is an IntegerBasedVideoModel
            color = m_model.getPixelAt(currentLocation);
        }

        pixelColor = color;

        m_model.fillPixels(pixelColor, size);
    }

    /**
     * Method to process the multiple solids command. The color left of the
     * pointer and the previous different color are used to build the pixel
     * pattern.
     * 
     * @param header
     *            the commands and the mask with MP flag
     */
    void processMSCommand(int header) {
        int currentLocation = 0;
        int color = 0;
        int topColor = 0;
        int totalLength = 4;
        int mse = 0;
        byte nextByte = (byte)0x00;

        // get the color at the current location
        currentLocation = m_model.getPointerIndex() - 1;

        // The pointer may sit past the end of the pixel data after a full frame, so the read
        // position is clamped to the last pixel.
        if (currentLocation >= m_model.getDataLength()) {
            currentLocation = m_model.getDataLength() - 1;
        }

        // if at the 0 location use the 0 pixel color
        if (currentLocation >= 0) {
            // assume model is an IntegerBasedVideoModel
            color = m_model.getPixelAt(currentLocation);
        }

        // find the previous color
        topColor = color;

        // Scans back from the left pixel for the nearest pixel of a different color; if every
        // earlier pixel matches, both pattern colors are the same.
        for (int i = currentLocation; i >= 0; i--) {
            int topPixel = m_model.getPixelAt(i);

            if (topPixel != color) {
                topColor = topPixel;
                break;
            }
        }

        // Determine the first 4 pixels. This is based off the header
        m_msData[0] = ((header & 0x08) != 0) ? topColor : color;
        m_msData[1] = ((header & 0x04) != 0) ? topColor : color;
        m_msData[2] = ((header & 0x02) != 0) ? topColor : color;
        m_msData[3] = ((header & 0x01) != 0) ? topColor : color;

        // set the pixel pattern (note: stored in the position after the
        // current pixel.
        m_model.setPixel(m_msData);

        m_pixelCount += 4;
        m_framePixelCount += 4;

        // check for next packet for the mse portion of the command.
        if ((header & 0x10) != 0) {
            // continue until a byte is found that does not have the mseFlag set
            while (true) {
                // On DVC type 4 an extension may continue in the next packet until EOF; reaching a
                // frame boundary ends the pattern, and a non-DVC packet abandons the command.
                if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength()) {
                    // If packet type 4 and the end of frame has not been reached, then need to
                    // get the next packet
                    if (m_dvcType4 && !m_currentDVCPacket.getIsEOF()) {
                        m_videoDecoderSession.getNextPacket();

                        // If it is not a DVC Packet, exit immediately and let the mediaplayer
                        // determine
                        // the next packet to handle
                        if (m_videoDecoderSession.getCurrentVideoPacket() instanceof DVCVideoPacket) {
                            if (m_startOfFramePending) {
                                break;
                            }
                        }
                        else {
                            return;
                        }
                    }
                    else {
                        break;
                    }
                }

                // Stops before reading past the valid data when the packet ran out without a next
                // one being loaded.
                if (!hasPacketByte()) {
                    break;
                }

                nextByte = m_packetData[m_bytesRead];
                m_bytesRead++;

                // Determine the next 7 pixels. This is based off the byte
                // value
                m_mseData[0] = ((nextByte & 0x40) != 0) ? topColor : color;
                m_mseData[1] = ((nextByte & 0x20) != 0) ? topColor : color;
                m_mseData[2] = ((nextByte & 0x10) != 0) ? topColor : color;
                m_mseData[3] = ((nextByte & 0x08) != 0) ? topColor : color;
                m_mseData[4] = ((nextByte & 0x04) != 0) ? topColor : color;
                m_mseData[5] = ((nextByte & 0x02) != 0) ? topColor : color;
                m_mseData[6] = ((nextByte & 0x01) != 0) ? topColor : color;

                m_pixelCount += 7;
                m_framePixelCount += 7;

                totalLength += 7;

                // set the pixels in the model.
                m_model.setPixel(m_mseData);

                // Mask the MSE bit to determine if bits are to continue to be
                // read
                mse = nextByte & 0x80;

                if (mse == 0) {
                    break;
                }
            }

            if (m_debugEnabled) {
                m_lastStepDescription = "" + m_stepCount
                        + ") MS " + "" + "(length=" + totalLength + ")";
            }
        }
        else {
            if (m_debugEnabled) {
                m_lastStepDescription = "" + m_stepCount
                        + ") MS " + "" + "(length=" + totalLength + ")";
            }
        }
    }

    /**
     * Method to determine the size coded in the remaining bits of the header
     * and of the following bytes that carry the same command.
     * 
     * @param header
     *            the command and the first segment of the run count.
     * @return the length of the line that needs to be filled.
     */
    int getRunLength(int header) {
        int size = 0;

        byte command = (byte)(header & CMD_MASK);

        byte nextByte = 0;
        int factor = 1;
        int currentRun = header & RC_MASK;

        size = currentRun;

        // With the current packet fully read, the next one is fetched unless this packet ends the
        // frame; a non-DVC packet makes the run length 0.
        if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength()) {
            if (!m_currentDVCPacket.getIsEOF()) {
                m_videoDecoderSession.getNextPacket();

                // If it is not a DVC Packet, exit immediately and let the mediaplayer
                // determine
                // the next packet to handle
                if (!(m_videoDecoderSession.getCurrentVideoPacket() instanceof DVCVideoPacket)) {
                    return 0;
                }
            }
            else {
                return size;
            }
        }

        // continue while there are still bytes that are relevant for
        // the length.
        while (factor < RC_SIZE) {
            if (!hasPacketByte()) {
                break;
            }

            nextByte = m_packetData[m_bytesRead];

            // A byte carrying another command is left unread for the next step, which ends the run
            // length.
            if ((byte)(nextByte & CMD_MASK) == command) {
                m_bytesRead++;
                m_byteCount++;
                currentRun = nextByte & RC_MASK;
                // Segments are little-endian groups of five bits, e.g. header 0x23 followed by
                // 0x22 gives 3 | (2 << 5) = 67.
                size = size | (currentRun << (RC_SIZE * factor));
                factor++;

                if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength()) {
                    // If packet type 4 and the end of frame has not been reached, then need to
                    // get the next packet
                    if (m_dvcType4 && !m_currentDVCPacket.getIsEOF()) {
                        m_videoDecoderSession.getNextPacket();

                        // If it is not a DVC Packet, exit immediately and let the mediaplayer
                        // determine
                        // the next packet to handle
                        if (m_videoDecoderSession.getCurrentVideoPacket() instanceof DVCVideoPacket) {
                            // A run cut off by a frame boundary is dropped with length 0, so
                            // nothing is drawn into the new frame.
                            if (m_startOfFramePending) {
                                return 0;
                            }
                        }
                        else {
                            return 0;
                        }
                    }
                    else {
                        break;
                    }
                }
            }
            else {
                break;
            }

        }

        return size;
    }

    /**
     * Determines whether another byte of the current packet is available.
     * 
     * @return true if the byte at the read position lies within the packet data.
     */
    private boolean hasPacketByte() {
        return m_packetData != null && m_currentDVCPacket != null
                && m_bytesRead >= 0
                && m_bytesRead < m_currentDVCPacket.getVideoDataLength()
                && m_bytesRead < m_packetData.length;
    }

    /**
     * Method called by media player when a new media packet is available.
     * 
     * @param packet
     *            the new media packet recently received by media player.
     * @param startOfFramePending
     *            true if the specified packet occurs immediately after the
     *            boundary between two frames. false if the packet can be
     *            decoded immediately.
     * @param markerAvail
     *            unused.
     */
    public void setupForNewPacket(VideoPacket packet, boolean startOfFramePending, boolean markerAvail) {
        // The cast throws ClassCastException if the packet is not a DVCVideoPacket.
        m_currentDVCPacket = (DVCVideoPacket)packet;

        m_packetData = packet.getVideoData();
        m_bytesRead = 0;
        m_startOfFramePending = startOfFramePending;

        // If model dimensions are not the same as the new packet, fix it now
        // IF the width and height are too large, then skip this frame

        if ((m_model.getPixelArrayWidth() != m_currentDVCPacket.getWidth())
                || (m_model.getPixelArrayHeight() != m_currentDVCPacket.getHeight())) {
            // Sizes are accepted only in the range 1 to 4096 in each dimension; outside it the
            // model keeps its previous size and the error is only printed.
            if ((m_currentDVCPacket.getWidth() > 0) && (m_currentDVCPacket.getWidth() <= 4096)
                    && (m_currentDVCPacket.getHeight() > 0) && (m_currentDVCPacket.getHeight() <= 4096)) {
                m_model.setVideoSize(m_currentDVCPacket.getWidth(), m_currentDVCPacket.getHeight());
            }
            else {
                String errorText =
                        "Bad video frame size: " + m_currentDVCPacket.getWidth() + " x "
                                + m_currentDVCPacket.getHeight();
                System.out.println(errorText);
            }
        }
    }

    /**
     * Method called by media player when a frame boundary is detected. Resets
     * the model pointer, which holds the current pixel index on the image
     * being drawn.
     */
    public void notifyFrameBoundaryDetected() {
        // Resets the pointer of the session's video model, which is not necessarily m_model.
        m_videoDecoderSession.getKVMSession().getVideoModel().setPointerIndex(0);
    }

    /**
     * DVC Packet processing.
     * 
     * @see com.valtarex.kvm.decoder.PacketDecoder#prepareToProcessNewFrame()
     */
    public void prepareToProcessNewFrame() {
        m_lastTwoPixelsFound = false;

        super.prepareToProcessNewFrame();
    }

    public void propertyChanged(String propertyName, Object oldValue, Object newValue) {
    }

    // //////////////////////// protected ////////////////////////////////////

    /**
     * Last two pixels search hook, empty in this class.
     */
    protected void updateLastTwoColorsForMP() {
    }

    /**
     * Method to determine the last two distinct colors inlucding the initial
     * pixel provided (pixelIndex).
     * 
     * @param pixelIndex
     *            the index into the model of the pixel that is to be considered
     *            one.
     * @param back
     *            the number of pixels back from the pixel provided pixelIndex.
     * @return always true.
     */
    boolean searchForLastTwoColors(int pixelIndex, int back) {
        int pixel = 0; // the second to last pixel
        int pixelOne = 0; // pixel at the index provided.
        int stop = 0; // iterates the number of pixels to search backwards
        int checkPixelIndex = 0; // pixelIndex - stop

        boolean found = false;

        // get the pixel at the index provided.
        pixelOne = m_model.getPixelAt(pixelIndex);

        // stop <= pixelIndex keeps checkPixelIndex from going negative.
        for (stop = 1; stop < back && stop <= pixelIndex; stop++) {
            checkPixelIndex = pixelIndex - stop;

            pixel = m_model.getPixelAt(checkPixelIndex);

            if (pixel != pixelOne) {
                // success found the pixel, determine the last two
                // colors.
                m_lastColor = pixelOne;
                m_secondToLastColor = pixel;
                m_lastTwoPixelsFound = true;

                found = true;
                break;
            }
        }

        if (!found) {
            if (!m_lastTwoPixelsFound) {
                for (int i = pixelIndex - back; i >= 0; i--) {
                    pixel = m_model.getPixelAt(i);

                    if (pixel != pixelOne) {
                        m_lastColor = pixelOne;
                        m_secondToLastColor = pixel;
                        m_lastTwoPixelsFound = true;
                        // assume a monocolor problem
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // get out right away, need to be able to process the device.
                    return true;
                }
            }
            else {
                // looking at the virtual pixels
                // determine if the last color is different
                if (m_lastColor != pixelOne) {
                    m_secondToLastColor = m_lastColor;
                    m_lastColor = pixelOne;
                }

                // Monocolor screen that has drifted, comparison is maintained
                found = true;
            }
        }

        return true;
    }

}

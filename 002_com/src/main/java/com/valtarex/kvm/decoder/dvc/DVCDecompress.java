package com.valtarex.kvm.decoder.dvc;

import com.valtarex.base.kvm.video.VideoModel;

/**
 * Decoder for DVC compressed video. The top 3 bits of each byte are the command, and the pixels go
 * to the VideoModel through its pointer index.
 */
public class DVCDecompress
{

    private static final byte DVC_CMD_MASK = (byte)0xe0; // upper 3 bits is
                                                         // command
    private static final byte DVC_REPEAT_MASK = (byte)0x1f; // Repeat is 5 bits
    private static final int DVC_REPEAT_SHFT = 5; // number of shift bits for
                                                  // each byte of repeat
    private static final byte DVC_CMD_NC = 0x00; // no change
    private static final byte DVC_CMD_CB = 0x20; // change background: repeat
                                                 // the previous color
    private static final byte DVC_CMD_CA = 0x40; // change above: color above
                                                 // followed by repeat count
    private static final byte DVC_CMD_MM = (byte)0x60; // mixed mode
    private static final int DVC_COLOR = 0x7f; // Supports up to 128 default
                                               // colors
    private static final int DVC_MM_MASK_SIZE = 4;
    private static final int DVC_MM_MASK_SHFT = 4;
    private static final int DVC_MM_EXTEND = 0x10; // mask to determine a
                                                   // Mixed mode extension
    private static final int DVC_MM_MASK_EXTEND_SIZE = 7;
    private static final int DVC_MM_MASK_EXTEND_SHFT = 1;
    private static final int DVC_MM_EXTEND_EXTEND = 0x80; // mask to check for
                                                          // MM extension of MM
                                                          // command

    // Index color type
    int[] m_colorMap = null;
    boolean colorDisplay = false;
    protected VideoModel dvcVideoModel = null; // video model the pixels are
                                               // written to

    int horizRes = 0;
    int vertRes = 0;
    int colorDepth = 0;
    int totalSize = 0; // horizRes * vertRes

    int nextToLastColor;
    int lastColor;
    boolean tempbool = false;

    public DVCDecompress()
    {

        new DvcIndexColorModel();
        int[] colorLookupTable = DvcIndexColorModel.getColorLookupTable();
        // The lookup table is copied so that changes to m_colorMap can't alter the shared table.
        m_colorMap = new int[colorLookupTable.length];
        System.arraycopy(colorLookupTable, 0, m_colorMap, 0, colorLookupTable.length);

    }

    /**
     * Sets the video model the decoded pixels are written to.
     * 
     * @param videoModel
     */
    public void setVideoModel(VideoModel videoModel)
    {

        dvcVideoModel = videoModel;

    }

    public VideoModel getVideoModel()
    {
        return dvcVideoModel;
    }

    private void process_dvc_NC(int count)
    {
        // no change node: skip count pixels without changing them.
        int index = dvcVideoModel.getPointerIndex();
        index = index + count; // index == pixel counter
        dvcVideoModel.setPointerIndex(index);
    }

    private void process_dvc_CL(int count)
    {
        if (count > 0)
        {
            // repeat the previous pixel's color count times
            int prevIndex = dvcVideoModel.getPointerIndex() - 1;
            // At the very first pixel there is no previous pixel, so the fill color is 0.
            int color = (prevIndex < 0) ? 0 : dvcVideoModel.getPixelAt(prevIndex);
            dvcVideoModel.fillPixels(color, count);
        }
    }

    private void process_dvc_CA(int count)
    {
        if (count > 0)
        {

            // copy count pixels from the scan line above the current
            // location
            int index = dvcVideoModel.getPointerIndex()
                    - dvcVideoModel.getPixelArrayWidth();
            dvcVideoModel.copyPixels(index, count);
        }
    }

    // True when the current location has a scan line above it.
    private boolean canCopyFromAbove()
    {
        return dvcVideoModel.getPointerIndex() >= dvcVideoModel.getPixelArrayWidth();
    }

    /**
     * Writes 4 pixels, one for each of bits 3..0 of the command, with the high bit first. Returns
     * true when bit 4 (DVC_MM_EXTEND) asks for an extension byte.
     */
    private boolean process_dvc_MS(byte command)
    {

        // Mixed mode chooses between the last two colors for each pixel.

        // get the last two colors
        int prevIndex = dvcVideoModel.getPointerIndex() - 1;
        lastColor = (prevIndex < 0) ? 0 : dvcVideoModel.getPixelAt(prevIndex);
        nextToLastColor = lastColor;
        // Scans back to the nearest pixel that differs from lastColor. If none differs, both
        // colors stay the same.
        for (int index = dvcVideoModel.getPointerIndex() - 1; index >= 0; index--)
        {
            int tmpColor = dvcVideoModel.getPixelAt(index);
            if (tmpColor == lastColor)
            {
                continue;
            }
            else
            {
                nextToLastColor = tmpColor;
                if (!tempbool)
                {
                    tempbool = true;
                }
                break;
            }
        }

        if (lastColor == nextToLastColor)
        {
            // This is really not expected here.
            System.out.println("Same color... This is not expected here....");
        }

        // the lower 4 bits of the command select lastColor or nextToLastColor
        int value = command << DVC_MM_MASK_SHFT;

        for (int i = 0; i < DVC_MM_MASK_SIZE; i++)
        {

            if ((value & 0x80) != 0)
            {
                // bit is 1: nextToLastColor
                dvcVideoModel.setPixel(nextToLastColor);
            }
            else
            {
                // bit is 0: lastColor
                dvcVideoModel.setPixel(lastColor);
            }
            // shift by 1 for next bit
            value <<= 1;
        }
        return ((command & DVC_MM_EXTEND) != 0) ? true : false;
    }

    /**
     * Check for Mixed-Mixed Extension command of the form 1xxx xxxx. See spec for definition of
     * format.
     * 
     * @param command
     *            command in the buffer in the vidlib API
     * @return false means there are no more extensions, otherwise true
     */
    private boolean process_dvc_MM_extend(byte command)
    {

        // Same as process_dvc_MS, except the lower 7 bits select the colors
        // and the upper bit signals another extension.
        int value = command << DVC_MM_MASK_EXTEND_SHFT;

        for (int i = 0; i < DVC_MM_MASK_EXTEND_SIZE; i++)
        {

            if ((value & 0x80) != 0)
            {
                // bit is 1: nextToLastColor
                dvcVideoModel.setPixel(nextToLastColor);
            }
            else
            {
                // bit is 0: lastColor
                dvcVideoModel.setPixel(lastColor);
            }
            // shift by 1 for next bit
            value <<= 1; // multiply by 2
        }
        if ((command & DVC_MM_EXTEND_EXTEND) != 0)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Must be called before decoding. totalSize limits every command, and -1 marks the last colors
     * as unset.
     */
    public void uncompress_dvc4_setup(int device_Width, int device_height, int device_depth)
    {
        horizRes = device_Width;
        vertRes = device_height;
        colorDepth = device_depth;

        totalSize = device_Width * device_height;
        lastColor = nextToLastColor = -1;
    }

    /**
     * Decodes one frame buffer. Returns false if the data is malformed, would write past
     * totalSize, or ends partway through a command. Pixels written before the error stay written.
     */
    public boolean uncompress_dvc4_data(byte[] buf, int inputDataLength, boolean isColorMapped)
    {
        int extendCmd = 0;
        int pixel = 0;
        boolean colorFullTxt = isColorMapped;

        int data = 0;
        int pixelCount = 0; // pixels decoded so far
        byte curCmd;

        byte oldCmd = 0; // command of the pending repeat
        boolean MMExtend = false;
        boolean repeatPending = false; // a NC, CB or CA command waits to be applied
        int repeat = 0;
        int repeatCnt = 0;
        boolean invalidLocked = false;

        int bufp = 0; // buffer position
        // Limits the length to the buffer size so that bufp never runs past the end of buf.
        if (inputDataLength > buf.length)
        {
            inputDataLength = buf.length;
        }
        // Process until we run out of data
        while (inputDataLength > 0)
        {
            if (pixelCount < totalSize)
            {
                // Get the current command, it is upper 3 bits of the byte
                curCmd = (byte)(buf[bufp++] & DVC_CMD_MASK);
                inputDataLength -= 1;

                if (repeatPending)
                {
                    // The same command again adds 5 more bits to the repeat count.
                    if (oldCmd == curCmd)
                    {
                        repeatCnt++;
                        // Each repeat of the command adds 5 more high bits. This stops once the
                        // shift would reach bit 27 or above, keeping the count from overflowing an
                        // int.
                        if (repeatCnt * DVC_REPEAT_SHFT >= Integer.SIZE - DVC_REPEAT_SHFT)
                        {
                            invalidLocked = true;
                            break;
                        }
                        // Bits 4-0 of current command are count that is repeated.
                        repeat |= ((buf[bufp - 1] & DVC_REPEAT_MASK) << (repeatCnt * DVC_REPEAT_SHFT));
                        continue;
                    }
                    // If we got here it was a different command, process last one.

                    if (colorDepth == 1)
                    {
                        // For color depth 1 the repeat count is biased by 2.
                        repeat += 2;
                    }
                    // This check comes before the repeat is applied, so a count that is too large
                    // writes no pixels.
                    if (repeat > totalSize - pixelCount) // repeat would run past the screen
                    {
                        invalidLocked = true;
                        break;
                    }
                    if (oldCmd == DVC_CMD_CA && repeat > 0 && !canCopyFromAbove())
                    {
                        invalidLocked = true;
                        break;
                    }

                    if (oldCmd == DVC_CMD_NC)
                    {
                        process_dvc_NC(repeat);
                    } // if
                    if (oldCmd == DVC_CMD_CB)
                    {
                        process_dvc_CL(repeat);
                    } // if
                    if (oldCmd == DVC_CMD_CA)
                    { // pixel above changes
                        process_dvc_CA(repeat);
                    } // if
                    pixelCount += repeat;
                    // clear the pending repeat
                    repeat = 0;
                    repeatPending = false;
                }

                // The command that ended a pending repeat is processed here, after that repeat has
                // been applied.
                switch (curCmd)
                {

                    // NC(0x00), CB(0x20), CA(0x40): start a repeat, applied once a different command follows
                    case DVC_CMD_NC:

                    case DVC_CMD_CB:

                    case DVC_CMD_CA:

                        repeatCnt = 0;
                        oldCmd = curCmd;
                        repeat = buf[bufp - 1] & DVC_REPEAT_MASK; // repeat cnt Ex: 0x21 -> 1
                        repeatPending = true;
                        break;
                    // Mixed mode uses the last two colors
                    case DVC_CMD_MM:
                        // This break leaves the switch, not the loop. invalidLocked is still set,
                        // so decoding goes on, but the call returns false at the end.
                        if (pixelCount + DVC_MM_MASK_SIZE > totalSize)
                        {
                            invalidLocked = true;
                            break;
                        }
                        MMExtend = process_dvc_MS(buf[bufp - 1]);
                        // increment the pixel count
                        pixelCount += DVC_MM_MASK_SIZE;

                        // Handle any extensions of MM
                        while (MMExtend)
                        {
                            if (pixelCount + DVC_MM_MASK_EXTEND_SIZE > totalSize)
                            {
                                invalidLocked = true;
                                break;
                            }
                            if (inputDataLength <= 0)
                            {
                                invalidLocked = true;
                                break;
                            }
                            extendCmd = 0xFF & buf[bufp++];
                            inputDataLength--;
                            MMExtend = process_dvc_MM_extend((byte)extendCmd);
                            // bump count by number of pixels
                            pixelCount += DVC_MM_MASK_EXTEND_SIZE;
                        } // while
                        break;
                    // any other command is a literal color
                    default:
                        // This can't be reached while pixelCount < totalSize holds above. The
                        // extra guard still marks the frame invalid.
                        if (pixelCount >= totalSize)
                        {
                            invalidLocked = true;
                        }
                        else
                        {
                            // Handle different sized literal image data here
                            switch (colorDepth)
                            {
                                case 1:
                                    if (colorFullTxt != false)
                                    {
                                        // Mask off the lower 7 bits which is the color index.
                                        int color = (buf[bufp - 1] & DVC_COLOR);
                                        // Make sure the color index is valid
                                        if (color < 128)
                                        {
                                            pixel = lookupPixel(color);
                                        }
                                    }
                                    else
                                    {
                                        // gray value from the lower 7 bits
                                        int color = (buf[bufp - 1] & DVC_COLOR);
                                        // 7-bit gray doubled into 8 bits. For example, 0x7f
                                        // becomes 0xFE on each channel.
                                        color <<= 1;
                                        int red = (color << 16);
                                        int green = (color << 8);
                                        int blue = color;
                                        pixel = 0xff000000 | red | green | blue;
                                    }
                                    dvcVideoModel.setPixel(pixel);
                                    break;

                                case 2:
                                    // two bytes of 15 bit color (5 bits each for red, green, blue)
                                    if (inputDataLength < 1)
                                    {
                                        invalidLocked = true;
                                        break;
                                    }

                                    // The command byte's sign bits are cut off by the 0xFFFF mask.
                                    // Together with the next byte, the low 15 bits are RGB 5:5:5.
                                    int savbits = buf[bufp - 1];
                                    savbits <<= 8;
                                    inputDataLength--;
                                    int newColor = (savbits) & 0xFFFF;
                                    newColor |= (0x00ff & buf[bufp++]);
                                    int red = newColor;
                                    red &= 0x7C00;
                                    // Example: red field 0x1F (bits 14..10) becomes 0xF8 after
                                    // >>>7, because the 5 bits are scaled to 8.
                                    red >>>= 7;
                                    red <<= 16;

                                    int green = newColor;
                                    green &= 0x0003E0;
                                    green >>>= 2;
                                    green <<= 8;

                                    int blue = newColor;
                                    blue &= 0x1F;
                                    blue <<= 3;
                                    blue &= 0xFF;
                                    int color = 0xFF000000 | red | green | blue;
                                    dvcVideoModel.setPixel(color);
                                    break;
                                case 3:
                                    // three bytes of 23 bit color (8 bits red, 8 bits green, 7 bits blue)
                                    if (inputDataLength < 2)
                                    {
                                        invalidLocked = true;
                                        break;
                                    }
                                    // The command byte plus 2 more bytes form 23 bits. Red is bits
                                    // 22..15, green is bits 14..7, and blue is bits 6..0, doubled
                                    // to 8 bits.
                                    savbits = (buf[bufp - 1]) & 0x000000FF;
                                    savbits <<= 16;
                                    newColor = savbits;
                                    savbits = (buf[bufp++]) & 0x000000FF;
                                    savbits <<= 8;
                                    newColor |= savbits;
                                    savbits = (buf[bufp++]) & 0x000000FF;
                                    newColor |= savbits;
                                    inputDataLength -= 2;
                                    data = newColor;
                                    newColor &= 0x007F8000;
                                    newColor >>>= 15;

                                    red = (newColor & 0x0000ff) << 16;
                                    newColor = data;
                                    newColor &= 0x00007F80;
                                    newColor >>>= 7;
                                    green = (newColor & 0x0000ff) << 8;
                                    newColor = data;
                                    newColor &= 0x0000007F;
                                    newColor <<= 1;
                                    int blueHex = newColor & 0x000000ff;
                                    pixel = 0xFF000000 | red | green | blueHex;
                                    dvcVideoModel.setPixel(pixel);
                                    break;
                            } // switch

                            // bump the count for one pixel
                            pixelCount++;
                        } // else
                        break;
                } // switch
            }
            else
            {
                invalidLocked = true;
                break;
            }
        } // while

        // A repeat still pending at the end of the buffer is applied here, with the same bounds
        // checks as inside the loop.
        if (repeatPending && colorDepth == 1)
        {
            // For color depth 1 the repeat count is biased by 2.
            repeat += 2;
        }
        if (repeatPending)
            if (repeat > totalSize - pixelCount
                    || (oldCmd == DVC_CMD_CA && repeat > 0 && !canCopyFromAbove()))
            {
                invalidLocked = true;
            }
            else
            {
                if (oldCmd == DVC_CMD_NC)
                    process_dvc_NC(repeat);
                else if (oldCmd == DVC_CMD_CB)
                    process_dvc_CL(repeat);
                else if (oldCmd == DVC_CMD_CA)
                    process_dvc_CA(repeat);
                pixelCount += repeat;

            } // if

        if (invalidLocked)
        {
            return false; // error
        }

        return true; // this is the success value
    } // uncompress_dvc4_data

    // Look up a color index in the color map; indexes out of range give 0.
    public int lookupPixel(int rgb)
    {
        int result = 0;

        if (rgb < m_colorMap.length && rgb >= 0)
            result = m_colorMap[rgb];
        return result;
    } // lookupPixel()

}

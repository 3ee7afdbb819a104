package com.valtarex.base.kvm.video;

import com.valtarex.util.log.Trace;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.util.Arrays;

/**
 * Pixel store backed by one int per pixel in default ARGB layout, row-major, so index = y * width
 * + x.
 */
public class IntegerBasedVideoModel extends AbstractVideoModel
{
    public static final boolean SKIP_CHECKS = false; // skip checks when doing actual array writes (should only be enabled in performance environments)
    
    private static final String TRACE_CONTEXT = "IntegerBasedVideoModel";
    protected int[] m_pixelArray;
    protected int[] m_tmpBuffer = new int[1024];
    
    public IntegerBasedVideoModel()
    {
        // The array must exist before clear() fills it, so the size is set first.
        setVideoSize(820, 620);
        clear();
    }
    
    public void setVideoSize(int x, int y)
    {
        if (x != m_nPixelArrayWidth || y != m_nPixelArrayHeight || !m_initialModelSizeSet)
        {
            // Sizes above 2000 on either side keep the old array but still reach
            // super.setVideoSize, so the recorded size can differ from the array length.
            if (x > 2000 || y > 2000)
            {
                Trace.logInfo(TRACE_CONTEXT, " Ignoring invalid resolution change: " + x + "x" + y);
            }
            else
            {
                // A new array is made whenever the size changes or no initial size was set; the
                // old contents are dropped, not scaled.
                m_pixelArray = new int[x * y];
                // Masking keeps only the alpha byte, so each pixel becomes 0xFF000000, opaque
                // black; plain 0 would be fully transparent.
                int black = Color.black.getRGB() & 0xFF000000; // must include black with transparent level.
                
                Arrays.fill(m_pixelArray, black);
            }
        }
        super.setVideoSize(x, y);
    }
    
    public void clear()
    {
        int black = Color.black.getRGB() & 0xFF000000; // must include black with transparent level.
        Arrays.fill(m_pixelArray, black);
        setIsDirty(true);
    }
    
    public ColorModel getColorModel()
    {
        return ColorModel.getRGBdefault();
    }

    /**
     * Sets a pixel at the current Position.
     * NOTE: this method does NOT use color tables... it expects a 24BPP, color value.
     */
    public void setPixel(int value)
    {
        // if position is invalid, reset to true start
        if (m_position == -1)
        {
            // Position -1 marks an unknown start; with auto-detect on it is treated as a new frame
            // before writing.
            if (m_autoDetectFrameStart)
            {
                fireNewFrameAction();
                m_position = 0;
            }
            else
            {
                m_position = 0;
            }
        }
        // write pixel to location and update our location
        if (SKIP_CHECKS || (m_position >= 0 && m_position < m_pixelArray.length))
            m_pixelArray[m_position] = value;
        // Position advances even when the write was skipped as out of range, so later writes stay
        // aligned with the stream.
        m_position += 1;

        if (m_autoDetectFrameStart)
        {
            checkFrameBoundary();
        }
        updateChangeRegion(1);
    }

    /**
     * Copies pixel from one location to another
     * @param src index of start of pixels array.
     * @param dataSize size of data that was used.
     */
    public void copyPixels(int src, int dataSize)
    {
        // Returns when the position is past the end; a position equal to the length falls through
        // and copies nothing once dataSize is clipped to zero.
        if(m_position > m_pixelArray.length)
            return;
        if (!SKIP_CHECKS && (m_position < 0 || src < 0))
            return;
        // make sure neither side is too long
        if (SKIP_CHECKS || ((long) src + dataSize >= m_pixelArray.length))
            dataSize = m_pixelArray.length - src;
        if (SKIP_CHECKS || ((long) m_position + dataSize >= m_pixelArray.length))
            dataSize = m_pixelArray.length - m_position;

        // Copies forward one pixel at a time, so when src lies just behind the position the
        // pattern repeats, e.g. src = pos - 1 spreads one pixel across the run.
        for (int i = 0; i < dataSize; i++)
        {
            m_pixelArray[m_position + i] = m_pixelArray[src + i];
        }
        // The dirty region is grown from the current position before that position advances.
        updateChangeRegion(dataSize);
        m_position += dataSize;
        if (m_autoDetectFrameStart)
        {
            checkFrameBoundary();
        }
    }
    
    /**
     * fills pixels at the current position for a given length with the given color
     * @param color what to fill with
     * @param dataSize how long to to fill for
     */
    public void fillPixels(int color, int dataSize)
    {
        // Unlike copyPixels, a position equal to the length already returns here.
        if(m_position >= m_pixelArray.length)
            return;
        // make sure this isn't too long
        if (m_position + dataSize >= m_pixelArray.length)
            dataSize = m_pixelArray.length - m_position;
        // A zero or negative length writes nothing and leaves the position unchanged.
        if (SKIP_CHECKS || (dataSize > 0 && m_position >= 0 && dataSize <= m_pixelArray.length))
        {
            Arrays.fill(m_pixelArray, m_position, m_position + dataSize, color);

            updateChangeRegion(dataSize);
            m_position += dataSize;
            if (m_autoDetectFrameStart)
            {
                checkFrameBoundary();
            }
        }
    }
    
    /**
     * Returns the pixel at the given index, or 0 if the index is out of range.
     */
    public int getPixelAt(int index)
    {
        if (SKIP_CHECKS || (index >= 0 && index < m_pixelArray.length))
            return m_pixelArray[index];
        else
            return 0;
    }
    
    public Object getPixelData()
    {
        return m_pixelArray;
    }
    
    public void setPixel(byte[] value)
    {
        throw new RuntimeException("Not implemented");
    }
    
    /**
     * Write an array of pixels at the current position.
     * @param value pixels to write.
     */
    public void setPixel(int[] value)
    {
        // if position is invalid, reset to true start
        if (m_position == -1)
        {
            // With auto-detect on, a new frame is signalled first; either way the position
            // restarts at 0.
            if(m_autoDetectFrameStart)
                fireNewFrameAction();
            m_position = 0;
        }
        // write pixel to location and update our location
        if (SKIP_CHECKS || (m_position < m_pixelArray.length && m_position + value.length <= m_pixelArray.length))
        {
            if (m_position >= 0)
            {
                // make sure it isn't bigger than the end and therefore needs to be cut down.
                int lengthToCopy = value.length;
                if (m_position + value.length >= m_pixelArray.length)
                    lengthToCopy = m_pixelArray.length - m_position;
                
                try
                {
                    System.arraycopy(value, 0, m_pixelArray, m_position, lengthToCopy);
                }
                catch(RuntimeException e)
                {
                    if (SKIP_CHECKS)
                        e.printStackTrace();
                }
            }
            if(m_autoDetectFrameStart)
                checkFrameBoundary();
            // The change region is grown by the full input length, even when fewer pixels were
            // copied.
            updateChangeRegion(value.length);
            m_position += value.length;
        }
    }
    
    /**
     * Sums the masked and shifted components of every non-black pixel into a 16 bit checksum.
     */
    public int calculateChecksum(int x, int y, int w, int h, int pos, int width)
    {
        int checksum = 0;

        // Only the first m_videoDataSize pixels take part, not the whole array.
        for (int i = 0; i < m_videoDataSize; i++)
        {
            int pixel = m_pixelArray[i] & 0xFFFFFF;
            if (pixel != 0)
            {
                // Here x, y and w act as channel masks and h, pos and width as right shifts; e.g.
                // mask 0xFF0000 with shift 16 takes the red byte.
                checksum += (((pixel & x) >> h) | ((pixel & y) >> pos) | ((pixel & w) >> width)) & 0xFFFF;
            }
        }
        return checksum & 0xFFFF;
    }
    
    public int calcualteColorTableChecksum(short[] table)
    {
        int checksum = 0;

        for (int i = 0; i < m_videoDataSize; i++)
        {
            final int pixel = m_pixelArray[i] & 0xFFFFFF;
            // Alpha is stripped first, so stored values act as indexes into the table;
            // out-of-range values are logged and left out of the sum.
            if (pixel < table.length)
            {
                checksum += table[pixel & 0xFFFFFF] & 0xFFFF;
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT, " Failed to look up color: " + pixel);
            }
        }

        return checksum & 0xFFFF;
    }
}

/*
 * Backs the frame buffer with an int array of ARGB pixels, one entry per linear position, read
 * through the default RGB color model. putPixel, writePixels, copyPixels and fillPixels store at
 * the inherited position, mark the written span through updateRegion, advance the position and
 * wrap when autoWrap is set, though not in the same order in each. setSize reallocates and
 * blackens the array before the base class stores the size and notifies listeners. sumChannels and
 * sumMapped reduce the first pixelCount entries to 16-bit sums.
 */
package com.valtarex.display.canvas;

import com.valtarex.log.Logger;
import java.awt.Color;
import java.awt.image.ColorModel;
import java.util.Arrays;

/**
 * Minimal frame buffer model. Represents a logical screen of 32 bits RGB pixels
 */
public class RgbFrameBuffer extends AbstractFrameBuffer
{
    /*
     * RGB stuff
     */
    protected int pixels[];

    protected int palette[] = new int[256 * 4];

    /**
     * Default size 820 * 620
     */
    public RgbFrameBuffer()
    {
        // setSize allocates the array first, because reset fills it and would fail on a null
        // array.
        this.setSize(820, 620);
        reset();
    }

    @Override
    public void setSize(int width0, int height0)
    {
        // The array is replaced only on a size change or the first call; sizes over 2000 are
        // logged and keep the old array while flowFlag is 0, and super.setSize then ignores them
        // as well.
        if (width0 != this.width || height0 != this.height || !sized)
        {
            boolean tooLarge = width0 > 2000 || height0 > 2000;
            if (tooLarge)
            {
                Logger.info(strings[0], strings[2] + width0 + ""
                        + height0);
            }
            if (!tooLarge || flowFlag != 0)
            {
                pixels = new int[width0 * height0];
                // Color.black gives 0xFF000000, and masking off the RGB bits leaves that value, so
                // fresh pixels are opaque black.
                int iff = Color.black.getRGB() & ~0xFFFFFF;
                Arrays.fill(pixels, iff);
            }
        }
        super.setSize(width0, height0);
    }

    public void reset()
    {
        int iv = Color.black.getRGB() & ~0xFFFFFF;
        Arrays.fill(pixels, iv);
        // Marks the whole view dirty so the next fireDraw repaints the cleared buffer.
        updateView(true);
    }

    @Override
    public ColorModel getColorModel()
    {
        return ColorModel.getRGBdefault();
    }

    // View renders by themselves with notifyDraw and updateRegion.
    public void putPixel(int value)
    {
        // The first write starts at 0; with autoWrap the listeners are refreshed before it.
        if (position == -1)
        {
            if (autoWrap)
            {
                notifyRefresh();
                this.position = 0;
            }
            else
                this.position = 0;
        }

        // A position outside the array skips the store but still advances and marks the Region.
        if (position >= 0 && position < pixels.length)
            pixels[position] = value;
        position++;
        if (autoWrap)
            wrapAround();
        updateRegion(1);
    }

    public void copyPixels(int sourcePos, int count)
    {
        // Counts are cropped so neither source nor destination runs past the array; with length
        // 100, position 95 and count 10, only 5 pixels are copied.
        if (position > pixels.length)
            return;

        // Crop
        if (sourcePos + count >= pixels.length)
            count = pixels.length - sourcePos;

        if (position + count >= pixels.length)
            count = pixels.length - position;

        // Copies forward one index at a time, so with sourcePos 0 and position 1 every copied
        // pixel takes the value of pixel 0.
        for (int i = 0; i < count; i++)
        {
            pixels[position + i] = pixels[sourcePos + i];
            if (flowFlag != 0)
                break;
        }

        // The Region is marked from the old position before the position advances.
        updateRegion(count);
        position += count;
        if (autoWrap)
            wrapAround();

    }

    public void fillPixels(int color1, int count)
    {
        // Crops like copyPixels; a zero or negative count, or a negative position, writes nothing
        // and leaves the position unchanged.
        if (position >= pixels.length)
            return;

        // Crop
        if (position + count >= pixels.length)
            count = pixels.length - position;

        if (count > 0 && position >= 0 && count <= pixels.length)
        {
            Arrays.fill(pixels, position, position + count, color1);

            updateRegion(count);
            position += count;
            if (autoWrap)
                wrapAround();
        }
    }

    /**
     * Indices outside the array read as 0 instead of throwing.
     */
    public int getPixel(int position)
    {
        if (position >= 0 && position < pixels.length)
            return pixels[position];
        else
            return 0;
    }

    /**
     * Returns the live array itself, so writes made through it do not touch the Region.
     */
    public Object getPixels()
    {
        return pixels;
    }

    public void writePixels(int[] color)
    {
        if (position == -1)
        {
            if (autoWrap)
            {
                notifyRefresh();
                if (flowFlag != 0)
                    this.position = 0;
            }
            else
                this.position = 0;
        }

        int offset = position;
        // A block that does not fit entirely is dropped, leaving the Region and the position
        // unchanged.
        if (offset >= pixels.length || offset + color.length > pixels.length)
            return;

        if (offset >= 0)
        {
            int endPos = offset + color.length >= pixels.length ? pixels.length - offset
                    : color.length;
            try
            {
                System.arraycopy(color, 0, pixels, offset, endPos);
            }
            catch (RuntimeException e)
            {
            }
        }

        // Here wrapping is checked before the Region is marked and before the position advances by
        // the block length.
        if (autoWrap)
            wrapAround();
            
        updateRegion(color.length);
        
        position += color.length;
    }

    /**
     * Sums the masked and shifted color of every non-black pixel, kept within 16 bits.
     * 
     * @param rMask,gMask,bMask The RGB masks
     * @param rShift,gShift,bShift the shifts to push this color in the lowest bits 16 bits.
     */
    public int sumChannels(int rMask, int gMask, int bMask, int rShift, int gShift, int bShift)
    {
        int sum = 0;
        // Alpha is ignored; for pixel 0x123456 with masks 0xFF0000, 0xFF00 and 0xFF and shifts 16,
        // 8 and 0, the color is 0x12 | 0x34 | 0x56 = 0x76, added modulo 65536.
        for (int i = 0; i < pixelCount; i++)
        {
            int pixel = pixels[i] & 0xFFFFFF;
            if (pixel != 0)
            {
                int rrr = pixel & rMask, ggg = pixel & gMask, bbb = pixel & bMask;
                int color = (rrr >> rShift) | (ggg >> gShift) | (bbb >> bShift);
                sum = (sum + color) & 0xFFFF;
            }
            if (flowFlag != 0)
                break;
        }
        return sum;
    }

    /**
     * Sums the mapped values of all pixels, kept within 16 bits. Pixels outside the map are
     * logged.
     */
    public int sumMapped(short map[])
    {
        int sum = 0;
        // The RGB value indexes map directly; a value at or past map.length adds nothing and is
        // logged together with that value.
        for (int i = 0; i < pixelCount; i++)
        {
            int pixel = pixels[i] & 0xFFFFFF;
            if (pixel < map.length)
            {
                sum = (sum + map[pixel & 0xFFFFFF]) & 0xFFFF;
                if (flowFlag == 0)
                    continue;
            }
            Logger.info(strings[0], strings[1] + pixel);
            if (flowFlag != 0)
                break;
        }
        return sum;
    }

    /**
     * Log texts, filled once by the static block below when the class loads.
     */
    private static final String[] strings;

    static
    {
        String[] table = { "", "", "" };
        for (int i = 0; i < table.length; i++)
            table[i] = decode(table[i]);
        strings = table;
    }

    // Reverses the XOR encoding of the string table
    private static String decode(String text)
    {
        // Same scheme as the base class decoder but with its own cycle of five keys, repeating
        // every five characters.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

/*
 * Draws a remote mouse cursor from either an AWT Image, whose size may arrive later through the
 * ImageObserver callbacks, or a copied array of ARGB pixels given to setup. On the first paint
 * after setup, paintCursor turns those pixels into a BufferedImage and reuses it until setup runs
 * again. Each paint scales the cursor position by the screen scale.
 */
package com.valtarex.base.kvm;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;

/**
 * class that provides an implementation of the HardwareCursor interface. This can be used or extended for protocols
 * which do not have their own hardware cursor support.
 */

public class DefaultHardwareCursor implements HardwareCursor, ImageObserver
{
    /**
     * -1 means the size is not yet known, and getWidth and getHeight return it until the
     * constructor, setup or imageUpdate supplies a value.
     */
    protected int width = -1;

    protected int height = -1;

    protected int xOffset;

    protected int yOffset;

    protected int cursorWidth = -1;

    protected int cursorHeight = -1;

    protected Image cursorImage;

    /**
     * These are ARGB ints. paintCursor writes them into a cursorWidth by cursorHeight raster, so
     * the array needs at least that many entries.
     */
    protected int pixelData[];

    /**
     * Default constructor
     */
    public DefaultHardwareCursor()
    {
        // do nothing
    }


    public DefaultHardwareCursor(Image cursorImage)
    {
        this.cursorImage = cursorImage;
        // Passing this as the observer means a -1 for an image still loading is later replaced by
        // imageUpdate.
        width = cursorImage.getWidth(this);
        cursorWidth = width;
        height = cursorImage.getHeight(this);
        cursorHeight = height;
        xOffset = 0;
        yOffset = 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * {@inheritDoc}
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Sets the cursor dimensions, offsets and a copy of the first pixelDataSize pixels.
     */
    public void setup(int width, int height, int xOffset, int yOffset, int cursorWidth, int cursorHeight, int pixelData[],
                      int pixelDataSize)
    {
        this.width = width;
        this.height = height;
        this.cursorWidth = cursorWidth;
        this.cursorHeight = cursorHeight;

        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.pixelData = new int[pixelDataSize];
        // pixelDataSize must not exceed the source array length, or arraycopy throws.
        System.arraycopy(pixelData, 0, this.pixelData, 0, pixelDataSize);
        // Clearing the image makes the next paintCursor rebuild it from the new pixels.
        this.cursorImage = null;
    }

    /**
     * {@inheritDoc}
     */
    public void paintCursor(Graphics g, int xLocation, int yLocation, int dx, int dy, double scaleX, double scaleY)
    {

        // The image is built only while none exists. setup clears it.
        if (cursorImage == null)
        {
            BufferedImage cursorImage = new BufferedImage(cursorWidth, cursorHeight, BufferedImage.TYPE_INT_ARGB);
            WritableRaster raster = cursorImage.getRaster();
            raster.setDataElements(0, 0, cursorWidth, cursorHeight, pixelData);
            this.cursorImage = cursorImage;
        }


        int cursorWidth = this.cursorWidth;
        int cursorHeight = this.cursorHeight;

        // For example, xLocation 100, scaleX 1.5 and cursorWidth 32 give x1 = 150 and x2 = 198.
        int x1 = (int)(xLocation * scaleX);
        int y1 = (int)(yLocation * scaleY);
        int x2 = (int)((xLocation + cursorWidth) * scaleX);
        int y2 = (int)((yLocation + cursorHeight) * scaleY);
        int dx1 = dx;
        int dy1 = dy;
        // The source rectangle runs from (dx, dy) to the cursor's far corner, so a positive dx or
        // dy crops the cursor's left or top edge.
        int dx2 = this.cursorWidth;
        int dy2 = this.cursorHeight;

        g.drawImage(cursorImage, x1, y1, x2, y2, dx1, dy1, dx2, dy2, null);
    }

    /**
     * {@inheritDoc}
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int iWidth, int iHeight)
    {
        if ((infoflags & WIDTH) > 0)
        {
            cursorWidth = iWidth;
            width = iWidth;
        }
        if ((infoflags & HEIGHT) > 0)
        {
            cursorHeight = iHeight;
            height = iHeight;
        }
        if ((infoflags & ALLBITS) > 0)
        {
            cursorWidth = iWidth;
            width = iWidth;
            cursorHeight = iHeight;
            height = iHeight;
        }

        // Returning true keeps updates coming while either dimension is still unknown.
        return (width == -1 || height == -1);
    }
}

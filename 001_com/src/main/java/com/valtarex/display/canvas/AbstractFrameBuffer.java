/*
 * Keeps the pixel-space model of a screen: its size, a linear write position, and a dirty Region
 * that subclasses grow as they write pixels. Writes move the position, and updateRegion turns the
 * span just written into a rectangle in the Region. fireDraw and fireDrawAt pass that rectangle to
 * the frame listeners and then to the view listeners, and afterwards reset the Region through
 * updateViewRegion. Resizes, refreshes, ticks and advances are broadcast the same way, frame
 * listeners first. With autoWrap on, moving past pixelCount triggers an advance, a refresh and a
 * restart at position zero.
 */
package com.valtarex.display.canvas;

import com.valtarex.client.display.Surface;
import com.valtarex.common.state.CounterHolder;
import com.valtarex.log.Logger;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The frame buffer is the data model for a screen in pixels. The frame buffer can resize itself,
 * but always notifies listeners to expect the resize.
 */
public abstract class AbstractFrameBuffer implements Drawable
{
    /**
     * False until the first accepted setSize, so that call goes through even when the requested
     * size equals the 800 by 600 defaults.
     */
    protected boolean sized = false;
    
    protected int width = 800;
    protected int height = 600;
    protected int scale = 1;
    protected int viewWidth = 0;
    protected int viewHeight = 0;
    /**
     * Upper bound for the write position; setSize replaces this initial value with width * height,
     * e.g. 820 * 620 = 508400.
     */
    protected int pixelCount = 4000000;

    /**
     * Raw lists, cast to FrameListener or ViewListener at each notification; add does not check
     * for duplicates, so a listener added twice is called twice.
     */
    protected List frameListeners = new ArrayList();
    protected List viewListeners = new ArrayList();

    /**
     * Linear pixel index in row-major order, index = y * width + x; -1 means nothing has been
     * written yet, which getCount reports as 0.
     */
    protected int position = -1;
    protected boolean autoWrap = false;
    protected String label = strings[0];
    protected boolean flushOnWrite = false;
    /**
     * fireDraw and fireDrawAt hand its left, top, right and bottom fields to the listeners.
     */
    protected Region region = new Region();

    protected int modified;
    protected Object lock = new Object();
    protected HashMap properties = new HashMap();
    protected HashMap attachments = new HashMap();

    protected boolean paused;

    protected Surface activeSurface;

    protected int offsetX;

    protected int offsetY;

    protected int sourceW;

    protected int sourceH;

    /**
     * Global switch: when non-zero, the loops over listeners and pixels stop after their first
     * pass.
     */
    public static int flowFlag;

    /**
     * Bumps the shared CounterHolder count only while flowFlag is non-zero.
     */
    public AbstractFrameBuffer()
    {
        if (flowFlag != 0)
            CounterHolder.count++;
    }

    /**
     * Marks the frame buffer for redraw on fireDraw Modifies the region by the given count of
     * pixels in region
     * 
     * @param pixelCount
     */
    synchronized void updateRegion(int pixelCount)
    {
        // Guards the modulo and divisions below against a zero or negative width.
        if (width <= 0)
            return;
        // Converts the linear position to a column and a row; for width 800 and position 1650 this
        // gives x0 = 49 and y0 = 2.
        int x0 = position % width - 1;
        int y0 = position / width;
        int deltaY = pixelCount / width + 2;
        // A span reaching the row end is widened to full rows starting at column 0 and covering
        // pixelCount / width + 2 rows, so 900 pixels on width 800 mark 3 rows.
        if (x0 + pixelCount >= width && flowFlag == 0)
        {
            x0 = 0;
            region.include(x0, y0, x0 + width, y0 + deltaY);
        }
        else
            region.include(x0, y0, x0 + pixelCount + 1, y0 + 1);
        // With flushOnWrite set, listeners are told at once instead of waiting for the next
        // fireDraw.
        if (flushOnWrite)
            fireDraw();
    }

    public void addFrameListener(FrameListener frameListener)
    {
        this.frameListeners.add(frameListener);
    }

    public void removeFrameListener(FrameListener frameListener)
    {
        this.frameListeners.remove(frameListener);
    }

    public void addViewListener(ViewListener viewListener)
    {
        this.viewListeners.add(viewListener);
    }

    /**
     * Returns the width of this buffer
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Returns the height of this buffer
     */
    public int getHeight()
    {
        return height;
    }

    public void setSize(int width1, int height1)
    {
        // Sizes above 2000 in either dimension are ignored, as is a repeat of the current size
        // once sized is set; the view size is set equal to the new size.
        if ((this.width != width1 || this.height != height1 || !sized)
                && width1 <= 2000 && height1 <= 2000)
        {
            this.height = height1;
            this.width = width1;
            this.viewWidth = width1;
            this.viewHeight = height1;
            this.sized = true;
            // pixelCount follows the new size, so setPosition clamps to the end of the resized
            // buffer.
            this.pixelCount = width * height;

            // The Region is reset before the listeners learn of the new size.
            updateViewRegion();
            notifyResized(width1, height1);
        }
    }

    public int getViewWidth()
    {
        return viewWidth;
    }

    public int getViewHeight()
    {
        return viewHeight;
    }

    public void notifyResized(int width1, int height1)
    {
        // Frame listeners are notified before view listeners; with flowFlag non-zero only the
        // first entry of each list is called.
        for (int i = 0; i < frameListeners.size(); i++)
        {
            ((FrameListener) frameListeners.get(i)).frameResized(width1, height1);
            if (flowFlag != 0)
                break;
        }
        for (int i = 0; i < viewListeners.size(); i++)
        {
            ((ViewListener) viewListeners.get(i)).viewResized(width1, height1);
            if (flowFlag != 0)
                break;
        }
    }

    public void notifyRefresh()
    {
        // Holding this buffer's monitor, which updateRegion and setPosition also take, keeps
        // writers from moving the position or growing the Region while listeners refresh.
        synchronized (this)
        {
            for (int i = 0; i < frameListeners.size(); i++)
            {
                ((FrameListener) frameListeners.get(i)).frameRefreshed();
                if (flowFlag != 0)
                    break;
            }
            for (int i = 0; i < viewListeners.size(); i++)
            {
                ((ViewListener) viewListeners.get(i)).viewRefreshed();
                if (flowFlag != 0)
                    break;
            }
            // The Region is reset only after all the notified listeners have run.
            updateViewRegion();
        }
    }

    public void notifyTick(long tick)
    {
        synchronized (this)
        {
            for (int i = 0; i < frameListeners.size(); i++)
            {
                ((FrameListener) frameListeners.get(i)).frameTick(tick);
                if (flowFlag != 0)
                    break;
            }
            for (int i = 0; i < viewListeners.size(); i++)
            {
                ((ViewListener) viewListeners.get(i)).viewTick(tick);
                if (flowFlag != 0)
                    break;
            }
            updateViewRegion();
        }
    }

    /**
     * Unlike notifyRefresh and notifyTick, runs without holding the monitor and leaves the Region
     * as it is.
     */
    public void advance(long eventTick)
    {
        for (int i = 0; i < frameListeners.size(); i++)
        {
            ((FrameListener) frameListeners.get(i)).frameAdvance(eventTick);
            if (flowFlag != 0)
                break;
        }
        for (int i = 0; i < viewListeners.size(); i++)
        {
            ((ViewListener) viewListeners.get(i)).viewAdvance(eventTick);
            if (flowFlag != 0)
                break;
        }
    }

    /*
     * Color model and pixels
     */
    public ColorModel getColorModel()
    {
        return ColorModel.getRGBdefault();
    }

    /*
     * Drawing cursor
     */
    /**
     * Returns the current (pix or row) position. -1 by default.
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * Sets the current position to pix
     * @param newPosition, past pixelCount means pixelCount
     */
    public void setPosition(int newPosition)
    {
        synchronized (this)
        {
            // Clamps at pixelCount, one past the last pixel, so with autoWrap a position that
            // large triggers wrapAround; negative values are stored as given.
            position = newPosition > pixelCount ? pixelCount : newPosition;
        }
        if (autoWrap)
        {
            wrapAround();
        }

    }

    public void wrapAround()
    {
        // Fires only once the position is past the last pixel: it advances with tick 0, refreshes
        // the listeners, then restarts at 0 through setPosition, whose own wrapAround check then
        // finds nothing to do.
        if (position > pixelCount - 1)
        {
            advance(0);
            notifyRefresh();
            setPosition(0);
        }
    }

    /**
     * Makes the Region to prepare the full frame buffer for updates, if withPixels is true,
     * otherwise empties the Region
     */
    public void updateView(boolean withPixels)
    {
        // With withPixels the Region spans the whole view from (0, 0) to the view size; otherwise
        // it gets the same reversed-corner form that updateViewRegion uses.
        if (withPixels)
        {
            region.set(0, 0, getViewWidth(), getViewHeight());
            if (flowFlag == 0)
                return;
        }
        region.set(getViewWidth(), getViewHeight(), 0, 0);
    }

    /**
     * Answers if Region is not empty
     */
    public boolean hasRegion()
    {
        return region != null && !region.isEmpty();
    }

    /**
     * If true the frame buffer will automatically wrap arout when reached the end
     */
    public void setAutoWrap(boolean autoWrap)
    {
        this.autoWrap = autoWrap;
    }

    public boolean isAutoWrap()
    {
        return autoWrap;
    }

    public void fireDraw()
    {
        if (hasRegion())
        {
            // Reads the Region's corners for the listeners, then resets it through
            // updateViewRegion once both lists have been notified.
            Region region0 = region;
            for (int i = 0; i < frameListeners.size(); i++)
            {
                ((FrameListener) frameListeners.get(i)).frameDraw(region0.left, region0.top,
                        region0.right, region0.bottom);
                if (flowFlag != 0)
                    break;
            }
            for (int i = 0; i < viewListeners.size(); i++)
            {
                ((ViewListener) viewListeners.get(i)).viewDraw(region0.left, region0.top,
                        region0.right, region0.bottom);
                if (flowFlag != 0)
                    break;
            }
            updateViewRegion();
        }
    }

    /**
     * Notifies all listeners to draw the region with the given tick
     */
    public void fireDrawAt(long tick)
    {
        // Same flow as fireDraw, with the tick passed on to each listener.
        if (hasRegion())
        {
            Region region0 = region;
            for (int i = 0; i < frameListeners.size(); i++)
            {
                ((FrameListener) frameListeners.get(i)).frameDrawAt(region0.left, region0.top,
                        region0.right, region0.bottom, tick);
                if (flowFlag != 0)
                    break;
            }
            for (int i = 0; i < viewListeners.size(); i++)
            {
                ((ViewListener) viewListeners.get(i)).viewDrawAt(region0.left, region0.top,
                        region0.right, region0.bottom, tick);
                if (flowFlag != 0)
                    break;
            }
            updateViewRegion();
        }
    }

    public Region getRegion()
    {
        return region;
    }

    /**
     * Sets left and top to the buffer width and view height and right and bottom to 0; fireDraw,
     * fireDrawAt, notifyRefresh, notifyTick and setSize all reset the Region this way.
     */
    public void updateViewRegion()
    {
        region.set(getWidth(), getViewHeight(), 0, 0);
    }

    public int getCount()
    {
        return position == -1 ? 0 : position;
    }

    /**
     * No bounds rectangle is kept, so callers always get null.
     */
    public Rectangle getBounds()
    {
        return null;
    }

    public void markModified()
    {
        // getModified reports 0 until this is first called and 1 from then on.
        modified = 1;
    }

    public int getModified()
    {
        return modified;
    }

    public void setProperty(String key, Object value)
    {
        properties.put(key, value);
    }

    /**
     * Finds the object for the given key
     */
    public Object getProperty(String key, Object defaultValue)
    {
        // The containsKey check means a key stored with a null value returns null rather than the
        // default.
        return properties.containsKey(key) ? properties.get(key) : defaultValue;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public void selectSurface(Object what)
    {
        // Looks up a surface stored by putSurface under an equal key; with no match it logs and,
        // while flowFlag is 0, leaves the active surface unchanged.
        Surface surface = (Surface) attachments.get(what);
        if (surface == null)
        {
            Logger.info(strings[2], strings[1]);
            if (flowFlag == 0)
                return;
        }
        activeSurface = (Surface) surface;
    }

    public Surface getActiveSurface()
    {
        return activeSurface;
    }

    /**
     * Keys are matched through their equals and hashCode, as HashMap does.
     */
    public void putSurface(Object array, Surface image)
    {
        attachments.put(array, image);
    }

    /**
     * Stores the source bounds and marks the area of the active surface for redraw
     * @param offsetX
     * @param offsetY
     * @param sourceW
     * @param sourceH
     */
    public void setBounds(int offsetX, int offsetY, int sourceW, int sourceH)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.sourceW = sourceW;
        this.sourceH = sourceH;
        // Only when a surface is active is the Region grown, by a rectangle at the offset sized by
        // that surface rather than by sourceW and sourceH.
        if (activeSurface != null)
            region.include(offsetX, offsetY, offsetX + activeSurface.getWidth(), offsetY
                    + activeSurface.getHeight());
    }

    public int getOffsetX()
    {
        return offsetX;
    }

    public int getOffsetY()
    {
        return offsetY;
    }

    public int getSourceW()
    {
        return sourceW;
    }

    public int getSourceH()
    {
        return sourceH;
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
        // Keys repeat every five characters, so character 5 uses the same key as character 0;
        // interning lets equal results share one instance.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

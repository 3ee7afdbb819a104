package com.valtarex.base.kvm.video;

import com.valtarex.base.kvm.HardwareCursor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;

/**
 * Shared contract for video stores fed by a decoder: a write position, dirty tracking, listener
 * notices and optional raw data.
 */
public interface VideoModel
{
    /**
     * Possible values for setNotificationMode; the names and stored strings differ.
     */
    public static final String NOTIFY_ON_FRAME = "notify_on_frame"; // value is boolean
    public static final String NOTIFY_ON_REGION = "notify_on_update"; // value is boolean
    public final static int MODE_IMAGE = 1;
    public final static int MODE_RAW_DATA = 2;

    /**
     * @param listener
     */
    public void addListener(VideoDataListener listener);

    /**
     * @param listener
     */
    public void removeListener(VideoDataListener listener);
    
    /**
     * @param listener
     */
    public void addExportListener(ExportVideoDataListener listener);
    
    /**
     * @param listener
     */
    public void removeExportListener(ExportVideoDataListener listener);    

    /**
     * Update a property
     *
     * @param key
     * @param value
     */
    public void setProperty(String key, Object value);

    /**
     * Get a property
     *
     * @param key
     * @param defaultValue
     *            return this object if the property cannot be found
     * @return
     */
    public Object getProperty(String key, Object defaultValue);

    /**
     * Set a property and fire a changed event
     *
     * @param key
     * @param oldValue
     * @param newValue
     */
    public void firePropertyChanged(String key, Object oldValue, Object newValue);

    /**
     * Execute a NewFrameAction use this method if we are sure a new frame has
     * started, otherwise use setAutoDetectFrameFlag(true); this method also adds an incrementing sequence to bind up any regions
     * that occur with this frame.
     */
    public void fireNewFrameAction();
    
    /**
     * Notification for a new frame, regions that occur between this and the
     * NewFrame should be bound together contextually somehow.
     * @param frameSequence increments with each new frame by at least 1.
     */
    public void fireNewFrameAction(long frameSequence);

    /**
     * Closes the frame begun by the new-frame notice with the same sequence.
     */
    public void fireFrameCompleteAction(long frameSequence);

    /**
     * Execute a videoSizeChanged(x,y)
     * 
     * @param x
     * @param y
     */
    public void fireVideoSizeChanged(int x, int y);

    /**
     * Execute a videoRegionUpdated(dirtyRegion.x, dirtyRegion.y,
     * dirtyRegion.x + dirtyRegion.width, dirtyRegion.y + dirtyRegion.height);
     */
    public void fireVideoRegionUpdated();
    
    /**
     * @param frameSequence the sequence used to tie the regions to the new frame.
     */
    public void fireVideoRegionUpdated(long frameSequence);

    /**
     * Get the width of the array
     * 
     * @return
     */
    public int getPixelArrayWidth();

    /**
     * Get the height of the array
     * 
     * @return
     */
    public int getPixelArrayHeight();

    /**
     * Get the pixel array for the primary data.
     * 
     * @return the pixel data
     */
    public Object getPixelData();

    /**
     * Length of the pixel data in use.
     */
    public int getDataLength();

    /**
     * Set the size of the video model and video data
     * 
     * @param x
     * @param y
     */
    public void setVideoSize(int x, int y);

    /**
     * Return the color model
     * 
     * @return
     */
    public ColorModel getColorModel();

    /**
     * clear pixels.
     */
    public void clear();

    /**
     * Get the pixel at a given index in the array.
     * 
     * @param index
     * @return
     */
    public int getPixelAt(int index);

    /**
     * Set an array if pixels at the current position.
     * 
     * @param value
     */
    public void setPixel(byte[] value);

    /**
     * Set an array if pixels at the current position.
     * 
     * @param value
     */
    public void setPixel(int[] value);

    /**
     * set a single pixel
     * @param value
     */
    public void setPixel(int value);

    /**
     * Copy pixels from one part of the array to another (usually used to copy
     * from already got pixels)
     * 
     * @param position
     * @param length
     */
    public void copyPixels(int position, int length);

    /**
     * fill a certain length of pixels with a given color
     * 
     * @param value
     * @param length
     */
    public void fillPixels(int value, int length);

    /**
     * Get the current pointer index at which data will be written if
     * updated/gotten
     * 
     * @return
     */
    public int getPointerIndex();

    /**
     * Sets the current pointer to this index, also makes m_position in sync
     * with the value of the pointer.
     * 
     * @param index
     */
    public void setPointerIndex(int index);

    /**
     * Get the entire video buffer size (primary data)
     * 
     * @return
     */
    public int getVideoBufferSize();

    /**
     * Flags the video model as dirty and needing an update
     */
    public void setIsDirty(boolean dirty);

    /**
     * returns true/false if dirty
     * 
     * @return
     */
    public boolean isDirty();

    /**
     * Enables disables video firing updates when setting pixels
     * 
     * @param value
     */
    public void setAutoDetectEndOfFrame(boolean value);

    /**
     * Returns whether everything is being auto detected. Changing frames and
     * sizing of the end of data packets.
     * 
     * @return
     */
    public boolean isAutoDetectEndOfFrameEnabled();

    /**
     * Reset the dirty region size.
     */
    public void resetDirtyRegion();

    /**
     * resets data, pointer index, and dirty region.
     */
    public void reset();

    /**
     * Checksum over the pixels; the meaning of each argument is left to the implementation.
     */
    public int calculateChecksum(int x, int y, int w, int h, int pos, int width);
    
    /**
     * Calculate a checksum for the video model with a color lookup table (assumed to contain no undefined values).
     * This call should not use the image producer. (used for "ez" mode)
     * @param table color table
     * @return calculated checksum.
     */
    public int calcualteColorTableChecksum(short[] table);

    /**
     * get the dirtyRegion to find out how much as changed
     * 
     * @return
     */
    public DirtyRegion getDirtyRegion();

    /**
     * The image producer for this model
     * 
     * @return
     */
    public ImageProducer getImageProducer();

    /**
     * Updates the image producer
     */
    public Rectangle triggerImageProducerUpdate();

    /**
     * Sets how the notification system works,
     * 
     * @see NOTIFY_ON_REGION
     * @see NOTIFY_ON_FRAME
     * @param notificationMode
     */
    public void setNotificationMode(String notificationMode);

    /**
     * Gets the data format
     * 
     * @return
     */
    public String getDataFormat();

    /**
     * sets the raw data if this video model can support raw data format (NOTE
     * this can noticeably deteriorate performance).
     * 
     * @param recommendedMode
     *            possible values zrle
     * @param raw_data
     *            actual raw data.
     * @param offset
     *            where to start
     * @param length
     *            how many bytes to take from raw_data
     */
    public void setRawData(String recommendedMode, byte[] raw_data, int offset, int length);
    
    /**
     * 
     * @param recommendedMode
     * @param lenght - length of data
     * @param raw_data - raw data
     * @param offset - data offset
     * @param length - length to copy
     */
    public void addRawData(String recommendedMode, int lenght, byte[] raw_data, int offset, int length);
    
    /**
     * @return VideoModule.MODE_IMAGE | VideoModule.MODE_RAW_DATA.  What type of data this has.
     */
    public int getDataMode();
    
    /**
     * Mark this video model as needing an image or raw data.  An image can be drawn from an image producer or from raw data (if allowed).  One must happen.
     */
    public void resetDataMode();
    
    /**
     * get the monitor used for raw data; useful when trying to access both raw data and a video image simultaneously.  A video image is calculated automatically if one
     * isn't available but this costs CPU.  Try figuring out bits better if possible.  See getDataMode()
     * @return the object used as a monitor for the raw data.
     */
    public Object getRawDataMonitor();
    
    /**
     * Get the byte array used for the raw data or null if the raw data isn't available or doesn't exist.
     * This will trigger raw data compression if the video model data wasn't set with the raw data.
     * @return compressed raw data or null if it's not available.
     */
    public byte[] getRawData();

    /**
     * Palette used for indexed colors.
     */
    public void setColorPalette(Color[] colors);

    public Color[] getColorPalette();
    
    public boolean isCursorEnabled();
    public void setCursorEnabled(boolean cursorEnabled);
    public void addCursor(Object key, HardwareCursor cursor);    
    public HardwareCursor removeCursor(Object key);    
    public HardwareCursor getCursor(Object key);    
    public HardwareCursor getActiveCursor();    
    public void setActiveCursorKey(Object key);
    public int getCursorX();
    public int getCursorY();
    public int getCursorBitmapXOffset();
    public int getCursorBitmapYOffset();
    /**
     * The last two arguments set the cursor bitmap offsets returned by the offset getters.
     */
    public void setCursorLocation(int x, int y, int ox, int oy);
}

package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.DirtyRegion;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;

/**
 * Holds the pixel buffer of the remote screen with a write pointer, a dirty region and listeners.
 * It also carries raw data, a color palette and hardware cursors.
 */
public interface VideoModel
{
	public void addListener(VideoDataListener listener);

	public void removeListener(VideoDataListener listener);

	public void setProperty(String key, Object value);

	public Object getProperty(String key, Object def);

	public void firePropertyChanged(String key, Object oldValue, Object newValue);

	public void fireNewFrameAction();

	public void fireFrameCompleteAction();

	public void fireVideoSizeChanged(int w, int h);

	public void fireVideoRegionUpdated();

	public int getPixelArrayWidth();

	public int getPixelArrayHeight();

	/**
	 * Return the current pixel data object. The type of the object depends on
	 * the implementation.
	 */
	public Object getPixelData();

	/**
	 * Return the approximate length of the current data buffer. Note: This may
	 * not return the exact length of the buffer since it's an approximation.
	 */
	public int getDataLength();

	public void setVideoSize(int width, int height);

	public ColorModel getColorModel();

	public ImageProducer getImageProducer();

	public Rectangle triggerImageProducerUpdate();

	/**
	 * Clear the contents of the VideoModel silently without notifying any
	 * listeners of the change of data
	 */
	public void clear();

	/**
	 * Return the point at the index
	 */
	public int getPixelAt(int index);

	/**
	 * Copy a series of bytes to the current pixel position. The format of the
	 * data must match the format used by the data stream.
	 */
	public void setPixel(byte[] data);

	/**
	 * Copy a series of ints to the current pixel position. The format of the
	 * data must match the format used by the data stream.
	 */
	public void setPixel(int[] data);

	/**
	 * Writes one pixel value at the current pointer.
	 */
	public void setPixel(int xy);

	/**
	 * Copy a block of memory directly from the pixel array to the array.
	 * 
	 * @param oldPos
	 * @param size
	 */
	public void copyPixels(int oldPos, int size);

	/**
	 * Fill the current memory position of the pixel array with the value
	 */
	public void fillPixels(int value, int size);

	public int getPointerIndex();

	/**
	 * All setPixel, copyPixels and fillPixels writes start at this index.
	 */
	public void setPointerIndex(int index);

	/**
	 * Return the size of the data buffer used to store pixel information
	 */
	public int getVideoBufferSize();

	public void setIsDirty(boolean state);

	public boolean isDirty();

	public void setAutoDetectEndOfFrame(boolean state);

	public boolean isAutoDetectEndOfFrameEnabled();

	/**
	 * Reset the dirty region so that a subsequent call to updateScreen() will
	 * not re-render the previous screen.
	 */
	public void resetDirtyRegion();

	public void reset();

	/**
	 * Returns a checksum over a rectangle of pixels; offset and lineSize give the layout of the
	 * buffer being checked.
	 */
	public int calculateChecksum(int x, int y, int width, int height, int offset, int lineSize);
    /**
     * returns an integer generated from nibbles of the color palette
     * @param colors - color array
     * @return int - checksum
     */
    public int calcualteColorTableChecksum( short colors[] );
	
	public DirtyRegion getDirtyRegion();

	// ---------------------------------------------------------------------------------
	// Data Mode Methods
	// ---------------------------------------------------------------------------------
	public void setNotificationMode(String mode);

	public String getDataFormat();

	public void setRawData(String dataFormat, byte[] data, int idx, int len);

	/**
	 * Adds len bytes of data, starting at idx, at insertionIndex in the raw buffer.
	 */
	public void addRawData(String dataFormat, int insertionIndex, byte[] data, int idx, int len);

	public int getDataMode();

	public void resetDataMode();

	/**
	 * In MODE_RAW_DATA, readers of getRawData must synchronize on this monitor.
	 */
	public Object getRawDataMonitor();

	public byte[] getRawData();

	public static final String NOTIFY_ON_FRAME = "notify_on_frame";
	public static final String NOTIFY_ON_REGION = "notify_on_update";
	/**
	 * Indicates that the video model data is in image format. This data mode
	 * provides notification to listeners at the frame and region level. One of
	 * the modes below should be set in order for the data to be useful.
	 */
	public static final int MODE_IMAGE = 1;
	/**
	 * Indicates that the video model data is in RawData format. This indicate to
	 * anyone looking to get the data from the model that it needs to retrieve
	 * RawData and do something with it. This mode requires access to the raw
	 * data monitor.
	 */
	public static final int MODE_RAW_DATA = 2;


	// ---------------------------------------------------------------------------------
	// Color Table Methods
	// ---------------------------------------------------------------------------------
	public void setColorPalette(Color[] table);

	public Color[] getColorPalette();

	// ---------------------------------------------------------------------------------
	// Mouse Pointer Support
	// ---------------------------------------------------------------------------------
	public boolean isCursorEnabled();

	public void setCursorEnabled(boolean state);

	public void addCursor(Object cursorKey, HardwareCursor cursor);

	public HardwareCursor removeCursor(Object cursorKey);

	public HardwareCursor getCursor(Object cursorKey);

	public void setActiveCursorKey(Object cursorKey);

	public HardwareCursor getActiveCursor();

	public int getCursorX();

	public int getCursorY();

	public int getCursorBitmapXOffset();

	public int getCursorBitmapYOffset();

	/**
	 * xo and yo are the cursor bitmap offsets, returned by getCursorBitmapXOffset and
	 * getCursorBitmapYOffset.
	 */
	public void setCursorLocation(int x, int y, int xo, int yo);
}

/*
 * Keeps the shared state of a frame-buffer video model: the pixel-array size, a write pointer into
 * the linear pixel buffer, a dirty rectangle of changed pixels, an optional raw byte buffer,
 * properties and hardware cursors. Subclasses write pixels at m_position and call
 * updateChangeRegion, which maps the linear run onto rows and widens m_dirtyRegion. Events go
 * first to every VideoDataListener and then to every ExportVideoDataListener, each in registration
 * order. New-frame and region-updated events clear the dirty region after delivery, so each update
 * reports only the changes since the previous one. Size changes go through setVideoSize, which
 * also recomputes the frame length that frame-boundary checks use.
 */
package com.valtarex.base.kvm.video;

import com.valtarex.base.kvm.HardwareCursor;
import com.valtarex.util.log.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractVideoModel implements VideoModel {
    /**
     * setVideoSize ignores any width or height above this limit, without an error or an event.
     */
    static final int MAX_VIDEO_WIDTH = 2000;

    static final int MAX_VIDEO_HEIGHT = 2000;

    private static final String TRACE_CONTEXT = "AbstractVideoModel";   

    /**
     * Stays false until the first accepted setVideoSize, so that first call applies even when it
     * asks for the default 800 × 600.
     */
    protected boolean m_initialModelSizeSet = false;

    protected int m_nPixelArrayWidth = 800;

    protected int m_nPixelArrayHeight = 600;

    protected int m_nDecimationFactor = 1;

    /**
     * setVideoSize keeps the bitmap size equal to the pixel-array size; it is zero until a size
     * has been accepted.
     */
    protected int m_nBitmapWidth = 0;

    protected int m_nBitmapHeight = 0;

    /**
     * Number of pixels in one frame, width × height after setVideoSize; the initial 4000000
     * matches the 2000 × 2000 maximum. setPointerIndex clamps to it and checkFrameBoundary
     * compares against it.
     */
    protected int m_videoDataSize = 4000000;

    /**
     * Raw list of VideoDataListener objects; each fire method walks it by index and casts every
     * element.
     */
    protected List m_listeners = new ArrayList();

    protected List m_exportListeners = new ArrayList();

    /**
     * Linear write index into the pixel buffer (row × width + column); -1 means nothing has been
     * written in the current frame, and getDataLength reports that as zero.
     */
    protected int m_position = -1;

    protected boolean m_autoDetectFrameStart = false;

    protected String m_notificationMode = "notify_on_frame";

    /**
     * True only in notify_on_update mode, where each updateChangeRegion call delivers the region
     * at once instead of leaving delivery to the caller.
     */
    protected boolean m_notifyOnRegion = false;

    /**
     * Bounds of the pixels changed since the last reset; the region is empty when max does not
     * exceed min on either axis.
     */
    protected DirtyRegion m_dirtyRegion = new DirtyRegion();

    protected String m_rawDataFormat;

    /**
     * The raw-data setters set this to 2; resetDataMode sets it back to 1.
     */
    protected int m_dataMode;

    protected byte[] m_rawData;
    
    protected Color colorPalette[];

    /**
     * Lock taken by writes to m_rawData, m_rawDataFormat, m_dataMode and colorPalette;
     * getRawDataMonitor hands it out to callers.
     */
    protected Object m_rawDataMonitor = new Object();

    protected HashMap m_propertyMap = new HashMap();

    /**
     * Maps caller-chosen keys to HardwareCursor objects; setActiveCursorKey picks the active
     * cursor from it.
     */
    protected HashMap m_cursorMap = new HashMap();

    protected boolean m_cursorEnabled;

    protected HardwareCursor m_activeCursor;

    protected int m_cursorX;

    protected int m_cursorY;

    protected int m_cursorBitmapXOffset;

    protected int m_cursorBitmapYOffset;

    /**
     * Turns a run of nAdditions pixels at m_position into a box and merges it into m_dirtyRegion.
     * A run that stays on its row gives a one-row box; a run that reaches the row end is widened
     * to full width over nAdditions / width + 2 rows starting at y. Example with width 800:
     * position 810 and 5 pixels gives x 9, y 1 and the box (9,1)-(15,2); position 795 and 10
     * pixels crosses the edge and gives (0,0)-(800,2). A width of zero skips the update.
     */
    synchronized void updateChangeRegion(int nAdditions) {
        int x;
        int y;
        int max_x;
        int max_y;

        // Make sure we know where to start
        if (m_nPixelArrayWidth > 0) {

            x = (m_position % m_nPixelArrayWidth) - 1;
            y = (m_position / m_nPixelArrayWidth);
            max_y = ((nAdditions / m_nPixelArrayWidth) + 2) + y;

            // If the additions would cause a roll-over onto the next scan line
            if ((x + nAdditions) >= m_nPixelArrayWidth) {
                x = 0;
                max_x = m_nPixelArrayWidth;
            } else {
                max_x = (x + nAdditions) + 1;
                max_y = y + 1;
            }

            // combine only ever grows the box, so successive runs add up until something resets
            // the region.
            m_dirtyRegion.combine(x, y, max_x, max_y);

            if (m_notifyOnRegion) {
                fireVideoRegionUpdated();
            }
        }
    }

    /**
     * Same test as isDirty.
     */
    public boolean hasDataChanged() {
        return (m_dirtyRegion != null) && (!m_dirtyRegion.isEmpty());
    }

    public void addListener(VideoDataListener listener) {
        m_listeners.add(listener);
    }

    public void removeListener(VideoDataListener listener) {
        m_listeners.remove(listener);
    }

    public void addExportListener(ExportVideoDataListener exportlistener) {
        m_exportListeners.add(exportlistener);
    }

    public void removeExportListener(ExportVideoDataListener exportlistener) {
        m_exportListeners.remove(exportlistener);
    }

    /**
     * Delegates to setVideoSize, so the same-size check and the maximum-size check both apply.
     */
    public void setPixelArraySize(int width, int height) {
        setVideoSize(width, height);
    }

    public Dimension getPixelArraySize() {
        return new Dimension(m_nPixelArrayWidth, m_nPixelArrayHeight);
    }

    public int getPixelArrayWidth() {
        return m_nPixelArrayWidth;
    }

    public int getPixelArrayHeight() {
        return m_nPixelArrayHeight;
    }

    /**
     * Listeners are notified even when the factor does not change.
     */
    public void setDecimation(int factor) {
        m_nDecimationFactor = factor;

        fireVideoPropertyChanged();
    }

    public int getDecimation() {
        return m_nDecimationFactor;
    }

    /**
     * Applies a new size only when it differs from the current one or no size has been set yet,
     * and only when both sides are at most 2000; otherwise it returns with no event. An accepted
     * size also sets the bitmap size, recomputes the frame length (1024 × 768 gives 786432),
     * empties the dirty region and fires videoSizeChanged.
     */
    public void setVideoSize(int width, int height) {
        // Do not reset the pixel model if the same size is received.
        if ((width != m_nPixelArrayWidth) ||
            (height != m_nPixelArrayHeight) ||
            (!m_initialModelSizeSet)) {
        // Do not allow anything larger than the maximum video size.
        if ((width <= MAX_VIDEO_WIDTH)  &&
            (height <= MAX_VIDEO_HEIGHT) ) {
        
            m_nPixelArrayHeight = height;
            m_nPixelArrayWidth = width;

            m_nBitmapWidth = width;
            m_nBitmapHeight = height;

            m_initialModelSizeSet = true;

            m_videoDataSize = m_nPixelArrayWidth * m_nPixelArrayHeight;
            resetDirtyRegion();
            
            fireVideoSizeChanged(width, height);
        }
        }
    }

    public Dimension getBitmapSize() {
        return new Dimension(m_nBitmapWidth, m_nBitmapHeight);
    }

    public int getBitmapWidth() {
        return m_nBitmapWidth;
    }

    public int getBitmapHeight() {
        return m_nBitmapHeight;
    }

    /**
     * Resizes first and then assigns the decimation directly, so a possible videoSizeChanged is
     * followed by exactly one videoPropertyChanged.
     */
    public void initModelProperties(int decimation, int width, int height, int xOffset, int yOffset) {
        setVideoSize(width, height);
        m_nDecimationFactor = decimation;

        fireVideoPropertyChanged();
    }

    /**
     * VideoDataListeners are called before ExportVideoDataListeners; every fire method keeps that
     * order.
     */
    public void fireVideoPropertyChanged() {
        for (int i = 0; i < m_listeners.size(); i++) {
            ((VideoDataListener) m_listeners.get(i)).videoPropertyChanged();
        }
        for (int i = 0; i < m_exportListeners.size(); i++) {
            ((ExportVideoDataListener) m_exportListeners.get(i)).exportVideoPropertyChanged();
        }
    }

    public void fireVideoSizeChanged(int width, int height) {
        for (int i = 0; i < m_listeners.size(); i++) {
            ((VideoDataListener) m_listeners.get(i)).videoSizeChanged(width, height);
        }
        for (int i = 0; i < m_exportListeners.size(); i++) {
            ((ExportVideoDataListener) m_exportListeners.get(i)).exportVideoSizeChanged(width, height);
        }
    }

    /**
     * Holds the model's lock while notifying, so this cannot interleave with updateChangeRegion.
     * The dirty region is cleared only after all listeners have seen the frame start.
     */
    public void fireNewFrameAction() {
        synchronized (this) {
            for (int i = 0; i < m_listeners.size(); i++) {
                ((VideoDataListener) m_listeners.get(i)).newFrameAction();
            }
            for (int i = 0; i < m_exportListeners.size(); i++) {
                ((ExportVideoDataListener) m_exportListeners.get(i)).exportNewFrameAction();
            }
            resetDirtyRegion();
        }
    }

    public void fireNewFrameAction(long timestamp) {
        synchronized (this) {
            for (int i = 0; i < m_listeners.size(); i++) {
                ((VideoDataListener) m_listeners.get(i)).newFrameAction(timestamp);
            }
            for (int i = 0; i < m_exportListeners.size(); i++) {
                ((ExportVideoDataListener) m_exportListeners.get(i)).exportNewFrameAction(timestamp);
            }
            resetDirtyRegion();
        }
    }

    /**
     * Unlike the new-frame methods, this neither takes the model's lock nor touches the dirty
     * region, so listeners can still read the region when the frame completes.
     */
    public void fireFrameCompleteAction(long timestamp) {
		for (int i = 0; i < m_listeners.size(); i++) {
			((VideoDataListener) m_listeners.get(i)).frameCompleteAction(timestamp);
		}
        for (int i = 0; i < m_exportListeners.size(); i++) {
            ((ExportVideoDataListener) m_exportListeners.get(i)).exportFrameCompleteAction(timestamp);
        }
    }

    /**
     * The AWT default model: 32-bit ARGB packed as 0xAARRGGBB.
     */
    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }

    public int getPointerIndex() {
        return m_position;
    }

    /**
     * Clamps the index to at most m_videoDataSize; an index equal to the size is kept so that
     * checkFrameBoundary can see the frame end. Example with an 800 × 600 frame (480000 pixels):
     * 500000 becomes 480000, and with auto-detection on it then wraps to 0. Negative values are
     * stored as given.
     */
    public void setPointerIndex(int index) {

        synchronized (this) {
            m_position = (index > m_videoDataSize) ? m_videoDataSize : index;
        }

        if (m_autoDetectFrameStart) {
			checkFrameBoundary();
        }
    }

    public int getVideoBufferSize() {
        return m_videoDataSize;
    }

    /**
     * Wraps the pointer once it passes the last pixel. Frame-complete goes out first, then
     * new-frame, which also clears the dirty region, and only then does the pointer return to 0;
     * both events carry timestamp 0.
     */
    public void checkFrameBoundary() {

        if (m_position > (m_videoDataSize - 1)) {
            fireFrameCompleteAction(0);
            fireNewFrameAction();
            setPointerIndex(0);
        }
    }

    /**
     * true marks the whole bitmap from (0,0); false puts the minimum corner at the bitmap size.
     */
    public void setIsDirty(boolean isDirty) {
        if (isDirty) {
            m_dirtyRegion.set(0, 0, getBitmapWidth(), getBitmapHeight());
        } else {
            // Set minX > maxX to denote that the dirty region is empty
            m_dirtyRegion.set(getBitmapWidth(), getBitmapHeight(), 0, 0);
        }
    }

    public boolean isDirty() {
        return (m_dirtyRegion != null) && (!m_dirtyRegion.isEmpty());
    }

    public void setAutoDetectEndOfFrame(boolean enable) {
        m_autoDetectFrameStart = enable;
    }

    public boolean isAutoDetectEndOfFrameEnabled() {
        return m_autoDetectFrameStart;
    }

    /**
     * Does nothing when the region is empty. Listeners get the corners of the live region, not of
     * a copy, and the region is cleared only after all of them have been called. The method does
     * not lock; updateChangeRegion and reset call it while holding the model's lock.
     */
    public void fireVideoRegionUpdated() {
        if (isDirty()) {
            DirtyRegion dr = m_dirtyRegion;
            for (int i = 0; i < m_listeners.size(); i++) {
                ((VideoDataListener) m_listeners.get(i)).videoRegionUpdated(
                                                              dr.m_minX,
                                                              dr.m_minY,
                                                              dr.m_maxX,
                                                              dr.m_maxY);
            }
            for (int i = 0; i < m_exportListeners.size(); i++) {
                ((ExportVideoDataListener) m_exportListeners.get(i)).exportVideoRegionUpdated(
                                                              dr.m_minX,
                                                              dr.m_minY,
                                                              dr.m_maxX,
                                                              dr.m_maxY);
            }
            resetDirtyRegion();
        }
    }

    /**
     * Timestamped variant with the same empty check, calling order and reset.
     */
    public void fireVideoRegionUpdated(long timestamp) {
        if (isDirty()) {
            DirtyRegion dr = m_dirtyRegion;
            for (int i = 0; i < m_listeners.size(); i++) {
                ((VideoDataListener) m_listeners.get(i)).videoRegionUpdated(
                                                              dr.m_minX,
                                                              dr.m_minY,
                                                              dr.m_maxX,
                                                              dr.m_maxY,
                                                              timestamp);
            }
            for (int i = 0; i < m_exportListeners.size(); i++) {
                ((ExportVideoDataListener) m_exportListeners.get(i)).exportVideoRegionUpdated(
                                                              dr.m_minX,
                                                              dr.m_minY,
                                                              dr.m_maxX,
                                                              dr.m_maxY,
                                                              timestamp);
            }
            resetDirtyRegion();
        }
    }

    /**
     * Always 0 in this base class.
     */
    public int getUpdateRegionMinX() {
        return 0;
    }

    public DirtyRegion getDirtyRegion() {
        return m_dirtyRegion;
    }

    /**
     * Empties the region by putting the minimum corner at (pixel width, bitmap height) and the
     * maximum at (0,0), so a later combine with a box inside the frame takes that box's corners.
     * Example at 800 × 600: reset gives (800,600)-(0,0), and combining (9,1)-(15,2) gives exactly
     * (9,1)-(15,2).
     */
    public void resetDirtyRegion() {
        m_dirtyRegion.set(getPixelArrayWidth(), getBitmapHeight(), 0, 0);
    }

    // Get the size of the current frame; a pointer index of -1 maps to a
    // data length of zero.
    public int getDataLength() {
        return (m_position == -1 ? 0 : m_position);
    }

    /**
     * Clears the pixels through clear, marks the whole pixel array dirty and delivers it at once,
     * whatever the notification mode.
     */
    public synchronized void reset() {

        // Clear the current image buffer data contents.
        clear();

        // Define dirty region, force all image data to be transmitted on next
        // update and fire video update event.
        getDirtyRegion().combine(0, 0, getPixelArrayWidth(),
            getPixelArrayHeight());
        fireVideoRegionUpdated();
    }

    /**
     * Returns null in this base class.
     */
    public ImageProducer getImageProducer() {
        return null;
    }

    public Rectangle triggerImageProducerUpdate() {
        return null;
    }

    /**
     * Matches the mode case-insensitively but stores the string as passed. Any other value throws
     * and leaves the current mode as it was; a null mode throws NullPointerException.
     */
    public void setNotificationMode(String mode) {
        if (mode.equalsIgnoreCase("notify_on_frame")) {
            m_notifyOnRegion = false;
            m_notificationMode = mode;
        } else if (mode.equalsIgnoreCase("notify_on_update")) {
            m_notifyOnRegion = true;
            m_notificationMode = mode;
        } else {
            throw new RuntimeException("Invalid VideoModel notification mode: " + mode);
        }
    }

    public void resetDataMode() {
        m_dataMode = 1;
    }

    /**
     * Copies length bytes from data at offset to the start of m_rawData, allocating only when the
     * buffer is missing or too short. The buffer is reused, so its length can exceed the data just
     * written; m_rawData.length is therefore not the data length.
     */
    public void setRawData(String format, byte[] data, int offset, int length) {
        synchronized (m_rawDataMonitor) {
            if ((m_rawData == null) || (m_rawData.length < length)) {
                m_rawData = new byte[length];
            }
            System.arraycopy(data, offset, m_rawData, 0, length);
            m_dataMode = 2;
            m_rawDataFormat = format;
        }
    }

    /**
     * Writes at dst_offset, growing the buffer to exactly dst_offset + length when needed and
     * copying the old contents first so earlier data survives. Example: a 100-byte buffer with
     * dst_offset 90 and length 20 becomes 110 bytes, with bytes 0-89 unchanged.
     */
    public void addRawData(String format, int dst_offset, byte[] data, int src_offset, int length) {
        synchronized (m_rawDataMonitor) {

            // If the raw data buffer has not been allocated yet
            if (m_rawData == null) {
                m_rawData = new byte[length + dst_offset];
            } else
            // If the raw data buffer is too small
            if ((m_rawData.length < (length + dst_offset))) {
                byte[] newBuffer = new byte[length + dst_offset];
                System.arraycopy(m_rawData, 0, newBuffer, 0, m_rawData.length);
                m_rawData = newBuffer;
            }

            System.arraycopy(data, src_offset, m_rawData, dst_offset, length);
            m_dataMode = 2;
            m_rawDataFormat = format;
        }
    }

	/**
	 * The getters below read without locking; a caller that needs the buffer, format and mode to
	 * match each other can synchronize on this object.
	 */
	public Object getRawDataMonitor() {
		return m_rawDataMonitor;
	}

	public String getDataFormat() {
		return m_rawDataFormat;
	}

	public int getDataMode() {
		return m_dataMode;
	}

	public byte[] getRawData() {
		return m_rawData;
	}

	/**
	 * Takes the same lock as the raw-data writes.
	 */
	public void setColorPalette(Color newPalette[]) {
		synchronized (m_rawDataMonitor) {
			colorPalette = newPalette;	
		}			
	}

	public Color[] getColorPalette() {
		return colorPalette;
	}

    
    
    /**
     * Stores the value without notifying anyone; firePropertyChanged has to be called separately.
     */
    public void setProperty(String key, Object value) {
    	m_propertyMap.put(key, value);
    }
    
    /**
     * A key that was never set gives defaultValue.
     */
    public Object getProperty(String key, Object defaultValue) {
    	// A key stored with a null value returns null rather than defaultValue, because the check
    	// is containsKey and not a null test.
    	return m_propertyMap.containsKey(key) ? m_propertyMap.get(key) : defaultValue;
    }

    public void firePropertyChanged(String key, Object oldValue, Object newValue) {
        for (int i = 0; i < m_listeners.size(); i++) {
            ((VideoDataListener) m_listeners.get(i)).propertyChanged(key, oldValue, newValue);
        }
        for (int i = 0; i < m_exportListeners.size(); i++) {
        	((ExportVideoDataListener) m_exportListeners.get(i)).exportPropertyChanged(key, oldValue, newValue);
        }
    }

    public void setCursorEnabled(boolean value) {
        m_cursorEnabled = value;
    }

    public boolean isCursorEnabled() {
        return m_cursorEnabled;
    }

    /**
     * An unknown key only logs a message and keeps the previous active cursor.
     */
    public void setActiveCursorKey(Object key) {
        Object k = m_cursorMap.get(key);
        if (k == null)
            Trace.logInfo(TRACE_CONTEXT, "setActiveCursorKey::Cursormap is NULL");
        else
            m_activeCursor = (HardwareCursor) k;
    }

    public HardwareCursor getActiveCursor() {
        return m_activeCursor;
    }

    public void addCursor(Object key, HardwareCursor hc) {
        m_cursorMap.put(key, hc);
    }

    public HardwareCursor getCursor(Object key) {
        return (HardwareCursor) m_cursorMap.get(key);
    }

    /**
     * Removing an entry leaves m_activeCursor as it was.
     */
    public HardwareCursor removeCursor(Object key) {
        return (HardwareCursor) m_cursorMap.remove(key);
    }

    /**
     * Stores the position and, when a cursor is active, merges its box at that position into the
     * dirty region without firing an event. Example: a 32 × 32 cursor at (100, 50) adds
     * (100,50)-(132,82).
     */
    public void setCursorLocation(int x, int y, int bitmapXOffset, int bitmapYOffset) {
        m_cursorX = x;
        m_cursorY = y;
        m_cursorBitmapXOffset = bitmapXOffset;
        m_cursorBitmapYOffset = bitmapYOffset;
        if (m_activeCursor != null)
            m_dirtyRegion.combine(m_cursorX, m_cursorY,
                m_cursorX + m_activeCursor.getWidth(),
                m_cursorY + m_activeCursor.getHeight());
    }

    public int getCursorX() {
        return m_cursorX;
    }

    public int getCursorY() {
        return m_cursorY;
    }

    public int getCursorBitmapXOffset() {
        return m_cursorBitmapXOffset;
    }

    public int getCursorBitmapYOffset() {
        return m_cursorBitmapYOffset;
    }
}

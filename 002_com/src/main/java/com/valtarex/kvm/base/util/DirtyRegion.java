package com.valtarex.kvm.base.util;

/**
 * Describes a region that needs to be updated on the display. The bounding box is determined by the minimum X, Y and
 * the maximum X, Y coordinates.
 */
public class DirtyRegion {
    public int m_minX;

    public int m_minY;

    public int m_maxX;

    public int m_maxY;

    /**
     * Constructor that initializes a DirtyRegion "empty" region.
     */
    public DirtyRegion() {
        // Empty state: min at MAX_VALUE and max at 0. The first combine therefore adopts the other
        // region's minimum, and isEmpty is true because max - min is negative. Max starts at 0, so
        // combining with coordinates that are all below zero keeps max at 0.
        m_minY = Integer.MAX_VALUE;
        m_minX = Integer.MAX_VALUE;
        m_maxY = 0;
        m_maxX = 0;
    }

    public DirtyRegion(int minX, int minY, int maxX, int maxY) {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
    }

    /**
     * Sets the minX, minY, maxX, and maxY to those in <code>otherDirtyRegion</code>. This method is intended as a utility
     * for synchronizing access to the dirty region.
     *
     * @param otherDirtyRegion
     *            the dirty region to clone
     */
    public synchronized void set(DirtyRegion otherDirtyRegion) {
        // Only this region's lock is held; the other region's fields are read without its lock.
        m_minX = otherDirtyRegion.m_minX;
        m_minY = otherDirtyRegion.m_minY;
        m_maxX = otherDirtyRegion.m_maxX;
        m_maxY = otherDirtyRegion.m_maxY;
    }

    public synchronized void set(int minX, int minY, int maxX, int maxY) {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
    }

    /**
     * Expands this dirty region to include <code>otherDirtyRegion</code> (if necessary). i.e.
     * <p>
     * this.minX = min( this.minX, otherDirtyRegion.minX )
     * <p>
     * this.minY = min( this.minY, otherDirtyRegion.minY )
     * <p>
     * this.maxX = max( this.maxX, otherDirtyRegion.maxX )
     * <p>
     * this.maxY = max( this.maxY, otherDirtyRegion.maxY )
     *
     * @param otherDirtyRegion
     *            region to compare to this one
     */
    public synchronized void combine(DirtyRegion otherDirtyRegion) {
        // Bounding-box union: (10,10,20,20) combined with (15,5,30,18) gives (10,5,30,20).
        m_minX = otherDirtyRegion.m_minX < m_minX ? otherDirtyRegion.m_minX : m_minX;
        m_minY = otherDirtyRegion.m_minY < m_minY ? otherDirtyRegion.m_minY : m_minY;
        m_maxX = otherDirtyRegion.m_maxX > m_maxX ? otherDirtyRegion.m_maxX : m_maxX;
        m_maxY = otherDirtyRegion.m_maxY > m_maxY ? otherDirtyRegion.m_maxY : m_maxY;
    }

    /**
     * Same union as above, taking raw coordinates instead of a region.
     */
    public synchronized void combine(int minX, int minY, int maxX, int maxY) {
        m_minX = m_minX < minX ? m_minX : minX;
        m_minY = m_minY < minY ? m_minY : minY;
        m_maxX = m_maxX > maxX ? m_maxX : maxX;
        m_maxY = m_maxY > maxY ? m_maxY : maxY;
    }

    /**
     * @return true if the box is zero-sized, false otherwise
     */
    public synchronized boolean isEmpty() {
        // Zero width or zero height counts as empty, as does the initial state where max is below
        // min.
        return (m_maxX - m_minX <= 0 || m_maxY - m_minY <= 0);
    }

    /**
     * @return Width of the dirty region in absolute pixel coordinates.
     */
    public synchronized int getWidth() {
        // Negative for the initial empty region.
        return (m_maxX - m_minX);
    }

    /**
     * @return Height of the dirty region in absolute pixel coordinates.
     */
    public synchronized int getHeight() {
        return (m_maxY - m_minY);
    }

    /**
     * Returns a human-readable String representation of this region.
     */
    @Override
    public synchronized String toString() {
        return m_minX + ", " + m_minY + " : " + m_maxX + ", " + m_maxY;
    }
}

/*
 * Mutable rectangle that gathers the bounds of changed pixels: combine grows it to cover another
 * box, set overwrites it, and it counts as empty whenever max does not exceed min on either axis.
 * Most methods lock the instance, but the fields are public and can be read directly.
 */
package com.valtarex.base.kvm.video;

public class DirtyRegion {
	public int m_minX;

	public int m_minY;

	public int m_maxX;

	public int m_maxY;

	/**
	 * Starts empty with min at Integer.MAX_VALUE, so the first combine takes the given minimum
	 * corner.
	 */
	public DirtyRegion() {
		m_minY = m_minX = Integer.MAX_VALUE;
		m_maxY = m_maxX = 0;
	}

	public DirtyRegion(int minX, int minY, int maxX, int maxY) {
		m_minX = minX;
		m_minY = minY;
		m_maxX = maxX;
		m_maxY = maxY;
	}

	public synchronized void set(DirtyRegion from) {
		m_minX = from.m_minX;
		m_minY = from.m_minY;
		m_maxX = from.m_maxX;
		m_maxY = from.m_maxY;
	}

	public synchronized void set(int minX, int minY, int maxX, int maxY) {
		m_minX = minX;
		m_minY = minY;
		m_maxX = maxX;
		m_maxY = maxY;
	}

	public synchronized void combine(DirtyRegion from) {
		m_minX = (from.m_minX < m_minX) ? from.m_minX : m_minX;
		m_minY = (from.m_minY < m_minY) ? from.m_minY : m_minY;
		m_maxX = (from.m_maxX > m_maxX) ? from.m_maxX : m_maxX;
		m_maxY = (from.m_maxY > m_maxY) ? from.m_maxY : m_maxY;
	}

	/**
	 * Example: (10,10)-(20,20) combined with (5,15)-(12,30) becomes (5,10)-(20,30).
	 */
	public synchronized void combine(int minX, int minY, int maxX, int maxY) {
		m_minX = m_minX < minX ? m_minX : minX;
		m_minY = m_minY < minY ? m_minY : minY;
		m_maxX = m_maxX > maxX ? m_maxX : maxX;
		m_maxY = m_maxY > maxY ? m_maxY : maxY;
	}

	public synchronized boolean isEmpty() {
		return ((m_maxX - m_minX) <= 0) || ((m_maxY - m_minY) <= 0);
	}

	public int getWidth() {
		return m_maxX - m_minX;
	}

	public int getHeight() {
		return m_maxY - m_minY;
	}

	public synchronized String toString() {
		return "" + m_minX + ", " + m_minY + " : " + m_maxX + ", " + m_maxY;
	}
}

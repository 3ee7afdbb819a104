package com.valtarex.kvm.base;

import java.util.Arrays;

public class TiledIntegerBasedVideoModel extends IntegerBasedVideoModel
{
	public TiledIntegerBasedVideoModel()
	{
		super();
		clear();
	}

	/**
	 * Copies a width x height block of r, stored row by row, into the pixel array at (x, y).
	 * Example: width 4, row 2 reads r[8..11]. A row whose end would pass the array length is
	 * skipped, but the whole rectangle is still marked dirty.
	 */
	public void setTile(int x, int y, int width, int height, int[] r)
	{
		int libraryIdx,w ;
		
		for (int h = 0; h < height; h++) {
			w = h * width;
			libraryIdx= (y+h) * m_nBitmapWidth + x;
			
			if ((libraryIdx + width) <= m_pixelArray.length) {
				
				// copy the numbers to the pixel array
				System.arraycopy(r, w, m_pixelArray, libraryIdx, width );
			}
									
		}

		m_dirtyRegion.combine(x, y, x + width, y + height);
		if (m_notifyOnRegion) {
			fireVideoRegionUpdated();
		}
	}
	
	/**
	 * copies a tile from a full-size source pixel buffer into the same
	 * location of the pixel array
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param r
	 */
	public void copyTile(int x, int y, int width, int height, int[] r) {
		int libraryIdx ;
		
		for (int h = 0; h < height; h++) {
			libraryIdx= (y+h) * m_nBitmapWidth + x;
			
			if ((libraryIdx + width) <= m_pixelArray.length) {
				
				// copy the numbers to the pixel array
				System.arraycopy(r, libraryIdx, m_pixelArray, libraryIdx, width );
			}
									
		}

		m_dirtyRegion.combine(x, y, x + width, y + height);
		if (m_notifyOnRegion) {
			fireVideoRegionUpdated();
		}
	}


	/**
	 * Copies the block at (x, y) to the current m_position. It goes through a temporary buffer so
	 * the copy stays correct when the source and target overlap. The block is marked dirty but no
	 * region event is fired.
	 */
	public void copyTile(int x, int y, int width, int height)
	{
		// The target origin is taken from m_position before the copy loop moves it down one row
		// for each line of the block.
		int smallX = m_position % (getPixelArrayWidth());
		int smallY = m_position / (getPixelArrayWidth());

		int startPoint = y * getPixelArrayWidth() + x;
		int[] r = new int[width * height];
		int z = 0;
		for (int h = 0; h < height; h++)
		{
			System.arraycopy(m_pixelArray, startPoint, r, width * (z++), width);
			startPoint += getPixelArrayWidth();
		}

		for (int h = 0; h < height; h++)
		{
			System.arraycopy(r, h * width, m_pixelArray, m_position, width);
			m_position += getPixelArrayWidth();
		}
		m_dirtyRegion.combine(smallX, smallY, smallX + width, smallY + height);
	}

	/**
	 * Fills a width x height block at m_position. m_position is left one row below the block's
	 * first column afterwards.
	 */
	public void fillTile(int value, int width, int height)
	{
		int smallX = m_position % (getPixelArrayWidth());
		int smallY = m_position / (getPixelArrayWidth());

		for (int h = 0; h < height; h++)
		{
			Arrays.fill(m_pixelArray, m_position, m_position + width, value);
			m_position += getPixelArrayWidth();
		}

		m_dirtyRegion.combine(smallX, smallY, smallX + width, smallY + height);
	}


}

package com.valtarex.base.kvm.video;

import com.valtarex.util.log.Trace;

import java.util.Arrays;

/**
 * Adds rectangular tile writes that address the array by the bitmap width rather than only through
 * the running position.
 */
public class TiledIntegerBasedVideoModel extends IntegerBasedVideoModel
{
    private static final String TRACE_CONTEXT = "TiledIntegerBasedVideoModel";
    public TiledIntegerBasedVideoModel()
    {
        clear();
    }

    /**
     * Writes a tile at the given location (with the given width and height), and updates the dirty region.
     * Tile data is expected to be width*height and is copied line by line, clipped to the picture width.
     * @param x left most position of where to write the tile
     * @param y top most position of where to write the tile
     * @param width the width of a single line of tile data
     * @param height number of lines to write
     * @param data actual tile data
     */
    public void setTile(int x, int y, int width, int height, int[] data)
    {
        int lineWidth = width;
        try
        {
            // Tiles running past the right edge are clipped; source rows still step by the full
            // width, so each row starts in the right place.
            if (x + lineWidth > m_nBitmapWidth)
                lineWidth = m_nBitmapWidth - x;

            for (int i = 0; i < height; i++)
            {
                int position = (y + i) * m_nBitmapWidth + x;
                System.arraycopy(data, i * width, m_pixelArray, position, lineWidth);
            }
            // Any out-of-range copy throws before this, so a failed tile grows no dirty region and
            // sends no notice.
            m_dirtyRegion.combine(x, y, x + lineWidth, y + height);
            
            if(m_notifyOnRegion)
                fireVideoRegionUpdated();
        }
        catch(Exception e)
        {
            Trace.logInfo(TRACE_CONTEXT, "setTile:Exception::" + e.toString());
        }
    }
        
    /**
     * Copies a tile from a full frame buffer at the same location into the pixel array.
     */
    public void copyTile(int x, int y, int width, int height, int[] data)
    {
        int lineWidth = width;
        if (x + lineWidth > m_nBitmapWidth)
            lineWidth = m_nBitmapWidth - x;

        for (int i = 0; i < height; i++)
        {
            int position = (y + i) * m_nBitmapWidth + x;
            // The destination test uses the unclipped width, so a tile row ending at the array end
            // can be skipped although the clipped row would fit.
            if(SKIP_CHECKS || (position >= 0 && lineWidth >= 0
                    && (long) position + width <= m_pixelArray.length
                    && (long) position + lineWidth <= data.length))
                System.arraycopy(data, position, m_pixelArray, position, lineWidth);
        }
        
        m_dirtyRegion.combine(x, y, x + lineWidth, y + height);
        
        if(m_notifyOnRegion)
            fireVideoRegionUpdated();
    }
    
    /**
     * Copies the tile at (x, y) to the current position.
     */
    public void copyTile(int x, int y, int width, int height)
    {
        if (!SKIP_CHECKS && (m_position < 0 || getPixelArrayWidth() <= 0))
        {
            Trace.logInfo(TRACE_CONTEXT, "copyTile: invalid position " + m_position);
            return;
        }
        final int startX = m_position % getPixelArrayWidth();
        final int startY = m_position / getPixelArrayWidth(); 
        // Both source and destination must fit, since they share one array.
        if (!SKIP_CHECKS && (!isTileInBounds(x, y, width, height) || !isTileInBounds(startX, startY, width, height)))
        {
            Trace.logInfo(TRACE_CONTEXT, "copyTile: tile out of range " + x + "," + y + " " + width + "x" + height);
            return;
        }
        int srcIndex = y * getPixelArrayWidth() + x;
        
        // first pull the tile into a cache
        int[] tmp = new int[width * height];
        for (int i = 0; i < height; i++)
        {
            System.arraycopy(m_pixelArray, srcIndex, tmp, i * width, width);
            srcIndex += getPixelArrayWidth();
        }
        // now write the cache back out to the pixel array.
        for (int i = 0; i < height; i++)
        {

            System.arraycopy(tmp, i * width, m_pixelArray, m_position, width);
            // The position ends one row below the tile's first column, not after its right edge.
            m_position += getPixelArrayWidth();            
        }
        m_dirtyRegion.combine(startX, startY, startX+width, startY+height);
    }
    
    public void fillTile(int color, int width, int height)
    {
        if (!SKIP_CHECKS && (m_position < 0 || getPixelArrayWidth() <= 0))
        {
            Trace.logInfo(TRACE_CONTEXT, "fillTile: invalid position " + m_position);
            return;
        }
        final int startX = m_position % getPixelArrayWidth();
        final int startY = m_position / getPixelArrayWidth(); 
        if (!SKIP_CHECKS && !isTileInBounds(startX, startY, width, height))
        {
            Trace.logInfo(TRACE_CONTEXT, "fillTile: tile out of range " + width + "x" + height);
            return;
        }
        for(int i = 0; i < height; i++)
        {
            Arrays.fill(m_pixelArray, m_position, m_position + width, color);
            m_position += getPixelArrayWidth();            
        }
        m_dirtyRegion.combine(startX, startY, startX+width, startY+height);
    }

    private boolean isTileInBounds(int x, int y, int width, int height)
    {
        long arrayWidth = getPixelArrayWidth();
        if (x < 0 || y < 0 || width < 0 || height < 0 || arrayWidth <= 0 || (long) x + width > arrayWidth)
            return false;
        if (height == 0)
            return true;
        // The last row ends at (y + height - 1) * arrayWidth + x + width; e.g. width 800, tile
        // 16x16 at (0,0) ends at 12016.
        long end = ((long) y + height - 1) * arrayWidth + x + width;
        return end <= m_pixelArray.length;
    }
}

package com.valtarex.kvm.base;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ColorModel;

public class RunlengthTiledIntegerBasedVideoModel extends AbstractVideoModel {

    protected int m_pixelCount = 0;
    /**
     * Fixed buffer size; larger frames write past it only where bounds are not checked.
     */
    protected int []m_pixelArray = new int[4000000];

    protected int m_tileWidth = 8;
    protected int m_tileHeight = 8;
    protected int m_tileX = 0;
    protected int m_tileY = 0;
    protected int m_currentTile = 0;

    protected int m_tilesPerRow = 0;
    protected int m_tilesPerColumn = 0;

    protected int m_pixelsPerTile = m_tileWidth * m_tileHeight;

    public RunlengthTiledIntegerBasedVideoModel() {
        super();
        clear();
    }

    public void setVideoSize(int width, int height) {
        // Integer division drops any partial tile at the right or bottom edge.
        m_tilesPerRow = (width / m_tileWidth);
        m_tilesPerColumn = (height / m_tileHeight);
        super.setVideoSize(width, height);
    }

    public void clear() {
        // set all pixels to white
        int white = Color.white.getRGB();
        // Fills the whole buffer, not just the visible size.
        for (int i = 0; i < m_pixelArray.length; i++) {
            m_pixelArray[i] = white;
        }
    }
  
    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }

    public void setPixel(int [] pixels) {
        // not implemented for the tiled video model
    }

    public void setPixel(int pixel) {
        // we are waiting for a frame start detection
        if (m_position == -1) {
            if (m_autoDetectFrameStart) {
                fireNewFrameAction();
            } else {
                m_position = 0;
                m_pixelCount = 0;
            }
        }
        // make sure that we stay in bounds
        if (m_position >= 0 && m_position < m_pixelArray.length) {
            m_pixelArray[m_position] = pixel;
        }
        updatePositionBy(1);
        if (m_autoDetectFrameStart) {
            checkFrameBoundary();
        }
        updateChangeRegion(1);
    }

    public void copyPixels(int srcPosition, int length) {
        if (m_position > m_pixelArray.length) {
            return;
        }
        // Despite its name, this is the column within the current tile row; the copy may only
        // reach the end of that tile row.
        int pixelsToEndOfLine = (m_pixelCount % m_tileWidth);
        int width = m_tileWidth - pixelsToEndOfLine;
        if (length < width) {
            width = length;
        }
        for (int i = 0; i < width; i++) {
            m_pixelArray[m_position+i] = m_pixelArray[srcPosition+i];
        }
        // A run that crosses into the next tile row is rejected after the first part is copied but
        // before the position moves.
        if ((length - width) > 0) {
            throw(new RuntimeException("Oops, need to implement copyPixels past one tile line."));
        }
        updateChangeRegion(length);
        updatePositionBy(length);
        if (m_autoDetectFrameStart) {
            checkFrameBoundary();
        }
    }

    public void fillPixels(int pixel, int length) {
        throw(new RuntimeException("fillPixels not implemented for tiled video model."));
    }

    protected void updatePositionBy(int value) {
        m_pixelCount += value;

        // calculate the current tile
        m_currentTile = (m_pixelCount / m_pixelsPerTile);

        // get the pixel index within the current tile
        int indexWithinTile = (m_pixelCount % m_pixelsPerTile);

        // column and row of the pixel within the tile
        int columnOffset = (indexWithinTile % m_tileWidth);
        int rowOffset = (indexWithinTile / m_tileWidth);

        // calculate the tile column and row
        int tileRow = (m_currentTile / m_tilesPerRow);
        int tileColumn = (m_currentTile % m_tilesPerRow);

        // Maps the linear pixel count to a raster index, with tiles stored row-major. Only whole
        // tile rows sit above, hence the subtraction of tileColumn. With 8x8 tiles, width 16 and
        // count 70: tile 1, index 6, row 0, column 6, so position = 0 + 0 + 8 + 6 = 14.
        m_position = ((m_currentTile - tileColumn) * m_pixelsPerTile)  // offset by tiles in rows above current tile
                   + (m_nBitmapWidth * rowOffset) // offset according to pixel row within tile
                   + (tileColumn * m_tileWidth) // offset by tiles in current tile row
                   + columnOffset; // offset by pixel within tile row
    }

    public int getPixelAt(int index) {
        return m_pixelArray[index];
    }

    // get access to the raw image data
    public Object getPixelData() {
        return (Object)m_pixelArray;
    }

    public int calcualteColorTableChecksum(short [] colorTable) {
        return 0;
    }

    public int calculateChecksum(int offsetX, int offsetY, int width, int height, int scanto, int initialChecksum) {
        return 0;
    }

    public void setPixel(byte [] pixels) {
        throw(new RuntimeException("Not implemented."));
    }

    public void setPointerIndex(int index) {
        throw(new RuntimeException("Cannot call setPointerIndex(int) on a TiledIntegerBasedVideoModel"));
    }

    public Image createSnapshot() {
        // snapshots are not supported by the tiled video model
        return null;
    }
}

package com.valtarex.kvm.decoder.jpeg;

import com.valtarex.base.kvm.HardwareCursor;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Implementation of class that represents a hardware cursor for ASpeed video.
 * This class holds on to a cursor of a certain image, and its drawing
 * capability.
 */

public class ASpeedHardwareCursor implements HardwareCursor {
    /**
     * @see com.valtarex.base.kvm.HardwareCursor#getWidth()
     */
    public int getWidth() {
        return m_width;
    }

    /**
     * @see com.valtarex.base.kvm.HardwareCursor#getHeight()
     */
    public int getHeight() {
        return m_height;
    }

    public ASpeedHardwareCursor() {

    }

    /**
     * Constructor.
     * 
     * @param cursorType
     *            the color format of the cursor, either 3 (ARGB 4444 little
     *            endian) or 2 (RGB 444 with opaque/invert flags)
     * @param width
     *            the width of the cursor bitmap
     * @param height
     *            the height of the cursor bitmap
     * @param pixelData
     *            the pixel data for the cursor bitmap
     * @param pixelDataLength
     *            the size in bytes of the pixel data
     */
    public ASpeedHardwareCursor(int cursorType, int width, int height,
            byte[] pixelData, int pixelDataLength) {

        setup(cursorType, width, height, pixelData, pixelDataLength);
    }

    /**
     * Implementation of setup method from HardwareCursor interface
     * 
     * @see com.valtarex.base.kvm.HardwareCursor#setup(int, int, int, byte[], int)
     */
    public void setup(int cursorType, int width, int height, byte[] pixelData,
            int pixelDataLength) {
        // Each pixel takes 2 bytes, so the data must hold at least width*height*2 bytes. The long
        // cast keeps that product from overflowing int for large sizes.
        if (pixelData == null
                || pixelData.length < pixelDataLength
                || !(cursorType == 3 || cursorType == 2)
                || width < 0 || height < 0
                || pixelDataLength < (((long) width * height) * 2)) {
            throw new RuntimeException(
                    "Invalid arguments to create ASpeed hardware cursor instance.");
        }

        m_width = width;
        m_height = height;
        m_pixelData = new int[m_width * m_height];
        // Drop any image built from earlier pixels so the next paintCursor rebuilds it from the
        // new data.
        m_cursorImage = null;

        // Iterate through the 2 bytes a piece and convert to an int of A8R8G8B8
        // format. Either alpha is opaque or it's inverted moreso than the
        // pixels
        if (cursorType == 3) {
            for (int pix = 0; pix < (m_width * m_height); ++pix) {

                // Pixels are little endian: the low byte comes first. For example, bytes 0x34 0x12
                // give 0x1234.
                int argbPixel = (pixelData[pix * 2] & 0xFF)
                        | ((pixelData[pix * 2 + 1] & 0xFF) << 8);

                // 0xAARRGGBB - 4444 values converted to 8888 values
                int a8 = ((argbPixel & 0xF000) >> 12);
                // Repeat the nibble into both halves so 0x0..0xF spans 0x00..0xFF. For example,
                // 0xF becomes 0xFF and 0x8 becomes 0x88.
                a8 = a8 | a8 << 4;
                int r8 = (argbPixel & 0x0F00) >> 8;
                r8 = r8 | r8 << 4;
                int g8 = (argbPixel & 0x00F0) >> 4;
                g8 = g8 | g8 << 4;
                int b8 = (argbPixel & 0x000F) >> 0;
                b8 = b8 | b8 << 4;

                // store ARGB in 8-8-8-8 int format
                m_pixelData[pix] = a8 << 24 | r8 << 16 | g8 << 8 | b8;
            }
        } else if (cursorType == 2) {
            for (int pix = 0; pix < (m_width * m_height); ++pix) {

                int argbPixel = (pixelData[pix * 2] & 0xFF)
                        | ((pixelData[pix * 2 + 1] & 0xFF) << 8);

                // Bit 15 clear means an opaque pixel. Bits 15 and 14 both set means an inverted
                // pixel. Bit 15 set with bit 14 clear matches neither branch, so the pixel keeps
                // its 0 from the new array and is fully transparent.
                int needsAlpha = (argbPixel & 0x8000) >> 15;
                int invert = (argbPixel & 0x4000) >> 14;

                // Convert 4444 values to 8888 values
                if (needsAlpha == 0) // Opaque Alpha
                {
                    int r8 = (argbPixel & 0x0F00) >> 8;
                    r8 = r8 | r8 << 4;
                    int g8 = (argbPixel & 0x00F0) >> 4;
                    g8 = g8 | g8 << 4;
                    int b8 = (argbPixel & 0x000F) >> 0;
                    b8 = b8 | b8 << 4;

                    // store ARGB in 8-8-8-8 int format
                    m_pixelData[pix] = 0xFF000000 | (r8 << 16)
                            + (g8 << 8) + (b8);
                } else if (invert != 0) // Invert Alpha
                {
                    int r8 = (argbPixel & 0x0F00) >> 8;
                    r8 = r8 | r8 << 4;
                    int g8 = (argbPixel & 0x00F0) >> 4;
                    g8 = g8 | g8 << 4;
                    int b8 = (argbPixel & 0x000F) >> 0;
                    b8 = b8 | b8 << 4;

                    // store inverted RGB in 8-8-8-8 int format
                    m_pixelData[pix] = 0xFF000000
                            | ((~r8 & 0xFF) << 16) | ((~g8 & 0xFF) << 8) | (~b8 & 0xFF);
                }
            }
        }
    }

    /**
     * Implementation of paint cursor method from HardwareCursor interface
     * 
     * @see com.valtarex.base.kvm.HardwareCursor#paintCursor(java.awt.Graphics,
     *      int, int, int, int, double, double)
     */
    public void paintCursor(Graphics g, int _OsdX, int _OsdY, int _SrcX,
            int _SrcY, double _ScaleX, double _ScaleY) {
        // The image is built lazily, once per setup, and reused by later paints.
        if (m_cursorImage == null) {
            m_cursorImage = new BufferedImage(m_width, m_height,
                    java.awt.image.BufferedImage.TYPE_INT_ARGB);
            WritableRaster r = m_cursorImage.getRaster();
            r.setDataElements(0, 0, m_width, m_height, m_pixelData);
        }

        // Draw the source area from (_SrcX,_SrcY) to the bitmap's far corner, scaled into place.
        // For example, width 32, _SrcX 8, _ScaleX 1.5 and _OsdX 10 give sw 36, x1 15 and x2 51.
        int sw = (int) ((m_width - _SrcX) * _ScaleX);
        int sh = (int) ((m_height - _SrcY) * _ScaleY);
        int x1 = (int) (_OsdX * _ScaleX);
        int y1 = (int) (_OsdY * _ScaleY);
        int x2 = (int) (_OsdX * _ScaleX) + sw;
        int y2 = (int) (_OsdY * _ScaleY) + sh;
        int sx1 = _SrcX;
        int sy1 = _SrcY;
        int sx2 = m_width;
        int sy2 = m_height;

        g.drawImage(m_cursorImage, x1, y1, x2, y2, sx1, sy1, sx2, sy2, null);
    }

    protected int m_width;
    protected int m_height;
    protected int m_type;
    protected int[] m_pixelData; // each pixel is an 8 bit A, 8 bit R, 8 bit G, 8
    // bit B value
    protected BufferedImage m_cursorImage;
    static int FileCount = 0;

}

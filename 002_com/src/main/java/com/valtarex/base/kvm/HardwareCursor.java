package com.valtarex.base.kvm;

import java.awt.Graphics;

/**
 * Hardware cursor interface. Every protocol implementation should provide an implementation of this to better support
 * remote mouse.
 *
 * @see DefaultHardwareCursor
 */

public interface HardwareCursor
{
    /**
     * Render the hardware cursor onto the provided Graphics buffer
     *
     * @param g Graphics object to draw the cursor on
     * @param x X coord of the cursor
     * @param y Y coord of the cursor
     * @param dx offset of X 
     * @param dy offset of Y
     * @param scaleX X scale of the screen, should be modified based on the cursor scaling when rendering the cursor to
     * the screen.
     * @param scaleY Y scale of the screen, should be modified based on the cursor scaling when rendering  the cursor to
     * the screen.
     */
    public void paintCursor(Graphics g, int x, int y, int dx, int dy, double scaleX, double scaleY);

    /**
     * Get the width of the cursor. This value may not be available at the time of call, especially if the cursor
     * is drawn using an image. Returning -1 indicates the value is not yet found.  
     *
     * @return The width of the cursor in pixels
     */
    public int getWidth();

    /**
     * Get the height of the cursor. This value may not be available at the time of call, especially if the cursor
     * is drawn using an image. Returning -1 indicates the value is not yet found.  
     *
     * @return The height of the cursor in pixels
     */
    public int getHeight();
}

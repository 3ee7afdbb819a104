package com.valtarex.kvm.base;

import java.awt.Graphics;

/**
 * <p>
 * Title: com.valtarex.kvm - HardwareCursor
 * </p>
 * <p>
 * An interface to a hardware cursor
 * </p>
 * 
 */

public interface HardwareCursor
{
  /**
   * x, y, width and height are in model pixels; scale maps them onto the panel.
   */
  public void paintCursor(Graphics g, int x, int y, int width, int height,
      double scale);

  /**
   * Size of the cursor image in pixels.
   */
  public int getWidth();

  public int getHeight();
}

/*
 * Fills the whole panel with a diagonal gradient from the background color at the top-left corner
 * to the foreground color at the bottom-right corner, rebuilt on every paint from the current size
 * and colors.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class JPanelLinearGradient extends JPanel
{


   private GradientPaint m_gradientpaint;

   protected void paintComponent( Graphics graphics )
   {
      Graphics2D g2 = ( Graphics2D )graphics;

      int panelWidth             = getWidth(),
          panelHeight            = getHeight();

      Color colorTopLeft      = getBackground(),
            colorButtomRight  = getForeground();


      m_gradientpaint = new GradientPaint( 0, 0, colorTopLeft, panelWidth,
                                           panelHeight, colorButtomRight );
      g2.setPaint( m_gradientpaint );
      // Insets and borders are ignored, so the fill covers the full bounds.
      g2.fillRect( 0, 0, panelWidth, panelHeight );
   }
}

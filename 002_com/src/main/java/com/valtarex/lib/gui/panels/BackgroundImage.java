package com.valtarex.lib.gui.panels;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * This class is for JPanelBackgroundImages and its descendants.
 * It has all the required information to paint a JPanel's background.
 */
public class BackgroundImage
{
   /** Draw the image in the image's unaltered form. */
   public static final int DRAW_NORMAL = 1;
   /** Draw the image in a stretched format. */
   public static final int DRAW_STRETCHED = 2;
   /** Draw the image in a tiled format. */
   public static final int DRAW_TILED = 3;
   /** The style in which to draw the background image. */
   private int m_nStyle;
   /** The position of the image. */
   private int m_nPosition;
   /** The background image to draw. */
   private java.awt.Image m_image;

   /**
    * Constructs a background image object.
    * @param image The background image.
    * @param nStyle The style in which the image should be drawn. Valid values are DRAW_NORMAL, DRAW_STRETCHED and DRAW_TILED.
    * @param nPosition The position in which to draw the given image, used with DRAW_NORMAL.
    */
   public BackgroundImage( ImageIcon image, int nStyle, int nPosition )
   {
      // Only the Image is kept, not the icon, so a null icon fails here with a
      // NullPointerException.
      m_image = image.getImage();
      // Style and position are stored unchecked; an unknown style is only reported later, when the
      // panel paints.
      m_nStyle = nStyle;
      m_nPosition = nPosition;
   }

   public java.awt.Image getImage()
   {
      return( m_image );
   }

   public int getStyle()
   {
      return( m_nStyle );
   }

   public int getPosition()
   {
      return( m_nPosition );
   }
}

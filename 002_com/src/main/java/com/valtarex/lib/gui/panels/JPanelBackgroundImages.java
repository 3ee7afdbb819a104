package com.valtarex.lib.gui.panels;

import com.valtarex.lib.debug.Trace;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.JPanel;

//-----------------------------------------------------------------------------
/**
 * This panel paints a JPanel's background with a background image(s).
 * The images can be stretched to fill the panel, tiled or drawn in their
 * original form while positioned at the center, an edge or a corner.
 * @see java.awt.Panel
 */
public class JPanelBackgroundImages extends JPanel
{
   /** The vector of background images. */
   private Vector m_vImages = new Vector();

   /**
    * Constructs a JPanelBackgroundImages object.
    */
   public JPanelBackgroundImages()
   {
      try
      {
         jbInit();
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
   }

   void jbInit() throws Exception
   {
   }

   //-----------------------------------------------------------------------------
   /**
    * Adds a background image to this JPanelBackgroundImages class.
    * @param image The BackgroundImage object specifying how the image will be drawn.
    */
   public void addImage( BackgroundImage image )
   {
      // Images are painted in insertion order, so later ones draw over earlier ones. Adding the
      // same image twice paints it twice.
      m_vImages.addElement( image );
   }
   //-----------------------------------------------------------------------------

   protected void paintComponent( Graphics graphics )
   {
      Insets insets = getInsets();
      Dimension size = getSize();


      // The background colour fills only the area inside the insets, and every image is drawn
      // relative to that same rectangle.
      graphics.setColor( getBackground() );
      Rectangle clip = new Rectangle( insets.left, insets.top, ( size.width - insets.left - insets.right ), ( size.height - insets.top - insets.bottom ) );
      graphics.fillRect( clip.x, clip.y, clip.width, clip.height );

      // Draw the background images
      for( int i = 0; i < m_vImages.size(); i++ )
      {
         BackgroundImage image = ( BackgroundImage )m_vImages.elementAt( i );
         switch( image.getStyle() )
         {
            case BackgroundImage.DRAW_NORMAL:
            {
               drawNormalImage( graphics, clip, image.getImage(), image.getPosition() );

               break;
            }
            case BackgroundImage.DRAW_STRETCHED:
            {
               drawStretchedImage( graphics, clip, image.getImage() );

               break;
            }
            case BackgroundImage.DRAW_TILED:
            {
               drawTiledImage( graphics, clip, image.getImage() );

               break;
            }
            default:
            {
               // An unknown style is logged on every repaint and that image is skipped; the
               // remaining images still draw.
               Trace.logError( "JPanelBackgroundImages", "Invalid Image Style" );

               break;
            }
         }
      }
   }

   //-----------------------------------------------------------------------------
   /**
    * Draws the given image in its original form.
    * @param graphics The graphics context for the JPanel.
    * @param clip The clipping area for the JPanel.
    * @param image The image to draw.
    * @param nPosition The position of the image.
    */
   private void drawNormalImage( Graphics graphics, Rectangle clip, Image image, int nPosition )
   {
      // With a null observer, getWidth and getHeight return -1 while the image is not yet loaded.
      int nImageX = 0,
          nImageY = 0,
          nWidth = image.getWidth( null ),
          nHeight = image.getHeight( null );

      // Positions run clockwise from the center: 0 center, 1 north, 2 north-east, 3 east,
      // 4 south-east, 5 south, 6 south-west, 7 west, 8 north-west.
      switch( nPosition )
      {
         // A position outside 0-8 leaves the image at (0,0), the panel's corner, not the corner of
         // the inset area.
         case 0:
         {
            // Centering example: an area 400 wide at x 10 with an image 100 wide gives 10 + (400 -
            // 100) / 2 = 160. An image larger than the area gets a negative offset and is cropped
            // on both sides.
            nImageX = clip.x + ( clip.width - nWidth ) / 2;
            nImageY = clip.y + ( clip.height - nHeight ) / 2;

            break;
         }
         case 1:
         {
            nImageX = clip.x + ( clip.width - nWidth ) / 2;
            nImageY = clip.y;

            break;
         }
         case 2:
         {
            nImageX = clip.x + ( clip.width - nWidth );
            nImageY = clip.y;

            break;
         }
         case 3:
         {
            nImageX = clip.x + ( clip.width - nWidth );
            nImageY = clip.y + ( clip.height - nHeight ) / 2;

            break;
         }
         case 4:
         {
            nImageX = clip.x + ( clip.width - nWidth );
            nImageY = clip.y + ( clip.height - nHeight );

            break;
         }
         case 5:
         {
            nImageX = clip.x + ( clip.width - nWidth ) / 2;
            nImageY = clip.y + ( clip.height - nHeight );

            break;
         }
         case 6:
         {
            nImageX = clip.x;
            nImageY = clip.y + ( clip.height - nHeight );

            break;
         }
         case 7:
         {
            nImageX = clip.x;
            nImageY = clip.y + ( clip.height - nHeight ) / 2;

            break;
         }
         case 8:
         {
            nImageX = clip.x;
            nImageY = clip.y;

            break;
         }
      }

      graphics.drawImage( image, nImageX, nImageY, null );
   }

   //-----------------------------------------------------------------------------
   /**
    * Draws an image that fits inside of the panel.
    * @param graphics The graphics context for the JPanel.
    * @param clip The clipping area for the JPanel.
    * @param image The image to draw.
    */
   private static void drawStretchedImage( Graphics graphics, Rectangle clip, Image image )
   {
      // Aspect ratio is not kept; the image is scaled to exactly fill the inset area.
      graphics.drawImage( image, clip.x, clip.y, clip.width, clip.height, null );
   }

   private static void drawTiledImage( Graphics graphics, Rectangle clip, Image image )
   {
      // Tiles start at the area's top-left corner, and partial tiles at the right and bottom edges
      // are cut off by the clip set below. For example, an area 250 wide with tiles 100 wide gets
      // columns at offsets 0, 100 and 200.
      int nImageWidth = image.getWidth( null ),
          nImageHeight = image.getHeight( null );

      if( nImageWidth <= 0 || nImageHeight <= 0 )
      {
         return;
      }

      // Set the clip region for the tiling
      Shape oldClip = graphics.getClip();
      graphics.clipRect( clip.x, clip.y, clip.width, clip.height );
      for( int nImageX = clip.x; nImageX < ( clip.x + clip.width ); nImageX += nImageWidth )
      {
         for( int nImageY = clip.y; nImageY < ( clip.y + clip.height ); nImageY += nImageHeight )
         {
            graphics.drawImage( image, nImageX, nImageY, null );
         }
      }
      graphics.setClip( oldClip );
   }
}

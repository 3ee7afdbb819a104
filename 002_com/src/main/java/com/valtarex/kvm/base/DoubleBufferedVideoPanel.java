package com.valtarex.kvm.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.image.VolatileImage;

import javax.swing.SwingUtilities;

/**
 * <p>Title: com.valtarex.kvm - DoubleBufferedVideoPanel</p>
 * <p>A VideoPanel that uses a double buffer</p>
 *
 */

public class DoubleBufferedVideoPanel extends DefaultVideoPanel
{
  VolatileImage m_volatileImage;
  ScreenPainterRunnable m_screenPainterRunnable = new ScreenPainterRunnable();

  public DoubleBufferedVideoPanel(String name)
  {
    super(name);
  }

//---------------------------------------------------------------------------
// Double Buffered implementation
//---------------------------------------------------------------------------

  public void paintComponent(Graphics g)
  {
    // Until the first frame has built the back buffer, the clip area is painted white so the panel
    // never shows stale content.
    if (m_volatileImage == null)
    {
      Rectangle clipRect = g.getClipBounds();
      Color oldColor = g.getColor();
      g.setColor(Color.white);
      g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
      g.setColor(oldColor);
    }
    else
    {
      GraphicsConfiguration gc = this.getGraphicsConfiguration();
      // The back buffer can lose its surface at any time, so it is validated against the current
      // configuration before every blit.
      int returnCode = m_volatileImage.validate(gc);

      if (returnCode == VolatileImage.IMAGE_RESTORED)
      {
        // backbuffer contents are not valid, skip this paint
        return;
      }
      else if (returnCode == VolatileImage.IMAGE_INCOMPATIBLE)
      {
        // backbuffer cannot be used, skip this paint
        return;
      }

      // The buffer is stretched by m_scale on the way out; at scale 1.5 an 800x600 model is drawn
      // as 1200x900.
      g.drawImage(m_volatileImage, 0, 0, (int) (m_videoModel.getPixelArrayWidth() * m_scale), (int) (m_videoModel
          .getPixelArrayHeight()
          * m_scale), this);
    }
  }

  /**
   * create the backbuffer.
   * 
   */
  void createBackBuffer()
  {
    // The configuration is null while the panel is not on screen, so no buffer is made and
    // m_volatileImage stays null.
    GraphicsConfiguration gc = this.getGraphicsConfiguration();
    if (gc != null)
    {
      m_volatileImage = gc.createCompatibleVolatileImage(m_videoModel.getPixelArrayWidth(), m_videoModel
          .getPixelArrayHeight());
    }
  }

  /**
   * 
   * @see com.valtarex.kvm.base.DefaultVideoPanel#frameCompleteAction()
   */
  public void frameCompleteAction()
  {
    // if we are already pending on the AWT task queue, don't add another event
    // just return
    if (m_isInvokeLaterPending)
    {
      // One repaint request at a time: frames finished while a request is queued are only shown by
      // the next request.
      return;
    }

    // if the backbuffer has not been created yet
    if (m_volatileImage == null)
    {
      createBackBuffer();
      // the panel is not displayed yet, so there is nothing to draw into
      if (m_volatileImage == null)
      {
        return;
      }
    }

    // draw the frame into the backbuffer
    do
    {
      // update the back buffer
      GraphicsConfiguration gc = this.getGraphicsConfiguration();
      // m_volatileImage is not null here, since a frame without a back buffer returns above.
      int returnCode = m_volatileImage.validate(gc);
      // make sure the backbuffer is up to date
      if (returnCode == VolatileImage.IMAGE_INCOMPATIBLE)
      {
        // if the backbuffer has become incompatible then make a new one
        createBackBuffer();
      }
      // The frame is redrawn until the surface keeps its contents through the whole draw, because
      // a lost surface leaves a partial image.
      Graphics2D g2 = (Graphics2D) m_volatileImage.getGraphics();
      m_misImage.newPixels();
      g2.drawImage(m_iImage, 0, 0, this);
    }
    while (m_volatileImage.contentsLost());

    // make the ScreenPainter and SwingUtilities.invokeLater() happen
    // as a pair as to never let two get out of sync.
    // add the event to the AWT event queue when the queue is empty
    m_isInvokeLaterPending = true;
    // The flag is set before queuing, so a frame finishing during the queue wait returns early
    // instead of queuing a second runnable.
    javax.swing.SwingUtilities.invokeLater(m_screenPainterRunnable);
  }

  //---------------------------------------------------------------------------
  // ScreenPainter class, copies the backbuffer to the screen
  // must be run in the AWTEvent Queue!
  //---------------------------------------------------------------------------
  class ScreenPainterRunnable implements Runnable
  {
    /**
     * Runs on the event thread; clearing the flag under the same lock the updater uses keeps flag
     * and repaint in step.
     */
    public void run()
    {
      // synchronize with video updater to never leave the backbuffer
      // partially drawn when calling repaint()
      synchronized (m_invokeLater)
      {
        // schedule a repaint
        repaint();

        // flag that we are done sending this event, make next one pending
        m_isInvokeLaterPending = false;
      }
    }
  }
}

/*
 * Paints a translucent overlay with a multi-line status message on top of a parent frame.
 * showMessage, or the link-interrupt and reconnect shortcuts that supply a resource string and a
 * color, stores the text split into lines, records the menu bar height and queues a repaint; paint
 * then reads that state. In windowed mode paint washes the area below the menu bar in grey and
 * centers the text. In full-screen mode it draws a small box near the bottom-right corner instead.
 * In both modes the font size follows the parent frame's preferred width.
 */
package com.valtarex.app.components;

import com.valtarex.util.AppResourceManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OverlayPane extends JPanel
{
    private static final String TRACE_CONTEXT = "OverlayPane";
    /**
     * Message lines produced by showMessage; null means paint draws only the background wash, with
     * no text.
     */
    private String   [] reconnectMessage                 = null;
    /**
     * Rebuilt on every paint that has text, so this initial font is replaced before it is ever
     * used for drawing.
     */
    private Font     m_messageFont             = new Font("Dialog", Font.BOLD, 32);
    protected Color   m_messageBackgrounColor   = new Color(0x000000);
    protected Color   linkMessageColor   = Color.white;
    protected Color   reconMessageColor   = Color.white;
    protected Color   messageColor       = Color.black;
    JFrame parentWin = null;
    /**
     * Y coordinate where the windowed-mode wash starts; showMessage refreshes it from the menu bar
     * height and leaves it unchanged when there is no parent frame.
     */
    int topheight = 23;
    boolean bFullScreenWindow = false;
    
    public OverlayPane(JFrame win, boolean fullscreenwin)
    {
        parentWin = win;
        bFullScreenWindow = fullscreenwin;
 
    }

    public void showMessage(String messageText, Color color)
    {
        synchronized (this)
        {
            // Null or empty text clears the message, so the next paint shows the overlay without
            // text.
            if (messageText == null || messageText.length() == 0)
            {
                reconnectMessage = null;
            }
            else
            {
                // Each "\n" starts a new line, so "A\nB" yields two lines drawn one below the
                // other.
                reconnectMessage = messageText.split("\n");
            }
        }

        messageColor = color;

        if(parentWin != null)
        {
            // Measuring the menu bar lets the grey wash start below it rather than covering it; a
            // frame without a menu bar gets 0.
            JMenuBar mb = parentWin.getJMenuBar();
            if(mb != null)
            {
                Dimension d = mb.getSize();
                topheight = d.height;
            }
            else
                topheight = 0;
        }
        requestRepaint();
    }
    
    public void setLinkInterruptState()
    {
        showMessage(AppResourceManager.get("Status_Link_Interrupt"), linkMessageColor);
    }

    public void setReconnectState()
    {
        showMessage(AppResourceManager.get("OverlayRecon_Msg"), reconMessageColor);
    }

    public void setReconnectState(String overlayText)
    {
        showMessage(overlayText, reconMessageColor);
    }

    public void requestRepaint()
    {
        // Queue the repaint operation onto the event dispatch thread (EDT).
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                repaint();
            }
        });
    }
 
    public void paint(Graphics g)
    {
        super.paint(g);

        Graphics2D g2d = (Graphics2D)g;
        
        // Full-screen mode paints a fixed 250 by 100 box whose top-left corner sits 300 pixels in
        // from the right and 150 up from the bottom of the parent frame.
        if(bFullScreenWindow)
        {
            // The text color is forced to red here, replacing the color passed to showMessage.
            messageColor = Color.red;
            g2d.setColor(Color.BLACK);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g2d.fillRect(parentWin.getWidth()-300, parentWin.getHeight()-150, 250, 100);
            if (reconnectMessage != null && reconnectMessage.length > 0) 
            {
                // 10 * width / 640, clamped to 10..32: a preferred width of 1920 gives 30, and 640
                // gives 10.
                int fontsize = 10 * parentWin.getPreferredSize().width / 640;
                fontsize = Math.min(fontsize, 32);
                fontsize = Math.max(fontsize, 10);
                
                m_messageFont = new Font("Dialog", Font.BOLD, fontsize);
                g.setFont(m_messageFont);
                FontMetrics fm = g.getFontMetrics();
                Rectangle2D[] rects = new Rectangle2D[reconnectMessage.length];
                int height = 0;
                int width = 0;
                
                for (int i = 0; i < rects.length; i++) 
                {
                    rects[i] = fm.getStringBounds(reconnectMessage[i], g);
                    height += rects[i].getHeight();
                    if(width < rects[i].getWidth())
                    {
                        width = (int)rects[i].getWidth();
                    }
                }
                
                int startHeight = -0;
                // Text starts 260 pixels in from the right and 90 up from the bottom of this
                // panel, which is 40 inside the box's left edge and 60 below its top when the
                // panel matches the parent frame's size.
                int startWidth = getWidth()-260;
                
                startHeight = getHeight()-90;
                
                g.setColor(m_messageBackgrounColor);
               
                g.fillRect(parentWin.getWidth()-300, parentWin.getHeight()-150, 250, 100);
                g.setColor(messageColor);
                int offset = 0;
                // On panels shorter than 400 pixels, the first baseline moves down by 10.
                if (getHeight() < 400) 
                {
                    offset = 10;
                }
                
                // Text is drawn at 0.9 alpha, so it shows more strongly than the 0.5-alpha
                // background.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
                
                for (int i = 0; i < reconnectMessage.length; i++) 
                {
                    // Each line is centered within the widest line: with widths 200 and 120, the
                    // shorter line is indented by 40 pixels.
                    int nStartWidth = (int)(width -
                            rects[i].getWidth()) / 2;
                    g.drawString(reconnectMessage[i], startWidth + nStartWidth,
                            startHeight + offset);
                    // offset grows by each line's height so the lines stack; the y passed to
                    // drawString is the baseline.
                    offset += rects[i].getHeight();
                }
            }

        }
        else
        {
            g2d.setColor(Color.gray);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            // Windowed mode washes the area from the menu bar down over the frame's full size in
            // half-transparent grey.
            g2d.fillRect(0, topheight, parentWin.getWidth(), parentWin.getHeight());
            if (reconnectMessage != null && reconnectMessage.length > 0) 
            {
                // 80 * width / 640, clamped to 10..32: any preferred width of 256 or more gives
                // 32, and a width of 200 gives 25.
                int fontsize = 80 * parentWin.getPreferredSize().width / 640;
                fontsize = Math.min(fontsize, 32);
                fontsize = Math.max(fontsize, 10);
                
                m_messageFont = new Font("Dialog", Font.BOLD, fontsize);
                g.setFont(m_messageFont);
                FontMetrics fm = g.getFontMetrics();
                Rectangle2D[] rects = new Rectangle2D[reconnectMessage.length];
                int height = 0;
                int width = 0;
                
                for (int i = 0; i < rects.length; i++) 
                {
                    rects[i] = fm.getStringBounds(reconnectMessage[i], g);
                    height += rects[i].getHeight();
                    if(width < rects[i].getWidth())
                    {
                        width = (int)rects[i].getWidth();
                    }
                }
                
                int startHeight = -0;
                // Centers the text block: in an 800 by 600 panel, a block 300 wide and 80 tall
                // starts at x 250, y 260.
                int startWidth = (getWidth() - width) / 2;
                
                startHeight = (getHeight() - height) / 2;
                
                g.setColor(m_messageBackgrounColor);
                // This fill uses m_messageBackgrounColor, black by default, under the 0.5 alpha
                // composite that is still in effect.
                g.fillRect(0, topheight, getWidth(), getHeight());
                g.setColor(messageColor);
                int offset = 0;
                if (getHeight() < 400) 
                {
                    offset = 10;
                }
                
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
                
                for (int i = 0; i < reconnectMessage.length; i++) 
                {
                    int nStartWidth = (int)(width -
                            rects[i].getWidth()) / 2;
                    g.drawString(reconnectMessage[i], startWidth + nStartWidth,
                            startHeight + offset);
                    offset += rects[i].getHeight();
                }
            }

        }
    }

}

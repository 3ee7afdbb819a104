package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.KvmSessionListener;
import com.valtarex.kvm.base.util.DirtyRegion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * DefaultVideoPanel is used to display the video contents of a KvmSession.
 */
public class DefaultVideoPanel extends JPanel implements VideoPanel, VideoDataListener
{
    /**
     * Minimum width of the displayed video area.
     */
    public static final int MIN_WIDTH = 320;

    /**
     * Minimum height of the displayed video area.
     */
    public static final int MIN_HEIGHT = 320;
    /**
     * The image source.
     */
    protected MemoryImageSource m_misImage;

    /**
     * The base image that frames are drawn into.
     */
    protected Image m_iImage;

    /**
     * Preferred for the entire video region. This at least
     * matches the serve's display.
     */
    protected Dimension m_preferredSize = new Dimension(1024, 768);

    /**
     * VideoModel that holds the display's current state.
     */
    protected VideoModel m_videoModel;

    /**
     * KvmSession that is associated with this DefaultVideoPanel
     */
    protected KvmSession m_kvmSession;

    /**
     * Used to listen for changes in the properties of a KvmSession.
     */
    protected KvmSessionListenerImpl m_kvmSessionListener =
        new KvmSessionListenerImpl();

    /**
     * Background color of the video panel message.
     */
    protected Color m_messageBackgrounColor = new Color(0x9000);

    /**
     * Text color of the video panel message.
     */
    protected Color m_messageColor = Color.yellow;

    /**
     * Font of the video panel message.
     */
    protected Font m_messageFont = new Font("Dialog", Font.BOLD, 32);

    /**
     * Region of the image that has changed. Thread synchronization/protection
     * is used since m_videoPanelDirtyRegion is updated by a different
     * thread than is used to repaint the display.
     */
    protected DirtyRegion m_videoPanelDirtyRegion = new DirtyRegion(1024, 768, 0, 0);

    /**
     * Thread that schedules image updating.
     */
    protected ScreenUpdateThread m_screenUpdateThread;

    /**
     * Stores the base width/height of the image.
     */
    protected int m_modelWidth, m_modelHeight;

    /**
     * The amount of scaling that is applied at update time.
     */
    protected double m_scale = 1;

    /**
     * Number of updates that have been requested.
     */
    public int m_updateCount = 0;

    /**
     * Number of updates that have been performed.
     */
    public int m_updateRunnableCount = 0;

    public int m_paintCount = 0;
    
    public int m_frameCount = 0;

    public int m_notifyNewPixelsCallCount = 0;

    public int m_skippedFrameUpdates = 0;

    protected boolean m_showDirtyBorder = false;
    
    /**
     * Temporary image used when drawing overlay items.
     */
    protected Image m_overlayImage;
    
    protected Color m_transparentColor = new Color(0, 0, 0, 0);

    protected boolean m_showInsertionPoint = false;
    
    public static final int CURSOR_SIZE = 5;

    /**
     * If true on the next paint operation will paint the whole panel
     * instead of the dirty region as it usually does.
     */
    boolean m_forceNextUpdate = false;

    /**
     * If true, a call will be made to repaint the video panel every time 
     * frameCompleteAction() is called.
     */
    protected boolean m_paintEachFrame = true;

    /**
     * If true, a call will be made to repaint the video panel every time 
     * videoRegionUpdated() is called.
     */
    protected boolean m_paintEachUpdate = true;

    /**
     * Used to prevent flooding of the AWT thread.
     */
    protected boolean m_isInvokeLaterPending = false;

    /**
     * Used to process image update requests in the AWT thread.
     */
    protected ScreenUpdateRunnable m_invokeLater = new ScreenUpdateRunnable();

    /**
     * Optional message that can be displayed.
     */
    protected String[] m_message = null;
    
    /**
     * Synchronous painting.
     */
    protected boolean m_syncPainting;
    protected Object m_syncPaintingMonitor = new Object();

    /**
     * Stores the location of the cursor and a reference to the HardwareCursor
     * object that is to be displayed.
     */
    protected boolean m_drawCursor = false;
    protected HardwareCursor m_cursor = null;
    protected int m_cursorX;
    protected int m_cursorY;
    protected int m_cursorBitmapXOffset;
    protected int m_cursorBitmapYOffset;
    
    /**
     * If true, DirtyRegionWorkaround was set in the session or system
     * properties or by the user.
     */
    protected boolean m_enableDirtyRegionWorkaround;
    
    /**
     * The video panel name.
     */
    protected String m_name;

    /**
     * Constructor.
     */
    public DefaultVideoPanel(String name)
    {
    	m_name = name;
        setFocusable(true);
        m_screenUpdateThread = new ScreenUpdateThread();
        m_screenUpdateThread.start();
        setFocusable(true);
        setFocusCycleRoot(true);

        setPreferredSize(m_preferredSize);
        setFocusTraversalKeysEnabled(false);
    }

    /**
     * Request that any threads created by the video panel be stopped.
     */
    public void shutdown()
    {
        // The thread only sees the stop flag at its next wakeup, which may take up to 500 ms.
        // Fields are cleared without waiting for it to exit.
        if (m_screenUpdateThread != null)
            m_screenUpdateThread.stopThread();

        m_iImage = null;
        m_misImage = null;
        m_overlayImage = null;
        m_videoModel = null;
        m_kvmSession = null;
    }
    
    /**
     * Get the name of the DefaultVideoPanel.
     */
    public String getName()
    {
    	return m_name;
    }

    /**
     * DefaultVideoPanel is registered as a listener on the given VideoModel.
     * Each time the video data is updated DefaultVideoPanel is sent an
     * videoRegionUpdated message.
     */
    public void setVideoModel(VideoModel model)
    {
        // Detach from the old model first, so it stops sending region updates to this panel. The
        // new model must not be null.
        if (m_videoModel != null)
            m_videoModel.removeListener(this);

        m_videoModel = model;
        model.addListener(this);
        initPanel();
    }

    /**
     * @param on If true will paint the screen each frame, otherwise will paint
     * at the redraw interval for efficiency.
     */
    public void setPaintEachFrame(boolean on)
    {
        m_paintEachFrame = on;
    }
    
    /**
     * @return If true will paint the screen each frame, otherwise will paint
     * at the redraw interval for efficiency.
     */
    public boolean getPaintEachFrame()
    {
        return m_paintEachFrame;
    }
    
    /**
     * Initializes the panel for the current model. This should be called when
     * the pixel window changes size.
     */
    public void initPanel()
    {
    	// The image and size work must run on the AWT thread, so calls from other threads are
    	// posted there.
    	if ( SwingUtilities.isEventDispatchThread() )
    	{
    		initPanelImpl();
    	}
    	else
    	{
            SwingUtilities.invokeLater(new Runnable() {
            	public void run()
            	{
            		initPanelImpl();
            	}
            });
    	}
    }
    
    /**
     * Initializes the panel for the current model. This should be called from the AWT
     * thread only.
     */
    public void initPanelImpl()
    {
        if (m_videoModel == null)
        {
            m_iImage = null;
        }
        else
        {
            VideoModel model = m_videoModel;
            ColorModel colorModel = model.getColorModel();
            m_modelWidth = model.getPixelArrayWidth();
            m_modelHeight = model.getPixelArrayHeight();
            Object pixelArray = model.getPixelData();
            
            // some video models use a byte[] instead of an int[]
            if (pixelArray instanceof byte[])
            {
                // The scanline stride equals the model width, so the pixel array must hold at
                // least width times height entries.
                m_misImage = new MemoryImageSource(m_modelWidth, m_modelHeight, colorModel,
                    (byte[])pixelArray, 0, m_modelWidth);
            }
            else
            {
                m_misImage = new MemoryImageSource(m_modelWidth, m_modelHeight, colorModel,
                    (int[])pixelArray, 0, m_modelWidth);
            }
            // enforce a minimum size for the display
            int visibleWidth = m_modelWidth > MIN_WIDTH ? m_modelWidth : MIN_WIDTH;
            int visibleHeight = m_modelHeight > MIN_HEIGHT ? m_modelHeight : MIN_HEIGHT;
            // m_kvmSession must be set before a non-null model reaches this point, or this line
            // throws NullPointerException. set() assigns the session before calling setVideoModel.
            if (m_kvmSession.getDebugLog().isEnabled())
            {
                m_kvmSession.getDebugLog().println(
                        "VideoPanel: Initializing video panel to size ( " + visibleWidth + "x" + visibleHeight + ").");
            }
            
            if (m_showDirtyBorder)
            {
                // expand area to show a box around the visible screen
                visibleWidth += 2;
                visibleHeight += 2;
            }

            // The preferred size uses the minimum-clamped size times the scale. For example, a
            // 640x200 model at scale 2 gives 1280x640.
            m_preferredSize = new Dimension((int)(visibleWidth * m_scale), (int)(visibleHeight * m_scale));
            setSize(m_preferredSize);
            setPreferredSize(m_preferredSize);
            // createImage(int,int) does not accept a zero or negative size, hence this guard.
            if (visibleWidth > 0 && visibleHeight > 0)
                m_overlayImage = createImage(visibleWidth, visibleHeight);
            else
                m_overlayImage = null;

            m_misImage.setAnimated(true);
            // set to false since we only update the region that changed
            m_misImage.setFullBufferUpdates(false);
            m_iImage = createImage(m_misImage);
            // A new dirty region sized to the new model replaces the old one, so bounds from the
            // previous size are not carried over. Threads already locked on the old object finish
            // on that one.
            m_videoPanelDirtyRegion = new DirtyRegion(m_modelWidth, m_modelHeight, 0, 0);

            // New image - notify that all pixels have changed.
            m_misImage.newPixels();
            
            // Ask the image source to resend the whole image.
            m_misImage.requestTopDownLeftRightResend(null);
            invalidate();
        }

        // Validate the entire view hierarchy.
        Component root = SwingUtilities.getRoot(this);
        if (root != null)
            root.validate();

        if (m_kvmSession != null)
            m_kvmSession.firePropertyChanged("VIDEO_PANEL_SIZE_CHANGED",
                null, m_preferredSize);
    }

    /**
     * Get the preferred size.
     */
    public Dimension getPreferredSize()
    {
        return m_preferredSize;
    }
    
    /**
     * Get the maximum size.
     */
    public Dimension getMaximumSize()
    {
        return m_preferredSize;
    }

    /**
     * Paints the component onto the display.
     */
    public void paintComponent(Graphics g)
    {
        if (!isShowing())
            return;

        Graphics2D g2 = (Graphics2D)g;
        Rectangle bounds = g.getClipBounds();
        if ((m_showDirtyBorder || m_showInsertionPoint) && m_overlayImage != null)
        {
            // The overlay is sized in unscaled model pixels, so it is stretched by m_scale here to
            // match the scaled panel size.
            int width = (int)(m_overlayImage.getWidth(this) * m_scale);
            int height = (int)(m_overlayImage.getHeight(this) * m_scale);
            g.drawImage(m_overlayImage, 0, 0, width, height, this);
        }
        else if (m_iImage == null)
        {
            Color originalColor = g.getColor();
            g.setColor(Color.BLACK);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            g.setColor(originalColor);
        }
        else if (m_message != null && m_message.length > 0)
        {
            // The null/length check is repeated inside the lock, because showMessage may replace
            // m_message between the outer test and taking the lock.
            synchronized (this)
            {
                // see if we have any work to do...
                if (m_message != null && m_message.length > 0)
                {
                    // render the message
                    g.setFont(m_messageFont);
                    FontMetrics fm = g.getFontMetrics();
                    Rectangle2D bounds2D[] = new Rectangle2D[m_message.length];
                    int totalHeight = 0;
                    int maxWidth = 0;
                    for (int i = 0; i < bounds2D.length; i++)
                    {
                        bounds2D[i] = fm.getStringBounds(m_message[i], g);
                        totalHeight += bounds2D[i].getHeight();
                        if (maxWidth < bounds2D[i].getWidth())
                            maxWidth = (int)bounds2D[i].getWidth();
                    }
    
                    int x = (getWidth() - maxWidth) / 2;
                    // The text block is centred vertically by its total height. drawString uses
                    // the baseline, so y is the baseline of the first line.
                    int y = (getHeight() - totalHeight) / 2;
    
                    g.setColor(m_messageBackgrounColor);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(m_messageColor);
                    int height = 0;
                    for (int i = 0; i < m_message.length; i++)
                    {
                        // center the string with respect to the largest string
                        int xOffset = (int)(maxWidth - bounds2D[i].getWidth()) / 2;
                        g.drawString(m_message[i], x + xOffset, y + height);
                        height += bounds2D[i].getHeight();
                    }
                }
            }
        }
        else
        {
            // translate the dirty region to the scaled image size
            g.drawImage(m_iImage,
                // target
                bounds.x,
                bounds.y,
                bounds.x + bounds.width,
                bounds.y + bounds.height,
                // source coords
                (int)(bounds.x / m_scale),
                (int)(bounds.y / m_scale),
                (int)((bounds.x + bounds.width) / m_scale),
                (int)((bounds.y + bounds.height) / m_scale),
                this);
            
            if (m_drawCursor && m_cursor != null)
            {
                m_cursor.paintCursor(g, m_cursorX, m_cursorY, m_cursorBitmapXOffset,
                    m_cursorBitmapYOffset, m_scale);
            }
        }

        m_paintCount++;
    }

    /**
     * Returns the JComponent that corresponds to the VideoPanel
     * implementation. Minimally, some JComponent must be returned.
     * Returning the Canvas object itself is sufficient.
     */
    public Component getComponent()
    {
        return (Component)this;
    }

    /**
     * Called by repaint() when it has something to report. Return false when
     * ALLBITS|ABORT are true so that the full image will be drawn at the next
     * repaint. NOTE: this method would have to be modified slightly to support
     * asynchronous image updates.
     */
    public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height)
    {

        // Returning false once all bits or an abort arrive tells AWT to stop sending updates for
        // this image.
        if ((flags & ALLBITS) != 0)
        {
            return false;
        }
        if ((flags & ABORT) != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns a BufferImage that shows what this component is currently
     * displaying.
     */
    public BufferedImage getBufferedImage()
    {
        throw new RuntimeException("getBufferedImage() not implemented.");
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return 10;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return 10;
    }

    /**
     * Called when a frame is completed. At this point the entire screen is to
     * be drawn.
     */
    public void frameCompleteAction()
    {
        m_frameCount++;
        commitDirtyRegion();
        if (m_paintEachFrame)
            updateScreen(false);
    }

    /**
     * Called when a new frame is starting. Only the dirty region is committed;
     * the screen is not updated here.
     */
    public void newFrameAction()
    {
        commitDirtyRegion();
    }

    /**
     * Called when some VideoData object's property has changed.
     */
    public void videoPropertyChanged()
    {
    }

    /**
     * This method is called when an event has occured that triggered the video
     * panel to have to recalculate its displayable size and resize/reshape the
     * container.
     */
    public void videoSizeChanged(int width, int height)
    {
        // A zero width or height means there is no usable frame, and the panel keeps its current
        // size.
        if (width == 0 || height == 0)
            return;

        initPanel();
    }

    /**
     * Set the scale that is being used to calculate the paint dirty regions.
     */
    public void setScale(double scale)
    {
        m_scale = scale;
        
        int width, height;
        if (m_videoModel != null)
        {
            width = (int)(m_videoModel.getPixelArrayWidth() * scale);
            height = (int)(m_videoModel.getPixelArrayHeight() * scale);
        }
        else
        {
            // These fallback sizes apply only when no model is set; they are not scaled.
            width = 800;
            height = 600;
        }
        m_preferredSize = new Dimension(width, height);
        setSize(width, height);
        requestRepaint();
    }

    /**
     * Ensures that the size given by m_preferredSize is always used,
     * whatever size is requested.
     */
    public void reshape(int x, int y, int width, int height)
    {
        // Any size a layout manager asks for is replaced by m_preferredSize, so the panel only
        // changes size through initPanelImpl or setScale.
        super.reshape(x, y, m_preferredSize.width, m_preferredSize.height);
    }

    /**
     * Schedules an update of the screen. NOTE: This method is NOT thread
     * safe. It is designed to be called by a single thread.
     */
    public void updateScreen(boolean forceNextUpdate)
    {
        m_updateCount++;
        if (m_showInsertionPoint && m_videoModel != null)
        {
            int pointerLocation = m_videoModel.getPointerIndex();
            int width = m_videoModel.getPixelArrayWidth();
            // The pointer index is a linear offset into the pixel array. For example, index 2050
            // with width 1024 gives x = 2050 % 1024 - 1 = 1 and y = 2.
            int pointerX = pointerLocation % width - 1;
            int pointerY = pointerLocation / width;
            m_invokeLater.setPointerLocation(pointerX, pointerY);
            m_screenUpdateThread.setForceNextUpate(forceNextUpdate);
        }

        if (m_videoModel != null && m_videoModel.isCursorEnabled())
        {
            // cursor must be active
            m_drawCursor = true;
            m_cursor = m_videoModel.getActiveCursor();
            m_cursorX = m_videoModel.getCursorX();
            m_cursorY = m_videoModel.getCursorY();
            m_cursorBitmapXOffset = m_videoModel.getCursorBitmapXOffset();
            m_cursorBitmapYOffset = m_videoModel.getCursorBitmapYOffset();
        }
        else
        {
            m_drawCursor = false;
        }
        
        // While an update is pending, the dirty region keeps accumulating, so the skipped update
        // is folded into the next one rather than lost.
        if (m_isInvokeLaterPending)
        {
            m_skippedFrameUpdates++;
        }
        else if (m_syncPainting)
        {
        	// Running inline on the AWT thread is needed here, because invokeAndWait called from
        	// that thread throws an Error.
        	if ( SwingUtilities.isEventDispatchThread() )
        	{
        		m_invokeLater.run();
        	}
        	else
        	{
	            m_isInvokeLaterPending = true;
	            try {
	                SwingUtilities.invokeAndWait(m_invokeLater);
	            } catch (InterruptedException e) {
	            } catch (InvocationTargetException e) {}
        	}
        }
        else
        {
            // Work passes to the AWT thread via the screen update thread.
            synchronized (m_screenUpdateThread)
            {
                // Nothing is scheduled while the panel is not showing. Dirty regions keep
                // combining and are flushed by the first update after it becomes visible.
                if (this.isShowing())
                {
                    m_isInvokeLaterPending = true;
                    m_screenUpdateThread.setForceNextUpate(forceNextUpdate);
                    m_screenUpdateThread.notify();
                }
            }
        }
    }
    
    /**
     * Force the entire frame buffer to repaint.
     */
    public void fullScreenRepaint()
    {
        videoRegionUpdated(0, 0, m_modelWidth, m_modelHeight);
        updateScreen(true);
    }

    /**
     * VideoPanel implementations must define this method. Each time the video
     * data is updated VideoPanel is sent a videoRegionUpdated message.
     *  
     */
    public void videoRegionUpdated(int x, int y, int width, int height)
    {
        synchronized (m_videoPanelDirtyRegion)
        {
            m_videoPanelDirtyRegion.combine(x, y, width, height);
        }

        if (m_paintEachUpdate)
            updateScreen(false);
    }

    /**
     * Get if the screen is updated after each scan operation.
     */
    public boolean getPaintEachUpdate()
    {
        return m_paintEachUpdate;
    }

    /**
     * @param on If true a update will be made each scan/update operation by
     * the server, otherwise only updates after each full frame.
     */
    public void setPaintEachUpdate(boolean on)
    {
        m_paintEachUpdate = on;
    }
    
    public void setShowDirtyRegion(boolean showDirtyRegion)
    {
        m_showDirtyBorder = showDirtyRegion;
    }
    
    public void setShowInsertionPoint(boolean showInsertionPoint)
    {
        m_showInsertionPoint = showInsertionPoint;
    }
    
    public boolean getShowDirtyRegion()
    {
        return m_showDirtyBorder;
    }
    
    public boolean getShowInsertionPoint()
    {
        return m_showInsertionPoint;
    }

    /**
     * Merges the video model's dirty region into the panel's dirty region
     * under the panel's dirty region lock.
     */
    public void commitDirtyRegion()
    {
        if (m_videoModel != null)
        {
            synchronized (m_videoPanelDirtyRegion)
            {
                m_videoPanelDirtyRegion.combine(m_videoModel.getDirtyRegion());
            }
        }
    }

    public void propertyChanged(String name, Object oldValue, Object newValue)
    {
    }

    public void sessionIOComponentSet(KvmSession session)
    {
    }

    public void sessionPaused(KvmSession session)
    {
    }

    public void sessionStarted(KvmSession session)
    {
    }

    public void sessionStopped(KvmSession session)
    {
    }

    public void sessionStopping(KvmSession session)
    {
    }

    public void videoStarted(KvmSession session)
    {
    }

    /**
     * Listens to selected features of the associated KvmSession.
     */
    class KvmSessionListenerImpl implements KvmSessionListener
    {
        public void sessionStarted(KvmSession session) {};
        public void sessionStopped(KvmSession session) {};
        public void sessionPaused(KvmSession session) {};
        public void sessionStopping(KvmSession session) {};
        public void sessionIOComponentSet(KvmSession session) {};
        public void videoStarted(KvmSession session) {};
        public void videoDecoderAdded(KvmSession session, VideoDecoder videoDecoder) {};
        public void videoDecoderRemoved(KvmSession session, VideoDecoder videoDecoder) {};
        public void focusStateChanged(KvmSession session, boolean gained, boolean temporary) {};
        public void connectionClosed(KvmSession session) {};

        public void keyboardSupportSet(KvmSession session, KeyboardSupport oldSupport, KeyboardSupport newSupport)
        {
            if (oldSupport != null)
                oldSupport.unregister();

            // The new keyboard support must not be null, unlike the old one.
            newSupport.setupVideoPanel(DefaultVideoPanel.this, session.getDebugLog());
        };
        
        public void mouseSupportSet(KvmSession session, SwingMouseSupport oldSupport, SwingMouseSupport newSupport)
        {
            if (oldSupport != null)
                oldSupport.unregister();
            // register the mouse with the video panel
            newSupport.register(DefaultVideoPanel.this);
        }
        
        /**
         * Listen for property changes in the KvmSession.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equalsIgnoreCase("DirtyRegionWorkaround"))
            {
                // The property value is expected to be a Boolean. A null value or any other type
                // throws an exception here.
                Boolean bValue = (Boolean)evt.getNewValue();
                m_enableDirtyRegionWorkaround = bValue.booleanValue();
            }
        };
    }

    /**
     * Processed by the AWT thread since it performs a repaint(). See the
     * updateScreen method.
     */
    class ScreenUpdateRunnable implements Runnable 
    {
        /**
         * Stores the region that has been updated.
         */
        protected DirtyRegion m_dirtyRegion = new DirtyRegion();

        /**
         * Location of the insertion point marker.
         */
        protected int m_pointerX, m_pointerY;

        /**
         * Perform the action via invokeAndWait.
         */
        public void run()
        {
            try
            {
	            m_updateRunnableCount++;
	
	            // release the lock on the dirty region as soon as we can
	            synchronized (m_videoPanelDirtyRegion)
	            {
	                // Copy and reset in one locked step, so regions combined by the decoder thread
	                // meanwhile go into the next update instead of being lost. The reset rectangle
	                // uses min values of model width and height and max values of 0, so it starts
	                // inverted and any combine replaces it.
	                m_dirtyRegion.set(m_videoPanelDirtyRegion);
	                m_videoPanelDirtyRegion.set(m_modelWidth, m_modelHeight, 0, 0);
	            }
	
	            // Math.abs keeps the size from going negative for the inverted empty region;
	            // isEmpty() still decides whether pixels are pushed.
	            int dirtyWidth = Math.abs(m_dirtyRegion.m_maxX - m_dirtyRegion.m_minX);
	            int dirtyHeight = Math.abs(m_dirtyRegion.m_maxY - m_dirtyRegion.m_minY);
	            if (!m_dirtyRegion.isEmpty())
	                paintBackBuffer(m_dirtyRegion.m_minX, m_dirtyRegion.m_minY, dirtyWidth, dirtyHeight);
	    
	            if ((!m_showDirtyBorder && !m_showInsertionPoint) || dirtyWidth <= 0 || dirtyHeight <= 0 || m_overlayImage == null)
	            {
	                if (m_forceNextUpdate || !m_dirtyRegion.isEmpty())
	                {
	                    // A whole-panel repaint is used when the cursor is drawn, because the
	                    // cursor can sit outside the dirty rectangle and its old position must be
	                    // erased too.
	                    if (m_enableDirtyRegionWorkaround || m_drawCursor)
	                    {
	                        repaint();
	                    }
	                    else
	                    {
		                    // translate the dirty region to the scaled image size
		                    repaint(
		                        // x, y(origin)
		                        (int)(m_dirtyRegion.m_minX * m_scale),
		                        (int)(m_dirtyRegion.m_minY * m_scale),
		                        // width/height
		                        (int)(dirtyWidth * m_scale),
		                        (int)(dirtyHeight * m_scale));
	                    }
	                }
	            }
	            else 
	            {
	                Graphics2D g2 = (Graphics2D)m_overlayImage.getGraphics();
	                int width = m_iImage.getWidth(DefaultVideoPanel.this);
	                int height = m_iImage.getHeight(DefaultVideoPanel.this);
	                // The image is drawn one pixel in, leaving room for the 1-pixel border that
	                // initPanelImpl adds around the overlay when the dirty border is shown.
	                g2.drawImage(m_iImage, 1, 1, width, height, null);
	    
	                if (m_showDirtyBorder && dirtyWidth > 0 && dirtyHeight > 0)
	                {
	                    g2.setColor(Color.RED);
	                    DirtyRegion dr = m_videoModel.getDirtyRegion();
	                    g2.drawRect(dr.m_minX, dr.m_minY, dr.getWidth() - 1, dr.getHeight() - 1);
	                }
	    
	                if (m_showInsertionPoint)
	                {
	                    // The same one-pixel offset as the image copy above, so the marker lines
	                    // up with the video pixels.
	                    g2.translate(1, 1);
	                    g2.setColor(Color.RED);
	                    int left = m_pointerX - 10;
	                    int right = m_pointerX + 10;
	                    int top = m_pointerY - 10;
	                    int bottom = m_pointerY + 10;
	                    g2.drawLine(left, top, m_pointerX - 1, m_pointerY - 1);
	                    g2.drawLine(left, bottom, m_pointerX - 1, m_pointerY + 1);
	                    g2.drawLine(right, top, m_pointerX + 1, m_pointerY - 1);
	                    g2.drawLine(right, bottom, m_pointerX + 1, m_pointerY + 1);
	                }
	                repaint();
	            }
	            // The force flag is cleared only after the repaint is queued, so a forced update
	            // asked for before this point is honoured once.
	            m_forceNextUpdate = false;
	
	            // Clearing the pending flag last lets updateScreen schedule the next update. Until
	            // then, calls only count skipped frames, which keeps the AWT queue from filling
	            // up.
	            synchronized (m_syncPaintingMonitor)
	            {
	                m_isInvokeLaterPending = false;
	                m_syncPaintingMonitor.notifyAll();
	            }
            }
            catch(Throwable t)
            {
            	t.printStackTrace();
            }
        }

        public void setPointerLocation(int x, int y)
        {
            m_pointerX = x;
            m_pointerY = y;
        }
    }

    /**
     * Thread used to trigger the image update and effectively waits for a timer
     * to tell it to execute.
     */
    class ScreenUpdateThread extends Thread
    {
        boolean m_stopThread = false;

        ScreenUpdateThread()
        {
            super("Screen Update");
        }
        
        public void stopThread()
        {
            m_stopThread = true;
        }

        public void setForceNextUpate(boolean forceNextUpdate)
        {
            // The flag is OR-ed in, so a pending forced update is never downgraded by a later
            // unforced request; only the runnable clears it.
            m_forceNextUpdate |= forceNextUpdate;
        }

        /**
         * Runnable requested to be run by the AWT thread. We wait for something
         * interesting, like a frame to finish, to call the
         * SwingUtilities.invokeAndWait() method.
         */
        public void run()
        {
        	try
        	{
	            while (!m_stopThread)
	            {
	                // The fixed sleep caps updates at roughly one per 30 ms, however often frames
	                // arrive.
	                Thread.sleep(30);
	                synchronized (this)
	                {
	                    // The timed wait rechecks m_stopThread at least every 500 ms, so
	                    // stopThread() takes effect without a notify.
	                    while (!m_isInvokeLaterPending && !m_stopThread)
                        {
	                        this.wait(500);
                        }
	                    try {
	                        // invokeAndWait runs while this thread holds its own monitor.
	                        // updateScreen therefore blocks in its synchronized block until the
	                        // AWT side finishes the runnable.
	                        SwingUtilities.invokeAndWait(m_invokeLater);
	                    } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
	                }
	            }
        	}
        	catch(InterruptedException e)
        	{
        		e.printStackTrace();
        	}
        }
    }

    /**
     * Copy the image data to the scaled rendering buffer.
     */
    void paintBackBuffer(int offsetX, int offsetY, int width, int height)
    {
        // only paint if we're showing!
        if (this.isShowing())
        {
            m_misImage.newPixels(offsetX, offsetY, width, height);
        }
    }

    /**
     * Show a message string.
     */
    public void showMessage(String message)
    {
        synchronized (this)
        {
            // set or unset the message
            if (message == null || message.length() == 0)
                m_message = null;
            else
                m_message = message.split("\n");
        }

        requestRepaint();
    }

    /**
     * Specifies the KvmSession for which this object is to be used. This
     * method should not be called by more than one entity. It is intended to
     * hand-off the default video panel to the end-user view for integration
     * into the user interface.
     */
    public void set(KvmSession session)
    {
        m_kvmSession = session;

        if (session == null)
        {
            m_videoModel = null;
            initPanel();
            return;
        }

        // The listener is added on every non-null set call, and the previous session's listener is
        // not removed here.
        m_kvmSession.addListener(m_kvmSessionListener);
        // set the panel to use the session's video model
        setVideoModel(session.getVideoModel());

        if (session.getKeyboardSupport() != null)
            session.getKeyboardSupport().setup(session, this);

        if (session.getMouseSupport() != null)
            session.getMouseSupport().register(this);

        // Check if Dirty Region Workaround is enabled by default.
        Object dirtyRegionString = session.getProperty("DirtyRegionWorkaround");
        // A Boolean session property takes priority. Otherwise the system property is parsed,
        // where only "true" in any letter case enables the workaround.
        if (dirtyRegionString != null && dirtyRegionString instanceof Boolean)
        {
            m_enableDirtyRegionWorkaround =  (Boolean) dirtyRegionString;
        }
        else
        {
            dirtyRegionString = System.getProperty("DirtyRegionWorkaround");
            if (dirtyRegionString != null)
                m_enableDirtyRegionWorkaround = new Boolean(dirtyRegionString.toString());
        }

        return;
    }

    public RenderedImage createSnapshot() {
        // The snapshot is the model size, not the scaled panel size, and requires a non-null video
        // model.
        Image snapshot = createImage(m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight());
        paint(snapshot.getGraphics());
        return (RenderedImage)snapshot;
    }

    /**
     * Set whether the video panel will update synchronously.
     * @param on
     */
	public void setSyncPaiting(boolean on)
	{
		m_syncPainting = on;
	}
    
    /**
     * Allow other threads to wait for painting to complete.
     */
	public void waitForPaintComplete()
	{
        // if paint events are pending, block on the monitor.
        synchronized (m_syncPaintingMonitor)
        {
            // This waits only if an update is pending when checked. The update runnable notifies
            // this monitor when it clears the pending flag.
            if (m_isInvokeLaterPending)
            {
                try {
                    m_syncPaintingMonitor.wait();
                } catch (Exception e) {}
            }
        }
	}
    
    public void requestRepaint()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                repaint();
            }
        });
    }
}

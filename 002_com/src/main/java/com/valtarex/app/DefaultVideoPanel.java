package com.valtarex.app;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.api.viewer.RPAPIVideoModel;
import com.valtarex.api.viewer.RPAPIVideoResolutionList;
import com.valtarex.api.viewer.RPAPIVideoSetupResponseInfo;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.keyboard.KeyboardSupport;
import com.valtarex.app.ui.UIDVRPlayerListenerAdapter;
import com.valtarex.app.ui.UISession;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.app.ui.UIVideoListener;
import com.valtarex.base.kvm.HardwareCursor;
import com.valtarex.base.kvm.video.DirtyRegion;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.RenderedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This is the clip of the KVM screen shown to the user.
 * 
 * The double-buffering technique used here is as follows: 
 * 	- A MemoryImageSource (image source) is constructed out of the data's associated ColorModel (e.g., 24-bit RGB) and the 
 *    pixels of the video model. 
 *  - An Image (Java back/front buffer) is constructed from this image source.
 *  - Dirty regions reported by the video model are pushed into the image with newPixels().
 * 
 * paintComponent() draws the visible clip of that image, scaled by the horizontal and vertical scale.
 */
public class DefaultVideoPanel extends JPanel implements VideoPanel, UIVideoListener
{
	private static final String TRACE_CONTEXT = "DefaultVideoPanel";
	
	public static final int MIN_WIDTH = 320;
	public static final int MIN_HEIGHT = 320;
	
	// double buffer image
	protected MemoryImageSource m_misImage;
	
	protected Image m_iImage;
	protected Dimension m_preferredSize;

    protected RPAPIVideoModel m_videoModel;

    protected MainController m_mainController = null;
    
	protected Color m_messageBackgrounColor = new Color (0x9000);
	protected Color m_messageColor = Color.yellow;
	protected Font m_messageFont = new Font ("Dialog", Font.BOLD, 32);
	
	protected DirtyRegion m_videoPanelDirtyRegion;
	
	protected ScreenUpdateThread m_screenUpdateThread;
	
	// cursor information
	protected boolean m_drawCursor = false;
	protected HardwareCursor m_cursor = null;
	protected int m_cursorX;
	protected int m_cursorY;
	protected int m_cursorBitmapXOffset;
	protected int m_cursorBitmapYOffset;
	
	private boolean m_forceRepaint = false;
	
	protected int m_modelWidth;
	protected int m_modelHeight;
	
	protected double m_scale = 1.0;
	protected double m_hscale = 1.0;
	protected double m_vscale = 1.0;

    /**
     * Utility counters
     */
	public int m_updateCount = 0;
	public int m_updateRunnableCount = 0;
	public int m_paintCount = 0;
	public int m_frameCount = 0;
	public int m_notifyNewPixelsCallCount = 0;
	public int m_skippedFrameUpdates = 0;
	
	protected boolean m_showDirtyBorder = false;		
	protected Image m_overlayImage;
	protected Color m_transparentColor = new Color(0, 0, 0, 0); 
	protected boolean m_showInsertionPoint = false;
	
	public static final int CURSOR_SIZE = 5;
	
	boolean m_forceNextUpdate = false;
	
	protected boolean m_paintEachFrame = true;
	protected boolean m_paintEachUpdate = true;
	
	protected boolean m_isInvokeLaterPending = false;
	protected ScreenUpdateRunnable m_invokeLater = new ScreenUpdateRunnable();
    protected String m_message[] = null;
    protected boolean m_syncPainting;
    protected Object m_syncPaintingMonitor = new Object();
    protected String m_name;
    MyUISessionListener uiSessionListener;
    RPAPIClientViewer avctViewer = null;
    UISession uiSession = null;
    private boolean mouseSupported = true;
    private boolean keyBoardSupported = true;
    
    private boolean bVideoSizeChangeInvoked = false;
    private boolean bUpdateUI = true;
	/**
	 * Creates a new empty VideoPanel for the default view.
	 * @param mouseSupported whether the mouse is supported
	 * @param keyBoardSupported whether the keyboard is supported
	 */
	public DefaultVideoPanel(boolean mouseSupported, boolean keyBoardSupported)
	{
		this.mouseSupported = mouseSupported;
		this.keyBoardSupported = keyBoardSupported;
		m_preferredSize = new Dimension(1024, 768);
		m_videoPanelDirtyRegion = new DirtyRegion(1024, 768, 0, 0); 
		setFocusable(true);
		m_screenUpdateThread = new ScreenUpdateThread();
		// The update thread starts in the constructor and runs until shutdown(); each panel owns
		// one.
		m_screenUpdateThread.start();
		setFocusable(true);
		setFocusCycleRoot(true);
		
		setPreferredSize(m_preferredSize);
		setFocusTraversalKeysEnabled(false);
		this.setLayout(null);
		this.setBorder(null);
		uiSession = UISession.getInstance();
		uiSessionListener = new MyUISessionListener();
    	uiSession.addUISessionListener(uiSessionListener);
    	uiSession.addUIDVRPlayerListener(new MyDVRPlayerListener());
		m_messageBackgrounColor = (Color)PropertyManager.getProperty("VP_MESSAGE_BACKGROUND_CLR", m_messageBackgrounColor);
		m_messageColor = (Color)PropertyManager.getProperty("VP_MESSAGE_COLOR", m_messageColor);
	}
	
	/**
	 * Creates a new empty VideoPanel for the default view.
	 *
	 */
	public DefaultVideoPanel()
	{
		this(true, true);
	}
	
	public void shutdown()
	{
		if(m_screenUpdateThread != null){
			m_screenUpdateThread.stopThread();
		}
		m_iImage = null;
		m_misImage = null;
		m_overlayImage = null;
		m_videoModel = null;
	}
	
	/**
	 * Specifies the data model to be used
	 * @param videoModel
	 */
	public void setVideoModel(RPAPIVideoModel videoModel)
	{
		m_videoModel = videoModel;
	}
	
	public void setPaintEachFrame(boolean v)
	{
		m_paintEachFrame = v;
	}
	
	public boolean getPaintEachFrame()
	{
		return m_paintEachFrame;
	}
	
	/**
	 * Initializes the video panel according to the data model
	 */
	public void initPanel()
	{	
		initPanelImpl();
	}
	
	
	public void initPanelImpl()
	{
		boolean bCanResize = true;
		boolean bFullScreen = PropertyManager.getBooleanProperty("FULLSCREEN", false);
		// The panel resizes itself when UI updates are on, scaling is on, or in full screen;
		// otherwise the model is rebuilt without changing the component size.
		if(bUpdateUI || CMDUtil.isScalingOn() || bFullScreen )
		{
			bCanResize = true;
		}else{
			bCanResize = false;
		}
		if (m_videoModel == null)
		{
			m_iImage = null;
		}else{
			RPAPIVideoModel model = m_videoModel;
			ColorModel colorModel = model.getColorModel();
			m_modelWidth = model.getPixelArrayWidth();
			m_modelHeight = model.getPixelArrayHeight();
			Trace.logInfo("VideoPanel", "Video Model Width::" + m_modelWidth+" Height::" + m_modelHeight);
			// Scales are reset to 1 on every model change, so the preferred size below equals the
			// model size clamped to the 320 minimums, e.g. 640x200 becomes 640x320.
			m_scale = 1.0d;
			m_hscale = 1.0d;
			m_vscale = 1.0d;		
			Object pixels = model.getPixelData();
			if (pixels instanceof byte[])
				m_misImage = new MemoryImageSource(m_modelWidth, m_modelHeight, colorModel, (byte[]) pixels, 0, m_modelWidth);
			else
				m_misImage = new MemoryImageSource(m_modelWidth, m_modelHeight, colorModel, (int[]) pixels, 0, m_modelWidth);
			int width = (( m_modelWidth > MIN_WIDTH)? m_modelWidth:MIN_WIDTH);
            int height = ((m_modelHeight > MIN_HEIGHT)? m_modelHeight:MIN_HEIGHT);
			
			if (m_showDirtyBorder)
			{
				width += 2;
				height += 2;
			}
	
			m_preferredSize = new Dimension((int)(width * m_hscale),(int)( height * m_vscale));		
			
			if(bCanResize){
				setSize(m_preferredSize);
	    		setPreferredSize(m_preferredSize);
			}
		
			if (width > 0 && height > 0)
				m_overlayImage = this.createImage(width, height);
			else
				m_overlayImage = null;
		
			// Animated with partial updates: later newPixels(x,y,w,h) calls refresh only the
			// changed rectangle of the existing image instead of resending the whole frame.
			m_misImage.setAnimated(true);
			m_misImage.setFullBufferUpdates(false);
			
			m_iImage = createImage(m_misImage);		
			// The dirty region is recreated at the new model size so pending rectangles from the
			// old resolution are dropped.
			m_videoPanelDirtyRegion = new DirtyRegion(m_modelWidth, m_modelHeight, 0, 0);
			
			// Sends the first full frame so the new image is fully painted before incremental
			// updates arrive.
			m_misImage.newPixels();
	        m_misImage.requestTopDownLeftRightResend(null);
	        if(bCanResize){
	        	invalidate();
	        }
		}
		Component comp = SwingUtilities.getRoot(this);	
		if (comp != null)
			comp.validate();
		Trace.logInfo("VideoPanel", "Video Panel Size Changed::"+"bUpdateUI::"+bUpdateUI+" bCanResize::"+bCanResize);
		if(bCanResize){
			PropertyManager.setPropertyAndFire("VIDEO_PANEL_SIZE_CHANGED", m_preferredSize);
		}
	}
	
	public void registerMainController(MainController mainController)
	{
		m_mainController = mainController;
	}

	/**
	 * Returns the VideoPanel's preferred size.
	 * @return VideoPanel's preferred size
	 */
	public Dimension getPreferredSize()
	{
		return m_preferredSize;
	}
	
	/**
	 * Returns the VideoPanel's maximum dimension.
	 * @return maximum dimension
	 */
	public Dimension getMaximumSize()
	{
		return new Dimension((int)((double)getPrefWidth()),
				(int)((double)getPrefHeight()));
	}

	/**
	 * Creates a snapshot of this panel's contents.
	 * @see java.awt.image.BufferedImage
	 */
	public RenderedImage createSnapshot()
	{		
		// Requires a video model; with none set this throws NullPointerException.
		Image snapImage = createImage(m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight());
		
		Graphics snapGraphics = snapImage.getGraphics();
		
		// Scales are forced to 1 while painting the snapshot so the image holds the model at
		// native resolution, then restored; a concurrent paint meanwhile would also see scale 1.
		double hscale = m_hscale;
		double vscale = m_vscale;
		m_hscale = 1;
		m_vscale = 1;
		snapGraphics.setClip(new Rectangle(m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight()));
		this.paint(snapGraphics);		
		m_hscale = hscale;
		m_vscale = vscale;
		
		return (RenderedImage)snapImage;
	}
	
	/**
	 * Paints this component. It draws straight from the buffered memory image.
	 */
	public void paintComponent( Graphics g )		
	{		
		if(!this.isShowing()){
			System.out.println("DefaultVideoPanel:paintComponenet- returning as comp is not showing");
			return;
		}
		
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		Rectangle nativeClip = g.getClipBounds();

		boolean drewOverlay = false;
		if ((m_showDirtyBorder || m_showInsertionPoint) && m_overlayImage != null)
		{
			drewOverlay = true;
			System.out.println(" Draw overlay image component.");
			g.drawImage(m_overlayImage, 0, 0, (int)(m_overlayImage.getWidth(this) * m_hscale), (int)(m_overlayImage.getHeight(this) * m_vscale), this);
		}
		else if (m_iImage == null)
		{
			Color c = g.getColor();
			g.setColor(Color.black);
            g.fillRect(nativeClip.x, nativeClip.y, nativeClip.width, nativeClip.height);
			g.setColor(c);
		}
		
		
		
	
		// Checked once without the lock for speed, then rechecked under it because showMessage()
		// can null m_message from another thread.
		if ( m_message != null && m_message.length >0 ) {
			synchronized(this) {
				if ( m_message != null && m_message.length >0 ) {
					// Font height scales with panel width, clamped to 10..32; e.g. width 320 gives
					// 80*320/640 = 40, capped to 32.
					int h = Math.max((Math.min(80 * m_preferredSize.width / 640, 32)),10);
					m_messageFont = new Font ("Dialog", Font.BOLD, h);
					g.setFont(m_messageFont);
					g.getFontMetrics();
					Rectangle2D[] rect2ds = new Rectangle2D[m_message.length];
					int totalHeight = 0;
					int maxWidth = 0;
					// Measure height and width of the messages, setting the font to 32 for the first message ( warning ), 
					// 24 for second message and 16 for the rest.
					for ( int i = 0; i < rect2ds.length; i++ ) {
						if ( i == 0 ) {
							h = Math.max((Math.min(80 * m_preferredSize.width / 640, 32)),10);
						} else if ( i == 1 ) {
							// Second line is half the first line's size, clamped to 7..24, and
							// lines after it a third, clamped to 5..16.
							h = Math.max((Math.min(80 * m_preferredSize.width / 1280, 24)),7);
						} else if ( i > 1 ) {
							h = Math.max((Math.min(80 * m_preferredSize.width / 1920, 16)),5);
						} else {
							h = Math.max((Math.min(80 * m_preferredSize.width / 640, 32)),10);
						}
						m_messageFont = new Font ("Dialog", Font.BOLD, h);
						g.setFont(m_messageFont);
						rect2ds[i] = g.getFontMetrics().getStringBounds(m_message[i], g);
						totalHeight += rect2ds[i].getHeight();
						if ( maxWidth < rect2ds[i].getWidth() )
							maxWidth = (int)rect2ds[i].getWidth();
					}
					
					int startx = (getWidth() - maxWidth)/2;
					// Centers the whole message block; each line is then centered within the
					// widest line via cx.
					int starty = (getHeight() - totalHeight)/2;
					
					g.setColor(m_messageBackgrounColor);
					// The message background covers the full panel, hiding the video while any
					// message is set.
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(m_messageColor);

					totalHeight = 0;
					
					for ( int j = 0; j < m_message.length; j++ ) {
						if ( j == 0 ) {
							h = Math.max((Math.min(80 * m_preferredSize.width / 640, 32)),10);
						} else if ( j == 1 ) {
							h = Math.max((Math.min(80 * m_preferredSize.width / 1280, 24)),7);
						} else if ( j > 1 ) {
							h = Math.max((Math.min(80 * m_preferredSize.width / 1920, 16)),5);
						} else {
							h = Math.max((Math.min(80 * m_preferredSize.width / 640, 32)),10);
						}
						m_messageFont = new Font ("Dialog", Font.BOLD, h);
						g.setFont(m_messageFont);
						int cx = (int)(maxWidth - rect2ds[j].getWidth()) / 2;
				
						g.drawString(m_message[j], startx + cx, starty + totalHeight);
						totalHeight += rect2ds[j].getHeight();
					}
				}
			}
		} else {
			// Maps the clip from panel space back to image space by dividing by the scale; e.g. at
			// hscale 2 a clip starting at x=200 reads source x=100.
			if (!drewOverlay && m_iImage != null ) {
				// If we have drawn the overlay, we don't have anything more to do.
				// If we have fallen here because m_overlayImage is null, we can just draw everything from the buffer.
				g.drawImage(m_iImage, 
						nativeClip.x, 
						nativeClip.y, 
						nativeClip.x + nativeClip.width, 
						nativeClip.y + nativeClip.height,
						(int)(nativeClip.x / m_hscale),
						(int)(nativeClip.y / m_vscale),
				  		(int)((nativeClip.x + nativeClip.width) / m_hscale),
				  		(int)((nativeClip.y + nativeClip.height) / m_vscale),
				  		this);
			}
		
			if (m_drawCursor && m_cursor != null)
				m_cursor.paintCursor(g, m_cursorX, m_cursorY, m_cursorBitmapXOffset, m_cursorBitmapYOffset, m_hscale, m_vscale);
		}
		
		m_paintCount++;
	}

	public Component getComponent()
	{
		return this;
	}
	
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		// no further updates once the image is complete or aborted
		if ((infoflags & ImageObserver.ALLBITS) != 0)
			return false;

		if ((infoflags & ImageObserver.ABORT) != 0)
			return false;

		return true;
	}
	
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
	 * Returns the preferred width.
	 * @return preferred width
	 */
	public int getPrefWidth()
	{
		if (m_videoModel == null)
			return 0;
		return m_videoModel.getPixelArrayWidth();
	}
	
	/**
	 * Returns the preferred height.
	 * @return preferred height
	 */
	public int getPrefHeight()
	{
		if (m_videoModel == null)
			return 0;
		return m_videoModel.getPixelArrayHeight();
	}
	
	/**
	 * Sets the VideoPanel's scale.
	 * @param s scale
	 */
	public void setScale(double s)
	{
		m_scale = s;
		setScale(m_scale, m_scale);
	}
	
	/**
	 * Sets the VideoPanel's horizontal and vertical scales.
	 * @param h horizontal scale
	 * @param v vertical scale
	 */
	public void setScale(double h, double v)
	{
		m_hscale = h;
		m_vscale = v;
		if (m_videoModel != null)
		{
			int w = (int) ((double) m_videoModel.getPixelArrayWidth() * m_hscale);
			int h2 = (int) ((double) m_videoModel.getPixelArrayHeight() * m_vscale);
			m_preferredSize = new Dimension(w, h2);
			setPreferredSize(new Dimension(w, h2));
			setSize(w, h2);
		}
		requestRepaint();
	}
	

	/**
	 * Overrides reshape() in order to maintain the original size and prevent resizing.
	 * @param x upper left horizontal position
	 * @param y upper left vertical position
	 * @param w width
	 * @param h height
	 */
	public void reshape(int x, int y, int w, int h)
	{
		// Ignores the requested size: layout managers can move the panel but never resize it away
		// from m_preferredSize.
		super.reshape(x, y, m_preferredSize.width, m_preferredSize.height);
	}
	
	/**
	 * Notifies the double buffer that it's time to update the screen. It could be that we want the
	 * screen to update immediately.
	 */
	public void updateScreen(boolean forceNextUpdate)
	{
		m_updateCount++;
		
		if ((m_showInsertionPoint) && (m_videoModel != null))
		{
			int insMark = m_videoModel.getPointerIndex();
			int width = m_videoModel.getPixelArrayWidth();
			// Converts the linear pixel index to (column, row) using the model width; e.g. index
			// 2050 at width 1024 gives x = 2 - 1 = 1, y = 2.
			m_invokeLater.setPointerLocation(
				insMark % width - 1, // a little offset
				insMark / width);
			m_screenUpdateThread.setForceNextUpate(forceNextUpdate);
		}
		
		if (m_videoModel != null && (m_videoModel.isCursorEnabled()))
		{
			m_drawCursor = true;
			// get a reference to the cursor application hint for the active cursor and push it down
			m_cursor = m_videoModel.getActiveCursor();
			m_cursorX = m_videoModel.getCursorX();
			m_cursorY = m_videoModel.getCursorY();
			m_cursorBitmapXOffset = m_videoModel.getCursorBitmapXOffset();
			m_cursorBitmapYOffset = m_videoModel.getCursorBitmapYOffset();
		}else{
			m_drawCursor = false;
			m_forceRepaint = true;
		}
		
		// Coalesces updates: while a pass is queued, later dirty rectangles just accumulate in
		// m_videoPanelDirtyRegion and are painted by that pending pass.
		if (m_isInvokeLaterPending)
		{
			m_skippedFrameUpdates++;
		}
		else if (m_syncPainting == true){
			if ( SwingUtilities.isEventDispatchThread() ) {
				m_invokeLater.run();
			} else {
				m_isInvokeLaterPending = true;
				try {
					SwingUtilities.invokeAndWait(m_invokeLater);
				} catch (InterruptedException e) {
				} catch (InvocationTargetException e) {
				}
			}
		}else{
			// The thread's own monitor guards the handoff; notify() wakes its wait(500) loop. When
			// the panel is not showing nothing is scheduled, and the dirty region keeps growing
			// until a later update.
			synchronized(m_screenUpdateThread)
			{
				if(isShowing()){
					m_isInvokeLaterPending = true;
					m_screenUpdateThread.setForceNextUpate(forceNextUpdate);
					m_screenUpdateThread.notify();
				}
			}
		}
	}
	

	/**
	 * Requests a repaint of the whole screen.
	 */
	public void fullScreenRepaint()
	{
			
		videoRegionUpdated(0, 0, m_modelWidth, m_modelHeight);
		updateScreen(true);
	}

	public void videoRegionUpdated(int x, int y, int w, int h)
	{
		synchronized (m_videoPanelDirtyRegion)
		{
			m_videoPanelDirtyRegion.combine(x, y, w, h);
		}

		if (m_paintEachUpdate)
		{
			updateScreen(false);
		}
	}

	
	public boolean getPaintEachUpdate()
	{
		return m_paintEachUpdate;
	}

	
	public void setPaintEachUpdate(boolean newPaintEachUpdate)
	{
		m_paintEachUpdate = newPaintEachUpdate;
	}

	public void setShowDirtyRegion(boolean toggle)
	{
		m_showDirtyBorder = toggle;
	}

	public void setShowInsertionPoint(boolean toggle)
	{
		m_showInsertionPoint = toggle;
	}

	public boolean getShowDirtyRegion()
	{
		return m_showDirtyBorder;
	}
	
	public boolean getShowInsertionPoint()
	{
		return m_showInsertionPoint;
	}
	
	public void commitDirtyRegion()
	{
		if(m_videoModel != null){
			synchronized (m_videoPanelDirtyRegion)
			{		
				m_videoPanelDirtyRegion.combine(m_videoModel.getDirtyRegion());
			}
		}
	}
	
	/**
	 * {@link PropertyListener#propertyChanged(String, Object,
	 * Object)}
	 */
	public void propertyChanged(String name, Object oldValue, Object newValue)
	{
		return;
	}
	
	/**
	 * Track this event, it can adjust the reference size of the image.
	 * 
	 * {@link UIVideoListener#onVideoSizeChanged(int,
	 * int)}
	 */
	public void onVideoSizeChanged(int width, int height)
	{
		Trace.logInfo(TRACE_CONTEXT, "onVideoSizeChanged...bUpdateUI::"+bUpdateUI);
		// A zero dimension is ignored so the panel keeps its last geometry instead of shrinking to
		// the 320 minimums.
		if (width != 0 && height != 0) {
			bVideoSizeChangeInvoked=true;
			initPanel();
		}
		
		// Hack to refresh screen in mini mode
		if( PropertyManager.getBooleanProperty("PROP_MINIMODE", false))
		{ 			 
            if( !mouseSupported && !keyBoardSupported )
            {
            	Trace.logInfo(TRACE_CONTEXT, "onVideoSizeChanged...Update Minimode::");
            	// Re-firing the mini-mode property with true triggers its listeners to refresh the
            	// display when the panel has neither mouse nor keyboard input.
            	PropertyManager.setPropertyAndFire("PROP_MINIMODE", Boolean.valueOf(true)); 
            }
        }
	}
	
	public void onVideoNewFrame(long frameCount)
	{
		commitDirtyRegion();
		showMessage(null);
	}
	
	public void onVideoFrameUpdated(int x, int y, int width, int height)
	{
		// A frame update means video is flowing again, so any stopped-video message is cleared.
		showMessage(null);
		synchronized (m_videoPanelDirtyRegion)
		{
			m_videoPanelDirtyRegion.combine(x, y, width, height);
		}

		if (m_paintEachUpdate && bUpdateUI)
		{
			updateScreen(false);
		}
	}
	
	public void onVideoFrameCompleted(long frameCount)
	{
		m_frameCount++;
		commitDirtyRegion();
		if (m_paintEachFrame && bUpdateUI)
		{
			updateScreen(false);
		}
	}
	
	public void onVideoStopped(RPConstants.RP_VIDEO_STOPPED reason, int resX, int resY, int colorDepth, long delayTime)
	{
		String message = null;
		String extra = null;
		
		switch (reason)
		{
		 	case VIDEO_CALIBRATING:
		 		message = AppResourceManager.get("VideoStopped_Calibrating");
		 		break;
		 	case VIDEO_SIGNAL:
		 		message = AppResourceManager.get("VideoStopped_NoSignal");
		 		// extra is never assigned here, so this branch never adds text.
		 		if (extra != null)
		 		{
		 			message += "\n";
			 		message += extra;
		 		}
		 		break;
		 	case VIDEO_BLOCKED:
		 		message = AppResourceManager.get("VideoStopped_Blocked");
		 		break;
		 	case VIDEO_RANGE:
		 		message = AppResourceManager.get("VideoStopped_OutOfRange");		 		
		 		break;
		 	case VIDEO_RANGE_NOT_SUPPORTED:
		 		message = AppResourceManager.get("VideoStopped_OutOfRange");
		 		message += "\n";
		 		message += (AppResourceManager.get("VideoStopped_OutOfRange_Reason") + " ");
		 		message += AppResourceManager.get("VideoStopped_OutOfRange_Not_Supported");
		 		message += "\n";
		 		message += AppResourceManager.get("VideoStopped_Detected_Resoltion");
		 		message += " ";
		 		message += resX;
		 		message += "x";
		 		message += resY;
		 		break;
		 	case VIDEO_CAPTURE_FAILED:
		 		message = AppResourceManager.get("VideoStopped_OutOfRange");
		 		message += "\n";
		 		message += (AppResourceManager.get("VideoStopped_OutOfRange_Reason") + " ");
		 		message += AppResourceManager.get("VideoStopped_OutOfRange_Capture_Failed");
		 		message += "\n";
		 		message += AppResourceManager.get("VideoStopped_Detected_Resoltion");
		 		message += " ";
		 		message += resX;
		 		message += "x";
		 		message += resY;
		 		message += "\n";
		 		message += AppResourceManager.get("VideoStopped_Detected_Color_Depth");
		 		message += " ";
		 		message += colorDepth;
		 		message += AppResourceManager.get("VideoStopped_Color_Depth_Unit");
		 		break;
		 	case VIDEO_STOPPED:
		 		message = AppResourceManager.get("VideoStopped_UnknownReason");
		 		break;
		 	case VIDEO_SESSION_RECONNECTING:
		 	case VIDEO_SESSION_RECONNECT_FAILED:
		 	case VIDEO_SESSION_LINK_INTERRUPTED:
		 		message = null;
		 		break;
		 	case VIDEO_SESSION_STOPPED:
		 		message = null;	
		 		break;
		 	case VIDEO_PERMISSION:
		 		message = AppResourceManager.get("VideoStopped_Blocked");
		 		break;
		 	default:
		 		message = AppResourceManager.get("VideoStopped_UnknownReason");
		 		break;
		}
		
		if((message != null) && bUpdateUI){
			showMessage(message);
		}
		// Fires the size notification once if video stops before any size change, so listeners
		// still get an initial panel size.
		if(!bVideoSizeChangeInvoked){
			bVideoSizeChangeInvoked = true;
			PropertyManager.setPropertyAndFire("VIDEO_PANEL_SIZE_CHANGED", m_preferredSize);
		}
	}
	
	public void onVideoColorMode(boolean isColor, int bitsPerPixels)
	{
		return;
	}
	
	public void onVideoCodecParameters(boolean forHighestQuality, int bw, int noise)
	{
		return;
	}

	public void onVideoResolutionSupport(RPAPIVideoResolutionList resolutionList)
	{
		return;
	}
	
	public void onVideoResolutionSelection(int width, int height, boolean colorDepth)
	{
		return;
	}

	public void onVideoInvalidResolutionSelection(int width, int height)
	{
		return;
	}

	public void onVideoSetupResponse(RPAPIVideoSetupResponseInfo setup)
	{
		return;
	}
	
	/**
	 * Paints a region of the back buffer to the front buffer
	 */
	void paintBackBuffer(int x, int y, int width, int height)
	{
		// Skipped while not showing; the region is already cleared by then, so those pixels reach
		// the image only at a later update covering them.
		if (m_misImage != null && this.isShowing())
			m_misImage.newPixels(x, y, width, height);

	}

	public void showMessage(String text)
	{
		synchronized (this) { 
		if (text == null || text.length() == 0)
			m_message = null;
		else {	
			// Multi-line text becomes separate lines; the first is drawn largest in
			// paintComponent.
			m_message = text.split("\n");
		}
		}
		requestRepaint();
		
	}
	
	/**
	 * Attaches the viewer and takes its video model; a null viewer clears the model.
	 */
	public void set(RPAPIClientViewer viewer)
	{
		avctViewer = viewer;
		if (avctViewer == null)
		{
			m_videoModel = null;
		}else{
			uiSession.addUIVideoListener(this);
			setVideoModel(avctViewer.getVideoModel());
		}
	}
	
	// ****************************************************************
	//    		ScreenUpdateRunnable Class
	// ****************************************************************
	
	class ScreenUpdateRunnable implements Runnable
	{
		// temporary dirty region
		protected DirtyRegion m_dirtyRegion = new DirtyRegion();
		
		protected int m_pointerX;
		protected int m_pointerY;
		
		public void run()
		{
			try
			{
				if(!bUpdateUI){
					return;
				}
				m_updateRunnableCount++;
				
				synchronized (m_videoPanelDirtyRegion)
				{
					// Snapshot the accumulated region and reset the shared one under the same
					// lock, so rectangles combined by video callbacks during the paint below land
					// in the next pass instead of being lost.
					m_dirtyRegion.set(m_videoPanelDirtyRegion);
					// Resetting to (model width, model height, 0, 0) appears to give min above
					// max, the form DirtyRegion treats as empty; combine() then widens it from
					// there.
					m_videoPanelDirtyRegion.set(m_modelWidth, m_modelHeight, 0, 0);
				}
				
				// get (approximate) lengths of sides
				
				int iApproxWidth = Math.abs(m_dirtyRegion.m_maxX - m_dirtyRegion.m_minX);
				int iApproxHeight = Math.abs(m_dirtyRegion.m_maxY - m_dirtyRegion.m_minY);
				
				if (!m_dirtyRegion.isEmpty())
				{
					// copy the entire dirty region to the back buffer
					paintBackBuffer(m_dirtyRegion.m_minX, m_dirtyRegion.m_minY,  iApproxWidth, iApproxHeight);	
				}
	
				// if border is enabled, render the insertion point and the dirty region, otherwise just repaint the entire dirty region
				if ((m_showDirtyBorder || m_showInsertionPoint) && (iApproxWidth > 0) && (iApproxHeight > 0) && (m_overlayImage != null))
				{
					// copy the buffer into the overlay, offset by one pixel for the border
					Graphics2D g2d = (Graphics2D)m_overlayImage.getGraphics();
					int width = m_iImage.getWidth(DefaultVideoPanel.this);
					int height = m_iImage.getHeight(DefaultVideoPanel.this);
					// The image is drawn at (1,1) into the overlay, which initPanelImpl enlarges
					// by 2 pixels when the dirty border is shown, leaving a one-pixel frame.
					g2d.drawImage(m_iImage, 1, 1, width, height, null);	
					
					if (m_showDirtyBorder && (iApproxWidth > 0) && (iApproxHeight > 0) )
					{	
						g2d.setColor(Color.red);
						
						DirtyRegion debugDirtyRegion = m_videoModel.getDirtyRegion();
						g2d.drawRect(	debugDirtyRegion.m_minX, 
									debugDirtyRegion.m_minY, 
									debugDirtyRegion.getWidth() - 1,
									debugDirtyRegion.getHeight() - 1);
					}
					
					if (m_showInsertionPoint)		
					{
						g2d.translate(1, 1);
						g2d.setColor(Color.red);
						
						int L = m_pointerX - 10;
						int R = m_pointerX + 10;
						int T = m_pointerY - 10;
						int B = m_pointerY + 10;
						
						// downward cross
						g2d.drawLine(L, T, m_pointerX - 1, m_pointerY - 1);
						g2d.drawLine(L, B, m_pointerX - 1, m_pointerY + 1);
		        
						// upward cross
						g2d.drawLine(R, T, m_pointerX + 1, m_pointerY - 1);
						g2d.drawLine(R, B, m_pointerX + 1, m_pointerY + 1);
					}
					
					repaint();
				}
				else if (m_forceNextUpdate || !m_dirtyRegion.isEmpty())
				{
					// at unit scale without a cursor only the dirty region needs repainting
					if (m_hscale == 1 && m_vscale == 1)
					{
						if(m_drawCursor || m_forceRepaint){
							repaint();
						}else{
							repaint(m_dirtyRegion.m_minX, m_dirtyRegion.m_minY, iApproxWidth, iApproxHeight);
						}
					}
					else
						repaint();
					// Cleared only after a repaint actually happened, so the cursor-erase request
					// survives passes that had nothing dirty.
					m_forceRepaint = false;
				}
				
				m_forceNextUpdate = false;
				// Clearing this flag is what lets updateScreen() schedule the next pass; until
				// then further updates only bump m_skippedFrameUpdates. It is cleared only on the
				// normal path, so an exception thrown before this line leaves it set.
				synchronized (m_syncPaintingMonitor)
				{
					m_isInvokeLaterPending = false;
					m_syncPaintingMonitor.notifyAll();
				}
			}
		  	catch (Throwable e)
			{
		  		e.printStackTrace();
		  	}
		}
		
		
		public void setPointerLocation(int x, int y)
		{
			System.out.println("setPointerLocation...");
			m_pointerX = x;
			m_pointerY = y;
		}
	}
	
	class MyUISessionListener extends UISessionListenerAdapter
	{
		/**
		 * {@link UISessionListener#keyboardSupportSet(UISession,
		 * KeyboardSupport, KeyboardSupport)}
		 */
		public void keyboardSupportSet (UISession s, KeyboardSupport old, KeyboardSupport support)
		{
			if( keyBoardSupported ){
				if (old != null)
					old.unregister();
				// support is assumed non-null; only the old support may be null.
				support.setupVideoPanel(DefaultVideoPanel.this);
			}
		}
	
	}
		
	class MyDVRPlayerListener extends UIDVRPlayerListenerAdapter
	{
		/**
		 * Enables or disables UI updates and restores the preferred panel size when enabled.
		 * @param updateUI whether the UI is updated
		 */
		public void onDVRUpdateUI(boolean updateUI)
		{
			bUpdateUI = updateUI;
			Trace.logInfo(TRACE_CONTEXT, "onDVRUpdateUI:bUpdateUI::"+bUpdateUI);
			PropertyManager.getBooleanProperty("FULLSCREEN", false);
			// When UI updates resume without scaling, a size that drifted while updates were off
			// is restored and announced.
			if(bUpdateUI && !CMDUtil.isScalingOn()){
				Dimension currentSize = getSize();
				Trace.logInfo(TRACE_CONTEXT, "onDVRUpdateUI::" + "bUpdateUI::" + bUpdateUI + "Panel Size.."+currentSize + " m_preferredSize::"+m_preferredSize);
        			if (m_preferredSize.height != currentSize.height  || m_preferredSize.width != currentSize.width) {
        				Trace.logInfo(TRACE_CONTEXT, "Adjust correct panel size...");
    	        		setPreferredSize(m_preferredSize);
    	        		setSize(m_preferredSize);
    	        		invalidate();
    	        		PropertyManager.setPropertyAndFire("VIDEO_PANEL_SIZE_CHANGED", m_preferredSize);        			
        			}
			}
		}
		
		/**
		 * Implementors are called when the DVR Player playback status changes.
		 * 
		 * @param mode
		 *            Current playback mode.
		 * @param status
		 *            Current playback status.
		 */
		public void onDVRPlaybackModeChanged(RPConstants.RP_PLAYBACK_MODE mode, RPConstants.RP_PLAYBACK_STATUS status)
		{
			bUpdateUI = true;
		}
	}
		
	class ScreenUpdateThread extends Thread
	{
		boolean m_stopThread = false;
		
		ScreenUpdateThread()
		{
			super("Screen Update");
		}
		
		public void stopThread ()
		{
			m_stopThread = true;
		}
		
		public void setForceNextUpate (boolean u)
		{
			// OR-ing keeps a pending force request set until run() consumes it at the end of a
			// pass; a later false does not cancel it.
			m_forceNextUpdate |= u;
		}
		

		
		public void run()
		{
			try
			{
				while(!m_stopThread)
				{
					// The 30 ms sleep caps screen refreshes at roughly 33 per second; updates
					// arriving meanwhile merge into one dirty region.
					sleep(30);
					synchronized(this)
					{
						// Waits in 500 ms slices so stopThread() is noticed without a notify. When
						// bUpdateUI is false it does not wait, and run() of the runnable returns
						// at once.
						while(!m_isInvokeLaterPending && !m_stopThread && bUpdateUI){
							wait(500);
						}
					}
					try {
						// invokeAndWait keeps at most one pass queued on the EDT; it runs outside
						// this monitor, so updateScreen() on another thread is not blocked by it.
						SwingUtilities.invokeAndWait(m_invokeLater);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
			catch(InterruptedException e){ 
				e.printStackTrace();
			}
		}
	}
	
	public void setSyncPaiting(boolean enabled) {
		m_syncPainting = enabled;
	}
	
	public void waitForPaintComplete() {
		synchronized(m_syncPaintingMonitor) {
			// Returns at once when no pass is pending; otherwise waits for a notify on this
			// monitor, sent when the pending pass completes.
			if ( m_isInvokeLaterPending ) {
				try {
					m_syncPaintingMonitor.wait();
				} catch (Exception e ) { 
					// Ignore error
				}
			}
		}
	}
	
	public void requestRepaint() {
		// Deferred to the EDT so callers on any thread can request a repaint.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				repaint();
			}
		});
	}
	
	public double getHorizScale() {
		return m_hscale;
	}
	
	public double getVerticalScale() {
		return m_vscale;
	}
}

/*
 * Turns export-video callbacks into a sequence of fixed-size still images, each paired with a
 * display duration, and hands them to a MovieMaker as temporary JPEG files. UISession calls the
 * onExportVideo* methods, which merge changed rectangles into a dirty region, refresh a
 * MemoryImageSource wrapping the model's pixel array, and queue durations computed as differences
 * between successive timestamps. exportImage pops one duration, writes the held prevFrameImage
 * with it, then refills prevFrameImage from the live image or from a queued "video stopped"
 * message image. State such as prevFrameImage, tempPreTimestamp, frameDurationList and the
 * stop/reconnect flags is shared across these callbacks. A video model must be set and initPanel
 * run before frames can be captured; shutdown unregisters the listeners and deletes the last temp
 * file.
 */
package com.valtarex.app.kvm.export;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.api.viewer.RPAPIVideoModel;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.MainController;
import com.valtarex.app.VideoPanel;
import com.valtarex.app.ui.UIExportVideoListener;
import com.valtarex.app.ui.UIExportVideoProcessListener;
import com.valtarex.app.ui.UISession;
import com.valtarex.base.kvm.HardwareCursor;
import com.valtarex.base.kvm.video.DirtyRegion;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Registers itself with the UISession in the constructor, so every instance must be ended with
 * shutdown to stop receiving export callbacks.
 */
public class ExportVideoPanel extends JPanel implements VideoPanel, UIExportVideoListener, UIExportVideoProcessListener {
	private static final String TRACE_CONTEXT = "ExportVideoPanel";
	public static final int MIN_WIDTH = 320;
	public static final int MIN_HEIGHT = 320;
	protected MemoryImageSource m_misImage;
	protected Image m_iImage;
	protected Dimension m_preferredSize;
	protected RPAPIVideoModel m_videoModel;
	/**
	 * Default only; the constructor replaces it with the VP_MESSAGE_BACKGROUND_CLR property when
	 * one is set.
	 */
	protected Color m_messageBackgrounColor = new Color(36864);
	protected Color m_messageColor = Color.yellow;
	protected Font m_messageFont = new Font("Dialog", 1, 32);
	protected DirtyRegion m_videoPanelDirtyRegion;
	protected boolean m_drawCursor = false;
	protected HardwareCursor m_cursor = null;
	protected int m_cursorX;
	protected int m_cursorY;
	protected int m_cursorBitmapXOffset;
	protected int m_cursorBitmapYOffset;
	private boolean m_forceRepaint = false;
	protected int m_modelWidth;
	protected int m_modelHeight;
	protected double m_scale = 1.0d;
	protected double m_hscale = 1.0d;
	protected double m_vscale = 1.0d;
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
	protected String[] m_message = null;
	protected boolean m_syncPainting;
	protected Object m_syncPaintingMonitor = new Object();
	protected String m_name;
	RPAPIClientViewer avctViewer = null;
	UISession uiSession = null;
	private boolean bVideoSizeChangeInvoked = false;
	private long m_currTimestamp;
	/**
	 * Latest timestamp received from any callback; a callback passing 0 or less leaves it
	 * unchanged, except onExportVideoStopped, which assigns it as given.
	 */
	private long m_FrameTimestamp;
	private long m_prevFrameTimeStamp;
	private int movieWidth;
	private int movieHeight;
	ExportDialogPanel expDialogPanel;
	/**
	 * Copy of the last real frame taken on the first reconnect-mode message, so later reconnect
	 * messages keep drawing over that frame rather than over an earlier message image; cleared
	 * when reconnect mode ends.
	 */
	BufferedImage preLinkInterruptImage = null;
	/**
	 * Image captured at the previous event and not yet written; exportImage writes it with the
	 * duration that ended at the current event, then replaces it.
	 */
	BufferedImage prevFrameImage = null;
	private int frameDuration;
	/**
	 * True while prevFrameImage holds a message image, which stops onExportVideoFrameCompleted
	 * from exporting over it.
	 */
	private boolean bVideoStoppImageUpdateInProcess = false;
	private boolean bReconnectMode = false;
	/**
	 * FIFO of [message text, Boolean reconnect flag, Long timestamp] lists; exportImage reads only
	 * the first two entries.
	 */
	private List videoStoppedMsgList = new ArrayList();
	private boolean bFirstFrame = false;
	private boolean bFirstFrameVideoStop = false;
	private boolean bExportStopped = false;
	private boolean bVideoStoppedMsg = false;
	private boolean bReconnectingMsg = false;
	private boolean bFirstValidFrame = false;
	MovieMaker movieMaker;
	/**
	 * Only the most recent temp file is remembered, so shutdown can delete that file and no other.
	 */
	private String lastImageFileName = null;
	private int zeroCount;
	/**
	 * Timestamp of the previous counted event; 0 means none yet, so the first event records no
	 * duration.
	 */
	long tempPreTimestamp;
	/**
	 * FIFO of positive Integer timestamp differences waiting for exportImage; each call consumes
	 * at most one entry.
	 */
	List frameDurationList = new ArrayList();
	int exportCount;
	int newFrameCount;
	/**
	 * Scratch copy that updatePaint fills from m_videoPanelDirtyRegion so the shared region can be
	 * reset at once.
	 */
	protected DirtyRegion m_dirtyRegion = new DirtyRegion();
	protected int m_pointerX;
	protected int m_pointerY;
	private final CopyOnWriteArrayList<RPAPIVideoModel> m_videoModelList = new CopyOnWriteArrayList<>(new ArrayList());

	/**
	 * Preferred size starts at the movie size; initPanelImpl replaces it with the model size (at
	 * least 320 by 320) once a model is set.
	 */
	public ExportVideoPanel(ExportDialogPanel expDialogPanel, MovieMaker movieMaker, int movieWidth, int movieHeight) {
		this.movieMaker = movieMaker;
		this.movieWidth = movieWidth;
		this.movieHeight = movieHeight;
		this.m_preferredSize = new Dimension(this.movieWidth, this.movieHeight);
		this.expDialogPanel = expDialogPanel;
		setBorder(null);
		this.uiSession = UISession.getInstance();
		this.uiSession.addUIExportVideoListener(this);
		this.uiSession.addUIExportVideoProcessListener(this);
		// PropertyManager gets the current colour as fallback, so a missing property keeps the
		// field's initial value.
		this.m_messageBackgrounColor = (Color) PropertyManager.getProperty("VP_MESSAGE_BACKGROUND_CLR", this.m_messageBackgrounColor);
		this.m_messageColor = (Color) PropertyManager.getProperty("VP_MESSAGE_COLOR", this.m_messageColor);
	}

	/**
	 * Setting bExportStopped first makes writeImageFile create no further files; any exception
	 * during cleanup is swallowed.
	 */
	public void shutdown() {
		try {
			this.bExportStopped = true;
			this.m_iImage = null;
			this.m_misImage = null;
			this.m_overlayImage = null;
			this.m_videoModel = null;
			this.uiSession.removeUIExportVideoListener(this);
			this.uiSession.removeUIExportVideoProcessListener(this);
			// Earlier temp files are not tracked here and are not deleted by this method.
			if (this.lastImageFileName != null) {
				File file = new File(this.lastImageFileName);
				if (file.exists()) {
					Trace.logInfo("ExportVideoPanel", "Deleting temp file");
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	public void setVideoModel(RPAPIVideoModel videoModel) {
		this.m_videoModel = videoModel;
	}

	public void setPaintEachFrame(boolean newValue) {
		this.m_paintEachFrame = newValue;
	}

	public boolean getPaintEachFrame() {
		return this.m_paintEachFrame;
	}

	/**
	 * Both branches run initPanelImpl on the calling thread; being on the event dispatch thread
	 * only adds a log line.
	 */
	public void initPanel() {
		if (SwingUtilities.isEventDispatchThread()) {
			Trace.logInfo(TRACE_CONTEXT, "initPanel EVENT Dispatch thread");
			initPanelImpl();
			return;
		}
		initPanelImpl();
	}

	/**
	 * With no model the image is dropped, and captureImage then produces blank frames.
	 */
	public void initPanelImpl() {
		if (this.m_videoModel == null) {
			this.m_iImage = null;
			return;
		}
		RPAPIVideoModel model = this.m_videoModel;
		ColorModel colorModel = model.getColorModel();
		this.m_modelWidth = model.getPixelArrayWidth();
		this.m_modelHeight = model.getPixelArrayHeight();
		Trace.logInfo("VideoPanel", "Video Model Width::" + this.m_modelWidth + " Height::" + this.m_modelHeight);
		this.m_scale = 1.0d;
		this.m_hscale = 1.0d;
		this.m_vscale = 1.0d;
		// The pixel data is wrapped, not copied, so later newPixels calls publish whatever the
		// model has written into the same array; any array type other than byte[] is cast to
		// int[].
		Object oPixels = model.getPixelData();
		if (oPixels instanceof byte[]) {
			this.m_misImage = new MemoryImageSource(this.m_modelWidth, this.m_modelHeight, colorModel, (byte[]) oPixels, 0, this.m_modelWidth);
		} else {
			this.m_misImage = new MemoryImageSource(this.m_modelWidth, this.m_modelHeight, colorModel, (int[]) oPixels, 0, this.m_modelWidth);
		}
		// Each dimension is at least 320: a 1024x768 model gives 1024x768, a 300x200 model gives
		// 320x320; scales were just reset to 1, so the multiply below leaves these values
		// unchanged.
		int defaultWidth = this.m_modelWidth > 320 ? this.m_modelWidth : 320;
		int defaultHeight = this.m_modelHeight > 320 ? this.m_modelHeight : 320;
		// Two extra pixels per dimension leave room for the one-pixel offset updatePaint uses when
		// drawing a dirty border.
		if (this.m_showDirtyBorder) {
			defaultWidth += 2;
			defaultHeight += 2;
		}
		this.m_preferredSize = new Dimension((int) (defaultWidth * this.m_hscale), (int) (defaultHeight * this.m_vscale));
		setSize(this.m_preferredSize);
		setPreferredSize(this.m_preferredSize);
		// Animated mode without full-buffer updates lets paintBackBuffer send only the changed
		// rectangle through newPixels(x, y, w, h).
		this.m_misImage.setAnimated(true);
		this.m_misImage.setFullBufferUpdates(false);
		this.m_iImage = createImage(this.m_misImage);
		// Starts with the same values updatePaint resets the region to after each paint.
		this.m_videoPanelDirtyRegion = new DirtyRegion(this.m_modelWidth, this.m_modelHeight, 0, 0);
		this.m_misImage.newPixels();
		this.m_misImage.requestTopDownLeftRightResend(null);
	}

	@Override
	public Dimension getPreferredSize() {
		return this.m_preferredSize;
	}

	@Override
	public Dimension getMaximumSize() {
		// The model's pixel size, or 0 by 0 with no model, ignoring the 320 minimum and scaling
		// used for the preferred size.
		return new Dimension(getPrefWidth(), getPrefHeight());
	}

	public RenderedImage createSnapshot() {
		return null;
	}

	/**
	 * Also stores bReconnectMode into the field, which is how onExportVideoStopped's reconnect
	 * decision reaches the rest of the class.
	 */
	public BufferedImage getMessageImage(String[] msg, boolean bReconnectMode) {
		BufferedImage image = null;
		this.bReconnectMode = bReconnectMode;
		Trace.logInfo("ExportVideoPanel", "getMessageImage::bReconnMode::" + bReconnectMode);
		// Reconnect mode needs a frame to dim; with neither a held frame nor a saved snapshot it
		// returns null, leaving the caller's prevFrameImage null.
		if (bReconnectMode) {
			if (this.prevFrameImage == null && this.preLinkInterruptImage == null) {
				return null;
			}
			if (this.preLinkInterruptImage == null) {
				Trace.logInfo("ExportVideoPanel", "Taking previous frame copy");
				// Type 1 is BufferedImage.TYPE_INT_RGB, so the copy has no alpha channel.
				BufferedImage img = new BufferedImage(this.movieWidth, this.movieHeight, 1);
				Graphics g = img.getGraphics();
				g.drawImage(this.prevFrameImage, 0, 0, null);
				g.dispose();
				this.preLinkInterruptImage = img;
			}
			Trace.logInfo("ExportVideoPanel", "Copy from previous frame");
			BufferedImage img2 = new BufferedImage(this.movieWidth, this.movieHeight, 1);
			Graphics g2 = img2.getGraphics();
			g2.drawImage(this.preLinkInterruptImage, 0, 0, null);
			g2.dispose();
			image = img2;
			Trace.logInfo("ExportVideoPanel", "Changing overlay panel");
			Rectangle r = new Rectangle(0, 0, this.movieWidth, this.movieHeight);
			Graphics2D g2d = image.createGraphics();
			Composite comp = g2d.getComposite();
			// Alpha 150 of 255 darkens the copied frame while leaving it visible under the white
			// text.
			g2d.setPaint(new Color(58, 58, 64, 150));
			g2d.fill(r);
			g2d.setComposite(comp);
		} else {
			image = new BufferedImage(this.movieWidth, this.movieHeight, 1);
		}
		Graphics2D g = image.createGraphics();
		// Width 640 or more gives the cap of 32; width 320 gives 40, capped to 32; width 100 gives
		// 12.
		int font_Size = Math.max(Math.min((80 * this.movieWidth) / 640, 32), 10);
		this.m_messageFont = new Font("Dialog", 1, font_Size);
		g.setFont(this.m_messageFont);
		g.getFontMetrics();
		Rectangle2D[] bounds = new Rectangle2D[msg.length];
		int totalheight = 0;
		int totalwidth = 0;
		// The first line is drawn largest, the second smaller, all further lines smallest
		for (int i = 0; i < bounds.length; i++) {
			if (i == 0) {
				font_Size = Math.max(Math.min((80 * this.movieWidth) / 640, 32), 10);
			} else if (i == 1) {
				font_Size = Math.max(Math.min((80 * this.movieWidth) / 1280, 24), 7);
			} else if (i > 1) {
				font_Size = Math.max(Math.min((80 * this.movieWidth) / 1920, 16), 5);
			} else {
				font_Size = Math.max(Math.min((80 * this.movieWidth) / 640, 32), 10);
			}
			this.m_messageFont = new Font("Dialog", 1, font_Size);
			g.setFont(this.m_messageFont);
			bounds[i] = g.getFontMetrics().getStringBounds(msg[i], g);
			totalheight = (int) (totalheight + bounds[i].getHeight());
			if (totalwidth < bounds[i].getWidth()) {
				totalwidth = (int) bounds[i].getWidth();
			}
		}
		// The text block is centered on the movie frame using the tallest sum of line heights and
		// the widest line.
		int x = (this.movieWidth - totalwidth) / 2;
		int y = (this.movieHeight - totalheight) / 2;
		// Normal stop messages replace the frame with a solid background; reconnect messages draw
		// white over the dimmed frame.
		if (!bReconnectMode) {
			g.setColor(this.m_messageBackgrounColor);
			g.fillRect(0, 0, this.movieWidth, this.movieHeight);
			g.setColor(this.m_messageColor);
		} else {
			g.setColor(Color.WHITE);
		}
		int lineY = 0;
		for (int i2 = 0; i2 < msg.length; i2++) {
			if (i2 == 0) {
				font_Size = Math.max(Math.min((80 * this.movieWidth) / 640, 32), 10);
			} else if (i2 == 1) {
				font_Size = Math.max(Math.min((80 * this.movieWidth) / 1280, 24), 7);
			} else if (i2 > 1) {
				font_Size = Math.max(Math.min((80 * this.movieWidth) / 1920, 16), 5);
			} else {
				font_Size = Math.max(Math.min((80 * this.movieWidth) / 640, 32), 10);
			}
			this.m_messageFont = new Font("Dialog", 1, font_Size);
			g.setFont(this.m_messageFont);
			// Each line is centered within the widest line, and lineY advances by that line's
			// measured height.
			int lineX = ((int) (totalwidth - bounds[i2].getWidth())) / 2;
			g.drawString(msg[i2], x + lineX, y + lineY);
			lineY = (int) (lineY + bounds[i2].getHeight());
		}
		return image;
	}

	/**
	 * Synchronized with onExportVideoFrameUpdated and updateScreen, so a duration is never popped
	 * while another callback is mid-update.
	 */
	public synchronized void exportImage(boolean bSkipImage) {
		try {
			if (!this.frameDurationList.isEmpty()) {
				int fDuration = ((Integer) this.frameDurationList.remove(0)).intValue();
				// A non-positive duration is consumed without writing anything, dropping that
				// interval.
				if (fDuration > 0) {
					if (this.bReconnectMode && this.bVideoStoppImageUpdateInProcess) {
						this.bVideoStoppImageUpdateInProcess = false;
					}
					if (this.prevFrameImage != null) {
						// The entry pushed is [Integer duration, String path]; nothing is pushed
						// if the file could not be written.
						String fileName = writeImageFile(this.prevFrameImage);
						if (fileName != null) {
							List exportImageList = new ArrayList();
							exportImageList.add(Integer.valueOf(fDuration));
							exportImageList.add(fileName);
							this.exportCount++;
							this.movieMaker.pushImageInfo(exportImageList);
						}
					} else {
						Trace.logInfo(TRACE_CONTEXT, " prevFrameImage is NULL");
					}
					// When a stop message is active the next held image becomes the next queued
					// message; if the queue is empty prevFrameImage is kept and will be written
					// again with the next duration.
					if (this.bVideoStoppedMsg) {
						if (this.videoStoppedMsgList.size() > 0) {
							List exportImageList2 = (List) this.videoStoppedMsgList.remove(0);
							String stoppedMsg = (String) exportImageList2.get(0);
							boolean bRecMode = ((Boolean) exportImageList2.get(1)).booleanValue();
							this.m_message = stoppedMsg.split("\n");
							Trace.logInfo(TRACE_CONTEXT, "videoStoppedMsgList::m_message.." + this.m_message[0] + " bReconnMode::" + bRecMode);
							this.bVideoStoppImageUpdateInProcess = true;
							this.prevFrameImage = getMessageImage(this.m_message, bRecMode);
						}
					} else {
						this.bVideoStoppImageUpdateInProcess = false;
						// Otherwise the live image is captured so the next duration is written
						// against the frame current now.
						captureImage();
					}
					this.m_prevFrameTimeStamp = this.m_currTimestamp;
				}
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
			if (this.expDialogPanel != null) {
				this.expDialogPanel.setExportError();
			}
		} finally {
			// Only a call with bSkipImage false resets frameDuration to 0; calls from
			// onExportVideoFrameUpdated keep the last computed value for
			// onExportVideoFrameCompleted to test.
			if (bSkipImage) {
				System.gc();
			} else {
				this.frameDuration = 0;
				System.gc();
			}
		}
	}

	/**
	 * Without an image it still replaces prevFrameImage with a new all-black TYPE_INT_RGB frame of
	 * movie size.
	 */
	private void captureImage() {
		this.prevFrameImage = new BufferedImage(this.movieWidth, this.movieHeight, 1);
		Graphics2D screenG = this.prevFrameImage.createGraphics();
		if (this.m_iImage != null) {
			screenG.drawImage(this.m_iImage, 0, 0, this.movieWidth, this.movieHeight, null);
			if (this.m_drawCursor && this.m_cursor != null) {
				// Ratios are kept to thousandths by integer division: movie width 1280 over model
				// width 1024 gives 1250, so xRatio is 1.25.
				int offsetX = (this.movieWidth * 1000) / this.m_modelWidth;
				int offsetY = (this.movieHeight * 1000) / this.m_modelHeight;
				double xRatio = (offsetX * 1.0d) / 1000.0d;
				double yRatio = (offsetY * 1.0d) / 1000.0d;
				Graphics g = this.prevFrameImage.getGraphics();
				this.m_cursor.paintCursor(g, this.m_cursorX, this.m_cursorY, this.m_cursorBitmapXOffset, this.m_cursorBitmapYOffset, xRatio, yRatio);
			}
			screenG.dispose();
		}
	}

	public Component getComponent() {
		return this;
	}

	@Override
	public boolean imageUpdate(java.awt.Image img, int infoflags, int x, int y, int w, int h) {
		System.out.println("...........1......");
		if ((infoflags & 32) != 0) {
			return false;
		}
		if ((infoflags & 128) != 0) {
			return false;
		}
		return true;
	}

	public BufferedImage getBufferedImage() {
		throw new RuntimeException("getBufferedImage() not implemented.");
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}

	public int getPrefWidth() {
		if (this.m_videoModel == null) {
			return 0;
		}
		return this.m_videoModel.getPixelArrayWidth();
	}

	public int getPrefHeight() {
		if (this.m_videoModel == null) {
			return 0;
		}
		return this.m_videoModel.getPixelArrayHeight();
	}

	public void setScale(double scale) {
		this.m_scale = scale;
		setScale(this.m_scale, this.m_scale);
	}

	/**
	 * Unlike initPanelImpl, no 320 minimum applies: a 1024-wide model at 0.5 gives 512.
	 */
	public void setScale(double hscale, double vscale) {
		this.m_hscale = hscale;
		this.m_vscale = vscale;
		if (this.m_videoModel != null) {
			int prefWidth = (int) (this.m_videoModel.getPixelArrayWidth() * this.m_hscale);
			int prefHeight = (int) (this.m_videoModel.getPixelArrayHeight() * this.m_vscale);
			this.m_preferredSize = new Dimension(prefWidth, prefHeight);
			setPreferredSize(new Dimension(prefWidth, prefHeight));
			setSize(prefWidth, prefHeight);
		}
		requestRepaint();
	}

	@Override
	public void reshape(int x, int y, int width, int height) {
		super.reshape(x, y, this.m_preferredSize.width, this.m_preferredSize.height);
	}

	/**
	 * The pointer index is a linear pixel index: index 2050 on a 1024-wide model gives x 2 - 1 = 1
	 * and y 2.
	 */
	public synchronized void updateScreen(boolean wait) {
		this.m_updateCount++;
		if (this.m_showInsertionPoint && this.m_videoModel != null) {
			int pointerPosition = this.m_videoModel.getPointerIndex();
			int width = this.m_videoModel.getPixelArrayWidth();
			setPointerLocation((pointerPosition % width) - 1, pointerPosition / width);
			// In this branch updatePaint runs twice; the second call finds the region already
			// reset by the first.
			updatePaint();
		}
		// Cursor state is copied from the model here so captureImage can draw it without touching
		// the model.
		if (this.m_videoModel != null && this.m_videoModel.isCursorEnabled()) {
			this.m_drawCursor = true;
			this.m_cursor = this.m_videoModel.getActiveCursor();
			this.m_cursorX = this.m_videoModel.getCursorX();
			this.m_cursorY = this.m_videoModel.getCursorY();
			this.m_cursorBitmapXOffset = this.m_videoModel.getCursorBitmapXOffset();
			this.m_cursorBitmapYOffset = this.m_videoModel.getCursorBitmapYOffset();
		} else {
			this.m_drawCursor = false;
			this.m_forceRepaint = true;
		}
		updatePaint();
	}

	public void fullScreenRepaint() {
	}

	public boolean getPaintEachUpdate() {
		return this.m_paintEachUpdate;
	}

	public void setPaintEachUpdate(boolean newValue) {
		this.m_paintEachUpdate = newValue;
	}

	public void setShowDirtyRegion(boolean showBorder) {
		this.m_showDirtyBorder = showBorder;
	}

	public void setShowInsertionPoint(boolean show) {
		this.m_showInsertionPoint = show;
	}

	public boolean getShowDirtyRegion() {
		return this.m_showDirtyBorder;
	}

	public boolean getShowInsertionPoint() {
		return this.m_showInsertionPoint;
	}

	/**
	 * Merges the model's accumulated changes into the panel region under the same lock used by
	 * onExportVideoFrameUpdated and updatePaint.
	 */
	public void commitDirtyRegion() {
		if (this.m_videoModel != null && this.m_videoPanelDirtyRegion != null) {
			synchronized (this.m_videoPanelDirtyRegion) {
				DirtyRegion dr = this.m_videoModel.getDirtyRegion();
				this.m_videoPanelDirtyRegion.combine(dr);
			}
		}
	}

	public void propertyChanged(String name, Object oldValue, Object newValue) {
	}

	/**
	 * A zero width or height is ignored; otherwise the image source is rebuilt from the current
	 * model's new dimensions.
	 */
	public void onExportVideoSizeChanged(int width, int height) {
		if (width != 0 && height != 0) {
			this.bVideoSizeChangeInvoked = true;
			initPanel();
		}
	}

	/**
	 * Outside reconnect mode the timestamp is taken and stop state cleared; in reconnect mode only
	 * a frame after a reconnecting message ends it, also dropping the saved snapshot so the next
	 * interruption takes a new one.
	 */
	public void onExportVideoNewFrame(long timestamp) {
		this.bFirstFrame = true;
		if (!this.bReconnectMode) {
			this.m_FrameTimestamp = timestamp;
			this.bVideoStoppedMsg = false;
			this.bVideoStoppImageUpdateInProcess = false;
		} else if (this.bReconnectMode && this.bReconnectingMsg) {
			this.bReconnectMode = false;
			this.bReconnectingMsg = false;
			this.preLinkInterruptImage = null;
			this.bVideoStoppedMsg = false;
			this.bVideoStoppImageUpdateInProcess = false;
			showMessage(null);
		}
		commitDirtyRegion();
	}

	/**
	 * While a stop message is active in reconnect mode, updates are ignored entirely.
	 */
	public synchronized void onExportVideoFrameUpdated(int x, int y, int width, int height, long timestamp) {
		if (!this.bReconnectMode) {
			if (timestamp > 0) {
				this.m_FrameTimestamp = timestamp;
			}
			this.bVideoStoppedMsg = false;
			this.bVideoStoppImageUpdateInProcess = false;
		}
		if (!this.bVideoStoppedMsg) {
			if (timestamp > 0) {
				this.m_FrameTimestamp = timestamp;
			}
			if (this.m_videoPanelDirtyRegion != null) {
				synchronized (this.m_videoPanelDirtyRegion) {
					this.m_videoPanelDirtyRegion.combine(x, y, width, height);
				}
				updateScreen(false);
				// Example: tempPreTimestamp 1000 and a timestamp of 1040 queue 40 and export at
				// once; a timestamp of 0 keeps the old value, gives 0 and queues nothing.
				if (this.tempPreTimestamp > 0) {
					this.frameDuration = (int) (this.m_FrameTimestamp - this.tempPreTimestamp);
					if (this.frameDuration > 0) {
						this.frameDurationList.add(Integer.valueOf(this.frameDuration));
						exportImage(true);
					}
				}
				// tempPreTimestamp only moves forward here, so an older timestamp yields a
				// negative difference that is discarded.
				if (this.m_FrameTimestamp >= this.tempPreTimestamp) {
					this.tempPreTimestamp = this.m_FrameTimestamp;
				}
			}
		}
	}

	/**
	 * Not synchronized, unlike onExportVideoFrameUpdated; frameDuration here may be a value left
	 * over from an earlier callback.
	 */
	public void onExportVideoFrameCompleted(long timestamp) {
		if (timestamp > 0) {
			this.m_FrameTimestamp = timestamp;
		}
		this.m_frameCount++;
		if (!this.bVideoStoppedMsg) {
			commitDirtyRegion();
			updateScreen(false);
		}
		if (this.tempPreTimestamp > 0) {
			this.frameDuration = (int) (this.m_FrameTimestamp - this.tempPreTimestamp);
			if (this.frameDuration > 0) {
				this.frameDurationList.add(Integer.valueOf(this.frameDuration));
			} else {
				// zeroCount only counts non-positive differences for the summary log in
				// onExportStopped.
				this.zeroCount++;
			}
		}
		if (this.m_FrameTimestamp >= this.tempPreTimestamp) {
			this.tempPreTimestamp = this.m_FrameTimestamp;
		}
		if (this.frameDurationList.size() > 0) {
			this.bFirstValidFrame = true;
		}
		// If the queued duration was already consumed by an update callback, exportImage finds the
		// list empty and only resets frameDuration; otherwise the frame is captured so a later
		// duration writes a current image.
		if (this.frameDuration > 0 && !this.bVideoStoppImageUpdateInProcess && this.bFirstValidFrame) {
			exportImage(false);
		} else {
			captureImage();
		}
	}

	/**
	 * The local bReconnectMode shadows the field; the field changes only when getMessageImage
	 * receives it.
	 */
	public void onExportVideoStopped(RPConstants.RP_VIDEO_STOPPED eReasonStopped, int width, int height, int colorDepth, long timestamp) {
		this.newFrameCount++;
		this.bVideoStoppedMsg = true;
		if (!this.bFirstFrame) {
			this.bFirstFrameVideoStop = true;
		}
		this.m_FrameTimestamp = timestamp;
		// Only the three session link cases below set reconnect mode, which makes the message draw
		// over the dimmed last frame.
		boolean bReconnectMode = false;
		this.bReconnectingMsg = false;
		Trace.logInfo("ExportVideoPanel", "onExportVideoStopped...timestamp::" + timestamp + " eReasonStopped::" + eReasonStopped);
		String text = null;
		switch (eReasonStopped) {
			case VIDEO_CALIBRATING:
				text = AppResourceManager.get("VideoStopped_Calibrating");
				break;
			case VIDEO_SIGNAL:
				text = AppResourceManager.get("VideoStopped_NoSignal");
				break;
			case VIDEO_RANGE:
				text = AppResourceManager.get("VideoStopped_OutOfRange");
				break;
			case VIDEO_RANGE_NOT_SUPPORTED:
				// These cases build multi-line text; getMessageImage splits on newlines and draws
				// the first line largest.
				text = AppResourceManager.get("VideoStopped_OutOfRange") + "\n";
				String text2 = text + AppResourceManager.get("VideoStopped_OutOfRange_Reason") + " ";
				text = ((text2 + AppResourceManager.get("VideoStopped_OutOfRange_Not_Supported") + "\n") + AppResourceManager.get("VideoStopped_Detected_Resoltion")) + " " + width + "x" + height;
				break;
			case VIDEO_CAPTURE_FAILED:
				text = AppResourceManager.get("VideoStopped_OutOfRange") + "\n";
				String text3 = text + AppResourceManager.get("VideoStopped_OutOfRange_Reason") + " ";
				String text4 = (text3 + AppResourceManager.get("VideoStopped_OutOfRange_Capture_Failed") + "\n") + AppResourceManager.get("VideoStopped_Detected_Resoltion") + " " + width + "x" + height + "\n";
				text = (text4 + AppResourceManager.get("VideoStopped_Detected_Color_Depth") + " " + colorDepth) + AppResourceManager.get("VideoStopped_Color_Depth_Unit");
				break;
			case VIDEO_PERMISSION:
			case VIDEO_BLOCKED:
				text = AppResourceManager.get("VideoStopped_Blocked");
				break;
			case VIDEO_STOPPED:
				text = AppResourceManager.get("VideoStopped_UnknownReason");
				break;
			case VIDEO_SESSION_LINK_INTERRUPTED:
				bReconnectMode = true;
				text = AppResourceManager.get("DVR_Recording_Link_Interrupt");
				break;
			case VIDEO_SESSION_RECONNECTING:
				bReconnectMode = true;
				this.bReconnectingMsg = true;
				text = AppResourceManager.get("DVR_Recording_Reconnecting");
				break;
			case VIDEO_SESSION_RECONNECT_FAILED:
				bReconnectMode = true;
				text = AppResourceManager.get("DVR_Recording_Reconnect_Failed");
				break;
			case VIDEO_SESSION_STOPPED:
				text = AppResourceManager.get("DVR_Recording_Session_Stopped");
				break;
			default:
				text = AppResourceManager.get("VideoStopped_UnknownReason");
				break;
		}
		Trace.logInfo("ExportVideoPanel", "onExportVideoStopped..before exportImage call::bReconnMode::" + bReconnectMode);
		List exportImageList = new ArrayList();
		exportImageList.add(text);
		exportImageList.add(Boolean.valueOf(bReconnectMode));
		exportImageList.add(Long.valueOf(timestamp));
		this.videoStoppedMsgList.add(exportImageList);
		// The duration up to the stop is queued so the frame shown before the stop is written with
		// its full length.
		if (this.tempPreTimestamp > 0) {
			this.frameDuration = (int) (this.m_FrameTimestamp - this.tempPreTimestamp);
			if (this.frameDuration > 0) {
				this.frameDurationList.add(Integer.valueOf(this.frameDuration));
			}
		}
		// Unlike the frame callbacks, this assignment is unconditional and can move
		// tempPreTimestamp backward.
		this.tempPreTimestamp = this.m_FrameTimestamp;
		if (!this.bFirstValidFrame && this.frameDurationList.size() > 0) {
			this.bFirstValidFrame = true;
		}
		Trace.logInfo("ExportVideoPanel", "onExportVideoStopped::frameDuration::" + this.frameDuration + "m_isInvokeLaterPending::" + this.m_isInvokeLaterPending);
		if (this.frameDuration > 0 && this.bFirstValidFrame) {
			// bVideoStoppedMsg is already true, so this export writes the held frame and then
			// loads the queued message image as the next held image.
			exportImage(false);
		}
		if (!this.bVideoSizeChangeInvoked) {
			this.bVideoSizeChangeInvoked = true;
		}
		// When the stop arrives before any frame, no export will pick up the message, so it is
		// dequeued and rendered here directly.
		if (this.bFirstFrameVideoStop) {
			Trace.logInfo("ExportVideoPanel", "videoStopped Msg is First");
			if (this.videoStoppedMsgList.size() > 0) {
				this.bFirstFrameVideoStop = false;
				this.videoStoppedMsgList.remove(0);
				this.m_message = text.split("\n");
				this.bVideoStoppImageUpdateInProcess = true;
				this.prevFrameImage = getMessageImage(this.m_message, bReconnectMode);
			}
		}
	}

	public void onExportStarted(long message1, long message2) {
	}

	public void onExportError() {
	}

	/**
	 * Waits one second on the calling thread before flushing the final image.
	 */
	public void onExportStopped() {
		try {
			Thread.sleep(1000L);
		} catch (Exception e) {
		}
		Trace.logInfo("ExportVideoPanel", "onExportStopped::frameDurationList.size()::" + this.frameDurationList.size());
		pushFinalImage();
		Trace.logInfo("ExportVideoPanel", "m_skippedFrameUpdates::" + this.m_skippedFrameUpdates + " zeroCount::" + this.zeroCount + " exportCount::" + this.exportCount + " updateCount::" + this.m_updateCount + " m_frameCount::" + this.m_frameCount + " newFrameCount::" + this.newFrameCount);
		this.bReconnectMode = false;
		this.bVideoStoppImageUpdateInProcess = false;
		this.preLinkInterruptImage = null;
		// Queued messages are discarded, and reconnect state is cleared for a later export.
		if (this.videoStoppedMsgList.size() > 0) {
			this.videoStoppedMsgList.clear();
		}
	}

	/**
	 * Skipped when the last state was a stop message, since that image was already handed over by
	 * exportImage.
	 */
	private void pushFinalImage() {
		if (!this.bVideoStoppedMsg && this.m_iImage != null) {
			if (this.frameDurationList.size() > 0) {
				this.frameDuration = ((Integer) this.frameDurationList.remove(0)).intValue();
			}
			// With no queued duration and none left over, a held image still gets 10 so the final
			// frame is not dropped; this push is not counted in exportCount.
			if (this.prevFrameImage != null && this.frameDuration == 0) {
				this.frameDuration = 10;
			}
			Trace.logInfo("ExportVideoPanel", "onExportStopped::frameDuration::" + this.frameDuration + " frameDurationList size::" + this.frameDurationList.size());
			if (this.prevFrameImage != null && this.frameDuration > 0) {
				String fileName = writeImageFile(this.prevFrameImage);
				if (fileName != null) {
					List exportImageList = new ArrayList();
					exportImageList.add(Integer.valueOf(this.frameDuration));
					exportImageList.add(fileName);
					this.movieMaker.pushImageInfo(exportImageList);
				}
			}
		}
	}

	void paintBackBuffer(int x, int y, int width, int height) {
		// Because the source wraps the model's array, this pulls the model's current pixels for
		// the rectangle into m_iImage.
		if (this.m_misImage != null) {
			this.m_misImage.newPixels(x, y, width, height);
		}
	}

	/**
	 * The region is copied and reset inside the lock, so callbacks can keep merging new changes
	 * while painting uses the copy.
	 */
	private synchronized void updatePaint() {
		if (this.m_videoPanelDirtyRegion != null) {
			synchronized (this.m_videoPanelDirtyRegion) {
				this.m_dirtyRegion.set(this.m_videoPanelDirtyRegion);
				this.m_videoPanelDirtyRegion.set(this.m_modelWidth, this.m_modelHeight, 0, 0);
			}
			int dirtyWidth = Math.abs(this.m_dirtyRegion.m_maxX - this.m_dirtyRegion.m_minX);
			int dirtyHeight = Math.abs(this.m_dirtyRegion.m_maxY - this.m_dirtyRegion.m_minY);
			if (!this.m_dirtyRegion.isEmpty()) {
				paintBackBuffer(this.m_dirtyRegion.m_minX, this.m_dirtyRegion.m_minY, dirtyWidth, dirtyHeight);
			}
			if ((this.m_showDirtyBorder || this.m_showInsertionPoint) && dirtyWidth > 0 && dirtyHeight > 0 && this.m_overlayImage != null) {
				Graphics2D g2 = (Graphics2D) this.m_overlayImage.getGraphics();
				int w = this.m_iImage.getWidth(this);
				int h = this.m_iImage.getHeight(this);
				// Drawn at offset 1 so the border fits inside the two extra pixels added in
				// initPanelImpl.
				g2.drawImage(this.m_iImage, 1, 1, w, h, null);
				if (this.m_showDirtyBorder && dirtyWidth > 0 && dirtyHeight > 0) {
					g2.setColor(Color.red);
					DirtyRegion dr = this.m_videoModel.getDirtyRegion();
					g2.drawRect(dr.m_minX, dr.m_minY, dr.getWidth() - 1, dr.getHeight() - 1);
				}
				if (this.m_showInsertionPoint) {
					g2.translate(1, 1);
					g2.setColor(Color.red);
					// Four 10-pixel diagonal strokes meet near the pointer: for (100, 50) the
					// first runs from (90, 40) to (99, 49).
					int pointerDimRight = this.m_pointerX + 10;
					int pointerDimLeft = this.m_pointerX - 10;
					int pointerDimTop = this.m_pointerY - 10;
					int pointerDimBottom = this.m_pointerY + 10;
					g2.drawLine(pointerDimLeft, pointerDimTop, this.m_pointerX - 1, this.m_pointerY - 1);
					g2.drawLine(pointerDimLeft, pointerDimBottom, this.m_pointerX - 1, this.m_pointerY + 1);
					g2.drawLine(pointerDimRight, pointerDimTop, this.m_pointerX + 1, this.m_pointerY - 1);
					g2.drawLine(pointerDimRight, pointerDimBottom, this.m_pointerX + 1, this.m_pointerY + 1);
				}
			}
		}
	}

	public void setPointerLocation(int pointerX, int pointerY) {
		this.m_pointerX = pointerX;
		this.m_pointerY = pointerY;
	}

	/**
	 * Null and empty text both clear the message; the lock is the panel itself, shared with the
	 * synchronized methods.
	 */
	public void showMessage(String message) {
		synchronized (this) {
			if (message == null || message.length() == 0) {
				this.m_message = null;
			} else {
				this.m_message = message.split("\n");
			}
		}
		requestRepaint();
	}

	public void registerMainController(MainController applet) {
	}

	/**
	 * Only the model reference changes; initPanel must run again before the image source reflects
	 * a new model.
	 */
	public void set(RPAPIClientViewer viewer) {
		this.avctViewer = viewer;
		if (this.avctViewer == null) {
			this.m_videoModel = null;
		} else {
			setVideoModel(this.avctViewer.getExportVideoModel());
		}
	}

	public void setSyncPaiting(boolean syncPainting) {
		this.m_syncPainting = syncPainting;
	}

	public void requestRepaint() {
		// Repaint is queued onto the event dispatch thread so callers on any thread can request
		// it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ExportVideoPanel.this.repaint();
			}
		});
	}

	public double getHorizScale() {
		return this.m_hscale;
	}

	public double getVerticalScale() {
		return this.m_vscale;
	}

	/**
	 * Writes JPEG data into a temp file named exp_*.tmp and returns its absolute path; it returns
	 * null after shutdown or on any failure, and callers then push nothing.
	 */
	private String writeImageFile(BufferedImage image) {
		String fileName = null;
		try {
			if (!this.bExportStopped) {
				File file = File.createTempFile("exp_", ".tmp");
				ImageIO.write(image, "jpg", file);
				fileName = file.getAbsolutePath();
				this.lastImageFileName = fileName;
			}
		} catch (Exception ie) {
			ie.printStackTrace();
			fileName = null;
		}
		return fileName;
	}
}

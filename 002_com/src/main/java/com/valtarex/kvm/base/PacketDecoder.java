package com.valtarex.kvm.base;

import com.valtarex.kvm.base.io.DataSink;
import com.valtarex.kvm.base.util.ComponentLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Title: com.valtarex.kvm - PacketDecoder
 * </p>
 * <p>
 * Creates a pixel array from a byte array in a format defined by the
 * implementation. The pixel array is made of rows and columns.
 * </p>
 * <p>
 * The stats should be reliable.
 * </p>
 * <p>
 * I advise implementations to only make information available about their
 * decoding implementation that cannont be represented in other ways. For
 * example, setting the pixel array or getting the byte count should
 * accomplished through other interfaces. It should be possible to swap out
 * an implementation with another implementation that meets everyone's
 * standards.
 * </p>
 * 
 */

/**
 * At present, frames cannot be combined. Each frame must be a completed
 * unit. If I wanted to have the next frame queued while the previous frame
 * is decoding, we would need another decoder
 * 
 */
public abstract class PacketDecoder implements VideoDecoder,
    VideoDataListener
{
  /**
   * The step results are negative so they can never be mistaken for a count of bytes or pixels.
   */
  public static final int STEP_RESULT_ERROR = -1;
  public static final int STEP_RESULT_SUCCESS = -2;
  public static final int STEP_RESULT_FRAME_COMPLETE = -3;
  public static final int STEP_RESULT_NEED_PACKET = -4;

  /**
   * Constant flag; no code in this class reads it.
   */
  private final boolean OPTIMIZED = true;

  protected VideoDecoderSession m_videoDecoderSession;
  protected VideoPacket m_currentPacket;

  protected boolean m_debugEnabled = false;

  protected ComponentLog m_componentLog;

  protected boolean m_isFrameComplete = false;
  protected boolean m_startOfFramePending = false;
  protected int m_frameCount = 0;
  protected int m_stepCount = 0;

  protected int m_pixelCount = 0;
  protected int m_framePixelCount = 0;
  protected long m_byteCount = 0;

  protected String m_lastStepDescription;

  /**
   * The model the decoder decodes data into.
   */
  protected VideoModel m_model;

  /**
   * Number of bytes read in the last step.
   */
  protected int m_bytesRead;
  protected byte[] m_packetData;

  /**
   * With this constructor m_model stays null until setVideoModel is called; most methods
   * dereference it.
   */
  public PacketDecoder()
  {

  }

  public PacketDecoder(VideoModel vmodel)
  {
    m_model = vmodel;
    // The model is cleared before the decoder registers, so no listener call happens during
    // construction.
    m_model.clear();
    m_model.addListener(this);
  }

  public void setCurrentPacket(VideoPacket videoPacket)
  {
    m_currentPacket = videoPacket;
  }

  public void setDebugEnabled(boolean debugEnabled)
  {
    m_debugEnabled = debugEnabled;
  }

  public void setComponentLog(ComponentLog componentLog)
  {
    m_componentLog = componentLog;
  }

  public void setInsertionPoint(int offset)
  {
    m_model.setPointerIndex(offset);
  }

  public VideoModel getVideoModel()
  {
    return m_model;
  }

  public void frameCompleteAction()
  {
    // nothing to do here.
  }

  public void newFrameAction()
  {
    // Called back by the model when a frame starts; the per-frame pixel count restarts at zero.
    m_frameCount++;
    m_isFrameComplete = false;
    m_framePixelCount = 0;
  }

  public void prepareToProcessNewFrame()
  {
    m_isFrameComplete = false;
    // The new-frame event fires before the pointer is set to 0, so listeners see the start of the
    // frame before any writes.
    m_model.fireNewFrameAction();
    m_model.setPointerIndex(0);
  }

  public void videoPropertyChanged()
  {
    // nothing to do here.
  }

  public void videoSizeChanged(int newWidth, int newHeight)
  {
    // nothing to do here.
  }

  public void videoRegionUpdated(int x, int y, int w, int h)
  {
    // nothing to do here.
  }

  /**
   * Set the VideoDecoderSession from which this decoder will retrieve its
   * data.
   * 
   * @param session
   */
  public void setVideoDecoderSession(VideoDecoderSession session)
  {
    m_videoDecoderSession = session;
  }

  public VideoDecoderSession getVideoDecoderSession()
  {
    return m_videoDecoderSession;
  }

  /**
   * Always reports a stream decoder, yet getInputStream returns null.
   */
  public boolean isStreamDecoder()
  {
    return true;
  }

  public InputStream getInputStream()
  {
    return null;
  }

  public int getPixelCount()
  {
    return m_pixelCount;
  }

  public int getFramePixelCount()
  {
    return m_framePixelCount;
  }

  public int getStepCount()
  {
    return m_stepCount;
  }

  public String getLastStepDescription()
  {
    return m_lastStepDescription;
  }

  public long getByteCount()
  {
    return m_byteCount;
  }

  /**
   * Frame count is not reset here; it keeps counting across resets.
   */
  public void resetStats()
  {
    m_byteCount = 0;
    m_pixelCount = 0;
    m_stepCount = 0;
    m_framePixelCount = 0;
  }

  public boolean isFrameComplete()
  {
    return m_isFrameComplete;
  }

  public int getFrameCount()
  {
    return m_frameCount;
  }

  public abstract int nextStep() throws IOException;

  public DataSink getDataSink()
  {
    return null;
  }

  /**
   * @see com.valtarex.kvm.base.VideoDataListener#propertyChanged(java.lang.String,
   *      java.lang.Object, java.lang.Object)
   */
  public void propertyChanged(String propertyName, Object oldVal,
      Object newVal)
  {
    // nothing to do here
  }

  /**
   * Sets this decoder back to its initial state by clearing the video model.
   */
  public void reset()
  {
    getVideoModel().clear();
  }

  public byte[] getFrameBoundaryCommand()
  {
    return null;
  }

  public void setVideoModel(VideoModel model)
  {
    // The old model stops calling back this decoder; passing null fails when it tries to register.
    if (m_model != null)
    {
      m_model.removeListener(this);
    }
    m_model = model;
    m_model.addListener(this);
  }
}

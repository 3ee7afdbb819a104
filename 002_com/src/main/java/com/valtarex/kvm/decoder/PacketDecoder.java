/*
 * Serves as the base for stream video decoders that turn packets into pixels held in a VideoModel.
 * It keeps the state subclasses share while stepping: the model, the current packet, the packet
 * bytes with a read index, frame and pixel counters, and debug text. A decoder built with a model
 * clears that model and registers itself as its listener, so model events reach the listener
 * methods here, which mostly do nothing by default. New-frame handling counts the frame and resets
 * the per-frame pixel count. prepareToProcessNewFrame lets the model announce a new frame and then
 * rewinds the model pointer to index 0. Subclasses supply the decoding itself through nextStep.
 */
package com.valtarex.kvm.decoder;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.io.kvm.DataSink;
import com.valtarex.base.kvm.video.VideoDataListener;
import com.valtarex.base.kvm.video.VideoModel;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.util.Constants;

import java.io.IOException;
import java.io.InputStream;

public abstract class PacketDecoder implements VideoDecoder, VideoDataListener {
	
	/**
	 * Result codes for nextStep; all four are negative and distinct from each other.
	 */
	public static final int STEP_RESULT_ERROR = -1;
	public static final int STEP_RESULT_SUCCESS = -2;
	public static final int STEP_RESULT_FRAME_COMPLETE = -3;
	public static final int STEP_RESULT_NEED_PACKET = -4;

	private final boolean OPTIMIZED = true;

	protected VideoDecoderSession m_videoDecoderSession;
	protected VideoPacket m_currentPacket;

	protected boolean m_debugEnabled;
	protected boolean m_isFrameComplete;
	protected boolean m_startOfFramePending;

	protected int m_frameCount;
	protected int m_stepCount;
	protected int m_pixelCount;
	protected int m_framePixelCount;
	protected long m_byteCount;

	protected String m_lastStepDescription;

	protected VideoModel m_model;

	protected int m_bytesRead;
	protected byte[] m_packetData;
	
	/**
	 * Static, so a single mode is shared by every decoder instance; setDecoderMode changes it for
	 * all of them, and it starts as LIVE.
	 */
	protected static Constants.PLAYBACK_MODE eDecoderMode = Constants.PLAYBACK_MODE.LIVE;

	/**
	 * Leaves m_model null, so reset, setInsertionPoint and prepareToProcessNewFrame throw a
	 * NullPointerException until setVideoModel supplies a model.
	 */
	public PacketDecoder() {
		m_debugEnabled = false;
		m_isFrameComplete = false;
		m_startOfFramePending = false;
		m_frameCount = 0;
		m_stepCount = 0;
		m_pixelCount = 0;
		m_framePixelCount = 0;
		m_byteCount = 0;
	}
	
	/**
	 * Clears the model before listening to it, so decoding starts from an empty model; a null
	 * model throws NullPointerException here.
	 */
	public PacketDecoder(VideoModel model) {
		this();
		m_model = model;
		m_model.clear();
		m_model.addListener(this);
	}

	public void setCurrentPacket(VideoPacket packet) {
		m_currentPacket = packet;
	}

	public void setDebugEnabled(boolean value) {
		m_debugEnabled = value;
	}
	
	public void setInsertionPoint(int i_index) {
		m_model.setPointerIndex(i_index);
	}

	public VideoModel getVideoModel() {
		return (m_model);
	}
	
	public void frameCompleteAction(long i_time) {
		// Ignored by default.
	}
	
	/**
	 * Both overloads do the same thing and ignore the time argument. Frames counted here are the
	 * only source of getFrameCount, and resetStats does not clear that count.
	 */
	public void newFrameAction() {
		m_frameCount++;
		m_isFrameComplete = false;
		m_framePixelCount = 0;
	}
	
	public void newFrameAction(long i_time) {
		m_frameCount++;
		m_isFrameComplete = false;
		m_framePixelCount = 0;
	}
	
	/**
	 * Marks the frame incomplete and lets the model notify its listeners of a new frame, then sets
	 * the model pointer back to index 0.
	 */
	public void prepareToProcessNewFrame() {
		m_isFrameComplete = false;
		m_model.fireNewFrameAction();
		m_model.setPointerIndex(0);
	}
	
	public void videoPropertyChanged() {
		// Ignored by default.
	}

	public void videoSizeChanged(int i_width, int i_height) {
		// Ignored by default.
	}

	public void videoRegionUpdated(int i_x, int i_y, int i_width, int i_height) {
		// Ignored by default.
	}

	public void videoRegionUpdated(int i_x, int i_y, int i_width, int i_height, long i_time) {
		// Ignored by default.
	}

	public void setVideoDecoderSession(VideoDecoderSession session) {
		m_videoDecoderSession = session;
	}
	
	public VideoDecoderSession getVideoDecoderSession() {
		return m_videoDecoderSession;
	}

	public boolean isStreamDecoder() {
		return true;
	}

	public InputStream getInputStream() {
		return (null);
	}

	public int getPixelCount() {
		return m_pixelCount;
	}

	public int getFramePixelCount() {
		return m_framePixelCount;
	}

	public int getStepCount() {
		return m_stepCount;
	}

	public String getLastStepDescription() {
		return m_lastStepDescription;
	}

	public long getByteCount() {
		return m_byteCount;
	}

	/**
	 * Clears the byte, pixel, step and per-frame pixel counts but keeps the frame count and the
	 * frame-complete flag.
	 */
	public void resetStats() {
		m_byteCount = 0;
		m_pixelCount = 0;
		m_stepCount = 0;
		m_framePixelCount = 0;
	}

	public boolean isFrameComplete() {
		return m_isFrameComplete;
	}

	public int getFrameCount() {
		return m_frameCount;
	}

	public void propertyChanged(java.lang.String propertyName, java.lang.Object oldValue, java.lang.Object newValue) {
	}

	/**
	 * Only clears the model; the counters and the current packet are kept.
	 */
	public void reset() {
		getVideoModel().clear();
	}

	public byte[] getFrameBoundaryCommand() {
		return null;
	}

	public abstract int nextStep() throws IOException;

	public DataSink getDataSink() {
		return (null);
	}
	
	/**
	 * Detaches from the old model first so it stops sending events here. Unlike the model
	 * constructor, the new model is not cleared, and a null model throws on addListener.
	 */
	public void setVideoModel(VideoModel model) {
		if (m_model != null) {
			m_model.removeListener(this);
		}
		m_model = model;
		m_model.addListener(this);
	}
	
	public static void setDecoderMode(Constants.PLAYBACK_MODE eMode) {
		eDecoderMode = eMode;
	}
	
	public Constants.PLAYBACK_MODE getDecoderMode() {
		return eDecoderMode;
	}
}

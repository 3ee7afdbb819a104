/*
 * Declares a session that collects video decoders, moves through start, pause, resume and stop,
 * passes packets through pushPacket and getNextPacket, and keeps byte, packet, pixel, frame and
 * step totals. Listeners are added and removed here, and fireSessionStateChanged is the declared
 * hook for state changes.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.VideoDecoderSessionListener;
import com.valtarex.kvm.base.util.ComponentLog;

/**
 * Collects the video decoders of a KVM session and tracks the state and
 * statistics of the decoding.
 */
public interface VideoDecoderSession 
{
    /**
     * Session state codes, four distinct ints from 100 to 103.
     */
    public static final int PRESTART = 100;
    public static final int RUNNING = 101;
    public static final int STOPPED = 102;
    public static final int PAUSED = 103;	

    public static final String TEXT_MODE = "textmode";
    public static final String GRAPHICS_MODE = "graphicsmode";
    public static final String MODE = "mode";
    public static final String MODE_CHANGED = "modechanged";
    /**
     * These are built with new Boolean, so they are separate objects from Boolean.TRUE and
     * Boolean.FALSE; compare them with equals, never with ==.
     */
    public static final Boolean trueB = new Boolean(true);
    public static final Boolean falseB = new Boolean(false);

    public void addListener(VideoDecoderSessionListener l);

    public void removeListener(VideoDecoderSessionListener l);

    public void fireSessionStateChanged();

    public void notifyFrameBoundaryDetected();

    public void addDecoder(VideoDecoder decoder);

    public int getDecoderCount();

    public VideoDecoder getDecoderAt(int idx);

    public KvmSession getKVMSession();

    public void addStepCount(int c);
    
	public void addFrameCount(int c);


    public boolean isRunning();

    public boolean isStopped();

    public void startSession();

    public void pauseSession();

    public void stopSession();

    public void setDebugEnabled(boolean enable);

    public void resumeSession();
    

	/**
	 * Returns nothing, unlike TileDecoder.getNextPacket, which returns the TileData it takes off
	 * the queue.
	 */
	public void getNextPacket();

	public void pushPacket(VideoPacket p);


    public VideoDecoder getActiveDecoder();

    /**
     * TileDecoder has the same method; there the timeout goes to Object.wait in milliseconds, and
     * the wait is skipped when nothing is queued.
     */
    public void waitForDecoderInputConsumed(int timeout);

    public void setComponentLog(ComponentLog log);

    public ComponentLog getLog();

    public long getEncodedByteCount();

	public void setDecodedByteCount(long c);


	public long getDecodedByteCount();

	public int getPacketCount();

	public long getPixelCount();

	public int getFrameCount();

	public int getDecodedStepCount();

	public void resetStats();

	public boolean isDebugEnabled();

	public VideoPacket getCurrentVideoPacket();

	/**
	 * Same two signatures as VideoPacketFactory, though this interface does not extend it.
	 */
	public VideoPacket newVideoPacket(Class cls);

	public void videoPacketReleased(VideoPacket packet);

}

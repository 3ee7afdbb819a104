package com.valtarex.base.event.decoder;

import com.valtarex.base.kvm.KvmSession;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.util.Constants;

/**
 * Coordinates the decoders of one KVM session: packet flow, run state, listeners and decode
 * statistics.
 */
public interface VideoDecoderSession
{
    /**
     * Session state codes PRESTART through PAUSED are consecutive, from 100 to 103.
     */
    public static final int PRESTART = 100;

    public static final int RUNNING = 101;

    public static final int STOPPED = 102;

    public static final int PAUSED = 103;

    /**
     * TEXT_MODE and GRAPHICS_MODE are values for the MODE key; MODE_CHANGED names the change
     * notice.
     */
    public static final String TEXT_MODE = "textmode";

    public static final String GRAPHICS_MODE = "graphicsmode";

    public static final String MODE = "mode";

    public static final String MODE_CHANGED = "modechanged";

    /**
     * Shared boxed flags, so callers can pass fixed Boolean values without allocating new ones.
     */
    static final Boolean trueB = new Boolean(true);

    static final Boolean falseB = new Boolean(false);

    /**
     * method to register listeners with decoder
     * 
     * @param l
     */
    void addListener(VideoDecoderSessionListener l);

    /**
     * method to de-register listeners with decoder
     * 
     * @param l
     */
    void removeListener(VideoDecoderSessionListener l);

    /**
     * method to request the state changed event be sent to all listeners
     */
    void fireSessionStateChanged();

    /**
     * the decoder session does not know where frame boundaries exist. The event
     * source must inform the session or it cannot properly send completeFrame
     * events
     */
    void notifyFrameBoundaryDetected();

    /**
     * used to add which video decoders are used by this session
     * 
     * @param decoder
     */
    void addDecoder(VideoDecoder decoder);

    /**
     * getDecoderCount and getDecoderAt together walk the decoders registered through addDecoder.
     */
    int getDecoderCount();

    VideoDecoder getDecoderAt(int i);

    KvmSession getKVMSession();

    /**
     * Adds to the running totals that the getters below report and resetStats clears.
     */
    void addStepCount(int stepCount);

    void addFrameCount(int frameCount);

    boolean isRunning();
    
    boolean isStopped();

    void startSession();

    void pauseSession();

    void stopSession();

    void setDebugEnabled(boolean run);

    void resumeSession();

    /**
     * Returns a packet of the given class; hand it back through videoPacketReleased when it is
     * done.
     */
    VideoPacket newVideoPacket(Class videoClass);

    void videoPacketReleased(VideoPacket videoPacket);


    /**
     * Advances to the following packet, which then becomes the one getCurrentVideoPacket returns.
     */
    void getNextPacket();

    void pushPacket(VideoPacket packet);


    VideoPacket getCurrentVideoPacket();

    VideoDecoder getActiveDecoder();
    // wait for decoder to be available for more input
    //this is used by the event source to prevent recording more events than the player can play back.
    //In real time mode, this can block for long periods of time.
    //in file based mode it blocks only while the hard disk IO activity does its thing.

    void waitForDecoderInputConsumed(int waitTimeMs);

    long getEncodedByteCount();

    void setDecodedByteCount(long decodedByteCount);

    long getDecodedByteCount();

    int getPacketCount();

    long getPixelCount();

    int getFrameCount();

    int getDecodedStepCount();

    void resetStats();

    boolean isDebugEnabled();

    /**
     * The playback mode decides whether waitForDecoderInputConsumed waits on real time or on file
     * IO.
     */
    void setDecoderMode(Constants.PLAYBACK_MODE decoderMode);

    Constants.PLAYBACK_MODE getDecoderMode();

    void pushRecordedVideoPacket(VideoPacket videoPacket);
    
    long getCurrentPacketTimestamp();
    
    void clearPreviousVideoPackets();
}

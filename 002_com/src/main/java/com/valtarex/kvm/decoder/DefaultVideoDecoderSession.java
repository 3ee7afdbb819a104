/*
 * Runs a background thread that takes queued video packets in order and drives the active decoder
 * through them one step at a time, keeping packet, byte, pixel and frame totals. getNextPacket
 * handles palette, font, stop and UI-update packets itself, so the decoder only sees countable
 * packets. The thread state (100 disconnected, 101 running, 102 stopped, 103 paused) is shared
 * with the control methods, which wake the thread by notifying on the thread object. While paused,
 * work happens only in amounts queued by addStepCount or addFrameCount, and a listener on the
 * video model counts frames down.
 */
package com.valtarex.kvm.decoder;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.event.decoder.VideoDecoderSessionListener;
import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.kvm.video.VideoDataListener;
import com.valtarex.base.kvm.video.VideoPacketFactory;
import com.valtarex.kvm.decoder.dvr.VideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.VideoUpdateUIPacket;
import com.valtarex.kvm.decoder.dvr.dvc.DVCVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.rle.ColorPaletteDVRMessage;
import com.valtarex.kvm.decoder.dvr.rle.FontTableDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.ColorPaletteTextDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.FontTableTextDVRMessage;
import com.valtarex.packet.avsp.ColorPaletteMessage;
import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.util.Constants;
import com.valtarex.util.log.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultVideoDecoderSession implements VideoDecoderSession
{
    private static final String TRACE_CONTEXT = "DefaultVideoDecoderSession";
    // -------------------------------------------------------------------------
    // Inner classes
    // -------------------------------------------------------------------------

    class MyVideoDataListener implements VideoDataListener
    {
        public void newFrameAction(long timestamp)
        {}

        public void newFrameAction()
        {}

        /**
         * The constructor registers this listener on the session's video model; lowering
         * m_framesToProcess here is what lets the frame-by-frame loop in run finish.
         */
        public void frameCompleteAction(long timestamp)
        {
            m_frameCount++;

            // Never let the pending frame count go negative.
            if (m_framesToProcess > 0) m_framesToProcess--;
        }

        public void videoRegionUpdated(int x, int y, int width, int height)
        {}

        public void videoRegionUpdated(int x, int y, int width, int height, long timestamp)
        {
        }

        public void videoSizeChanged(int width, int height)
        {}

        public void videoPropertyChanged()
        {}

        public void propertyChanged(String property, Object oldValue, Object newValue)
        {}
    }


    public static final int PACKET_LIMIT = 10;

    /**
     * Single worker that calls nextStep on the active decoder; it waits on its own monitor while
     * paused with nothing queued, and the control methods notify that same monitor.
     */
    class SessionThread extends Thread
    {

        /**
         * Checked once per pass of the loop in run; only stopThread sets it.
         */
        boolean m_stopThread = false;


        public SessionThread()
        {
            super("Video Decoder");
        }


        /**
         * Sets the stop flag and the stopped state, wakes a paused wait on this object, then
         * interrupts so a wait inside getNextPacket ends early; getNextPacket then sees state 102
         * and returns with no current packet.
         */
        public void stopThread()
        {
            m_stopThread = true;
            m_threadState = 102; // stopped

            synchronized(this)
            {
                notifyAll();
            }

            interrupt();
        }


        @Override
        public void run()
        {
            Trace.logInfo(TRACE_CONTEXT, "Video Session: Starting session thread.");

            // Blocks until the first packet is queued so the decoder has input before its first
            // step; if the session stops meanwhile it returns with m_currentPacket null.
            getNextPacket();

            while (!m_stopThread)
            {
                try
                {
                    // 103 = paused, 101 = running
                    if (m_threadState == 103 && m_stepCount == 0 && m_framesToProcess == 0)
                    {
                        // The condition is checked again while holding the lock so that a change
                        // made under the lock by addStepCount, addFrameCount or resumeSession just
                        // before the wait is not missed.
                        synchronized(this)
                        {
                            if (m_threadState == 103 && m_stepCount == 0 && m_framesToProcess == 0)
                                wait();
                        }
                    }

                    // With no decoder the thread falls back to paused and, on the next pass, waits
                    // until notified.
                    if (m_activeDecoder == null)
                    {
                        m_threadState = 103;
                        continue;
                    }

                    if (m_threadState == 101)
                    {
                        // Any result other than -4 or -1 is treated as the number of pixels
                        // decoded in that step.
                        int result = m_activeDecoder.nextStep();
                        // -4: decoder waits for the next packet, -1: error in the current packet
                        if (result == -4)
                        {
                            getNextPacket();
                        }
                        else if (result == -1)
                        {
                            Trace.logInfo(TRACE_CONTEXT, "Got error in current packet:STEP_RESULT_ERROR::" + result);
                            // In live mode a screen refresh is requested from the KVM session; in
                            // other modes the failing packet is just skipped.
                            if (eDecoderMode == Constants.PLAYBACK_MODE.LIVE)
                            {
                                m_kvmSession.requestScreenRefresh();
                            }

                            getNextPacket();
                        }
                        else
                        {
                            m_pixelCount += result;
                            // Decoded bytes are pixels times the decoder's bytes per pixel; a step
                            // of 100 pixels at 4 bytes per pixel adds 400.
                            m_decodedByteCount += result * m_activeDecoder.getBytesPerPixel();
                        }
                    }
                    else if (m_threadState == 103 && (m_stepCount > 0 || m_framesToProcess > 0))
                    {
                        // Paused stepping: the requested steps run first, then steps continue
                        // until the pending frame count falls to zero.
                        int steps2 = 0;
                        while (true)
                        {
                            // The pending step count is taken and zeroed under the thread lock, so
                            // steps added while this batch runs are picked up on the next pass of
                            // the enclosing loop.
                            synchronized(this)
                            {
                                steps2 = m_stepCount;
                                m_stepCount = 0;
                            }
                            // The loop ends only when no new steps arrived and no frames remain;
                            // addStepCount(3) arriving during a batch of 5 gives a second batch of
                            // 3.
                            if (steps2 == 0 && m_framesToProcess == 0) break;
                            for (int i = 0; i < steps2; i++)
                            {
                                // Results are handled the same way as in the running branch above.
                                int result = m_activeDecoder.nextStep();
                                if (result == -4)
                                {
                                    getNextPacket();
                                }
                                else if (result == -1)
                                {
                                    if (eDecoderMode == Constants.PLAYBACK_MODE.LIVE)
                                    {
                                        m_kvmSession.requestScreenRefresh();
                                    }
                                    getNextPacket();
                                }
                                else
                                {
                                    m_pixelCount += result;
                                    m_decodedByteCount += result * m_activeDecoder.getBytesPerPixel();
                                }
                                continue;
                            }

                            // Relies on frameCompleteAction lowering m_framesToProcess as frames
                            // finish; steps keep running until every requested frame has been
                            // counted.
                            while (m_framesToProcess > 0)
                            {
                                int result = m_activeDecoder.nextStep();
                                if (result == -4)
                                {
                                    getNextPacket();
                                }
                                else if (result == -1)
                                {
                                    if (eDecoderMode == Constants.PLAYBACK_MODE.LIVE)
                                    {
                                        m_kvmSession.requestScreenRefresh();
                                    }
                                    getNextPacket();
                                }
                                else
                                {
                                    m_pixelCount += result;
                                    m_decodedByteCount += result * m_activeDecoder.getBytesPerPixel();
                                }
                                continue;
                            }
                        }
                        // Listeners hear about stepping only once the whole requested batch is
                        // done, followed by a single region-updated notification from the video
                        // model.
                        fireStepComplete(m_activeDecoder);
                        m_activeDecoder.getVideoModel().fireVideoRegionUpdated();
                    }
                }
                catch (Throwable e)
                {
                    // An IOException ends the thread because decoderError returns false for it;
                    // any other error is printed and the loop carries on.
                    e.printStackTrace();
                    if (decoderError(e)) continue;
                    break;
                }
            }

            // The state is set to stopped even when the loop left through an error, so isRunning
            // turns false, unless a newer thread has already taken over the session.
            if (m_sessionThread == this)
                m_threadState = 102;
            if ( isStopped() )
            {
            }
            // Listeners are told of the final state whether the thread was stopped or left through
            // an error.
            fireSessionStateChanged();
        }
    }

    // =========================================================================
    // Constants
    // =========================================================================

    public static final int NEXT_PACKET_TIMEOUT = 1000; // 1 sec

    // =========================================================================
    // m_ Session Fields
    // =========================================================================

    public int m_frameCount = 0; // Total counted frames.
    protected int m_packetCount = 0;
    /**
     * Sum of getVideoDataLength over counted packets; control packets consumed in getNextPacket
     * are not included.
     */
    protected long m_encodedByteCount = 0; // Total encoded bytes.
    /**
     * Pixels times bytes per pixel from each step, plus whatever setDecodedByteCount adds.
     */
    protected long m_decodedByteCount = 0; // Total decoded bytes;
    /**
     * Sum of every nextStep result that was not -4 or -1.
     */
    protected long m_pixelCount = 0; // Total pixels decoded.

    // =========================================================================
    // m_ Decoder Fields.
    // =========================================================================

    protected ArrayList m_decoderList = new ArrayList();
    /**
     * Set by addDecoder to the first decoder added; the shown code never switches it afterwards.
     */
    protected VideoDecoder m_activeDecoder;

    // =========================================================================
    // m_ Thread fields
    // =========================================================================

    // 100 = disconnected, 101 = running, 102 = stopped, 103 = paused
    int m_threadState = 100;
    /**
     * Replaced by startSession or resumeSession when a new thread is needed; addStepCount and
     * addFrameCount lock on it.
     */
    protected SessionThread m_sessionThread;

    // =========================================================================
    // m_ Session Generic Supporting Fields
    // =========================================================================

    protected KvmSession m_kvmSession;

    protected List m_listenerList = Collections.synchronizedList(new ArrayList());

    protected VideoPacketFactory m_packetFactory;

    // synchronized with m_packetList
    protected List m_packetList = Collections.synchronizedList(new ArrayList());

    protected Object m_packetRemovedMonitor = new Object();
    /**
     * Packet the decoder is working on; after getNextPacket returns it is always a counted packet,
     * or null if the session stopped while the queue was empty.
     */
    protected VideoPacket m_currentPacket;

    /**
     * Notified by getNextPacket whenever it finds the queue empty, which wakes
     * waitForDecoderInputConsumed.
     */
    protected Object m_decoderInputConsumedMonitor = new Object();

    // =========================================================================
    // m_ Thread control fields
    // =========================================================================

    protected int m_stepCount = 0;
    /**
     * Frames still to decode while paused; raised by addFrameCount and lowered by
     * frameCompleteAction, never below zero.
     */
    protected int m_framesToProcess = 0;

    // =========================================================================
    // m_ Other
    // =========================================================================

    protected VideoDataListener m_myVideoDataListener = new MyVideoDataListener();

    protected int m_decodedStepCount = 0;

    protected boolean m_debugEnabled = false;

    protected long m_currentPacketTimestamp;

    /**
     * LIVE enables screen-refresh requests on decode errors and makes pushRecordedVideoPacket drop
     * its packets.
     */
    protected Constants.PLAYBACK_MODE eDecoderMode = Constants.PLAYBACK_MODE.LIVE;

    // AVS playback
    protected boolean m_videoStopped = false;

    // ==========================================================================

    public DefaultVideoDecoderSession(KvmSession session)
    {
        m_kvmSession = session;
        // Registering the frame listener here is what keeps m_frameCount and m_framesToProcess
        // moving as frames complete.
        m_kvmSession.getVideoModel().addListener(m_myVideoDataListener);

    }


    public DefaultVideoDecoderSession(KvmSession session, VideoDecoder decoder)
    {
        this(session);
        addDecoder(decoder);
    }


    // ===========================================================================
    // Getters
    // ===========================================================================

    public int getFrameCount()
    {
        return m_frameCount;
    }


    public long getEncodedByteCount()
    {
        return m_encodedByteCount;
    }


    public long getDecodedByteCount()
    {
        return m_decodedByteCount;
    }


    public int getPacketCount()
    {
        return m_packetCount;
    }


    public long getPixelCount()
    {
        return m_pixelCount;
    }


    public KvmSession getKVMSession()
    {
        return m_kvmSession;
    }


    // ===========================================================================
    // Stat functions
    // ===========================================================================

    public void resetStats()
    {
        m_frameCount = 0;
        m_encodedByteCount = 0;
        m_decodedByteCount = 0;
        m_packetCount = 0;
        m_pixelCount = 0;
    }


    // ===========================================================================
    // Decoder management functions
    // ===========================================================================

    public VideoPacket getCurrentVideoPacket()
    {
        return m_currentPacket;
    }


    public void addDecoder(VideoDecoder decoder)
    {
        m_decoderList.add(decoder);

        // Only the first decoder added becomes active; every decoder is still wired to this
        // session, the session's video model and the current debug flag.
        if (m_activeDecoder == null)
                m_activeDecoder = decoder;

        decoder.setVideoDecoderSession(this);
        decoder.setVideoModel(m_kvmSession.getVideoModel());
        decoder.setDebugEnabled(m_debugEnabled);
    }


    public int getDecoderCount()
    {
        return m_decoderList.size();
    }


    public VideoDecoder getDecoderAt(int index)
    {
        return (VideoDecoder) m_decoderList.get(index);
    }


    public VideoDecoder getActiveDecoder()
    {
        return m_activeDecoder;
    }

    // ===========================================================================
    // Listener and messaging functions
    // ===========================================================================


    public void addListener(VideoDecoderSessionListener listener)
    {
        m_listenerList.add(listener);
    }


    public void removeListener(VideoDecoderSessionListener listener)
    {
        m_listenerList.remove(listener);
    }


    public void setDebugEnabled(boolean debug)
    {
        m_debugEnabled = debug;
        // Applied to every decoder already added; addDecoder applies the flag to later ones.
        for (int i = 0; i < m_decoderList.size(); i++)
        {
            VideoDecoder decoder = getDecoderAt(i);
            decoder.setDebugEnabled(m_debugEnabled);
        }
    }


    public void fireSessionStateChanged()
    {
        for (int i = 0; i < m_listenerList.size(); i++)
            ((VideoDecoderSessionListener) m_listenerList.get(i)).sessionStateChanged(this);
    }


    public void fireStepComplete(VideoDecoder activeDecoder)
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((VideoDecoderSessionListener) m_listenerList.get(i)).stepComplete(this, activeDecoder);
        }
    }


    public void fireNewPacketReceived()
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((VideoDecoderSessionListener) m_listenerList.get(i)).newPacketRecieved(this);
        }
    }


    public void fireUpdateUIData(boolean b)
    {

        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((VideoDecoderSessionListener) m_listenerList.get(i)).updateUIData(b);
        }
    }


    private void fireOnDVRWaitTimeUpdate(long waitTime)
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((VideoDecoderSessionListener) m_listenerList.get(i)).onDVRWaitTimeUpdate(waitTime);

        }
    }

    // ===========================================================================
    // Public control functions
    // ===========================================================================


    public void addStepCount(int steps)
    {
        // m_sessionThread must already exist, so startSession or resumeSession has to run first;
        // the notify wakes the paused wait in run.
        synchronized(m_sessionThread)
        {
            m_stepCount += steps;
            m_sessionThread.notifyAll();
        }
    }


    public void addFrameCount(int frames)
    {

        // Same lock and wake-up as addStepCount; the added frames are worked off in the paused
        // branch of run.
        synchronized(m_sessionThread)
        {
            m_framesToProcess += frames;
            m_sessionThread.notifyAll();

        }
    }


    public boolean isRunning()
    {
        // Paused counts as running; only disconnected (100) and stopped (102) do not.
        return m_threadState == 101 ||
                m_threadState == 103;
    }


    public boolean isStopped()
    {
        return m_threadState == 102;
    }


    public void startSession()
    {
        // Returns without change when a thread exists and is running or paused; a stopped or
        // never-started session gets a fresh thread.
        if (m_sessionThread != null && !isStopped() &&
                m_threadState != 100)
        {
            return;
        }

        if (m_sessionThread != null)
        {
            // The old thread is told to stop and given up to 200 ms to finish; if it is still
            // alive afterwards, it sees m_sessionThread has changed and leaves the state alone
            // when it exits.
            m_sessionThread.stopThread();
            try
            {
                m_sessionThread.join(200);
            }
            catch (Exception e)
            {}
        }

        m_sessionThread = new SessionThread();
        // The state is set before start so the new thread's first check sees paused; nothing is
        // decoded until resumeSession or a step or frame request.
        m_threadState = 103;
        m_sessionThread.start();
        Thread.yield();
        fireSessionStateChanged();
    }


    public void pauseSession()
    {
        // Only the state changes; the thread finishes the step in progress and waits on its next
        // pass.
        m_threadState = 103;
        fireSessionStateChanged();
    }


    public void stopSession()
    {
        if (m_sessionThread != null)
        {
            // stopThread sets state 102 at once, so isStopped is true before the thread has
            // actually exited.
            m_sessionThread.stopThread();
            m_sessionThread.interrupt();
        }
    }


    public void resumeSession()
    {

        if (m_threadState == 101)
        {
            return;
        }

        // A paused thread is switched to running under its lock and notified; otherwise (never
        // started, stopped or disconnected) a new thread is started directly in the running state.
        if (m_sessionThread != null &&
                m_threadState == 103)
        {
            synchronized(m_sessionThread)
            {
                m_threadState = 101;
                m_sessionThread.notifyAll();
            }
        }
        else
        {
            m_sessionThread = new SessionThread();
            m_threadState = 101;
            m_sessionThread.start();
            fireSessionStateChanged();
        }

        fireSessionStateChanged();
    }

    // ===========================================================================
    // Private helper functions.
    // ===========================================================================

    protected boolean decoderError(Throwable t)
    {
        // Decides whether the session thread keeps going: false for an IOException ends the loop
        // in run, true for anything else.
        t.printStackTrace();
        if (t instanceof IOException)
                return false;
        return true;
    }

    // ===========================================================================
    // Functions to control data flow into decoder.
    // ===========================================================================


    public VideoPacket newVideoPacket(Class packetClass)
    {
        return m_kvmSession.getVideoPacketFactory().newVideoPacket(packetClass);
    }


    /**
     * Hands packets back to the factory except the listed palette, font, stop and UI-update types;
     * a null packet is still passed to the factory.
     */
    public void videoPacketReleased(VideoPacket packet)
    {

        boolean b_return = true;
        if (packet != null)
        {
            if (packet instanceof FontTableDVRMessage ||
                    packet instanceof FontTableTextDVRMessage || packet instanceof ColorPaletteMessage ||
                    packet instanceof ColorPaletteTextDVRMessage ||
                    packet instanceof VideoStoppedDVRPacket ||
                    packet instanceof VideoUpdateUIPacket)
            {
                b_return = false;
            }
        }

        if (b_return)
        {
            m_kvmSession.getVideoPacketFactory().videoPacketReleased(packet);
        }
    }


    /**
     * Wakes getNextPacket if it is waiting on an empty queue.
     */
    public void pushPacket(VideoPacket packet)
    {
        synchronized(m_packetList)
        {
            m_packetList.add(packet);
            m_packetList.notifyAll();
        }
    }


    /**
     * Releases the previous packet, then waits for and removes the next one; control packets are
     * handled here and never reach the decoder, because the method clears m_currentPacket and
     * calls itself again until it gets a counted packet.
     */
    public synchronized void getNextPacket()
    {

        if (m_currentPacket != null)
        {
            videoPacketReleased(m_currentPacket);
        }

        // While the queue is empty it fires PACKET_LIST_EMPTY, returns if stopped, wakes
        // waitForDecoderInputConsumed, then waits up to NEXT_PACKET_TIMEOUT ms and checks again;
        // an interrupt from stopThread just ends the wait early.
        while (m_packetList.size() == 0)
        {
            // Packet list is empty!
            m_kvmSession.firePropertyChanged("PACKET_LIST_EMPTY", null, "PACKET_LIST_EMPTY");

            if (m_threadState == 102)
            {
                m_currentPacket = null;
                return;
            }

            synchronized(m_decoderInputConsumedMonitor)
            {
                m_decoderInputConsumedMonitor.notifyAll();
            }

            try
            {
                synchronized(m_packetList)
                {
                    m_packetList.wait(NEXT_PACKET_TIMEOUT);
                }
            }
            catch(InterruptedException e)
            {}
        }

        boolean count = true;

        synchronized(m_packetList)
        {
            m_currentPacket = (VideoPacket) m_packetList.remove(0);
            if (m_currentPacket instanceof VideoUpdateUIPacket)
            {
                count = false;
                m_videoStopped = false;

                // A UI-update packet either lets listeners refresh UI data or, if it cannot,
                // reports its increment time as a DVR wait time; zero or negative times are not
                // reported.
                boolean b = ((VideoUpdateUIPacket) m_currentPacket).canUpdateUI();

                if (b)
                    fireUpdateUIData(b);
                else
                {
                    long waitTime = ((VideoUpdateUIPacket) m_currentPacket).getIncrementTime();
                    if (waitTime > 0)
                    {
                        fireOnDVRWaitTimeUpdate(waitTime);
                    }
                }

            }
            else if (m_currentPacket instanceof VideoStoppedDVRPacket)
            {
                // Each of the three stop packet types marks video as stopped and publishes itself
                // as the video_stopped property.
                m_videoStopped = true;
                count = false;
                m_kvmSession.setPropertyAndFire("video_stopped",
                        (VideoStoppedDVRPacket) m_currentPacket);

            }
            else if (m_currentPacket instanceof DVCVideoStoppedDVRPacket)
            {
                count = false;
                m_videoStopped = true;
                m_kvmSession.setPropertyAndFire("video_stopped",
                        (DVCVideoStoppedDVRPacket) m_currentPacket);

            }
            else if (m_currentPacket instanceof AspeedVideoStoppedDVRPacket)
            {
                count = false;
                m_videoStopped = true;
                m_kvmSession.setPropertyAndFire("video_stopped",
                        (AspeedVideoStoppedDVRPacket) m_currentPacket);

            }
            else if (m_currentPacket instanceof FontTableDVRMessage ||
                    m_currentPacket instanceof FontTableTextDVRMessage)
            {

                count = false;
                // Font packets, like ordinary packets, report video_state 100 once after a stop;
                // the palette branch below clears the flag without firing.
                if (m_videoStopped)
                {
                    m_videoStopped = false;
                    m_kvmSession.setPropertyAndFire("video_state", 100);
                }
                // The session switches to its RLE decoder before the font table is applied.
                m_kvmSession.setRLEDecoderActive();
                m_kvmSession.processFontTableMessage((FontTableMessage) m_currentPacket);

            }
            else if (m_currentPacket instanceof ColorPaletteDVRMessage ||
                    m_currentPacket instanceof ColorPaletteTextDVRMessage)
            {
                count = false;
                m_videoStopped = false;
                m_kvmSession.setColorPalette(((ColorPaletteMessage) m_currentPacket).getColorPalette());

            }
            else
            {
                if (m_videoStopped)
                {
                    m_videoStopped = false;
                    m_kvmSession.setPropertyAndFire("video_state", 100);

                }
            }
        }
        // Only ordinary packets are counted: they wake m_packetRemovedMonitor waiters and add to
        // the packet and encoded-byte totals.
        if (count)
        {
            synchronized(m_packetRemovedMonitor)
            {
                m_packetRemovedMonitor.notifyAll();
            }
            m_packetCount++;
            m_encodedByteCount += m_currentPacket.getVideoDataLength();

        }
        else
        {
            // Clearing m_currentPacket first means the recursive call releases nothing, so control
            // packets are not handed back to the factory here; each control packet in a row adds
            // one level of recursion.
            m_currentPacket = null;
            getNextPacket();

        }

    }


    /**
     * Waits up to timeout ms only while packets are still queued; getNextPacket notifies the
     * monitor when it finds the queue empty.
     */
    public void waitForDecoderInputConsumed(int timeout)
    {
        synchronized(m_decoderInputConsumedMonitor)
        {
            try
            {
                if (m_packetList.size() != 0)
                {
                    m_decoderInputConsumedMonitor.wait(timeout);
                }
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
    }


    public int getDecodedStepCount()
    {
        return m_decodedStepCount;
    }


    public boolean isDebugEnabled()
    {
        return m_debugEnabled;
    }


    public void incrementByteCount(int bytes)
    {
    }


    public void setDecodedByteCount(long lByteCount)
    {

        m_decodedByteCount += lByteCount;
    }


    public void notifyFrameBoundaryDetected()
    {}


    public long getCurrentPacketTimestamp()
    {
        return m_currentPacketTimestamp;
    }


    public void setDecoderMode(Constants.PLAYBACK_MODE eMode)
    {
        eDecoderMode = eMode;
        // The mode is also pushed to PacketDecoder's static setting and stored as the
        // KVM_DECODER_MODE session property, so all three agree.
        PacketDecoder.setDecoderMode(eMode);
        Trace.logInfo(TRACE_CONTEXT, "setDecoderMode::setDecoderMode:" + eDecoderMode);
        m_kvmSession.setProperty("KVM_DECODER_MODE", eDecoderMode);

    }


    public Constants.PLAYBACK_MODE getDecoderMode()
    {
        return eDecoderMode;
    }


    public void pushRecordedVideoPacket(VideoPacket packet)
    {
        // Recorded packets are dropped in LIVE mode; otherwise they are queued the same way as in
        // pushPacket.
        if (eDecoderMode == Constants.PLAYBACK_MODE.LIVE)
                return;
        synchronized(m_packetList)
        {
            m_packetList.add(packet);
            m_packetList.notifyAll();
        }

    }


    /**
     * Each queued packet goes back through videoPacketReleased, so the control types are kept from
     * the factory; the notify wakes a waiting getNextPacket, which finds the queue empty and waits
     * again.
     */
    public void clearPreviousVideoPackets()
    {
        synchronized(m_packetList)
        {
            if (m_packetList.size() > 0)
            {
                Trace.logInfo(TRACE_CONTEXT, "clearPreviousVideoPackets::m_packetList.size()::" +
                        m_packetList.size());
                VideoPacket tempPacket;
                while (m_packetList.size() > 0)
                {
                    tempPacket = (VideoPacket) m_packetList.remove(0);
                    videoPacketReleased(tempPacket);
                }

            }
            m_packetList.clear();
            m_packetList.notifyAll();
        }
    }

}

/*
 * Turns player commands (play, pause, step back, forward, seek, go live) into calls on a
 * DVRPlaybackSession. Most navigation commands start a new named thread, so the caller returns at
 * once. The work itself depends on the decoder mode of avspSession, which is read when that thread
 * runs. Persistent mode plays one file named in m_playbackFileName; the other modes play the
 * recorder's chunk list, which syncContinuousData copies into the playback session before a seek
 * or step. The live-pause flag and time set by pauseLiveSession are shared state that forwardVideo
 * later reads, and seek commands interrupt the previous timeThread or moveThread before starting a
 * new one.
 */
package com.valtarex.protocol.dvr.player;

import com.valtarex.base.kvm.AbstractKvmSession;
import com.valtarex.base.kvm.video.VideoPlayerSession;
import com.valtarex.protocol.dvr.recorder.DVRRecorderSession;
import com.valtarex.util.Constants;
import com.valtarex.util.log.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no playback data of its own beyond the current file, the live-pause point and the latest
 * seek threads; all reading, seeking and pausing is done by the wrapped playback session.
 */
public class DVRPlayerSessionController implements VideoPlayerSession
{
    private static final String TRACE_CONTEXT = "DVRPlayerSessionController";
    /**
     * Every command is forwarded to this session; closePlayerSession and switchPlayerkMode check
     * it for null, but the other methods assume it is set.
     */
    private DVRPlaybackSession m_dvrPlaybackSession;

    /**
     * Supplies the decoder session, whose mode selects each branch, and the recorder session,
     * which is cast to DVRRecorderSession wherever chunk data is needed.
     */
    private AbstractKvmSession avspSession;

    /**
     * True only while m_playbackFileName names a temporary file that doCleanUp must delete;
     * doCleanUp clears it after trying the delete.
     */
    private boolean bCacheFile = false;
    /**
     * Set by playDataFromFile and cleared by gotoLiveVideo or by doCleanUp for a cache file; while
     * it is null, persistent-mode moveToBegin and replayFromStart do nothing.
     */
    private String m_playbackFileName;
    
    /**
     * Set by pauseLiveSession and read by forwardVideo; most other commands reset it, so a later
     * forward does not jump back to an old pause point.
     */
    private boolean bLiveSessionPaused = false;
    private long liveSessionPausedTime;
    
    /**
     * Latest seek and move threads, kept so the next moveToBegin or gotoTimeFrame can interrupt
     * them; pauseVideo interrupts only timeThread.
     */
    Thread timeThread;
    Thread moveThread;
    
    public DVRPlayerSessionController(
            DVRPlaybackSession dvrPlaybackSession,
            AbstractKvmSession avspSession)
    {
        m_dvrPlaybackSession = dvrPlaybackSession;
        this.avspSession = avspSession;
    }

    /**
     * Runs on the calling thread and returns the playback session's own success flag, after ending
     * any live pause.
     */
    public boolean playDataFromFile(String fileName, boolean isCacheFile)
    {
        bLiveSessionPaused = false;
        // Must run before the two fields are overwritten, because doCleanUp finds the previous
        // temporary file through bCacheFile and m_playbackFileName.
        doCleanUp();
        
        bCacheFile = isCacheFile;
        m_playbackFileName = fileName;
        
        boolean success = m_dvrPlaybackSession.playDataFromFile(fileName);
        if(!success)
        {
            // On failure the file is closed and doCleanUp runs again, now with the new values, so
            // an unplayable cache file is deleted and the name is reset to null.
            m_dvrPlaybackSession.closePlaybackFile();
            doCleanUp();
        }
        return success;
    }

    /**
     * Outside persistent mode this only interrupts the earlier threads; the new thread finds
     * nothing to do.
     */
    public void moveToBegin()
    {
        if (timeThread != null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Interrupt time thread");
            timeThread.interrupt();
        }
        if (moveThread != null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Interrupt move thread");
            moveThread.interrupt();
        }
        
        moveThread = new Thread(new Runnable()
        {
            public void run()
            {
                // The mode is checked when the thread runs, not when moveToBegin is called.
                if (avspSession.getVideoDecoderSession()
                        .getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK)
                {
                    if(m_playbackFileName != null)
                       m_dvrPlaybackSession.moveToBegin(m_playbackFileName, true);
                }
            }
        });
        moveThread.setName("moveThread");
        moveThread.start();
       
    }

    /**
     * Clears the live pause at once, then restarts on a worker thread so the caller is not
     * blocked.
     */
    public void replayFromBegin()
    {
        bLiveSessionPaused = false;
        Thread replayThread = new Thread(new Runnable()
        {
            public void run()
            { 
                replayFromStart();
            }
        });
        replayThread.setName("replayFromBeginThread");
        replayThread.start();
    }

    /**
     * Runs on whichever thread calls it. In persistent mode the file is replayed from its start.
     * In the other modes, playback restarts only when a recorder exists and continuous recording
     * is on; otherwise nothing happens.
     */
    private void replayFromStart()
    {
        if (avspSession.getVideoDecoderSession()
                .getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK)
        {
            if(m_playbackFileName != null)
                m_dvrPlaybackSession.playDataFromFile(m_playbackFileName);
        }
        else
        {
            bLiveSessionPaused = false;
            DVRRecorderSession dvrRecSession = (DVRRecorderSession) avspSession
                    .getVideoRecorderSession();
            if (dvrRecSession != null && dvrRecSession.isConinuousRecordingOn())
            {
                List chunks = dvrRecSession.getContinuousFileList();
                m_dvrPlaybackSession.setPlatformId(dvrRecSession.getPlatformId());
                // Chunk 0's start time becomes the header start time, so playback times count from
                // the first recorded chunk.
                m_dvrPlaybackSession.setHeaderStartTime(dvrRecSession.getChunkStartTime(0));
                m_dvrPlaybackSession.playFromBegin(chunks, dvrRecSession
                        .getContRefreshFrameIndex(), 0L, dvrRecSession
                        .getContinuousChunkTotalTime(), 0L);
            }   
        }
    }

    /**
     * In persistent mode this resets rewind and forward, resumes and reports speed 0. In the other
     * modes it first checks that the current chunk's file is still in the recorder's list, because
     * a chunk that has dropped out of the list cannot be resumed.
     */
    public void playVideo()
    {
        Thread playThread = new Thread(new Runnable()
        {
            public void run()
            {
                Trace.logInfo(TRACE_CONTEXT, "playVideo");
                if (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK)
                {
                    m_dvrPlaybackSession.resetRewindAndForward();
                    m_dvrPlaybackSession.resumePlaybackSession();
                    m_dvrPlaybackSession
                            .fireOnDVRPlaybackSpeedChanged(0);
                }
                else
                {
                    bLiveSessionPaused = false;
                    boolean bMoveToNextFile = true;
                    
                    // A negative index is treated as chunk 0, both for the file lookup and for the
                    // branch below.
                    int currentIndex = m_dvrPlaybackSession.getCurrentContChunkIndex();
                    if (currentIndex < 0)
                        currentIndex = 0;
                    
                    String currentIndexPlaybackFile = m_dvrPlaybackSession.getCurrentContPlaybackFileName(currentIndex);
                    
                    Trace.logInfo(TRACE_CONTEXT, "playVideo::Current Index File Name::" + currentIndexPlaybackFile + " currentIndex::" + currentIndex);
                    
                    // With no file name there is nothing to check, so playback simply resumes.
                    if (currentIndexPlaybackFile != null)
                    {
                        DVRRecorderSession dvrRecSession = (DVRRecorderSession) avspSession
                        .getVideoRecorderSession();
                        if (dvrRecSession != null)
                        {
                            // The loop walks a copy of the recorder's list, so later changes to
                            // that list do not affect it.
                            List list = new ArrayList(dvrRecSession.getContinuousFileList());
                            if (list.size() > 0)
                            {
                                for (int i = 0; i < list.size(); i++)
                                {
                                    String fileName = (String) list.get(i);
                                    // Names are compared without regard to case; one match is
                                    // enough to resume in place.
                                    if (fileName.equalsIgnoreCase(currentIndexPlaybackFile))
                                    {
                                        Trace.logInfo(TRACE_CONTEXT, "playVideo::Current Index File is available");
                                        bMoveToNextFile = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        bMoveToNextFile = false;
                    }
                      
                    m_dvrPlaybackSession.resetRewindAndForward();
                    // Resume in place when the file was found or no file name was known; otherwise
                    // playback moves on from the current chunk.
                    if (!bMoveToNextFile)
                    {
                        m_dvrPlaybackSession.resumePlaybackSession();
                        m_dvrPlaybackSession
                                .fireOnDVRPlaybackSpeedChanged(0);
                    }
                    else
                    {
                        Trace.logInfo(TRACE_CONTEXT, "playVideo::Current File is deleted::Current File::" + currentIndexPlaybackFile + " currentIndex::" + currentIndex);
                        // At index 0, playback restarts from the first chunk. At a higher index,
                        // chunk data is reloaded and playback seeks by chunk length, e.g. index 3
                        // gives 3 * 30000 = 90000 ms.
                        if (currentIndex <= 0)
                        {
                            replayFromStart();
                        }
                        else
                        {
                            syncContinuousData();
                           
                            // each continuous recording chunk covers 30000 ms
                            long time = currentIndex * 30000;
                            Trace.logInfo(TRACE_CONTEXT, "playVideo:: time::" + time);
                            // Passes false where gotoTimeFrame passes the current paused state.
                            m_dvrPlaybackSession.showTimeFrame(time, false, false);
                        }
                    }
                
                }
            }
        });
        playThread.setName("playThread");
        playThread.start();
    }

    /**
     * Interrupts only the seek thread, then pauses on a worker thread; a session that is already
     * paused is left as it is and only logged.
     */
    public void pauseVideo()
    {
        if (timeThread != null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Interrupt time thread");
            timeThread.interrupt();
        }
        
        Thread pauseThread = new Thread(new Runnable()
        {
            public void run()
            {
                if (!m_dvrPlaybackSession.isSessionPaused())
                {
                    Trace.logInfo(TRACE_CONTEXT, "pauseVideo");
                    m_dvrPlaybackSession.resetRewindAndForward();
                    m_dvrPlaybackSession.pausePlaybackSession(true, true);
                }
                else
                    Trace.logInfo(TRACE_CONTEXT, "Already in pause state");
            }
        });
        pauseThread.setName("pauseThread");
        pauseThread.start();
    }

    /**
     * Persistent mode steps back to the previous reference frame, either staying paused or playing
     * on, as bPause says. Continuous mode steps back through chunks. Live mode first positions at
     * the newest chunk.
     */
    public void playStepback(final boolean bPause)
    {
        Thread playbackThread = new Thread(new Runnable()
        {
            public void run()
            {
                if (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK)
                {
                    Trace.logInfo(TRACE_CONTEXT, "playStepback::bPause::" + bPause);
                    if (bPause)
                    {
                        m_dvrPlaybackSession.moveBackToPrevFileRefFrame(true);
                    }
                    else
                    {
                        m_dvrPlaybackSession.playBackToPrevFileRefFrame();
                    }
                }
                else if (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK)
                {
                    bLiveSessionPaused = false;
                    // Pausing and closing the file come before syncContinuousData, which reloads
                    // chunk data only while the session is not running.
                    m_dvrPlaybackSession.pausePlaybackSession(false, false);
                    m_dvrPlaybackSession.closePlaybackFile();
                    syncContinuousData();
                    int currentChunkIndex =  m_dvrPlaybackSession.getCurrentChunkIndex();
                    Trace.logInfo(TRACE_CONTEXT, "playStepback::currentChunkIndex::" + currentChunkIndex);
                    // With no earlier chunk to step into, playback restarts from the first chunk
                    // instead.
                    if (currentChunkIndex <= 0)
                    {
                        replayFromStart();
                    }
                    else
                    {
                        m_dvrPlaybackSession.moveStepbackChunkData(bPause);
                    }
                }
                else
                {
                    bLiveSessionPaused = false;
                    Trace.logInfo(TRACE_CONTEXT, "In live mode...playStepback not running");
                    syncContinuousData();
                    DVRRecorderSession dvrRecSession = (DVRRecorderSession)avspSession.getVideoRecorderSession();
                    if (dvrRecSession != null)
                    {
                        List list = dvrRecSession.getContinuousFileList();
                        int chunkIndex = list.size();
                        
                        Trace.logInfo(TRACE_CONTEXT, "playStepback not running::chunkIndex::" + chunkIndex);
                        // Needs more than two chunks. For example, 5 chunks set the index to 4,
                        // the newest, before stepping back without pause; with 2 or fewer,
                        // playback restarts from the start.
                        if (chunkIndex > 2)
                        {
                            m_dvrPlaybackSession.updateChunkIndex((chunkIndex-1), true);
                            m_dvrPlaybackSession.updateChunkTotalTime(dvrRecSession
                                    .getContinuousChunkTotalTime());
                            m_dvrPlaybackSession.moveStepbackChunkData(false);
                        }
                        else
                           replayFromStart();
                    }
                    
                }
            }
        });
        
        playbackThread.setName("stepbackThread");
        playbackThread.start();
    }

    /**
     * Forwards at the given speed, except right after a live pause in continuous mode, when it
     * seeks to the stored pause time instead.
     */
    public void forwardVideo(final int speed)
    {
        Thread forwardThread = new Thread(new Runnable()
        {
            public void run()
            {
                if (bLiveSessionPaused && avspSession.getVideoDecoderSession().getDecoderMode() 
                        == Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK)
                {
                    // Clearing the flag first means the next forwardVideo call forwards at speed
                    // instead of seeking to the pause time again.
                    bLiveSessionPaused = false;
                    syncContinuousData();
                    m_dvrPlaybackSession.showTimeFrame(liveSessionPausedTime, false, true);
                }
                else
                    m_dvrPlaybackSession.forwardCurrentData(speed);
            }
        });
        forwardThread.setName("forwardThread");
        forwardThread.start();
    }

    /**
     * In the other modes this goes live when there is no recorder or the recorder is running; when
     * the recorder has stopped, it forwards to the end of the recorded data instead.
     */
    public void forwardEnd()
    {
        Thread forwardThread = new Thread(new Runnable()
        {
            public void run()
            {
                if (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK)
                    m_dvrPlaybackSession.forwardEnd();
                else
                {
                    bLiveSessionPaused = false;
                    boolean goToLive = false;
                    DVRRecorderSession dvrRecSession = (DVRRecorderSession)avspSession.getVideoRecorderSession();
                    if (dvrRecSession == null || dvrRecSession.isRunning())
                    {
                        goToLive = true;
                    }
                    else
                        m_dvrPlaybackSession.forwardEnd();
                    if (goToLive)
                       gotoLiveVideo();
                }
                    
            }
        });
        
        forwardThread.setName("forwardEndThread");
        forwardThread.start();
    }

    /**
     * Interrupts both earlier threads so only the newest seek stays current. The paused state is
     * read when the thread runs, so a seek made while paused stays paused.
     */
    public void gotoTimeFrame(final long time)
    {
        if (moveThread != null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Interrupt move thread");
            moveThread.interrupt();
        }
        
        if (timeThread != null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Interrupt time thread");
            timeThread.interrupt();
           
        }

        timeThread = new Thread(new Runnable()
        {
            public void run()
            {
                boolean pauseFlag = false;
                if (m_dvrPlaybackSession.isSessionPaused())
                    pauseFlag = true;

                Trace.logInfo(TRACE_CONTEXT, "gotoTimeFrame:: time::" + time);
                if (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK)
                    m_dvrPlaybackSession.showPersistentTimeFrame(time, pauseFlag);
                else 
                {
                    // Chunk data is refreshed before the seek, so a time inside newly recorded
                    // chunks can be found.
                    syncContinuousData();
                    m_dvrPlaybackSession.showTimeFrame(time, pauseFlag, false);
                }
            }
        });
        timeThread.setName("timeThread");
        timeThread.start();
        
    }

    /**
     * Runs on the calling thread. Clearing the file name means later persistent-mode moveToBegin
     * and replayFromStart calls do nothing until playDataFromFile sets a file again.
     */
    public void gotoLiveVideo()
    {
        Trace.logInfo(TRACE_CONTEXT, "gotoLiveVideo");
        m_dvrPlaybackSession.showLiveVideo();
        m_playbackFileName = null;
    }

    /**
     * Does nothing unless there is a recorder, continuous recording is on and the playback session
     * is not running. When all three hold, it copies the platform id, chunk 0's start time, the
     * chunk list, the refresh frame index and the total time.
     */
    public void syncContinuousData()
    {
        DVRRecorderSession dvrRecSession = (DVRRecorderSession) avspSession
                .getVideoRecorderSession();
        if (dvrRecSession != null && dvrRecSession.isConinuousRecordingOn() && !m_dvrPlaybackSession.isSessionRunning())
        {
            Trace.logInfo(TRACE_CONTEXT, "syncContinuousData()");
            List chunks = dvrRecSession.getContinuousFileList();
            m_dvrPlaybackSession.setPlatformId(dvrRecSession.getPlatformId());
            m_dvrPlaybackSession.setHeaderStartTime(dvrRecSession.getChunkStartTime(0));
            m_dvrPlaybackSession.updateContRecordingData(chunks, dvrRecSession
                    .getContRefreshFrameIndex(), dvrRecSession
                    .getContinuousChunkTotalTime());
        }
    }

    /**
     * Acts only for a cache file with a non-empty name. The flag and name are reset whether or not
     * the delete succeeds; the result is only logged, and exceptions are printed, not thrown.
     */
    public void doCleanUp()
    {
        Trace.logInfo(TRACE_CONTEXT, "doCleanUp()");
        try
        {
            if (bCacheFile && (m_playbackFileName != null) && (m_playbackFileName.length() > 0))
            {
                File file = new File(m_playbackFileName);
                boolean bStatus = file.delete();
                bCacheFile = false;
                m_playbackFileName = null;
                Trace.logInfo(TRACE_CONTEXT, "Temporary File Deleted [" + bStatus + "]");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stops the playback session when one was supplied; the file fields and any cache file are
     * left untouched.
     */
    public void closePlayerSession()
    {
        if (m_dvrPlaybackSession != null)
        {
            m_dvrPlaybackSession.stopPlaybackSession();
        }
    }

    /**
     * Fires a mode-change event only when the requested mode differs from the decoder's current
     * mode; it does not set the decoder mode itself.
     */
    public void switchPlayerkMode(Constants.PLAYBACK_MODE decoderMode)
    {
        if (avspSession.getVideoDecoderSession().getDecoderMode() != decoderMode
                && m_dvrPlaybackSession != null)
        {
            m_dvrPlaybackSession.fireOnDVRPlaybackModeChanged(decoderMode, 1);
        }
    }

    /**
     * The flag and time are set on the calling thread before the worker starts, so a forwardVideo
     * call made right after this already sees the pause point.
     */
    public void pauseLiveSession(final long pauseTime)
    {
        Trace.logInfo(TRACE_CONTEXT, "pauseLiveSession()::pauseTime::" + pauseTime);
        bLiveSessionPaused = true;
        liveSessionPausedTime = pauseTime;
        
        Thread pauseThread = new Thread(new Runnable()
        {
            public void run()
            {
                m_dvrPlaybackSession.resumePlaybackSession();
                avspSession.getVideoDecoderSession().pauseSession();
                m_dvrPlaybackSession
                        .fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK,
                                1);
                // Pauses the playback session only after the mode-change event, then reloads chunk
                // data and marks buffered data as available.
                m_dvrPlaybackSession.pausePlaybackSession(true, true);
                syncContinuousData(); // to sync chunk details
                m_dvrPlaybackSession.setBufferDataAvailable(true);
                // update the chunk index on pause
                DVRRecorderSession dvrRecSession = (DVRRecorderSession)avspSession.getVideoRecorderSession();
                if (dvrRecSession != null)
                {
                    List list = dvrRecSession.getContinuousFileList();
                    int chunkIndex = list.size();
                    
                    Trace.logInfo(TRACE_CONTEXT, "pauseLiveSession ::chunkIndex::" + chunkIndex);
                    // Same rule as the live branch of playStepback: with more than two chunks the
                    // index moves to the newest one, e.g. 4 chunks give index 3; otherwise the
                    // index is left unchanged.
                    if (chunkIndex > 2)
                    {
                        m_dvrPlaybackSession.updateChunkIndex((chunkIndex-1), true);
                        m_dvrPlaybackSession.updateChunkTotalTime(dvrRecSession
                                .getContinuousChunkTotalTime());
                    }
                }
               
            }
        });
        pauseThread.setName("pauseLiveThread");
        pauseThread.start();
    }
}

/*
 * Reads recorded video packets and pushes them to the video decoder session, paced by the gaps
 * between packet timestamps. Packets come either from one recording file, which has a header and a
 * trailing refresh frame index, or from a list of chunk files. Public calls such as play, seek,
 * forward, step back and show live first pause the reader thread and reset shared position and
 * timing fields, then resume it. The single background thread and these control calls meet on
 * playbackMonitor and the m_playbackSessionState value: pausing sets a paused state, and resuming
 * either notifies the monitor or starts a new thread. Progress, mode and speed changes go to
 * player listeners, or to export listeners when the owning session is an export session.
 */
package com.valtarex.protocol.dvr.player;

import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.event.kvm.KvmSessionListenerAdapter;
import com.valtarex.base.kvm.AbstractKvmSession;
import com.valtarex.base.kvm.dvr.DVRPlayerListener;
import com.valtarex.kvm.decoder.dvr.DVRFileHeader;
import com.valtarex.kvm.decoder.dvr.DVRPacket;
import com.valtarex.kvm.decoder.dvr.VideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.VideoUpdateUIPacket;
import com.valtarex.kvm.decoder.dvr.dvc.DVCVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.dvc.DvcDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.rle.ColorPaletteDVRMessage;
import com.valtarex.kvm.decoder.dvr.rle.FontTableDVRMessage;
import com.valtarex.kvm.decoder.dvr.rle.RLEDVRPacket;
import com.valtarex.kvm.decoder.dvr.text.ColorPaletteTextDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.FontTableTextDVRMessage;
import com.valtarex.kvm.decoder.dvr.text.TextModeDVRVideoMessage;
import com.valtarex.packet.avsp.ColorPaletteMessage;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.protocol.avsp.AvspKvmSession;
import com.valtarex.protocol.dvr.RefreshFrameIndex;
import com.valtarex.protocol.dvr.recorder.DVRRecorderSession;
import com.valtarex.protocol.export.ExportKVMSession;
import com.valtarex.protocol.export.ExportVideoProcessListener;
import com.valtarex.util.Constants;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeEvent;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles playback of recorded video, either from a persistent recording
 * file or from continuous recording chunks, and notifies listeners of
 * playback status changes.
 */
 
public class DVRPlaybackSession{
	private static final String TRACE_CONTEXT = "DVRPlaybackSession";
	/**
	 * File header read at the start of a recording; readFileHeaderInformation leaves the file
	 * pointer just after it, so packet data starts at byte 48.
	 */
	private static final int FILE_HEADER_RECORD_SIZE = 48;
	/**
	 * Fixed packet header lengths used for platform ids 1 and 2; platforms 3 and 4 get their
	 * length per packet from getRVASHeaderPacketLength and getPilot2HeaderPacketLength.
	 */
	private static final int DVC_PACKET_HEADER_LENGTH = 8;
	private static final int ASPEED_PACKET_HEADER_LENGTH = 14;
	/**
	 * Thread states kept in m_playbackSessionState. The field starts at 0, which matches none of
	 * them, so the first resumePlaybackSession falls to its last branch and starts the thread.
	 */
	private static final int PLAYBACK_THREAD_PAUSED = 100;
	private static final int PLAYBACK_THREAD_MOVE_BEGIN_PAUSED = 101;
	private static final int PLAYBACK_THREAD_RUNNING = 102;
	private static final int PLAYBACK_THREAD_STOPPED = 103;
	private static final int PLAYBACK_THREAD_TERMINATED = 104;
	/**
	 * Every frame starts with this 12-byte header; getInt reads the frame length, header included,
	 * from its first four bytes and the packet time from bytes 8 to 11.
	 */
	private static final int PACKET_FRAME_HEADER_LENGTH = 12;

	private AbstractKvmSession m_avspSession;
	private VideoDecoderSession m_VideoDecoderSession;
	private AspeedDVRPacket m_activeASpeedDVRPacket = null;
	private DVRRecorderSession m_recorderSession = null;
	private DVRPlaybackInputThread m_dvrPlaybackThread;
	/**
	 * Refresh frame index handed over for continuous playback; showTimeFrame copies
	 * currentContRefFrameIndex back into contRefFrameIndex, and the step back and forward end
	 * paths compute chunk times only when contRefFrameIndex is set.
	 */
	private RefreshFrameIndex contRefFrameIndex, currentContRefFrameIndex;
	/**
	 * m_playBackFile is the open recording in persistent mode and m_contPlayBackFile the open
	 * chunk in continuous mode; closePlaybackFile closes and nulls both.
	 */
	private RandomAccessFile m_playBackFile, m_contPlayBackFile;
	/**
	 * Built from the bytes between m_refreshFrameOffsetPos and the end of the recording; the seek
	 * methods ask it for file offsets by time and by refresh frame number.
	 */
	private RefreshFrameIndex m_fileRefreshFrameIndex;
	private VideoPacket  m_currentDVRPacket = null;
	private DVRFileHeader m_FileHeader;
	/**
	 * Chunk file names in playback order, indexed by m_currentChunkIndex; updateContRecordingData
	 * and playFromBegin replace it with a clone of the list they are given.
	 */
	private List m_contPlaybackFileList = Collections.synchronizedList(new ArrayList());
	private List m_listenerList = new ArrayList();
	private List m_exportListenerList = new ArrayList();
	private byte[] m_playbackData;
	/**
	 * Frame header last read; in persistent mode it is kept across calls while frameLength is
	 * still positive, so several packets of one frame share it.
	 */
	private byte[] frameHeader = null;
	/**
	 * Index of the chunk being read. readNextPacketFromChunkFileList increments it before opening
	 * a file, so callers that want chunk n read next store n - 1, and -1 makes the next read open
	 * chunk 0.
	 */
	private int m_currentChunkIndex = -1;
	private int m_platformId;
	/**
	 * Length of the packet header that follows the frame header; recomputed per packet from the
	 * type byte for platforms 3 and 4.
	 */
	private int m_videoPacketHeaderLength = 0;
	/**
	 * Decoder type last reported by getDelayTime; listeners are told only when a packet brings a
	 * different type.
	 */
	private int m_playerDecoderType = -1;
	/**
	 * Speed step 0 to 4. Steps 1 to 3 divide packet delays by 10, 20 or 30 in the thread loop, and
	 * step 4 removes the delay entirely, as an export session does.
	 */
	private int m_xFactor = 0;
	/**
	 * Number of refresh frames in the file index and the one currently being read;
	 * readNextPacketFromFile moves the latter on as the file pointer passes each entry offset.
	 */
	private int m_fileRefreshFrameCount, m_fileCurrentRefreshFrameIndex;
	/**
	 * Bytes left in the current frame after its header; when it drops to zero or below, the next
	 * persistent read starts with a new frame header.
	 */
	private int frameLength = 0;
	/**
	 * Last status given for persistent mode; readNextPacketFromFile sets 4 when the file pointer
	 * reaches the refresh frame index, and the thread loop checks for 4 to end playback.
	 */
	private int persPlaybackCurrentStatus = -1;
	private int m_playbackSessionState;
	/**
	 * Consecutive chunk open failures in getCurrentContFile; the fourth in a row stops recording
	 * and returns to live video.
	 */
	private int m_FileRetryCount = 0;
	/**
	 * Live chunk id reported through updateChunkIndex, which becomes the current chunk when
	 * buffered data runs out; the other two count EOF packets after forwardEnd against the number
	 * of frames expected after the last refresh frame.
	 */
	private int m_liveChunkIndexId, lastRefreshFrameCount, lastRefreshFrameTotalCount;
	/**
	 * Offset given to the packet at a slider target plus the leftover slider time; following
	 * packets get the same offset until a packet gap is long enough to absorb the leftover.
	 */
	private int m_userrequestPacketOffsetTime = 0;
	private String m_PeristentFileName = null;
	/**
	 * Position of the next frame header in the open chunk; -1 means the next read must open the
	 * following chunk, and a value equal to the file length means the chunk is used up.
	 */
	private long m_contPlaybackFilePointer = -1;
	/**
	 * Absolute times of the first packet since the last reset and of the previous packet;
	 * getDelayTime waits for the difference, and -1 makes the next packet start a new run with no
	 * delay.
	 */
	private long m_firstPacketTime = -1, m_lastPacketTime=-1;
	/**
	 * Raw packet time of the previous chunk packet; a lower time on the next packet moves the
	 * chunk base start time forward in createPacketForDecoder.
	 */
	private long m_prevPacketTime = -1;
	/**
	 * m_refreshFrameOffsetPos is where packet data ends and the refresh frame index begins, so
	 * reaching it marks the end of the recording.
	 */
	private long m_refreshFrameOffsetPos, m_fileNextOffsetPos = -1, m_fileCurrentOffsetPos = -1;
	/**
	 * While m_playTimeDifference is positive, packet delays are added to m_playTime instead of
	 * being waited, so playback runs through packets until the skipped span is covered.
	 */
	private long m_playTime = 0;
	private long m_playTimeDifference = 0, m_sliderTimeDifference = 0;
	/**
	 * Absolute time of the packet just before the one a slider request lands after, as found by
	 * setUserRequestedPacketTimestamp; 0 means no request is pending. m_sliderTimeDifference is
	 * the part of the request between those two packets.
	 */
	private long m_userrequestPacketTimestamp = 0;
	/**
	 * Start time from the file header or from setHeaderStartTime, and the base start time stamped
	 * on continuous packets, which moves as chunks change.
	 */
	private long m_headerStartTime, m_contPackHeaderStartTime;
	/**
	 * Packet time of the first frame from getFirstFrameTimeOffset; packet offsets are measured
	 * from it.
	 */
	private long m_firstFrameTimeStamp=-1;
	/**
	 * Start time of chunk 0 from the recorder, and the total recorded time reported to listeners
	 * for progress.
	 */
	private long m_contFirstChunkStartTime, m_contChunkRecordedTime;
	private long m_playBackFileSize = 0;
	/**
	 * Set by stopThread to end the thread loop; cleared again before resumePlaybackSession starts
	 * a new thread.
	 */
	private boolean m_stopThread = false;
	/**
	 * When false the thread reads nothing; it turns false when a read returns no packet, and true
	 * again through setBufferDataAvailable or any of the reposition methods.
	 */
	private boolean m_bBufferDataAvailable = true;
	/**
	 * Set by seeks and speed changes to cut the current delay wait short; the packet held at that
	 * moment is released instead of decoded.
	 */
	private boolean bBreakWaitLoop = false;
	private boolean m_videoStopped = false;
	private boolean m_playForward = false;
	/**
	 * True while one of the two read methods is running; clearCurrentProcessData waits on it
	 * before dropping data.
	 */
	private boolean m_readPacketInProgress = false;
	/**
	 * Set in the constructor for export sessions; it selects export listeners, removes packet
	 * delays and waits for the decoder at end of file.
	 */
	private boolean bExportSession = false;
	/**
	 * Set by the session listener when the session state becomes RECONNECT_FAILED.
	 */
	private boolean bReconnectFailed = false;
	/**
	 * Set when readNextPacketFromFile catches an exception, so the thread pauses instead of
	 * treating the null packet as the end of data.
	 */
	private boolean bPersReadFileException = false;
	/**
	 * True while playback runs toward a seek target without waiting; progress UI updates resume
	 * only when it clears.
	 */
	private boolean bPlayTimeDifference = false;
	/**
	 * Makes both read methods return null. It is set before a reposition and cleared by
	 * fireOnDVRPlaybackModeChanged or clearCurrentProcessData, so a reposition must announce its
	 * mode before resuming or no packet is read.
	 */
	private boolean bInterruptCurrentProcess = false;
	/**
	 * Set by forwardEnd when more than one frame follows the last refresh frame; the progress bar
	 * stays disabled until that many EOF packets have passed.
	 */
	private boolean bForwardEnd = false;
	/**
	 * Name of the open chunk file, passed to the recorder when the file is closed.
	 */
	private String m_currentFileName;
	/**
	 * Monitor the thread waits on while paused and between packets, and which resume, start and
	 * seek calls notify.
	 */
	private final Object playbackMonitor = new Object();
	/**
	 * Set when the persistent read pointer passes a refresh frame entry without landing exactly on
	 * its offset.
	 */
	boolean bNotExpectedIndex = false;
	
	/**
	 * Export sessions register no session listener; other sessions register one that watches the
	 * session state.
	 */
	public DVRPlaybackSession(AbstractKvmSession avspSession) {
		m_avspSession = avspSession;
		m_VideoDecoderSession = m_avspSession.getVideoDecoderSession();
		if(avspSession instanceof ExportKVMSession)
			bExportSession = true;
		else
			//Add Listener for ReconnectFailed event
			m_avspSession.addListener(new DVRPlacybackKVMSessionListener());
	}
	
	public void addListener(DVRPlayerListener listener) {
		m_listenerList.add(listener);
	}
	
	public void removeListener(DVRPlayerListener listener) {
		m_listenerList.remove(listener);
	}
	
	public void addExportListener(ExportVideoProcessListener listener) {
		m_exportListenerList.add(listener);
	}
	
	public void removeExportListener(ExportVideoProcessListener listener) {
		m_exportListenerList.remove(listener);
	}
	/**
	 * Takes a new chunk list from the recorder. The list must be an ArrayList because it is cloned
	 * through that type, so later additions or removals on the caller's list do not reach
	 * playback. The live chunk id goes back to 0.
	 */
	public void updateContRecordingData(List arrayList,RefreshFrameIndex refFrameIndex, long totalTime)
	{
		Trace.logInfo(TRACE_CONTEXT, "updateContRecordingData Size::"+ arrayList.size());
		if(m_recorderSession == null)//To get Chunk time holder
			m_recorderSession = (DVRRecorderSession)m_avspSession.getVideoRecorderSession();
		synchronized (m_contPlaybackFileList) {
			m_contPlaybackFileList = (List) ((ArrayList)arrayList).clone();
			currentContRefFrameIndex = refFrameIndex;
			contRefFrameIndex = currentContRefFrameIndex;
			m_contChunkRecordedTime = totalTime;
		}
		m_liveChunkIndexId = 0;
	}
	
	/**
	 * Called only from the thread loop when it ends on an exception during an export.
	 */
	private void fireOnExportError() {
		for(int i=0;i<m_exportListenerList.size();i++) {
			((ExportVideoProcessListener)m_exportListenerList.get(i)).exportError();
		}
	}
	
	/**
	 * Clears packets the decoder still holds from the previous position, then reports the new one:
	 * player listeners get all frame and time values, export listeners only the start and total
	 * time, as the start of an export.
	 */
	public void fireOnDVRFrameAndTimeUpdate(long startFrameMills,long readTimeStampMillis,long totalTimeStampMillis,long timeOffset,long frameCount) {
		m_avspSession.getVideoDecoderSession().clearPreviousVideoPackets();
		Trace.logInfo(TRACE_CONTEXT, "fireOnDVRFrameAndTimeUpdate::bExportSession::"+bExportSession+"m_exportListenerList size::"+m_exportListenerList.size());
		if(bExportSession) {
			for(int i=0;i<m_exportListenerList.size();i++) {
				((ExportVideoProcessListener)m_exportListenerList.get(i)).exportStarted(startFrameMills,totalTimeStampMillis);
			}
		} else {
			for(int i=0;i<m_listenerList.size();i++) {
				((DVRPlayerListener)m_listenerList.get(i)).onDVRFrameAndTimeUpdate(startFrameMills,readTimeStampMillis,totalTimeStampMillis,timeOffset,frameCount);
			}
		}
	}
	
	/**
	 * false disables the progress bar while playback runs to a target; the thread later sends a
	 * true UI update packet once it gets there.
	 */
	public void fireOnDVRUpdateUI(boolean bFire) {
		for(int i=0;i<m_listenerList.size();i++) {
			((DVRPlayerListener)m_listenerList.get(i)).onDVRUpdateUI(bFire);
		}
	}
	
	private void fireOnDVRDecoderChanged(int playerDecoderType) {
		for(int i=0;i<m_listenerList.size();i++) {
			((DVRPlayerListener)m_listenerList.get(i)).onDVRDecoderChanged(playerDecoderType);
		}
	}
	
	/**
	 * Values sent from this class are 0 when the speed step returns to 0, 10 to 60 from
	 * forwardCurrentData, 100 on a pause and -2 with a return to live. Nothing is sent while
	 * bExportSession is set.
	 */
	public void fireOnDVRPlaybackSpeedChanged(int dvrPlaybackSpeed) {
		Trace.logInfo(TRACE_CONTEXT,"fireOnDVRPlaybackSpeedChanged::dvrPlaybackSpeed::"+dvrPlaybackSpeed);
		if(!bExportSession) {
			for(int i=0;i<m_listenerList.size();i++) {
				((DVRPlayerListener)m_listenerList.get(i)).onDVRPlaybackSpeedChanged(dvrPlaybackSpeed);
			}
		}
	}
	/**
	 * Clears the interrupt flag first, so a reposition that set it lets reads run again once it
	 * has announced the new mode. If the decoder is still live, the live video model size is saved
	 * here before the switch for showLiveVideo to restore.
	 */
	public void fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE ePlaybackMode,int dvrPlaybackStatus) {
		bInterruptCurrentProcess = false;
		Trace.logInfo(TRACE_CONTEXT,"fireOnDVRPlaybackModeChanged::ePlaybackMode::"+ePlaybackMode+" playbackStatus::"+dvrPlaybackStatus);
		if(m_avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.LIVE) {
			PropertyManager.setSilentProperty("LIVE_VIDEO_MODEL_WIDTH", m_avspSession.getVideoModel().getPixelArrayWidth());
			PropertyManager.setSilentProperty("LIVE_VIDEO_MODEL_HEIGHT", m_avspSession.getVideoModel().getPixelArrayHeight());
		}
			
		if(ePlaybackMode == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK)
		  persPlaybackCurrentStatus = dvrPlaybackStatus;
		m_avspSession.getVideoDecoderSession().setDecoderMode(ePlaybackMode);
		if(ePlaybackMode == Constants.PLAYBACK_MODE.LIVE) {
			//Resume Video decoder session
			m_avspSession.getVideoDecoderSession().resumeSession();
		}
		// An export only reacts to persistent status 4, which the thread loop sends once the file
		// has been read to its end.
		if(bExportSession) {
			if(ePlaybackMode == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK && dvrPlaybackStatus == 4) {
				for(int i=0;i<m_exportListenerList.size();i++) {
					((ExportVideoProcessListener)m_exportListenerList.get(i)).exportStopped();
				}
			}
		} else {
			for(int i=0;i<m_listenerList.size();i++) {
				((DVRPlayerListener)m_listenerList.get(i)).onDVRPlaybackModeChanged(ePlaybackMode,dvrPlaybackStatus);
			}
		}
	}
	
	/**
	 * The platform id goes under a property key that differs for export and player sessions. Only
	 * ids 1 and 2 set a fixed header length here; ids 3 and 4 get theirs per packet while reading.
	 */
	public void setPlatformId(int platformId) {
		m_platformId = platformId;
		if(bExportSession)
			PropertyManager.setSilentProperty("EXPORT_PLAYER_VIDEO_PLATFORM_TYPE",m_platformId);
		else
			PropertyManager.setSilentProperty("DVR_PLAYER_VIDEO_PLATFORM_TYPE",m_platformId);
		if (m_platformId == 1) {
			//Dvc platform
			m_videoPacketHeaderLength = DVC_PACKET_HEADER_LENGTH;
		} else if (m_platformId == 2) {
			//Aspeed platform
			m_videoPacketHeaderLength = ASPEED_PACKET_HEADER_LENGTH;
		}
	}
	
	public void setHeaderStartTime(long startTime) {
		m_headerStartTime = startTime;
		//Store start time for supporting multiple pause/continue calls
		m_contPackHeaderStartTime = m_headerStartTime;
	}
	
	/**
	 * Set true to let the thread read again after buffered chunk data ran out.
	 */
	public void setBufferDataAvailable(boolean bAvailable) {
		m_bBufferDataAvailable = bAvailable;
	}
	
	public boolean isSessionRunning() {
		if(m_playbackSessionState == PLAYBACK_THREAD_RUNNING)
			return true;
		else
			return false;
	}
	
	/**
	 * MOVE_BEGIN_PAUSED counts as paused, so resumePlaybackSession wakes the thread from either
	 * pause state.
	 */
	public boolean isSessionPaused() {
		if(m_playbackSessionState == PLAYBACK_THREAD_PAUSED || m_playbackSessionState ==PLAYBACK_THREAD_MOVE_BEGIN_PAUSED)
			return true;
		else
			return false;
	}
	
	/**
	 * Ends the thread, closes files and, unless the decoder is already live, switches it to live
	 * and tells listeners. Holding playbackMonitor keeps resume and pause calls out until it
	 * finishes; the 100 ms sleep comes after stopThread and before the decoder switch.
	 */
	public void stopPlaybackSession() {
		synchronized (playbackMonitor) {
			Trace.logInfo(TRACE_CONTEXT, "stopPlaybackSession::");
			// A running export loses its export flag, so the mode and speed notices below go to
			// player listeners.
			if(isSessionRunning() && bExportSession)
				bExportSession = false;
			if(m_dvrPlaybackThread != null)
				m_dvrPlaybackThread.stopThread();
			m_firstPacketTime = -1;
			m_playbackSessionState = PLAYBACK_THREAD_STOPPED;
			closePlaybackFile();
			try {
				Trace.logInfo(TRACE_CONTEXT, "stopPlaybackSession::sleep::");
				Thread.sleep(100);
			} catch(InterruptedException e) {
				
			}
			if(m_avspSession.getVideoDecoderSession()!= null && m_avspSession.getVideoDecoderSession().getDecoderMode() != Constants.PLAYBACK_MODE.LIVE) {
				
				m_avspSession.getVideoDecoderSession().setDecoderMode(Constants.PLAYBACK_MODE.LIVE);
				// Status 2 and speed -2 are the same values showLiveVideo sends when it goes live.
				fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.LIVE,2);
				fireOnDVRPlaybackSpeedChanged(-2);
			}
			Trace.logInfo(TRACE_CONTEXT, "stopPlaybackSession");
		}		
	}
	
	/**
	 * Closing a chunk file also asks the recorder to drop it if it is no longer active. The
	 * finally block nulls all three fields even when close throws, so a failed close leaves no
	 * handle recorded.
	 */
	public void closePlaybackFile() {
		try {
			if(m_playBackFile != null) {
				Trace.logInfo(TRACE_CONTEXT,"Closing playback file");
				m_playBackFile.close();
				m_playBackFile = null;
			}
			if(m_contPlayBackFile != null) {
				Trace.logInfo(TRACE_CONTEXT,"Closing continuous playback file::m_currentFileName::"+m_currentFileName);
				m_contPlayBackFile.close();
				//Remove entry of this file from record file list and zip file list
				if(m_recorderSession != null)
					m_recorderSession.removeFileIfInactive(m_currentFileName);
				m_currentFileName = null;
				m_contPlayBackFile = null;
			}
		} catch(Exception ex) {
	
		} finally {
		   m_playBackFile = null;
		   m_currentFileName = null;
		   m_contPlayBackFile = null;
		}
	}

	/**
	 * Three cases: a running thread is left alone, a paused thread is set running and woken
	 * through notifyAll, and a stopped, terminated or never started thread is replaced by a new
	 * one. Any decoder pause is lifted first.
	 */
	public void resumePlaybackSession() {
		synchronized (playbackMonitor) {
			try {
				Trace.logInfo(TRACE_CONTEXT, "resumePlaybackSession::m_playbackSessionState::"+m_playbackSessionState);
				if(m_VideoDecoderSession != null)
					m_VideoDecoderSession.resumeSession();
				// A thread that has ended, on its own or through an exception, is treated as
				// stopped, so the last branch starts a fresh one.
				if(m_dvrPlaybackThread != null && (m_playbackSessionState == PLAYBACK_THREAD_TERMINATED ||  m_dvrPlaybackThread.getState() == Thread.State.TERMINATED)) {
					m_playbackSessionState = PLAYBACK_THREAD_STOPPED;
					Trace.logInfo(TRACE_CONTEXT, "resumePlaybackSession::Thread terminated..");
				}
				if(isSessionRunning()) {
					Trace.logInfo(TRACE_CONTEXT, "resumePlaybackSession::Thread alreay running::Thread State::"+m_dvrPlaybackThread.getState());
				} else if(isSessionPaused()) {
					if(m_dvrPlaybackThread != null) {
						Trace.logInfo(TRACE_CONTEXT, "resumePlaybackSession::Thread is in paused state. Waking up::m_bBufferDataAvailable:"+m_bBufferDataAvailable);
						try {
							Trace.logInfo(TRACE_CONTEXT, "resumePlaybackSession::Thread State::"+m_dvrPlaybackThread.getState());
							// The state must change before notifyAll, since the woken thread
							// checks it right away to decide whether to skip or wait again.
							m_playbackSessionState = PLAYBACK_THREAD_RUNNING;
							playbackMonitor.notifyAll();
							Trace.logInfo(TRACE_CONTEXT, "resumePlaybackSession::After notify Thread State::"+m_dvrPlaybackThread.getState());
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}else {
					Trace.logInfo(TRACE_CONTEXT, "Thread is in dead state. Waking up");
					m_stopThread = false;
					startPlaybackThread();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each call creates a new thread object and makes it the current one; the state is set running
	 * before start so the new thread does not stop to wait at once.
	 */
	private void startPlaybackThread() {
		Trace.logInfo(TRACE_CONTEXT, "startPlaybackThread...");
		synchronized (playbackMonitor) {
			m_dvrPlaybackThread = new DVRPlaybackInputThread();
			m_playbackSessionState = PLAYBACK_THREAD_RUNNING;
			m_dvrPlaybackThread.start();
			playbackMonitor.notifyAll();
		}
	}
	
	/**
	 * Pauses the playback thread if it is running.
	 * @param status notify listeners that playback speed changed to paused
	 * @param setSpeed true for a normal pause, false for the move-to-begin pause state
	 */
	public synchronized void pausePlaybackSession(boolean status, boolean setSpeed) {
		// A thread that has ended is restarted first, so there is a live thread in the paused
		// state for a later resume to wake. Only a running session changes state, and the decoder
		// is paused with it; on an already paused or stopped session the call only logs.
		synchronized (playbackMonitor) {
			if(m_dvrPlaybackThread != null) {
				Trace.logInfo(TRACE_CONTEXT, "pausePlaybackSession::Thread State::"+m_dvrPlaybackThread.getState());
				if(m_playbackSessionState == PLAYBACK_THREAD_TERMINATED ||  m_dvrPlaybackThread.getState() == Thread.State.TERMINATED) {
					m_playbackSessionState = PLAYBACK_THREAD_STOPPED;
					Trace.logInfo(TRACE_CONTEXT, "pausePlaybackSession::Thread terminated..");
					startPlaybackThread();
				}
			}
			if(isSessionRunning()) {
				if(m_VideoDecoderSession != null)
					m_VideoDecoderSession.pauseSession();
				Trace.logInfo(TRACE_CONTEXT, "pausePlaybackThread");
				if(setSpeed)
					m_playbackSessionState = PLAYBACK_THREAD_PAUSED;
				else
					m_playbackSessionState = PLAYBACK_THREAD_MOVE_BEGIN_PAUSED;
				try {	
					//Send notification on playback speed change to paused
					if(status) {
	                	fireOnDVRPlaybackSpeedChanged(100);
					}	
				} catch(Exception e){
					
				}
			} else if(isSessionPaused()) {
				Trace.logInfo(TRACE_CONTEXT, "pausePlaybackThread::Already session is paused");
			} else {
				Trace.logInfo(TRACE_CONTEXT, "pausePlaybackThread::Session is not running");
			}
			if(m_dvrPlaybackThread != null)
				Trace.logInfo(TRACE_CONTEXT, "After pausePlaybackSession::Thread State::"+m_dvrPlaybackThread.getState());
		}
	}
	/**
	 * While recording, the current chunk follows every update; otherwise it moves only after
	 * buffered data has run out, so buffered playback keeps its place. The live chunk id is
	 * updated in both cases.
	 */
	public void updateChunkIndex(int chunkIndex,boolean bRecording) {
		if(bRecording) {
			m_currentChunkIndex = chunkIndex;
			Trace.logInfo(TRACE_CONTEXT, "updateChunkIndex m_currentChunkIndex::"+m_currentChunkIndex);
		} else {
			if(!m_bBufferDataAvailable) {
				m_currentChunkIndex = chunkIndex;
				Trace.logInfo(TRACE_CONTEXT, "updateChunkIndex m_currentChunkIndex::"+m_currentChunkIndex);
			}
		}
		m_liveChunkIndexId = chunkIndex;
		Trace.logInfo(TRACE_CONTEXT, "updateChunkIndex m_liveChunkIndexId::"+m_liveChunkIndexId);
	}
	
	public void updatePlaybackFileList(String fileName) {
		m_contPlaybackFileList.add(fileName);
	}
	
	public void updateChunkTotalTime(long totalStampMillis) {
		m_contChunkRecordedTime = totalStampMillis;
	}
	
	public int getCurrentChunkIndex() {
		return m_currentChunkIndex;
	}
	
	/**
	 * Steps back in continuous playback and replays from there: interrupts reads, pauses, closes
	 * the file and resets all timing. With status true it plays 500 ms and pauses again. At chunk
	 * 0 or before, it hands over to the controller's replay from the beginning.
	 */
	public void moveStepbackChunkData(boolean status) {
		Trace.logInfo(TRACE_CONTEXT, "moveStepbackChunkData::m_currentChunkIndex::"+m_currentChunkIndex+"bPause::"+status);
		if(m_currentChunkIndex > 0) {
			bInterruptCurrentProcess = true;
			clearCurrentProcessData();
			pausePlaybackSession(false,false);
			closePlaybackFile();
			m_contPlaybackFilePointer=-1;
			m_firstPacketTime = -1;
			m_lastPacketTime=-1;
			m_firstFrameTimeStamp=-1;
			m_prevPacketTime = -1;
			m_playTimeDifference = 0;
			m_contPackHeaderStartTime = m_headerStartTime;
			m_bBufferDataAvailable = true;
			//Move back two chunks index
			m_currentChunkIndex = m_currentChunkIndex - 2;
			if(m_currentChunkIndex == -1) {
				status = false;
			}
			if(contRefFrameIndex != null) {
				Trace.logInfo(TRACE_CONTEXT, "moveStepbackChunkData:: m_currentChunkIndex: "+ (m_currentChunkIndex+1));
				// The base start time becomes chunk 0's start plus the distance to the chunk about
				// to be read, which equals that chunk's start; example chunk 0 at 1000 and chunk 2
				// at 61000 give 1000 + 60000 = 61000.
				long startTime = m_recorderSession.getChunkStartTime(m_currentChunkIndex+1);
				long bufferStartTime = m_recorderSession.getChunkStartTime(0);
				m_contFirstChunkStartTime = bufferStartTime;
				m_contPackHeaderStartTime = bufferStartTime; 
				long timeStampAvailable = startTime - bufferStartTime;
				m_contPackHeaderStartTime += timeStampAvailable;
				Trace.logInfo(TRACE_CONTEXT, "moveStepbackChunkData::startTime::"+startTime+" bufferStartTime::"+bufferStartTime);
				Trace.logInfo(TRACE_CONTEXT, "moveStepbackChunkData::m_contPackHeaderStartTime::"+Format.getFormattedDate(m_contPackHeaderStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
				Trace.logInfo(TRACE_CONTEXT, "moveStepbackChunkData::Start time::"+Format.getFormattedDate(startTime, "MM-dd-yyyy:hh:mm:ss aa")
							+" bufferStartTime::"+Format.getFormattedDate(bufferStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
				if(m_avspSession.getVideoDecoderSession().getDecoderMode() != Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK) {
					fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK,1);
				}
				if(!status)
					fireOnDVRPlaybackSpeedChanged(0);
				fireOnDVRFrameAndTimeUpdate(m_contFirstChunkStartTime,startTime,m_contChunkRecordedTime,0,0);
				resumePlaybackSession();
				
				if(status) {
					try {
						//Wait for sometime to move to next frame
						Trace.logInfo(TRACE_CONTEXT, "moveStepbackChunkData::sleep::");
						Thread.sleep(500);
					} catch(Exception e) {
						
					}
					//Pause playback session
					pausePlaybackSession(true,true);
				}
			}	
		} else {
			//Already at the first chunk. Replay from the beginning
			DVRPlayerSessionController dvrPlayerSession = (DVRPlayerSessionController)((AvspKvmSession)m_avspSession).getVideoPlayerSession();
			if(dvrPlayerSession != null)
				dvrPlayerSession.replayFromBegin();
		}
	}
	
	public void resetRewindAndForward() {
		//Reset forward as well as rewind status
		m_playForward = false;
		m_xFactor = 0;
	}
	
	/**
	 * When not yet forwarding, it starts at step 1 and reports speed 10. When already forwarding,
	 * the given step replaces the current one and is reported as 0, 10, 20, 30 or 60; step 0 also
	 * ends forwarding and breaks the current wait, and steps outside 0 to 4 report 0.
	 */
	public void forwardCurrentData(int xFactor) {
		Trace.logInfo(TRACE_CONTEXT, "forwardCurrentData::m_playForward:"+m_playForward);
		if(m_playForward) {
			if(xFactor > 0)
				m_playForward = true;
			else
				m_playForward = false;
			//Change playback speed	
			m_xFactor = xFactor;
			int playBackSpeed = 0;
			switch(m_xFactor) {
			case 0:
				bBreakWaitLoop = true;
				playBackSpeed = 0;
				break;
			case 1:
				playBackSpeed = 10;				
				break;
			case 2:
				playBackSpeed = 20;				
				break;
			case 3:
				playBackSpeed = 30;				
				break;
			case 4:
				playBackSpeed = 60;				
				break;
			default:
				break;
			}	
			fireOnDVRPlaybackSpeedChanged(playBackSpeed);
			resumePlaybackSession();
			
		} else {
			m_xFactor = 1;
			fireOnDVRPlaybackSpeedChanged(10);
			resumePlaybackSession();
			m_playForward = true;
		}
	}
	
	/**
	 * Jumps to the end of the recording. In persistent mode it seeks to the last refresh frame and
	 * plays what follows at step 4, which has no delay. In continuous mode it acts only when
	 * recording has stopped: it syncs the chunk list with the controller and repositions on the
	 * last chunk.
	 */
	public void forwardEnd() {
		Trace.logInfo(TRACE_CONTEXT, "forwardEnd");
		if(m_avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK) {
			bBreakWaitLoop = true;
			m_playForward = true;
			m_firstPacketTime = -1;
			lastRefreshFrameCount = 0;
			lastRefreshFrameTotalCount = 0;
			if(readFileHeaderInformation()) {
				try {
						long totalTime = m_FileHeader.getTotalTime();
						long totalFrames = m_FileHeader.getTotalNoOfFrames();
						m_fileCurrentRefreshFrameIndex = m_fileRefreshFrameCount - 1;
						Trace.logInfo(TRACE_CONTEXT,"m_fileRefreshFrameCount::"+m_fileRefreshFrameCount+" m_fileCurrentRefreshFrameIndex::"+m_fileCurrentRefreshFrameIndex);
						long offsetPos = m_fileRefreshFrameIndex.getRefreshFrameOffsetPos(m_fileCurrentRefreshFrameIndex);
						long frameCountIndex = m_fileRefreshFrameIndex.getFrameCount(offsetPos);
						// Frames after the last refresh frame; example 1000 frames with the last
						// refresh frame at frame count 990 gives 10, and the thread counts that
						// many EOF packets before re-enabling the progress bar.
						lastRefreshFrameTotalCount = (int) (totalFrames - frameCountIndex);	
						long startFrameOrgTime = m_fileRefreshFrameIndex.getRefrenceFrameStartTimeForChunkId(m_fileCurrentRefreshFrameIndex);
						Trace.logInfo(TRACE_CONTEXT, "forwardEnd::offsetPos::"+offsetPos+" startFrameOrgTime::"+startFrameOrgTime);
						Trace.logInfo(TRACE_CONTEXT, " totalFrames::"+totalFrames+" m_fileRefreshFrameCount::"+m_fileRefreshFrameCount+"frameCountIndex::"+frameCountIndex+" lastRefreshFrameTotalCount::"+lastRefreshFrameTotalCount);
						long timerStartTime;
						// Adding a start offset of 0 gives the same value, so both branches yield
						// the header start time plus the refresh frame start offset.
						if(startFrameOrgTime == 0) {
							timerStartTime = m_headerStartTime;
						} else  {
							timerStartTime = startFrameOrgTime + m_headerStartTime;
						}
						//Move to offset position of last refresh frame
						m_playBackFile.seek(offsetPos);
						m_fileCurrentOffsetPos = m_playBackFile.getFilePointer();
						// One below the target because readNextPacketFromFile advances the index
						// when the pointer reaches the next entry offset; with 5 refresh frames
						// the index goes from 4 to 3 here, and the first read moves it back to 4.
						m_fileCurrentRefreshFrameIndex--;
						m_xFactor = 4;
						fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK,1);
						if(lastRefreshFrameTotalCount > 1) {
							bForwardEnd = true;
							//Disable progress bar until it reaches the target frame index
							fireOnDVRUpdateUI(false);
						}
						fireOnDVRPlaybackSpeedChanged(0);
						//Send event to update progress bar values
						fireOnDVRFrameAndTimeUpdate(m_headerStartTime,timerStartTime,totalTime,0,totalFrames);
						resumePlaybackSession();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else if(m_avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK) {
			if(m_recorderSession == null) //To get Chunk time holder
				m_recorderSession = (DVRRecorderSession)m_avspSession.getVideoRecorderSession();
			//Check if recording is stopped
			if(m_recorderSession != null && !m_recorderSession.isRunning()) {
				//Pause playback session
				pausePlaybackSession(false,false);
				DVRPlayerSessionController dvrPlayerSession = (DVRPlayerSessionController)((AvspKvmSession)m_avspSession).getVideoPlayerSession();
				if(dvrPlayerSession != null)
					dvrPlayerSession.syncContinuousData();
				m_bBufferDataAvailable = true;
				if(m_contPlaybackFileList.size() > 0) {
					// The index becomes the list size, and the time update below uses the start of
					// chunk size - 1, the last chunk in the list.
					m_currentChunkIndex = m_contPlaybackFileList.size();
					Trace.logInfo(TRACE_CONTEXT, "forwardEnd::m_currentChunkIndex::" + m_currentChunkIndex);
				}
				m_xFactor = 4;
				m_contPlaybackFilePointer=-1;
				m_firstPacketTime = -1;
				m_lastPacketTime=-1;
				m_firstFrameTimeStamp=-1;
				m_prevPacketTime = -1;
				m_contPackHeaderStartTime = m_headerStartTime;
				m_bBufferDataAvailable = true;
				if(contRefFrameIndex != null) {
					Trace.logInfo(TRACE_CONTEXT, "forwardEnd:: m_currentChunkIndex: "+ m_currentChunkIndex);
					long startTime = m_recorderSession.getChunkStartTime(m_currentChunkIndex-1);
					long bufferStartTime = m_recorderSession.getChunkStartTime(0);
					m_contPackHeaderStartTime = bufferStartTime; 
					long timeStampAvailable = startTime - bufferStartTime;
					m_contPackHeaderStartTime += timeStampAvailable;
					Trace.logInfo(TRACE_CONTEXT, "forwardEnd::startTime::"+startTime+" bufferStartTime::"+bufferStartTime);
					Trace.logInfo(TRACE_CONTEXT, "forwardEnd::m_contPackHeaderStartTime::"+Format.getFormattedDate(m_contPackHeaderStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
					Trace.logInfo(TRACE_CONTEXT, "forwardEnd::Start time::"+Format.getFormattedDate(startTime, "MM-dd-yyyy:hh:mm:ss aa")
								+" bufferStartTime::"+Format.getFormattedDate(bufferStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
					//Send event to update progress bar values
					fireOnDVRFrameAndTimeUpdate(m_contFirstChunkStartTime,startTime,m_contChunkRecordedTime,0,0);
				}
				resumePlaybackSession();
			}
		}
	}
	/**
	 * Spins until any read in progress has returned, then clears the interrupt flag; callers set
	 * that flag first so the running read returns early.
	 */
	private void clearCurrentProcessData() {
		while(m_readPacketInProgress) {
			Trace.logInfo(TRACE_CONTEXT, "Waiting to complete current read packet process:");
		}
		Trace.logInfo(TRACE_CONTEXT, "cleared Current Process Data:");
		bInterruptCurrentProcess = false;
		m_playbackData = null;
	}
	
	/**
	 * Restarts continuous playback from chunk 0 with a new list, which must be an ArrayList as it
	 * is cloned through that type. Order: set the interrupt flag, wait for any read, pause, close
	 * files, reset every position and time field, take the list, announce continuous mode, speed 0
	 * and the start position, then resume.
	 */
	public void playFromBegin(List arrayList,RefreshFrameIndex refFrameIndex, long startFrameOrgTime, long totalStampMillis,long frameCount) {
		Trace.logInfo(TRACE_CONTEXT, "playFromBegin..:No.of Files::"+arrayList.size());
		if(m_recorderSession == null)//To get Chunk time holder
			m_recorderSession = (DVRRecorderSession)m_avspSession.getVideoRecorderSession();
        contRefFrameIndex = refFrameIndex;
        bInterruptCurrentProcess = true;
        clearCurrentProcessData();// Clear complete data
        //Pause playback session
        pausePlaybackSession(false,false);
        //Close Playback files
        closePlaybackFile();
    	m_contPlayBackFile = null;
    	m_contPlaybackFileList.clear();
    	m_contPlaybackFilePointer = -1;
    	m_firstFrameTimeStamp = -1;
    	m_firstPacketTime = -1;
    	m_lastPacketTime = -1;
    	m_firstFrameTimeStamp = -1;
    	// -1 makes the first read open chunk 0.
    	m_currentChunkIndex = -1;
    	m_prevPacketTime = -1;
    	m_xFactor = 0;
    	m_playTime = 0;
    	m_playTimeDifference = 0;
    	m_contPlaybackFileList.clear();
    	m_playForward = false;
    	//Assign newly received list of files
		m_contPlaybackFileList = (List)((ArrayList)arrayList).clone();
		m_bBufferDataAvailable = true;
		m_contChunkRecordedTime = totalStampMillis;
		m_contFirstChunkStartTime = m_recorderSession.getChunkStartTime(0);
		Trace.logInfo(TRACE_CONTEXT, "Starting playback thread..:"+m_contFirstChunkStartTime);
		fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK,1);
		fireOnDVRPlaybackSpeedChanged(0);
		fireOnDVRFrameAndTimeUpdate(m_contFirstChunkStartTime,m_contFirstChunkStartTime,m_contChunkRecordedTime,0,frameCount);
		resumePlaybackSession();	
	}
	
	/**
	 * Returns to live video: clears speed, seek and slider state, pauses the thread, closes files,
	 * restores the saved live model size if the playback platform differs from the live one, lifts
	 * the decoder pause, asks the session for a screen refresh and switches the decoder to live.
	 */
	public void showLiveVideo() {
		Trace.logInfo(TRACE_CONTEXT, "showLiveVideo..:");
		try {
			m_currentChunkIndex = -1;
			m_firstPacketTime = -1;
			m_xFactor = 0;
			m_playForward = false;
			m_readPacketInProgress = false;
			bPlayTimeDifference = false;
			m_userrequestPacketTimestamp = 0;
			m_sliderTimeDifference = 0;
			m_userrequestPacketOffsetTime = 0;
	    	//Pause playback session
	    	pausePlaybackSession(false,false);
	    	//Close Playback files
	    	closePlaybackFile();
	    	//Check whether platform type is changed compare to live video
			int livePlatformType = m_avspSession.getIntegerProperty("PLATFORM_TYPE", -1);
			if(livePlatformType != m_platformId) {
				Trace.logInfo(TRACE_CONTEXT, "showLiveVideo..:Live PlatformID::"+livePlatformType+"Playback PlatformID::"+m_platformId);
			   // set live video model width,height if it was changed in playback session
				if(m_avspSession != null && m_avspSession.getVideoModel() != null) {
					//Set video model width,height stored from the live session
					int width = PropertyManager.getIntProperty("LIVE_VIDEO_MODEL_WIDTH", 0);
					int height = PropertyManager.getIntProperty("LIVE_VIDEO_MODEL_HEIGHT", 0);
					// A missing saved size reads as 0, and then the model is left as it is.
					if(width>0 && height>0) {
						Trace.logInfo(TRACE_CONTEXT, "Model width::"+m_avspSession.getVideoModel().getPixelArrayWidth()+" Height::"+m_avspSession.getVideoModel().getPixelArrayHeight());
						Trace.logInfo(TRACE_CONTEXT, "Live Model width::"+width+" Heigth::"+height);
						if(width != m_avspSession.getVideoModel().getPixelArrayWidth() || height != m_avspSession.getVideoModel().getPixelArrayHeight()) {
							//Set back to live video model size
							Trace.logInfo(TRACE_CONTEXT, "Setback Live Session Model size");
							m_avspSession.getVideoModel().setVideoSize(width,height);
						}
					} 
				}
			}
			//Resume Video decoder session
		if(m_VideoDecoderSession != null)
			m_VideoDecoderSession.resumeSession();
		m_avspSession.requestScreenRefresh();
		m_avspSession.getVideoDecoderSession().setDecoderMode(Constants.PLAYBACK_MODE.LIVE);	
		fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.LIVE,2);
		fireOnDVRPlaybackSpeedChanged(-2);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Moves persistent playback to the given time.
	 * @param timeStamp
	 * @param bPause when true, the playback speed is not reset
	 */
	public void showPersistentTimeFrame(long timeStamp, boolean bPause) {
		// Seeks persistent playback to a time. A positive time is first resolved to the packet
		// before it by setUserRequestedPacketTimestamp, which closes the file; the header is then
		// read again, the file is positioned for that time, and the gap to the target is stored so
		// the thread runs through it without waiting.
		bBreakWaitLoop = true;
		bInterruptCurrentProcess = true;
		m_userrequestPacketTimestamp = 0;
		if(timeStamp > 0)
			setUserRequestedPacketTimestamp(timeStamp);
		Trace.logInfo(TRACE_CONTEXT, "showPersistentTimeFrame:bPause::"+bPause);
		boolean bSuccess = readFileHeaderInformation();
		Trace.logInfo(TRACE_CONTEXT, "showPersistentTimeFrame:bSuccess::"+bSuccess);
		if(bSuccess) {
			try {
				long totalTime = m_FileHeader.getTotalTime();
				long totalFrames = m_FileHeader.getTotalNoOfFrames();
				m_playTimeDifference = 0;
				m_playTime = 0;
				m_xFactor = 0;
				m_playForward = false;
				long offsetPos = 0;
				long savedFilePointer = m_playBackFile.getFilePointer();
				// The file index gives the offset for the requested time; frameCountIndex then
				// stands in as the frame total reported to listeners when a time is given.
				offsetPos = m_fileRefreshFrameIndex.getFrameOffsetPos(timeStamp);
				Trace.logInfo(TRACE_CONTEXT, "Offset pos for time::"+timeStamp+" Pos::"+offsetPos);
				long frameCountIndex = m_fileRefreshFrameIndex.getRefreshFrameIndex(offsetPos);
				long startFrameOrgTime = m_fileRefreshFrameIndex.getRefrenceFrameStartTime(offsetPos);
				//Get time offset difference
				if(timeStamp > startFrameOrgTime) {
					m_playTimeDifference = timeStamp - startFrameOrgTime;
				}
				Trace.logInfo(TRACE_CONTEXT, "m_playTimeDifference::"+m_playTimeDifference);
				long startFrameOrgTime1 = m_headerStartTime;
				long timerStartTime = startFrameOrgTime + startFrameOrgTime1;
				// A non-positive offset is replaced with the pointer just after the header, byte
				// 48, so playback starts from the first packet.
				if(offsetPos <= 0) {
					//Some time last refresh frame offset position may be wrong
					offsetPos = savedFilePointer;
				}
				m_fileCurrentRefreshFrameIndex = m_fileRefreshFrameIndex.getRefreshFrameIndex(offsetPos);
				Trace.logInfo(TRACE_CONTEXT, "showPersistentTimeFrame::m_fileCurrentRefreshFrameIndex::"+m_fileCurrentRefreshFrameIndex+" frameOffsetPos::"+offsetPos+" startFrameOrgTime::"+startFrameOrgTime1);
				m_playBackFile.seek(offsetPos);
				// When the time exceeds the refresh frame start plus the header start, this gap
				// replaces the one above; example header start 100000, frame start 20000 and time
				// 125000: the first step gives 105000, this one 5000.
				if(timeStamp > timerStartTime) {
					m_playTimeDifference = timeStamp - timerStartTime;
				}
				if(timeStamp > 0)
					totalFrames = frameCountIndex;
				bBreakWaitLoop = true;
				fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK,1);
				if(m_playTimeDifference > 0) {
					bPlayTimeDifference = true;
					//Disable progress bar until it reaches the target frame index
					fireOnDVRUpdateUI(false);
				}
				if(!bPause)
					fireOnDVRPlaybackSpeedChanged(0);
				Trace.logInfo(TRACE_CONTEXT, "showPersistentTimeFrame..:startFrameOrgTime:"+startFrameOrgTime1+" timerStartTime::"+timerStartTime+" m_userrequestPacketTimestamp::"+m_userrequestPacketTimestamp);
				// With a resolved slider packet, progress starts from that packet's time instead
				// of the refresh frame time.
				if(m_userrequestPacketTimestamp > 0)
					timerStartTime = m_userrequestPacketTimestamp;
				fireOnDVRFrameAndTimeUpdate(startFrameOrgTime1,timerStartTime,totalTime,0,totalFrames);
				// One below, because the first read advances the index again once the pointer is
				// at or past the next entry offset.
				m_fileCurrentRefreshFrameIndex = m_fileCurrentRefreshFrameIndex - 1;
				resumePlaybackSession();
			}catch(Exception e) {
				Trace.logError(TRACE_CONTEXT, "showPersistentTimeFrame::Exception::"+e.toString(), e);
				
			}
		}
	}
	
	/**
	 * Finds the packet a slider time falls after. From the file offset for that time it walks
	 * packet headers, seeking past payloads, and adds the gap between consecutive packet
	 * timestamps to a running time that starts at the refresh frame start. At the first packet
	 * that pushes it past the request, it stores the previous packet's timestamp and the leftover,
	 * then closes the file, so the caller must read the header again.
	 */
	private void setUserRequestedPacketTimestamp(long reqPacketTimeStamp) {
		boolean bSuccess = readFileHeaderInformation();
		Trace.logInfo(TRACE_CONTEXT, "getUserRequestedPacketTimestamp:reqTimeStamp::"+reqPacketTimeStamp);
		if(bSuccess) {
			try {
				m_playBackFile.getFilePointer();
				long offsetPos = m_fileRefreshFrameIndex.getFrameOffsetPos(reqPacketTimeStamp);
				long timerStartTime = m_fileRefreshFrameIndex.getRefrenceFrameStartTime(offsetPos);
				Trace.logInfo(TRACE_CONTEXT, "Offset position for reqTimeStamp::"+offsetPos+" timerStartTime::"+timerStartTime);
				m_playBackFile.seek(offsetPos);
				//Packet parsing
				frameLength = 0;
				long packetTime = 0;
				long packetTimestamp=0;
				long prevPacketTimestamp=0;
				//Should start with startframeorg time
				long currentTimeDelay = timerStartTime;
				Trace.logInfo(TRACE_CONTEXT, "Initial time delay::"+currentTimeDelay);
				//Loop until m_refreshFrameOffsetPos
				while(m_playBackFile.getFilePointer() < m_refreshFrameOffsetPos) {
					if (frameLength <=0) {
							frameHeader = new byte[PACKET_FRAME_HEADER_LENGTH];
							m_playBackFile.readFully(frameHeader);
							frameLength = getInt(frameHeader, 0);
							frameLength -= PACKET_FRAME_HEADER_LENGTH;
					}						
					// The type byte sits at a different place per platform, at bytes 4, 5, 8 and 5
					// for platforms 3, 1, 2 and 4; it is peeked at and the pointer set back so the
					// whole header is read below.
					int packetType = 1;
					long currentFilePointer = m_playBackFile.getFilePointer();
					//Determine the packet type in the frame
					if  (m_platformId == 3) {
							byte[] headerBytes = new byte[5];
							m_playBackFile.readFully(headerBytes);
							packetType = headerBytes[4] & 0xff;
							m_playBackFile.seek(currentFilePointer);
							m_videoPacketHeaderLength = getRVASHeaderPacketLength(packetType);
					} else  if (m_platformId == 1) {
							byte[] headerBytes = new byte[6];
							m_playBackFile.readFully(headerBytes);
							packetType = headerBytes[5] & 0xff;
							m_playBackFile.seek(currentFilePointer);
							m_videoPacketHeaderLength = DVC_PACKET_HEADER_LENGTH;
					} else  if (m_platformId == 2) {
							byte[] headerBytes = new byte[9];
							m_playBackFile.readFully(headerBytes);
							packetType = headerBytes[8] & 0xff;
							m_playBackFile.seek(currentFilePointer);
							m_videoPacketHeaderLength = ASPEED_PACKET_HEADER_LENGTH;
					}	else  if (m_platformId == 4) {
							byte[] headerBytes = new byte[6];
							m_playBackFile.readFully(headerBytes);
							packetType = headerBytes[5] & 0xff;
							m_playBackFile.seek(currentFilePointer);
							m_videoPacketHeaderLength = getPilot2HeaderPacketLength(packetType);
					}
					byte[] payload1 = new byte[m_videoPacketHeaderLength];
					m_playBackFile.readFully(payload1);
					int packetLength =0;
					
					// Platform 3 packets carry their own length, so one frame can hold several;
					// the other platforms take the length from the frame header, one packet per
					// frame.
					if  (m_platformId ==  3) {
						packetLength = getInt(payload1, 0);
					} else{
						packetLength = getInt(frameHeader, 0);	
						packetLength = packetLength - PACKET_FRAME_HEADER_LENGTH;
					}	
					frameLength = frameLength - packetLength;		
					if (packetLength >0)
					{
						byte[] playbackData = new byte[frameHeader.length + payload1.length];
						System.arraycopy(frameHeader, 0, playbackData, 0, frameHeader.length);
						System.arraycopy(payload1, 0, playbackData, frameHeader.length, payload1.length);
						long packetLength1 = (packetLength - m_videoPacketHeaderLength);
						long offSet = m_playBackFile.getFilePointer();
						// Only the headers are needed to get the time, so the payload is skipped
						// by seeking past it.
						m_playBackFile.seek(offSet + packetLength1);
						m_firstFrameTimeStamp = getFirstFrameTimeOffset();
						packetTime = getInt(playbackData,8);
						// Header start plus packet time minus first frame time; example header
						// start 100000, first frame time 5000 and packet time 7500 give 102500.
						packetTimestamp = m_headerStartTime + (int)(packetTime - m_firstFrameTimeStamp);
						long calculateDifference = 0;
						if(prevPacketTimestamp > 0) {
							calculateDifference =  packetTimestamp - prevPacketTimestamp;
							currentTimeDelay += calculateDifference;
						}
							// Example: the running time starts at 10000 and the request is 10700;
							// packets at +0, +300, +600 and +900 bring it to 10000, 10300, 10600
							// and 10900. The last passes 10700, so the +600 packet is stored and
							// the leftover is 10700 - (10900 - 300) = 100.
							if(currentTimeDelay > reqPacketTimeStamp) {
								//Packet timestamp is found
								Trace.logInfo(TRACE_CONTEXT, "Identified packet reqTimeStamp::"+reqPacketTimeStamp+" timeDelay::"+currentTimeDelay+" prevPacketTimestamp::"+prevPacketTimestamp);
								m_userrequestPacketTimestamp = prevPacketTimestamp;
								m_sliderTimeDifference = reqPacketTimeStamp -(currentTimeDelay-calculateDifference);
								Trace.logInfo(TRACE_CONTEXT, "m_sliderTimeDifference::"+m_sliderTimeDifference);
								closePlaybackFile();
								return;
							}
						prevPacketTimestamp = packetTimestamp;
					}	
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Seeks continuous playback to a time counted from the start of chunk 0. It pauses, closes the
	 * file, resets timing, asks the recorder for the chunk holding that time and stores the gap
	 * from the chunk start to the target for the thread to run through. bForward starts at step 1.
	 */
	public void showTimeFrame(long timeStamp,boolean bPause,boolean bForward) {
		bBreakWaitLoop = true;
		Trace.logInfo(TRACE_CONTEXT, "showTimeFrame..:time:"+timeStamp);
    	pausePlaybackSession(false,false);
    	closePlaybackFile();
    	contRefFrameIndex = currentContRefFrameIndex;
    	m_playTime = 0;
    	m_firstPacketTime = -1;
    	m_lastPacketTime = -1;
    	m_firstFrameTimeStamp = -1;
    	m_prevPacketTime = -1;
    	m_bBufferDataAvailable = true;
    	m_playTimeDifference = 0;
    	m_contPlaybackFilePointer = -1;
    	if(bForward) {
    		m_xFactor = 1;
    		m_playForward = true;
    	} else {
	    	m_xFactor = 0;
	    	m_playForward = false;
    	}
		long startTime,chunkTime=0;
		m_contFirstChunkStartTime = m_recorderSession.getChunkStartTime(0);
		long currentTime = m_contFirstChunkStartTime + timeStamp;
		//Fetch chunk Index in which this time available
		int chunkIndex = m_recorderSession.getChunkIndex(currentTime);
		startTime = m_recorderSession.getChunkStartTime(chunkIndex);
		m_headerStartTime = m_contFirstChunkStartTime;
		chunkTime = startTime;
		Trace.logInfo(TRACE_CONTEXT, "showTimeFrame:chunkIndex::"+chunkIndex+" startTime::"+Format.getFormattedDate(startTime, "MM-dd-yyyy:hh:mm:ss aa")
					+"chunkStartTime::"+Format.getFormattedDate(chunkTime, "MM-dd-yyyy:hh:mm:ss aa"));
		if(currentTime > chunkTime) {
			// Example: chunk 0 starts at S, the time is 90000 and the recorder places S + 90000 in
			// chunk 1 starting at S + 60000; the gap is 30000, the index becomes 0 so chunk 1
			// opens next, and the base start time becomes S + 60000.
			m_playTimeDifference = currentTime - chunkTime;
		}
		
		Trace.logInfo(TRACE_CONTEXT,"showTimeFrame::m_playTimeDifference::"+m_playTimeDifference+" chunkIndex::"+chunkIndex);
		m_currentChunkIndex = chunkIndex - 1;
		m_contPackHeaderStartTime = m_headerStartTime;
		Trace.logInfo(TRACE_CONTEXT, "showTimeFrame::m_headerStartTime::"+Format.getFormattedDate(m_headerStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
		long timeStampAvailable = startTime - m_contFirstChunkStartTime;
		m_contPackHeaderStartTime += timeStampAvailable;
		Trace.logInfo(TRACE_CONTEXT, "showTimeFrame::m_contPackHeaderStartTime::"+Format.getFormattedDate(m_contPackHeaderStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
		Trace.logInfo(TRACE_CONTEXT, "showTimeFrame::Start time::"+Format.getFormattedDate(startTime, "MM-dd-yyyy:hh:mm:ss aa")
					+" bufferStartTime::"+Format.getFormattedDate(m_contFirstChunkStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
		if(m_avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.LIVE) {
			fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK,1);
		}
		if(m_playTimeDifference > 0) {
			bPlayTimeDifference = true;
			//Disable progress bar until it reaches the target frame index
			fireOnDVRUpdateUI(false);
		}
		if(m_playForward)
			fireOnDVRPlaybackSpeedChanged(10);
		else
			//Pause playback
        	if(!bPause)
        		fireOnDVRPlaybackSpeedChanged(0);
        fireOnDVRFrameAndTimeUpdate(m_contFirstChunkStartTime,startTime,m_contChunkRecordedTime,0,0);
        resumePlaybackSession();
	}
	
	public String getCurrentContPlaybackFileName(int currentIndex) {
		String fileName =null;
		Trace.logInfo(TRACE_CONTEXT, "getCurrentContPlaybackFileName::index::"+currentIndex+" m_currentFileName::"+m_currentFileName);
		if(m_currentFileName == null) {
			if(currentIndex >=0 && (m_contPlaybackFileList != null) && m_contPlaybackFileList.size() > currentIndex)
				fileName = (String)m_contPlaybackFileList.get(currentIndex);
		} else
			fileName = m_currentFileName;
		return fileName;
	}
	
	public int getCurrentContChunkIndex() {
		return m_currentChunkIndex;
	}
	
	/**
	 * Return true on success, false on failure
	 * @return
	 */
	public boolean playBackToPrevFileRefFrame() {
		// Same as moveBackToPrevFileRefFrame without the pause afterwards.
		int count =1;
		Trace.logInfo(TRACE_CONTEXT, "playBackToPrevFileRefFrame::m_fileCurrentRefreshFrameIndex::"+m_fileCurrentRefreshFrameIndex);
		return moveBackToPrevFileRefFrame(false);
	}
	
	/**
	 * Return true on success, false on failure
	 * @return
	 */
	public boolean moveBackToPrevFileRefFrame(boolean bPause) {
		// Steps persistent playback back. At index 1 or below it restarts from the beginning.
		// Otherwise it gets an earlier refresh frame index from the file index, steps back one
		// more if that offset is not before the index region, seeks there and resumes. With bPause
		// it plays 500 ms and pauses; if the index has changed by then, it is set back to the
		// value before any extra step and the file is sought back to the refresh frame played.
		int count =1;
		boolean bSuccess = false;
		bPlayTimeDifference = false;
		m_userrequestPacketTimestamp = 0;
		m_sliderTimeDifference = 0;
		m_userrequestPacketOffsetTime = 0;
		
		// An index at or past the refresh frame count, as after end of file, is clamped to the
		// count.
		if( m_fileCurrentRefreshFrameIndex > 0 && m_fileCurrentRefreshFrameIndex >=m_fileRefreshFrameCount)
			m_fileCurrentRefreshFrameIndex = m_fileRefreshFrameCount;
		Trace.logInfo(TRACE_CONTEXT, "moveBackToPrevFileRefFrame::m_fileCurrentRefreshFrameIndex::"+m_fileCurrentRefreshFrameIndex+" m_fileRefreshFrameCount::"+m_fileRefreshFrameCount);
		if(m_fileCurrentRefreshFrameIndex <=1) {
			//Move to begin
			bSuccess = moveToBegin(m_PeristentFileName,bPause);
			if(bSuccess && !bPause)
				resumePlaybackSession();
		} else if(readFileHeaderInformation()) {
			try {
			 bSuccess = true;
			 m_playForward = true;
			 m_xFactor = 0;
				long totalTime = m_FileHeader.getTotalTime();
				long totalFrames = m_FileHeader.getTotalNoOfFrames();
				long startFrameOrgTime = 0;
				long timerStartTime =0;
				long offset =0;
				long frameCountIndex = -1;
				//Get previous 30 second frame index position
				Trace.logInfo(TRACE_CONTEXT, "moveBackToPrevFileRefFrame::m_fileCurrentRefreshFrameIndex::"+m_fileCurrentRefreshFrameIndex);
				m_fileCurrentRefreshFrameIndex = m_fileRefreshFrameIndex.getPrevious30SecondIndexId(m_fileCurrentRefreshFrameIndex);
				int tempRefreshFrameIndex = m_fileCurrentRefreshFrameIndex;
				Trace.logInfo(TRACE_CONTEXT, "moveBackToPrevFileRefFrame..Pre::m_fileCurrentRefreshFrameIndex::"+m_fileCurrentRefreshFrameIndex);
				offset = m_fileRefreshFrameIndex.getRefreshFrameOffsetPos(m_fileCurrentRefreshFrameIndex);
				Trace.logInfo(TRACE_CONTEXT, "moveBackToPrevFileRefFrame::m_fileCurrentRefreshFrameIndex::"+m_fileCurrentRefreshFrameIndex+" offsetPos::"+offset+" m_refreshFrameOffsetPos::"+m_refreshFrameOffsetPos);
				//Check current offset position is equal to m_refreshFrameOffsetPos
				if(offset >= m_refreshFrameOffsetPos) {
					Trace.logInfo(TRACE_CONTEXT, "moveBackToPrevFileRefFrame::offsetPos::"+offset+"m_refreshFrameOffsetPos::"+m_refreshFrameOffsetPos);
					m_fileCurrentRefreshFrameIndex = m_fileCurrentRefreshFrameIndex - 1;
					offset = m_fileRefreshFrameIndex.getRefreshFrameOffsetPos(m_fileCurrentRefreshFrameIndex);
				}
				long tempOffset = offset;
				startFrameOrgTime = m_fileRefreshFrameIndex.getRefrenceFrameStartTimeForChunkId(m_fileCurrentRefreshFrameIndex);
				Trace.logInfo(TRACE_CONTEXT, "moveBackToPrevFileRefFrame::offsetPos::"+offset+" startFrameOrgTime::"+startFrameOrgTime);
				if(startFrameOrgTime == 0) {
					timerStartTime = m_headerStartTime;
				} else  {
					timerStartTime = startFrameOrgTime + m_headerStartTime;
				}
				Trace.logInfo(TRACE_CONTEXT, "moveBackToPrevFileRefFrame::seek offsetPos::"+offset);
				m_playBackFile.seek(offset);
				m_fileCurrentOffsetPos = m_playBackFile.getFilePointer();
				Trace.logInfo(TRACE_CONTEXT, "moveBackToPrevFileRefFrame::m_fileCurrentOffsetPos::"+m_fileCurrentOffsetPos+" startFrameOrgTime::"+Format.getFormattedDate(timerStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
				//Set m_fileNextOffsetPos
				m_fileNextOffsetPos = m_fileRefreshFrameIndex.getRefreshFrameOffsetPos(m_fileCurrentRefreshFrameIndex+1);
				offset = m_fileNextOffsetPos;
				bBreakWaitLoop = true;
				fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK,1);
				if(!bPause)
					fireOnDVRPlaybackSpeedChanged(0);
				fireOnDVRFrameAndTimeUpdate(m_headerStartTime,timerStartTime,totalTime,0,totalFrames);
				resumePlaybackSession();
				Trace.logInfo(TRACE_CONTEXT,"moveBackToPrevFileRefFrame::bPause::"+bPause);
				if(bPause) {
					Trace.logInfo(TRACE_CONTEXT,"moveBackToPrevFileRefFrame::sleep::");
					Thread.sleep(500);
					pausePlaybackSession(true,true);
					//Undo back frame index postion
					if(tempRefreshFrameIndex != m_fileCurrentRefreshFrameIndex) {
						m_fileCurrentRefreshFrameIndex = tempRefreshFrameIndex;
						m_playBackFile.seek(tempOffset);
						m_fileNextOffsetPos = offset;
					}
					Trace.logInfo(TRACE_CONTEXT, "moveBackToPrevFileRefFrame::m_fileCurrentRefreshFrameIndex::"+m_fileCurrentRefreshFrameIndex);
				}
			}catch(Exception e) {
				bSuccess = false;
				Trace.logError(TRACE_CONTEXT, "moveBackToPrevFileRefFrame::Exception::"+e.toString(), e);
			}
		}
		return bSuccess;
	}
	/**
	 * Return true on success, false on failure
	 * @param recordingFileName
	 * @return
	 */
	public boolean moveToBegin(String recordingFileName,boolean bPause) {
		// Reads the header again, which leaves the pointer just after it, and announces the start
		// position. With bPause it resumes, waits 500 ms and pauses again; otherwise the caller
		// resumes playback.
		bBreakWaitLoop = true;
		m_PeristentFileName = recordingFileName;
		m_xFactor= 0;
		m_fileCurrentRefreshFrameIndex = 0;
		bPlayTimeDifference = false;
		m_userrequestPacketTimestamp = 0;
		m_sliderTimeDifference = 0;
		m_userrequestPacketOffsetTime = 0;
		boolean bSuccess = readFileHeaderInformation();
		if(bSuccess) {
			long totalTime = m_FileHeader.getTotalTime();
			long totalFrames = m_FileHeader.getTotalNoOfFrames();
			Trace.logInfo(TRACE_CONTEXT, "moveToBegin ::m_headerStartTime::"+Format.getFormattedDate(m_headerStartTime));
			long timerStartTime = m_headerStartTime;
			if(!bPause)
				fireOnDVRPlaybackSpeedChanged(0);
			fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK,1);
			fireOnDVRFrameAndTimeUpdate(m_headerStartTime,timerStartTime,totalTime,0,totalFrames);
			if(bPause) {
				resumePlaybackSession();
				try {
					Trace.logInfo(TRACE_CONTEXT, "moveToBegin::sleep::");
					Thread.sleep(500);	
				} catch(Exception e) {
					
				}
				//Pause playback so that next time player can play data
				pausePlaybackSession(true,true);
			}
		}
		return bSuccess;
	}
	/**
	 * Return true on success and false on failure
	 * @param recordingFileName
	 * @return
	 */
	public boolean playDataFromFile(String recordingFileName) {
		// false when the header could not be read or was not accepted.
		bBreakWaitLoop = true;
		m_PeristentFileName = recordingFileName;
		m_xFactor= 0;
		boolean bSuccess = moveToBegin(m_PeristentFileName,false);
		if(bSuccess) {
			resumePlaybackSession();
			if(bExportSession)
				Trace.logInfo(TRACE_CONTEXT, "Export Started..");
		}
		return bSuccess;
	}
	
	/**
	 * Opens the recording and checks the header: tag KVMDVR or KVMCAP in any case, platform 1 to
	 * 4, total time positive. It reads every byte from the index offset to the end into the
	 * refresh frame index and seeks back to byte 48, where packets start. It first pauses the
	 * thread, sets the interrupt flag and resets frame and timing fields, so callers must later
	 * clear the flag through fireOnDVRPlaybackModeChanged.
	 */
	private synchronized boolean readFileHeaderInformation() {
		boolean bSuccess = true;
		Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::");
		try {
			//Check recording file is set or not
			if(m_PeristentFileName == null) {
				Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::File is NULL");
				return false;
			}
			bInterruptCurrentProcess = true;
			//Pause playback session
            pausePlaybackSession(false,false);
            bForwardEnd = false;
			m_bBufferDataAvailable = true;
			//Close any open playback file
            closePlaybackFile();
			lastRefreshFrameCount = 0;
			lastRefreshFrameTotalCount=0;
			frameLength=0;
			m_firstPacketTime = -1;
			m_headerStartTime = -1;
			m_lastPacketTime=-1;
			m_playTimeDifference = 0;
			Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::Reading File header information...");
			File srcFile = new File(m_PeristentFileName);
			m_playBackFile = new RandomAccessFile(m_PeristentFileName, "r");//open the file in read-only mode
			m_playBackFileSize = srcFile.length();
			byte[] headerBytes = new byte[FILE_HEADER_RECORD_SIZE];
			m_playBackFile.readFully(headerBytes);
			m_FileHeader = new DVRFileHeader();
			m_FileHeader.setData(headerBytes);
			String tagHeader = m_FileHeader.getTag();
			if(tagHeader == null) {
				Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::Not an expected header...");
				return false;
			} else if (!(tagHeader.equalsIgnoreCase("KVMDVR") || tagHeader.equalsIgnoreCase("KVMCAP"))) {
				Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::Not an expected header::tagHeader:"+tagHeader);
				return false;
			}
			Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation:: tagHeader::"+tagHeader);
			boolean bValidPlatformId = false;
			if(m_FileHeader.getPlatform() > 0 && m_FileHeader.getPlatform() < 5)
				bValidPlatformId = true;
			if(!bValidPlatformId)   {
				Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::Not a valid platform ID::"+m_FileHeader.getPlatform());
				return false;
			}	
			if(m_FileHeader.getTotalTime() <=0) {
				Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::Not valid recording time::"+m_FileHeader.getTotalTime());
				return false;
			}
			setPlatformId(m_FileHeader.getPlatform());
			m_headerStartTime = m_FileHeader.getStartTime();
			Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation:m_headerStartTime::"+Format.getFormattedDate(m_headerStartTime, "MM-dd-yyyy:hh:mm:ss aa")+"  Platform::"+m_FileHeader.getPlatform());
			Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::Recording total time::"+m_FileHeader.getTotalTime()+"Total No.of Frames::"+m_FileHeader.getTotalNoOfFrames());
			long savedOffsetPos = m_playBackFile.getFilePointer();
			m_refreshFrameOffsetPos = m_FileHeader.getRefFrameIndexOffset();
			Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::srcFileSize::"+m_playBackFileSize+"Platform::"+m_platformId+" m_refreshFrameOffsetPos::"+m_refreshFrameOffsetPos+"At 0x"+Long.toHexString(m_refreshFrameOffsetPos));
			long firstRefreshEntryPos = m_refreshFrameOffsetPos + 18;
			Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation:firstrefresEntryPos::"+firstRefreshEntryPos+" At 0x"+Long.toHexString(firstRefreshEntryPos));
			long totalFrames = m_FileHeader.getTotalNoOfFrames();
			// The index fills the rest of the file; example a 500000-byte file with the index at
			// 480000 gives 20000 bytes. A zero or negative size, or an offset of 0 or less, fails
			// the read.
			int indexSize = (int) (m_playBackFileSize - m_refreshFrameOffsetPos);
			Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::m_refreshFrameOffsetPos::"+m_refreshFrameOffsetPos+" indexSize::"+indexSize+" totalFrames::"+totalFrames);
			if(indexSize <= 0 || m_refreshFrameOffsetPos <= 0) {
				bSuccess = false;
				Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::Refrence frame offset position is not correct");
			} else {
				byte[ ] refFrameIndexBytes = new byte[indexSize];
				m_playBackFile.seek(m_refreshFrameOffsetPos);
				m_playBackFile.readFully(refFrameIndexBytes);
				m_fileRefreshFrameIndex = new RefreshFrameIndex();
				m_fileRefreshFrameIndex.setData(refFrameIndexBytes);
				m_fileRefreshFrameCount = m_fileRefreshFrameIndex.getNoOfRefreshFrames();
				Trace.logInfo(TRACE_CONTEXT, "readFileHeaderInformation::m_fileRefreshFrameCount::"+m_fileRefreshFrameCount);
				m_playBackFile.seek(savedOffsetPos);
				Trace.logInfo(TRACE_CONTEXT, "read File Header Information completed..");
			}
		}catch(Exception e) {
			Trace.logError(TRACE_CONTEXT, "readFileHeaderInformation Exception::"+e.getMessage(), e);
			bSuccess = false;
		}
		return bSuccess;
	}
	/**
	 * Reads the next packet from the recording, or returns null on interrupt, at the index region,
	 * on a bad length or an error. Along the way it keeps the refresh frame index in step with the
	 * file position, drops a leftover speed step once forwarding is off, and stamps each packet
	 * with the header start time and its offset from the first frame.
	 */
	private VideoPacket readNextPacketFromFile() {
        VideoPacket dvrPacket = null;
        int packetLength=0;
        int packetType = -1; 
        bPersReadFileException = false;
        m_readPacketInProgress = true;
		try {
			//Find current filepointer offset with min position of m_refreshFrameOffsetPos
			if ((m_fileCurrentRefreshFrameIndex < m_fileRefreshFrameIndex.getNoOfRefreshFrames()-1) && !bInterruptCurrentProcess) {
				bNotExpectedIndex = false;
				if(m_fileCurrentRefreshFrameIndex < -1) {
					//Unidentified currentIndex value
					Trace.logInfo(TRACE_CONTEXT, "readNextPacketFromFile::set currentIndex to -1");
					m_fileCurrentRefreshFrameIndex = -1;
				}
				long nextOffsetPos = m_fileRefreshFrameIndex.getRefreshFrameOffsetPos(m_fileCurrentRefreshFrameIndex+1);
				if (m_playBackFile.getFilePointer() >= nextOffsetPos && m_playBackFile.getFilePointer() != m_refreshFrameOffsetPos && !bInterruptCurrentProcess && m_fileCurrentRefreshFrameIndex < m_fileRefreshFrameCount) {
					//move to next frame index
					m_fileCurrentRefreshFrameIndex++;
					bNotExpectedIndex = false;
					if(m_playBackFile.getFilePointer() != nextOffsetPos) {
						Trace.logInfo(TRACE_CONTEXT, "Not an expected offset position in refresh frame entry::m_refreshFrameOffsetPos::"+m_refreshFrameOffsetPos);
						//Not an expected position 
						Trace.logInfo(TRACE_CONTEXT, "...readNextPacketFromFile::m_fileCurrentRefreshFrameIndex:"+m_fileCurrentRefreshFrameIndex+" offsetPos::"+nextOffsetPos+" m_playBackFile.getFilePointer()::"+m_playBackFile.getFilePointer());
						bNotExpectedIndex = true;
					}
				}
			}
			// When forwarding is off but a speed step remains, the step is cleared and listeners
			// hear speed 0.
			if(!m_playForward && !bInterruptCurrentProcess) {
				if(m_xFactor > 0) {
					m_xFactor = 0;
					fireOnDVRPlaybackSpeedChanged(0);
				}
			}
			if (m_playBackFile.getFilePointer() != m_refreshFrameOffsetPos && !bInterruptCurrentProcess) {
				
				// A new frame header is read only when the previous frame is used up. Example
				// platform 3 frame length 1012: frameLength becomes 1000, packets of 400 and 600
				// leave 600 and then 0, and the next call reads a new header.
				if (frameLength <=0) {
					frameHeader = new byte[PACKET_FRAME_HEADER_LENGTH];
					m_playBackFile.readFully(frameHeader);
					frameLength = getInt(frameHeader, 0);
					frameLength -= PACKET_FRAME_HEADER_LENGTH;
				}
				// The type byte is peeked at per platform and the pointer set back, so the whole
				// packet header of the length chosen is read next.
				long currentFilePointer = m_playBackFile.getFilePointer();
				if  (m_platformId == 3) {
					byte[] headerBytes = new byte[5];
					m_playBackFile.readFully(headerBytes);
					packetType = headerBytes[4] & 0xff;
					m_playBackFile.seek(currentFilePointer);
					m_videoPacketHeaderLength = getRVASHeaderPacketLength(packetType);
				} else  if (m_platformId == 1) {
					byte[] headerBytes = new byte[6];
					m_playBackFile.readFully(headerBytes);
					packetType = headerBytes[5] & 0xff;
					m_playBackFile.seek(currentFilePointer);
					m_videoPacketHeaderLength = DVC_PACKET_HEADER_LENGTH;
				} else  if (m_platformId == 2) {
					byte[] headerBytes = new byte[9];
					m_playBackFile.readFully(headerBytes);
					packetType = headerBytes[8] & 0xff;
					m_playBackFile.seek(currentFilePointer);
					m_videoPacketHeaderLength = ASPEED_PACKET_HEADER_LENGTH;
				}	else  if (m_platformId == 4) {
					byte[] headerBytes = new byte[6];
					m_playBackFile.readFully(headerBytes);
					packetType = headerBytes[5] & 0xff;
					m_playBackFile.seek(currentFilePointer);
					m_videoPacketHeaderLength = getPilot2HeaderPacketLength(packetType);
				}
				byte[] dvcHeader = new byte[m_videoPacketHeaderLength];
				m_playBackFile.readFully(dvcHeader);
				// Platform 3 takes the packet length from the packet header; the others take the
				// frame length less its 12 header bytes, so frameLength reaches 0 after one
				// packet.
				if  (m_platformId ==  3) {
					packetLength = getInt(dvcHeader, 0);
				} else{
					packetLength = getInt(frameHeader, 0);
					packetLength = packetLength - PACKET_FRAME_HEADER_LENGTH;
				}	
				frameLength = frameLength - packetLength;
				// A length of 0 or less yields no packet; under interrupt the read also yields
				// none.
				if(m_playBackFile == null || packetLength <= 0 ||  bInterruptCurrentProcess) {
					if((m_playBackFile == null)) {
						dvrPacket = null;
						Trace.logInfo(TRACE_CONTEXT, "readNextRecordedPacket: m_playBackFile is Null");
					} else if(bInterruptCurrentProcess) {
						Trace.logInfo(TRACE_CONTEXT, "readNextRecordedPacket: interrupted with other process");
						dvrPacket = null;
					} else {
						Trace.logInfo(TRACE_CONTEXT, "readNextRecordedPacket: Packet length is negative::packetLength:"+packetLength);
					}	
				
				} else {
					// The packet receives the frame header and packet header joined into one
					// array, plus the payload, whose size newPayloadBuffer checks against the
					// bytes left in the file.
					byte[] playbackData = new byte[frameHeader.length + dvcHeader.length];
					System.arraycopy(frameHeader, 0, playbackData, 0, frameHeader.length);
					System.arraycopy(dvcHeader, 0, playbackData, frameHeader.length, dvcHeader.length);
					byte[] payload = newPayloadBuffer(m_playBackFile, packetLength - m_videoPacketHeaderLength);
					m_playBackFile.readFully(payload);
					// Type 0xFF builds a stopped packet, 0x88 and 0x89 palette and font table
					// messages on platforms 3 and 4, and other types the platform's video packet;
					// on platform 4, types other than 0, 1, 0x88, 0x89 and 0xFF give no packet.
					if  (m_platformId ==  3) {
						if(packetType == 0xFF ) {
							dvrPacket =  new VideoStoppedDVRPacket();
							((VideoStoppedDVRPacket)dvrPacket).setData(playbackData,payload);
						}  else if ((packetType ==  0x89)) {
							dvrPacket =  new FontTableDVRMessage();
							((FontTableDVRMessage)dvrPacket).setData(playbackData,payload);
						}  else if ((packetType ==  0x88)) {
							dvrPacket =  new ColorPaletteDVRMessage();
							((ColorPaletteDVRMessage)dvrPacket).setData(playbackData,payload);
						} else {
							dvrPacket =  (RLEDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(RLEDVRPacket.class);
							((RLEDVRPacket)dvrPacket).setData(playbackData,payload);
						}	
					} else  if (m_platformId == 4) {
						if(packetType == 0 ) {
							dvrPacket =  (DvcDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(DvcDVRPacket.class);
							((DvcDVRPacket)dvrPacket).setData(playbackData,payload);
						} else if (packetType == 1)  {
							dvrPacket =  (TextModeDVRVideoMessage)m_avspSession.getVideoDecoderSession().newVideoPacket(TextModeDVRVideoMessage.class);
							((TextModeDVRVideoMessage)dvrPacket).setData(playbackData,payload);
						} else if(packetType == 0xFF ) {
							dvrPacket =  (DVCVideoStoppedDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(DVCVideoStoppedDVRPacket.class);
							((DVCVideoStoppedDVRPacket)dvrPacket).setData(playbackData,payload);
						}  else if ((packetType ==  0x89)) {
							dvrPacket =  (FontTableTextDVRMessage)m_avspSession.getVideoDecoderSession().newVideoPacket(FontTableTextDVRMessage.class);
							((FontTableTextDVRMessage)dvrPacket).setData(playbackData,payload);
						}  else if ((packetType ==  0x88)) {
							dvrPacket =  (ColorPaletteTextDVRMessage)m_avspSession.getVideoDecoderSession().newVideoPacket(ColorPaletteTextDVRMessage.class);
							((ColorPaletteTextDVRMessage)dvrPacket).setData(playbackData,payload);
						}
					} else  if (m_platformId == 1) {
						if(packetType == 0xFF ) {
							dvrPacket =  (DVCVideoStoppedDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(DVCVideoStoppedDVRPacket.class);
							((DVCVideoStoppedDVRPacket)dvrPacket).setData(playbackData,payload);
						}  else {
							dvrPacket =  (DvcDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(DvcDVRPacket.class);
							((DvcDVRPacket)dvrPacket).setData(playbackData,payload);
						}
					} else  if (m_platformId == 2) {
						if(packetType == 0xFF ) {
							dvrPacket =  (AspeedVideoStoppedDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(AspeedVideoStoppedDVRPacket.class);
							((AspeedVideoStoppedDVRPacket)dvrPacket).setData(playbackData,payload);
						}  else {
							dvrPacket =  (AspeedDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(AspeedDVRPacket.class);
							((AspeedDVRPacket)dvrPacket).setData(playbackData,payload);
						}
					}
					// The first frame time is read again for each packet; example packet time 7500
					// and first frame time 5000 give an offset of 2500.
					m_firstFrameTimeStamp = getFirstFrameTimeOffset();
					int packetTime = getInt(playbackData,8);
					int timeoffset = (int)(packetTime - m_firstFrameTimeStamp);
					if(dvrPacket != null) {
					  ((DVRPacket)dvrPacket).setHeaderStartTime(m_headerStartTime);
					  ((DVRPacket)dvrPacket).setMs_offset(timeoffset);
					}
				}
			} else {
				if(bInterruptCurrentProcess) {
					dvrPacket = null;
					Trace.logInfo(TRACE_CONTEXT, "readNextRecordedPacket::interrupted with other process");
				} else if (m_playBackFile.getFilePointer() == m_refreshFrameOffsetPos) {
					//Reached end of file
					m_fileCurrentRefreshFrameIndex = m_fileRefreshFrameIndex.getNoOfRefreshFrames();
					// The pointer equals the index offset only after the last packet, so the index
					// is set past the last entry and status 4 tells the thread loop the file is
					// done.
					Trace.logInfo(TRACE_CONTEXT, "End of file reached");
					persPlaybackCurrentStatus = 4;
				} else
					Trace.logInfo(TRACE_CONTEXT, "readNextPacketFromFile: Not expected length::");
			} 
			if(dvrPacket == null) {
				Trace.logInfo(TRACE_CONTEXT, "Return NULL packet");
			}
		} catch (Exception e) {
			// On an error the index is capped at the refresh frame count, and
			// bPersReadFileException tells the thread to pause instead of treating the null as the
			// end.
			if(m_fileCurrentRefreshFrameIndex > m_fileRefreshFrameIndex.getNoOfRefreshFrames()) {
				m_fileCurrentRefreshFrameIndex = m_fileRefreshFrameIndex.getNoOfRefreshFrames();	
			}
			dvrPacket = null;
			Trace.logInfo(TRACE_CONTEXT,"packetLength ::"+packetLength+" m_videoPacketHeaderLength::"+m_videoPacketHeaderLength
											+" m_fileCurrentRefreshFrameIndex::"+m_fileCurrentRefreshFrameIndex);
			Trace.logError(TRACE_CONTEXT, "readNextPacketFromFile Exception::"+e.getMessage(), e);
			bPersReadFileException = true;
			return dvrPacket;
		} catch(OutOfMemoryError e) {
			dvrPacket = null;
			Trace.logInfo(TRACE_CONTEXT,"packetLength ::"+packetLength+" m_videoPacketHeaderLength::"+m_videoPacketHeaderLength);
			Trace.logError(TRACE_CONTEXT, "readNextPacketFromFile OutofMemoryException::"+e.getMessage(), e);
		} finally {
			m_readPacketInProgress = false;
		}
		return dvrPacket;
	}
	
	/**
	 * Returns the packet time of the very first frame, or 0 if it cannot be read. In persistent
	 * mode it reads offset 56 of the open recording, the 48-byte file header plus the 8 bytes
	 * before the time field of the first frame header, and restores the pointer. In continuous
	 * mode it opens the first chunk in the list and reads the same field at byte 8.
	 */
	private long getFirstFrameTimeOffset() {
		long frameTime = 0;
		try {
			if(m_avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK) {
				long savedFilePointer = m_playBackFile.getFilePointer();
				m_playBackFile.seek(56);
				byte bData[] = new byte[4];
				m_playBackFile.readFully(bData);
				frameTime = getInt(bData, 0);
				m_playBackFile.seek(savedFilePointer);
			} else if(m_contPlaybackFileList != null && m_contPlaybackFileList.size() > 0) {
				RandomAccessFile randomAccessFile= new RandomAccessFile((String)m_contPlaybackFileList.get(0), "r");
				byte bData[] = new byte[12];
				randomAccessFile.readFully(bData);
				frameTime = getInt(bData, 8);
				randomAccessFile.close();
			}
		} catch(Exception ex) {
			Trace.logError(TRACE_CONTEXT, "getFirstFrameTimeOffset Exception::"+ex.getMessage(), ex);
		}
		return frameTime;
	}
	
	/**
	 * Returns the wait before this packet: the gap between its absolute time and the previous
	 * packet's, or 0 for the first packet after m_firstPacketTime is reset to -1; example packets
	 * at 1000 and 1400 give 400. It also tells listeners when a packet reports a decoder type
	 * other than the last, ignoring -1.
	 */
	private long getDelayTime(DVRPacket DVRPacket) {
        long delayTime = 0;
        //set Decoder based on decoder detection order
        if(DVRPacket != null) {
        	if(DVRPacket.getDecoderType() != -1 && DVRPacket.getDecoderType() != m_playerDecoderType) {
        		m_playerDecoderType = DVRPacket.getDecoderType();
        		fireOnDVRDecoderChanged(m_playerDecoderType);
        	}
        	if(m_firstPacketTime == -1) {
        		m_lastPacketTime = DVRPacket.getAbsoluteTime();
        		m_firstPacketTime = DVRPacket.getAbsoluteTime();
        		Trace.logInfo(TRACE_CONTEXT, "m_firstPacketTime::"+Format.getFormattedDate(m_firstPacketTime, "MM-dd-yyyy:hh:mm:ss aa"));
        	} else {
        		delayTime = DVRPacket.getAbsoluteTime() - m_lastPacketTime;
        		m_lastPacketTime = DVRPacket.getAbsoluteTime();
        	}
        }
        return delayTime;
    }	
		
	/**
	 * Builds a packet from chunk data and stamps it with a base start time and an offset from the
	 * first frame time. Type bytes are taken at 16, 17 or 20 of the joined header, which are bytes
	 * 4, 5 and 8 of the packet header after the 12-byte frame header, the same bytes the file
	 * readers peek at.
	 */
	private VideoPacket createPacketForDecoder(byte[] packetHeader,byte[] payLoad) {
		VideoPacket dvrPacket = null;
		if(packetHeader != null && payLoad != null) {
			try {
				int packetType = -1;
				if  (m_platformId ==  3) {
					if(packetHeader.length > 15)
						packetType = packetHeader[16] & 0xff;
					if(packetType == 0xFF ) {
						dvrPacket =  new VideoStoppedDVRPacket();
						((VideoStoppedDVRPacket)dvrPacket).setData(packetHeader,payLoad);
					}  else if ((packetType ==  0x89)) {
						dvrPacket =  new FontTableDVRMessage();
						((FontTableDVRMessage)dvrPacket).setData(packetHeader,payLoad);
					}  else if ((packetType ==  0x88)) {
						dvrPacket =  new ColorPaletteDVRMessage();
						((ColorPaletteDVRMessage)dvrPacket).setData(packetHeader,payLoad);
					} else {
						dvrPacket =  (RLEDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(RLEDVRPacket.class);
						((RLEDVRPacket)dvrPacket).setData(packetHeader,payLoad);
					}
				} else  if (m_platformId == 1) {
					if(packetHeader.length > 16)
						packetType = packetHeader[17] & 0xff;
					if(packetType == 0xFF ) {
						dvrPacket =  (DVCVideoStoppedDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(DVCVideoStoppedDVRPacket.class);
						((DVCVideoStoppedDVRPacket)dvrPacket).setData(packetHeader,payLoad);
					}  else {
						dvrPacket =  (DvcDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(DvcDVRPacket.class);
						((DvcDVRPacket)dvrPacket).setData(packetHeader,payLoad);
					}
				} else  if (m_platformId == 2) {
					if(packetHeader.length > 20)
						packetType = packetHeader[20] & 0xff;
					if(packetType == 0xFF ) {
						dvrPacket =  (AspeedVideoStoppedDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(AspeedVideoStoppedDVRPacket.class);
						((AspeedVideoStoppedDVRPacket)dvrPacket).setData(packetHeader,payLoad);
					}  else {
						dvrPacket =  (AspeedDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(AspeedDVRPacket.class);
						((AspeedDVRPacket)dvrPacket).setData(packetHeader,payLoad);
					}
				} else  if (m_platformId == 4) {
					if(packetHeader.length > 16)
						packetType = packetHeader[17] & 0xff;
					if(packetType == 0 ) {
						dvrPacket =  (DvcDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(DvcDVRPacket.class);
						((DvcDVRPacket)dvrPacket).setData(packetHeader,payLoad);
					} else if (packetType == 1)  {
						dvrPacket =  (TextModeDVRVideoMessage)m_avspSession.getVideoDecoderSession().newVideoPacket(TextModeDVRVideoMessage.class);
						((TextModeDVRVideoMessage)dvrPacket).setData(packetHeader,payLoad);
					} else if(packetType == 0xFF ) {
						dvrPacket =  (DVCVideoStoppedDVRPacket)m_avspSession.getVideoDecoderSession().newVideoPacket(DVCVideoStoppedDVRPacket.class);
						((DVCVideoStoppedDVRPacket)dvrPacket).setData(packetHeader,payLoad);
					} else if ((packetType ==  0x89)) {
						dvrPacket =  (FontTableTextDVRMessage)m_avspSession.getVideoDecoderSession().newVideoPacket(FontTableTextDVRMessage.class);
						((FontTableTextDVRMessage)dvrPacket).setData(packetHeader,payLoad);
					}  else if ((packetType ==  0x88)) {
						dvrPacket =  (ColorPaletteTextDVRMessage)m_avspSession.getVideoDecoderSession().newVideoPacket(ColorPaletteTextDVRMessage.class);
						((ColorPaletteTextDVRMessage)dvrPacket).setData(packetHeader,payLoad);
					}
				}
				if(dvrPacket != null) {
					if(m_firstFrameTimeStamp == -1) {
						m_firstFrameTimeStamp = getFirstFrameTimeOffset();
						Trace.logInfo(TRACE_CONTEXT, " m_firstFrameTimeStamp::"+m_firstFrameTimeStamp);
					}
					long packetTime = getInt(packetHeader,8);
					long startTime = m_contPackHeaderStartTime;
					long packetTimestamp = packetTime;
					// A packet time lower than the previous one moves the base start forward by
					// that previous time, or back to the header start while still in chunk 0 with
					// buffered data. Example base B, previous time 59000, new time 200: the base
					// becomes B + 59000 and the offset is 200 minus the first frame time, clamped
					// at 0.
					if(m_prevPacketTime > -1 && packetTime < m_prevPacketTime) {
						Trace.logInfo(TRACE_CONTEXT, "Updating start time::startTime::"+startTime);
						if(m_bBufferDataAvailable && m_currentChunkIndex == 0) {
							startTime = m_headerStartTime;
							m_contPackHeaderStartTime = m_headerStartTime;
						} else {
							startTime += m_prevPacketTime;
							m_contPackHeaderStartTime += m_prevPacketTime;
						}
						m_prevPacketTime = packetTime;
					} else
						m_prevPacketTime = packetTime;
					int offset = (int)((packetTimestamp - m_firstFrameTimeStamp));
					if(offset < 0)
						offset = 0;
					((DVRPacket)dvrPacket).setHeaderStartTime(startTime);
					((DVRPacket)dvrPacket).setMs_offset(offset);
				}
			}catch(Exception ex) {
				Trace.logError(TRACE_CONTEXT, "createPacketForDecoder Exception::"+ex.getMessage(), ex);
			}
		}
		return dvrPacket;
	}
	
	/**
	 * Opens the chunk at that index and records its name. A missing file pauses playback, syncs
	 * the list with the controller, goes back to chunk 0 if the index is now past the list,
	 * retries by calling itself and resumes; each nested failure raises the retry count, so the
	 * fourth in a row stops recording and shows live video. Returns null when the index is outside
	 * the list or opening fails otherwise.
	 */
	private RandomAccessFile getCurrentContFile(int currentChunkIndex) {
		RandomAccessFile randomAccessFile= null;
		Trace.logInfo(TRACE_CONTEXT, "getCurrentContFile.index::"+currentChunkIndex+
						" m_contPlaybackFileList.size()::"+m_contPlaybackFileList.size());
		if((m_contPlaybackFileList != null) && m_contPlaybackFileList.size() > currentChunkIndex) {
			try {
					String fileName = (String)m_contPlaybackFileList.get(currentChunkIndex);
					m_currentFileName = fileName;
					randomAccessFile= new RandomAccessFile(fileName, "r");
					Trace.logInfo(TRACE_CONTEXT, "getCurrentContFile. m_currentFileName::"+m_currentFileName+"index::"+currentChunkIndex+" Length::"+randomAccessFile.length());
			} catch(FileNotFoundException e) {
				Trace.logInfo(TRACE_CONTEXT, "getCurrentContFile. File not found for current Index::"+currentChunkIndex+" m_contPlaybackFileList.size()::"+m_contPlaybackFileList.size());
				Trace.logInfo(TRACE_CONTEXT, "getCurrentContFile.m_FileRetryCount::"+m_FileRetryCount);
				m_FileRetryCount++;
				 //Pause playback session
				pausePlaybackSession(false,false);
				if(m_FileRetryCount > 3) {
					if(m_recorderSession == null) //To get Chunk time holder
						m_recorderSession = (DVRRecorderSession)m_avspSession.getVideoRecorderSession();
					if(m_recorderSession != null) {
						//Notify recording status as 'Recording stopped'
						m_FileRetryCount = 0;
						m_recorderSession.fireOnDVRRecordingStatus(true, 4);
						m_recorderSession.stopContinuousRecording();//Stop recording
						//Move to live video
						showLiveVideo();
						return null;
					}
				}
				//Sync data between player session and Recorder session
				DVRPlayerSessionController dvrPlayerSession = (DVRPlayerSessionController)((AvspKvmSession)m_avspSession).getVideoPlayerSession();
				if(dvrPlayerSession != null) {
					dvrPlayerSession.syncContinuousData();
					if(m_currentChunkIndex >= m_contPlaybackFileList.size()) {
						//Restart from the first chunk index
						Trace.logInfo(TRACE_CONTEXT,"m_currentChunkIndex::"+m_currentChunkIndex+"  m_contPlaybackFileList.size()::"+m_contPlaybackFileList.size());
						m_currentChunkIndex = 0;
						m_prevPacketTime = -1;
						currentChunkIndex = 0;
					}
				}	
				//Try again to get file from recorder
				randomAccessFile = getCurrentContFile(currentChunkIndex);
				//Resume playback session to read file
				if(isSessionPaused())
				  resumePlaybackSession();
			} catch(Exception e) {
				Trace.logError(TRACE_CONTEXT, "Exception in getCurrentContFile::"+e.toString(), e);
			}
		}
		m_FileRetryCount = 0;
		return randomAccessFile;
	}
	
	/**
	 * Reads one packet from the chunk files. A pointer of -1 or at the end of the open file closes
	 * it and opens the next chunk by incrementing the index; an index outside the list yields
	 * null. Then it seeks to the stored pointer, reads the 12-byte frame header, the packet header
	 * and the payload, builds the packet through createPacketForDecoder and stores the new pointer
	 * for the next call.
	 */
	private VideoPacket readNextPacketFromChunkFileList() {
		VideoPacket dvrPacket = null;
		int packetLength = 0;
		int packetType = -1;
		try {
			if(m_contPlaybackFilePointer == -1 || (m_contPlayBackFile != null && (m_contPlaybackFilePointer == m_contPlayBackFile.length()))) {
				//Fetch new file
				if(m_contPlayBackFile != null && (m_contPlaybackFilePointer == m_contPlayBackFile.length())) {
					//Close current file
					Trace.logInfo(TRACE_CONTEXT, "readNextPacketFromChunkFileList::Closing current file::");
					// -1 marks that a new chunk is needed, which the test below acts on.
					m_contPlaybackFilePointer = -1;
				}
				closePlaybackFile();
				if(!m_playForward) {
					if(m_xFactor > 0) {
						Trace.logInfo(TRACE_CONTEXT, "Change to normal speed..m_currentChunkIndex::"+m_currentChunkIndex);
						m_xFactor = 0;
						m_contFirstChunkStartTime = m_recorderSession.getChunkStartTime(0);
						fireOnDVRPlaybackSpeedChanged(0);
					}
				}
				if(m_contPlaybackFilePointer == -1) {
					m_currentChunkIndex++;
					m_contPlaybackFilePointer = -1;
					Trace.logInfo(TRACE_CONTEXT,"readNextPacketFromChunkFileList:: m_currentChunkIndex::" + m_currentChunkIndex+ "m_contPlaybackFileList::"+m_contPlaybackFileList.size());
					if(m_currentChunkIndex < 0 || m_currentChunkIndex >= m_contPlaybackFileList.size()) {
						Trace.logInfo(TRACE_CONTEXT,"readNextPacketFromChunkFileList::Chunk List data not available::"+m_currentChunkIndex+
							" m_contPlaybackFileList.size()::"+m_contPlaybackFileList.size());
						m_contPlaybackFilePointer = -1;
						m_contPlayBackFile = null;
						return dvrPacket;
					} else
						m_contPlaybackFilePointer++;
					m_contPlayBackFile = getCurrentContFile(m_currentChunkIndex);
					// The pointer stays -1, so the next call moves on to the following index.
					if(m_contPlayBackFile == null) {
						Trace.logInfo(TRACE_CONTEXT,"readNextPacketFromChunkFileList::return NULL");
						m_contPlaybackFilePointer = -1;
						return null;
					}
					Trace.logInfo(TRACE_CONTEXT,"readNextPacketFromChunkFileList:: m_currentChunkIndex::" + m_currentChunkIndex+" File Length::"+m_contPlayBackFile.length());
				}
			}
			if ((m_contPlaybackFilePointer > -1) && m_contPlayBackFile != null  && !bInterruptCurrentProcess){
				frameHeader = new byte[PACKET_FRAME_HEADER_LENGTH];
				m_contPlayBackFile.seek(m_contPlaybackFilePointer);
				m_contPlayBackFile.readFully(frameHeader);
				frameLength = getInt(frameHeader, 0);
				long currentFilePointer = m_contPlayBackFile.getFilePointer();
				// Only platforms 3 and 4 need the type byte to size the header here; platforms 1
				// and 2 use fixed lengths and createPacketForDecoder reads the type afterwards.
				if  (m_platformId ==  3) {
					byte[] headerBytes = new byte[5];
					m_contPlayBackFile.readFully(headerBytes);
					packetType = headerBytes[4] & 0xff;
					m_videoPacketHeaderLength = getRVASHeaderPacketLength(packetType);
				} else if (m_platformId == 1) {
					packetType = 0;
					m_videoPacketHeaderLength = DVC_PACKET_HEADER_LENGTH;
				} 	else  if (m_platformId == 4) {
					byte[] headerBytes = new byte[6];
					m_contPlayBackFile.readFully(headerBytes);
					packetType = headerBytes[5] & 0xff;
					m_videoPacketHeaderLength = getPilot2HeaderPacketLength(packetType);
				}
				else if (m_platformId == 2) {
					m_videoPacketHeaderLength = ASPEED_PACKET_HEADER_LENGTH;
				}
				m_contPlayBackFile.seek(currentFilePointer);
				byte[] payload1 = new byte[m_videoPacketHeaderLength];
				m_contPlayBackFile.readFully(payload1);
				if  (m_platformId ==  3){
					packetLength = getInt(payload1, 0);
				} else{
					packetLength = getInt(frameHeader, 0) - PACKET_FRAME_HEADER_LENGTH;
				}	
				if (packetLength >0 && !bInterruptCurrentProcess)
				{
					byte[] playbackData = new byte[frameHeader.length + payload1.length];
					System.arraycopy(frameHeader, 0, playbackData, 0, frameHeader.length);
					System.arraycopy(payload1, 0, playbackData, frameHeader.length, payload1.length);
					byte[] payload = newPayloadBuffer(m_contPlayBackFile, packetLength - m_videoPacketHeaderLength);
					m_contPlayBackFile.readFully(payload);
					dvrPacket = createPacketForDecoder(playbackData,payload);
					if(dvrPacket == null) {
						Trace.logInfo(TRACE_CONTEXT,"readNextPacketFromChunkFileList::return NULL packet");
					}
				}
				
				// Under interrupt the pointer is not stored, so reading resumes at the same frame
				// header.
				if(bInterruptCurrentProcess) {
					dvrPacket = null;
					Trace.logInfo(TRACE_CONTEXT,"readNextPacketFromChunkFileList::Interrupted by other process");
				}
				else
				  m_contPlaybackFilePointer = m_contPlayBackFile.getFilePointer();
			} else if(bInterruptCurrentProcess) {
				dvrPacket = null;
				Trace.logInfo(TRACE_CONTEXT,"readNextPacketFromChunkFileList:Interrupted by other process");
			}
		} catch (Exception e)  {
			dvrPacket = null;
			Trace.logError(TRACE_CONTEXT, "readNextPacketFromChunkFileList Exception::"+e.getMessage(), e);
		} catch(OutOfMemoryError e) {
			dvrPacket = null;
			Trace.logError(TRACE_CONTEXT, "readNextPacketFromChunkFileList OutofMemoryException::"+e.getMessage(), e);
		}
		if(dvrPacket == null)
			Trace.logInfo(TRACE_CONTEXT,"readNextPacketFromChunkFileList:Sending NULL packet::m_contPlaybackFileList.size()"+m_contPlaybackFileList.size()+" m_currentChunkIndex::"+m_currentChunkIndex+
							" m_contPlaybackFilePointer::"+m_contPlaybackFilePointer);
		return dvrPacket;
	}
	
	/**
	 * Reads the next chunk packet unless interrupted or the index is past the list. A null result
	 * closes the file; while forwarding, a running recorder leads to live video and a stopped one
	 * to a pause with continuous status 4.
	 */
	private VideoPacket readContinuousChunkData() {
		VideoPacket dvrPacket = null;
		m_readPacketInProgress = true;
		try {
			// Check m_contPlaybackFileList size
			if(m_contPlaybackFileList.size() > 0 && !bInterruptCurrentProcess && m_currentChunkIndex < m_contPlaybackFileList.size())
				dvrPacket = readNextPacketFromChunkFileList();
			//This case can happen when read operation is failed, file not found issue when file is no longer present.
			if(dvrPacket == null) {
				closePlaybackFile();
				if(m_playForward) {
					if(m_recorderSession == null) //To get Chunk time holder
						m_recorderSession = (DVRRecorderSession)m_avspSession.getVideoRecorderSession();
					if(m_recorderSession != null) {
						if(m_recorderSession.isRunning()) {
							m_contPlaybackFilePointer = -1;
							showLiveVideo();
						} else if(m_recorderSession != null && !m_recorderSession.isRunning()){
							pausePlaybackSession(true,false);
							fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK,4);
						}
					}
					
				}
			}
		} catch (Exception e)  {
			Trace.logError(TRACE_CONTEXT, "readContinuousChunkData Exception::"+e.getMessage(), e);
			dvrPacket = null;
		} finally {
			m_readPacketInProgress = false;
		}
		if(dvrPacket == null) {
			//Close the file each time when data is not sent
			closePlaybackFile();
		}
		return dvrPacket;
	}

	/**
	 * Checks a payload size against the bytes left before allocating, so a bad length fails with
	 * EOFException instead of allocating; example file length 1000, pointer 990 and size 20 throw.
	 * The readers' catch blocks then return null.
	 */
	private static byte[] newPayloadBuffer(RandomAccessFile file, int size) throws IOException {
		if(size < 0 || size > file.length() - file.getFilePointer())
			throw new EOFException("Packet payload length " + size + " exceeds remaining file data");
		return new byte[size];
	}

	/**
	 * Reads four bytes as a big-endian signed int; bytes 00 00 01 2C give 300.
	 */
	private static int getInt(byte[] bytes, int offset) {
		return  ((bytes[offset] & 0xFF) << 24) |
			((bytes[offset+1] & 0xFF) << 16) |
		((bytes[offset+2] & 0xFF) << 8) |
			(bytes[offset+3] & 0xFF);
	}
	
	/**
	 * Returns 15 for types 136 and 137, the 0x88 and 0x89 that the readers test for, and 8 for all
	 * other types.
	 */
	public int   getPilot2HeaderPacketLength(int packetType)
	{
		int headerLength;
		switch (packetType)
		{
			case 0:  // DVC video
				headerLength = 8;
				break;
			case 1 :  // Text mode video
				headerLength = 8;
				break;
			case  136:  // Color palette
				headerLength = 15;
				break;
			case  137:  // FontTable
				headerLength = 15;
				break;
			case  255: //Video stopped
				headerLength = 8;
				break;
			default:
				headerLength = 8;
				break;			
		}
		return headerLength;
		
	}
	
	/**
	 * Unknown types fall back to 12 after a log entry.
	 */
	public int getRVASHeaderPacketLength(int packetType) 
	{
		
		int headerLength;
		switch (packetType)
		{
			case 0x00:
				headerLength = 10 ;
				break;
			case 0x01 :
				headerLength = 20;
				break;
			case  0x88:  // Color palette
				headerLength = 8;
				break;
			case  0x89:  // FontTable
				headerLength = 8;
				break;
			case  0xFF: //Video stopped
				headerLength = 12;
				break;	
			case 0x02 :
			case 0x03 :
			case 0x04 :
			case 0x05 :
			case 0x06 :
				headerLength = 16;
				break;
			case 0x07 :
				headerLength = 8;
				break;
			case 0x08 :
				headerLength = 12;
				break;
			default:
				headerLength = 12;
				Trace.logInfo(TRACE_CONTEXT, "getRVASHeaderPacketLength::Invalid packetType::"+packetType);
				
		}
		return headerLength;
		
	}

	/**
	 * Releases a packet that is not sent to the decoder. Font table, color palette
	 * and video stopped messages are not released.
	 */
	 private void releaseUnusedVideoPackets(VideoPacket dvrPacket) {
		 // Any packet not of the listed types goes back to the video packet factory, a null one
		 // included.
		 Trace.logInfo(TRACE_CONTEXT,"Release not used packets");
		 if(dvrPacket == null || !(dvrPacket instanceof FontTableDVRMessage || dvrPacket instanceof FontTableTextDVRMessage
				 || dvrPacket instanceof ColorPaletteMessage || dvrPacket instanceof ColorPaletteTextDVRMessage
				 || dvrPacket instanceof VideoStoppedDVRPacket)) {
			 m_avspSession.getVideoPacketFactory().videoPacketReleased(dvrPacket);
		 }
	}
	
	 /**
	  * The UI update travels through the decoder queue like a video packet; the thread sends false
	  * with each waited slice and true when a seek target is reached.
	  */
	 private void sendVideoUpdatePacket(boolean bUpdate,long timeDifference)throws Exception {
		 sendPacketToDecoder(new VideoUpdateUIPacket(bUpdate,timeDifference));
	 }
	 
	 /**
	  * Aspeed packets are held back: a BOF packet pushes the one held so far and becomes the new
	  * held one, and a later non-BOF packet has its data combined into the held one and goes back
	  * to the factory. The held packet reaches the decoder only when the next BOF packet arrives;
	  * other types go at once.
	  */
	 private void sendPacketToDecoder(VideoPacket dvrPacket) throws Exception{
		//Aspeed packets are combined until the next BOF packet arrives
		if(dvrPacket instanceof AspeedDVRPacket) {
			if(((AspeedDVRPacket)dvrPacket).isBOF()) {
				if(m_activeASpeedDVRPacket != null)  {
					m_VideoDecoderSession.pushRecordedVideoPacket(m_activeASpeedDVRPacket);
					m_activeASpeedDVRPacket = (AspeedDVRPacket)dvrPacket;
				} else
					m_activeASpeedDVRPacket = (AspeedDVRPacket)dvrPacket;
			} else {
				if(m_activeASpeedDVRPacket != null) {
					m_activeASpeedDVRPacket.combineData((AspeedDVRPacket)dvrPacket);
					m_avspSession.getVideoPacketFactory().videoPacketReleased((AspeedDVRPacket)dvrPacket);
				} else
					m_activeASpeedDVRPacket = (AspeedDVRPacket)dvrPacket;
			}
       } else {
    	   m_VideoDecoderSession.pushRecordedVideoPacket(dvrPacket);
       }
	}
	
	/**
	 * Sets bReconnectFailed when the SESSION_STATE property changes to RECONNECT_FAILED, compared
	 * without case.
	 */
	class DVRPlacybackKVMSessionListener extends KvmSessionListenerAdapter {
		
		public DVRPlacybackKVMSessionListener() {
			
		}
		public void propertyChange(PropertyChangeEvent event) {
			String name  = event.getPropertyName();
			if( name != null && name.equalsIgnoreCase("SESSION_STATE") ) {
				String value = (String)event.getNewValue();
				Trace.logInfo(TRACE_CONTEXT, "Property:name : "+name+" Value::"+value);
				if(value != null && value.equalsIgnoreCase("RECONNECT_FAILED"))
					bReconnectFailed = true;
			}
		}
	  }
	/**
	 * The reader loop: waits while paused, reads a packet in the current mode, waits the gap to
	 * the previous packet scaled by the speed step, then passes it to the decoder. Long waits are
	 * split into slices on playbackMonitor, so a pause, seek or speed change takes effect between
	 * slices. It ends on m_stopThread, interrupt or an exception, and its finally block sets
	 * TERMINATED, which resume and pause use to start a new thread.
	 */
	class DVRPlaybackInputThread extends Thread {
		 
			DVRPlaybackInputThread () {
			    super("DVRPlaybackInputThread");
			}
	        
			public void run() {
				try {
					while(!m_stopThread && !Thread.currentThread().isInterrupted()){
						// The state is checked again inside the lock, so a resume that lands
						// between the two checks does not leave the thread waiting.
						if(m_playbackSessionState == PLAYBACK_THREAD_PAUSED || m_playbackSessionState == PLAYBACK_THREAD_MOVE_BEGIN_PAUSED) {
		        			Trace.logInfo(TRACE_CONTEXT, "DVRPlaybackThread Set to PAUSE state");
		        			if(m_VideoDecoderSession instanceof  DVRPlayerVideoDecoderSession)
								m_VideoDecoderSession.resumeSession();
		        			synchronized (playbackMonitor){
		        			    if(m_playbackSessionState == PLAYBACK_THREAD_PAUSED || m_playbackSessionState == PLAYBACK_THREAD_MOVE_BEGIN_PAUSED) {
		        		        	playbackMonitor.wait();
		        		        	Trace.logInfo(TRACE_CONTEXT, "run after playbackMonitor wait ::Thread State::"+m_dvrPlaybackThread.getState());
		        			    }
		        			}
		        		}
			    		VideoPacket dvrPacket = null;
			    		//Read data only if buffer data is available
			    		if(m_bBufferDataAvailable) {
			    			if(m_avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK) {
				    			dvrPacket = readNextPacketFromFile();
				    			// A read error pauses in the normal pause state, so the thread
				    			// waits until a resume and then reads again.
				    			if(dvrPacket == null && bPersReadFileException) {
				    				Trace.logInfo(TRACE_CONTEXT,"DVRPlaybackThread:Error on readNextPacketFromFile. Trying again");
									//Pause until resumed, then try it again
									pausePlaybackSession(true,true);
									continue;
				    			}
				    		} else
				    			dvrPacket = readContinuousChunkData();
			    		}
			    		
			    		// The packet read is dropped, and at the top of the loop the thread waits
			    		// until resumed.
			    		if(m_playbackSessionState == PLAYBACK_THREAD_MOVE_BEGIN_PAUSED) {
			    			//Release the packet read while paused
			    			if(dvrPacket != null) {
			    				Trace.logInfo(TRACE_CONTEXT,"DVC Packet is not cleared");
			    				releaseUnusedVideoPackets(dvrPacket);
			    			}
			    			continue;
		        }
			    		// The thread waits, then drops the packet read before the pause and reads
			    		// again after the resume.
			    		if(m_playbackSessionState == PLAYBACK_THREAD_PAUSED) {
			    	  		Trace.logInfo(TRACE_CONTEXT,"Pause Inside thread Loop::");
			    			if(m_VideoDecoderSession instanceof  DVRPlayerVideoDecoderSession)
								m_VideoDecoderSession.resumeSession();
		        			if(m_playbackSessionState == PLAYBACK_THREAD_PAUSED) {
								synchronized (playbackMonitor){
			        				playbackMonitor.wait();
			        				Trace.logInfo(TRACE_CONTEXT, "run loop after playbackMonitor::Thread State::"+m_dvrPlaybackThread.getState());
	
			        				if(dvrPacket != null) {
			        					Trace.logInfo(TRACE_CONTEXT,"DVC Packet is not cleared");
			        					releaseUnusedVideoPackets(dvrPacket);
			        				}
			        				//Try again to read packet
			        				continue;
								}
		        			}
	    		
			    		}
			    		// No packet with buffering on means the buffered chunks are used up:
			    		// reading stops and the current chunk jumps to the live chunk id from
			    		// updateChunkIndex.
			    		if(dvrPacket == null && m_bBufferDataAvailable) {
			    				m_bBufferDataAvailable = false;
			    				Trace.logInfo(TRACE_CONTEXT, "DVRPlaybackThread::m_liveChunkIndexId::"+m_liveChunkIndexId);
			    				m_currentChunkIndex = m_liveChunkIndexId;
			    				Trace.logInfo(TRACE_CONTEXT, "DVRPlaybackThread buffer data becomes empty::m_liveChunkIndexId::"+m_liveChunkIndexId);
			    		}
			    		// Cleared here so only a seek or speed change during this packet's wait
			    		// breaks it.
			    		bBreakWaitLoop = false;
			    		if(dvrPacket != null) {
			    			long delayTime = 0;
				    		//Check update delay for each packet
				    		if(dvrPacket != null) {
				    			delayTime = getDelayTime((DVRPacket)dvrPacket);
				    			// After the slider target was found, the first gap longer than the
				    			// leftover slider time is shortened by it and the slider state
				    			// cleared; until then packets keep the offset set on the target
				    			// packet.
				    			if(m_userrequestPacketTimestamp > 0 && !bPlayTimeDifference) {
				    				Trace.logInfo(TRACE_CONTEXT, "Check delay sliderTimeDifference::"+m_sliderTimeDifference+" delayTime::"+delayTime);
				    				if(delayTime > m_sliderTimeDifference) {
				    					delayTime -= m_sliderTimeDifference;
				    					Trace.logInfo(TRACE_CONTEXT, "Adjust delay time::delayTime::"+delayTime);
				    					bPlayTimeDifference = false;
				    					m_userrequestPacketTimestamp = 0;
				    					m_sliderTimeDifference = 0;
				    					m_userrequestPacketOffsetTime = 0;
				    				} else if(m_userrequestPacketOffsetTime > 0){
				    					Trace.logInfo(TRACE_CONTEXT, "Set previous packet timestamp");
				    					//Set previous packet offset time
				    					((DVRPacket)dvrPacket).setMs_offset(m_userrequestPacketOffsetTime);
				    				}
				    			} else if(bPlayTimeDifference && m_userrequestPacketTimestamp > 0) {
				    				// While running to a slider target nothing is waited; the
				    				// packet whose absolute time equals the stored timestamp gets
				    				// its offset raised by the leftover slider time, and a true UI
				    				// update re-enables progress.
				    				m_playTimeDifference = 0;
				    				if(((DVRPacket)dvrPacket).getAbsoluteTime() == m_userrequestPacketTimestamp) {
				    					bPlayTimeDifference = false;
				    					Trace.logInfo(TRACE_CONTEXT, " Packet Found. start UI update from here..m_sliderTimeDifference::"+m_sliderTimeDifference);
				    					//Re adjust packet offset time
				    					m_userrequestPacketOffsetTime = (int) (((DVRPacket)dvrPacket).getMs_offset() + m_sliderTimeDifference);
				    					((DVRPacket)dvrPacket).setMs_offset(m_userrequestPacketOffsetTime);
				    					//Update UI now sending 0 to avoid delay
				    					sendVideoUpdatePacket(true,0);
				    				}
				    			}
				    			
	
				    			// Export, step 4 and a pending slider request all play without
				    			// delay.
				    			if(bExportSession || m_xFactor == 4 || m_userrequestPacketTimestamp > 0)
				    			  delayTime =0;
				        	}
				    		
				    		// While a skip gap is open, delays are added to m_playTime instead of
				    		// waited, and a delay larger than the gap is only cut by it. Example
				    		// gap 5000 and delays of 2000: the sum goes 2000, 4000, then 6000,
				    		// which passes the gap; all three wait nothing and later packets wait
				    		// normally.
				    		if(delayTime > 0) {
				    			//If difference timeoffset is available
				    			//Reduce time offset for reaching current packet
					    		if(m_playTimeDifference > 0 && m_playTimeDifference < delayTime) {
					    			delayTime = delayTime - m_playTimeDifference;
					    		}
					    		else {
					    			if(m_playTimeDifference > 0) {
					    				//Add time offset to inner loop
					    				m_playTime += delayTime;
					    				delayTime =0;
					    			}	
					    		}
					    		if(m_playTimeDifference > 0 && m_playTime > m_playTimeDifference) {
					    			Trace.logInfo(TRACE_CONTEXT, "m_playTimeDifference::"+m_playTimeDifference +" m_playTime::"+m_playTime+" delayTime::"+delayTime);
					    			delayTime = 0;
					    			m_playTimeDifference = 0;
					    			m_playTime = 0;
					    		}
				    			//Idle wait for some time based on playback speed 
				    			if(m_xFactor > 0 && delayTime > 0) {
				    				// Step n divides the delay by n × 10; example 2000 ms at step
				    				// 2 gives 100 ms.
				    				delayTime = delayTime / (m_xFactor * 10);
				    			}
					    		int xFactor = m_xFactor;
				    				// Delays over one second are waited in slices of 1000 ms, each
				    				// followed by a UI update. Example delay 3000: sleepTime is
				    				// 3000 / 15 = 200, raised to 1000, and three slices leave
				    				// 2000, 1000 and 0.
				    				if(delayTime > 1000) {
				    					//Sleep in bits
					    			long sleepTime = delayTime / 15;
					    			if(sleepTime < 1000) {
					    				sleepTime = 1000;
					    			}
					    			do {
						    			int sleepTimeMills = 1000;
						    			if(m_playTime > m_playTimeDifference) {
											//Reset play to zero
											m_playTimeDifference = 0;
											m_playTime = 0;
										}
										if(m_playTimeDifference > 0) {
											m_playTime += delayTime;
											sleepTimeMills = 0;
										}
										// A speed change made during the wait shortens each
										// remaining slice by the new step; example step 3 turns
										// 1000 ms into 33 ms.
										if(sleepTimeMills > 0 && xFactor != m_xFactor && m_xFactor > 0) {
											//Dynamically speed changed. idle wait according to speed
											sleepTimeMills = sleepTimeMills / (m_xFactor * 10);
										}
										if(!bPlayTimeDifference) {
							    			synchronized(playbackMonitor){
							    				playbackMonitor.wait(sleepTimeMills);
							    			}
										}
										if(delayTime < sleepTime)
											sleepTime = delayTime;
										if(m_playTimeDifference > 0)
											sleepTime += m_playTimeDifference;
										// MOVE_BEGIN_PAUSED leaves the wait at once, and the
										// continue after the loop goes back to the top without
										// decoding the packet.
										if(m_playbackSessionState == PLAYBACK_THREAD_MOVE_BEGIN_PAUSED) {
											//Coming out of loop
											Trace.logInfo(TRACE_CONTEXT, " Breaking inner Loop....");
											break;
							    		}
							    		// PAUSED waits inside the slice loop; after the resume the
							    		// remaining delay is finished before the packet is
							    		// decoded.
							    		if(m_playbackSessionState == PLAYBACK_THREAD_PAUSED) {
							    			if(m_VideoDecoderSession instanceof  DVRPlayerVideoDecoderSession)
												m_VideoDecoderSession.resumeSession();
			        			
							    			synchronized (playbackMonitor){
							    				Trace.logInfo(TRACE_CONTEXT, "run loop playbackMonitor::Thread State::"+m_dvrPlaybackThread.getState()+" m_playbackSessionState::"+m_playbackSessionState);
												if(m_playbackSessionState == PLAYBACK_THREAD_PAUSED) {
							    					playbackMonitor.wait();
							    					Trace.logInfo(TRACE_CONTEXT, "run loop after playbackMonitor::Thread State::"+m_dvrPlaybackThread.getState());
												}
			        			
							    			}
							    		}
							    		if(bBreakWaitLoop) {
							    			Trace.logInfo(TRACE_CONTEXT, " Breaking Loop....");
							    			break;
							    		}
										else {
							    	  		if(!bPlayTimeDifference)
							    	  			sendVideoUpdatePacket(false,sleepTime);
											//Wait for the remaining time
											if(delayTime >= sleepTime)
												delayTime = delayTime - sleepTime;
											else
												delayTime =0;
										}	
					    		
					    			}while(delayTime > 0);
							    		if(m_playbackSessionState == PLAYBACK_THREAD_MOVE_BEGIN_PAUSED) {
							    			continue;
							    		}
				    			} else {
					    			// Short delays are waited in one piece unless a skip gap is
					    			// open, in which case they are added to m_playTime.
					    			if(m_playTimeDifference > 0) {
			    						//Add time offset to inner loop
			    						m_playTime += delayTime;
			    						delayTime =0;
			    					}	
				    				 if(delayTime > 0)  {
				    					 if(!bPlayTimeDifference) {
					    					 synchronized(playbackMonitor){
					    						 playbackMonitor.wait(delayTime);
					    					 }
				    					 }
				    				 }
				    			} 
				    			// Once the skip gap is used up with no slider request pending,
				    			// bPlayTimeDifference ends and a true UI update re-enables
				    			// progress.
				    			if(m_playTimeDifference ==0 && m_userrequestPacketTimestamp == 0 && bPlayTimeDifference) {
				    				 bPlayTimeDifference = false;
				    				 Trace.logInfo(TRACE_CONTEXT, "sendVideoUpdatePacket...");
		    	    				 sendVideoUpdatePacket(true,0);
				    			}	
				    		}
			    			// After forwardEnd, counts EOF packets and re-enables progress once
			    			// the count matches the frames after the last refresh frame.
			    			if(bForwardEnd) {
			    				if(((DVRPacket)dvrPacket).isEOF()) {
			    					lastRefreshFrameCount++;
			    				}
			    				if(lastRefreshFrameCount == lastRefreshFrameTotalCount) {
			    					Trace.logInfo(TRACE_CONTEXT, "lastRefreshFrameCount::"+lastRefreshFrameCount);
			    					bForwardEnd = false;
									sendVideoUpdatePacket(true,0);
			    					
			    				}
			    			}
			    			// A seek or speed change during the wait drops this packet instead of
			    			// decoding it.
			    			if(bBreakWaitLoop)
			    				releaseUnusedVideoPackets(dvrPacket);
			    		}
			    		
			    		if(!bBreakWaitLoop) {
			    			if(dvrPacket != null) {
		    					m_currentDVRPacket = dvrPacket;
		    					sendPacketToDecoder(m_currentDVRPacket);
			    			}else {
			    				// Without a packet the speed step resets; in persistent mode
			    				// status 4 ends playback, while any other status turns reading
			    				// back on for another try.
			    				m_xFactor = 0;
			    				//Finished reading data from file
			    				if(m_avspSession.getVideoDecoderSession() != null && m_avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK) {
				    				Trace.logInfo(TRACE_CONTEXT, "No data pausePlaybackSession::persPlaybackCurrentStatus::"+persPlaybackCurrentStatus+" m_playbackSessionState::"+m_playbackSessionState);
				    				if(m_playbackSessionState == PLAYBACK_THREAD_PAUSED && m_playbackSessionState == PLAYBACK_THREAD_MOVE_BEGIN_PAUSED)
				    					continue;
				    				// After end of file the thread waits briefly so the decoder
				    				// can show the last frames (an export until it has taken every
				    				// queued packet), then pauses and tells listeners.
				    				if( persPlaybackCurrentStatus == 4) {
				    					//Wait for some time
				    					try {
				    						Trace.logInfo(TRACE_CONTEXT, "Wait for 500ms before stop playback thread.");
				    						Thread.sleep(500);
				    					} catch(InterruptedException ex) {
				    						
				    					}
				    					if(bExportSession)
				    						m_avspSession.getVideoDecoderSession().waitForDecoderInputConsumed(0);
				    					m_firstPacketTime = -1;
				    					pausePlaybackSession(false,false);
				    					fireOnDVRPlaybackModeChanged(Constants.PLAYBACK_MODE.PERSISTENT_PLAYBACK,4);
				    					//Set default Decoder Speed to -2 for live video
				    					fireOnDVRPlaybackSpeedChanged(-2);
				    				} else {
				    					Trace.logInfo(TRACE_CONTEXT, "No data pausePlaybackSession:Try again::m_stopThread::"+m_stopThread+" m_bBufferDataAvailable::"+m_bBufferDataAvailable);
				    					m_bBufferDataAvailable= true;
				    				}
		
				    			}
			    			}
			    		} else {
			    			bBreakWaitLoop = false;
			    		}
					}
				} catch (InterruptedException e) {
					// An interrupt from stopThread ends the loop here; the finally block still
					// sets TERMINATED.
					Trace.logInfo(TRACE_CONTEXT, "InterruptedException");
					return;
				}
				catch (Exception e) {
					Trace.logError(TRACE_CONTEXT, "DVRPlaybackThread Exception::"+e.getMessage(), e);
					// Export listeners hear of the error; player listeners are not told from here.
					if(bExportSession)
						fireOnExportError();
				} finally {
					Trace.logInfo(TRACE_CONTEXT,"Thread Teriminated m_playbackSessionState::"+m_playbackSessionState);
					m_playbackSessionState = PLAYBACK_THREAD_TERMINATED;
				}	
			}
	      
			/**
			 * Sets the stop flag and state, wakes waiters on the thread object and interrupts it;
			 * a wait on playbackMonitor then throws InterruptedException, which ends run.
			 */
			public void stopThread() {
				Trace.logInfo(TRACE_CONTEXT, "DVRPlaybackThread...stopping thread");
				m_stopThread = true;
				m_playbackSessionState = PLAYBACK_THREAD_STOPPED;
				synchronized(this){
						notifyAll();
			   }
				interrupt();
			}
	}	
}

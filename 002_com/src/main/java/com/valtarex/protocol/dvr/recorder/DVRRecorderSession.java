/*
 * Records the KVM video packet stream into DVR files in two modes that can run together. One is a
 * rolling continuous buffer of temporary chunk files; the other is a persistent recording into one
 * named file, capped by a maximum size. pushVideoPacket queues packets, and a RecorderThread
 * drains them through getNextVideoPacket, which classifies each one and hands it to
 * doContinousRecording and doPersistentRecording, while a timer flags chunk boundaries every 30
 * seconds. Persistent bytes go through a one-thread executor so writes keep submission order.
 * Starting persistent recording during continuous recording first copies the buffered chunks, then
 * syncs the open chunk when it closes.
 */
package com.valtarex.protocol.dvr.recorder;

import com.valtarex.base.event.kvm.KvmSessionListenerAdapter;
import com.valtarex.base.kvm.video.VideoRecorderSession;
import com.valtarex.kvm.decoder.dvr.DVRFileHeader;
import com.valtarex.kvm.decoder.dvr.DVRPacket;
import com.valtarex.kvm.decoder.dvr.VideoStoppedDVRPacket;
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
import com.valtarex.packet.kvm.AbstractKvmPacket;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.protocol.avsp.AvspKvmSession;
import com.valtarex.protocol.dvr.RefreshFrameEntry;
import com.valtarex.protocol.dvr.RefreshFrameIndex;
import com.valtarex.util.Constants;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Nearly all state lives in plain fields shared by several threads: the recorder thread, the
 * refresh timer thread, the persistent write executor, and the threads started by
 * startPersistentRecording and stopPersistentRecording. Only the packet queue, the copy-on-write
 * chunk lists and the two lock objects give any coordination between them.
 */
public class DVRRecorderSession implements VideoRecorderSession
{
    private static final String TRACE_CONTEXT = "DVRRecorderSession";
    /**
     * Byte length of the DVR file header. Persistent frame offsets start here because the header
     * fills the first bytes of the file, and writePersFileRefreshFrameInfo reads and rewrites
     * exactly this many bytes at position 0.
     */
    private static final int FILE_HEADER_RECORD_SIZE = 48;
    /**
     * Values of m_recoderSessionState. RUNNING makes isRunning report true. PAUSED makes
     * pushVideoPacket drop packets and parks RecorderThread on its own monitor. STOPPED is set by
     * stopRecorderSessionThread.
     */
    private static final int RECORDED_THREAD_RUNNING = 101;
    private static final int RECORDED_THREAD_PAUSED = 102;
    private static final int RECORDED_THREAD_STOPPED = 103;

    /**
     * Byte position of the millisecond offset inside a recorded packet, the same position the
     * time-rebasing loops in the copy methods read and write as i + 8.
     */
    private static final int PACKET_OFFSET_TIME_POSITION = 8;

    //Cont recording 
    private static final int CHUNK_ID_INDEX = 1;
    /**
     * Positions of the fields in each chunkList entry built by updateDataIntoChunk. Position 0
     * holds the header bytes, followed by id, duration, frame count, byte size, start time,
     * refresh frame count and the refresh entry list. Entries moved to inActiveChunkList append
     * the file name at position 8.
     */
    private static final int CHUNK_TIME_INDEX = 2;
    private static final int CHUNK_FRAME_COUNT_INDEX = 3;
    private static final int CHUNK_SIZE_INDEX = 4;
    private static final int CHUNK_START_TIME_INDEX = 5;
    private static final int CHUNK_REFRESH_FRAME_COUNT_INDEX = 6;
    private static final int CHUNK_REFRESH_FRAME_ENTRY_LIST_INDEX = 7;

    //Chunk time is 30 secs
    private static final int CHUNK_TIME = 30 * 1000;

    /**
     * 30 minutes in milliseconds. Once the summed duration of buffered chunks reaches it,
     * updateDataIntoChunk drops the oldest chunk, so the continuous buffer spans about the last
     * half hour.
     */
    private static final long CONTINUOUS_RECORDING_MAX_TIME = 30 * 60 * 1000;

    private AvspKvmSession avspSession;

    //Recording
    private VideoPacket m_currentVideoPacket;
    /**
     * The same packet as m_currentVideoPacket, viewed as a DVRPacket. It is set during
     * classification and is not changed by a packet that matches no branch.
     */
    private DVRPacket m_currentDVRPacket = null;

    //Chunk Info pers
    private RefreshFrameIndex persTempRefreshFrameIndex;
    /**
     * persTempRefreshFrameIndex collects entries as packets are recorded. persRefreshFrameIndex is
     * a snapshot taken only after a block has actually been written to disk, and it is the one
     * appended to the file, so the saved index only covers written data.
     */
    private RefreshFrameIndex persRefreshFrameIndex;

    //Chunk Info cont
    private RefreshFrameIndex contRefreshFrameIndex;

    private RecorderThread m_RecorderThread;
    /**
     * Fixed pool with one worker, created for each persistent recording. Because there is a single
     * worker, queued PersWriteFileWorker tasks append to the file in the order they were
     * submitted.
     */
    ThreadPoolExecutor persRecExecutor;

    /**
     * Queue between pushVideoPacket and the recorder thread. Its own monitor carries the wait and
     * notifyAll, so an empty queue blocks the consumer for at most one second per step.
     */
    private final CopyOnWriteArrayList<VideoPacket> m_videoPacketList = new CopyOnWriteArrayList<VideoPacket>(new ArrayList<VideoPacket>());

    /**
     * Closed continuous chunks, oldest first, each a list laid out by the CHUNK_*_INDEX positions.
     * It is kept parallel with contChunkFileList, so position n in both lists describes the same
     * chunk.
     */
    private final CopyOnWriteArrayList<List> chunkList = new CopyOnWriteArrayList<List>(new ArrayList<List>());

    /**
     * Chunks evicted from the buffer while the continuous player still had their file open. Each
     * holds a copy of the chunk entry plus the file name. Their durations stay in
     * inActiveChunkTotalTime until removeFileIfInactive deletes them.
     */
    private final CopyOnWriteArrayList<List> inActiveChunkList = new CopyOnWriteArrayList<List>(new ArrayList<List>());
    
    //For calculating the refresh frame data during recording
    private final List contRefreshFrameEntryList = new ArrayList();    
    /**
     * Temporary file paths of closed chunks, parallel to chunkList. The open chunk's path stays in
     * strCurrentChunkFileName until that chunk closes.
     */
    private final List contChunkFileList = new ArrayList();    
    /**
     * Paths whose delete failed while continuous recording was running; stopContinuousRecording
     * tries them again.
     */
    private final List chunkNonDeletedFileList = new ArrayList(); 
    
    protected List m_listenerList = new ArrayList();

    private Timer refreshTimer;

    Thread persThread;
    //Header data
    private byte[] contInitData;
    private byte[] persistentInitData;
    
    //Persistent recording
    private byte[] persistentChunkData;

    //for Cont. playback player
    private long lastChunkStartTime = 0;
    /**
     * lastChunkStartTime is the start of the chunk being closed. chunkStartTime is the time of the
     * first packet in the open chunk, set while the write offset is still 0.
     */
    private long chunkStartTime = 0;
    
    private long chunkEndTime;
    private long chunkTotalTime;    
    private long chunkTotalSize = 0;
    /**
     * Summed duration of chunks parked in inActiveChunkList, counted into
     * getContinuousRecordingTime.
     */
    private long inActiveChunkTotalTime = 0 ;
    /**
     * Byte limit for the continuous buffer. updateDataIntoChunk evicts the oldest chunks until the
     * closed chunks plus the new one fit within it.
     */
    private long m_contMaxSize;
    private long persRefFrameStartTime;
    private long persRefFrameEndTime;
    private long contRefFrameStartTime;
    private long contChunkRecordingTime;
    private long contChunkStartTime;
    private long persFileSize = 0;
    /**
     * Byte position in the persistent file where the next packet will start. It equals
     * FILE_HEADER_RECORD_SIZE right after the header, and the code uses that equality to recognise
     * the first packet.
     */
    private long m_persNextFrameOffsetPos;
    /**
     * Write position inside the open chunk file. The value 0 means nothing has been written yet,
     * because chunk files hold packets only and the header is kept in chunkList.
     */
    private long m_contNextFrameOffsetPos;
    private long m_persTotalFrameCount = 1;
    private long m_persUpdatedTotalFrameCount = 0;
    private long m_persFrameCount;
    /**
     * Starts at 1 and rises with each frame-ending video packet and each non-video message. A
     * chunk stores this value minus one as its frame count.
     */
    private long m_chunkFrameCount = 1;
    private long m_chunkTotalFrameCount;
    private long maxPersFileSize;
    private long m_persLastPacketTime;
    private int m_recoderSessionState;
    /**
     * Holds -1 until the platform is known. It is read from the PLATFORM_TYPE property or set from
     * the first packet type seen: 1 for DvcDVRPacket, 2 for AspeedDVRPacket, 3 for the RLE family.
     * Every new file header records it.
     */
    private int bmcPlatformId = -1;
    /**
     * Index of the last entry in the persistent refresh index, -1 when empty so the first
     * increment gives 0. m_contRefFrameIndex does the same within each chunk.
     */
    private long m_persRefFrameIndex = -1;
    private int m_contRefFrameIndex = -1;
    private int m_chunkIndexId = 0;
    /**
     * Both chunk flags are set together by the refresh timer every 30 seconds. Each recording path
     * clears its own flag when it next closes a chunk at an allowed packet.
     */
    private boolean bPersChunkTimeCompleted = false;
    private boolean bContChunkTimeCompleted = false;
    private boolean m_stopThread = false;
    private boolean bPersistentRecordInProgress = false;
    private boolean bContinuousRecordInProgress = false;
    private boolean bStartContinuousRecord = false;
    private boolean bStartPersistentRecord = false;
    private boolean bPersChunkUpdated = false;
    private boolean m_persistentRecordInitiated = false;
    private boolean bFontTableMsg = false;
    private boolean bColorPaletteMsg = false;
    private boolean bVideoMsg = false;
    private boolean bPersMaxSizeReached = false;
    private boolean bPreColorPalMsg = false;
    private boolean bPreFontMsg = false;
    /**
     * Records that the last indexed message was a video-stopped one, so a run of consecutive
     * video-stopped messages gets only one refresh entry in each path.
     */
    private boolean bPreContVideoStoppedMsg = false;
    private boolean bPrePersVideoStoppedMsg = false;
    private boolean bVideoStoppedMsg = false;
    /**
     * True between copying the buffered chunks into a new persistent file and copying the chunk
     * that was open at that moment. Meanwhile neither persistent flag is set, so the persistent
     * file is fed from continuous chunks instead of doPersistentRecording.
     */
    private boolean bSyncContDataWithPersData = false;
    private boolean bStopContRecordingRequestReceived = false;
    private boolean bReconnectMode = false;
    /**
     * Once set, getNextVideoPacket passes no packet to either recording path and the timer stops
     * flagging chunks.
     */
    private boolean bReconnectFailed = false;
    /**
     * Whether the last recorded packet ended a frame. stopPersistentRecording waits on
     * checkLastFrameObj until this is true or the recorder thread stops.
     */
    private boolean bLastRecordedPacketHasEOF = false;
    private boolean bDVRSessionListenerAdded = false;
    private String strPersFileName;
    private FileOutputStream bCurrentContFileOutputStream = null;
    private DataOutputStream bCurrentContDataOutputStream = null;
    private String strCurrentChunkFileName = null;
    
    private final Object checkLastFrameObj = new Object();

    /**
     * Held by updateDataIntoChunk and copyContBufferIntoPersisent, so chunk eviction cannot change
     * chunkList or delete chunk files while the buffer is being copied.
     */
    private final Object chunkCopyLock = new Object();

    private DVRKVMSessionListener dvrKVMSessionlistener;
    
    /**
     * Creates the three indexes up front so later code uses them without null checks. The session
     * listener is only attached once a recording starts.
     */
    public DVRRecorderSession(AvspKvmSession avspKvmSession)
    {
        this.avspSession = avspKvmSession;        
        dvrKVMSessionlistener = new DVRKVMSessionListener();                                
        persRefreshFrameIndex = new RefreshFrameIndex();
        persTempRefreshFrameIndex = new RefreshFrameIndex();
        contRefreshFrameIndex = new RefreshFrameIndex();
        displayMemoryInfo();
    }

    public void addListener(DVRRecorderListener l)
    {
        m_listenerList.add(l);
    }

    public void removeListener(DVRRecorderListener l)
    {
        m_listenerList.remove(l);
    }

    /**
     * Notifies every listener in turn. Continuous events pass true: 1 at the first chunk header, 2
     * on pause, 3 on stop. Persistent events pass false: 1 when a start takes effect, 3 when
     * finished, 5 when the size limit is hit, 6 after a disk-full write error, and 7 when the
     * buffer copy begins.
     */
    public void fireOnDVRRecordingStatus(boolean status, int code)
    {
        for (int i = 0; i < m_listenerList.size(); i++) {
            ((DVRRecorderListener) m_listenerList.get(i)).onDVRRecordingStatus(status, code);
        }
    }
    
    /**
     * Passes the start time of the oldest buffered chunk whenever that chunk is deleted or an
     * inactive one is removed.
     */
    public void fireOnDVRContRecordFirstChunkTimeChanged(long firstChunkTime)
    {
        for (int i = 0; i < m_listenerList.size(); i++) {
            ((DVRRecorderListener) m_listenerList.get(i)).onDVRContRecordFirstChunkTimeChanged(firstChunkTime);
        }
    }

    /**
     * Logs total, maximum and free heap once, at construction.
     */
    private void displayMemoryInfo() {
        long heapSize = Runtime.getRuntime().totalMemory();
        long heapMaxSize = Runtime.getRuntime().maxMemory();
        long heapFreeSize = Runtime.getRuntime().freeMemory();

        Trace.logInfo(TRACE_CONTEXT, "displayMemoryInfo::heapSize::" + heapSize + " heapMaxSize::" + heapMaxSize +
                " heapFreeSize::"+ heapFreeSize);
    }  
        
    /**
     * Packets are queued only while some recording is active and the recorder is not paused, and
     * are dropped otherwise.
     */
    public synchronized void pushVideoPacket(VideoPacket videoPacket)
    {
        // Runs under both this object's lock and the queue's monitor. The notifyAll wakes the
        // recorder thread from its timed wait in getNextVideoPacket.
        if ((bContinuousRecordInProgress || bStartPersistentRecord || 
                bPersistentRecordInProgress) && m_recoderSessionState != RECORDED_THREAD_PAUSED) {
            synchronized (m_videoPacketList) {
                m_videoPacketList.add(videoPacket);
                m_videoPacketList.notifyAll();
            }
        }
    }
    
    /**
     * Sums closed-chunk time, the time of evicted chunks still open in playback, and the time
     * elapsed in the open chunk. Example: 60,000 ms closed, 30,000 ms inactive, and an open chunk
     * started 12,000 ms ago give 102,000 ms. Returns 0 when continuous recording is off.
     */
    public long getContinuousRecordingTime() {
        long totalPlayTime = 0;
       
        if (bContinuousRecordInProgress) {        
            totalPlayTime = chunkTotalTime + inActiveChunkTotalTime + (System.currentTimeMillis() - chunkStartTime);
        }

        return totalPlayTime;
    }
    
    /**
     * One step of the recorder loop: take at most one packet, classify it, record it, then return
     * its buffer to the player's packet factory. Returning with nothing after a one-second wait
     * lets RecorderThread recheck its stop and pause flags.
     */
    private void getNextVideoPacket() throws Exception
    {
        try {       

            synchronized (m_videoPacketList) {
                if (m_videoPacketList.isEmpty()) {
                    m_videoPacketList.wait(1000);
                }

                if (m_videoPacketList.isEmpty()) {
                    return;
                }

                m_currentVideoPacket = m_videoPacketList.remove(0);
            }
            
            // The platform id is looked up lazily on the recorder thread when the first packet
            // arrives; the packet branches below may still set it.
            if (bmcPlatformId == -1 ) {
                bmcPlatformId = avspSession.getIntegerProperty("PLATFORM_TYPE", -1);
            }           
            
            // Both flags are reset for each packet, so only the classification below decides
            // whether this packet counts as a video frame or as a message.
            bVideoStoppedMsg = false;
            bVideoMsg = false;
            
            // Each branch records the packet's role. Video-stopped, font and colour messages are
            // non-video; text-mode, DVC, Aspeed and RLE packets are video frames. The font and
            // colour branches also set the bPre flags that later stop colour palette messages from
            // getting their own refresh entry.
            if (m_currentVideoPacket instanceof DVCVideoStoppedDVRPacket) {
                bVideoStoppedMsg = true;
                bVideoMsg = false;                
                m_currentDVRPacket = (DVCVideoStoppedDVRPacket)m_currentVideoPacket;
            }
            else if (m_currentVideoPacket instanceof AspeedVideoStoppedDVRPacket) {
                bVideoStoppedMsg = true;
                bVideoMsg = false;                
                m_currentDVRPacket = (AspeedVideoStoppedDVRPacket)m_currentVideoPacket;
            }
            else if (m_currentVideoPacket instanceof FontTableTextDVRMessage) {        
                bPreFontMsg = true;                
                bVideoMsg = false;
                m_currentDVRPacket = (FontTableTextDVRMessage)m_currentVideoPacket;
            }
            else if (m_currentVideoPacket instanceof ColorPaletteTextDVRMessage) {  
                bVideoMsg = false;
                m_currentDVRPacket = (ColorPaletteTextDVRMessage)m_currentVideoPacket;
                
            }
            else if (m_currentVideoPacket instanceof TextModeDVRVideoMessage) { 
                bVideoMsg = true;                
                m_currentDVRPacket = (TextModeDVRVideoMessage)m_currentVideoPacket;                
            }
            else if (m_currentVideoPacket instanceof DvcDVRPacket) {    
                bVideoMsg = true;                
                m_currentDVRPacket = (DvcDVRPacket)m_currentVideoPacket;      
                // A DVC packet fixes the platform as 1 in both the session and the global
                // properties when it was unknown. An Aspeed packet always sets 2, whatever was
                // known before.
                if (bmcPlatformId == -1) {
                    bmcPlatformId = 1;
                    avspSession.setSilentProperty("PLATFORM_TYPE", 1);
                    PropertyManager.setSilentProperty("PLATFORM_TYPE", 1);
                }
            }
            else if (m_currentVideoPacket instanceof AspeedDVRPacket) {  
                bVideoMsg = true;                
                m_currentDVRPacket = (AspeedDVRPacket)m_currentVideoPacket;
                bmcPlatformId = 2;
            }
            else if (m_currentVideoPacket instanceof FontTableDVRMessage) {   
                bPreFontMsg = true;
                bVideoMsg = false;
                m_currentDVRPacket = (FontTableDVRMessage)m_currentVideoPacket;
                Trace.logInfo(TRACE_CONTEXT, "FontTableDVRMessage type::"+((FontTableDVRMessage) m_currentVideoPacket).getPacketType());    
                if (bmcPlatformId == -1) {
                    bmcPlatformId = 3;
                }
            }
            else if (m_currentVideoPacket instanceof ColorPaletteDVRMessage) {
                bVideoMsg = false;
                m_currentDVRPacket = (ColorPaletteDVRMessage)m_currentVideoPacket;
                Trace.logInfo(TRACE_CONTEXT, "ColorPaletteDVRMessage type::"+((ColorPaletteDVRMessage) m_currentVideoPacket).getPacketType());       
                if (bmcPlatformId == -1) {
                    bmcPlatformId = 3;
                }                
                bPreColorPalMsg = true;
            }
            else if (m_currentVideoPacket instanceof RLEDVRPacket) {  
                m_currentDVRPacket = (RLEDVRPacket) m_currentVideoPacket;
                bVideoMsg = true;       
                if (bmcPlatformId == -1) {
                    bmcPlatformId = 3;
                }                
            }
            else if (m_currentVideoPacket instanceof VideoStoppedDVRPacket) {
                bVideoMsg = false;
                m_currentDVRPacket = (VideoStoppedDVRPacket)m_currentVideoPacket;          
                if (bmcPlatformId == -1) {
                    bmcPlatformId = avspSession.getIntegerProperty("PLATFORM_TYPE", -1);
                }              
            }
            else {
                Trace.logInfo(TRACE_CONTEXT, "Not an expected packet...");
            }
            
            boolean bSkipRecording = false;
            
            // RLE packets with sub-type 0 are neither recorded nor indexed, but they still go
            // through the release step below.
            if (m_currentVideoPacket instanceof RLEDVRPacket) {
                RLEDVRPacket dvrPacket = (RLEDVRPacket)m_currentVideoPacket;
                int subType = dvrPacket.getSubType();
                if (subType == 0 ) {
                    bSkipRecording = true;
                }
            }
            
            //Recoding
            if (!bSkipRecording) {
                // Continuous recording runs first. It may end a sync and set
                // bPersistentRecordInProgress, and then the persistent path below receives this
                // same packet, which the continuous copy did not include.
                if (bContinuousRecordInProgress && !bReconnectFailed) {
                    doContinousRecording(m_currentDVRPacket);
                }
            
                if (!bSkipRecording && !bReconnectFailed &&
                        (bStartPersistentRecord || bPersistentRecordInProgress)) {
                    doPersistentRecording(m_currentDVRPacket);
                }
            }
            
            // Release happens only after both paths have used the packet, since both read its
            // bytes. The type tests follow the same order as the classification.
            if (m_currentVideoPacket instanceof DVCVideoStoppedDVRPacket) {
                avspSession.getDVRPlayerVideoPacketFactory().videoPacketReleased(
                        (DVCVideoStoppedDVRPacket)m_currentDVRPacket);
            }
            else if (m_currentVideoPacket instanceof AspeedVideoStoppedDVRPacket) {
                avspSession.getDVRPlayerVideoPacketFactory().videoPacketReleased(
                        (AspeedVideoStoppedDVRPacket)m_currentDVRPacket);
            }
            else if (m_currentVideoPacket instanceof FontTableTextDVRMessage) {      
                avspSession.getDVRPlayerVideoPacketFactory().videoPacketReleased(
                        (FontTableTextDVRMessage)m_currentDVRPacket);
            }
            else if (m_currentVideoPacket instanceof ColorPaletteTextDVRMessage) {
                avspSession.getDVRPlayerVideoPacketFactory().videoPacketReleased(
                        (ColorPaletteTextDVRMessage)m_currentDVRPacket);
            }
            else if (m_currentVideoPacket instanceof TextModeDVRVideoMessage) {
                avspSession.getDVRPlayerVideoPacketFactory().videoPacketReleased(
                        (TextModeDVRVideoMessage)m_currentDVRPacket);
            }
            else if (m_currentDVRPacket instanceof DvcDVRPacket) {
                avspSession.getDVRPlayerVideoPacketFactory().videoPacketReleased((DvcDVRPacket)m_currentDVRPacket);
            }                
            else if (m_currentDVRPacket instanceof AspeedDVRPacket) {
                avspSession.getDVRPlayerVideoPacketFactory().videoPacketReleased((AspeedDVRPacket)m_currentDVRPacket);
            }
            else if ((m_currentDVRPacket instanceof RLEDVRPacket) && !bFontTableMsg) {
                if (!bColorPaletteMsg) {
                    avspSession.getDVRPlayerVideoPacketFactory().videoPacketReleased((RLEDVRPacket)m_currentDVRPacket);
                }
            }
        }catch (InterruptedException ex) {
            Trace.logError(TRACE_CONTEXT, "getNextVideoPacket InterruptedException::"+ex.getMessage(),ex);
        }catch (Exception e) {            
            Trace.logError(TRACE_CONTEXT, "getNextVideoPacket Exception::"+e.getMessage(),e);
        }
    }    
    
    /////Cont. record helper functions////
    private void doContinousRecording(DVRPacket dvrPacket) {
        
        // Appends one packet to the open continuous chunk. A chunk opens only at a refresh frame
        // (BOF and ref frame) or a non-video message. Once the timer has flagged 30 seconds, the
        // chunk closes only at such a packet, so each chunk file starts with one. Before writing,
        // the method records a refresh entry and handles a pending stop or a failed reconnect.
        boolean bVideoStopped = false;
        try {        
            
            if (dvrPacket == null) {
                return;
            }

            // Video frames count finished frames and act only on refresh frames; ordinary frames
            // fall straight through to the write.
            if (bVideoMsg) {                                                               
                bVideoStoppedMsg = false;
                bPreContVideoStoppedMsg = false;
                if (dvrPacket.isEOF()) {
                    m_chunkFrameCount++;
                }                
                
                // A stop requested during a sync takes effect at a refresh frame. The open chunk,
                // up to but not including this packet, is copied into the persistent file, and
                // persistent recording then continues alone, starting with this packet.
                if (dvrPacket.isBOF() && dvrPacket.isRefFrame()) {  
                    if (bSyncContDataWithPersData && bStopContRecordingRequestReceived) {
                        bContinuousRecordInProgress = false;
                        Trace.logInfo(TRACE_CONTEXT, 
                                "doContinousRecording:Copy current data and "+
                                "stop cont. recording");
                        copyCurrentContChunkIntoPersistent();
                        bStopContRecordingRequestReceived = false;
                        bPersistentRecordInProgress = true;
                        bSyncContDataWithPersData = false;
                        stopContinuousRecording();
                        return;
                    }
                    
                    boolean bSkipRefreshFrame = false;
                    
                    // On platform 3, RLE refresh frames of packet type 2 or 3 get no index entry
                    // and cannot close a chunk; on platform 4 the same holds for text-mode frames.
                    // They stay attached to the previous refresh point.
                    if (bmcPlatformId == 3) {
                        int pktType = 0;
                        
                        if (dvrPacket instanceof RLEDVRPacket) {
                            RLEDVRPacket rlePacket = (RLEDVRPacket)dvrPacket;
                            pktType = rlePacket.getPacketType();                        
                        }
                        
                        if (pktType == 2 || pktType == 3) {                            
                            bSkipRefreshFrame = true;
                            Trace.logInfo(TRACE_CONTEXT, "doContinousRecording::No prev color pal msg found."+
                                    " Add with prev refresh frame.");
                        }                         
                    }
                    else if (bmcPlatformId == 4) {
                        if (dvrPacket instanceof TextModeDVRVideoMessage) {                            
                            bSkipRefreshFrame = true;
                        }
                    }
                    
                    // The font and colour markers are cleared here only when no persistent
                    // recording still needs them.
                    if (!bPersistentRecordInProgress) {
                        bPreColorPalMsg = false;
                        bPreFontMsg = false;
                    }
                    
                    //Chunk time completed: close the current chunk file
                    if (bContChunkTimeCompleted && contInitData != null &&
                            bCurrentContDataOutputStream != null && !bSkipRefreshFrame) {
                        
                        // The closing order matters. The size is read after flushing, and
                        // updateDataIntoChunk still reads this chunk's header, entry list, frame
                        // count, refresh index and file name, so those are reset only afterwards.
                        // Nulling contInitData and the stream makes the code below start a new
                        // header and a new temporary file for the current packet.
                        bCurrentContDataOutputStream.flush();
                        int currentPos = bCurrentContDataOutputStream.size();
                        bCurrentContFileOutputStream.close();
                        bCurrentContDataOutputStream.close();                                                                                               
                        bContChunkTimeCompleted = false;                        
                        chunkEndTime = System.currentTimeMillis();
                        lastChunkStartTime = chunkStartTime;                                                                        
                        updateDataIntoChunk(currentPos);
                        contRefreshFrameEntryList.clear();
                        contInitData = null;
                        bCurrentContDataOutputStream = null;
                        m_contRefFrameIndex = -1;                                                
                    }

                    //Set initial data
                    if (contInitData == null) {
                        // Each new chunk header carries the platform and the current time. Offsets
                        // restart at 0 and the frame count at 1, because chunk files hold only
                        // packet bytes.
                        DVRFileHeader fileHeader = new DVRFileHeader();
                        fileHeader.setPlatform(bmcPlatformId);
                        fileHeader.setStartTime(System.currentTimeMillis());
                        contInitData = fileHeader.getByteData();
                                            
                        m_contNextFrameOffsetPos = 0;
                        m_chunkFrameCount = 1;
                        contRefFrameStartTime = System.currentTimeMillis();    
                    }

                    // Fill Refresh Frame Index
                    if (!bSkipRefreshFrame) {

                        long currentTime;
                        // The first entry of a chunk uses the same start time as the chunk, so
                        // entry, chunk and packet times agree; later entries use the wall clock.
                        if (m_contNextFrameOffsetPos == 0) {
                            m_contNextFrameOffsetPos = 0;
                            currentTime = contRefFrameStartTime;
                        } else {
                            currentTime = System.currentTimeMillis();
                        }

                        m_contRefFrameIndex++;

                        RefreshFrameEntry refreshFrameEntry = new RefreshFrameEntry(m_contRefFrameIndex,
                                m_contNextFrameOffsetPos, currentTime, m_chunkFrameCount);

                        // The clone goes to the per-chunk list that updateDataIntoChunk stores in
                        // chunkList and the copy methods later read. The original goes to the
                        // cumulative index that getContRefreshFrameIndex hands out.
                        contRefreshFrameEntryList.add(refreshFrameEntry.clone());
                                                                    
                        contRefreshFrameIndex.addRefreshFrame(refreshFrameEntry);
                    }
                }
            }
            else {                                           
                // Each non-video message counts as one frame and, like a refresh frame, can close
                // the current chunk or open a new one.
                m_chunkFrameCount++;
                
                if (bSyncContDataWithPersData && bStopContRecordingRequestReceived) {
                    bContinuousRecordInProgress = false;
                    copyCurrentContChunkIntoPersistent();
                    bStopContRecordingRequestReceived = false;
                    bPersistentRecordInProgress = true;
                    bSyncContDataWithPersData = false;
                    stopContinuousRecording();
                    return;
                }
                
                boolean bSkipRefreshFrame = false;
                //BOF is missing
                if (bPreFontMsg &&( bmcPlatformId == 3 || bmcPlatformId == 4 )) {
                    //We need to append color pal with Font in text mode                                                                   
                                        
                    if (bPreColorPalMsg) {
                        if (!bPersistentRecordInProgress) {
                            bPreFontMsg = false;
                        }
                        bSkipRefreshFrame = true; 
                        Trace.logInfo(TRACE_CONTEXT, "doContinousRecording:Cont-Record::Color pal msg should be append with Font msg");
                    }
                    if (m_currentVideoPacket instanceof FontTableDVRMessage ||
                            m_currentVideoPacket instanceof FontTableTextDVRMessage) {
                        bSkipRefreshFrame = false; 
                    }
                }                
                               
                //Chunk time completed: close the current chunk file
                if (bContChunkTimeCompleted && contInitData != null && 
                        bCurrentContDataOutputStream != null && !bSkipRefreshFrame) {
                        
                    bCurrentContDataOutputStream.flush();
                    int currentPos = bCurrentContDataOutputStream.size();
                    bCurrentContFileOutputStream.close();
                    bCurrentContDataOutputStream.close();                                                                                                                
                    bContChunkTimeCompleted = false;                    
                    chunkEndTime = System.currentTimeMillis();                    
                    lastChunkStartTime = chunkStartTime;                                                                        
                    updateDataIntoChunk(currentPos);

                    bPreContVideoStoppedMsg = false;
                    contRefreshFrameEntryList.clear();
                    contInitData = null;
                    bCurrentContDataOutputStream = null;
                    m_contRefFrameIndex = -1;                                                
                }
                        
                // Reason code 130 is the one the session listener queues on RECONNECT_FAILED. Here
                // it ends continuous recording after this packet has been written.
                int reasonCode = -1;
                if (m_currentVideoPacket instanceof DVCVideoStoppedDVRPacket) {
                    reasonCode = ((DVCVideoStoppedDVRPacket)m_currentVideoPacket).getReasonCode();
                }
                else if (m_currentVideoPacket instanceof AspeedVideoStoppedDVRPacket) {
                    reasonCode = ((AspeedVideoStoppedDVRPacket)m_currentVideoPacket).getReasonCode();
                }
                else if (m_currentVideoPacket instanceof VideoStoppedDVRPacket) {
                    reasonCode = ((VideoStoppedDVRPacket)m_currentVideoPacket).getReasonCode();
                }
                
                //Reconnect failed
                if (reasonCode == 130) {
                    bVideoStopped = true;
                }
                                    
                //Set initial data
                if (contInitData == null) {
                    bPreContVideoStoppedMsg = false;
                    DVRFileHeader fileHeader = new DVRFileHeader();
                    fileHeader.setPlatform(bmcPlatformId);
                    fileHeader.setStartTime(System.currentTimeMillis());
                    contInitData = fileHeader.getByteData();

                    m_contNextFrameOffsetPos = 0;
                    m_chunkFrameCount = 1;
                    contRefFrameStartTime = System.currentTimeMillis();    
                }

                // Fill Refresh Frame Index
                if (!bSkipRefreshFrame) {
                    // Skips the refresh entry for a video-stopped message that directly follows
                    // another indexed one, such as the repeated ones the timer queues while
                    // reconnecting.
                    if (!bVideoStoppedMsg || !bPreContVideoStoppedMsg) {

                        long currentTime;
                        if (m_contNextFrameOffsetPos == 0) {
                            m_contNextFrameOffsetPos = 0;
                            currentTime = contRefFrameStartTime;
                        } else {
                            currentTime = System.currentTimeMillis();
                        }

                        m_contRefFrameIndex++;

                        RefreshFrameEntry refreshFrameEntry = new RefreshFrameEntry(m_contRefFrameIndex,
                                m_contNextFrameOffsetPos, currentTime, m_chunkFrameCount);

                        contRefreshFrameEntryList.add(refreshFrameEntry.clone());

                        contRefreshFrameIndex.addRefreshFrame(refreshFrameEntry);
                    }
                    if (bVideoStoppedMsg) {
                        bPreContVideoStoppedMsg = true;
                    }
                }

            }

            // Packets are written only once a header exists; before the first refresh frame or
            // message they are dropped.
            if (contInitData != null) {

                long currentPacketTime;
                // ms_offset is the time since the chunk started. Example: a chunk started at
                // 1,000,000 and a packet at 1,004,250 give 4,250. The first packet gets 0 and also
                // fixes chunkStartTime.
                if (m_contNextFrameOffsetPos == 0) {
                    currentPacketTime = contRefFrameStartTime;
                    chunkStartTime = contRefFrameStartTime;                                                                      
                } else {
                    currentPacketTime = (new Date()).getTime();
                }

                // While syncing, the persistent last-packet time follows the continuous packets,
                // since the persistent path is idle.
                if (bSyncContDataWithPersData) {
                    m_persLastPacketTime = currentPacketTime;
                }

                long startCurrentPktTime = 0;
                if (contRefFrameStartTime > 0) {
                    startCurrentPktTime = currentPacketTime - contRefFrameStartTime;
                }

                dvrPacket.setMs_offset((int) startCurrentPktTime);                           

                byte[] byteData = dvrPacket.getByteData();
                
                // The offset advances by the packet length, so the next refresh entry points to
                // where the next packet will start in the chunk file.
                m_contNextFrameOffsetPos += (long) dvrPacket.getLength();

                //Open file
                if (bCurrentContDataOutputStream == null) {

                    // Each chunk gets a new temporary file named with the dvr- prefix and .tmp
                    // suffix. In continuous playback mode its path is added to the player's file
                    // list as soon as the file is created.
                    strCurrentChunkFileName = "dvr-";
                    File tmpFile;
                    tmpFile = File.createTempFile(strCurrentChunkFileName, ".tmp");
                    strCurrentChunkFileName = tmpFile.getAbsolutePath();

                    bCurrentContFileOutputStream =
                            new FileOutputStream(tmpFile.getAbsolutePath(), true);
                    bCurrentContDataOutputStream =
                            new DataOutputStream(bCurrentContFileOutputStream);
                    bCurrentContDataOutputStream.write(byteData);
                    bCurrentContDataOutputStream.flush();
                    
                    if (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK) {
                        avspSession.getDVRPlaybackSession().updatePlaybackFileList(strCurrentChunkFileName);
                    }
                }
                else {
                    bCurrentContDataOutputStream.write(byteData);
                }
                                          
                //MemorySize
                if (bSyncContDataWithPersData) {
                    if (!bPersMaxSizeReached && 
                        isMaxSizeReached(bCurrentContDataOutputStream.size() + 
                                        contRefreshFrameIndex.getBytesData().length + 
                                        byteData.length)) {
                        persRefFrameEndTime = System.currentTimeMillis();
                        Trace.logInfo(TRACE_CONTEXT, "doContinousRecording::Persistent MaxSizeReached..");
                        bPersMaxSizeReached = true;
                        bLastRecordedPacketHasEOF = true;
                        fireOnDVRRecordingStatus(false, 5);
                        stopPersistentRecording();
                    }
                }
            }
            else {
                Trace.logInfo(TRACE_CONTEXT, "Waiting for first Refresh frame...");
            }  
            
            // After a failed reconnect, the open chunk is registered as it stands, and recording
            // stops taking packets unless persistent recording is still in progress. During a
            // sync, the chunk is first copied into the persistent file.
            if (bVideoStopped) {
                
                if (bSyncContDataWithPersData) {
                    bContinuousRecordInProgress = false;
                    Trace.logInfo(TRACE_CONTEXT, 
                        "doContinousRecording:Reconnect Failed."+
                        "Copy current data and stop cont. recording");
                    copyCurrentContChunkIntoPersistent();                    
                    bSyncContDataWithPersData = false;
                }
                
                lastChunkStartTime = chunkStartTime;    
                updateDataIntoChunk(bCurrentContDataOutputStream.size());
                contRefreshFrameEntryList.clear();
                Trace.logInfo(TRACE_CONTEXT, "doContinousRecording:"+
                        "Reconnect Failed. Stop Cont.Recording.");
                if (!bPersistentRecordInProgress) {
                    bReconnectFailed = true;
                }
                return;                
            }
             
            // Listeners learn that continuous recording started only once the first chunk header
            // exists, not when start was called.
            if (contInitData != null && !bStartContinuousRecord) {
                Trace.logInfo(TRACE_CONTEXT, "Got first Refresh frame...");
                bStartContinuousRecord = true;
                //Notify recording started
                fireOnDVRRecordingStatus(true, 1);
            }
            
            // When continuous recording runs alone, this is where frame ends are reported to a
            // waiting stopPersistentRecording.
            if (!bStartPersistentRecord && !bPersistentRecordInProgress) {
                if (dvrPacket.isEOF()) {
                    bLastRecordedPacketHasEOF = true;
                    synchronized (checkLastFrameObj) {
                        checkLastFrameObj.notify();
                    }
                }
                else {
                    bLastRecordedPacketHasEOF = false;
                }
            }
        }catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "doContinousRecording::Exception::"+e.getMessage(),e);
        }catch (OutOfMemoryError mError) {
            Trace.logError(TRACE_CONTEXT, "doContinousRecording OutofMemoryException::"+mError.getMessage(),mError);
        }
    }
            
    /////Pers. record helper functions////
    private void doPersistentRecording(DVRPacket dvrPacket) {        
        
        // Adds one packet to the in-memory persistentChunkData and an entry to
        // persTempRefreshFrameIndex. The bytes reach the file only in three cases: the
        // timer-flagged chunk is handed to the executor at the next refresh frame or message, the
        // size limit is hit, or the recording stops. The first refresh frame or message writes a
        // fresh header.
        try {            
            
            if (dvrPacket == null) {
                return;
            }                        

            if (bVideoMsg) {                
                bVideoStoppedMsg = false;
                bPrePersVideoStoppedMsg = false;
                // Frames are counted only once the recording is in progress, so frames seen before
                // the header are not counted.
                if (dvrPacket.isEOF()) {
                    if (bPersistentRecordInProgress) {
                        m_persTotalFrameCount++;
                        m_persFrameCount++;
                    }                    
                }
                
                if (m_persTotalFrameCount == 0) {
                    m_persTotalFrameCount = 1;
                }
                
                if (dvrPacket.isBOF() && dvrPacket.isRefFrame()) {

                    boolean bSkipRefreshFrame = false;
                    
                    if (bmcPlatformId == 3) {
                        int pktType = 0;
                        if (dvrPacket instanceof RLEDVRPacket) {
                            RLEDVRPacket rlePacket = (RLEDVRPacket)dvrPacket;
                            pktType = rlePacket.getPacketType();                        
                        }
                        
                        if (pktType == 2 || pktType == 3) {
                            bSkipRefreshFrame = true;
                            Trace.logInfo(TRACE_CONTEXT, "doPersistentRecording::No prev color pal msg found."+
                                    " Add with prev refresh frame.");
                        }                         
                    }
                    else  if (bmcPlatformId == 4) {
                        if (dvrPacket instanceof TextModeDVRVideoMessage) {
                            bSkipRefreshFrame = true;
                        }
                    }
                    
                    // Persistent recording clears the font and colour markers at every refresh
                    // frame.
                    bPreColorPalMsg = false;
                    bPreFontMsg = false;

                    // The pending chunk is handed over as a clone and then dropped, so the worker
                    // keeps its own bytes while new packets build a fresh buffer.
                    if (bPersChunkTimeCompleted && persistentChunkData != null && !bSkipRefreshFrame) {
                        
                        Trace.logInfo(TRACE_CONTEXT, "doPersistentRecording::Chunk Time completed. Update Chunk into File");
                        persRecExecutor.execute(new PersWriteFileWorker(persistentChunkData.clone()));
                        persistentChunkData = null;
                        bPersChunkTimeCompleted = false;
                    }

                    // A pending start always writes a new header, even if one is left from
                    // earlier. Offsets then resume right after the 48-byte header.
                    if (bStartPersistentRecord || persistentInitData == null) {

                        DVRFileHeader fileHeader = new DVRFileHeader();
                        fileHeader.setPlatform(bmcPlatformId);
                        fileHeader.setStartTime((new Date()).getTime());
                        persistentInitData = fileHeader.getByteData();

                        m_persNextFrameOffsetPos = FILE_HEADER_RECORD_SIZE;
                        persRecExecutor.execute(new PersWriteFileWorker(persistentInitData));
                        persRefFrameStartTime = System.currentTimeMillis();
                        m_persFrameCount = 0;
                    }

                     // Fill Refresh Frame Index
                    if (!bSkipRefreshFrame) {

                        long timeDiff = 0;
                        // Entry times are relative to the recording start; the first entry, at
                        // offset 48, gets 0.
                        if (m_persNextFrameOffsetPos == FILE_HEADER_RECORD_SIZE) {
                            timeDiff = 0;
                        } else {
                            timeDiff = (System.currentTimeMillis() - persRefFrameStartTime);
                        }

                        m_persRefFrameIndex++;

                        RefreshFrameEntry refreshFrameEntry = new RefreshFrameEntry((int) m_persRefFrameIndex,
                                m_persNextFrameOffsetPos, timeDiff, m_persTotalFrameCount);

                        persTempRefreshFrameIndex.addRefreshFrame(refreshFrameEntry);
                    }
                }
                else if (bStartPersistentRecord && avspSession != null) {
                    if (!m_persistentRecordInitiated) {                                                
                        avspSession.requestScreenRefresh();
                    }
                    m_persistentRecordInitiated = true;
                }
            }
            else {                
                // Every non-video message counts as one frame in the persistent total.
                m_persTotalFrameCount++;             
                boolean bSkipRefreshFrame = false; 
                
                if (bPreFontMsg &&( bmcPlatformId == 3 || bmcPlatformId == 4 )) { 
                    if (bPreColorPalMsg) {
                        bPreFontMsg = false;
                        bSkipRefreshFrame = true; 
                        Trace.logInfo(TRACE_CONTEXT, "doPersistentRecording::Color pal msg should be append with Font msg");
                    }                    
                }
                
                if (m_currentVideoPacket instanceof FontTableDVRMessage || 
                        m_currentVideoPacket instanceof FontTableTextDVRMessage) {
                    bSkipRefreshFrame = false; 
                }
                
                int reasonCode = -1;

                if (m_currentVideoPacket instanceof DVCVideoStoppedDVRPacket) {
                    reasonCode = ((DVCVideoStoppedDVRPacket) m_currentVideoPacket).getReasonCode();
                } else if (m_currentVideoPacket instanceof AspeedVideoStoppedDVRPacket) {
                    reasonCode = ((AspeedVideoStoppedDVRPacket) m_currentVideoPacket).getReasonCode();
                }
                else if (m_currentVideoPacket instanceof VideoStoppedDVRPacket) {
                    reasonCode = ((VideoStoppedDVRPacket)m_currentVideoPacket).getReasonCode();
                }

                //Reconnect failed
                if (reasonCode == 130) {
                    bReconnectFailed = true;
                }
                                
                if (bPersChunkTimeCompleted && persistentChunkData != null && !bSkipRefreshFrame) {

                    Trace.logInfo(TRACE_CONTEXT, "doPersistentRecording::Chunk Time completed. Update Chunk into File");
                    persRecExecutor.execute(new PersWriteFileWorker(persistentChunkData.clone()));
                    persistentChunkData = null;
                    bPersChunkTimeCompleted = false;
                    bPrePersVideoStoppedMsg = false;
                }

                if (persistentInitData == null) {

                    bPrePersVideoStoppedMsg = false;
                    DVRFileHeader fileHeader = new DVRFileHeader();
                    fileHeader.setPlatform(bmcPlatformId);
                    persRefFrameStartTime = System.currentTimeMillis();
                    fileHeader.setStartTime(persRefFrameStartTime);
                    persistentInitData = fileHeader.getByteData();
                    persRecExecutor.execute(new PersWriteFileWorker(persistentInitData));
                    m_persNextFrameOffsetPos = FILE_HEADER_RECORD_SIZE;
                }

                if (!bSkipRefreshFrame) {
                    if (!bVideoStoppedMsg || !bPrePersVideoStoppedMsg) {

                            long timeDiff = 0;
                            if (m_persNextFrameOffsetPos == FILE_HEADER_RECORD_SIZE) {
                                timeDiff = 0;
                            } else {
                                timeDiff = (System.currentTimeMillis() - persRefFrameStartTime);
                            }

                            m_persRefFrameIndex++;
                            RefreshFrameEntry refreshFrameEntry = new RefreshFrameEntry((int) m_persRefFrameIndex,
                                    m_persNextFrameOffsetPos, timeDiff, m_persTotalFrameCount);

                            persTempRefreshFrameIndex.addRefreshFrame(refreshFrameEntry);
                    }
                    
                     if (bVideoStoppedMsg) {
                         bPrePersVideoStoppedMsg = true;
                     }
                }
            }                        

            // Packet time offset from the recording start. Example: start 5,000,000 and now
            // 5,061,000 give ms_offset 61,000. The first packet after the header gets 0.
            if (persistentInitData != null) {
                long currentPacketTime;
                if (m_persNextFrameOffsetPos == FILE_HEADER_RECORD_SIZE) {
                    currentPacketTime = persRefFrameStartTime;
                }
                else {
                    currentPacketTime = (new Date()).getTime();
                }

                m_persLastPacketTime = currentPacketTime;

                long startCurrentPktTime = 0;

                if (persRefFrameStartTime > 0) {
                    startCurrentPktTime = currentPacketTime - persRefFrameStartTime;
                }

                dvrPacket.setMs_offset((int) startCurrentPktTime);
                
                byte[] byteData = dvrPacket.getByteData();

                m_persNextFrameOffsetPos += (long)m_currentDVRPacket.getLength();

                //Notify
                if (isMaxSizeReached(m_currentDVRPacket.getLength())) {                    

                    if (!bPersMaxSizeReached) {
                        Trace.logInfo(TRACE_CONTEXT, "doPersistentRecording::MaxSizeReached..");
                        bPersMaxSizeReached = true;                        
                        persRefFrameEndTime = System.currentTimeMillis();
                        fireOnDVRRecordingStatus(false, 5);

                        if (persistentChunkData != null) {
                            writeIntoPersistentFile(persistentChunkData.clone());
                        }
                        persistentChunkData = null; 
                        bLastRecordedPacketHasEOF = true;
                        stopPersistentRecording();                    
                        return;
                    }
                }

                // Appends the packet to the pending chunk by building a new array of the combined
                // length and copying both parts into it.
                int currentSize = 0;
                byte[] chunkData;

                if (persistentChunkData != null) {
                    chunkData = new byte[persistentChunkData.length + byteData.length];
                    System.arraycopy(persistentChunkData, 0, chunkData, 0, persistentChunkData.length);
                    currentSize = persistentChunkData.length;
                } else {
                    chunkData = new byte[byteData.length];
                }

                System.arraycopy(byteData, 0, chunkData, currentSize, byteData.length);

                persistentChunkData = new byte[chunkData.length];
                System.arraycopy(chunkData, 0, persistentChunkData, 0, chunkData.length);
                
                // Notifying checkLastFrameObj lets a waiting stopPersistentRecording finish on a
                // complete frame.
                if (dvrPacket.isEOF()) {
                    bLastRecordedPacketHasEOF = true;
                    synchronized (checkLastFrameObj) {
                        checkLastFrameObj.notify();
                    }
                }
                else {
                    bLastRecordedPacketHasEOF = false;
                }
                
                if (bReconnectFailed) {
                    Trace.logInfo(TRACE_CONTEXT, "RReconnect Failed. Stop persistent recording");
                    bLastRecordedPacketHasEOF = true;
                    stopPersistentRecording();                    
                }
            }
            else {
                Trace.logInfo(TRACE_CONTEXT, "doPersistentRecording:: Waiting for refresh frame..");
            }
        }catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "doPersistentRecording Exception::"+e.getMessage(),e);
        }
        
        // Runs even after an exception. Once a header exists, a pending start becomes an
        // in-progress recording and listeners get code 1.
        if (bStartPersistentRecord && persistentInitData != null) {
            fireOnDVRRecordingStatus(false, 1);
            bPersistentRecordInProgress = true;
            bStartPersistentRecord = false;            
        }            
    }
    
    /**
     * Creates the persistent file empty if needed, so that getUsableSpace can be asked about its
     * volume. Returns false when no file name is set or any step throws.
     */
    private boolean isFreeSpaceAvilable(int fileTotalSize) {

        boolean bFreeAvail = false;
        if (strPersFileName != null) {

            try {

                File tmpFile = new File(strPersFileName);
                if (!tmpFile.exists()) {
                    (new DataOutputStream(new FileOutputStream(strPersFileName, true))).close();
                    tmpFile = new File(strPersFileName);
                }

                if (tmpFile.exists() && tmpFile.getUsableSpace() > fileTotalSize) {
                    bFreeAvail = true;
                }
                Trace.logInfo(TRACE_CONTEXT, "isFreeSpaceAvilable::getUsableSpace" + tmpFile.getUsableSpace()
                        + "packetSize::" + fileTotalSize +" bFreeAvail::" + bFreeAvail);
            } catch (Exception e) {
            }
        }
        return bFreeAvail;
    }
    
    /**
     * Estimates the final file size as the bytes on disk plus the pending chunk, the current index
     * bytes and the given length. Example: 900 on disk, 80 pending, 20 of index and a 10-byte
     * packet give 1,010, which exceeds a limit of 1,000.
     */
    private boolean isMaxSizeReached(int chunkLength) {

        boolean reached = false;

        long totalSize = persFileSize;

        if (persistentChunkData != null) {
            totalSize = totalSize + (long) persistentChunkData.length;
        }

        if (persTempRefreshFrameIndex != null) {
            totalSize = totalSize + (long) persTempRefreshFrameIndex.getBytesData().length;
        }

        long packetSize = (long) chunkLength;

        totalSize += packetSize;

        if (totalSize > maxPersFileSize) {
            Trace.logInfo(TRACE_CONTEXT, "isMaxSizeReached....totalSize::" + totalSize + " packetSize::" + packetSize);
            reached = true;
        } 

        return reached;
    }
    
    /**
     * Only changes the limit used at the next chunk close; chunks already buffered are not trimmed
     * now.
     */
    public void upateContinuousRecordingMemSize(long maxMemorySize) {
        m_contMaxSize = maxMemorySize;
    }

    //Continuous recording control functions
    public void startContinuousRecording(long maxMemorySize) {

        // Clears any stop request left from a sync. A fresh start resets timing, attaches the
        // listener once and starts the recorder thread. A call while running but paused resumes
        // instead, and any other call does nothing.
        bStopContRecordingRequestReceived = false;
        if (!bContinuousRecordInProgress) {
            m_contMaxSize = maxMemorySize;
            Trace.logInfo(TRACE_CONTEXT,"start Continous Record....");
            bContinuousRecordInProgress = true;
            bStartContinuousRecord = false;            
            chunkStartTime = 0;
            contChunkRecordingTime = 0;
            if (!bDVRSessionListenerAdded) {
                Trace.logInfo(TRACE_CONTEXT,"Add KVMSession Listener for recording....");
                bDVRSessionListenerAdded = true;
                avspSession.addListener(dvrKVMSessionlistener);
            }
            startRecordSessionThread();
        }
        else if (m_recoderSessionState == RECORDED_THREAD_PAUSED) {
            Trace.logInfo(TRACE_CONTEXT, "Record Thread in paused state. restart Continous Record....");
            startRecordSessionThread();                        
        }
    }

    /**
     * Pausing stops the queueing of packets and parks the recorder thread at its next loop. The
     * chunk timer is kept when persistent recording is running.
     */
    public void pauseContinuousRecording() {
        m_recoderSessionState = RECORDED_THREAD_PAUSED;
        fireOnDVRRecordingStatus(true, 2);
        if (!bPersistentRecordInProgress && refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
    
    /**
     * Stop and then start, so the buffer is emptied and its chunk files deleted before recording
     * begins again with the new limit. During a sync, the stop is deferred and the start only
     * clears the pending stop request.
     */
    public void restartContinuousRecording(long maxMemorySize) {
        Trace.logInfo(TRACE_CONTEXT, "Restart Continuous Recording....");
        stopContinuousRecording();     
        startContinuousRecording(maxMemorySize);
    }
    
    public void stopContinuousRecording() {
        Trace.logInfo(TRACE_CONTEXT, "stopContinousRecording....");
        try {      
            // While a sync runs, the stop is deferred. The request flag stays set, and
            // doContinousRecording acts on it at the next refresh frame or message: it copies the
            // open chunk and then calls this method again with the sync finished.
            bStopContRecordingRequestReceived = true;            
            if (bSyncContDataWithPersData) { 
                //Stop cont when persistent recording stops
                //Change record status
                fireOnDVRRecordingStatus(true, 3);
                //Continue to record until the persistent data is synced
                startRecordSessionThread();
                Trace.logInfo(TRACE_CONTEXT, "Persisent recording not yet synced....");
                return;
            }

            bPersChunkTimeCompleted = false;
            bContinuousRecordInProgress = false;
            bStartContinuousRecord = false;
            
            // The recorder thread and the session listener are released only when persistent
            // recording does not need them.
            if (!bStartPersistentRecord && !bPersistentRecordInProgress) {
                stopRecorderSessionThread();
                Trace.logInfo(TRACE_CONTEXT,"Remove KVMSession Listener from recording....");
                bDVRSessionListenerAdded = false;
                avspSession.removeListener(dvrKVMSessionlistener);
            }

            // Resets all continuous state and deletes every chunk file: closed ones, evicted ones
            // still held for playback, earlier failed deletes and the open one.
            contInitData = null;
            contRefreshFrameEntryList.clear();
            chunkList.clear();                                                
            m_contRefFrameIndex = -1;
            chunkTotalSize = 0;                        
            contChunkRecordingTime = 0;
            chunkTotalTime = 0;
            m_chunkIndexId = 0;            
            m_chunkTotalFrameCount = 0;
            m_chunkFrameCount = 1;
            m_contNextFrameOffsetPos = 0;            
            contRefFrameStartTime = 0;
            contRefreshFrameIndex.clearData();
            deleteTempFileList(contChunkFileList);            
            deleteTempFileList(chunkNonDeletedFileList);             
            deleteInActiveChunkFiles();
            contChunkFileList.clear();
            chunkNonDeletedFileList.clear();
            inActiveChunkList.clear();                        
            if (bCurrentContFileOutputStream != null) {
                bCurrentContFileOutputStream.close();
                bCurrentContFileOutputStream = null;
            }
            if (bCurrentContDataOutputStream != null) {
                bCurrentContDataOutputStream.close();
                bCurrentContDataOutputStream = null;
            }            
            if (strCurrentChunkFileName != null) {
                new File(strCurrentChunkFileName).delete();
            }
            // The flag set on entry is cleared here, and listeners get code 3.
            if (bStopContRecordingRequestReceived) {
                bStopContRecordingRequestReceived = false;
                fireOnDVRRecordingStatus(true, 3);
            }
        }catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "stopContinuousRecording::Exception::"+e.getMessage(),e);
        }
    }

    public boolean isRunning() {
        if (m_recoderSessionState == RECORDED_THREAD_RUNNING) {
            return true;
        }
        return false;
    }

    /**
     * Handles three cases. A paused thread is woken and set running. A stopped or never-started
     * thread is replaced by a new one. A running thread is left alone. Each case requests a screen
     * refresh, and the chunk timer is created only once, firing first after 30 seconds and then
     * every 30 seconds.
     */
    private void startRecordSessionThread() {
        
        Trace.logInfo(TRACE_CONTEXT, "Start Record Session....");
        try {
            if (m_recoderSessionState == RECORDED_THREAD_PAUSED && 
                    m_RecorderThread != null) {
                Trace.logInfo(TRACE_CONTEXT, "Record Session in Paused State... Waking up....");
                m_recoderSessionState = RECORDED_THREAD_RUNNING;               
                synchronized (m_RecorderThread) {
                    m_RecorderThread.notifyAll();
                }
                if (avspSession != null) {                    
                    avspSession.requestScreenRefresh();
                }
                return;
            }
            else if (m_recoderSessionState != RECORDED_THREAD_RUNNING) {

                // An old thread is interrupted and given up to 200 ms to end before a new one
                // replaces it.
                if (m_RecorderThread != null) {
                    m_RecorderThread.stopThread();
                    try {
                        m_RecorderThread.join(200);
                    } catch (Exception e) {
                    }
                }

                m_recoderSessionState = RECORDED_THREAD_RUNNING;
                m_stopThread = false;
                m_RecorderThread = new RecorderThread();
                m_RecorderThread.start();
                
                if (avspSession != null) {                    
                    avspSession.requestScreenRefresh();
                }
            }
            else if (avspSession != null) {
                avspSession.requestScreenRefresh();
            }
            
            if (refreshTimer == null) {
                refreshTimer = new Timer("RefreshTimer");
                refreshTimer.schedule(new RefreshRequestTimerTask(), CHUNK_TIME, CHUNK_TIME);
            }
            
        }catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "startRecordSessionThread::Exception::"+e.getMessage(),e);
        }
    }
    
    /**
     * Returns whether the file was deleted. A failed delete during continuous recording is
     * remembered so it can be retried at stop.
     */
    private boolean deleteTempFile(String strrecordedFileName) {

        boolean bFileDeleted = false;

        try {
            File tmpFile = new File(strrecordedFileName);
            bFileDeleted = tmpFile.delete();

            Trace.logInfo(TRACE_CONTEXT, "deleteTempFile...." + bFileDeleted);

            if (!bFileDeleted) {                          
                if (bContinuousRecordInProgress) {
                    chunkNonDeletedFileList.add(tmpFile.getAbsolutePath());
                }
                Trace.logInfo(TRACE_CONTEXT, "deleteTempFile..not deleted.." + tmpFile.getAbsolutePath());
            }
        } catch (Exception e) {
             Trace.logError(TRACE_CONTEXT, "deleteTempFile::Exception::"+e.getMessage(),e);
        }

        return bFileDeleted;
    }
    
    private void deleteTempFileList(List filesList) {

        Trace.logInfo(TRACE_CONTEXT, "deleteTempFileList...." + filesList.size());

        if (filesList.size() > 0) {
            for (int i = 0; i < filesList.size(); i++) {
                String fileName = (String) filesList.get(i);
                deleteTempFile(fileName);
            }
        }
    }

    /**
     * Entries in the inactive list carry their file name after the refresh entry list, at position
     * 8.
     */
    private void deleteInActiveChunkFiles() {
        
        if (inActiveChunkList.size() > 0) {
            for (int i = 0; i < inActiveChunkList.size(); i++) {
                List tmpChunkInfo = inActiveChunkList.get(i);
                String chunkFileName = (String) tmpChunkInfo.get(CHUNK_REFRESH_FRAME_ENTRY_LIST_INDEX + 1);
                deleteTempFile(chunkFileName);
            }
        }
    }
    
    /*
     * Each chunk would contain:
     * Init data
     * the refreshframeEntryList
     * chunk Time+
     * chunk file size+
     * chunkstart time
     * total frames
     */
    private void updateDataIntoChunk(int dataSize) {

        // Registers the chunk that just closed, dataSize bytes long. It first evicts the oldest
        // chunks while the buffer spans 30 minutes or more, or while the new chunk would push the
        // byte total past m_contMaxSize. Evicted files that the continuous player has open go to
        // inActiveChunkList instead of being deleted. It then appends the new entry and, during a
        // sync, copies this chunk into the persistent file.
        try {

            synchronized (chunkCopyLock) {
            // Duration of the closing chunk. Example: started at 2,000,000 and closed at 2,030,400
            // gives 30,400 ms, which is added to the total before the limit test.
            long chunkTime = chunkEndTime - lastChunkStartTime;
            chunkTotalTime += chunkTime;
            //Addjust size
            boolean bFirstChunkRemoved = false;            
            
            if (bContinuousRecordInProgress) {
                // At most one chunk is dropped per close because of the time limit.
                if (chunkTotalTime >= CONTINUOUS_RECORDING_MAX_TIME) {
                    
                    boolean bFileInUse = false;
                    
                    Trace.logInfo(TRACE_CONTEXT, " chunkList Max time reached. Remvoing first chunk::");
                    List tempChunkInfo = chunkList.get(0);
                    //Remove 1st node from Chunk list
                    long cTime = (Long) tempChunkInfo.get(2);
                    String chunkFileName = (String) contChunkFileList.get(0);
                    
                   
                    // A chunk file the continuous player is reading, compared case-insensitively,
                    // is not deleted. It moves to the inactive list together with its name.
                    if (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK) {
                        String currentContPlaybackFileName = avspSession.getDVRPlaybackSession().getCurrentContPlaybackFileName(0);
                        if (currentContPlaybackFileName != null) {                           
                            Trace.logInfo(TRACE_CONTEXT,"Chunk File Name::"+chunkFileName+" currentFile::"+ currentContPlaybackFileName);
                            if (currentContPlaybackFileName.equalsIgnoreCase(chunkFileName)) {
                                bFileInUse = true;
                                Trace.logInfo(TRACE_CONTEXT, "File is used by playback session");
                            }
                        }            
                    }                    
                    
                    if (bFileInUse) {
                        
                        List<Object> tmpInactiveChunkInfo = new ArrayList<Object>(tempChunkInfo);                                        
                        tmpInactiveChunkInfo.add(chunkFileName);
                        
                        inActiveChunkList.add(tmpInactiveChunkInfo);     
                        inActiveChunkTotalTime += cTime;
                        Trace.logInfo(TRACE_CONTEXT, "File in use. Moving to Inactive List::inActiveChunkTotalTime:"+inActiveChunkTotalTime);
                    }
                    else {                         
                        //Remove 1st node from file list
                        chunkFileName = (String) contChunkFileList.get(0);                    
                        boolean bDeleted = deleteTempFile(chunkFileName);                     
                        Trace.logInfo(TRACE_CONTEXT, "Chunk File Deleted::"+bDeleted);
                        bFirstChunkRemoved = true;   
                    }
                    
                    chunkList.remove(0);            
                    contChunkFileList.remove(0);                                                                      
                    
                    //Remove first chunk entry
                    chunkTotalTime -= cTime;
                    // Removing the first chunk's entries from the cumulative index keeps it in
                    // step with chunkList. Lowering m_chunkIndexId keeps the next id equal to the
                    // list position.
                    contRefreshFrameIndex.removeFirstChunkEntry();

                    //Reassign ChunkIndex
                    m_chunkIndexId--;
                }

                Trace.logInfo(TRACE_CONTEXT, "Write into file::" + dataSize);

                // Eviction by size loops until the new chunk fits or nothing is left. Example: a
                // limit of 100,000 with 95,000 buffered in chunks of 40,000, 30,000 and 25,000,
                // and a new 20,000 chunk. Dropping the first chunk leaves 55,000 + 20,000, which
                // fits.
                if ((chunkTotalSize + dataSize) > m_contMaxSize) {

                    Trace.logInfo(TRACE_CONTEXT, " chunkList Max size reached ::chunkTotalSize::" + chunkTotalSize +
                            " chunkData::" + dataSize +"m_contMaxSize::"+m_contMaxSize);
                    while (((chunkTotalSize + dataSize) > m_contMaxSize) && (chunkList.size() > 0)) {

                        //Get File 
                        String chunkFileName = (String) contChunkFileList.get(0);
                        boolean bFileInUse = false;
                        
                        if (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK) {
                            String currentContPlaybackFileName = avspSession.getDVRPlaybackSession().getCurrentContPlaybackFileName(0);
                            if (currentContPlaybackFileName != null) {                           
                                Trace.logInfo(TRACE_CONTEXT,"Chunk File Name::"+chunkFileName+" currentFile::"+ currentContPlaybackFileName);
                                if (currentContPlaybackFileName.equalsIgnoreCase(chunkFileName)) {
                                    bFileInUse = true;
                                    Trace.logInfo(TRACE_CONTEXT, "File is used by playback session");
                                }
                            }            
                        }
                        
                        List tempChunkInfo = chunkList.get(0);
                        long cTime = (Long) tempChunkInfo.get(2);
                        // The size is read back as an Integer because updateDataIntoChunk stores
                        // dataSize as an int.
                        int cSize = (Integer)tempChunkInfo.get(CHUNK_SIZE_INDEX);

                        if (bFileInUse) {
                            
                            List<Object> tmpInactiveChunkInfo = new ArrayList<Object>(tempChunkInfo);                                        
                            tmpInactiveChunkInfo.add(chunkFileName);

                            inActiveChunkList.add(tmpInactiveChunkInfo);     
                            inActiveChunkTotalTime += cTime;
                            Trace.logInfo(TRACE_CONTEXT, "File in use. Moving to Inactive List::inActiveChunkTotalTime:"+inActiveChunkTotalTime);
                        }                         
                        else {
                            //Delete File
                            deleteTempFile((String) contChunkFileList.get(0));
                            bFirstChunkRemoved = true;                            
                        }
                        
                        chunkList.remove(0);
                        contChunkFileList.remove(0);
                        contRefreshFrameIndex.removeFirstChunkEntry();
                        chunkTotalTime -= cTime;
                        chunkTotalSize -= cSize;
                        m_chunkIndexId--;
                        Trace.logInfo(TRACE_CONTEXT, " chunkList Max size reached first chunk removed::" +
                                "chunkTotalSize" + chunkTotalSize);
                    }                    
                }
            }


            Trace.logInfo(TRACE_CONTEXT, "updateDataIntoChunk::m_chunkIndexId::" + 
                    m_chunkIndexId + "m_contRefFrameCount::" + m_contRefFrameIndex + 
                    " m_chunkFrameCount::" + m_chunkFrameCount);            

            //Insert node            
            List<Object> newContChunkInfo = new ArrayList<Object>();
            // The entry fields follow the CHUNK_*_INDEX positions. The frame count is one less
            // than m_chunkFrameCount because that counter starts at 1, and the refresh count is
            // the last per-chunk index plus one. The entry list is copied because the live list is
            // cleared after this call.
            newContChunkInfo.add(contInitData);//0
            newContChunkInfo.add(m_chunkIndexId);//1
            newContChunkInfo.add(chunkTime);//2                                                                
            newContChunkInfo.add(m_chunkFrameCount - 1); //3                                    
            newContChunkInfo.add(dataSize);//4
            newContChunkInfo.add(lastChunkStartTime); //5                                                        
            newContChunkInfo.add(m_contRefFrameIndex + 1); //6    
            newContChunkInfo.add(new ArrayList(contRefreshFrameEntryList)); //7
                 
            //Store all info in single entry
            chunkList.add(newContChunkInfo);

            //Add Data
            chunkTotalSize += (long) dataSize;
            Trace.logInfo(TRACE_CONTEXT, " chunkData length::" + dataSize + "chunkTotalSize::"
                    + chunkTotalSize +" strCurrentChunkFileName::"+strCurrentChunkFileName);
            contChunkFileList.add(strCurrentChunkFileName);
                                    
            Trace.logInfo(TRACE_CONTEXT, " chunkList size::" + chunkList.size() +
                    " lastChunkStartTime::" +
                    Format.getFormattedDate(lastChunkStartTime, "MM-dd-yyyy:hh:mm:ss aa"));            
                                                                   
            // During a sync the just-closed chunk file is read back whole and copied into the
            // persistent file. From then on doPersistentRecording records new packets directly.
            if (bSyncContDataWithPersData) {                                
                
                RandomAccessFile chunkRndFile = new RandomAccessFile(strCurrentChunkFileName, "r");
                byte[] data = new byte[(int)chunkRndFile.length()];                
                chunkRndFile.readFully(data);
                chunkRndFile.close();
                
                copyContLastChunkIntoPersistent(data);                                
                bPersistentRecordInProgress = true;
                bSyncContDataWithPersData = false;
            }
            
            // The id grows after the insert, so it equals chunkList's size, and in continuous
            // playback mode the player is told the new value.
            m_chunkIndexId++;
            
            if (avspSession.getVideoDecoderSession().getDecoderMode() == Constants.PLAYBACK_MODE.CONTINOUS_PLAYBACK) {
                avspSession.getDVRPlaybackSession().updateChunkIndex(m_chunkIndexId, false);
            }
            
            // Listeners hear of a new earliest time only when a chunk was really dropped rather
            // than parked as inactive.
            if (bFirstChunkRemoved) {
                fireOnDVRContRecordFirstChunkTimeChanged(getChunkStartTime(0));
            }
            }
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "updateDataIntoChunk::Exception::"+e.getMessage(),e);
        }
    }
      
    /**
     * Finds the inactive chunk whose file matches the given path, case-insensitively, deletes it
     * and subtracts its time from the inactive total. Nothing happens for null or for a path not
     * in the list.
     */
    public void removeFileIfInactive(String strPlaybackFile) {
        
        if (strPlaybackFile != null) {
            boolean bFound = false;
            for (int i = 0; i < inActiveChunkList.size(); i++) {
                List tmpChunkInfo = inActiveChunkList.get(i);
                String chunkFileName = (String) tmpChunkInfo.get(CHUNK_REFRESH_FRAME_ENTRY_LIST_INDEX + 1);

                if (chunkFileName.equalsIgnoreCase(strPlaybackFile)) {

                    Trace.logInfo(TRACE_CONTEXT, "removeFileIfInactive....Index::" + i);
                    long cTime = (Long) tmpChunkInfo.get(2);
                    inActiveChunkTotalTime -= cTime;
                    
                    deleteTempFile(chunkFileName);
                    inActiveChunkList.remove(i);                    
                    bFound = true;
                    break;
                }
            }
            
            if (bFound) {
                fireOnDVRContRecordFirstChunkTimeChanged(getChunkStartTime(0));
            }            
        }
    }
    
    //Persistent recording    
    private boolean writeIntoPersistentFile(byte[] m_chunkData) {
        // Appends a block to the persistent file. A block that would pass maxPersFileSize is
        // dropped, unless nothing has been written yet, in which case it still creates the file.
        // Either way the limit leads to code 5 and a stop. The method returns false only after an
        // exception or an out-of-memory error.
        bPersChunkUpdated = true;
        try {

            Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile....");

            if (m_chunkData != null) {

                Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile::Persistent data File Size::" + persFileSize +
                        " strPersFileName::"+strPersFileName);

                boolean bDataWritten = true;
                if ((persFileSize + m_chunkData.length) > maxPersFileSize) {

                    if (persFileSize == 0) {
                        Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile::File not yet created. Creating now");
                        // With persFileSize at 0 the file is opened without append, so any earlier
                        // contents are replaced.
                        DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(strPersFileName));
                        dataOutputStream.write(m_chunkData);
                        dataOutputStream.close();                            
                    }
                    else {   
                        Trace.logInfo(TRACE_CONTEXT,"writeIntoPersistentFile::Last chunk not updated.");
                        bDataWritten = false;
                    }
                    Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile::Persistent data Max size reached::" + (persFileSize + m_chunkData.length));

                    if (!bPersMaxSizeReached) {
                        bLastRecordedPacketHasEOF = true; 
                        bPersMaxSizeReached = true;
                        fireOnDVRRecordingStatus(false, 5);
                        stopPersistentRecording();
                    }
                    bPersChunkUpdated = true;
                } 
                else {
                    Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile::Updating data:");
                    DataOutputStream dataOutputStream = null;
                    if (persFileSize > 0 && strPersFileName != null) {
                        Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile::Updating data::" + m_chunkData.length);
                        dataOutputStream = new DataOutputStream(new FileOutputStream(strPersFileName, true));
                    }
                    else {
                        Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile::Creating new file::" + m_chunkData.length);
                        dataOutputStream = new DataOutputStream(new FileOutputStream(strPersFileName));
                    }
                    dataOutputStream.write(m_chunkData);
                    dataOutputStream.close();
                    bPersChunkUpdated = true;
                }                
                
                if (strPersFileName != null) {
                    // The file length is read back instead of summed, so persFileSize matches the
                    // disk even after a create that replaced the file.
                    persFileSize = (new File(strPersFileName)).length();
                    Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile::Persistent file size ::" + persFileSize);
                }

                // The index snapshot advances only when data was written, so entries for dropped
                // bytes are never saved.
                if (bDataWritten) {
                    persRefreshFrameIndex = persTempRefreshFrameIndex.clone();
                }
            } else {
                Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile....NULL DATA");
            }
        }catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "writeIntoPersistentFile Exception::"+e.getMessage(),e);
            String exceptionStr = e.toString();
            bPersChunkUpdated = false;
            
            // An exception whose text contains the disk-space message stops persistent recording
            // with code 6. If the file is left empty, its name is cleared so no header gets
            // written into it.
            if (exceptionStr != null && exceptionStr.indexOf("There is not enough space on the disk") > 0 ) {
                //Notify
                if (strPersFileName != null) {
                    File file = new File(strPersFileName);
                    if (file.exists() && file.length() == 0) {
                        Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile::Exception:Persistent file size ::" 
                                + file.length() + "getUsableSpace::" + file.getUsableSpace());
                        strPersFileName = null; 
                    }
                } 
                bLastRecordedPacketHasEOF = true;
                fireOnDVRRecordingStatus(false, 6);
                stopPersistentRecording();
            }
        }catch (OutOfMemoryError mError) {
            Trace.logError(TRACE_CONTEXT, "writeIntoPersistentFile OutofMemoryException::"+mError.getMessage(),mError);
            bPersChunkUpdated = false;
        }
        Trace.logInfo(TRACE_CONTEXT, "writeIntoPersistentFile....Completed.");        
        return bPersChunkUpdated;
    }
    
    /**
     * Stops whichever recordings are active. The persistent stop runs on its own thread, so this
     * can return before the persistent file is finished.
     */
    public void stopRecorderSession() {
        Trace.logInfo(TRACE_CONTEXT, "Stop DVR recording...");
        if (bPersistentRecordInProgress) {
            stopPersistentRecording();
        }
        if (bContinuousRecordInProgress) {
            stopContinuousRecording();
        }
    }
            
    /**
     * Marks the thread stopped, cancels the chunk timer, wakes and interrupts the thread, drops
     * queued packets and waits up to 200 ms for it to end. Exceptions are ignored.
     */
    private void stopRecorderSessionThread() {
        
        if (m_RecorderThread != null) {
            Trace.logInfo(TRACE_CONTEXT, "Stopping Record Session....");            
            try {
                bPreColorPalMsg = false;
                bPreFontMsg = false;
                m_recoderSessionState = RECORDED_THREAD_STOPPED;     
                m_stopThread = true;
                if (refreshTimer != null) {
                    refreshTimer.cancel(); 
                    refreshTimer = null;
                }
                m_RecorderThread.stopThread();
                m_videoPacketList.clear(); 
                m_RecorderThread.join(200);                                                
            } catch (Exception e) {
            }
        }
    }
    
    public boolean isConinuousRecordingOn() {
        boolean bRet = false;
        if (bContinuousRecordInProgress) {
            bRet = true;
        }
        return bRet;
    }
    
    public boolean isPersisentRecordingOn() {
        boolean bRet = false;
        if (bStartPersistentRecord || bPersistentRecordInProgress) {
            bRet = true;
        }
        return bRet;
    }
                
    //Marks chunk time as completed and requests a refresh frame
    class RefreshRequestTimerTask extends TimerTask {

        public RefreshRequestTimerTask() {
        }

        /**
         * Every 30 seconds, flags both paths to close their chunk at the next allowed packet. In
         * normal mode a screen refresh is requested. While reconnecting, a video-stopped packet
         * with reason 129 is queued instead; as a non-video message, it can itself close the
         * chunk.
         */
        public void run() {

            try {                
                if (avspSession != null && !bReconnectFailed) {
                    bPersChunkTimeCompleted = true;
                    bContChunkTimeCompleted = true;                                                                          
                    if (bReconnectMode) {
                        //push message
                        if (bmcPlatformId == 1) {
                            DVCVideoStoppedDVRPacket dvcStoppedPacket = (DVCVideoStoppedDVRPacket) avspSession.getDVRPlayerVideoPacketFactory().newVideoPacket(DVCVideoStoppedDVRPacket.class);
                            dvcStoppedPacket.setReasonCode(129);
                            pushVideoPacket(dvcStoppedPacket);
                        } else if (bmcPlatformId == 2) {
                            AspeedVideoStoppedDVRPacket aspeedVideoStopped = (AspeedVideoStoppedDVRPacket) avspSession.getDVRPlayerVideoPacketFactory().newVideoPacket(AspeedVideoStoppedDVRPacket.class);
                            aspeedVideoStopped.setReasonCode(129);
                            pushVideoPacket(aspeedVideoStopped);
                        } else if (bmcPlatformId == 3) {
                            VideoStoppedDVRPacket videoStoppedPkt = new VideoStoppedDVRPacket(129);
                            pushVideoPacket(videoStoppedPkt);
                        }
                    } else {
                        avspSession.requestScreenRefresh();
                    }
                }
            }catch (Exception e) {       
                Trace.logError(TRACE_CONTEXT, "RefreshRequestTimerTask::Exception::"+e.getMessage(),e);
            }
        }
    }
    
    public long getContinuousChunkTotalTime() {        
       return contChunkRecordingTime;
    }
    
    public long getContinuousChunkStartTime() {        
       return contChunkStartTime;        
    }
    
    /**
     * Returns a new list with the closed chunk files, oldest first, and the open file last if one
     * exists.
     */
    public List getContinuousFileList() {      
        Trace.logInfo(TRACE_CONTEXT, "getContinuousFileList()::"+contChunkFileList.size());
        List playbackFileList = new ArrayList(contChunkFileList);
        Trace.logInfo(TRACE_CONTEXT, "getContinuousFileList()::"+playbackFileList.size()+" strCurrentChunkFileName::"+strCurrentChunkFileName);
        if (strCurrentChunkFileName != null) {            
            playbackFileList.add(strCurrentChunkFileName);
        }
        Trace.logInfo(TRACE_CONTEXT, "getContinuousFileList()::"+playbackFileList.size());
        return playbackFileList;
    }
    
    public String getContCurrentFileName() {
        return strCurrentChunkFileName;
    }              
    
    /**
     * Returns a clone, so callers cannot change the index the recorder keeps updating.
     */
    public RefreshFrameIndex getContRefreshFrameIndex() {
        return contRefreshFrameIndex.clone();
    }
    
    public int getPlatformId() {
        return bmcPlatformId;
    }
    
    //////Pers. Recording API///
    public void startPersistentRecording(final String strFileName, final long maxMemSize) {

        // Setup runs on its own thread, kept in persThread. It resets all persistent state and
        // creates the write executor. It then either copies the continuous buffer into the new
        // file or marks a pending start and makes sure the recorder thread runs.
        persThread = new Thread (new Runnable() {
            public void run() {
                Trace.logInfo(TRACE_CONTEXT, "startPersistentRecord");
                if (!bDVRSessionListenerAdded) {
                    Trace.logInfo(TRACE_CONTEXT,"Add KVMSession Listener for recording....");
                    bDVRSessionListenerAdded = true;
                    avspSession.addListener(dvrKVMSessionlistener);
                }

                if (persTempRefreshFrameIndex != null) {
                    persTempRefreshFrameIndex.clearData();
                }
                if (persRefreshFrameIndex != null) {
                    persRefreshFrameIndex.clearData();
                }
                bPersistentRecordInProgress = false;
                bPersMaxSizeReached = false;                                
                strPersFileName = strFileName;
                maxPersFileSize = maxMemSize;
                persistentInitData = null;
                persistentChunkData = null;
                m_persTotalFrameCount = 1;
                m_persFrameCount = 0;
                persFileSize = 0;
                m_persRefFrameIndex = -1;
                m_persNextFrameOffsetPos = 0;
                m_persistentRecordInitiated = false;
                bPersChunkTimeCompleted = false;
                // With one worker, writes happen in submission order; the header has to land
                // before the chunks for the file layout to hold.
                persRecExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
                if (bContinuousRecordInProgress) {
                    //Make pers file from current data in cont. buffer 
                    copyContBufferIntoPersisent();
                }
                else {
                    bStartPersistentRecord = true;
                    startRecordSessionThread();
                }                
            }
        });
        
        persThread.start();                                                
    }
    
    public void stopPersistentRecording() {
        
        (new Thread (new Runnable() {
            // Finishing runs on a new thread in this order: wait for a frame end, drain the write
            // queue, write what is left, patch the header and append the index, then reset state
            // and report code 3.
            public void run() {
                Trace.logInfo(TRACE_CONTEXT, "stopPersistentRecording::que size::"+persRecExecutor.getQueue().size()+
                        " bLastRecordedPacketHasEOF::"+bLastRecordedPacketHasEOF);

                try {  

                    // The final write waits for a packet that ends a frame, so the file does not
                    // end mid-frame. It waits until a recording path reports a frame end or the
                    // recorder thread is no longer running.
                    if (!bLastRecordedPacketHasEOF) {                

                        synchronized (checkLastFrameObj) {
                            Trace.logInfo(TRACE_CONTEXT, "Wait for EOF frame");
                            // The condition is rechecked every second. If the recorder thread
                            // stops running, the wait ends without a frame end.
                            while (!bLastRecordedPacketHasEOF && isRunning()) {
                                checkLastFrameObj.wait(1000);
                            }
                            Trace.logInfo(TRACE_CONTEXT, "Received EOF frame. Stop recording now.");
                        }
                    }

                    if (persRecExecutor != null) {                    
                        Trace.logInfo(TRACE_CONTEXT, "stopPersistentRecording:Task active Count::" + persRecExecutor.getActiveCount()
                                + "que size::" + persRecExecutor.getQueue().size());
                        if (persRecExecutor.getQueue().size() > 0 || persRecExecutor.getActiveCount() > 0) {
                            Trace.logInfo(TRACE_CONTEXT, "Waiting to current pers recording to complete...");
                        }
                        
                        // Loops until the queue is empty and no write is in progress, so the index
                        // is appended after all the data.
                        while (persRecExecutor.getQueue().size() > 0 || persRecExecutor.getActiveCount() > 0) {
                            //Do nothing
                        }
                        Trace.logInfo(TRACE_CONTEXT, "Current pers recording completed now.");
                        persRecExecutor.shutdownNow();
                    }

                    Trace.logInfo(TRACE_CONTEXT, "stopPersistentRecording:: m_persTotalFrameCount::" + m_persTotalFrameCount
                            + " bSyncContDataWithPersData::" + bSyncContDataWithPersData);

                    // If the open continuous chunk was never synced, it is copied now so the file
                    // holds the data up to the stop. The executor is already shut down, so that
                    // write runs on this thread.
                    if (bSyncContDataWithPersData) {
                        bSyncContDataWithPersData = false;
                        persRefFrameEndTime = System.currentTimeMillis();
                        Trace.logInfo(TRACE_CONTEXT, "Cont data not yet synced.");                    
                        copyCurrentContChunkIntoPersistent();
                    } 
                    else if (bStartPersistentRecord || bPersistentRecordInProgress) {
                        // After a size-limit stop the pending chunk has already been handled. Only
                        // a normal stop writes it and records the final frame count.
                        if (!bPersMaxSizeReached) {
                            m_persUpdatedTotalFrameCount = m_persTotalFrameCount;
                            persRefFrameEndTime = System.currentTimeMillis();

                            Trace.logInfo(TRACE_CONTEXT, "Checking persistentChunkData....");   
                            if (persistentChunkData != null) {
                                Trace.logInfo(TRACE_CONTEXT, "Updating persistentChunkData....");                    
                                writeIntoPersistentFile(persistentChunkData.clone());
                            }                                                    
                        }
                    }                

                } catch (Exception e) {
                    Trace.logError(TRACE_CONTEXT, "stopPersistentRecording Exception::" + e.getMessage(), e);
                } finally {                
                    try {                    
                        // Runs in finally, so the header and index are written even after an
                        // error.
                        writePersFileRefreshFrameInfo();
                        if (persThread != null) {
                            persThread.stop();
                            persThread = null;
                        }
                    } catch (Exception e) {
                        Trace.logError(TRACE_CONTEXT, "stopPersistentRecording Exception::" + e.getMessage(), e);
                        persThread = null;
                    }
                }

                Trace.logInfo(TRACE_CONTEXT, "Clearing persistent variables....");
                strPersFileName = null;
                persistentInitData = null;
                m_persNextFrameOffsetPos = 0;                        
                bStartPersistentRecord = false;
                bPersistentRecordInProgress = false;
                m_persistentRecordInitiated = false;
                bPersChunkTimeCompleted = false;
                bPersMaxSizeReached = false; 
                persRefFrameEndTime = 0;
                m_persRefFrameIndex = -1;
                persRefFrameStartTime = 0;

                // The recorder thread and listener are released only if continuous recording does
                // not still need them.
                if (!bContinuousRecordInProgress) {  
                    stopRecorderSessionThread();
                    Trace.logInfo(TRACE_CONTEXT,"Remove KVMSession Listener from recording....");
                    bDVRSessionListenerAdded = false;
                    avspSession.removeListener(dvrKVMSessionlistener);
                }
                fireOnDVRRecordingStatus(false, 3);
                
                Thread.currentThread().interrupt();
            }
        })).start();        
    }
    
    /**
     * Patches the first 48 bytes of the file with the frame count, the duration and the index
     * offset, then writes the saved index at persFileSize, right after the data. The file then
     * reads: header, packets, index. Example: 10,048 bytes of header and packets put the index at
     * offset 10,048.
     */
    private void writePersFileRefreshFrameInfo() throws Exception {
                    
        if (strPersFileName != null) {
            Trace.logInfo(TRACE_CONTEXT, "Updating Header Info");

            RandomAccessFile randomAccessFile = new RandomAccessFile(strPersFileName, "rw");

            Trace.logInfo(TRACE_CONTEXT, "File Size::" + randomAccessFile.length()+
                    " m_persUpdatedTotalFrameCount::"+m_persUpdatedTotalFrameCount);
            Trace.logInfo(TRACE_CONTEXT, "persRefFrameStartTime::"+
                Format.getFormattedDate(persRefFrameStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
            Trace.logInfo(TRACE_CONTEXT, "persRefFrameEndTime::"+
                    Format.getFormattedDate(persRefFrameEndTime, "MM-dd-yyyy:hh:mm:ss aa"));

           //Update headerInfo:
            if (randomAccessFile.length() > 0) {

                byte[] headerInfo = new byte[FILE_HEADER_RECORD_SIZE];
                randomAccessFile.readFully(headerInfo);

                DVRFileHeader fileHeader = new DVRFileHeader();
                fileHeader.setData(headerInfo);
                fileHeader.setTotalNoOfFrames(m_persUpdatedTotalFrameCount);                                
                // Duration from the recording start to the end time recorded at stop or at the
                // size limit.
                long totalTime = persRefFrameEndTime - persRefFrameStartTime;                    
                fileHeader.setTotalTime(totalTime);
                fileHeader.setRefFrameIndexOffset(persFileSize);
                Trace.logInfo(TRACE_CONTEXT, "Updating Total No.of frames and time::m_persTotalFrameCount:" + m_persTotalFrameCount +
                        "totalTime::" + totalTime);
                randomAccessFile.seek(0);                    
                randomAccessFile.write(fileHeader.getByteData(), 0, FILE_HEADER_RECORD_SIZE);

                if (persRefreshFrameIndex != null) {

                    Trace.logInfo(TRACE_CONTEXT, "Updating Frame Index Info at::File length::" + randomAccessFile.length());

                    randomAccessFile.seek(persFileSize);

                    byte[] refreshFrameIndexData = persRefreshFrameIndex.getBytesData();
                    randomAccessFile.write(refreshFrameIndexData, 0, refreshFrameIndexData.length);
                }
            } 
            else {
                Trace.logInfo(TRACE_CONTEXT, "No data to save......");
            }

            randomAccessFile.close();
        }
    }
    
    //Chunk Utility functions
    private int getChunkLength(int currentChunkID) {

        // Returns the stored byte size of a chunk, or 0 for an id outside chunkList.
        int chunkLength = 0;

        if (chunkList != null && chunkList.size() > currentChunkID) {
            List tempChunkList = chunkList.get(currentChunkID);
            chunkLength = (Integer) tempChunkList.get(CHUNK_SIZE_INDEX);
        }
        Trace.logInfo(TRACE_CONTEXT, "getChunkLength::chunkIndex::" + currentChunkID + " chunkLength::" + chunkLength);
        return chunkLength;
    }
    
    public long getChunkStartTime(int currentChunkID) {

        // With no closed chunks, the open chunk's start is returned, so asking for chunk 0 gives
        // the buffer start. An id out of range returns 0.
        long cStartTime = 0;

        if (chunkList.isEmpty()) {
            cStartTime = chunkStartTime;
        }
        else if (chunkList != null && chunkList.size() > currentChunkID) {
            List tempChunkList = chunkList.get(currentChunkID);
            cStartTime = (Long) tempChunkList.get(CHUNK_START_TIME_INDEX);
            Trace.logInfo(TRACE_CONTEXT, "getChunkStartTime::chunkIndex::" + currentChunkID + " cStartTime::" + cStartTime);
        }

        return cStartTime;
    }
    
    public int getChunkIndex(long m_currentSlideShowTime) {

        // Finds the chunk whose start is the last one not after the given time. Example with
        // starts 100, 200 and 300: time 250 gives 1, time 50 gives 0 and time 350 gives 2. With a
        // single chunk the result is always 0.
        int chunkIndex = 0;

        boolean bFound = false;
        if (chunkList != null && chunkList.size() > 0) {
            
            for (int i = 0; i < chunkList.size(); i++) {
                List tempChunkList = chunkList.get(i);
                long cTime = (Long) tempChunkList.get(CHUNK_START_TIME_INDEX);
                if (cTime > m_currentSlideShowTime) {
                    if (i > 0) {
                        chunkIndex = i - 1;
                    }
                    bFound = true;
                    break;
                }
            }
            
            if (!bFound && chunkList.size() > 1) {
                chunkIndex = chunkList.size() - 1;
            }
        }

        Trace.logInfo(TRACE_CONTEXT, "getChunkIndex::chunkIndex::" + chunkIndex);

        return chunkIndex;
    }
    
    private int getChunkRefrshFrameCount(int currentChunkID) {

        int refreshFrameCount = 0;

        if (chunkList != null && chunkList.size() > currentChunkID) {
            List tempChunkList = chunkList.get(currentChunkID);
            refreshFrameCount = (Integer) tempChunkList.get(CHUNK_REFRESH_FRAME_COUNT_INDEX);
            Trace.logInfo(TRACE_CONTEXT, "getChunkRefrshFrameCount::chunkIndex::" + currentChunkID + " refreshFrameCount::" + refreshFrameCount);
        }

        return refreshFrameCount;
    }
    
    private long getChunkFrameCount(int currentChunkID) {

        long frameCount = 0;

        if (chunkList != null && chunkList.size() > currentChunkID) {
            List tempChunkList = chunkList.get(currentChunkID);
            frameCount = (Long) tempChunkList.get(CHUNK_FRAME_COUNT_INDEX);
            
            Trace.logInfo(TRACE_CONTEXT, "getChunkFrameCount::chunkIndex::" + currentChunkID+ " frameCount::" + frameCount);
        }

        return frameCount;
    }
    
    public List getChunkRefreshFrameEntryList(int currentChunkID) {
        // Returns a copy of the chunk's refresh entry list, or an empty list for an id out of
        // range.
        List refreshFrameEntry = new ArrayList();
        List tempChunkList;
                
        if (chunkList != null && chunkList.size() > currentChunkID) {
            tempChunkList = chunkList.get(currentChunkID);
            refreshFrameEntry = new ArrayList((List) tempChunkList.get(CHUNK_REFRESH_FRAME_ENTRY_LIST_INDEX));
        }
        
        return refreshFrameEntry;
    }
    
    private void copyCurrentContChunkIntoPersistent() {
        // Copies the open continuous chunk file into the persistent file when a sync ends by stop
        // or by failure rather than by a chunk close. It translates the chunk's refresh entries
        // into persistent offsets, times and counts, updates the running counters, and rebases
        // packet times unless this chunk starts the file. The bytes are then queued for writing.
        try {           

            // Flushing first makes the read below see every packet written so far.
            bCurrentContDataOutputStream.flush();

            RandomAccessFile chunkRndFile = new RandomAccessFile(strCurrentChunkFileName, "r");
            byte[] contData = new byte[(int)chunkRndFile.length()];                
            chunkRndFile.readFully(contData);
            chunkRndFile.close();
            
            contRefreshFrameIndex.clone();

            byte[] contHeaderData = contInitData.clone();
            int currentChunkId = m_chunkIndexId;
            boolean bFirstChunk = false;
            long currentChunkStartTime = 0;
            long currentEntryPos = 0;
            long tempFrameEntryId = 0;
            long timeDiff;
            long startTime = chunkStartTime;

            //Check InitData
            if (persistentInitData == null) {

                // Without a persistent header, this chunk starts the file. Its own header is
                // reused, its start time becomes the recording start, and entries are placed after
                // the 48-byte header.
                bFirstChunk = true;
                DVRFileHeader fileHeader = new DVRFileHeader();
                fileHeader.setData(contHeaderData);
                persRefFrameStartTime = fileHeader.getStartTime();
                persistentInitData = fileHeader.getByteData();
                writePersistentDataInOrder(persistentInitData);
                m_persNextFrameOffsetPos = FILE_HEADER_RECORD_SIZE;
                currentChunkId = 0;                                
            }

            Trace.logInfo(TRACE_CONTEXT, "copyCurrentContChunkIntoPersistent:bFirstChunk::" + bFirstChunk + " m_persTotalFrameCount::" + m_persTotalFrameCount);
            Trace.logInfo(TRACE_CONTEXT, "copyCurrentContChunkIntoPersistent: persRefFrameStartTime::" +
                    Format.getFormattedDate(persRefFrameStartTime, "MM-dd-yyyy:hh:mm:ss aa"));

            Trace.logInfo(TRACE_CONTEXT, "copyCurrentContChunkIntoPersistent::currentChunkId::"+currentChunkId+" m_persNextFrameOffsetPos::" + m_persNextFrameOffsetPos + " persFileSize::" + persFileSize);
            List refreshList = new ArrayList(contRefreshFrameEntryList);
            int refListSize = refreshList.size();

            Trace.logInfo(TRACE_CONTEXT, "copyCurrentContChunkIntoPersistent::refreshList size::" + refreshList.size() +
                    " m_persRefFrameIndex::" + m_persRefFrameIndex);

            // Fill Refresh Frame Index
            for (int j = 0; j < refListSize; j++) {

                RefreshFrameEntry contFrameEntry = (RefreshFrameEntry) refreshList.get(j);

                Trace.logInfo(TRACE_CONTEXT, "copyCurrentContChunkIntoPersistent::OffsetPos::" + contFrameEntry.getOffsetPos() + " time::" +
                        " frameCount::"+contFrameEntry.getFrameCount()+Format.getFormattedDate(contFrameEntry.getFrameTime(), "MM-dd-yyyy:hh:mm:ss aa") +
                        " contFrameEntry.getRefreshFrameIndexNumber()::"+contFrameEntry.getRefreshFrameIndexNumber()+ " Offset::" +contFrameEntry.getOffsetPos());                    

                // Continuous entries hold wall-clock times and chunk-relative offsets, while the
                // persistent index needs times since the recording start and file offsets.
                // Example: an entry at chunk offset 3,000 with m_persNextFrameOffsetPos at 50,048
                // becomes 53,048.
                long currentEntryTime = contFrameEntry.getFrameTime() - persRefFrameStartTime;
                currentEntryPos = contFrameEntry.getOffsetPos();
                long frameCount;

                if (bFirstChunk) {
                    if (j == 0) {
                        currentEntryTime = 0;
                        currentEntryPos = m_persNextFrameOffsetPos;
                    }
                    else {
                        currentEntryPos = currentEntryPos + m_persNextFrameOffsetPos;
                    }
                    tempFrameEntryId = contFrameEntry.getRefreshFrameIndexNumber();
                    m_persRefFrameIndex = tempFrameEntryId;
                    frameCount = contFrameEntry.getFrameCount();
                    m_persTotalFrameCount = frameCount;
                } else {

                    // Entry 0 of a chunk continues the persistent numbering, and later entries add
                    // their chunk index to it. Example: with the persistent index at 4, entries 0,
                    // 1 and 2 become 5, 6 and 7.
                    if (contFrameEntry.getRefreshFrameIndexNumber() == 0) {
                        m_persRefFrameIndex++;
                        tempFrameEntryId = m_persRefFrameIndex;
                    } else {
                        tempFrameEntryId = m_persRefFrameIndex + contFrameEntry.getRefreshFrameIndexNumber();
                    }

                    currentEntryPos = currentEntryPos + m_persNextFrameOffsetPos;
                    frameCount = m_persTotalFrameCount + contFrameEntry.getFrameCount();
                }

                Trace.logInfo(TRACE_CONTEXT, "copyCurrentContChunkIntoPersistent::persOffsetPos::" + currentEntryPos
                        + " refFrameIndex::" + tempFrameEntryId + " time::"
                        + currentEntryTime + " frameCount::" + frameCount);

                RefreshFrameEntry refreshFrameEntry = new RefreshFrameEntry((int) tempFrameEntryId, currentEntryPos,
                        currentEntryTime, frameCount);

                persTempRefreshFrameIndex.addRefreshFrame(refreshFrameEntry);
            }

            m_persRefFrameIndex = tempFrameEntryId;

            Trace.logInfo(TRACE_CONTEXT, "m_persNextFrameOffsetPos::" + m_persNextFrameOffsetPos + " contData.length::" + contData.length);

            m_persNextFrameOffsetPos += (long) contData.length;

            // After the loop, the counters are set from the chunk's own refresh index and frame
            // counter.
            if (bFirstChunk) {
                m_persRefFrameIndex = m_contRefFrameIndex;
                m_persTotalFrameCount = m_chunkFrameCount;
            } else {
                //Add Ref frame count
                m_persRefFrameIndex = m_persRefFrameIndex + (long) m_contRefFrameIndex;
                m_persTotalFrameCount = m_persTotalFrameCount + m_chunkFrameCount;
            }
            
            if (!bContinuousRecordInProgress) {
                m_persTotalFrameCount--;
            }
            
            m_persUpdatedTotalFrameCount = m_persTotalFrameCount;

            Trace.logInfo(TRACE_CONTEXT, "copyCurrentContChunkIntoPersistent::m_persNextFrameOffsetPos::" + m_persNextFrameOffsetPos +
                    " m_persRefFrameIndex::" + m_persRefFrameIndex + " m_persTotalFrameCount::" + m_persTotalFrameCount);

            //Time adjestment for next and the rest of chunks.
            if (!bFirstChunk) {
                
                int packetLength;
                
                int i = 0;
                currentChunkStartTime = startTime;
                
                Trace.logInfo(TRACE_CONTEXT, "copyCurrentContChunkIntoPersistent::currentChunkStartTime" +
                        Format.getFormattedDate(currentChunkStartTime, "MM-dd-yyyy:hh:mm:ss aa"));

                // Each packet begins with its length as an int and holds its ms offset 8 bytes in;
                // that offset is moved from chunk time to recording time. Example: recording start
                // 1,000,000, chunk start 1,030,000 and offset 500 give 30,500.
                while (i < contData.length) {
                    packetLength = AbstractKvmPacket.getInt(contData, i);                                         
                    //Set time
                    timeDiff = AbstractKvmPacket.getInt(contData, i + 8);
                    timeDiff = timeDiff + ((currentChunkStartTime) - persRefFrameStartTime);
                    AbstractKvmPacket.setInt((int)timeDiff, contData, i + 8);                    
                    i = i + packetLength;
                }
            }
                        
            writePersistentDataInOrder(contData.clone());
        } catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "copyCurrentContChunkIntoPersistent::Exception::" +e.getMessage(),e);
        } 
     }
    
    /**
     * Queues behind earlier writes while the executor is live. Once it has been shut down, as
     * during stopPersistentRecording's final copy, the write happens on the calling thread.
     */
    private void writePersistentDataInOrder(byte[] data) {
        if (persRecExecutor != null && !persRecExecutor.isShutdown()) {
            persRecExecutor.execute(new PersWriteFileWorker(data));
        } else {
            writeIntoPersistentFile(data);
        }
    }

    private void copyContLastChunkIntoPersistent(byte[] chunkData) {
        // Copies the newest closed chunk, whose bytes the caller read from its file, into the
        // persistent file at the end of a sync. It works like copyCurrentContChunkIntoPersistent,
        // but takes the entries, length, counts and start time from the last chunkList entry.
        boolean bFirstChunk = false;
        long currentChunkStartTime = 0;
        long currentEntryPos = 0;
        long tempFrameEntryId = 0;
        long timeDiff;
        
        //Check InitData
        if (persistentInitData == null) {

            bFirstChunk = true;
            //Get 1st data from chunklist first index
            byte[] headerData = (byte[]) chunkList.get(0).get(0);

            DVRFileHeader fileHeader = new DVRFileHeader();
            fileHeader.setData(headerData);
            persRefFrameStartTime = fileHeader.getStartTime();
            persistentInitData = fileHeader.getByteData();
            persRecExecutor.execute(new PersWriteFileWorker(persistentInitData));
            m_persNextFrameOffsetPos = FILE_HEADER_RECORD_SIZE;
        }        

        List refreshList = getChunkRefreshFrameEntryList(chunkList.size() -1);
        int refIndex;

        // Fill Refresh Frame Index
        for (refIndex = 0; refIndex < refreshList.size(); refIndex++) {

            RefreshFrameEntry contFrameEntry = (RefreshFrameEntry) refreshList.get(refIndex);
            Trace.logInfo(TRACE_CONTEXT, "copyContLastChunkIntoPersistent::OffsetPos::" + contFrameEntry.getOffsetPos()
                    + " frameCount::"+contFrameEntry.getFrameCount() + "frameIndex::" + contFrameEntry.getRefreshFrameIndexNumber()+
                    " time::" + Format.getFormattedDate(contFrameEntry.getFrameTime(), "MM-dd-yyyy:hh:mm:ss aa"));

            long currentEntryTime = contFrameEntry.getFrameTime() - persRefFrameStartTime;
            currentEntryPos = contFrameEntry.getOffsetPos();
            long frameCount;

            if (bFirstChunk) {
                tempFrameEntryId = contFrameEntry.getRefreshFrameIndexNumber();
                m_persRefFrameIndex = tempFrameEntryId;
                frameCount = contFrameEntry.getFrameCount();
                m_persTotalFrameCount = frameCount;
                if (refIndex == 0) {
                    currentEntryPos = m_persNextFrameOffsetPos;
                }                
                else {
                    currentEntryPos = currentEntryPos + m_persNextFrameOffsetPos;
                }
            } 
            else {

                if (contFrameEntry.getRefreshFrameIndexNumber() == 0) {
                    m_persRefFrameIndex++;
                    tempFrameEntryId = m_persRefFrameIndex;
                } else {
                    tempFrameEntryId = m_persRefFrameIndex + contFrameEntry.getRefreshFrameIndexNumber();
                }

                currentEntryPos = currentEntryPos + m_persNextFrameOffsetPos;
                frameCount = m_persTotalFrameCount + contFrameEntry.getFrameCount();
            }

            Trace.logInfo(TRACE_CONTEXT, "copyContLastChunkIntoPersistent::persOffsetPos::" + currentEntryPos +
                    " refFrameIndex::" + tempFrameEntryId + 
                    " frameCount::" + frameCount +    
                    " time::" + Format.getFormattedDate(currentEntryTime, "MM-dd-yyyy:hh:mm:ss aa"));

            RefreshFrameEntry refreshFrameEntry = new RefreshFrameEntry((int) tempFrameEntryId, currentEntryPos,
                        currentEntryTime, frameCount);

            persTempRefreshFrameIndex.addRefreshFrame(refreshFrameEntry);                                
        }

        m_persNextFrameOffsetPos += (long)getChunkLength(chunkList.size() -1);
                                
        if (bFirstChunk) {            
            // The counters advance by the chunk's refresh count minus one. Example: with the
            // persistent index at 7, entries 0, 1 and 2 map to 8, 9 and 10, and then 8 + (3 - 1)
            // gives 10.
            m_persRefFrameIndex = getChunkRefrshFrameCount(chunkList.size() -1) - 1;
            m_persTotalFrameCount = getChunkFrameCount(chunkList.size() -1);
        }
        else{
            //Add Ref frame count
            m_persRefFrameIndex = m_persRefFrameIndex + (getChunkRefrshFrameCount(chunkList.size() -1) - 1);
            m_persTotalFrameCount = m_persTotalFrameCount + getChunkFrameCount(chunkList.size() -1);
        }
        
        Trace.logInfo(TRACE_CONTEXT, "copyContLastChunkIntoPersistent::m_persNextFrameOffsetPos::" + m_persNextFrameOffsetPos +
                    " m_persRefFrameIndex::" + m_persRefFrameIndex + " m_persTotalFrameCount::" + m_persTotalFrameCount);

        //Time adjestment for next and the rest of chunks.
        if (!bFirstChunk) {
            
            int i = 0;
            int packetLength;
            currentChunkStartTime = getChunkStartTime(chunkList.size() -1);
           
            Trace.logInfo(TRACE_CONTEXT, "copyContLastChunkIntoPersistent::cStartTime" +
                    Format.getFormattedDate(currentChunkStartTime, "MM-dd-yyyy:hh:mm:ss aa"));

            while (i < chunkData.length) {
                packetLength = AbstractKvmPacket.getInt(chunkData, i);                                         
                //Set time
                timeDiff = AbstractKvmPacket.getInt(chunkData, i + 8);
                timeDiff = timeDiff + ((currentChunkStartTime) - persRefFrameStartTime);
                AbstractKvmPacket.setInt((int)timeDiff, chunkData, i + 8);                    
                i = i + packetLength;
            }            
        }
        Trace.logInfo(TRACE_CONTEXT, "copyContLastChunkIntoPersistent::completed");
        // Queued as a clone, like the other chunk writes.
        persRecExecutor.execute(new PersWriteFileWorker(chunkData.clone()));
        
     }
    
    /**
     * Starts a persistent file from the whole continuous buffer. It writes the oldest chunk's
     * header, adds an index entry for every buffered refresh frame, and queues every chunk file in
     * order with times rebased to the recording start. Holding chunkCopyLock keeps eviction out
     * during the copy, and setting bSyncContDataWithPersData at the end makes the open chunk get
     * copied when it closes.
     */
    private void copyContBufferIntoPersisent() {
    //Copy Continous data into persistent recording file.
        try {
            
            fireOnDVRRecordingStatus(false, 7);
            synchronized (chunkCopyLock) {
            
            if (chunkList != null && chunkList.size() > 0) {
                byte[] chunkData;
                long currentChunkStartTime = 0;
                long currentEntryPos = 0;
                long tempFrameEntryId = 0;
                long timeDiff;

                // The oldest chunk's header fixes the persistent start time that all entry times
                // and rebased packet times are measured from.
                byte[] headerData = (byte[]) chunkList.get(0).get(0);
                DVRFileHeader fileHeader = new DVRFileHeader();
                fileHeader.setData(headerData);
                persRefFrameStartTime = fileHeader.getStartTime();
                persistentInitData = fileHeader.getByteData();
                persRecExecutor.execute(new PersWriteFileWorker(persistentInitData));

               Trace.logInfo(TRACE_CONTEXT, "copyContBufferIntoPersisent:m_persRefFrameIndex::" + m_persRefFrameIndex + 
                       "  persRefFrameStartTime::" + Format.getFormattedDate(persRefFrameStartTime, "MM-dd-yyyy:hh:mm:ss aa"));


                Trace.logInfo(TRACE_CONTEXT, "contChunkFileList size::" + contChunkFileList.size());



                for (int i = 0; i < chunkList.size(); i++) {    

                    List refreshList = getChunkRefreshFrameEntryList(i);
                    Trace.logInfo(TRACE_CONTEXT, "refreshList size::" + refreshList.size());

                    // Fill Refresh Frame Index
                    for (int j = 0; j < refreshList.size(); j++) {

                        RefreshFrameEntry contFrameEntry = (RefreshFrameEntry) refreshList.get(j);
                        Trace.logInfo(TRACE_CONTEXT, "copyContBufferIntoPersisent::OffsetPos::" + contFrameEntry.getOffsetPos() + " contFrameEntry.frameCount::" +
                                contFrameEntry.getFrameCount() + " time::" + Format.getFormattedDate(contFrameEntry.getFrameTime(), "MM-dd-yyyy:hh:mm:ss aa"));

                        Trace.logInfo(TRACE_CONTEXT, "copyContBufferIntoPersisent::m_persTotalFrameCount::" +
                                m_persTotalFrameCount + " frameCount::" + contFrameEntry.getFrameCount() + " m_persRefFrameIndex::" +
                                m_persRefFrameIndex + " refFrameIndex::" + contFrameEntry.getRefreshFrameIndexNumber());

                        long currentEntryTime;
                        long frameCount;

                        // The very first buffered entry sits right after the header at time 0. All
                        // others get file offsets and times since the recording start.
                        if (i == 0 && j == 0) {
                            currentEntryTime = 0;
                            currentEntryPos = FILE_HEADER_RECORD_SIZE;
                            m_persNextFrameOffsetPos = currentEntryPos;//0+48

                            tempFrameEntryId = contFrameEntry.getRefreshFrameIndexNumber();
                            m_persRefFrameIndex = tempFrameEntryId;

                            frameCount = contFrameEntry.getFrameCount();
                        } 
                        else {                                                        

                            if (contFrameEntry.getRefreshFrameIndexNumber() == 0) {
                                m_persRefFrameIndex++;
                                tempFrameEntryId = m_persRefFrameIndex;
                            } else {
                                tempFrameEntryId = m_persRefFrameIndex + contFrameEntry.getRefreshFrameIndexNumber();
                            }

                            currentEntryTime = contFrameEntry.getFrameTime() - persRefFrameStartTime;
                            currentEntryPos = m_persNextFrameOffsetPos + contFrameEntry.getOffsetPos();
                            frameCount = m_persTotalFrameCount + contFrameEntry.getFrameCount();
                        }

                        Trace.logInfo(TRACE_CONTEXT, "copyContBufferIntoPersisent::persOffsetPos::" + currentEntryPos + " refFrameIndex::" + tempFrameEntryId +
                                " frameCount::" + frameCount + " frameTime::" + currentEntryTime +
                                " time::" + Format.getFormattedDate(currentEntryTime, "MM-dd-yyyy:hh:mm:ss aa"));

                        RefreshFrameEntry refreshFrameEntry = new RefreshFrameEntry((int) tempFrameEntryId, currentEntryPos,
                                currentEntryTime, frameCount);

                       persTempRefreshFrameIndex.addRefreshFrame(refreshFrameEntry);
                    }

                    Trace.logInfo(TRACE_CONTEXT, "refFrameIndex::" + tempFrameEntryId);
                    m_persRefFrameIndex = tempFrameEntryId;

                    // After each chunk, the next file offset moves past it. Example: a first chunk
                    // of 5,000 bytes puts the next chunk at 5,048, so an entry at chunk offset
                    // 1,200 lands at 6,248.
                    if (i == 0) {                        
                        m_persNextFrameOffsetPos = getChunkLength(i) + FILE_HEADER_RECORD_SIZE;
                        m_persTotalFrameCount = getChunkFrameCount(i);
                    } else {                        
                        m_persNextFrameOffsetPos += (long) getChunkLength(i);
                        m_persTotalFrameCount += getChunkFrameCount(i);
                    }

                    Trace.logInfo(TRACE_CONTEXT, "copyContBufferIntoPersisent::m_persNextFrameOffsetPos::" + m_persNextFrameOffsetPos +
                    " m_persRefFrameIndex::" + m_persRefFrameIndex + " m_persTotalFrameCount::" + m_persTotalFrameCount);
                }

                //Add file Contents
                int packetLength;
                // Chunk files are read in contChunkFileList order, which is also chunkList order,
                // so getChunkStartTime(k) matches file k. Chunk 0's packet times are left
                // unchanged; later chunks are rebased onto the recording start.
                for (int k = 0; k < contChunkFileList.size(); k++) {

                    currentChunkStartTime = 0;//Initial chunk start time
                    String chunkFileName = (String) contChunkFileList.get(k);

                    if (chunkFileName != null) {

                        RandomAccessFile chunkRndFile = new RandomAccessFile(chunkFileName, "r");

                        long ll = chunkRndFile.length();
                        Trace.logInfo(TRACE_CONTEXT, "copyContBufferIntoPersisent::fileName::"+chunkFileName+
                                " Length::" + ll);
                        chunkData = new byte[(int) ll];
                        chunkRndFile.readFully(chunkData);
                        chunkRndFile.close();

                        Trace.logInfo(TRACE_CONTEXT, "copyContBufferIntoPersisent::Start Chunk::" + k);
                        currentChunkStartTime = getChunkStartTime(k);

                        Trace.logInfo(TRACE_CONTEXT, "copyContBufferIntoPersisent::cStartTime" +
                                Format.getFormattedDate(currentChunkStartTime, "MM-dd-yyyy:hh:mm:ss aa"));
                        if (k > 0) {

                            int i = 0;

                            while (i < ll) {

                                packetLength = AbstractKvmPacket.getInt(chunkData, i);
                                //Set time
                                timeDiff = AbstractKvmPacket.getInt(chunkData, i + 8);
                                timeDiff = timeDiff + ((currentChunkStartTime) - persRefFrameStartTime);
                                AbstractKvmPacket.setInt((int)timeDiff, chunkData, i + 8);
                                i = i + packetLength;

                            }
                        }
                        persRecExecutor.execute(new PersWriteFileWorker(chunkData.clone()));                    
                    }
                }
                Trace.logInfo(TRACE_CONTEXT, "copyContBufferIntoPersisent:Completed....");                                    
            }            
            // Set even when the buffer is empty. The open chunk is then copied when it closes, and
            // its own header starts the file.
            bSyncContDataWithPersData = true;                    
            }
        } catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "copyContBufferIntoPersisent::Exception::" +e.getMessage(),e);
        } catch (OutOfMemoryError mError) {
            Trace.logError(TRACE_CONTEXT, "copyContBufferIntoPersisent OutofMemoryException::"+mError.getMessage(),mError);
        }
    }    
    
    /////Helper class//////
    class RecorderThread extends Thread {

        public RecorderThread() {
            super("Recorder Thread");
            Trace.logInfo(TRACE_CONTEXT, "RecorderThread");
        }

        /**
         * Wakes a paused wait and interrupts a timed queue wait; the loop itself ends through
         * m_stopThread.
         */
        public void stopThread() {
            synchronized (this) {
                notifyAll();
            }
            interrupt();
        }

        /**
         * Loops until m_stopThread is set. In the paused state it waits on itself until
         * startRecordSessionThread or stopThread notifies it. An interrupt during that wait ends
         * the thread through the outer catch.
         */
        public void run() {
            try {
                while (!m_stopThread) {

                    if (m_recoderSessionState == RECORDED_THREAD_PAUSED) {
                        Trace.logInfo(TRACE_CONTEXT, "RecorderThread Set to PAUSE state");
                        synchronized (this) {
                            wait();
                        }
                    }                  
                    getNextVideoPacket();
                }
            } catch (Exception e) {
                Trace.logError(TRACE_CONTEXT, "RecorderThread::Exception::" +e.getMessage(),e);
            }
        }
    }
    
    /**
     * Executor task that appends one block through writeIntoPersistentFile. Chunk data is passed
     * as a clone, so building the next chunk does not touch it.
     */
    class PersWriteFileWorker implements Runnable {

        byte[] persFileData;

        PersWriteFileWorker(byte[] persData) {
            persFileData = persData;
        }

        public void run() {
            Trace.logInfo(TRACE_CONTEXT, "PersWriteFileWorker..run.....");
            writeIntoPersistentFile(persFileData);
        }
    }
    
    /**
     * Turns SESSION_STATE changes into queued video-stopped packets: 128 for stale, 129 for
     * RECONNECTING and 130 for RECONNECT_FAILED. The packets are built only for platforms 1, 2 and
     * 3. Any other state leaves reconnect mode.
     */
    class DVRKVMSessionListener extends KvmSessionListenerAdapter {

        public void propertyChange(PropertyChangeEvent e) {
            
            String strPropertyValue = e.getPropertyName();
            
            if (strPropertyValue != null && strPropertyValue.equalsIgnoreCase("SESSION_STATE")) {
                String strLinkStatus = (String) e.getNewValue();
                Trace.logInfo(TRACE_CONTEXT, "Property:name : " + strPropertyValue + " Value::" + strLinkStatus);

                if (strLinkStatus.equalsIgnoreCase("stale") ) {
                                        
                    if (bmcPlatformId == 1) {
                        Trace.logInfo(TRACE_CONTEXT, "push DVCVideoStoppedDVRPacket for Link Interrupt");
                        DVCVideoStoppedDVRPacket dvcStoppedPacket = (DVCVideoStoppedDVRPacket) avspSession.getDVRPlayerVideoPacketFactory().newVideoPacket(DVCVideoStoppedDVRPacket.class);
                        dvcStoppedPacket.setReasonCode(128);
                        pushVideoPacket(dvcStoppedPacket);
                    } else if (bmcPlatformId == 2) {
                        AspeedVideoStoppedDVRPacket aspeedVideoStopped = (AspeedVideoStoppedDVRPacket) avspSession.getDVRPlayerVideoPacketFactory().newVideoPacket(AspeedVideoStoppedDVRPacket.class);
                        aspeedVideoStopped.setReasonCode(128);
                        pushVideoPacket(aspeedVideoStopped);
                    } else if (bmcPlatformId == 3) {
                        Trace.logInfo(TRACE_CONTEXT, "push VideoStoppedDVRPacket for Link Interrupt");
                        VideoStoppedDVRPacket videoStoppedPkt = new VideoStoppedDVRPacket(128);
                        pushVideoPacket(videoStoppedPkt);
                    }                    
                } else if (strLinkStatus.equalsIgnoreCase("RECONNECTING")) {
                    bReconnectMode = true;
                
                    if (bmcPlatformId == 1) {
                        Trace.logInfo(TRACE_CONTEXT, "push DVCVideoStoppedDVRPacket for Reconnecting");
                        DVCVideoStoppedDVRPacket dvcStoppedPacket = (DVCVideoStoppedDVRPacket) avspSession.getDVRPlayerVideoPacketFactory().newVideoPacket(DVCVideoStoppedDVRPacket.class);
                        dvcStoppedPacket.setReasonCode(129);
                        pushVideoPacket(dvcStoppedPacket);
                    } else if (bmcPlatformId == 2) {
                        AspeedVideoStoppedDVRPacket aspeedVideoStopped = (AspeedVideoStoppedDVRPacket) avspSession.getDVRPlayerVideoPacketFactory().newVideoPacket(AspeedVideoStoppedDVRPacket.class);
                        aspeedVideoStopped.setReasonCode(129);
                        pushVideoPacket(aspeedVideoStopped);
                    } else if (bmcPlatformId == 3) {
                        VideoStoppedDVRPacket videoStoppedPkt = new VideoStoppedDVRPacket(129);
                        pushVideoPacket(videoStoppedPkt);
                    }                                    
                }
                else if (strLinkStatus.equalsIgnoreCase("RECONNECT_FAILED")) {                    

                    //Notify popup
                    if (bmcPlatformId == 1) {
                        DVCVideoStoppedDVRPacket dvcStoppedPacket = (DVCVideoStoppedDVRPacket) avspSession.getDVRPlayerVideoPacketFactory().newVideoPacket(DVCVideoStoppedDVRPacket.class);
                        dvcStoppedPacket.setReasonCode(130);
                        pushVideoPacket(dvcStoppedPacket);
                    } else if (bmcPlatformId == 2) {
                        AspeedVideoStoppedDVRPacket aspeedVideoStopped = (AspeedVideoStoppedDVRPacket) avspSession.getDVRPlayerVideoPacketFactory().newVideoPacket(AspeedVideoStoppedDVRPacket.class);
                        aspeedVideoStopped.setReasonCode(130);
                        pushVideoPacket(aspeedVideoStopped);
                    } else if (bmcPlatformId == 3) {
                        VideoStoppedDVRPacket videoStoppedPkt = new VideoStoppedDVRPacket(130);
                        pushVideoPacket(videoStoppedPkt);
                    }

                    // With no recording in progress, the failure is marked at once, since
                    // pushVideoPacket drops the 130 packet in that case.
                    if (!bContinuousRecordInProgress && !bPersistentRecordInProgress) {
                        bReconnectFailed = true;
                    }
                }
                else {
                    bReconnectMode = false;
                }
            }            
        }
    }
}

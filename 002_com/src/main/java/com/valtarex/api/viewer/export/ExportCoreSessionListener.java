/*
 * Bridges the internal export session to the public export API: it listens to export video data,
 * export process and decoder session events and forwards each to whichever
 * RPAPIExportVideoListener or RPAPIExportVideoProcessListener is set, dropping events while none
 * is set. The latest packet timestamp lives in m_exportVideoPacketTime, written by
 * newPacketRecieved, exportNewFrameAction(long) and video-stopped handling, and read by the
 * no-argument exportNewFrameAction. propertyChange turns a "video_stopped" event into an
 * RP_VIDEO_STOPPED reason plus the detected resolution and colour depth. setExportSession has to
 * be called before DVR video-stopped events arrive, because their handling dereferences
 * exportSession.
 */
package com.valtarex.api.viewer.export;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.event.decoder.VideoDecoderSessionListener;
import com.valtarex.base.event.kvm.KvmSessionListenerAdapter;
import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.kvm.video.ExportVideoDataListener;
import com.valtarex.kvm.decoder.dvr.dvc.DVCVideoStoppedDVRPacket;
import com.valtarex.kvm.decoder.dvr.jpeg.AspeedVideoStoppedDVRPacket;
import com.valtarex.packet.avsp.VideoStoppedPacket;
import com.valtarex.protocol.export.ExportVideoProcessListener;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeEvent;

public class ExportCoreSessionListener
    extends KvmSessionListenerAdapter
    implements
    ExportVideoDataListener,
    VideoDecoderSessionListener,
    ExportVideoProcessListener
{
    /**
     * Tag passed to every Trace.logInfo call in this class.
     */
    private static final String TRACE_CONTEXT = "ExportCoreSessionListener";
    /**
     * Source of the decoder session this object registers with, and of the packet factory that DVR
     * video-stopped packets are released to.
     */
    private KvmSession exportSession=null;
    private  RPAPIExportVideoListener apiVideoListener=null ;
   private  RPAPIExportVideoProcessListener apiExportProcessListener=null;
    /**
     * Timestamp of the most recent packet seen; stays 0 until one arrives.
     */
    private long m_exportVideoPacketTime;
    RPConstants.RP_SESSION_STATE eSessionState = RPConstants.RP_SESSION_STATE.SESSION_UNINITIALIZED;
   

    /**
     * Registers this listener on the session's decoder session so newPacketRecieved and the
     * decoder callbacks reach it; passing null only clears the reference.
     */
    public void setExportSession(final KvmSession abstractSession)
	{
		this.exportSession = abstractSession;
                if(exportSession!=null)
                    this.exportSession.getVideoDecoderSession().addListener(this);
	}
    
    
    
    /**
     * Target for size, frame and video-stopped events; while null, each forwarding method skips
     * the call.
     */
    public void setExportVideoListener(RPAPIExportVideoListener videoListener)
	{
		apiVideoListener = videoListener;
	}
   
    /**
     * Target for export start, error and stop events; while null, they are only logged or dropped.
     */
    public void setExportVideoProcessListener(RPAPIExportVideoProcessListener videoProcessListener)
    {
    	apiExportProcessListener=videoProcessListener;
    }
	@Override
	public void exportVideoPropertyChanged() {
            
             Trace.logInfo(TRACE_CONTEXT, "exportVideoPropertyChanged");
		
	}


	@Override
	public void exportVideoSizeChanged(int width, int height) {
		if(apiVideoListener != null)
		{
			apiVideoListener.onExportVideoSizeChanged(width, height);
		}
	}



	/**
	 * Reports the cached timestamp rather than one passed in, so the frame carries the time of the
	 * last packet recorded by newPacketRecieved, exportNewFrameAction(long) or a video-stopped
	 * packet, or 0 if none yet.
	 */
	@Override
	public void exportNewFrameAction() {
		if(apiVideoListener != null)
		{
			apiVideoListener.onExportVideoNewFrame(m_exportVideoPacketTime);
		}		
	}

    /**
     * Overload that stores the given time before forwarding, so a later no-argument call reports
     * the same time.
     */
    public void exportNewFrameAction(long packetTime) {
        this.m_exportVideoPacketTime = packetTime;
        
        if(apiVideoListener != null)
	{
            apiVideoListener.onExportVideoNewFrame(m_exportVideoPacketTime);
	}		
    }


	/**
	 * Ignored; only the overload with a packet time reaches the API listener.
	 */
	@Override
	public void exportVideoRegionUpdated(int x, int y, int width, int height) {
		
	}

	@Override
	public void exportVideoRegionUpdated(int x, int y, int width, int height,
			long packetTime) {
		if(apiVideoListener != null)
		{
			apiVideoListener.onExportVideoFrameUpdated(x, y, width, height,packetTime);
		}			
	}

	@Override
	public void exportFrameCompleteAction(long packetTime) {
		if(apiVideoListener != null)
		{
			apiVideoListener.onExportVideoFrameCompleted(packetTime);
		}			
	}

	@Override
	public void exportPropertyChanged(String name, Object oldValue,
			Object newValue) {
		 Trace.logInfo(TRACE_CONTEXT, "exportPropertyChanged");
		
	}

	/**
	 * Single delivery point for video-stopped notifications, called from propertyChange after the
	 * reason is mapped.
	 */
	private void fireOnVideoStopped(RPConstants.RP_VIDEO_STOPPED videoStopped, int horizontalResolution, int verticalResolution, int hostColorDepth, long packetTime)
    {
    	if(apiVideoListener !=null){
    		apiVideoListener.onExportVideoStopped(videoStopped, horizontalResolution, verticalResolution, hostColorDepth, packetTime);
    	}
    }

	@Override
	public void sessionStateChanged(VideoDecoderSession session) {
		Trace.logInfo(TRACE_CONTEXT, "exportDecoderSessionStateChanged");
		
	}

	@Override
	public void stepComplete(VideoDecoderSession session, VideoDecoder decoder) {
		Trace.logInfo(TRACE_CONTEXT, "exportDecoderStepComplete");
		
	}

    /**
     * Caches the decoder session's current packet timestamp; when the export session or its
     * decoder session is null the previous value is kept.
     */
    public void newPacketRecieved(VideoDecoderSession session)
    {
        if(exportSession!=null && exportSession.getVideoDecoderSession() !=null)
            m_exportVideoPacketTime=exportSession.getVideoDecoderSession().getCurrentPacketTimestamp();
    }

    public void updateUIData(boolean isCallback) {
    }

    public void onDVRWaitTimeUpdate(long waitTimeInSec) {
    }

    /**
     * The timestamp is logged before the listener check, so it appears in the trace even when no
     * process listener is set.
     */
    public void exportStarted(long numFrames, long timeStamp) {
          Trace.logInfo(TRACE_CONTEXT, "exportStarted::duration::" + timeStamp);
          if(apiExportProcessListener != null)
          {
             Trace.logInfo(TRACE_CONTEXT, "exportStarted::...");
              apiExportProcessListener.onExportStarted(numFrames, timeStamp);
          }
    }
    /**
     * Unlike start and stop, an error is forwarded without any trace entry.
     */
    public void exportError() {
          if(apiExportProcessListener != null)
          {
              apiExportProcessListener.onExportError();
          }
    }



    public void exportStopped() 
    {
        Trace.logInfo(TRACE_CONTEXT, "onExportStopped");
        if(apiExportProcessListener != null)
        {
            apiExportProcessListener.onExportStopped();
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Events with any other property name are ignored.
        if (event.getPropertyName().equals("video_stopped"))
        {
            //Property Change arises as a result of Video_Stopped Packet
            int reason = -1;
            int additionalInfo= -1;
            int horizontalResolution = 0;
            int verticalResolution= 0;
            int hostColorDepth= -1;
            long packetTime = 0;
            
            // A live VideoStoppedPacket is read but not released to the packet factory, unlike the
            // two DVR packet types below.
            if (event.getNewValue() instanceof VideoStoppedPacket)
            {
            	VideoStoppedPacket packet =  ( VideoStoppedPacket ) event.getNewValue();
            	reason = packet.getReasonCode();
            	additionalInfo = packet.getAdditionalInfoCode();
            	horizontalResolution = packet.getDetectedHorizontalResolution();
            	verticalResolution= packet.getDetectedVerticalResolution();
            	hostColorDepth= packet.getHostColorDepth();
            	packetTime=packet.getAbsoluteTime();
                
                m_exportVideoPacketTime=packetTime;
            }
            else if(event.getNewValue() instanceof DVCVideoStoppedDVRPacket)
            {
            	DVCVideoStoppedDVRPacket packet =  ( DVCVideoStoppedDVRPacket ) event.getNewValue();
            	reason = packet.getReasonCode();
            	additionalInfo = packet.getAdditionalInfoCode();
            	horizontalResolution = packet.getDetectedHorizontalResolution();
            	verticalResolution= packet.getDetectedVerticalResolution();
            	hostColorDepth= packet.getHostColorDepth();
            	packetTime=packet.getAbsoluteTime();
                m_exportVideoPacketTime=packetTime;
                
                // The packet goes back to the factory only after every field has been copied into
                // locals.
                exportSession.getVideoPacketFactory().videoPacketReleased(packet);
            }
            else if(event.getNewValue() instanceof AspeedVideoStoppedDVRPacket)
            {
            	AspeedVideoStoppedDVRPacket packet =  ( AspeedVideoStoppedDVRPacket ) event.getNewValue();
            	reason = packet.getReasonCode();
            	additionalInfo = packet.getAdditionalInfoCode();
            	horizontalResolution = packet.getDetectedHorizontalResolution();
            	verticalResolution= packet.getDetectedVerticalResolution();
            	hostColorDepth= packet.getHostColorDepth();
            	packetTime=packet.getAbsoluteTime();
                m_exportVideoPacketTime=packetTime;
                
                exportSession.getVideoPacketFactory().videoPacketReleased(packet);
            }

            RPConstants.RP_VIDEO_STOPPED eReason;
            // Worked cases: reason 2 with additional info 1 gives VIDEO_RANGE_NOT_SUPPORTED,
            // reason 2 with additional info 0 gives VIDEO_RANGE, and an unlisted reason such as 5
            // gives VIDEO_STOPPED.
            switch(reason)
            {
                case 0:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_CALIBRATING;
                    Trace.logInfo(TRACE_CONTEXT, "Video Stopped Calibrating");
                    break;
                case 1:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_SIGNAL;
                    Trace.logInfo(TRACE_CONTEXT, "Video Stopped No Signal");
                    break;
                case 2:
                    // additional info: 1 = range not supported, 2 = capture failed
                    if (additionalInfo == 1)
                    {
                        eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_RANGE_NOT_SUPPORTED;
                        Trace.logInfo(TRACE_CONTEXT, "Resolution not supported Video Stopped");
                    }
                    else if (additionalInfo == 2)
                    {
                        eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_CAPTURE_FAILED;
                        Trace.logInfo(TRACE_CONTEXT, "Video Capture Failed Video Stopped");
                    }
                    else
                    {
                        eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_RANGE;
                        Trace.logInfo(TRACE_CONTEXT, "No additional info availbale for Video Stopped");
                    }
                    break;
                case 3:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_PERMISSION;
                    break;
                case 4:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_BLOCKED;
                    break;
                // Code 10 and every unlisted code map to the same VIDEO_STOPPED constant.
                case 10:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_STOPPED;
                    break;
                // Codes 128 to 131 map to the session-level reasons: link interrupted,
                // reconnecting, reconnect failed and session stopped.
                case 128:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_SESSION_LINK_INTERRUPTED;
                    break;
                case 129:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_SESSION_RECONNECTING;
                    break;
                case 130:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_SESSION_RECONNECT_FAILED;
                    break;
                case 131:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_SESSION_STOPPED;
                    break;                    
                default:
                    eReason = RPConstants.RP_VIDEO_STOPPED.VIDEO_STOPPED;
                    break;
            }

            // The time passed here is the one just stored in m_exportVideoPacketTime for any of
            // the three packet types.
            fireOnVideoStopped(eReason, horizontalResolution, verticalResolution, hostColorDepth, packetTime);
        }
    }
}

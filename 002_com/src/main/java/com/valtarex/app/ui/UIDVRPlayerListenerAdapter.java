/*
 * Gives each of the six UIDVRPlayerListener callbacks an empty body, so a subclass overrides only
 * the playback events it needs.
 */
package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPConstants;

/**
 * Empty implementation of UIDVRPlayerListener
 */
public class UIDVRPlayerListenerAdapter
    implements UIDVRPlayerListener
{
    // UIDVRPlayerListener
    public void onDVRFrameAndTimeUpdate(long frame_number, long current_time, long total_time, long startrecordingtime, long endrecordingtime)
    {
    }
    
    /**
     * Decoder switches during playback are ignored unless a subclass overrides this.
     */
    public void onDVRDecoderChanged(RPConstants.RP_DECODER_TYPE decoder_type)
    {
    }
    
    public void onDVRPlaybackSpeedChanged(RPConstants.RP_DVR_PLAYBACK_SPEED playback_speed)
    {
    }
    
    public void onDVRWaitTimeUpdate(long wait_time)
    {
    }   
    
    /**
     * Mode and status arrive together in one call, and both are dropped here.
     */
    public void onDVRPlaybackModeChanged(RPConstants.RP_PLAYBACK_MODE playback_mode, RPConstants.RP_PLAYBACK_STATUS playback_status)
    {
    }   
    
    /**
     * Enable or disable requests for the UI have no effect here.
     */
    public void onDVRUpdateUI(boolean update)
    {
    }   
}

package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPConstants;

/**
 * Callbacks from DVR playback to the UI; each reports one change, so a listener can react to only
 * the events it needs.
 */
public interface UIDVRPlayerListener
{
    /**
     * Provides frame and time information when use to drag/move playback slider bar
     * 
     * @param frame_number - current frame number
     * @param current_time - current time
     * @param total_time - total player time
     * @param startrecordingtime - start time in milli seconds after data sees beginning of command
     * @param endrecordingtime - last frame time in milli seconds
     */
    public void onDVRFrameAndTimeUpdate(long frame_number, long current_time, long total_time, long startrecordingtime, long endrecordingtime);
    
    /**
     * Provides Decoder Type when it is changed during playback.
     * 
     * @param decoder_type - decoder type
     */
    public void onDVRDecoderChanged(RPConstants.RP_DECODER_TYPE decoder_type);
    
    /**
     * Provides playback speed.
     * 
     * @param playback_speed - playback speed
     */
    public void onDVRPlaybackSpeedChanged(RPConstants.RP_DVR_PLAYBACK_SPEED playback_speed);
    
    /**
     * Provides wait time while processing the packets.
     * 
     * @param wait_time - wait time
     */
    public void onDVRWaitTimeUpdate(long wait_time);
    
    /**
     * Provides playback mode (Play, Pause, Stop, Seek) when it is changed.
     * 
     * @param playback_mode - playback mode
     * @param playback_status - playback status
     */
    public void onDVRPlaybackModeChanged(RPConstants.RP_PLAYBACK_MODE playback_mode, RPConstants.RP_PLAYBACK_STATUS playback_status);
    
    /**
     * Provides update to UI based on playback status
     * 
     * @param update - to disable/enable
     */
    public void onDVRUpdateUI(boolean update);
}

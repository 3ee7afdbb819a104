package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPConstants;

/**
 * Listener interface for the status of recording session.
 */
public interface UIDVRRecorderListener
{
    /**
     * Indicates the status of the application during recording:
     * 
     * recording - if true, the session is being recorded   
     * status - RP_RECORDING_NONE = Recording session exists, Current or Last 
     *          RP_RECORDING_PERSISTENT = Persistent Recording session exists
     * 		RP_RECORDING_CONTIUOUS = Continuous Recording session exists
     */
    public void onDVRRecordingStatus(boolean recording, RPConstants.RP_RECORDING_STATUS status);
    
    /**
     * Provides the timestamp for recording session start time in milliseconds.
     * 
     * timestamp - recording session start time
     */
    public void onDVRContRecordFirstChunkTimeChanged(long timestamp);
}

/*
 * Callback contract for a DVR player: an implementation is told about frame and timing progress,
 * decoder, speed and mode changes, wait-time updates and UI refresh requests. The abstract
 * modifiers are redundant, since bodiless interface methods are abstract.
 */
package com.valtarex.api.viewer.dvr;

import com.valtarex.api.viewer.RPConstants;

public interface RPAPIDVRPlayerListener {

	public abstract void onDVRFrameAndTimeUpdate(long frameNumber, long elapsedCurrentTimingTime, long totalRecordingTime, long totalElapsedCurrentTime, long frameTime);	

	public void onDVRDecoderChanged(RPConstants.RP_DECODER_TYPE newType);

	/*
	 * Notify about DVR playback speed change
	 */
	public abstract void onDVRPlaybackSpeedChanged(RPConstants.RP_DVR_PLAYBACK_SPEED newSpeed);
	
	/*
	 * Notify about DVR playback mode change
	 */
	public void onDVRPlaybackModeChanged(RPConstants.RP_PLAYBACK_MODE	newPlaybackMode, RPConstants.RP_PLAYBACK_STATUS newPlaybackStatus);
	
	public abstract void onDVRWaitTimeUpdate(long waitTimeInSec);
	
	public abstract void onDVRUpdateUI(boolean isInternalCallback);
}

/*
 * Callbacks for playback: progress for each frame, completion, frame rate when data arrives, empty
 * data and errors.
 */
package com.valtarex.api.viewer;

public interface RPAPIPlayerListener
{
	public void onPlayerDataProcess(int nFrameNumber, String strFrameTimeDate);
	public void onPlayerDataCompleted();
	public void onPlayerDataAvailable(int nFramerate);
	public void onPlayerDataEmpty();
	public void onPlayerError();

}

/*
 * Declares callbacks for stream activity: counts of video, input and control bytes together with
 * video fences and frames, session events, errors, mode changes with a status message, bitrate in
 * bits per second and the enabled state.
 */
package com.valtarex.session.events;

import com.valtarex.client.session.SessionError;
import com.valtarex.client.session.SessionEvent;
import com.valtarex.client.session.SessionMode;
import com.valtarex.client.session.StatusMessage;

public interface StreamListener {

	public void reportStats(long videoBytes, long inputBytes, long videoFences, long videoFrames,
                            long controlBytes);

	public void handleEvent(SessionEvent ev);

	public void handleError(SessionError event);

	public void handleStateChange(SessionMode state, StatusMessage msg);

	public void setBitrate(long bitsPerSecond);

	public void setEnabled(boolean enabled);

}

/*
 * Declares callbacks for a display channel: resolution with height first, timestamps, a changed
 * region with its mouse timestamp, delay, and video frames with their index.
 */
package com.valtarex.session.display;

import com.valtarex.client.session.VideoFrame;

public interface ChannelListener {
	public void setResolution(int height, int width);

	public void onTimestamp(long timestamp);

	public void onRegion(int x1, int y1, int x2, int y2, long mouseTimestamp);

	public void onDelay(long delay);

	public void onVideoFrame(VideoFrame videoFrame, int width, int height,
                             int index, long timestamp);

}

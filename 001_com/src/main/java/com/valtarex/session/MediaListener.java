/*
 * Declares the callbacks a media consumer receives: dimensions, bounds, position, timestamps and
 * duration, video frames with their quality and timestamp, audio state, zoom and display options,
 * a path of positions and the media source.
 */
package com.valtarex.session;

public interface MediaListener {
	public void setDimensions(int width, int height);

	public void setTimestamp(long ts);

	public void setBounds(int left, int top, int right, int bottom);

	public void setDuration(long ts);

	public void onFrame(VideoFrame e, int width, int height, int quality, long timestamp);

	public void setAudioEnabled(boolean enabled, int volume);

	public void setZoom(boolean enable, int factor, int quality);

	public void setPath(PositionList positions);

	public void setOptions(int interval, int quality, boolean correctAspect, boolean realtime);

	public void setPosition(int width, int height);

	public void setSource(MediaSource source);
}

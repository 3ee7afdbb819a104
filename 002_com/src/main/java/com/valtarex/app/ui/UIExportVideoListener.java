package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPConstants;

/**
 * Listener for exporting the video. 
 */

public interface UIExportVideoListener
{
    /**
     * indicates that the size of the video has changed
     */
    public void onExportVideoSizeChanged(int height, int width);

    /**
     * indicates a new frame of video is available
     */
    public void onExportVideoNewFrame(long frameNumber);

    /**
     * indicates an update to a section of video
     * 
     * x - top left x coordinate of video
     * y - top left y coordinate of video
     * height - height of video rectangle
     * width - width of video rectangle
     */
    public void onExportVideoFrameUpdated(int x, int y, int height, int width, long frameNumber);

    /**
     * indicates that the current frame of video is complete.
     */
    public void onExportVideoFrameCompleted(long frameNumber);

    /**
     * indicates that the video has been stopped
     * 
     * reason_code - indicates why video has been stopped
     */
    public void onExportVideoStopped(RPConstants.RP_VIDEO_STOPPED reason_code, int height, int width, int bpp, long frameNumber);
}

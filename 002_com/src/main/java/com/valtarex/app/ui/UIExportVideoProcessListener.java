package com.valtarex.app.ui;

/**
 * Listener for additional Information needed to export the video
 * from the locally played DVR file
 */

public interface UIExportVideoProcessListener
{
    /**
     * Start processing the progress bar for current changes
     */
    public void onExportStarted(long startRange, long endRange);

    /**
     * Stop processing the progress bar for current changes
     */
    public void onExportStopped();

    /**
     * Exporting the avi file resulted in Error: Too many opened video help files
     * or lack of disk space.
     */
    public void onExportError();
}

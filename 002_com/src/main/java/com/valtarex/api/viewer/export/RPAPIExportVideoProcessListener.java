/*
 * Receives export start, with frame count and timestamp, plus error and stop notices.
 */
package com.valtarex.api.viewer.export;

public interface RPAPIExportVideoProcessListener {
    
    public void onExportStarted(long numFrames, long timeStamp);
    public void onExportError();
    public void onExportStopped();
}

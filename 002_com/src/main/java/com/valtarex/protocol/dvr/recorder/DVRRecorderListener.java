/*
 * Callbacks for a DVR recording's start/stop status and for changes to its first chunk time.
 */
package com.valtarex.protocol.dvr.recorder;

public interface DVRRecorderListener
{
    public void onDVRRecordingStatus(boolean isStarted, int errCode);
    public void onDVRContRecordFirstChunkTimeChanged(long newVal);
}

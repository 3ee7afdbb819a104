/*
 * Declares a recording session that is fed video packets and runs two kinds of recording:
 * continuous, bounded by a memory size that can be updated, and persistent, with a name and size;
 * both report whether they are on.
 */
package com.valtarex.base.kvm.video;

import com.valtarex.packet.kvm.VideoPacket;

public interface VideoRecorderSession
{
    void pushVideoPacket(VideoPacket packet);
    void startContinuousRecording(long memSize);
    void upateContinuousRecordingMemSize(long newMemSize);
    void pauseContinuousRecording();
    void stopContinuousRecording();
    void restartContinuousRecording(long length);
    void startPersistentRecording(String recordingName, long size);
    void stopPersistentRecording();
    boolean isRunning();
    void stopRecorderSession();
    long getContinuousRecordingTime();
    boolean isConinuousRecordingOn();
    boolean isPersisentRecordingOn();
}

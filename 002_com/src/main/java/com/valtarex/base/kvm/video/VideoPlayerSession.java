/*
 * Declares the controls of a video playback session: moving to the start, playing, pausing,
 * stepping, seeking by frame count or time, switching playback mode, returning to live video and
 * closing.
 */
package com.valtarex.base.kvm.video;

import com.valtarex.util.Constants;

public interface VideoPlayerSession
{
    void moveToBegin();
    void replayFromBegin();
    void playVideo();
    void pauseVideo();
    public boolean playDataFromFile(String playFileFullName, boolean isForward);
    public void playStepback(boolean isForward);
    void forwardVideo(int frameCount);
    void forwardEnd();
    void gotoTimeFrame(long amount);
    void gotoLiveVideo();
    void switchPlayerkMode(Constants.PLAYBACK_MODE newMode);
    void closePlayerSession();
    void pauseLiveSession(long timestamp);
}

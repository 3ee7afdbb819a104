/*
 * Declares the callbacks a DVR player uses to report frame position and time, decoder, speed,
 * playback mode and UI readiness to a listener.
 */
package com.valtarex.base.kvm.dvr;

import com.valtarex.util.Constants;

public interface DVRPlayerListener
{
    void onDVRFrameAndTimeUpdate(long frameNumber, long relativeFrameTime, long playbackFrameNumber, long beginningFrameNumber, long endingFrameNumber);
    void onDVRDecoderChanged(int newDecoder);
    void onDVRPlaybackSpeedChanged(int newSpeed);
    void onDVRPlaybackModeChanged(Constants.PLAYBACK_MODE newMode, int speed);
    void onDVRUpdateUI(boolean playbackReady);
}

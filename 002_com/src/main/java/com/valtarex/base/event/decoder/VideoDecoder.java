package com.valtarex.base.event.decoder;

import com.valtarex.base.kvm.video.VideoModel;

import java.io.IOException;

/**
 * Public interface for all video decoders
 */
public interface VideoDecoder
{
    
    /**
     * Returns the model this decoder draws into.
     */
    VideoModel getVideoModel();
    // Set the model
    void setVideoModel(VideoModel videoModel);

    
    /**
     * Turns decoding on or off without detaching the model.
     */
    void setEnabled(boolean enabled);
    //Return 1 if complete and not more data exists
    // 0 is min and should be returned if this is a fully blocking decoder
    // -1 is min return if this is an incremental decoder that can force successive calls to nextStep
    int nextStep() throws IOException;
    //return the number of steps the decoder executes per frame
    int getStepCount();
    //return the number of pixels the decoder draws per frame
    int getPixelCount();
    //return the number of pixels this videoModel defines	
    int getFramePixelCount();
    //return the number of bytes per pixel in the frame buffer
    int getBytesPerPixel();
    //return the number of bytes used to draw thie frame, which does not include invisible pixel draw operations
    long getByteCount();
    
    //turn on step info cout
    void setDebugEnabled(boolean enabled);
    /**
     * Links the decoder to the session that feeds it packets and collects its step and frame
     * counts.
     */
    void setVideoDecoderSession(VideoDecoderSession videoDecoderSession);
    //return a descripton of the last step execution
    String getLastStepDescription();
}

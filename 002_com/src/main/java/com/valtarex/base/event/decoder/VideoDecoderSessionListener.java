package com.valtarex.base.event.decoder;

/**
 * Receives session state, decode progress and repaint notices from a VideoDecoderSession.
 */
public interface VideoDecoderSessionListener
{
    // called when the decoder session changes state
    void sessionStateChanged(VideoDecoderSession session);
    
    // called when the decoder performs a step. 
    // Note;events for steps without pixel operstions are firedas well!! Transparent updates are a good example of this.
    void stepComplete(VideoDecoderSession session, VideoDecoder videoDecoder);
    
    // called when the decodr session is operating on a new packet from the event source
    // this is usefull for elements like the playback timeline that needlto have an associated visual indicator 
    //for these operations as the timeline is not a part of the decoder process but is only visual feedback for the fact that operation has begun.
    void newPacketRecieved(VideoDecoderSession session);
    
    //this is called when the decoder session needs to repaint - this will happen on a step complete
    //and not on a session state change.
    void updateUIData(boolean isTextMode);
    
    /**
     * Reports the current playback wait time to the listener.
     */
    void onDVRWaitTimeUpdate(long waitTime);
}

package com.valtarex.kvm.base;

import com.valtarex.kvm.base.io.DataSink;
import com.valtarex.kvm.base.util.ComponentLog;

import java.io.IOException;

/**
 * All video decoders must implement this interface in order for the KVM session
 * to interact with it in a virtual manner.
 */
public interface VideoDecoder
{
    public VideoModel getVideoModel();
    public void setVideoModel(VideoModel model);

    /**
     * Return the data sink that receives the encoded video data for this decoder.
     */
    public DataSink getDataSink();

	public byte[] getFrameBoundaryCommand();
	
    /**
     * Runs one decoding step; the int it returns is defined by each implementation.
     */
    public int nextStep() throws IOException, DecoderResetException;

    /**
     * Sets the index in the model where the next decoded pixels are written.
     */
    public void setInsertionPoint(int point);

    /**
     * True when the decoder reads bytes from a stream instead of being given frames.
     */
    public boolean isStreamDecoder();

    public int getStepCount();

    public int getPixelCount();

    public int getFramePixelCount();

    public long getByteCount();

    public String getLastStepDescription();

    public void resetStats();

    /**
     * True once the current frame has been fully decoded.
     */
    public boolean isFrameComplete();

    public void reset();

    /**
     * Set to true if you wish a trace of all decoder messages
     */
    public void setDebugEnabled(boolean state);

    /**
     * Set a ComponentLog where decoder messages should be sent
     */
    public void setComponentLog(ComponentLog log);

    public void setVideoDecoderSession(VideoDecoderSession session);

    public int getBytesPerPixel();
}

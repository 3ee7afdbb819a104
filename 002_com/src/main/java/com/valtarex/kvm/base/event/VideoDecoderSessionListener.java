package com.valtarex.kvm.base.event;

import com.valtarex.kvm.base.VideoDecoder;
import com.valtarex.kvm.base.VideoDecoderSession;

public interface VideoDecoderSessionListener {
	/**
	 * This method is called when the Session State Changes.
	 */
	public void sessionStateChanged(VideoDecoderSession session);

	/**
	 * This method is called when a step is complete
	 */
	public void stepComplete(VideoDecoderSession session, VideoDecoder decoder);

	/**
	 * This method is called when a new packet is recieved.
	 */
	public void newPacketRecieved(VideoDecoderSession session);
}

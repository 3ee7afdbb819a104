/*
 * Declares the video stream callbacks: size changes, frame start, region updates and completion,
 * stop with a reason, color and codec settings, and resolution support, selection and setup
 * responses.
 */
package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPAPIVideoResolutionList;
import com.valtarex.api.viewer.RPAPIVideoSetupResponseInfo;
import com.valtarex.api.viewer.RPConstants;

public interface UIVideoListener {
	public void onVideoSizeChanged(int width, int height);

	public void onVideoNewFrame(long frameCount);

	/**
	 * Reports one changed rectangle as an origin plus a width and height.
	 */
	public void onVideoFrameUpdated(int x, int y, int width, int height);

	public void onVideoFrameCompleted(long frameCount);

	public void onVideoStopped(RPConstants.RP_VIDEO_STOPPED reason, int timeout, int extraData, int target,
			long frameCount);

	public void onVideoColorMode(boolean is8BitMode, int quality);

	public void onVideoCodecParameters(boolean is16Bit, int x, int y);

	public void onVideoResolutionSupport(RPAPIVideoResolutionList resolutionList);
	
	public void onVideoResolutionSelection(int mode, int extraData, boolean noSignal);
	
	public void onVideoInvalidResolutionSelection(int mode, int extraData);
	
	public void onVideoSetupResponse(RPAPIVideoSetupResponseInfo setupInfo);
	

}

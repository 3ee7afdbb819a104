/*
 * Supplies an empty body for every UIVideoListener callback, so a subclass overrides only the
 * video events it handles. No callback here returns a value.
 */
package com.valtarex.app.ui;

import com.valtarex.api.viewer.RPAPIVideoResolutionList;
import com.valtarex.api.viewer.RPAPIVideoSetupResponseInfo;
import com.valtarex.api.viewer.RPConstants;

public class UIVideoListenerAdapter implements UIVideoListener {
	public void onVideoSizeChanged(int width, int height) {
	}

	public void onVideoNewFrame(long frameCount) {
	}

	/**
	 * Named x2 and y2 here but width and height in the interface; Java binds arguments by
	 * position, so the third and fourth arguments are still the region's size.
	 */
	public void onVideoFrameUpdated(int x, int y, int x2, int y2) {
	}

	public void onVideoFrameCompleted(long frameCount) {
	}

	public void onVideoStopped(RPConstants.RP_VIDEO_STOPPED reason, int timeout, int extraData, int target,
			long frameCount) {
	}

	public void onVideoColorMode(boolean is8BitMode, int quality) {
	}

	public void onVideoCodecParameters(boolean is16Bit, int x, int y) {
	}

	public void onVideoResolutionSupport(RPAPIVideoResolutionList resolutionList) {
	}
	
	public void onVideoResolutionSelection(int mode, int extraData, boolean noSignal) {
	}

	public void onVideoInvalidResolutionSelection(int mode, int extraData) {
	}
	
	public void onVideoSetupResponse(RPAPIVideoSetupResponseInfo setupInfo) {
	}
	
}

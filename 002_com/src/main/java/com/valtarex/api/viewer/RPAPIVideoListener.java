package com.valtarex.api.viewer;

/**
 * This interface defines a set of callback functions that can be used to get information about the video.
 * This interface should be implemented by the client.  It is registered via RPAPIViewer.setVideoListener().<br>
 *
 */
public interface RPAPIVideoListener
{
	/**
	 * This function will be called to inform the client that the pixel array size has changed.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param width  The new pixel array width
	 *
	 *@param height The new pixel array height
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setVideoListener<br>RPAPIVideo.setPixelArraySize
	 */
	public void onVideoSizeChanged(int width, int height);


	/**
	 * This function will be called to inform the client that a new video frame has begun.  This is called prior to any frame updates
	 *<p/>
	 *The listener will be called with these parameters:
	 *
	 *@param timeStamp  System timestamp for the frame.<br>
	 *<br>
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setVideoListener<br>
	 */
	public void onVideoNewFrame(long timeStamp);

	/**
	 * This function will be called to inform the client that the video has been updated.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param xPos x pixel position of the upper left corner
	 *
	 *@param yPos y pixel position of the upper left corner
	 *
	 *@param width  Width of updated area, in pixels
	 *
	 *@param height Height of updated area, in pixels
	 *
	 *<p/><b>See also:</b>
	 *<p/> RPAPIViewer.setVideoListener<br> RPConstants.Video()<br>
	 *
	 */
	public void onVideoFrameUpdated(int xPos, int yPos, int width, int height);

	/**
	 * This function will be called to update the client that the video frame has been completed.  This is sent after one or more frame updates.
	 * This function is not called for RECORDED VIEW and RECORDED VIEW EX formats.
	 *
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param duration          Duration of this frame, in microseconds
	 *
	 * <p/><b>See also:</b>
	 * <p/>RPAPIViewer.setVideoListener () RPAPIVideoIndicators
	 */
	public void onVideoFrameCompleted(long duration);


	/**
	 * This function will be called to inform the client that the video stream has been stopped.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param nReason  Reason code for video stopped.
	 *
	 *@param param1 Sub-code for reason XTP_REASON_CORRUPTED_VIDEO<br>
	 *@param param2 Sub-code for reason XTP_REASON_CORRUPTED_VIDEO<br>
	 *@param param3 Sub-code for reason XTP_REASON_CORRUPTED_VIDEO<br>
	 *@param param4 Sub-code for reason XTP_REASON_CORRUPTED_VIDEO<br>
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setVideoListener<br>
	 */
	public void onVideoStopped(RPConstants.RP_VIDEO_STOPPED nReason, int param1, int param2, int param3, long param4);


	/**
	 * This function will be called to inform the client of the video color mode.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param bEnabled TRUE if color mode is enabled, FALSE if not
	 *
	 *@param nDepth Color depth.  Valid values are 8 and 16.  If bEnabled is FALSE, nDepth will always be 8.
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setVideoListener RPAPIVideo.getColorMode RPAPIVideo.setColorMode
	 */
	public void onVideoColorMode(boolean bEnabled, int nDepth);


	/**
	 * This function will be called to inform the client of the current color mode parameters.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param bBlackWhite     TRUE if setting Black/White color mode
	 *
	 *@param nQuality         Setting for quality
	 *
	 *@param nBlockThreshold Setting for block threshold
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setVideoListener ()
	 */
	public void onVideoCodecParameters(boolean bBlackWhite, int nQuality, int nBlockThreshold);

	/**
	 * This function will be called to inform the client of the video resolutions supported by the host.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param resList Reference to object of type RPAPIVideoResolutionList.  Client should not write to this object.  Object is only valid during this call
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setVideoListener RPAPIVideoResolution
	 */
	public void onVideoResolutionSupport(RPAPIVideoResolutionList resList);

	/**
	 * This function will be called to inform the client that video resolution has changed.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param nResolutionSupportIndex   Index (0 to nNumResolutions-1) of supported video resolution.  *  Set to invalid number (-1) when invalid resolution is selected.
	 *
	 *@param nResolutionChosenIndex    Index (1 to ...) of chosen video resolution
	 *
	 *@param bOverriddenChosenIndex    TRUE if overridden
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setVideoListener RPAPIVideoResolution
	 */
	public void onVideoResolutionSelection(int nResolutionSupportIndex, int nResolutionChosenIndex, boolean bOverriddenChosenIndex);

	/**
	 * This function will be called when the chosen resolution is not supported.
	 * <p/>
	 * <p/>Case 1: Servers Supported Resolutions list is not empty (Event previously fired previously)
	 * <p/> -> The input video signal resolution is set as unsupported resolution in the Smart KVM
	 * <p/>Case 2: Servers supported resolutions list is empty (Event fired for the first time)
	 * <p/> -> Unsupported Resolution is always written to the registy as a 0 row and 0 column.
	 * <p/> -> Smart KVM is plugged in to the input video source
	 * <p/> -> If the input video is not supported then reboot, call RPAPIVideo.readSupportedVideoResolutionList().
	 * <p/> -> If you see an unsupport resolution event being fired then you input video is truly an unsupported resolution
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param nResolutionSupportIndex   Index (0 to nNumResolutions-1) of supported video resolution.
	 *
	 *@param nResolutionChosenIndex    Index (1 to ...) of chosen video resolution
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setVideoListener RPAPIVideoResolution
	 */
	public void onVideoInvalidResolutionSelection(int nResolutionSupportIndex, int nResolutionChosenIndex);

	/**
	 * This function will be called to inform the client that MPEG video setup settings have changed.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param videoSetupInfo   reference to object of type RPAPIVideoSetupResponseInfo
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setVideoListener RPAPIVideoSetupResponseInfo
	 */
	public void onVideoSetupResponse(RPAPIVideoSetupResponseInfo videoSetupInfo);
}

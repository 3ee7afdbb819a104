/*
 * Receives export video events forwarded by ExportCoreSessionListener: size changes, new, updated
 * and completed frames with packet timestamps, and video-stopped notices with detected resolution
 * and colour depth.
 */
package com.valtarex.api.viewer.export;

import com.valtarex.api.viewer.RPConstants;

public interface RPAPIExportVideoListener {

	void onExportVideoSizeChanged(int width, int height);

	void onExportVideoNewFrame(long packetTime);
	void onExportVideoFrameUpdated(int x, int y, int width, int height, long packetTime);
	void onExportVideoFrameCompleted(long packetTime);
	public void onExportVideoStopped(RPConstants.RP_VIDEO_STOPPED videoStopped, int horizontalResolution, int verticalResolution, int hostColorDepth, long packetTime);
}

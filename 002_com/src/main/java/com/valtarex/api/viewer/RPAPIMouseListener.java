/*
 * Callbacks reporting the mouse acceleration mode and the absolute-position sync status.
 */
package com.valtarex.api.viewer;

public interface RPAPIMouseListener
{
	public void onMouseAccelerationMode(RPConstants.RP_MOUSE_ACCELERATION nMode);

	public void onMouseAbsoluteSync(boolean bSync, RPConstants.RP_MOUSE_ABS_SYNC_STATUS status );

}

package com.valtarex.api.viewer;

import com.valtarex.packet.mgmt.BootDeviceList;

/**
 * This interface defines a set of callback functions that can be used to get information about the host computer.
 * This interface should be implemented by the client.  It is registered via RPAPIViewer.setHostListener().
 * <p/>
 */

public interface RPAPIHostListener
{
	/**
	 * This function will be called to inform the client that the host resolution has changed.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param nWidth  New video screen width
	 *
	 *@param nHeight New video screen height
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setHostListener
	 */
	public void onHostResolutionChanged(int nWidth, int nHeight);

	/**
	 * This function will be called to inform the client that the host input resolution has changed.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param nWidth  New input resolution width
	 *
	 *@param nHeight New input resolution height
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setHostListener
	 */
	public void onHostInputResolutionChanged(int nWidth, int nHeight);

	/**
	 * This function will be called to inform the client whether the host supports power management
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param bSupported TRUE if host supports power management, FALSE if not.
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setHostListener<p/>RPAPIViewer.getHostPowerSupported
	 */
	public void onHostPowerSupported(boolean bSupported);

	/**
	 * This function will be called to inform the client of the current host power state.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param nState Current host power state
	 *
	 *<p/><b>See also:</b>
	 *<p/>RPAPIViewer.setHostListener<p/>RPAPIViewer.getHostPowerState<p/>RPAPIViewer.setHostPowerState
	 */
	public void onHostPowerState(RPConstants.RP_HOST_POWER nState);


	/**
	 * This function will be called to inform the client that the host boot order has been updated.
	 */

	public void onHostBootOrder(BootDeviceList list);

	/**
	 * This function will be called to inform the client of the current host boot selection.
	 * <p/>
	 * The listener will be called with these parameters:
	 *
	 *@param nSelection Current host boot selection
	 */
	public void onHostBootSelection(RPConstants.RP_HOST_BOOT_SELECTION nSelection);
}

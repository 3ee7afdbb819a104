/*
 * Callbacks reporting keyboard LED state as one byte, and keyboard macro data.
 */
package com.valtarex.api.viewer;

public interface RPAPIKeyboardListener
{
	public void onKeyboardLEDStatus(byte nKeyboardLED);

	public void onKeyboardMacros(byte[] byMacros, int nLength);
}

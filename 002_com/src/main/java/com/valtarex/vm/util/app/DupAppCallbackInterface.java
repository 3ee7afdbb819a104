/*
 * Callback that ClientProcess.duplicateAppStarted invokes to report a duplicate launch.
 */
package com.valtarex.vm.util.app;

public interface DupAppCallbackInterface 
{
	public void duplicateAppLaunched();
}

/*
 * Declares one no-argument callback with no result for implementers.
 */
package com.valtarex.vm;

public interface InterfaceVDiskInfoListener
{
	public void listenerVDiskInfo();
}

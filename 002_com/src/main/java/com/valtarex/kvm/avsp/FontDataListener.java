/*
 * Callback that is handed a FontDataEvent holding received font tables.
 */
package com.valtarex.kvm.avsp;

public interface FontDataListener
{
	public void fontDataRecieved(FontDataEvent event);
}

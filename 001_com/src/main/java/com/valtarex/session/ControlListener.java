/*
 * Declares callbacks for error reports, start, stop, reset and level changes.
 */
package com.valtarex.session;

public interface ControlListener {
	public void reportError(int error, String message);

	public void onStart();

	public void setLevel(int size);

	public void onStop();

	public void onReset();
}

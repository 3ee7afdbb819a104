package com.valtarex.app.kvm.mouse;

/**
 * Virtual Mouse listener.
 */
public interface VirtualMouseListener {
	
	/**
	 * Returns <code>true</code> if listener filters the mouse button click<br/>
	 * or <code>false</code> otherwise.
	 */
	public boolean mouseButtonClickFilter();

}

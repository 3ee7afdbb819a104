package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.VirtualKeyboardListener;

import java.io.IOException;

/**
 * Sends key events to the remote system as virtual key codes.
 */
public interface VirtualKeyboard
{
	/**
	 * Used to send a "RawKeyPressed" event to the native keyboard interface.
	 * The keyCode provided should be interpreted using the VirtualKeyCodes
	 * enumeration. An example is shown below.
	 * <p/>
	 * <code>
	 * // to check if the key is a mouse button, use: <br/>
	 * vkey &amp; VirtualKeyCodes.VK_IS_MOUSE != 0
	 * <p/>
	 * // to translate the vkey to a scan code, use <br/>
	 * vcode &amp;= ~VirtualKeyCodes.VK_IS_MOUSE; // remove the mouse flag <br/>
	 * vcode &amp;= VirtualKeyCodes.VK_TYPE_TO_CLEAR; // strip all but the key type<br/>
	 * vcode |= vkey; // add the virtual key code for this key <br/>
	 * </code>
	 */
	public void sendRawKeyPressed(int vkey) throws IOException;

	/**
	 * Used to send a "RawKeyReleased" event to the native keyboard interface.
	 * The keyCode provided should be interpreted using the VirtualKeyCodes
	 * enumeration. An example is shown below.
	 * <p/>
	 * <code>
	 * // to check if the key is a mouse button, use: <br/>
	 * vkey &amp; VirtualKeyCodes.VK_IS_MOUSE != 0
	 * <p/>
	 * // to translate the vkey to a scan code, use <br/>
	 * vcode &amp;= ~VirtualKeyCodes.VK_IS_MOUSE; // remove the mouse flag <br/>
	 * vcode &amp;= VirtualKeyCodes.VK_TYPE_TO_CLEAR; // strip all but the key type<br/>
	 * vcode |= vkey; // add the virtual key code for this key <br/>
	 * </code>
	 */
	public void sendRawKeyReleased(int vkey) throws IOException;

	/**
	 * Registers a listener for keyboard events.
	 */
	public void addListener(VirtualKeyboardListener l);

	public void removeListener(VirtualKeyboardListener l);
}

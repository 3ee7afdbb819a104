/*
 * Contract for a keyboard input backend tied to a video panel: registering and unregistering the
 * panel, per-component passthrough, enabling, an accessibility check and a load-failure flag.
 */
package com.valtarex.app.kvm.keyboard;

import java.awt.Component;

public interface KeyboardSupport
{

	public static final String MAC_MESSAGE_DISPLAYED = "MAC_MESSAGE_DISPLAYED";

	public void setupVideoPanel(Component videoPanel);

	public void unregister();

	public void setPassthroughEnabled(Component keyboardComponent, boolean passthroughEnabled);

	public void setEnabled(boolean enabled);

	public boolean isKeyboardAccessible();

	public boolean didLoadFail();

	public void setLoadFail(boolean b);

	public boolean isPassthroughEnabled();

	public boolean isNativeKeyboard();
}

/*
 * Declares per-key press and release filters plus a focus-lost callback.
 */
package com.valtarex.app.kvm.keyboard;

public interface VirtualKeyboardListener
{
    public boolean keyPressFilter(int keyCode);

    public boolean keyReleaseFilter(int keyCode);

    public void setFocusLost();
}

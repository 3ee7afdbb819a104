/*
 * Declares filter hooks for virtual-keyboard presses and releases, taking either a character alone
 * or a character with key code and location.
 */
package com.valtarex.kvm.base.event;

public interface VirtualKeyboardListener {
 public boolean keyPressFilter(int keychar);
 public boolean keyReleaseFilter(int keychar);
 public boolean keyPressFilter(int keychar, int key_code, int key_location);
 public boolean keyReleaseFilter(int keychar, int key_code, int key_location);
}

/*
 * Passes each key release, with the navigator given at construction, to static
 * KeyNavigator.onKeyReleased; the inherited KeyAdapter methods ignore other key events.
 */
package com.valtarex.app.listeners;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseListener extends KeyAdapter {

	final KeyNavigator owner;

	KeyReleaseListener(KeyNavigator owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		KeyNavigator.onKeyReleased(this.owner, e);
	}
}

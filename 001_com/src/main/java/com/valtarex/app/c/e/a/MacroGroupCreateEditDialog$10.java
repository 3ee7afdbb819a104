/*
 * Relays mouse clicks to the owning dialog's handleEvent10; other mouse callbacks keep
 * MouseAdapter's empty defaults.
 */
package com.valtarex.app.c.e.a;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MacroGroupCreateEditDialog$10 extends MouseAdapter {
	final MacroGroupCreateEditDialog dialog;

	MacroGroupCreateEditDialog$10(MacroGroupCreateEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		this.dialog.handleEvent10(event);
	}
}

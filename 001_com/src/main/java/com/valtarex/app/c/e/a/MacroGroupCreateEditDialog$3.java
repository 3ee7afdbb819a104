/*
 * Relays mouse clicks to the owning dialog's handleEvent3; other mouse callbacks keep
 * MouseAdapter's empty defaults.
 */
package com.valtarex.app.c.e.a;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MacroGroupCreateEditDialog$3 extends MouseAdapter {
	final MacroGroupCreateEditDialog dialog;

	MacroGroupCreateEditDialog$3(MacroGroupCreateEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		this.dialog.handleEvent3(event);
	}
}

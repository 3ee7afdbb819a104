/*
 * Relays each action event from its control straight to the owning dialog's handleEvent7, holding
 * no state besides that dialog.
 */
package com.valtarex.app.c.e.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MacroGroupCreateEditDialog$7 implements ActionListener {
	final MacroGroupCreateEditDialog dialog;

	MacroGroupCreateEditDialog$7(MacroGroupCreateEditDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		this.dialog.handleEvent7(event);
	}
}

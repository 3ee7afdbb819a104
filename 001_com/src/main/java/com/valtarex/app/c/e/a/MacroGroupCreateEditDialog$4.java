/*
 * Relays every list selection change, including adjusting events, to the owning dialog's
 * handleEvent4 without any filtering.
 */
package com.valtarex.app.c.e.a;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MacroGroupCreateEditDialog$4 implements ListSelectionListener {
	final MacroGroupCreateEditDialog dialog;

	MacroGroupCreateEditDialog$4(MacroGroupCreateEditDialog dialog) {
		this.dialog = dialog;
	}

	public void valueChanged(ListSelectionEvent event) {
		this.dialog.handleEvent4(event);
	}
}

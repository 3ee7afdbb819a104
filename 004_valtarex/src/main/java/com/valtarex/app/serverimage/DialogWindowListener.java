/*
 * Bridges window events to an ImageDialogBase: opening calls its onWindowOpened hook, and closing
 * hides and then disposes the dialog.
 */
package com.valtarex.app.serverimage;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

	final ImageDialogBase dialog;

	DialogWindowListener(ImageDialogBase dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void windowOpened(WindowEvent e) {
		dialog.onWindowOpened();
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.setVisible(false);
		dialog.dispose();
	}
}

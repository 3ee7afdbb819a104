/*
 * Routes button action events to ImageDialogBase's static actionOnePerformed, passing the dialog
 * this listener was built with.
 */
package com.valtarex.app.serverimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardActionOne implements ActionListener {

	final ImageDialogBase dialog;

	ForwardActionOne(ImageDialogBase dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		ImageDialogBase.actionOnePerformed(this.dialog, e);
	}
}

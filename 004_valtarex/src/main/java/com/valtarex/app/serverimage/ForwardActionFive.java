/*
 * Routes button action events to ImageDialogBase's static actionFivePerformed, passing the dialog
 * this listener was built with.
 */
package com.valtarex.app.serverimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardActionFive implements ActionListener {

	final ImageDialogBase dialog;

	ForwardActionFive(ImageDialogBase dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		ImageDialogBase.actionFivePerformed(this.dialog, e);
	}
}

/*
 * Routes button action events to ImageDialogBase's static actionTwoPerformed, passing the dialog
 * this listener was built with.
 */
package com.valtarex.app.serverimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardActionTwo implements ActionListener {

	final ImageDialogBase dialog;

	ForwardActionTwo(ImageDialogBase dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		ImageDialogBase.actionTwoPerformed(this.dialog, e);
	}
}

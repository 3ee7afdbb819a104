/*
 * Routes button action events to ImageDialogBase's static actionFourPerformed, passing the dialog
 * this listener was built with.
 */
package com.valtarex.app.serverimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardActionFour implements ActionListener {

	final ImageDialogBase dialog;

	ForwardActionFour(ImageDialogBase dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		ImageDialogBase.actionFourPerformed(this.dialog, e);
	}
}

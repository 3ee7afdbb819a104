/*
 * Routes button action events to ImageDialogBase's static actionThreePerformed, passing the dialog
 * this listener was built with.
 */
package com.valtarex.app.serverimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardActionThree implements ActionListener {

	final ImageDialogBase dialog;

	ForwardActionThree(ImageDialogBase dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		ImageDialogBase.actionThreePerformed(this.dialog, e);
	}
}

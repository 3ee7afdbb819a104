/*
 * Calls cancelPressed on every page through the controller and then hides the dialog, without
 * applying any pending changes.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// The Cancel action cancels the operation
class CancelAction extends AbstractAction {
    final PageController owner;

    CancelAction(PageController controller, String s) {
        super(s);
        owner = controller;
    }

    public void actionPerformed(ActionEvent  theEvent) {
        owner.cancelPages();
    }
}

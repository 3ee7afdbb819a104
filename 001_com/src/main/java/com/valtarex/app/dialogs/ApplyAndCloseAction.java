/*
 * Applies the changes on every page, then closes the dialog through cancelPages unless a toggle
 * field page exists and asks to stay open.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyAndCloseAction extends AbstractAction {
    final PageController owner;

    ApplyAndCloseAction(PageController controller, String s) {
        super(s);
        owner = controller;
    }

    public void actionPerformed(ActionEvent  theEvent) {
        owner.applyPages();
        // cancelPages also calls cancelPressed on every page, after they have just been applied.
        if ((owner.toggleFieldPage == null) || (!owner.toggleFieldPage.keepDialogOpen())) {
            owner.cancelPages();
        }
    }
}

/*
 * Marks the toggle field page as changed on any edit to its document, whether text is inserted or
 * removed or its attributes change. Each of the three handlers then asks the controller to
 * re-check whether Apply should be enabled.
 */
package com.valtarex.app.dialogs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ToggleFieldDocumentListener implements DocumentListener {
    final ToggleFieldPage owner;

    ToggleFieldDocumentListener(final ToggleFieldPage page) {
        owner = page;
    }

    public void changedUpdate(final DocumentEvent  theEvent) {
        ToggleFieldPage.setChanged(owner, true);
        owner.controller.updateApplyEnabled();
    }

    public void removeUpdate(final DocumentEvent  theEvent) {
        ToggleFieldPage.setChanged(owner, true);
        owner.controller.updateApplyEnabled();
    }

    public void insertUpdate(final DocumentEvent  theEvent) {
        ToggleFieldPage.setChanged(owner, true);
        owner.controller.updateApplyEnabled();
    }
}

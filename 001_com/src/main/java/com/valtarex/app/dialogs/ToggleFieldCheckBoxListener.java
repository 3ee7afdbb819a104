/*
 * Enables the page's text field while its check box is selected and disables it otherwise, then
 * asks the controller to re-check Apply.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleFieldCheckBoxListener implements ActionListener {
    final ToggleFieldPage owner;

    ToggleFieldCheckBoxListener(ToggleFieldPage page) {
        owner = page;
    }

    public void actionPerformed(ActionEvent  theEvent) {
        if (ToggleFieldPage.getCheckBox(owner).isSelected()) {
            ToggleFieldPage.getField(owner).setEnabled(true);
            // A nonzero skipFlag disables the field again at once, so it stays disabled even with
            // the box checked.
            if (PageController.skipFlag != 0) {
                ToggleFieldPage.getField(owner).setEnabled(false);
            }
        } else {
            ToggleFieldPage.getField(owner).setEnabled(false);
        }
        owner.controller.updateApplyEnabled();
    }
}

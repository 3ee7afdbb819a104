/*
 * Forwards each action event, together with the GeneralPage it was built for, to the static
 * GeneralPage.primaryButtonPressed handler.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GeneralPagePrimaryListener implements ActionListener {
    final GeneralPage owner;

    GeneralPagePrimaryListener(GeneralPage page) {
        owner = page;
    }

    public void actionPerformed(ActionEvent event) {
        GeneralPage.primaryButtonPressed(owner, event);
    }
}

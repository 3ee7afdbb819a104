/*
 * Forwards each action event, together with the GeneralPage it was built for, to the static
 * GeneralPage.secondaryButtonPressed handler.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GeneralPageSecondaryListener implements ActionListener {
    final GeneralPage owner;

    GeneralPageSecondaryListener(GeneralPage page) {
        owner = page;
    }

    public void actionPerformed(ActionEvent event) {
        GeneralPage.secondaryButtonPressed(owner, event);
    }
}

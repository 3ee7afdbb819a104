/*
 * Forwards each action event, together with the CommandPage it was built for, to the static
 * CommandPage.secondaryButtonPressed handler.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandPageSecondaryListener implements ActionListener {
    final CommandPage owner;

    CommandPageSecondaryListener(CommandPage page) {
        owner = page;
    }

    public void actionPerformed(ActionEvent event) {
        CommandPage.secondaryButtonPressed(owner, event);
    }
}

/*
 * Forwards each action event, together with the CommandPage it was built for, to the static
 * CommandPage.primaryButtonPressed handler.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandPagePrimaryListener implements ActionListener {
    final CommandPage owner;

    CommandPagePrimaryListener(CommandPage page) {
        owner = page;
    }

    public void actionPerformed(ActionEvent event) {
        CommandPage.primaryButtonPressed(owner, event);
    }
}

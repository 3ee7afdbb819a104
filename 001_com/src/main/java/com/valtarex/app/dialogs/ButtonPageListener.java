/*
 * Forwards each action event, together with the ButtonPage it was built for, to the static
 * ButtonPage.buttonPressed handler.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonPageListener implements ActionListener {
    final ButtonPage owner;

    ButtonPageListener(ButtonPage page) {
        owner = page;
    }

    public void actionPerformed(ActionEvent event) {
        ButtonPage.buttonPressed(owner, event);
    }
}

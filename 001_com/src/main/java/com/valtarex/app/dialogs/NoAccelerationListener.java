/*
 * Forwards each action event, together with the MousePage it was built for, to the static
 * MousePage.noAccelerationSelected handler.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoAccelerationListener implements ActionListener {
    final MousePage owner;

    NoAccelerationListener(MousePage page) {
        owner = page;
    }

    public void actionPerformed(ActionEvent event) {
        MousePage.noAccelerationSelected(owner, event);
    }
}

/*
 * Forwards each action event, together with the MousePage it was built for, to the static
 * MousePage.absoluteAccelerationSelected handler.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AbsoluteAccelerationListener implements ActionListener {
    final MousePage owner;

    AbsoluteAccelerationListener(MousePage page) {
        owner = page;
    }

    public void actionPerformed(ActionEvent event) {
        MousePage.absoluteAccelerationSelected(owner, event);
    }
}

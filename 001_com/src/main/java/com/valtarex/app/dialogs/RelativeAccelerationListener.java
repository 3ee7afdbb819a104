/*
 * Forwards each action event, together with the MousePage it was built for, to the static
 * MousePage.relativeAccelerationSelected handler.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RelativeAccelerationListener implements ActionListener {
    final MousePage owner;

    RelativeAccelerationListener(MousePage page) {
        owner = page;
    }

    public void actionPerformed(ActionEvent event) {
        MousePage.relativeAccelerationSelected(owner, event);
    }
}

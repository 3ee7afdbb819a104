/*
 * Any item state change on the mouse page makes the page's controller re-check whether Apply
 * should be enabled.
 */
package com.valtarex.app.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MouseItemListener implements ItemListener {
    final MousePage owner;

    MouseItemListener(MousePage page) {
        owner = page;
    }

    public void itemStateChanged(ItemEvent event) {
        owner.controller.updateApplyEnabled();
    }
}

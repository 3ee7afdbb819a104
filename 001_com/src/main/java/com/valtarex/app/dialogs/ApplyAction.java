package com.valtarex.app.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// The Apply action applies the changes made on all pages
class ApplyAction extends AbstractAction {
    final PageController owner;

    ApplyAction(PageController controller, String s) {
        super(s);
        owner = controller;
    }

    public void actionPerformed(ActionEvent  theEvent) {
        owner.applyPages();
    }
}

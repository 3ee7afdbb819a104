/*
 * Forwards every action event it receives to the static GlobalMacroDialog._access$300, together
 * with the dialog passed to its constructor.
 */
package com.valtarex.app.c.e.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlobalMacroDialogActionListener2 implements ActionListener {
    final GlobalMacroDialog dialog;

    GlobalMacroDialogActionListener2(GlobalMacroDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        GlobalMacroDialog._access$300(dialog, event);
    }
}

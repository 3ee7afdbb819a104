/*
 * Forwards every action event it receives to the static GlobalMacroDialog._access$1000, together
 * with the dialog passed to its constructor.
 */
package com.valtarex.app.c.e.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlobalMacroDialogActionListener3 implements ActionListener {
    final GlobalMacroDialog dialog;

    GlobalMacroDialogActionListener3(GlobalMacroDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        GlobalMacroDialog._access$1000(dialog, event);
    }
}

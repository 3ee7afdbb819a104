/*
 * Forwards every action event it receives to the static GlobalMacroDialog._access$1100, together
 * with the dialog passed to its constructor.
 */
package com.valtarex.app.c.e.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlobalMacroDialogActionListener4 implements ActionListener {
    final GlobalMacroDialog dialog;

    GlobalMacroDialogActionListener4(GlobalMacroDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        GlobalMacroDialog._access$1100(dialog, event);
    }
}

/*
 * Relays window activation and window closing, with the GlobalMacroDialog given at construction,
 * to the static _access$000 and _access$100; all other window events reach WindowAdapter's empty
 * handlers.
 */
package com.valtarex.app.c.e.a;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GlobalMacroDialogWindowListener extends WindowAdapter {
    final GlobalMacroDialog dialog;

    GlobalMacroDialogWindowListener(GlobalMacroDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowActivated(WindowEvent event) {
            GlobalMacroDialog._access$000(dialog, event);
    }

    @Override
    public void windowClosed(WindowEvent event) {
        GlobalMacroDialog._access$100(dialog, event);
    }
}

/*
 * Sends each of the three key callbacks, with the GlobalMacroDialog given at construction, to its
 * own static method: pressed goes to _access$700, released to _access$800 and typed to
 * _access$900.
 */
package com.valtarex.app.c.e.a;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class GlobalMacroDialogKeyListener2 extends KeyAdapter {
    final GlobalMacroDialog dialog;

    GlobalMacroDialogKeyListener2(GlobalMacroDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        GlobalMacroDialog._access$700(dialog, event);
    }

    @Override
    public void keyReleased(KeyEvent event) {
        GlobalMacroDialog._access$800(dialog, event);
    }

    @Override
    public void keyTyped(KeyEvent event) {
        GlobalMacroDialog._access$900(dialog, event);
    }
}

/*
 * Sends each of the three key callbacks, with the GlobalMacroDialog given at construction, to its
 * own static method: pressed goes to _access$400, released to _access$500 and typed to
 * _access$600.
 */
package com.valtarex.app.c.e.a;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class GlobalMacroDialogKeyListener1 extends KeyAdapter {
    final GlobalMacroDialog dialog;

    GlobalMacroDialogKeyListener1(GlobalMacroDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        GlobalMacroDialog._access$400(dialog, event);
    }

    @Override
    public void keyReleased(KeyEvent event) {
        GlobalMacroDialog._access$500(dialog, event);
    }

    @Override
    public void keyTyped(KeyEvent event) {
        GlobalMacroDialog._access$600(dialog, event);
    }
}

/*
 * Shows a modal message dialog using the parent, message, title and message type of its enclosing
 * DialogHelper. It reads those fields only when run executes, not at construction. run returns
 * once the user dismisses the dialog.
 */
package com.valtarex.vm;

import javax.swing.JOptionPane;

class JFrameVirtualMedia$DialogHelper$1 implements Runnable {
    final JFrameVirtualMedia frame;
    final JFrameVirtualMedia$DialogHelper this$1;
    
    JFrameVirtualMedia$DialogHelper$1(final JFrameVirtualMedia$DialogHelper this$1, final JFrameVirtualMedia frame) {
        this.this$1 = this$1;
        this.frame = frame;
    }
    
    @Override
    public void run() {
        JOptionPane.showMessageDialog(this.this$1.cParent, this.this$1.szMsg, this.this$1.szTitle, this.this$1.iType);
    }
}

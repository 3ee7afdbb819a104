/*
 * Each time it fires, this listener calls handleDetailsPane on its frame; it never reads the
 * event's source or command.
 */
package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameVirtualMedia$15 implements ActionListener {
    final JFrameVirtualMedia this$0;
    
    JFrameVirtualMedia$15(final JFrameVirtualMedia this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        this.this$0.handleDetailsPane();
    }
}

/*
 * Brings its frame in front of other windows each time the frame gains focus. Losing focus is
 * ignored, so nothing is reversed afterwards.
 */
package com.valtarex.vm;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class JFrameVirtualMedia$3 implements FocusListener {
    final JFrameVirtualMedia this$0;
    
    JFrameVirtualMedia$3(final JFrameVirtualMedia this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void focusGained(final FocusEvent focusEvent) {
            this.this$0.toFront();
    }
    
    @Override
    public void focusLost(final FocusEvent focusEvent) {
    }
}

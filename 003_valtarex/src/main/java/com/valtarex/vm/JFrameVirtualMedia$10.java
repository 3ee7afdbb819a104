/*
 * Close-button handler: it cancels any reconnect timer and reconnect task first, so neither fires
 * after the frame goes away. It then sends the frame a WINDOW_CLOSING event (201), so closing runs
 * through the frame's own window listeners.
 */
package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

class JFrameVirtualMedia$10 implements ActionListener {
    final JFrameVirtualMedia this$0;
    
    JFrameVirtualMedia$10(final JFrameVirtualMedia this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        if (this.this$0.reconnectTimer != null) {
            this.this$0.reconnectTimer.cancel();
        }
        if (this.this$0.reconTimerTask != null) {
            this.this$0.reconTimerTask.cancel();
        }
        this.this$0.dispatchEvent(new WindowEvent(this.this$0, 201));
    }
}

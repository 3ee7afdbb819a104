/*
 * Shows the status indicator label when bLocked is true and hides it when false. It then packs the
 * frame so its size fits the changed layout.
 */
package com.valtarex.vm;

class JFrameVirtualMedia$9 implements Runnable {
    final JFrameVirtualMedia this$0;
    final boolean bLocked;
    
    JFrameVirtualMedia$9(final JFrameVirtualMedia this$0, final boolean bLocked) {
        this.this$0 = this$0;
        this.bLocked = bLocked;
    }
    
    @Override
    public void run() {
        this.this$0.jLabelStatusIndicator.setVisible(this.bLocked);
        this.this$0.pack();
    }
}

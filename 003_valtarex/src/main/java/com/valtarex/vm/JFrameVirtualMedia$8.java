/*
 * Turns off automatic column creation on the client table before calling replaceTable, so a model
 * change there does not rebuild the existing columns.
 */
package com.valtarex.vm;

class JFrameVirtualMedia$8 implements Runnable {
    final JFrameVirtualMedia this$0;
    
    JFrameVirtualMedia$8(final JFrameVirtualMedia this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        this.this$0.jTableClientView.setAutoCreateColumnsFromModel(false);
        this.this$0.replaceTable();
    }
}

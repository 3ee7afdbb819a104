/*
 * On window closing, shuts the frame down in a fixed order: stop the title update thread,
 * terminate the appliance session, then hide and dispose the frame.
 */
package com.valtarex.vm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JFrameVirtualMedia$4 extends WindowAdapter {
    final JFrameVirtualMedia this$0;
    
    JFrameVirtualMedia$4(final JFrameVirtualMedia this$0) {
        super();
        this.this$0 = this$0;
    }
    
    @Override
    public void windowClosing(final WindowEvent windowEvent) {
        // When _access$000 returns false, the handler returns at once and none of the shutdown
        // steps run.
        if (!JFrameVirtualMedia._access$000(this.this$0)) {
            return;
        }
        if (this.this$0.m_updateTitleThread != null) {
            this.this$0.m_updateTitleThread.stopThread();
            // Clearing the field makes a later closing event skip stopThread rather than call it
            // on an already stopped thread.
            this.this$0.m_updateTitleThread = null;
        }
        if (this.this$0.m_applianceSession != null) {
            this.this$0.m_applianceSession.terminate();
        }
        this.this$0.setVisible(false);
        this.this$0.dispose();
    }
}

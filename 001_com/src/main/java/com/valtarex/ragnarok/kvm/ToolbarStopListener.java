package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarStopListener implements ActionListener 
{
    final ToolbarPanel toolbar;
    
    ToolbarStopListener(final ToolbarPanel toolbar) { this.toolbar = toolbar; }
    
    public void actionPerformed(final ActionEvent e) { toolbar.stop(); }
}

package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarStartListener implements ActionListener 
{
    final ToolbarPanel toolbar;
    
    ToolbarStartListener(final ToolbarPanel panel) { this.toolbar = panel; }
    
    public void actionPerformed(final ActionEvent e) { ToolbarPanel.start(toolbar); }
}

package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StartActionListener implements ActionListener 
{
    final ControlPanel panel;
    
    StartActionListener(final ControlPanel panel) { this.panel = panel; }
    
    public void actionPerformed(final ActionEvent e) { ControlPanel.start(panel); }
}

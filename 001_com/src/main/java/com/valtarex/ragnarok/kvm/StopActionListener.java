package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopActionListener implements ActionListener 
{
    final ControlPanel panel;
    
    StopActionListener(final ControlPanel panel) { this.panel = panel; }
    
    public void actionPerformed(final ActionEvent e) { panel.stop(); }
}

package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FourthActionListener implements ActionListener 
{
    final ControlPanel panel;

    FourthActionListener(final ControlPanel panel) { this.panel = panel; }

    public void actionPerformed(final ActionEvent e) { ControlPanel.fourth(panel); }
}

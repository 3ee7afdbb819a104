package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdActionListener implements ActionListener 
{
    final ControlPanel panel;

    ThirdActionListener(final ControlPanel panel) { this.panel = panel; }

    public void actionPerformed(final ActionEvent e) { ControlPanel.third(panel); }
}

package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondActionListener implements ActionListener
{
    final ControlPanel panel;

    SecondActionListener(final ControlPanel panel) { this.panel = panel; }

    public void actionPerformed(final ActionEvent e) { ControlPanel.second(panel); }
}

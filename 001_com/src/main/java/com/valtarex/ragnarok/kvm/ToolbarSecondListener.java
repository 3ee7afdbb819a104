package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarSecondListener implements ActionListener
{
    final ToolbarPanel toolbar;

    ToolbarSecondListener(final ToolbarPanel toolbar) { this.toolbar = toolbar; }

    public void actionPerformed(final ActionEvent e) { ToolbarPanel.second(toolbar); }
}

package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarThirdListener implements ActionListener 
{
    final ToolbarPanel toolbar;

    ToolbarThirdListener(final ToolbarPanel toolbar) { this.toolbar = toolbar; }

    public void actionPerformed(final ActionEvent e) { ToolbarPanel.third(toolbar); }
}

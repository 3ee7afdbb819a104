package com.valtarex.ragnarok.kvm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarFourthListener implements ActionListener 
{
    final ToolbarPanel toolbar;

    ToolbarFourthListener(final ToolbarPanel toolbar) { this.toolbar = toolbar; }

    public void actionPerformed(final ActionEvent e) { ToolbarPanel.fourth(toolbar); }
}

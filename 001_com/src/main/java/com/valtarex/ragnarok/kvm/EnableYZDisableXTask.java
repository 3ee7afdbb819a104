package com.valtarex.ragnarok.kvm;

class EnableYZDisableXTask implements Runnable 
{
    final ControlPanel panel;
    
    EnableYZDisableXTask(final ControlPanel panel) { this.panel = panel; }

    public void run() 
    { 
        if (panel.firstButton != null) panel.firstButton.setEnabled(false); 
        if (panel.secondButton != null) panel.secondButton.setEnabled(true); 
        if (panel.thirdButton != null) panel.thirdButton.setEnabled(true);
    }
}

package com.valtarex.ragnarok.kvm;

class EnableAllButtonsTask implements Runnable 
{
    final ControlPanel panel;
    
    EnableAllButtonsTask(final ControlPanel panel) { this.panel = panel; }

    public void run()
    {
        panel.firstButton.setEnabled(true);
        panel.secondButton.setEnabled(true);
        panel.thirdButton.setEnabled(true);
    }
}

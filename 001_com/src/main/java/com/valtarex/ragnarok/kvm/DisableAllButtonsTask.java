package com.valtarex.ragnarok.kvm;

class DisableAllButtonsTask implements Runnable {
    final ControlPanel panel;

    DisableAllButtonsTask(final ControlPanel panel) { this.panel = panel; }
    
    public void run() 
    {
        panel.firstButton.setEnabled(false); 
        panel.secondButton.setEnabled(false); 
        panel.thirdButton.setEnabled(false);
    }
}

package com.valtarex.ragnarok.kvm;

class EnableXDisableYZTask implements Runnable {
    final ControlPanel panel;

    EnableXDisableYZTask(final ControlPanel panel) { this.panel = panel; }
    
    public void run() 
    {
        if (panel.firstButton != null) panel.firstButton.setEnabled(true); 
        if (panel.secondButton != null) panel.secondButton.setEnabled(false); 
        if (panel.thirdButton != null) panel.thirdButton.setEnabled(false); 
    }
}

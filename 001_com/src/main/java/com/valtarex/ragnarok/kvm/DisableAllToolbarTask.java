package com.valtarex.ragnarok.kvm;

class DisableAllToolbarTask implements Runnable 
{
    final ToolbarPanel toolbar;
    
    DisableAllToolbarTask(final ToolbarPanel toolbar) { this.toolbar = toolbar; }
    
    public void run() 
    {
        toolbar.firstButton.setEnabled(false); 
        toolbar.secondButton.setEnabled(false); 
        toolbar.thirdButton.setEnabled(false);
    }
}

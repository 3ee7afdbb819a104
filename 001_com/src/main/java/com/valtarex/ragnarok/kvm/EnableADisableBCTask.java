package com.valtarex.ragnarok.kvm;

class EnableADisableBCTask implements Runnable 
{
    final ToolbarPanel toolbar;
    
    EnableADisableBCTask(final ToolbarPanel toolbar) { this.toolbar = toolbar; }
    
    public void run() 
    { 
        if (toolbar.firstButton != null) toolbar.firstButton.setEnabled(true);
        if (toolbar.secondButton != null) toolbar.secondButton.setEnabled(false);
        if (toolbar.thirdButton != null) toolbar.thirdButton.setEnabled(false);
    }
}

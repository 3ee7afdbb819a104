package com.valtarex.ragnarok.kvm;

class EnableBCDisableATask implements Runnable 
{
    final ToolbarPanel toolbar;
    
    EnableBCDisableATask(final ToolbarPanel toolbar) { this.toolbar = toolbar; }

    public void run() 
    {
        if (toolbar.firstButton != null) toolbar.firstButton.setEnabled(false); 
        if (toolbar.secondButton != null) toolbar.secondButton.setEnabled(true); 
        if (toolbar.thirdButton != null) toolbar.thirdButton.setEnabled(true);
    }
}

package com.valtarex.ragnarok.kvm;

class EnableAllToolbarTask implements Runnable 
{
    final ToolbarPanel toolbar;
    
    EnableAllToolbarTask(final ToolbarPanel toolbar) { this.toolbar = toolbar; }

    public void run()
    {
        toolbar.firstButton.setEnabled(true);
        toolbar.secondButton.setEnabled(true);
        toolbar.thirdButton.setEnabled(true);
    }
}

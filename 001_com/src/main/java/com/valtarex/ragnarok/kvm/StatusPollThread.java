package com.valtarex.ragnarok.kvm;

class StatusPollThread extends Thread 
{
    final ViewerApp viewer;
    
    public StatusPollThread(final ViewerApp viewer) { super(); this.viewer = viewer; }
    
    @Override
    public void run()
    {
        final int polling = ControlPanel.repeatPolls;
        
        try 
        {
            for (;;) 
            {
                if (ViewerApp.isRunning(viewer)) 
                {
                     ViewerApp.refresh(viewer);
                }
                
                else
                {
                    break;
                }
                
                Thread.sleep(2000l);
                
                if (polling != 0) break;
            }
        }
        catch(Exception e) 
        { 
            e.printStackTrace();
        }
    }
}

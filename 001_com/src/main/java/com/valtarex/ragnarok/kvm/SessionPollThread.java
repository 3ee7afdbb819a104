package com.valtarex.ragnarok.kvm;

class SessionPollThread extends Thread 
{
    final SessionMonitor session;
    
    public SessionPollThread(final SessionMonitor session) { super(); this.session = session; }
    
    @Override
    public void run()
    {
        final int polling = ControlPanel.repeatPolls;
        
        try 
        {
            for (;;) 
            {
                if (SessionMonitor.isAlive(session)) 
                {
                     SessionMonitor.refresh(session);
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

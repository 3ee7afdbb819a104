package com.valtarex.ragnarok.kvm;

import com.valtarex.app.sharing.SharingListener;

public class StatusListener extends SharingListener 
{
    final StatusHolder owner;

    public StatusListener(final StatusHolder holder)
    {
        super();
        owner = holder;
    }

    @Override
    public void setStatus(final String newStatus, final String newMessage)
    {
        synchronized(owner.lock) 
        { 
            owner.status = newStatus; 
            owner.message = newMessage; 
            owner.lock.notifyAll(); 
        }
    }
}

package com.valtarex.base.event.kvm;

/*
 * Listener for font data events
 */
public interface FontDataListener
{
    /**
     * Called with each font data event as it arrives.
     */
    public void fontDataRecieved(FontDataEvent fontDataEvent);
}

/*
 * Sharing-request callbacks that identify a request by one handle instead of request and user ids.
 */
package com.valtarex.base.event.kvm;

public interface SharingRequestHandler 
{
   
    public void handlerSharingRequest( int requestHandle, int timeout, String message);
                  
    public void cancelSharingRequest( int requestHandle, String message);
                                  
    public void handleDisconnectPending( int pendingSeconds);

}

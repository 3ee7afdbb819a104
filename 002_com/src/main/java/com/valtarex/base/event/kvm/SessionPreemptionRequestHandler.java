/*
 * Callbacks for session sharing requests: a new request with its type, id, user, message, timeout
 * and preemption level; cancellation of a request by request id and user id; and notice of a
 * pending disconnect.
 */
package com.valtarex.base.event.kvm;

public interface SessionPreemptionRequestHandler 
{
   
    public void SessionPreemption_HandlerSharingRequest( int requestType, 
                                                         int requestId, 
                                                         int userId, 
                                                         String userName, 
                                                         String message, 
                                                         int timeoutSec, 
                                                         int preemptionLevel);
    
    public void SessionPreemption_CancelSharingRequest( int requestId, int userId);
    
    public void SessionPreemption_HandleDisconnectPending( int pendingSeconds);
}

/*
 * Receives session-sharing and session-preemption requests and cancellations as a UI session
 * listener, which it registers in the constructor, and answers each request with a dialog. Open
 * dialogs of both kinds are kept in one map keyed by request id, so a later cancel carrying that
 * id can close the matching dialog.
 */
package com.valtarex.app.sharing;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.util.PropertyManager;

import java.util.HashMap;

import javax.swing.SwingUtilities;

public class SessionRequestController extends UISessionListenerAdapter
{
    /**
     * Raw map from a boxed request id to its SessionRequestDialog or
     * SessionPreemptionRequestDialog; each cancel handler casts the entry to the kind it expects.
     */
    private HashMap userResponse;
    
    protected DefaultViewerMainController m_controller;
    public SessionRequestController(DefaultViewerMainController p_controller) 
    {
        m_controller = p_controller;
        userResponse = new HashMap();
        m_controller.getUISession().addUISessionListener(this);
    }
    
    public void onSessionSharingRequest(final String username, final int idSharing, final int timeout)
    {
        m_controller.stopSingleCursorMode();
        
        final SessionRequestDialog d = new SessionRequestDialog(m_controller);
        userResponse.put(new Integer(idSharing), d);
        
        // The sharing dialog is modal, so showDialog blocks inside this Runnable until OK, the
        // countdown or a close. Only then is the entry removed, SHARING_STATE reset and the choice
        // sent. A dialog closed by onSessionSharingCancel returns SHARING_REJECT here, and that
        // answer is still sent.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                RPConstants.RP_SESSION_SHARING selection = d.showDialog(username,timeout);
           	    userResponse.remove(new Integer(idSharing));
           	    // Reset the sharing state
           	    PropertyManager.setSilentProperty("SHARING_STATE", 1);
           	    m_controller.getClientViewer().sendSessionSharingResponse(idSharing, selection);
            }
        });
    }
    
    public void onSessionPreemptionRequest(final int idPreempt, RPConstants.RP_SESSION_SHUTDOWN iShutdownCap, final String userName, 
            	final String userAddr, boolean bCloseOnDeny, final int nTimeOut, final RPConstants.RP_SESSION_PREEMPTION eTimeoutAction)
    {
        m_controller.stopSingleCursorMode();
        final SessionPreemptionRequestDialog d = new SessionPreemptionRequestDialog(m_controller);
        // The preemption dialog sends its own reply, so this entry is removed only when a cancel
        // for the same id arrives.
        userResponse.put(new Integer(idPreempt), d);
        
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                d.showDialog(idPreempt, userName, userAddr, nTimeOut,eTimeoutAction);
            }
        });
    }

    public void onSessionPreemptionCancel(int idPreempt)
    {
        Integer idObj = new Integer(idPreempt);
        SessionPreemptionRequestDialog d = (SessionPreemptionRequestDialog)userResponse.get(idObj);
        if (d != null)
        {
            d.close();
        }
        userResponse.remove(idObj);
    }

    @Override
    public void onSessionSharingCancel(int idSharing)
    {
        Integer idObj = new Integer(idSharing);
        SessionRequestDialog d = (SessionRequestDialog)userResponse.get(idObj);
        userResponse.remove(idObj);
        if (d != null)
        {
            d.close();
        }
    }
}

/*
 * Answers session-sharing requests from the SharingRequestHandler callbacks by showing a
 * SessionRequestDialog for each request and sending the user's choice back over the
 * AvspKvmSession. Open dialogs are kept by request id so that a later cancellation can close the
 * right one, and disconnect notices go straight to the controller.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.avsp.SharingRequestHandler;
import com.valtarex.nuova.kvm.sharing.SessionRequestDialog;

import java.io.IOException;
import java.util.HashMap;

import javax.swing.SwingUtilities;

public class KVMSharingRequestHandler implements SharingRequestHandler {
    private HashMap userDialogs;
    protected NuovaViewerMainController m_controller;
    
    public KVMSharingRequestHandler(NuovaViewerMainController mainController) {
        m_controller = mainController;
        userDialogs = new HashMap();
    }
    
    public void handlerSharingRequest(final int id, final int timeoutSeconds, final
            String user) {
        final SessionRequestDialog d = new SessionRequestDialog(m_controller);
        // The dialog is stored before it is queued, so a cancel that arrives before the dialog
        // appears can still find and close it; a repeated id replaces the earlier entry.
        userDialogs.put(new Integer(id), d);
        Runnable doRun = new Runnable() {
            public void run() {
                int ret = d.showDialog(user, timeoutSeconds);
                userDialogs.remove(new Integer(id));
                AvspKvmSession s = (AvspKvmSession)m_controller.getKVMSession();
                try {
                    // The int returned by showDialog is sent back unchanged as the sharing
                    // response; an I/O failure is only printed.
                    s.sendSharingResponse(id, ret);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        SwingUtilities.invokeLater(doRun);
    }

    public void cancelSharingRequest(int requestId, String user) {
        Integer id = new Integer(requestId);
        SessionRequestDialog d = (SessionRequestDialog)userDialogs.get(id);
        userDialogs.remove(id);
        if (d != null)
            d.close();
    }
    
    public void handleDisconnectPending(int requestId) {
        m_controller.userDisconnectMessageReceived(requestId);    
    }

}

/*
 * Sends the current clipboard text to the remote session through TransmitTextData. For sessions
 * that are neither passive nor stealth, the constructor registers the given menu with the shared
 * ClipboardTracker, and the add and remove methods pass further components and actions to it. In
 * other sessions there is no tracker, and those methods do nothing. Triggering the action reads
 * the clipboard through the tracker and transmits it on a new thread.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.transmit.TransmitTextData;
import com.valtarex.util.AppResourceManager;

import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class PasteTextAction extends AbstractAction
{
    private Clipboard sysClip = null;
    private JComponent pasteTxtMenu = null;
    protected Frame parentFrame = null;
    private ClipboardTracker cbTracker = null;
    private DefaultViewerMainController controler = null;

    public PasteTextAction(DefaultViewerMainController controler, JComponent menu)
    {
        super(AppResourceManager.get("MainMenu_File_PasteFromClipboard"));
        this.controler = controler;
        this.pasteTxtMenu = menu;
        controler.isSessionShared();
        boolean isSessPassive = controler.isSessionPassive();
        boolean isSessStealth = controler.isSessionStealth();
        // the clipboard is only tracked for sessions that may send input
        if (!isSessPassive && !isSessStealth)
        {
            cbTracker = ClipboardTracker.getInstance();
            cbTracker.addMenu(pasteTxtMenu);
        }
    }

    /**
     * Stops the tracker's clipboard thread; does nothing when no tracker was created.
     */
    public void stopCBTracker()
    {
        if (cbTracker != null)
        {
            cbTracker.stopClipBoardThread();
        }
    }

    public void removeComFrmTracking(JComponent comp)
    {
        if (cbTracker != null)
        {
            cbTracker.removeMenu(comp);
        }
    }

    public void addCompforTracking(JComponent comp)
    {
        if (cbTracker != null)
        {
            cbTracker.addMenu(comp);
        }
    }

    public void addCompforTracking(AbstractAction obj)
    {
        if (cbTracker != null)
        {
            cbTracker.addAction(obj);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        performPasteTxtAction();

    }

    public void performPasteTxtAction()
    {
        // Runs on a new thread, so the caller does not wait for the clipboard read or the
        // transmission.
        Thread t = new Thread()
        {
            public void run()
            {
                sendClipDataToServer();
            }
        };
        t.start();
    }

    public void sendClipDataToServer()
    {
        // Depends on cbTracker, which is set only in the constructor, and only for sessions that
        // are neither passive nor stealth.
        String contents = cbTracker.getClipboardContents();
        new TransmitTextData(controler).sendData(contents);
    }
}

package com.valtarex.app.kvm.actions;

import com.valtarex.util.AppResourceManager;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

/**
 * keeps track of text imported into the system clipboard
 * @see java.awt.datatransfer.*
 */

public class ClipboardTracker
{

    /**
     * volatile is required for the double-checked locking in getInstance; without it another
     * thread could see a reference to a partly constructed tracker.
     */
    private volatile static ClipboardTracker instance = null;

    /**
     * Holds both JComponents and AbstractActions; enableMenu dispatches on type and ignores any
     * other object.
     */
    ArrayList compList = new ArrayList();

    private Clipboard sysClip = null;

    private ClipBrdThread thread = null;

    private Transferable contents = null;

    private ClipboardTracker()
    {
        sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Snapshot taken once here; addMenu and addAction use it for the initial enabled state,
        // and the polling thread corrects it within about two seconds.
        contents = sysClip.getContents(this);
        // Polling starts as soon as the first instance is created, so calling getInstance alone
        // begins clipboard polling.
        thread = new ClipBrdThread();
        thread.start();
    }

    /**
     * Returns a singleton instance that will keep us from having
     * multiple clipboard monitoring threads running concurrently.
     *
     */
    public static ClipboardTracker getInstance()
    {
        // The unsynchronized check skips the lock once the instance exists; the second check
        // inside the lock stops two threads from each creating a tracker.
        if (instance == null)
        {
            synchronized (ClipboardTracker.class)
            {
                if (instance == null)
                {
                    instance = new ClipboardTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Registers a JComponent (like a JMenuItem) that should have some of it's
     * behaviors modified based on various external events. Since the
     * clipboard is accessed by all applications and not just this
     * one, the system must be constantly queried to see if the contents
     * now feature a DataFlavor that supports text (most common situation).
     */
    public void addMenu(JComponent comp)
    {
        // Null is ignored. Duplicates are not checked, so registering twice keeps two entries and
        // removeMenu removes only one of them.
        if (comp != null)
        {
            compList.add(comp);
            comp.setEnabled(contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor));
        }
    }

    /**
     * Same rules as addMenu, for actions.
     */
    public void addAction(AbstractAction action)
    {
        if (action != null)
        {
            compList.add(action);
            action.setEnabled(contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor));
        }
    }

    /**
     * Removes the specified component from the tracking list.
     * @param comp the comp
     */
    public void removeMenu(JComponent comp)
    {
        if (comp != null)
        {
            compList.remove(comp);
        }
    }

    /**
     * A switch for turning registered components on and off depending on the data flavor of the
     * contents retrieved from the system clipboard.
     */
    private void enableMenu(boolean enable)
    {
        for (int i = 0; i < compList.size(); i++)
        {
            if (compList.get(i) instanceof JComponent)
            {
                ((JComponent) compList.get(i)).setEnabled(enable);
            }
            else if (compList.get(i) instanceof AbstractAction)
            {
                ((AbstractAction) compList.get(i)).setEnabled(enable);
            }
        }
    }

    /**
     * pulls out text from clipboard -- currently only deals with text
     * @return the text content of the system clipboard, or an empty string
     * @see java.awt.datatransfer.Clipboard
     */
    public String getClipboardContents()
    {
        String result = "";
        // Reads the current contents rather than the snapshot taken at construction.
        Transferable contents = sysClip.getContents(null);
        boolean hasTransferableText = (contents != null)
                && contents.isDataFlavorSupported(DataFlavor.stringFlavor);

        if (hasTransferableText)
        {
            try
            {
                result = (String) contents
                        .getTransferData(DataFlavor.stringFlavor);
            }
            catch (UnsupportedFlavorException ex)
            {
                //highly unlikely since we are using a standard DataFlavor
                System.out.println(ex);
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
            }
        }
        // Empty string when the clipboard holds no text or reading it fails.
        return result;
    }

    /**
     * Stops the thread that checks the clipboard
     */
    public void stopClipBoardThread()
    {
        if (thread != null)
        {
            // Only clears the loop flag, so the thread ends after its current sleep, up to two
            // seconds later. The singleton is kept, and getInstance afterwards returns a tracker
            // whose polling has stopped.
            thread.stopThread();
        }
    }

    class ClipBrdThread extends Thread
    {
        boolean runthread = false;

        public ClipBrdThread()
        {
            runthread = true;
        }

        public void stopThread()
        {
            runthread = false;
        }

        /**
         * Each pass enables every registered item when the clipboard offers text and disables them
         * all otherwise.
         */
        public void run()
        {
            // Poll the clipboard and enable the registered components while it holds text
            while (runthread)
            {
                try
                {
                    // Get the clipboard contents
                    Transferable clipContent = sysClip.getContents(this);
                    if (clipContent.isDataFlavorSupported(DataFlavor.stringFlavor))
                    {
                        enableMenu(true);
                    }
                    else
                    {
                        enableMenu(false);
                    }
                }
                catch (Exception e)
                {
                    // This exception occurs when the clipboard contains anything unusual.  We ignore the exception and do not
                    // stop processing.
                    System.out.println(AppResourceManager.get("Paste_Text_Error_Clipboard"));
                }
                try
                {
                    // With a 2000 ms interval, a clipboard change can take up to two seconds to
                    // show in the menus.
                    sleep(2000);
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}

/*
 * Wraps the system clipboard. The private constructor captures the current contents and starts a
 * ClipboardWatcher bound to this manager, and refresh forwards to that watcher. Registered
 * entries, either Swing components or actions, can be enabled or disabled together, and
 * getClipboardText reads plain text from the clipboard.
 */
package com.valtarex.app.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import com.valtarex.app.config.ClipboardHandler;

public class ClipboardManager {

    private volatile static ClipboardManager instance = null;

    /**
     * Raw list: entries that are neither JComponent nor AbstractAction stay in it but are skipped
     * when toggling.
     */
    ArrayList components = new ArrayList();

    private Clipboard clipboard = null;
    private Transferable contents;
    private ClipboardWatcher watcher = null;

    private static ClipboardHandler owner;

    private ClipboardManager()
    {
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        contents = clipboard.getContents(this);
        watcher = new ClipboardWatcher(this);
        watcher.start();
    }

    public void unregister(JComponent comp)
    {
        // Null is ignored; otherwise only the first equal entry is removed, and an absent entry is
        // not an error.
        if (comp != null)
        {
            components.remove(comp);
        }
    }

    private void setComponentsEnabled(boolean enabled)
    {                
        for (int i = 0; i < components.size(); i++)
        {
            if (components.get(i) instanceof JComponent)
            {
                ((JComponent) components.get(i)).setEnabled(enabled);
            }
            else if (components.get(i) instanceof AbstractAction)
            {
                ((AbstractAction) components.get(i)).setEnabled(enabled);
            }
        }

    }

        
    public String getClipboardText()
    {
        String data = "";
        Transferable t = clipboard.getContents(null);
        // The null check runs first, so an empty clipboard yields false instead of a
        // NullPointerException.
        boolean isString = (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor) == true) ? true : false;

        if (isString)
        {
            try
            {
                data = (String) t.getTransferData(DataFlavor.stringFlavor);
            }
            catch (UnsupportedFlavorException e)
            {
                System.out.println(e);
                e.printStackTrace();
            }
            catch (IOException e)
            {
                System.out.println(e);
                e.printStackTrace();
            }
        }

        // Returns the empty string when there is no text flavor or reading fails; failures are
        // only printed.
        return data;
    }

    public void refresh()
    {
        if (watcher != null)
        {
            watcher.refresh();
        }
    }
}

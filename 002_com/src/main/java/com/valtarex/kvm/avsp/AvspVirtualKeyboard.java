/*
 * Sends raw key presses and releases to the server as KeyboardDataRequest packets through the
 * session's request manager. Before sending, every registered VirtualKeyboardListener gets a
 * chance to filter the key. A key is sent only when no listener's filter returns true. Listeners
 * are kept in registration order in a plain list.
 */
package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.KeyboardDataRequest;
import com.valtarex.kvm.base.VirtualKeyboard;
import com.valtarex.kvm.base.event.VirtualKeyboardListener;

import java.io.IOException;
import java.util.ArrayList;

public class AvspVirtualKeyboard implements VirtualKeyboard
{
    protected AvspKvmSession m_kvmSession;
    protected ArrayList m_listenerList = new ArrayList();

    /**
     * Constructor
     */
    public AvspVirtualKeyboard(AvspKvmSession session)
    {
        m_kvmSession = session;
    }

    /**
     * @see com.valtarex.kvm.base.VirtualKeyboard#sendRawKeyPressed(int)
     */
    public void sendRawKeyPressed(int keyCode) throws IOException
    {
        System.out.println("AvspVirtualKeyboard Sending key press: " + keyCode);

        boolean send = true;

        // Every listener is asked even after one has filtered the key, so each one sees every key
        // code.
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            if (((VirtualKeyboardListener) m_listenerList.get(i)).keyPressFilter(keyCode))
            {
                send = false;
            }
        }

        // Without a session or a request manager the key is dropped with no error.
        if (send && m_kvmSession != null && m_kvmSession.getRequestManager() != null)
        {
            System.out.println("AvspVirtualKeyboard Sending raw key press to server: " + keyCode);

            // The boolean marks a press here and a release in sendRawKeyReleased.
            KeyboardDataRequest keyboardPkt = new KeyboardDataRequest(keyCode, true);
            m_kvmSession.getRequestManager().sendRequest(keyboardPkt);
        }
    }

    /**
     * @see com.valtarex.kvm.base.VirtualKeyboard#sendRawKeyReleased(int)
     */
    public void sendRawKeyReleased(int keyCode) throws IOException
    {
        boolean send = true;

        // Same filter rule as for presses, using keyReleaseFilter.
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            if (((VirtualKeyboardListener) m_listenerList.get(i)).keyReleaseFilter(keyCode))
            {
                send = false;
            }
        }

        if (send && m_kvmSession != null && m_kvmSession.getRequestManager() != null)
        {
            KeyboardDataRequest keyboardPkt = new KeyboardDataRequest(keyCode, false);
            m_kvmSession.getRequestManager().sendRequest(keyboardPkt);
        }
    }

    /**
     * @see com.valtarex.kvm.base.VirtualKeyboard#addListener(com.valtarex.kvm.base.event.VirtualKeyboardListener)
     */
    public void addListener(VirtualKeyboardListener listener)
    {
        m_listenerList.add(listener);
    }

    /**
     * @see com.valtarex.kvm.base.VirtualKeyboard#removeListener(com.valtarex.kvm.base.event.VirtualKeyboardListener)
     */
    public void removeListener(VirtualKeyboardListener listener)
    {
        // Removes the first entry equal to the listener; a listener that was never added is
        // ignored.
        m_listenerList.remove(listener);
    }
    
    public boolean isPassthroughAvailable()
    {
        // Always false for this keyboard.
        return false;
    }
}

/*
 * Declares the callbacks a KvmSession listener receives: session start, pause, stopping, stop and
 * connection close, video start, video decoders added or removed, keyboard and mouse support
 * swaps, and focus changes. Because it extends PropertyChangeListener, every implementer must also
 * provide propertyChange.
 */
package com.valtarex.kvm.base.event;

import com.valtarex.kvm.base.KeyboardSupport;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.SwingMouseSupport;
import com.valtarex.kvm.base.VideoDecoder;

import java.beans.PropertyChangeListener;

/**
 * The KVMSessionListener interface is implemented by anyone intending to listen
 * for connect, disconnect, and error events.
 * 
 */
public interface KvmSessionListener extends PropertyChangeListener {
    public void sessionStarted(KvmSession session);

    public void sessionStopped(KvmSession session);
    
    public void sessionPaused(KvmSession session);

    public void sessionStopping(KvmSession session);

    public void sessionIOComponentSet(KvmSession session);

    public void videoStarted(KvmSession session);

    public void videoDecoderAdded(KvmSession session, VideoDecoder decoder);

    public void videoDecoderRemoved(KvmSession session, VideoDecoder decoder);

    /**
     * Passes both the replaced and the new keyboard support, so a listener can detach from the old
     * one and attach to the new one.
     */
    public void keyboardSupportSet(KvmSession session,
            KeyboardSupport oldKeyboard, KeyboardSupport newKeyboard);

    public void mouseSupportSet(KvmSession session,
            SwingMouseSupport oldMouse, SwingMouseSupport newMouse);

    /**
     * The new focus state comes before the old one here, the reverse of the old-then-new order
     * used by the keyboard and mouse callbacks.
     */
    public void focusStateChanged(KvmSession session, boolean newFocusState,
                                   boolean oldFocusState);

    public void connectionClosed(KvmSession session);
}

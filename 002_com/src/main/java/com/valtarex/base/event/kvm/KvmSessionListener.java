/*
 * Callback contract for KVM session lifecycle, video decoder, focus, connection and credential
 * events; because it extends PropertyChangeListener, every implementer must also supply
 * propertyChange for property updates.
 */
package com.valtarex.base.event.kvm;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.kvm.KvmSession;

import java.beans.PropertyChangeListener;

public interface KvmSessionListener extends PropertyChangeListener
{
    public void sessionStarted(KvmSession kvmSession);

    public void sessionStopped(KvmSession kvmSession);

    public void sessionPaused(KvmSession kvmSession);

    /**
     * Declared apart from sessionStopped, so a listener can react while the stop is in progress as
     * well as once it is done.
     */
    public void sessionStopping(KvmSession kvmSession);

    public void sessionIOComponentSet(KvmSession kvmSession);

    public void videoStarted(KvmSession kvmSession);

    public void videoDecoderAdded(KvmSession kvmSession, VideoDecoder decoder);

    public void videoDecoderRemoved(KvmSession kvmSession, VideoDecoder decoder);

    /**
     * Input focus and focus arrive as two separate flags in a single call.
     */
    public void focusStateChanged(KvmSession kvmSession, boolean bInputFocus, boolean bFocus);

    public void connectionClosed(KvmSession kvmSession);

    public void restartConnection(KvmSession kvmSession);

    public void temporaryCredentialsReceived(String username, String password);
}

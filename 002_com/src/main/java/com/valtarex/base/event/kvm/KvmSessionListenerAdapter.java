/*
 * Gives every KvmSessionListener callback an empty body, including propertyChange from
 * PropertyChangeListener, so a subclass overrides only the events it cares about and the rest are
 * ignored.
 */
package com.valtarex.base.event.kvm;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.kvm.KvmSession;

import java.beans.PropertyChangeEvent;

public class KvmSessionListenerAdapter implements KvmSessionListener
{
    @Override
    public void sessionStarted(KvmSession kvmSession)
    {

    }

    @Override
    public void sessionStopped(KvmSession kvmSession)
    {

    }

    @Override
    public void sessionPaused(KvmSession kvmSession)
    {

    }

    @Override
    public void sessionStopping(KvmSession kvmSession)
    {

    }

    @Override
    public void sessionIOComponentSet(KvmSession kvmSession)
    {

    }

    @Override
    public void videoStarted(KvmSession kvmSession)
    {

    }

    @Override
    public void videoDecoderAdded(KvmSession kvmSession, VideoDecoder decoder)
    {

    }

    @Override
    public void videoDecoderRemoved(KvmSession kvmSession, VideoDecoder decoder)
    {

    }

    @Override
    public void focusStateChanged(KvmSession kvmSession, boolean bInputFocus, boolean bFocus)
    {

    }

    @Override
    public void connectionClosed(KvmSession kvmSession)
    {

    }

    /**
     * Needed because KvmSessionListener extends PropertyChangeListener; like the other callbacks
     * it does nothing, so property events are dropped unless a subclass overrides it.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {

    }

    @Override
    public void restartConnection(KvmSession kvmSession)
    {

    }

    /**
     * Empty body: credentials delivered here are discarded unless a subclass overrides this
     * method.
     */
    @Override
    public void temporaryCredentialsReceived(String username, String password)
    {
        
    }
}

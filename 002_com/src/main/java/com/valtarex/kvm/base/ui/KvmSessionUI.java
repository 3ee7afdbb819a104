package com.valtarex.kvm.base.ui;

import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.event.KvmSessionUIListener;

import java.awt.Frame;

import javax.swing.Action;

/**
 * A kvm session user interface interface.
 */
public interface KvmSessionUI {

    public void addListener(KvmSessionUIListener kvmSessionUIListener);

    public void removeListener(KvmSessionUIListener kvmSessionUIListener);

    /**
     * Returns all the actions for this {@link KvmSession}.
     * @return  an array of actions
     */
    public Action[] getActions();

    /**
     * Returns true when the dialog leads to opening a connection; may throw any Exception.
     */
    public boolean showOpenConnectionDialog(Frame parent, Object params)
        throws Exception;
    
    /**
     * Return the {@link KvmSession}
     * @return {@link KvmSession}
     */
    public KvmSession getKvmSession();
}

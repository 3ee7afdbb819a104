/*
 * No-op KvmSessionUI that returns empty results and only tracks a session and its listeners.
 * setKvmSession stores the session and then calls fireKvmSessionSet, which passes it to each
 * listener in order. Subclasses override the parts they need.
 */
package com.valtarex.kvm.base.ui;

import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.KvmSessionAdapter;
import com.valtarex.kvm.base.event.KvmSessionUIListener;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * A default implementation of a <code>KvmSessionUI</code> class.
 */
public class KvmSessionUIAdaptor implements KvmSessionUI {
    protected ArrayList m_listenerList = new ArrayList();
    protected KvmSession m_kvmSession;

    /**
     * Constructs a new <code>KvmSessionUIAdaptor</code> object, using a default
     * <code>KvmSessionAdapter</code>.
     */
    public KvmSessionUIAdaptor() {
        // Starts with a KvmSessionAdapter instead of a null session.
        this(new KvmSessionAdapter());
    }

    /**
     * Constructs a new <code>KvmSessionUIAdaptor</code> object using the
     * specified <code>KvmSession</code> instance.
     *
     * @param kvmSession the <code>KvmSession</code> instance.
     */
    public KvmSessionUIAdaptor(KvmSession kvmSession) {
        // Stores the session without firing kvmSessionSet; only setKvmSession notifies listeners.
        m_kvmSession = kvmSession;
    }

    public void addListener(KvmSessionUIListener kvmSessionUIListener) {
        m_listenerList.add(kvmSessionUIListener);
    }

    public void removeListener(KvmSessionUIListener kvmSessionUIListener) {
        m_listenerList.remove(kvmSessionUIListener);
    }

    public void fireKvmSessionSet() {
        for (int i = 0; i < m_listenerList.size(); i++) {
            ((KvmSessionUIListener)m_listenerList.get(i)).kvmSessionSet(
                m_kvmSession);
        }
    }

    public Action[] getActions() {
        // Returns a fresh empty array, never null, so callers can loop over it without a check.
        return new Action[0];
    }

    public boolean showOpenConnectionDialog(Frame parent, Object params)
        throws Exception {
        // Returns false without showing anything.
        return false;
    }

    public KvmSession getKvmSession() {
        return m_kvmSession;
    }

    public void setKvmSession(KvmSession kvmSession) {
        m_kvmSession = kvmSession;
        fireKvmSessionSet();
    }

    public ComponentFactory getComponentFactory() {
        return null;
    }
}

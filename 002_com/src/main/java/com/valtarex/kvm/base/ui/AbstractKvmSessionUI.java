/*
 * Partial KvmSessionUI that holds the session and a listener list; setKvmSession stores the
 * session and then notifies each listener in registration order through kvmSessionSet.
 */
package com.valtarex.kvm.base.ui;

import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.event.KvmSessionUIListener;

import java.util.ArrayList;

public abstract class AbstractKvmSessionUI implements KvmSessionUI
{
    /**
     * Plain list with no locking; a listener added twice is notified twice, and remove drops only
     * the first copy.
     */
    protected ArrayList m_listenerList = new ArrayList();
    protected KvmSession m_kvmSession;

    public void setKvmSession(KvmSession kvmSession)
    {
        m_kvmSession = kvmSession;
        fireKvmSessionSet();
    }

    public KvmSession getKvmSession()
    {
        return m_kvmSession;
    }

    public void addListener(KvmSessionUIListener kvmSessionUIListener)
    {
        m_listenerList.add(kvmSessionUIListener);
    }

    public void removeListener(KvmSessionUIListener kvmSessionUIListener)
    {
        m_listenerList.remove(kvmSessionUIListener);
    }

    public void fireKvmSessionSet()
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionUIListener) m_listenerList.get(i)).kvmSessionSet(
                m_kvmSession);
        }
    }
}

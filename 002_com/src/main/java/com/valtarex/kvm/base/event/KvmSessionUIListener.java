package com.valtarex.kvm.base.event;

import com.valtarex.kvm.base.KvmSession;

/**
 * This interface should be implemented by anyone caring when a KvmSession is
 * set.
 * 
 */
public interface KvmSessionUIListener {
    /**
     * Called with the session whenever one is assigned to the UI.
     */
    public void kvmSessionSet(KvmSession kvmSession);
}

/*
 * Tells a UI component which KvmSession it has been given.
 */
package com.valtarex.base.event.kvm;

import com.valtarex.base.kvm.KvmSession;

public interface KvmSessionUIListener
{

    public void kvmSessionSet(KvmSession session);

}

/*
 * Thread body for LocalDrive$IsDeviceMounted: it calls native isDeviceMounted on the owner's name
 * and records the boolean or the caught f in owner fields.
 */
package com.valtarex.vm;

import com.valtarex.lib.b.f;

class LocalDrive$IsDeviceMounted$1 implements Runnable {
    final LocalDrive$IsDeviceMounted owner;

    public void run() {
        try {
            owner.m_nResult =
                LocalDrive.getNativeLibrary(owner.drive).isDeviceMounted(
                    owner.m_szName);
            owner.m_bReturnedFromMethod = true;
        }
        catch (f m_exception_1) {
            owner.m_exception = m_exception_1;
        }
    }

    LocalDrive$IsDeviceMounted$1(LocalDrive$IsDeviceMounted owner) {
        this.owner = owner;
    }
}

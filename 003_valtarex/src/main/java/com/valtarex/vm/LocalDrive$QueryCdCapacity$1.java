package com.valtarex.vm;

import com.valtarex.lib.b.f;

/**
 * Thread body for LocalDrive$QueryCdCapacity that calls native getCdCapacity with the owner's name
 * and array, and records the result or the caught f in the owner.
 */
class LocalDrive$QueryCdCapacity$1 implements Runnable {
    final LocalDrive$QueryCdCapacity owner;

    public void run() {
        try {
            owner.m_nResult =
                LocalDrive.getNativeLibrary(owner.drive).getCdCapacity(
                    owner.m_szName,
                    owner.m_anCapacity);
            owner.m_bReturnedFromMethod = true;
        }
        catch (f m_exception_1) {
            owner.m_exception = m_exception_1;
        }
    }

    LocalDrive$QueryCdCapacity$1(LocalDrive$QueryCdCapacity owner) {
        this.owner = owner;
    }
}

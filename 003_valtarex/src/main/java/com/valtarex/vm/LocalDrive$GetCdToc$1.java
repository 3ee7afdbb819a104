/*
 * Thread body for LocalDrive$GetCdToc that calls native getCdToc and writes the outcome into the
 * owner.
 */
package com.valtarex.vm;

import com.valtarex.lib.b.f;

class LocalDrive$GetCdToc$1 implements Runnable {
    final LocalDrive$GetCdToc owner;

    public void run() {
        try {
            owner.m_nTocLength =
                LocalDrive.getNativeLibrary(owner.drive).getCdToc(
                    owner.m_szName,
                    owner.m_abTocData);
            // Set only on a normal return; the owner treats false after waiting as failure.
            owner.m_bReturnedFromMethod = true;
        }
        catch (f m_exception_1) {
            owner.m_exception = m_exception_1;
        }
    }

    LocalDrive$GetCdToc$1(LocalDrive$GetCdToc owner) {
        this.owner = owner;
    }
}

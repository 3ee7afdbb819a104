/*
 * Declares one callback, update, which receives an AppSubject instance.
 */
package com.valtarex.app.kvm;

public interface AppObserver
{
    void update(AppSubject settings);
}

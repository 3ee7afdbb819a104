/*
 * Subject contract: registers and removes AppObservers and stores an untyped Collection of data.
 */
package com.valtarex.app.kvm;

import java.util.Collection;

public interface AppSubject
{
    void addObserver(final AppObserver observer);
    void removeObserver(AppObserver observer);
    void setData(Collection data);
    Collection getData();
}

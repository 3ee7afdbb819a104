/*
 * Declares a single update callback that receives the notifying Subject.
 */
package com.valtarex.nuova.kvm;

public interface  Observer
{

    public void update(Subject subject);

}

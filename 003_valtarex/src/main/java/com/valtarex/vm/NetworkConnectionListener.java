/*
 * Callbacks an implementer supplies; two take a boolean flag and none returns a value.
 */
package com.valtarex.vm;

public interface NetworkConnectionListener
{
    public abstract void showDisconnectMsg(boolean flag);

    public abstract void closeApplication(boolean flag);

    public abstract void closeOnCancelProgressAction();
}

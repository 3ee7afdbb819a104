/*
 * Remote contract a running instance offers to a newly started one: a liveness ping, bringing its
 * window forward, and reading its system properties, at a fixed local registry address.
 */
package com.valtarex.app.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface InterfaceShowDuplicateApp extends Remote
{
    public static final String RMI_HOST = "localhost";
    
    public static final int RMI_PORT = 1099;
    
    public boolean isAlive()
        throws RemoteException;

    public void show()
        throws RemoteException;

    public String getProperty(String name)
        throws RemoteException;
}

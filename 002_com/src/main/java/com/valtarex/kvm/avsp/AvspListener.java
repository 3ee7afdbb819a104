/*
 * Property change listener that also receives temporary login credentials.
 */
package com.valtarex.kvm.avsp;

import java.beans.PropertyChangeListener;

public interface AvspListener extends PropertyChangeListener
{
    public void temporaryCredentialsReceived(String userName, String password);
}

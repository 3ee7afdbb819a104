/*
 * Receives property change events plus temporary credentials and new-versus-previous KVM session
 * lists.
 */
package com.valtarex.protocol.avsp;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface AvspListener extends PropertyChangeListener
{
	void temporaryCredentialsReceived(String username, String password);
	void kvmSessionListChanged(List currentKvmSessions, List previousKvmSessions);
}

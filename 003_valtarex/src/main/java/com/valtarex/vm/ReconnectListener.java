package com.valtarex.vm;

import com.valtarex.lib.b.g;

/**
 * 
 *	Interface to be implemented by all those who want to register for Reconnect 
 *
 */
public interface ReconnectListener {
	public void reconnectoServer() throws g;
}

/*
 * Holds one connected session's client id plus a free-form property map addressed by the PROP_
 * names.
 */
package com.valtarex.protocol.avsp;

import java.util.HashMap;

public class ActiveSession {

	public final static String PROP_SESSION_ID = "sessionID";

	public final static String PROP_USERNAME = "username";

	public final static String PROP_ADDRESS = "address";

	public final static String PROP_CURRENT_USER = "currentUser";

	public final static String PROP_SHARING_ORDER = "sharingOrder";

	/**
	 * Stays -1 until setClientId is called.
	 */
	private int clientId = -1;

	private HashMap<String, Object> propertyMap = new HashMap<String, Object>();

	public ActiveSession() {

	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getClientId() {
		return clientId;
	}

	public Object getProperty(String name) {
		return propertyMap.get(name);
	}

	public void setProperty(String name, Object value) {
		propertyMap.put(name, value);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses only the client id, so two sessions with different properties but the same
		// id are equal.
		return (obj instanceof ActiveSession && ((ActiveSession) obj).getClientId() == getClientId());
	}

	@Override
	public String toString() {
		// Shows the username when it is set, otherwise the id, e.g. "-1" before one is assigned; a
		// username property that is not a String fails the cast.
		String user = (String) getProperty(PROP_USERNAME);
		return user != null ? user : clientId + "";
	}
}

/*
 * Stores one client's session id and a map of named properties, with the PROP_ constants as keys.
 * Two instances are equal exactly when their client ids match, whatever their properties hold.
 */
package com.valtarex.kvm.avsp;

import java.util.HashMap;

public class ActiveSession
{
    public static final String PROP_SESSION_ID = "sessionID";
    public static final String PROP_USERNAME = "username";
    public static final String PROP_ADDRESS = "address";
    public static final String PROP_CURRENT_USER = "currentUser";
    public static final String PROP_SHARING_ORDER = "sharingOrder";
    
    /**
     * Stays -1 until setClientId is called.
     */
    private int clientId = -1;
    private HashMap<String,Object> propertyMap = new HashMap<String,Object>();

    public void setClientId(int clientId)
    {
        this.clientId = clientId;
    }
    public int getClientId()
    {
        return clientId;
    }
    public Object getProperty(String property)
    {
        return propertyMap.get(property);
    }
    public void setProperty(String property, Object value)
    {
        propertyMap.put(property, value);
    }
    public boolean equals(Object obj)
    {
        return (obj instanceof ActiveSession && ((ActiveSession)obj).getClientId() == getClientId()); 
    }
    public String toString()
    {
        // Falls back to the client id as text, e.g. "-1" for an unset id with no username stored.
        String result = (String) getProperty(PROP_USERNAME);
        return (result == null ? "" + clientId : result);
    }
}

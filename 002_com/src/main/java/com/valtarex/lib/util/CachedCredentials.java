/*
 * Keeps one process-wide Credentials object in a static field, so any caller can read or change
 * the current username, password and attributes without passing an instance around.
 */
package com.valtarex.lib.util;

public class CachedCredentials
{
    private static Credentials m_credentials = new Credentials();

    /**
     * Swaps in a different object, so a reference obtained earlier from getAllCredentials keeps
     * the old one; every other setter and clearCredentials change the current object in place.
     */
    public static void setCredentials( Credentials credentials )
    {
        m_credentials = credentials;
    }
    
    public static void setCredentials( UsernamePassword usernamePassword )
    {
        m_credentials.setCredentials( usernamePassword );
    }
    
    public static void setCredentials( String username, String password )
    {
        m_credentials.setUsernamePassword( username, password );
    }
    
    public static UsernamePassword getCredentials()
    {
        return m_credentials.getUsernamePassword();
    }

    public static Credentials getAllCredentials() 
    {
        return m_credentials;
    }
    
    public static String getUsername()
    {
        return m_credentials.getUsername();
    }

    public static String getPassword()
    {
        return m_credentials.getPassword();
    }

    public static void clearCredentials()
    {
    	m_credentials.clearCredentials();
    }
}

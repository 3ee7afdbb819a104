/*
 * Holds the login data of a session: a username and password pair plus a table of other named
 * values such as SSH2 key material. USERNAME and PASSWORD are reserved keys that setAttribute and
 * getAttribute route to the pair instead of the table, so both kinds can be read and written
 * through one key-based interface.
 */
package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class keeps the authentication data of a session:
 * the username, password and the other possible
 * credential data
 */
public class Credentials
{
    public static final String USERNAME = "Username";
    public static final String PASSWORD = "Password";

    // Ssh2 authentication credentials
    public static final String SSH2_PRIVATE_KEY = "Ssh2PrivateKey";
    public static final String SSH2_PASS_PHRASE = "Ssh2PassPhrase";
    
    /**
     * Holds every attribute except the reserved username and password keys; being a Hashtable it
     * rejects null keys and values.
     */
    private Hashtable m_hAttributes;
    private UsernamePassword m_upUsernamePassword;
    
    public Credentials()
    {
        m_hAttributes = new Hashtable();
        m_upUsernamePassword = new UsernamePassword();
    }
    
    public Credentials( String szUser, String szPassword )
    {
        m_hAttributes = new Hashtable();
        m_upUsernamePassword = new UsernamePassword();
        m_upUsernamePassword.setUsernamePassword( szUser, szPassword );
    }
  
    /**
     * Make a copy of this credentials, with copies of the string values
     * @return the copy
     */
    public Object clone()
    {
        // The username and password must be non-null here, since new String(null) throws a
        // NullPointerException.
        Credentials cloneCredentials = new Credentials( new String( this.getUsername() ), 
                new String ( this.getPassword() ) );
        
        Enumeration eKeys = m_hAttributes.keys();
        
        while( eKeys.hasMoreElements() )
        {
            Object keyObj = eKeys.nextElement();
            Object valueObj = m_hAttributes.get( keyObj );
            
            //Add a copy of the attribute values
            if ( valueObj != null && valueObj instanceof String )
            {
                cloneCredentials.setAttribute( (String)keyObj, new String( (String)valueObj ) );
            }
            else
            {
                // Values that are not strings are shared by reference, so a mutable attribute
                // object is common to the original and the copy.
                cloneCredentials.setAttribute( (String)keyObj, valueObj );
            }
        }
        
        return cloneCredentials;
    }
    
    public void setAttribute( String szKey, Object value )
    {
        // A reserved key stores value.toString() in the pair, so a null value fails there; any
        // other key lands in the table, which also rejects null.
        if( szKey.equals( Credentials.USERNAME ) )
        {
            m_upUsernamePassword.setUsername( value.toString() );
        }
        else if ( szKey.equals( Credentials.PASSWORD ) )
        {
            m_upUsernamePassword.setPassword( value.toString() );
        }
        else
        {
            m_hAttributes.put( szKey, value );
        }
    }

    public Object getAttribute( String szKey )
    {
        // Mirrors setAttribute: reserved keys are answered from the pair and never looked up in
        // the table.
        if ( szKey.equals( Credentials.USERNAME ) )
        {
            return getUsername();
        }
        if ( szKey.equals( Credentials.PASSWORD ) )
        {
            return getPassword();
        }
        
        return m_hAttributes.get( szKey );
    }
   
    public String getAttributeAsString( String szKey )
    {
        Object valueObject = getAttribute( szKey );
        
        if ( valueObject == null )
        {
            return null;
        }
        
        return valueObject.toString();
    }
    /**
     * The default applies only when the key is absent, for example
     * getAttributeAsString("Ssh2PassPhrase", "") gives "" when no pass phrase was set.
     */
    public String getAttributeAsString( String szKey, String szDefaultValue )
    {
        String szValue = getAttributeAsString( szKey );
        
        if ( szValue == null)
        {
            szValue = szDefaultValue;
        }
        
        return szValue;
    }

    
    public void setCredentials( UsernamePassword upUsernamePassword )
    {
        // Keeps the caller's object itself, so later calls to setUsernamePassword change that
        // object too.
        m_upUsernamePassword = upUsernamePassword;
    }
    
    public UsernamePassword getUsernamePassword()
    {
        return  m_upUsernamePassword;
    }
    
    public String getUsername()
    {
        return m_upUsernamePassword.getUsername();
    }
    
    public String getPassword()
    {
        return m_upUsernamePassword.getPassword();
    }
    
    public void setUsernamePassword( String szUser, String szPassword )
    {
        m_upUsernamePassword.setUsernamePassword( szUser, szPassword );
    }
    
    public void clearCredentials()
    {
        // Empty strings rather than null keep clone usable after clearing, because clone copies
        // both values with new String.
        m_upUsernamePassword.setUsernamePassword( "", "" );
        m_hAttributes.clear();
    }
}

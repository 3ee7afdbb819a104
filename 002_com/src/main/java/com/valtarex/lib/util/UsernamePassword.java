package com.valtarex.lib.util;

/** 
 * This class is used to represent a set of Username/Password 
 * information.
 */
public class UsernamePassword
{
    private String m_szUsername = "";
    private String m_szPassword = "";
    
    /**
     * This is the default constructor. The password/username are 
     * set to blank "" strings.
     */
    public UsernamePassword() 
    {
        // Both values start as empty strings rather than null; the setters still accept null.
        setUsernamePassword("","");
    }
    
    /**
     * This constructor takes in a Username/Password pair.
     */
    public UsernamePassword( String a_szUserName, String a_szPassword )
    {
        setUsernamePassword( a_szUserName, a_szPassword );
    }

    /**
     * This constructor copies the values of a UsernamePassword object.
     */
    public UsernamePassword( UsernamePassword a_UsernamePassword )
    {
        // Values are copied field by field, so later setter calls on either object do not affect
        // the other.
        setUsernamePassword( a_UsernamePassword.getUsername(), a_UsernamePassword.getPassword() );
    }

	/** 
     * This returns the Username for the target.
     */
    public String getUsername( ) {
        return m_szUsername;
    }
    
    /** 
     * This returns the Password for the target.
     */
    public String getPassword( ) {
        return m_szPassword;
    }

    /** Sets the Username/Password to the specified values. */    
    public void setUsernamePassword( String a_szUserName, String a_szPassword ) {
        // Input is stored as given, with no null or trimming checks.
        m_szUsername = a_szUserName;
        m_szPassword = a_szPassword;
    }

    /** Set the Username to the specified value. */    
    public void setUsername( String a_szUserName ) {
        m_szUsername = a_szUserName;
    }

    /** Set the Password to the specified value. */    
    public void setPassword( String a_szPassword ) {
        m_szPassword = a_szPassword;
    }
}

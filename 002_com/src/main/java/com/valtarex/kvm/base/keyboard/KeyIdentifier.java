package com.valtarex.kvm.base.keyboard;

import java.awt.event.KeyEvent;

/**
 * A key is identified by code and location when the code is positive, otherwise by its character
 * alone; the hash key for the translation maps.
 */
public class KeyIdentifier
{
    
    // The key code associated with the key.
    protected int m_nKeyCode;

    // The Unicode character value of this event. If no valid Unicode character exists for this event, it is stored as 0.
    protected int m_nKeyChar;
    
    // The location of the key on the keyboard. A given key is identified in the Java API by its keyCode (such as VK_ENTER, VK_SHIFT, etc.). A key with some particular keyCode value may appear in more than one location on the keyboard, and so in some cases, you will need to use the keyLocation to distinguish which key was actually typed.
    protected int m_nKeyLocation; 
    
    public KeyIdentifier(int keycode, int keychar, int keylocation)
    {
	super();
	m_nKeyCode = keycode;
	// A location of 0 becomes KEY_LOCATION_STANDARD, so unknown-location keys match
	// standard-location entries.
	m_nKeyLocation = (keylocation!=0)?keylocation:KeyEvent.KEY_LOCATION_STANDARD;
	// 0xffff, which KeyEvent uses for an undefined character, is stored as 0.
	m_nKeyChar = (keychar==0xffff)?0:keychar;
    }

    public int hashCode()
    {
	// Must follow the same rule as equals: code and location for positive codes, character
	// otherwise.
	if( m_nKeyCode > 0 )
	{
	    return (new String(""+ m_nKeyCode + "-" + m_nKeyLocation )).hashCode();
	}
	else
	{
	    return (new Integer(m_nKeyChar)).hashCode();
	}
    }

    public boolean equals(Object key)
    {
	if( key instanceof KeyIdentifier )
	{
	    KeyIdentifier that = (KeyIdentifier)key;
	    // The branch is taken on this object's code only, so equals is not symmetric when one side
	    // has a positive code and the other does not.
	    if( this.m_nKeyCode > 0 )
	    {
		return     this.m_nKeyCode == that.m_nKeyCode
		    && this.m_nKeyLocation == that.m_nKeyLocation;
	    }
	    else
	    {
		return this.m_nKeyChar == that.m_nKeyChar;
	    }
	}
	else
	{
	    return false;
	}	
    }

    public String toString()
    {
	if( m_nKeyCode > 0 )
	{
	    return (new String(""+ m_nKeyCode + "-" + m_nKeyLocation ));
	}
	else
	{
	    return (new String(""+ m_nKeyChar + "(" + (char)m_nKeyChar + ")" ));
	}

    }
    
    /**
     * @return Returns the key code.
     */
    public int getKeyCode()
    {
        return m_nKeyCode;
    }
    /**
     * @return Returns the key char.
     */
    public int getKeyChar()
    {
        return m_nKeyChar;
    }
}

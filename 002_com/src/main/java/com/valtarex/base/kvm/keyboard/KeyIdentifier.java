package com.valtarex.base.kvm.keyboard;

import java.awt.event.KeyEvent;

/**
 * This class uniquely identifies a key either by
 * key code, location and/or character if key is known or by
 * character it is unknown.
 *
 * A known key is identified by its code and its location.
 * In case its code is unknown, it is identified by its character.
 */
public class KeyIdentifier
{
    /**
     * A code above zero marks a known key; zero or below means the key is identified by its
     * character alone.
     */
    protected int      m_nKeyCode;
    protected int      m_nKeyChar;
    protected int      m_nKeyLocation;

    public KeyIdentifier( int keyCode, int keyChar, int keyLocation )
    {
        m_nKeyCode = keyCode;
        // Treat an unknown (zero) key location as the standard location
        m_nKeyLocation = keyLocation == 0? KeyEvent.KEY_LOCATION_STANDARD : keyLocation;
        // Re-set the key char if it is unknown
        m_nKeyChar = keyChar == KeyEvent.CHAR_UNDEFINED? 0 : keyChar;
    }

    /**
     * Must stay consistent with equals: known keys hash on code and location, unknown keys on the
     * character, e.g. code 65 at location 1 hashes "65-1".
     */
    public int hashCode()
    {
        if (m_nKeyCode > 0) {
            String key = "" + m_nKeyCode + "-" + m_nKeyLocation;
            return key.hashCode();
        }
        return (new Integer(m_nKeyChar)).hashCode();
    }

    public boolean equals( Object obj )
	{
    	if (obj instanceof KeyIdentifier) {
    		KeyIdentifier id = (KeyIdentifier)obj;
    		// Only this object's code decides which rule applies, so a known key never equals an
    		// unknown key with the same character.
    		if (m_nKeyCode > 0) {
    	        // Compare known keys: identify them by their code
    			return m_nKeyCode == id.m_nKeyCode && m_nKeyLocation == id.m_nKeyLocation;
    		}
    		// Compare unknown keys: identify them by their character
    		return m_nKeyChar == id.m_nKeyChar;
    	}
    	return false;
	}

    /**
     * Returns the same "code-location" text the hash uses for known keys, or the character value
     * and glyph otherwise.
     */
    public String toString()
	{
        if (m_nKeyCode > 0) {
            return "" + m_nKeyCode + "-" + m_nKeyLocation;
        }
        return "" + m_nKeyChar + "(" + (char)m_nKeyChar + ")";
	}

    public int getKeyCode()
    {
        return m_nKeyCode;
    }

    public int getKeyChar()
    {
        return m_nKeyChar;
    }
}

package com.valtarex.kvm.base.macro;

/**
 * One key press or release as replayed by a macro; a full keystroke needs a press and a matching
 * release. Fields are set once in the constructor and no setters exist, so instances can be shared
 * as constants.
 */
public class KeyAction
{
    protected int m_keyCode;

    protected int m_keyLocation;

    protected int m_keyCharacter;

    protected boolean m_isPress;

    /**
     * Creates a new KeyAction.
     * 
     * @param keyCode
     * @param keyLocation
     * @param keyCharacter
     * @param isPress
     */
    public KeyAction(int keyCode, int keyLocation, int keyCharacter, boolean isPress)
    {
        m_keyCode = keyCode;
        m_keyLocation = keyLocation;
        m_keyCharacter = keyCharacter;
        m_isPress = isPress;
    }

    /**
     * Returns the keyCode.
     * 
     * @return int
     */
    public int getKeyCode()
    {
        return m_keyCode;
    }

    /**
     * Returns the keyLocation.
     * 
     * @return int
     */
    public int getKeyLocation()
    {
        return m_keyLocation;
    }

    /**
     * Returns the keyCharacter.
     * 
     * @return int
     */
    public int getKeyCharacter()
    {
        return m_keyCharacter;
    }

    /**
     * Returns the isPress.
     * 
     * @return boolean
     */
    public boolean isPress()
    {
        return m_isPress;
    }

}

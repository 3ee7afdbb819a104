/*
 * Holds a named, ordered list of key press and release actions, meant to be replayed in sequence.
 * Two shared presets are built once when the class loads: CTRL_ALT_DEL and START_MENU. Callers
 * read a macro back by walking indexes 0 to getKeyActionCount() - 1 with getKeyActionAt. Every
 * preset action uses KeyEvent.VK_SPACE as its character value.
 */
package com.valtarex.kvm.base.macro;

import java.awt.event.KeyEvent;
import java.util.Vector;

public class Macro
{
    protected String m_name;

    /**
     * Raw Vector of KeyAction objects kept in insertion order, so a macro's index order is its
     * playback order.
     */
    protected Vector m_keyStrokeList = new Vector();

    protected static KeyAction WINOWS_PRESS = new KeyAction(KeyEvent.VK_CONTROL,
            KeyEvent.KEY_LOCATION_STANDARD, KeyEvent.VK_SPACE, true);

    protected static KeyAction WINOWS_RELEASE = new KeyAction(KeyEvent.VK_CONTROL,
            KeyEvent.KEY_LOCATION_STANDARD, KeyEvent.VK_SPACE, false);

    protected static KeyAction LEFT_CTRL_PRESS = new KeyAction(KeyEvent.VK_CONTROL,
            KeyEvent.KEY_LOCATION_LEFT, KeyEvent.VK_SPACE, true);

    protected static KeyAction LEFT_CTRL_RELEASE = new KeyAction(KeyEvent.VK_CONTROL,
            KeyEvent.KEY_LOCATION_LEFT, KeyEvent.VK_SPACE, false);

    protected static KeyAction RIGTH_CTRL_PRESS = new KeyAction(KeyEvent.VK_CONTROL,
            KeyEvent.KEY_LOCATION_RIGHT, KeyEvent.VK_SPACE, true);

    protected static KeyAction RIGTH_CTRL_RELEASE = new KeyAction(KeyEvent.VK_CONTROL,
            KeyEvent.KEY_LOCATION_RIGHT, KeyEvent.VK_SPACE, false);

    protected static KeyAction LEFT_ALT_PRESS = new KeyAction(KeyEvent.VK_ALT,
            KeyEvent.KEY_LOCATION_LEFT, KeyEvent.VK_SPACE, true);

    protected static KeyAction LEFT_ALT_RELEASE = new KeyAction(KeyEvent.VK_ALT,
            KeyEvent.KEY_LOCATION_LEFT, KeyEvent.VK_SPACE, false);

    protected static KeyAction RIGTH_ALT_PRESS = new KeyAction(KeyEvent.VK_ALT,
            KeyEvent.KEY_LOCATION_RIGHT, KeyEvent.VK_SPACE, true);

    protected static KeyAction RIGTH_ALT_RELEASE = new KeyAction(KeyEvent.VK_ALT,
            KeyEvent.KEY_LOCATION_RIGHT, KeyEvent.VK_SPACE, false);

    protected static KeyAction LEFT_DEL_PRESS = new KeyAction(KeyEvent.VK_DELETE,
            KeyEvent.KEY_LOCATION_LEFT, KeyEvent.VK_SPACE, true);

    protected static KeyAction LEFT_DEL_RELEASE = new KeyAction(KeyEvent.VK_DELETE,
            KeyEvent.KEY_LOCATION_LEFT, KeyEvent.VK_SPACE, false);

    protected static KeyAction RIGTH_DEL_PRESS = new KeyAction(KeyEvent.VK_DELETE,
            KeyEvent.KEY_LOCATION_RIGHT, KeyEvent.VK_SPACE, true);

    protected static KeyAction RIGTH_DEL_RELEASE = new KeyAction(KeyEvent.VK_DELETE,
            KeyEvent.KEY_LOCATION_RIGHT, KeyEvent.VK_SPACE, false);

    protected static KeyAction START_KEY_PRESS = new KeyAction(
            417796, KeyEvent.KEY_LOCATION_UNKNOWN,
            KeyEvent.VK_SPACE, true);

    protected static KeyAction START_KEY_RELEASE = new KeyAction(
            417796, KeyEvent.KEY_LOCATION_UNKNOWN,
            KeyEvent.VK_SPACE, false);

    /**
     * Static initializers run in textual order, so this field and the KeyAction constants above
     * must stay declared before the static block that fills them.
     */
    public static Macro CTRL_ALT_DEL = new Macro("Ctrl-Alt-Del");

    public static Macro START_MENU;

    static
    {
        // Three presses (left Ctrl, left Alt, left Delete) followed by the three releases in the
        // same order, giving a count of 6.
        CTRL_ALT_DEL.addKeyAction(LEFT_CTRL_PRESS);
        CTRL_ALT_DEL.addKeyAction(LEFT_ALT_PRESS);
        CTRL_ALT_DEL.addKeyAction(LEFT_DEL_PRESS);
        CTRL_ALT_DEL.addKeyAction(LEFT_CTRL_RELEASE);
        CTRL_ALT_DEL.addKeyAction(LEFT_ALT_RELEASE);
        CTRL_ALT_DEL.addKeyAction(LEFT_DEL_RELEASE);

        START_MENU = new Macro("Start Menu"); //$NON-NLS-1$
        // One press followed by the matching release of the same key code at KEY_LOCATION_UNKNOWN,
        // giving a count of 2.
        START_MENU.addKeyAction(START_KEY_PRESS);
        START_MENU.addKeyAction(START_KEY_RELEASE);

    }

    /**
     * Creates a new Macro.
     */
    public Macro()
    {
        // With this constructor m_name stays null until setName is called.
        initialize();
    }

    /**
     * Creates a new Macro.
     * 
     * @param name
     */
    public Macro(String name)
    {
        m_name = name;

        // m_name is assigned first, so an overriding initialize() can already read the name.
        initialize();
    }

    /**
     * Empty hook called from both constructors; subclasses can override it to pre-fill
     * m_keyStrokeList.
     */
    protected void initialize()
    {
    }

    /**
     * Sets the name for the Macro.
     * 
     * @param name
     *            The name to set
     */
    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * Returns the name for the Macro.
     * 
     * @return String
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Returns the KeyActionCount.
     * 
     * @return int
     */
    public int getKeyActionCount()
    {
        // Counts every addKeyAction call, duplicates included.
        return m_keyStrokeList.size();
    }

    /**
     * Returns the KeyAction at the specified index.
     * 
     * @param index
     *            An index to a KeyAction.
     * 
     * @return KeyAction
     */
    public KeyAction getKeyActionAt(int index)
    {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
        // getKeyActionCount() - 1.
        return (KeyAction) m_keyStrokeList.elementAt(index);
    }

    public void addKeyAction(KeyAction keyAction)
    {
        // Appends to the end with no check for null or duplicates; because the presets are shared
        // statics, adding to one changes it for every holder.
        m_keyStrokeList.addElement(keyAction);
    }

}

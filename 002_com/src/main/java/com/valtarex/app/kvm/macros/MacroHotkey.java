package com.valtarex.app.kvm.macros;

import java.util.StringTokenizer;

/**
 * A macro definition with its optional hotkey and type; ordering and equality come from the macro
 * text alone, so a sorted set keeps one entry per definition whatever its type or hotkey.
 */
public class MacroHotkey implements Comparable<MacroHotkey>
{
    /** Local Macros */
    public static final int MACRO_LOCAL = 1;

    /** Server Macros */
    public static final int MACRO_SERVER = 2;

    /** Static macros */
    public static final int MACRO_STATIC = 3;

    /** Type: Local, Server or Static */
    private int type = 0;

    /** Macro definition */
    private String macro = "";

    /** The hotkey */
    private Hotkey hotkey = null;

    /** The keyboard keystrokes for this macro */
    private KeyboardMacro keyboardMacro = null;

    /**
     * Creates a macro without a hotkey
     * 
     * @param type
     *            The type of macro (Local, Server or Static)
     * @param macro
     *            The macro definition
     */
    public MacroHotkey(int type, String macro)
    {
        this(type, macro, new Hotkey());
    }

    /**
     * Creates a macro
     * 
     * @param type
     *            The type of macro (Local, Server or Static)
     * @param macro
     *            The macro definition
     * @param hotkey
     *            The hotkey
     */
    public MacroHotkey(int type, String macro, Hotkey hotkey)
    {
        this.type = type;
        this.macro = macro;

        this.hotkey = hotkey;
    }

    /**
     * Returns the type of macro
     * 
     * @return The type of macro
     */
    public int getType()
    {
        return type;
    }

    /**
     * Checks if the macro is a local one
     * 
     * @return If the macro is a local one
     */
    public boolean isLocal()
    {
        return type == MACRO_LOCAL;
    }

    /**
     * Checks if the macro is a server one
     * 
     * @return If the macro is a server one
     */
    public boolean isServer()
    {
        return type == MACRO_SERVER;
    }

    public boolean isStatic()
    {
        return type == MACRO_STATIC;
    }

    /**
     * Gets the macro definition
     * 
     * @return The macro definition
     */
    public String getMacro()
    {
        return macro;
    }

    /**
     * Gets the hotkey
     * 
     * @return the hotkey
     */
    public Hotkey getHotkey()
    {
        return hotkey;
    }

    /**
     * Sets the hotkey, unmapping the previous one
     * 
     * @param hotkey
     *            the hotkey to set
     */
    public void setHotkey(Hotkey hotkey)
    {
        if (this.hotkey != null)
        {
            this.hotkey.setMapped(false);
        }

        this.hotkey = hotkey;
        if (this.hotkey != null)
        {
            // A hotkey counts as mapped only when it is not the "none" key; the previous hotkey is
            // always unmapped first, even when the same object is set again.
            this.hotkey.setMapped(!hotkey.isNone());
        }
    }

    /**
     * Gets the keyboard macro for this macro
     * 
     * @return The keyboard macro
     */
    public KeyboardMacro getKeyboardMacro()
    {
        return keyboardMacro;
    }

    /**
     * Sets the keyboard macro for this macro
     * 
     * @param keyboardMacro
     *            the keyboardMacro to set
     */
    public void setKeyboardMacro(KeyboardMacro keyboardMacro)
    {
        this.keyboardMacro = keyboardMacro;
    }

    /**
     * Returns a description with the type, hotkey, macro and keyboard macro
     * 
     * @return The string with the specified format
     */
    @Override
    public String toString()
    {
        String s = String.format("MacroHotkey.toString() [%-5s] Hotkey [%-8s] Macro [%-50s] KeyboardMacro [%-20s]",
                (isLocal() ? "Local" : ((isServer() ? "Server" : "Static"))),
                (hotkey != null ? hotkey.toString() : ""), macro, keyboardMacro);

        return s;
    }

    /**
     * Returns the soft key format "(Hotkey) + Macro"
     * 
     * @return The string with the specified format
     */
    public String getSoftkey()
    {
        // Throws if the hotkey is null, which only the three-argument constructor or setHotkey can
        // bring about.
        return String.format("(%s) + %s", hotkey.toString(), macro);
    }

    /**
     * Compare this Macro Hotkey name with the parameter name
     * 
     * @param mh
     *            The macro hotkey to be compared
     * @return The comparison of the macro definitions, 0 if the parameter is null
     */
    public int compareTo(MacroHotkey mh)
    {
        // Returning 0 for null makes a null argument compare as equal to any macro.
        if (mh != null)
        {
            return getMacro().compareTo(mh.getMacro());
        }
        return 0;
    }

    /**
     * Creates a MacroHotkey from a String looking like that: "[Hotkey] + Macro
     * definition String"
     * 
     * @param type
     *            The macro type
     * @param s
     *            The String to be parsed
     * @return The MacroHotkey created
     */
    public static MacroHotkey create(int type, String s)
    {
        // Expects the string to start with the opening bracket; with no "]" the index is -1 and
        // substring throws. Example: "[F2] + Ctrl + C" gives key "F2" and macro "Ctrl + C".
        int piPosition = s.indexOf("]");
        String keyString = s.substring(1, piPosition);
        String macroString = s.substring(piPosition + 1);

        keyString = cleanModifier(formatString(keyString));
        macroString = formatString(macroString);

        HotkeyManager hm = HotkeyManager.getInstance();
        // A hotkey name that is not found falls back to an unmapped default hotkey instead of
        // failing.
        Hotkey hotkey = hm.find(keyString);
        if (hotkey == null)
        {
            hotkey = new Hotkey();
        }
        else
        {
            // A hotkey found by name is marked mapped here even though the constructor does not
            // mark it.
            hotkey.setMapped(true);
        }

        MacroHotkey macroHotkey = new MacroHotkey(type, macroString.toString(), hotkey);

        return macroHotkey;
    }

    /**
     * Apply numpad plus fix to param string.
     * 
     * @param s
     *            String
     * @return String with fixed numpad plus
     */
    private static String formatString(String s)
    {

        String chain = s;

        if (s != null)
        {
            // "NumPad +" is masked first so its plus sign is not taken as a separator by the
            // tokenizer below.
            chain = s.replaceAll("NumPad \\+", "MACRO_NUMPADPLUS");
            chain = chain.replaceAll("\\u2328 \\+", "MACRO_MAC_NUMPADPLUS");
        }

        StringBuilder ret = new StringBuilder();

        // Splits on "+", drops empty parts and joins with " + ", so " + Ctrl+ C " becomes "Ctrl +
        // C".
        StringTokenizer st = new StringTokenizer(chain, "+");

        while (st.hasMoreTokens())
        {
            String part = st.nextToken().trim();
            if (part.length() > 0)
            {
                ret.append(part);
                // A trailing empty part still adds the separator, so "A + " can end as "A + ".
                if (st.hasMoreTokens())
                {
                    ret.append(" + ");
                }
            }
        }

        chain = ret.toString();

        chain = chain.replaceAll("MACRO_NUMPADPLUS", "NumPad +");
        chain = chain.replaceAll("MACRO_MAC_NUMPADPLUS", "\\\u2328 +"); // 0x2328 is keyboard symbol

        return chain;
    }

    
    /**
     * Removes only the first matching side marker, checked in this order, so "Ctrl (Left)" becomes
     * "Ctrl " with its space kept; "None" in any case is returned unchanged.
     */
    private static String cleanModifier(String modifier){
        String ret = modifier;
        
        if(ret.equalsIgnoreCase("None")){
            return ret;
        }
        
        if(ret.indexOf("(Left)") > -1){
            ret = ret.replace("(Left)", "");
        }else if(ret.indexOf("(left)") > -1){
            ret = ret.replace("(left)", "");
        }else if(ret.indexOf("(Right)") > -1){
            ret = ret.replace("(Right)", "");
        }else if(ret.indexOf("(right)") > -1){
            ret = ret.replace("(right)", "");
        }
        
        
        return ret;
    }
    
    
}

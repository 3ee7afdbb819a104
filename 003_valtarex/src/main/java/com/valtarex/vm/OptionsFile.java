/*
 * Reads options from a ResourceBundle loaded once when the class initializes and returns them as
 * strings, booleans or integers. Keys and trace texts are built at class load by passing literals
 * through prepareChars() and decodeToString(). Each getter catches any exception, passes a message
 * to b.a and returns the caller's default; this also covers a bundle that failed to load, since
 * the null field then throws on lookup.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;

import java.util.ResourceBundle;

public class OptionsFile
{

    public static String getString(String optionStr, String defaultValue)
    {
        try
        {
            return m_resourcebundle.getString(optionStr);
        }
        catch (Exception e)
        {
            b.a(TRACE_CONTEXT, decodeToString(prepareChars("")));
            return defaultValue;
        }
    }

    public static boolean getBoolean(String optionStr, boolean defaultValue)
    {
        try
        {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other present
            // value yields false rather than the default.
            return Boolean.valueOf(m_resourcebundle.getString(optionStr)).booleanValue();
        }
        catch (Exception e)
        {
            b.a(TRACE_CONTEXT, decodeToString(prepareChars("")));
            return defaultValue;
        }
    }

    public static int getInteger(String optionStr, int defaultValue)
    {
        try
        {
            // A missing key or unparsable text such as "12a" falls back to the default, while "12"
            // gives 12.
            return Integer.parseInt(m_resourcebundle.getString(optionStr));
        }
        catch (Exception e)
        {
            b.a(TRACE_CONTEXT, decodeToString(prepareChars("")));
            return defaultValue;
        }
    }

    private static char[] prepareChars(String input)
    {
        // Inputs of two or more chars, or none, pass through unchanged; a single char is XORed
        // with '^' in the fresh array from toCharArray.
        char c[] = input.toCharArray();
        char ac[] = c;
        if (ac.length >= 2)
        	return ac;
        if (ac.length == 0)
        	return ac;
        ac[0] ^= '^';
        return ac;
    }

    private static String decodeToString(char c[])
    {
        char ac[] = c;
        // XORs each char in place with a key picked by its position modulo 5, cycling 3, 1, 38,
        // 68, 94; index 7 gives 7 % 5 = 2, so key 38. Applying it twice restores the input.
        for (int i = 0; i < ac.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 94;
                    break;
            }
            ac[i] ^= (char) key;
        }

        return (new String(ac)).intern();
    }
    static ResourceBundle m_resourcebundle;
    public static final String TRACE_CONTEXT = decodeToString(prepareChars("")).intern();
    public static final String JFRAME_VM = decodeToString(prepareChars("")).intern();
    public static final String FRAME_SET_TIMEOUT = decodeToString(prepareChars("")).intern();
    public static final String USE_APCP = decodeToString(prepareChars("")).intern();
    public static final String USER_ON_PATH = decodeToString(prepareChars("")).intern();
    public static final String TCP_PORT_ON_PATH = decodeToString(prepareChars("")).intern();
    public static final String USE_BARCELONA_SETUP = decodeToString(prepareChars("")).intern();
    public static final String VDISK_INFO_TIMEOUT = decodeToString(prepareChars("")).intern();
    public static final String EJECT_CD_AT_UNMAP = decodeToString(prepareChars("")).intern();
    public static final String SPECIFIED_LOGIN_TIMEOUT = decodeToString(prepareChars("")).intern();
    public static final String USE_PASSED_TITLE = decodeToString(prepareChars("")).intern();
    public static final String SHOW_EXTENDED_GUI_ITEMS = decodeToString(prepareChars("")).intern();
    public static final String SHOW_USB_RESET = decodeToString(prepareChars("")).intern();
    public static final String SHOW_RESERVE = decodeToString(prepareChars("")).intern();

    // load the options resource bundle
    static
    {
        // The constant fields above are initialized first, in textual order, so TRACE_CONTEXT is
        // ready here; if getBundle throws, the field stays null.
        m_resourcebundle = null;
        try
        {
            b.a(TRACE_CONTEXT, decodeToString(prepareChars("")));
            m_resourcebundle = ResourceBundle.getBundle(decodeToString(prepareChars("")));
            b.a(TRACE_CONTEXT, decodeToString(prepareChars("")));
        }
        catch (Exception e)
        {
            b.b(TRACE_CONTEXT, decodeToString(prepareChars("")));
        }
    }

}

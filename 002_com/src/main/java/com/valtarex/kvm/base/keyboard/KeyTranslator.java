/*
 * Turns AWT key events into USB key codes by looking up a KeyIdentifier (key code, char and
 * location) in a per-language table from KeyTranslatorMapping. The locale is either fixed once in
 * the constructor from a system property, or read from the target component's input context on
 * each call. The table is picked again only when that locale object changes. Keys missing from the
 * table fall back to a switch over Sun, Japanese, Windows and side-specific modifier codes, and
 * anything else yields 0. Keysym translation is separate and always uses the English keysym table.
 */
package com.valtarex.kvm.base.keyboard;

import com.valtarex.kvm.base.util.LogPrintStream;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.Map;

public class KeyTranslator
    implements InterfaceKeyCodes
{
    /**
     * This is null only when an override locale is set; the constructor sets English in both of
     * its null-component branches.
     */
    protected Component                     m_cComponent;
    
    protected Locale                        m_lOverrideLocale;
    /**
     * This is the locale m_anKeyMap was chosen for, compared by reference. An equal but different
     * Locale object forces a re-pick, which just selects the same table again.
     */
    protected Locale                        m_lCurrentLocale;
    
    protected Map                           m_anKeyMap;
 
    public KeyTranslator(Component target)
    {
        super();
	
        m_lOverrideLocale = null;
        m_cComponent = target;
        // The property is a three-letter code compared ignoring case; for example, "DEU" gives
        // de_DE.
        String sAltLocale = System.getProperty("com.valtarex.kvm.core.keyboard.locale");
        if( sAltLocale != null )
        {
            if( sAltLocale.equalsIgnoreCase("eng") )
            {
                m_lOverrideLocale = new Locale("en","EN");
            }
            else if( sAltLocale.equalsIgnoreCase("spa") )
            {
                m_lOverrideLocale = new Locale("es","ES");
            }
            else if( sAltLocale.equalsIgnoreCase("fra") )
            {
                m_lOverrideLocale = new Locale("fr","FR");
            }
            else if( sAltLocale.equalsIgnoreCase("deu") )
            {
                m_lOverrideLocale = new Locale("de","DE");
            }
            else if( sAltLocale.equalsIgnoreCase("ita") )
            {
                m_lOverrideLocale = new Locale("it","IT");
            }
            else if( sAltLocale.equalsIgnoreCase("dan") )
            {
                // The table is later chosen by ISO3 language, and "dan" has no branch there, so
                // this locale falls back to the English table.
                m_lOverrideLocale = new Locale("da","DA");
            }
            else
            {
                // An unknown value is only logged. With a component, its input-context locale is
                // used; without one, English is used.
                LogPrintStream.getDefaultInstance().println(" Specified input locale ("+sAltLocale+") is not supported and will be ignored.");
                if( m_cComponent == null )
                {
                    m_lOverrideLocale = new Locale("en","EN");
                }
            }
        }
        else if( m_cComponent == null )
        {
            m_lOverrideLocale = new Locale("en","EN");
        }
    }

    public int translateJavaKeyToUSB(int jkey )
    {
	// KEY_LOCATION_UNKNOWN is 0, which KeyIdentifier turns into KEY_LOCATION_STANDARD, so this
	// overload matches table entries for the standard location.
	return translateJavaKeyToUSB( jkey, (char)0, KeyEvent.KEY_LOCATION_UNKNOWN);
    }

    public int translateJavaKeyToUSB(KeyEvent e )
    {
	return translateJavaKeyToUSB( e.getKeyCode(), e.getKeyChar(), e.getKeyLocation() );
    }

    public int translateJavaKeyToUSB(int jkey, char jchar, int jlocation )
    {

        int nRet = 0;
        int nJkey = jkey;

        Locale lOriginalLocale = null;

        if( m_lOverrideLocale != null )
        {
            lOriginalLocale = m_lOverrideLocale;
        }
        else
        {
            lOriginalLocale = m_cComponent.getInputContext().getLocale();
        }
        
        // -1 signals that no locale is available, distinct from 0, which means no mapping.
        if( lOriginalLocale == null )
        {
            return -1;
        }

        if( m_lCurrentLocale != lOriginalLocale )
        {
           // Only the three-letter language picks the table and the country is ignored, so fr_CA
           // and fr_FR share the fra table. Languages without a branch get eng.
           String sIso3Language = lOriginalLocale.getISO3Language();
           if( sIso3Language.equalsIgnoreCase("eng"))
           {
               m_anKeyMap = KeyTranslatorMapping.eng_MAPPING;
           }
           else if( sIso3Language.equalsIgnoreCase("deu") )
           {
               m_anKeyMap = KeyTranslatorMapping.deu_MAPPING;
           }
           else if( sIso3Language.equalsIgnoreCase("fra") )
           {
               m_anKeyMap = KeyTranslatorMapping.fra_MAPPING;
           }
           else if( sIso3Language.equalsIgnoreCase("ita") )
           {
               m_anKeyMap = KeyTranslatorMapping.ita_MAPPING;
           }
           else if( sIso3Language.equalsIgnoreCase("spa") )
           {
               m_anKeyMap = KeyTranslatorMapping.spa_MAPPING;
           }
           else
           {
               m_anKeyMap = KeyTranslatorMapping.eng_MAPPING;
           }
           m_lCurrentLocale = lOriginalLocale;
        }

        // KeyIdentifier turns char 0xFFFF into 0. With a positive key code it matches on code plus
        // location, otherwise on the char alone.
        KeyIdentifier oKeyId = new KeyIdentifier(nJkey, jchar, jlocation);
        Object oKey = m_anKeyMap.get(oKeyId);
        // An entry whose value is 0 is treated the same as a missing entry and goes on to the
        // fallback.
        nRet = (oKey!=null)?((Integer)oKey).intValue():0;

        // The fallback ignores char and location, so a custom VK_CTRL_RIGHT still returns 0xe4
        // after the table misses.
        if (nRet == 0)
        {
            // The key was not found, check the list for keys which do not use the location value
            switch( nJkey )
            {
            // Sun keyboard keys
            case KeyEvent.VK_STOP:                          return USBKEY_SUN_STOP;
            case KeyEvent.VK_AGAIN:                         return USBKEY_SUN_AGAIN;
            case KeyEvent.VK_PROPS:                         return USBKEY_SUN_MENU;
            case KeyEvent.VK_UNDO:                          return USBKEY_SUN_UNDO;
            case KeyEvent.VK_COPY:                          return USBKEY_SUN_COPY;
            case KeyEvent.VK_PASTE:                         return USBKEY_SUN_PASTE;
            case KeyEvent.VK_FIND:                          return USBKEY_SUN_FIND;
            case KeyEvent.VK_CUT:                           return USBKEY_SUN_CUT;
            case VK_SUN_FRONT:                              return USBKEY_SUN_FRONT;
            case VK_SUN_OPEN_EXECUTE:                       return USBKEY_SUN_EXECUTE;
            case VK_SUN_MUTE:                               return USBKEY_SUN_MUTE;
            case VK_SUN_POWER_SLEEP:                        return USBKEY_SUN_POWER_SLEEP;
            case VK_SUN_VOL_PLUS:                           return USBKEY_SUN_VOL_PLUS;
            case VK_SUN_VOL_MINUS:                          return USBKEY_SUN_VOL_MINUS;
            case VK_SUN_HELP:                               return USBKEY_SUN_HELP;
            
            // Japanese keyboard keys
            case VK_HENKEN:                                 return USBKEY_HENKEN;
            case VK_MUHENKAN:                               return USBKEY_MUHENKAN;
            case VK_HANZEN:                                 return USBKEY_HANZEN;
            case VK_YEN:                                    return USBKEY_YEN;
            
            // Windows keys
            case VK_WINDOWS_START_MENU:                     return USBKEY_WINDOWS_START_MENU;
            case VK_WINDOWS_APP_MENU:                       return USBKEY_WINDOWS_APP_MENU;

            // Modifier keys
            case VK_ALT_LEFT:                               return USBKEY_ALT_LEFT;
            case VK_ALT_RIGHT:                              return USBKEY_ALT_RIGHT;
            case VK_CTRL_LEFT:                              return USBKEY_CTRL_LEFT;
            case VK_CTRL_RIGHT:                             return USBKEY_CTRL_RIGHT;
            case VK_SHIFT_LEFT:                             return USBKEY_SHIFT_LEFT;
            case VK_SHIFT_RIGHT:                            return USBKEY_SHIFT_RIGHT;
            }
        }
        
        // Returns the table value, or 0 when neither the table nor the switch knows the key.
        return nRet;
    }

    public int translateJavaKeyToKeysym(KeyEvent e)
    {
	return translateJavaKeyToKeysym( e.getKeyCode(), e.getKeyChar(), e.getKeyLocation() );
    }

    public int translateJavaKeyToKeysym(int jkey, char jchar, int jlocation )
    {
	// This uses the English keysym table whatever the locale, and leaves m_anKeyMap and
	// m_lCurrentLocale untouched.
	KeyIdentifier oKeyId = new KeyIdentifier(jkey, jchar, jlocation);
	Object oKey = KeyTranslatorMapping.eng_keysym_MAPPING.get(oKeyId);
	// On a miss the raw char is returned, so 'a' gives 97 and an undefined char gives 0xFFFF
	// rather than the 0 KeyIdentifier stores.
	return (oKey!=null)?((Integer)oKey).intValue():(int)jchar;
    }
    
}

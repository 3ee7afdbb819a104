/*
 * Converts Java key events into USB HID usage IDs for the current keyboard locale, and into
 * keysyms using one English table. The locale comes from a system property read once by the
 * constructor or, if that sets nothing, from the component's input context on each call. The first
 * translation after a locale change selects that language's map from KeyTranslatorMapping. Lookups
 * use KeyIdentifier keys, and keys missing from the map fall back to a switch over the
 * InterfaceKeyCodes specials; 0 means no translation and -1 means no locale.
 */
package com.valtarex.base.kvm.keyboard;

import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.Map;

/**
 * This class translates all the java keyboard keys. The unusual keys are
 * translated to the proper USB HID codes. The current locale is also examined
 * so as to choose the correct mapping.
 */

public class KeyTranslator
implements InterfaceKeyCodes
{
    private final static String TRACE_CONTEXT = "KeyTranslator";
    /**
     * Locale whose map is currently in m_anKeyMap; it is null before the first call, so the first
     * translation always selects a map.
     */
    protected Locale            m_lCurrentLocale;
	protected Component         m_cComponent;
	/**
	 * Raw map from KeyIdentifier to USB code; the lookup casts each value it finds to Integer.
	 */
	protected Map               m_anKeyMap;
	/**
	 * When non-null, this overrides the input context on every call for the lifetime of the
	 * object.
	 */
	protected Locale            m_lOverrideLocale = null;
	
	/**
	 * Construct the translator.
	 */
    public KeyTranslator( Component component )
    {
        // Saved for the locale
        m_cComponent = component;
        String localeString = System.getProperty("com.valtarex.kvm.core.keyboard.locale");
        if (localeString != null) {
            if (localeString.equalsIgnoreCase("eng")) {
                m_lOverrideLocale = new Locale("en", "EN");
            }
            else if (localeString.equalsIgnoreCase("spa")) {
                m_lOverrideLocale = new Locale("es", "ES");
            }
            else if (localeString.equalsIgnoreCase("fra")) {
                m_lOverrideLocale = new Locale("fr", "FR");
            }
            else if (localeString.equalsIgnoreCase("deu")) {
                m_lOverrideLocale = new Locale("de", "DE");
            }
            else if (localeString.equalsIgnoreCase("ita")) {
                m_lOverrideLocale = new Locale("it", "IT");
            }
            else if (localeString.equalsIgnoreCase("dan")) {
                // Danish is accepted here, but the map selection below has no branch for its ISO3
                // code "dan", so this override falls through to the English map.
                m_lOverrideLocale = new Locale("da", "DA");
            }
            else {
                Trace.logInfo(TRACE_CONTEXT, " Specified input locale ("
                        + localeString
                        + ") is not supported and will be ignored.");
                // An unsupported value leaves the input context in charge unless there is no
                // component. Together with the branch below, this guarantees an override whenever
                // the component is null, so translation never calls through a null component.
                if (component == null) {
                    m_lOverrideLocale = new Locale("en", "EN");
                }
            }
        }
        else {
            // without a component there is no input context, so fall back
            // to the English default
            if (component == null) {
                m_lOverrideLocale = new Locale("en", "EN");
            }
        }
    }
	
	public int translateJavaKeyToUSB(int key)
	{
		
		// KeyIdentifier turns CHAR_UNDEFINED into char 0 and location 0 into the standard
		// location, so this looks the key code up at its standard position.
		return translateJavaKeyToUSB(key,KeyEvent.CHAR_UNDEFINED,0);
	}

	public int translateJavaKeyToUSB(KeyEvent me)
	{
		
		return translateJavaKeyToUSB(me.getKeyCode(),me.getKeyChar(),me.getKeyLocation());
	}

	
	public int translateJavaKeyToUSB(int key, char keyChar, int keyLocation)
	{
		int usbKeyCode = 0;

        // Without an override, the input context is asked on every call, so a change of input
        // language takes effect at the next key.
        Locale currentLocale = (m_lOverrideLocale != null)? m_lOverrideLocale : m_cComponent.getInputContext().getLocale();
        if (currentLocale == null) {
            // -1 means no locale was available, as opposed to 0, which means the key has no USB
            // translation.
            return -1;
        }

		
		// This compares references, so an equal but distinct Locale object reruns the selection,
		// which only picks the same map again. Locale("en","EN") yields the ISO3 code "eng".
		if (m_lCurrentLocale != currentLocale) {
			String lang = currentLocale.getISO3Language();
			if (lang.equalsIgnoreCase("eng")) {
				m_anKeyMap =  KeyTranslatorMapping.eng_MAPPING;
            } else if (lang.equalsIgnoreCase("deu")) {
                m_anKeyMap = KeyTranslatorMapping.deu_MAPPING;
            } else if (lang.equalsIgnoreCase("fra")) {
				m_anKeyMap = KeyTranslatorMapping.fra_MAPPING;
			} else if (lang.equalsIgnoreCase("ita")) {
				m_anKeyMap = KeyTranslatorMapping.ita_MAPPING;
			} else if (lang.equalsIgnoreCase("spa")) {
				m_anKeyMap = KeyTranslatorMapping.spa_MAPPING;
			} else {
				// default mapping is English
                m_anKeyMap = KeyTranslatorMapping.eng_MAPPING;
			}

			m_lCurrentLocale = currentLocale;
		}
		
        // KeyIdentifier matches on code and location when the code is positive, otherwise on the
        // character alone. For example, an event with code 0 and char 'a' finds an entry keyed
        // only by 'a'.
        KeyIdentifier keyId = new KeyIdentifier(key, keyChar, keyLocation);
        Object alt = m_anKeyMap.get(keyId);
        usbKeyCode = (alt != null) ? ((Integer) alt).intValue() : 0;
        // Only keys missing from the locale map reach this switch; VK_ALT_RIGHT with no entry
        // becomes USBKEY_ALT_RIGHT (0xE6), and any unlisted code stays 0.
        if (usbKeyCode == 0) {
			// make sure we haven't missed anything
			switch(key) {
			
			// special keys that are mapped the same no matter what the locale
			case VK_SUN_FRONT:
				usbKeyCode = USBKEY_SUN_FRONT;
				break;
			case VK_SUN_OPEN_EXECUTE:
				usbKeyCode = USBKEY_SUN_EXECUTE;
				break;
			case VK_SUN_MUTE:
				usbKeyCode = USBKEY_SUN_MUTE;
				break;
			case VK_SUN_POWER_SLEEP:
				usbKeyCode = USBKEY_SUN_POWER_SLEEP;
				break;
			case VK_SUN_VOL_PLUS:
				usbKeyCode = USBKEY_SUN_VOL_PLUS;
				break;
			case VK_SUN_VOL_MINUS:
				usbKeyCode = USBKEY_SUN_VOL_MINUS;
				break;
			case VK_SUN_HELP:
				usbKeyCode = USBKEY_SUN_HELP;
				break;
				
			// Japanese keyboard keys
			case VK_HENKEN:
				usbKeyCode = USBKEY_HENKEN;
				break;
			case VK_MUHENKAN:
				usbKeyCode = USBKEY_MUHENKAN;
				break;
			case VK_HANZEN:
				usbKeyCode = USBKEY_HANZEN;
				break;
			case VK_YEN:
				usbKeyCode = USBKEY_YEN;
				break;
			
			// keys that are mapped the same no matter what the locale
			case VK_ALT_RIGHT:
				usbKeyCode = USBKEY_ALT_RIGHT;
				break;
			case VK_ALT_LEFT:
				usbKeyCode = USBKEY_ALT_LEFT;
				break;
			case VK_CTRL_RIGHT:
				usbKeyCode = USBKEY_CTRL_RIGHT;
				break;
			case VK_CTRL_LEFT:
				usbKeyCode = USBKEY_CTRL_LEFT;
				break;
			case VK_SHIFT_RIGHT:
				usbKeyCode = USBKEY_SHIFT_RIGHT;
				break;
			case VK_SHIFT_LEFT:
				usbKeyCode = USBKEY_SHIFT_LEFT;
				break;
			case VK_WINDOWS_START_MENU:
				usbKeyCode = USBKEY_WINDOWS_START_MENU;
				break;
			case VK_WINDOWS_APP_MENU:
				usbKeyCode = USBKEY_WINDOWS_APP_MENU;
				break;
			case KeyEvent.VK_STOP:
				usbKeyCode = USBKEY_SUN_STOP;
				break;
			case KeyEvent.VK_AGAIN:
				usbKeyCode = USBKEY_SUN_AGAIN;
				break;
			case KeyEvent.VK_PROPS:
				usbKeyCode = USBKEY_SUN_MENU;
				break;
			case KeyEvent.VK_COPY:
				usbKeyCode = USBKEY_SUN_COPY;
				break;
			case KeyEvent.VK_CUT:
				usbKeyCode = USBKEY_SUN_CUT;
				break;
			case KeyEvent.VK_PASTE:
				usbKeyCode = USBKEY_SUN_PASTE;
				break;
			case KeyEvent.VK_FIND:
				usbKeyCode = USBKEY_SUN_FIND;
				break;
			case KeyEvent.VK_UNDO:
				usbKeyCode = USBKEY_SUN_UNDO;
				break;
			default:
				usbKeyCode = 0;
				break;
			}
		}

		return usbKeyCode;
	}

	public int translateJavaKeyToKeysym(KeyEvent me)
	{
		
		return translateJavaKeyToKeysym(me.getKeyCode(), me.getKeyChar(), me.getKeyLocation());
	}

	
	public int translateJavaKeyToKeysym(int key, char keyChar, int keyLocation)
	{
		int keysym = 0;
        KeyIdentifier keyId = new KeyIdentifier(key, keyChar, keyLocation);
        // The English keysym table is used whatever the locale. With no entry, the raw keyChar is
        // returned rather than KeyIdentifier's normalised one, so a key whose char is
        // CHAR_UNDEFINED yields 0xFFFF.
        Object alt = KeyTranslatorMapping.eng_keysym_MAPPING.get(keyId);
        // Default fallback is keyChar which is already in keysym format
        keysym = (alt != null) ? ((Integer)alt).intValue() : keyChar;
		return keysym;
	}
}

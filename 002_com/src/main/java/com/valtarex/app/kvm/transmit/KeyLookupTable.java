/*
 * Translates a character code typed in the viewer into the key code sent for it, using one of two
 * static tables filled once in a static initializer: a US layout table and a Japanese layout
 * table. Each entry's key is the character's code, for example 97 for 'a'. Its value is either an
 * Integer USB HID keyboard usage code for a plain key press, or a String of the form "Shift +
 * 0xNN" for a character that needs Shift held. On every call, translateJavaKeyToUSB reads the
 * keyboard locale from the controller's main frame and picks the table whose three-letter language
 * matches. It returns the raw entry, so callers must handle Integer, String and null results.
 */
package com.valtarex.app.kvm.transmit;

import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.im.InputContext;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Instances hold only the controller; both tables are static and shared by every instance, so
 * editing an entry changes the result for all of them.
 */
public class KeyLookupTable
{
	/**
	 * US layout table keyed by Integer character code; its values mix Integer and String, so
	 * lookups come back as Object.
	 */
	final static HashMap eng_MAPPING = new HashMap();
	/**
	 * Japanese layout table with the same set of character keys as eng_MAPPING, but much of the
	 * punctuation maps to a different code or Shift state; for example '@' is the plain key 0x2F
	 * here but "Shift + 0x1F" in the US table.
	 */
	final static HashMap jpn_MAPPING = new HashMap();
	/**
	 * Table chosen by the latest translateJavaKeyToUSB call; it is reset to eng_MAPPING at the
	 * start of each call, so outside that method it only reflects the last lookup.
	 */
	protected Map m_anKeyMap;
	/**
	 * Supplies the main frame whose input context decides the layout; it must be non-null before
	 * translateJavaKeyToUSB is called.
	 */
	private DefaultViewerMainController controler;

	/**
	 * Runs once when the class loads, so both tables are complete before any instance can
	 * translate a key.
	 */
	static
	{

		 /*
		 ** US International keyboard layout in case of Soft Keyboard
		 */
		// mapping for the lowercase alphabets
		// a-z
		eng_MAPPING.put(new Integer(97), new Integer(0x04));
		// Letters run consecutively as code = 0x04 + (ch - 'a'); for example 'z' (122) gives 0x04
		// + 25 = 0x1d.
		eng_MAPPING.put(new Integer(98), new Integer(0x05));
		eng_MAPPING.put(new Integer(99), new Integer(0x06));
		eng_MAPPING.put(new Integer(100), new Integer(0x07));
		eng_MAPPING.put(new Integer(101), new Integer(0x08));
		eng_MAPPING.put(new Integer(102), new Integer(0x09));
		eng_MAPPING.put(new Integer(103), new Integer(0x0a));
		eng_MAPPING.put(new Integer(104), new Integer(0x0b));
		eng_MAPPING.put(new Integer(105), new Integer(0x0c));
		eng_MAPPING.put(new Integer(106), new Integer(0x0d));
		eng_MAPPING.put(new Integer(107), new Integer(0x0e));
		eng_MAPPING.put(new Integer(108), new Integer(0x0f));
		eng_MAPPING.put(new Integer(109), new Integer(0x10));
		eng_MAPPING.put(new Integer(110), new Integer(0x11));
		eng_MAPPING.put(new Integer(111), new Integer(0x12));
		eng_MAPPING.put(new Integer(112), new Integer(0x13));
		eng_MAPPING.put(new Integer(113), new Integer(0x14));
		eng_MAPPING.put(new Integer(114), new Integer(0x15));
		eng_MAPPING.put(new Integer(115), new Integer(0x16));
		eng_MAPPING.put(new Integer(116), new Integer(0x17));
		eng_MAPPING.put(new Integer(117), new Integer(0x18));
		eng_MAPPING.put(new Integer(118), new Integer(0x19));
		eng_MAPPING.put(new Integer(119), new Integer(0x1a));
		eng_MAPPING.put(new Integer(120), new Integer(0x1b));
		eng_MAPPING.put(new Integer(121), new Integer(0x1c));
		eng_MAPPING.put(new Integer(122), new Integer(0x1d));

		//mapping for the uppercase alphabets
		// A-Z
		eng_MAPPING.put(new Integer(65), new Integer(0x04));
		// Uppercase letters reuse the lowercase codes, so 'A' and 'a' both return 0x04; these
		// entries carry no Shift marker, unlike the String entries for symbols below.
		eng_MAPPING.put(new Integer(66), new Integer(0x05));
		eng_MAPPING.put(new Integer(67), new Integer(0x06));
		eng_MAPPING.put(new Integer(68), new Integer(0x07));
		eng_MAPPING.put(new Integer(69), new Integer(0x08));
		eng_MAPPING.put(new Integer(70), new Integer(0x09));
		eng_MAPPING.put(new Integer(71), new Integer(0x0a));
		eng_MAPPING.put(new Integer(72), new Integer(0x0b));
		eng_MAPPING.put(new Integer(73), new Integer(0x0c));
		eng_MAPPING.put(new Integer(74), new Integer(0x0d));
		eng_MAPPING.put(new Integer(75), new Integer(0x0e));
		eng_MAPPING.put(new Integer(76), new Integer(0x0f));
		eng_MAPPING.put(new Integer(77), new Integer(0x10));
		eng_MAPPING.put(new Integer(78), new Integer(0x11));
		eng_MAPPING.put(new Integer(79), new Integer(0x12));
		eng_MAPPING.put(new Integer(80), new Integer(0x13));
		eng_MAPPING.put(new Integer(81), new Integer(0x14));
		eng_MAPPING.put(new Integer(82), new Integer(0x15));
		eng_MAPPING.put(new Integer(83), new Integer(0x16));
		eng_MAPPING.put(new Integer(84), new Integer(0x17));
		eng_MAPPING.put(new Integer(85), new Integer(0x18));
		eng_MAPPING.put(new Integer(86), new Integer(0x19));
		eng_MAPPING.put(new Integer(87), new Integer(0x1a));
		eng_MAPPING.put(new Integer(88), new Integer(0x1b));
		eng_MAPPING.put(new Integer(89), new Integer(0x1c));
		eng_MAPPING.put(new Integer(90), new Integer(0x1d));

		// mapping for the numerics
		// 0 - 9
		eng_MAPPING.put(new Integer(48), new Integer(0x27));
		// Digits 1 to 9 take 0x1e to 0x26 in order and '0' (48) follows at 0x27, so it is the one
		// digit out of sequence; for example '5' (53) gives 0x1e + 4 = 0x22.
		eng_MAPPING.put(new Integer(49), new Integer(0x1e));
		eng_MAPPING.put(new Integer(50), new Integer(0x1f));
		eng_MAPPING.put(new Integer(51), new Integer(0x20));
		eng_MAPPING.put(new Integer(52), new Integer(0x21));
		eng_MAPPING.put(new Integer(53), new Integer(0x22));
		eng_MAPPING.put(new Integer(54), new Integer(0x23));
		eng_MAPPING.put(new Integer(55), new Integer(0x24));
		eng_MAPPING.put(new Integer(56), new Integer(0x25));
		eng_MAPPING.put(new Integer(57), new Integer(0x26));
		
		
		//mapping for the keys other than alphabets and numerics
		eng_MAPPING.put(new Integer(96), new Integer(0x35)); // key => `
		// Characters that need Shift are stored as a String naming the unshifted key's code; for
		// example '~' (126) is the '`' key 0x35 with Shift. Callers must parse this text, so keep
		// the exact "Shift + 0xNN" format when adding entries.
		eng_MAPPING.put(new Integer(126), new String("Shift + 0x35")); // key => ~
		eng_MAPPING.put(new Integer(33), new String("Shift + 0x1E")); // key => !
		eng_MAPPING.put(new Integer(64), new String("Shift + 0x1F")); // key => @
		eng_MAPPING.put(new Integer(35), new String("Shift + 0x20")); // key => #
		eng_MAPPING.put(new Integer(36), new String("Shift + 0x21")); // key => $
		eng_MAPPING.put(new Integer(37), new String("Shift + 0x22")); // key => %
		eng_MAPPING.put(new Integer(94), new String("Shift + 0x23")); // key => ^
		eng_MAPPING.put(new Integer(38), new String("Shift + 0x24")); // key => &
		eng_MAPPING.put(new Integer(42), new String("Shift + 0x25")); // key => *
		eng_MAPPING.put(new Integer(40), new String("Shift + 0x26")); // key => (
		eng_MAPPING.put(new Integer(41), new String("Shift + 0x27")); // key => )
		eng_MAPPING.put(new Integer(45), new Integer(0x2D)); // key => -
		eng_MAPPING.put(new Integer(95), new String("Shift + 0x2D")); // key => _
		eng_MAPPING.put(new Integer(61), new Integer(0x2E)); // key => =
		eng_MAPPING.put(new Integer(43), new String("Shift + 0x2E")); // key => +
		eng_MAPPING.put(new Integer(91), new Integer(0x2F)); // key => [
		eng_MAPPING.put(new Integer(93), new Integer(0x30)); // key => ]
		eng_MAPPING.put(new Integer(123), new String("Shift + 0x2F")); // key => {
		eng_MAPPING.put(new Integer(125), new String("Shift + 0x30")); // key => }
		eng_MAPPING.put(new Integer(92), new Integer(0x31)); // key => \
		eng_MAPPING.put(new Integer(124), new String("Shift + 0x31")); // key => |
		eng_MAPPING.put(new Integer(44), new Integer(0x36)); // key => ,
		eng_MAPPING.put(new Integer(46), new Integer(0x37)); // key => .
		eng_MAPPING.put(new Integer(47), new Integer(0x38)); // key => /
		eng_MAPPING.put(new Integer(60), new String("Shift + 0x36")); // key => < (less than)
		eng_MAPPING.put(new Integer(62), new String("Shift + 0x37")); // key => > (greater than)
		eng_MAPPING.put(new Integer(63), new String("Shift + 0x38")); // key => ?
		eng_MAPPING.put(new Integer(59), new Integer(0x33)); // key => ;
		eng_MAPPING.put(new Integer(58), new String("Shift + 0x33")); // key => :
		eng_MAPPING.put(new Integer(39), new Integer(0x34)); // key => '
		eng_MAPPING.put(new Integer(34), new String("Shift + 0x34")); // key => "
		eng_MAPPING.put(new Integer(32), new Integer(0x2C)); // key => spacebar
		// Line feed (10) and carriage return (13) both map to Enter 0x28, so text with CR LF
		// endings yields 0x28 for each of the two characters.
		eng_MAPPING.put(new Integer(10), new Integer(0x28)); // key => enter
		eng_MAPPING.put(new Integer(13), new Integer(0x28)); // key => enter (carriage return)
		// Any character not listed, such as other control codes or non-ASCII letters, has no entry
		// and its lookup returns null.
		eng_MAPPING.put(new Integer(9), new Integer(0x2b)); // key => tab
		
		/*
		 **mapping for Japanese JPN layout
		 */
		// a-z
		jpn_MAPPING.put(new Integer(97), new Integer(0x04));
		// Letters and digits use the same codes as the US table; only the punctuation entries
		// below differ.
		jpn_MAPPING.put(new Integer(98), new Integer(0x05));
		jpn_MAPPING.put(new Integer(99), new Integer(0x06));
		jpn_MAPPING.put(new Integer(100), new Integer(0x07));
		jpn_MAPPING.put(new Integer(101), new Integer(0x08));
		jpn_MAPPING.put(new Integer(102), new Integer(0x09));
		jpn_MAPPING.put(new Integer(103), new Integer(0x0a));
		jpn_MAPPING.put(new Integer(104), new Integer(0x0b));
		jpn_MAPPING.put(new Integer(105), new Integer(0x0c));
		jpn_MAPPING.put(new Integer(106), new Integer(0x0d));
		jpn_MAPPING.put(new Integer(107), new Integer(0x0e));
		jpn_MAPPING.put(new Integer(108), new Integer(0x0f));
		jpn_MAPPING.put(new Integer(109), new Integer(0x10));
		jpn_MAPPING.put(new Integer(110), new Integer(0x11));
		jpn_MAPPING.put(new Integer(111), new Integer(0x12));
		jpn_MAPPING.put(new Integer(112), new Integer(0x13));
		jpn_MAPPING.put(new Integer(113), new Integer(0x14));
		jpn_MAPPING.put(new Integer(114), new Integer(0x15));
		jpn_MAPPING.put(new Integer(115), new Integer(0x16));
		jpn_MAPPING.put(new Integer(116), new Integer(0x17));
		jpn_MAPPING.put(new Integer(117), new Integer(0x18));
		jpn_MAPPING.put(new Integer(118), new Integer(0x19));
		jpn_MAPPING.put(new Integer(119), new Integer(0x1a));
		jpn_MAPPING.put(new Integer(120), new Integer(0x1b));
		jpn_MAPPING.put(new Integer(121), new Integer(0x1c));
		jpn_MAPPING.put(new Integer(122), new Integer(0x1d));

		// A-Z
		jpn_MAPPING.put(new Integer(65), new Integer(0x04));
		jpn_MAPPING.put(new Integer(66), new Integer(0x05));
		jpn_MAPPING.put(new Integer(67), new Integer(0x06));
		jpn_MAPPING.put(new Integer(68), new Integer(0x07));
		jpn_MAPPING.put(new Integer(69), new Integer(0x08));
		jpn_MAPPING.put(new Integer(70), new Integer(0x09));
		jpn_MAPPING.put(new Integer(71), new Integer(0x0a));
		jpn_MAPPING.put(new Integer(72), new Integer(0x0b));
		jpn_MAPPING.put(new Integer(73), new Integer(0x0c));
		jpn_MAPPING.put(new Integer(74), new Integer(0x0d));
		jpn_MAPPING.put(new Integer(75), new Integer(0x0e));
		jpn_MAPPING.put(new Integer(76), new Integer(0x0f));
		jpn_MAPPING.put(new Integer(77), new Integer(0x10));
		jpn_MAPPING.put(new Integer(78), new Integer(0x11));
		jpn_MAPPING.put(new Integer(79), new Integer(0x12));
		jpn_MAPPING.put(new Integer(80), new Integer(0x13));
		jpn_MAPPING.put(new Integer(81), new Integer(0x14));
		jpn_MAPPING.put(new Integer(82), new Integer(0x15));
		jpn_MAPPING.put(new Integer(83), new Integer(0x16));
		jpn_MAPPING.put(new Integer(84), new Integer(0x17));
		jpn_MAPPING.put(new Integer(85), new Integer(0x18));
		jpn_MAPPING.put(new Integer(86), new Integer(0x19));
		jpn_MAPPING.put(new Integer(87), new Integer(0x1a));
		jpn_MAPPING.put(new Integer(88), new Integer(0x1b));
		jpn_MAPPING.put(new Integer(89), new Integer(0x1c));
		jpn_MAPPING.put(new Integer(90), new Integer(0x1d));

		// 0 - 9
		jpn_MAPPING.put(new Integer(48), new Integer(0x27));
		jpn_MAPPING.put(new Integer(49), new Integer(0x1e));
		jpn_MAPPING.put(new Integer(50), new Integer(0x1f));
		jpn_MAPPING.put(new Integer(51), new Integer(0x20));
		jpn_MAPPING.put(new Integer(52), new Integer(0x21));
		jpn_MAPPING.put(new Integer(53), new Integer(0x22));
		jpn_MAPPING.put(new Integer(54), new Integer(0x23));
		jpn_MAPPING.put(new Integer(55), new Integer(0x24));
		jpn_MAPPING.put(new Integer(56), new Integer(0x25));
		jpn_MAPPING.put(new Integer(57), new Integer(0x26));

		// Several characters that are plain keys in one table need Shift in the other. For example
		// '^' (94) is plain 0x2e here but "Shift + 0x23" in eng_MAPPING, while '=' (61) needs
		// "Shift + 0x2D" here.
		jpn_MAPPING.put(new Integer(96), new String("Shift + 0x2F")); // key => `
		jpn_MAPPING.put(new Integer(126), new String("Shift + 0x2E")); // key => ~
		jpn_MAPPING.put(new Integer(33), new String("Shift + 0x1E")); // key => !
		jpn_MAPPING.put(new Integer(64), new Integer(0x2F)); // key => @
		jpn_MAPPING.put(new Integer(35), new String("Shift + 0x20")); // key => #
		jpn_MAPPING.put(new Integer(36), new String("Shift + 0x21")); // key => $
		jpn_MAPPING.put(new Integer(37), new String("Shift + 0x22")); // key => %
		jpn_MAPPING.put(new Integer(94), new Integer(0x2e)); // key => ^
		jpn_MAPPING.put(new Integer(38), new String("Shift + 0x23")); // key => &
		jpn_MAPPING.put(new Integer(42), new String("Shift + 0x34")); // key => *
		jpn_MAPPING.put(new Integer(40), new String("Shift + 0x25")); // key => (
		jpn_MAPPING.put(new Integer(41), new String("Shift + 0x26")); // key => )
		jpn_MAPPING.put(new Integer(45), new Integer(0x2D)); // key => -
		// '_' shares code 0x87 with '\' below and differs from it only by Shift; '|' uses 0x89.
		// None of these codes appear in the US table.
		jpn_MAPPING.put(new Integer(95), new String("Shift + 0x87")); // key => _
		jpn_MAPPING.put(new Integer(61), new String("Shift + 0x2D")); // key => =
		jpn_MAPPING.put(new Integer(43), new String("Shift + 0x33")); // key => +
		jpn_MAPPING.put(new Integer(91), new Integer(0x30)); // key => [
		jpn_MAPPING.put(new Integer(93), new Integer(0x31)); // key => ]
		jpn_MAPPING.put(new Integer(123), new String("Shift + 0x30")); // key => {
		jpn_MAPPING.put(new Integer(125), new String("Shift + 0x31")); // key => }
		jpn_MAPPING.put(new Integer(92), new Integer(0x87)); // key => \
		jpn_MAPPING.put(new Integer(124), new String("Shift + 0x89")); // key => |
		jpn_MAPPING.put(new Integer(44), new Integer(0x36)); // key => ,
		jpn_MAPPING.put(new Integer(46), new Integer(0x37)); // key => .
		jpn_MAPPING.put(new Integer(47), new Integer(0x38)); // key => /
		jpn_MAPPING.put(new Integer(60), new String("Shift + 0x36")); // key => < (less than)
		jpn_MAPPING.put(new Integer(62), new String("Shift + 0x37")); // key => > (greater than)
		jpn_MAPPING.put(new Integer(63), new String("Shift + 0x38")); // key => ?
		jpn_MAPPING.put(new Integer(59), new Integer(0x33)); // key => ;
		jpn_MAPPING.put(new Integer(58), new Integer(0x34)); // key => :
		jpn_MAPPING.put(new Integer(39), new String("Shift + 0x24")); // key => '
		jpn_MAPPING.put(new Integer(34), new String("Shift + 0x1F")); // key => "
		jpn_MAPPING.put(new Integer(32), new Integer(0x2C)); // key => spacebar
		jpn_MAPPING.put(new Integer(10), new Integer(0x28)); // key => enter
		jpn_MAPPING.put(new Integer(13), new Integer(0x28)); // key => enter (carriage return)
		jpn_MAPPING.put(new Integer(9), new Integer(0x2b)); // key => tab
		
	}
	
	/**
	 * Only stores the controller; the locale is not read here but on each translation, so a layout
	 * change after construction still takes effect.
	 */
	public KeyLookupTable(DefaultViewerMainController controler){
		this.controler = controler;
	}
	/**
	 * Returns the entry for javaKey in the chosen table: an Integer code, a "Shift + 0xNN" String,
	 * or null when the character has no entry. The locale is read on every call, so switching
	 * input language between keystrokes changes the very next lookup.
	 */
	public Object translateJavaKeyToUSB(int javaKey)
	{
		// Defaults to the US table, so any language other than eng or jpn, for example "deu", is
		// translated with the US layout.
		m_anKeyMap = eng_MAPPING;
		InputContext.getInstance().getLocale();
		// the keyboard language of the main frame selects the layout table
		Locale locale = controler.getMainFrame().getComponent(0).getInputContext().getLocale();
		// getISO3Language returns three-letter codes, for example "eng" for Locale.ENGLISH and
		// "jpn" for Locale.JAPANESE; the country is ignored, so en_GB also selects the US table.
		String lang = locale.getISO3Language();
		if(lang.equalsIgnoreCase("eng")) m_anKeyMap = eng_MAPPING;
		else if(lang.equalsIgnoreCase("jpn")) m_anKeyMap = jpn_MAPPING;
		// The int is autoboxed to an Integer, which matches the Integer keys by value. For
		// example, javaKey 64 returns Integer 0x2F under a Japanese locale and the String "Shift +
		// 0x1F" under English.
		return m_anKeyMap.get(javaKey);
	}
}

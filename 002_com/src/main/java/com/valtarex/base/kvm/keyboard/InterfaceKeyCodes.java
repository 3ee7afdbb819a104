/*
 * Holds the key-code constants for keyboard translation in three separate numberings: USB HID
 * usage IDs from the Keyboard/Keypad page, a few keyboard scan codes, and virtual-key codes. The
 * virtual-key codes partly alias java.awt KeyEvent constants and partly are literal numbers for
 * keys AWT has no constant for. A class that implements the interface, as KeyTranslator does, can
 * use every constant unqualified; that is how the translator switches on VK_* values and returns
 * USBKEY_* values.
 */
package com.valtarex.base.kvm.keyboard;

import java.awt.event.KeyEvent;

/**
 * This interface implements the key constants
 */
public interface InterfaceKeyCodes
{
	// USB HID Key ID codes from Usb HID Usage Tables, Keyboard/Keypad Page 0x07

    public final static int        USBKEY_SUN_POWER_SLEEP = 0X66;
    /**
     * These USB usage IDs are what KeyTranslator returns for the matching VK codes when the locale
     * map has no entry for the key.
     */
    public final static int        USBKEY_SUN_EXECUTE = 0X74;
    public final static int        USBKEY_SUN_HELP = 0X75;
    public final static int        USBKEY_SUN_MENU = 0X76;
    public final static int        USBKEY_SUN_FRONT = 0X77;
    public final static int        USBKEY_SUN_STOP = 0X78;
    public final static int        USBKEY_SUN_AGAIN = 0X79;
    public final static int        USBKEY_SUN_UNDO = 0X7a;
    public final static int        USBKEY_SUN_CUT = 0X7b;
    public final static int        USBKEY_SUN_COPY = 0X7c;
    public final static int        USBKEY_SUN_PASTE = 0X7d;
    public final static int        USBKEY_SUN_FIND = 0X7e;
    public final static int        USBKEY_SUN_MUTE = 0X7f;
    public final static int        USBKEY_SUN_VOL_PLUS = 0X80;
    public final static int        USBKEY_SUN_VOL_MINUS = 0X81;
    /**
     * This group is not in numeric order: HANZEN is 0x87 while its neighbours run from 0x89 to
     * 0x8b.
     */
    public final static int        USBKEY_HENKEN = 0X8a;
    public final static int        USBKEY_MUHENKAN = 0X8b;
    public final static int        USBKEY_HANZEN = 0X87;
    public final static int        USBKEY_YEN = 0X89;
    /**
     * USBKEY_SUN_META and USBKEY_WINDOWS_START_MENU share 0xE3, so both keys reach the target as
     * the same usage, and code that maps a USB value back to a name cannot tell them apart.
     */
    public final static int        USBKEY_SUN_META = 0XE3;
    public final static int        USBKEY_WINDOWS_START_MENU = 0XE3;
    public final static int        USBKEY_WINDOWS_APP_MENU = 0X65;
    /**
     * In the HID table the modifier usages run from 0xE0 to 0xE7 with the left side first: Ctrl
     * 0xE0, Shift 0xE1, Alt 0xE2, then right Ctrl 0xE4, right Shift 0xE5, right Alt 0xE6.
     */
    public final static int        USBKEY_ALT_RIGHT = 0XE6;
    public final static int        USBKEY_ALT_LEFT = 0XE2;
    public final static int        USBKEY_CTRL_RIGHT = 0XE4;
    public final static int        USBKEY_CTRL_LEFT = 0XE0;
    public final static int        USBKEY_SHIFT_RIGHT = 0XE5;
    public final static int        USBKEY_SHIFT_LEFT = 0XE1;

    // some commonly used scan codes
    public final static int        SCAN_CODE_ALT_LEFT = 0X38;
    /**
     * Scan codes are a separate numbering from the USB usages above; left Ctrl is 0x1d here but
     * 0xE0 as a USB usage, so the two sets can't share one lookup.
     */
    public final static int        SCAN_CODE_ALT_RIGHT = 0X69;
    public final static int        SCAN_CODE_CTRL_LEFT = 0X1d;
    public final static int        SCAN_CODE_CTRL_RIGHT = 0X65;
    public final static int        SCAN_CODE_TAB = 0X0f;
    public final static int        SCAN_CODE_ESCAPE = 0X01;

	// VK key codes (virtual keys)
	// Add the special keys defined by Sun.
	
	public final static int  			VK_SUN_FRONT          = 414852;
	/**
	 * The VK_SUN_* values are literals rather than KeyEvent constants. KeyTranslator puts them in
	 * one switch with the invented codes and with several KeyEvent codes, so every value in that
	 * switch must stay distinct or the class won't compile.
	 */
	public final static int  			VK_SUN_OPEN_EXECUTE   = 414854;
	public final static int  			VK_SUN_MUTE           = 414864;
	public final static int  			VK_SUN_POWER_SLEEP    = 414865;
	public final static int  			VK_SUN_VOL_PLUS       = 414866;
	public final static int  			VK_SUN_VOL_MINUS      = 414867;
	
	public final static int  			VK_SUN_HELP           = 414868;
	
	// Java doesn't define some keys on HID special keys, so we made them up
	public final static int				VK_HENKEN             = 417792;
	/**
	 * The invented codes are consecutive, from 417792 (VK_HENKEN) up to 417803 (VK_SHIFT_RIGHT),
	 * so the next free value is 417804.
	 */
	public final static int				VK_MUHENKAN           = 417793;
	public final static int				VK_HANZEN             = 417794;
	public final static int				VK_YEN                = 417795;
	
	public final static int				VK_WINDOWS_START_MENU = 417796;
	public final static int				VK_WINDOWS_APP_MENU   = 417797;
	
	/**
	 * AWT reports one code for both sides of a modifier, so these side-specific codes are separate
	 * values; KeyTranslator maps each one directly to the matching left or right USB usage.
	 */
	public final static int			    VK_ALT_LEFT           = 417798;
	public final static int			    VK_ALT_RIGHT          = 417799;
	public final static int			    VK_CTRL_LEFT          = 417800;
	public final static int			    VK_CTRL_RIGHT         = 417801;
	public final static int			    VK_SHIFT_LEFT         = 417802;
	public final static int			    VK_SHIFT_RIGHT        = 417803;
	
	/**
	 * From here on, most VK_* names are aliases of KeyEvent constants, so a code read from a
	 * KeyEvent compares equal to them directly.
	 */
	public final static int  			VK_CANCEL             = KeyEvent.VK_CANCEL;     // CTRL+BREAK
	public final static int  			VK_BACK               = KeyEvent.VK_BACK_SPACE;
	public final static int  			VK_TAB                = KeyEvent.VK_TAB;
	public final static int  			VK_CLEAR              = KeyEvent.VK_CLEAR;
	/**
	 * VK_RETURN is the literal 13, not KeyEvent.VK_ENTER, whose value is '\n' (10), so an AWT
	 * Enter key code does not equal this constant.
	 */
	public final static int  			VK_RETURN             = 13;
	/**
	 * AWT uses this single code for both Shift keys and gives the side through
	 * KeyEvent.getKeyLocation; KeyIdentifier stores the location next to the code, so left and
	 * right map entries stay separate.
	 */
	public final static int  			VK_SHIFT              = KeyEvent.VK_SHIFT;      // L/R SHIFT 
	public final static int  			VK_CONTROL            = KeyEvent.VK_CONTROL;    // L/R CONTROL 
	public final static int  			VK_MENU               = KeyEvent.VK_ALT;        // L/R ALT
	public final static int  			VK_PAUSE              = KeyEvent.VK_PAUSE;
	public final static int  			VK_CAPITAL            = KeyEvent.VK_CAPS_LOCK;

    /**
     * None of these Japanese input keys has a case in KeyTranslator's fallback switch, so their
     * USB code can come only from the locale map.
     */
    public final static int  			VK_KANA               = KeyEvent.VK_KANA;
    public final static int  			VK_KANJI              = KeyEvent.VK_KANJI;
    public final static int  			VK_ESCAPE             = KeyEvent.VK_ESCAPE;
    public final static int  			VK_CONVERT            = KeyEvent.VK_CONVERT;
    public final static int  			VK_NONCONVERT         = KeyEvent.VK_NONCONVERT;
	
	public final static int  			VK_SPACE              = KeyEvent.VK_SPACE;
	public final static int  			VK_PRIOR              = KeyEvent.VK_PAGE_UP;
	public final static int  			VK_NEXT               = KeyEvent.VK_PAGE_DOWN;
	public final static int  			VK_END                = KeyEvent.VK_END;
	public final static int  			VK_HOME               = KeyEvent.VK_HOME;
	public final static int  			VK_LEFT               = KeyEvent.VK_LEFT;
	public final static int  			VK_UP                 = KeyEvent.VK_UP;
	public final static int  			VK_RIGHT              = KeyEvent.VK_RIGHT;
	public final static int  			VK_DOWN               = KeyEvent.VK_DOWN;
	/**
	 * VK_SNAPSHOT to VK_HELP are the literals 44 to 47, which are also AWT's codes for comma,
	 * minus, period and slash (KeyEvent.VK_COMMA is 44), so an AWT event for those keys compares
	 * equal to these constants.
	 */
	public final static int  			VK_SNAPSHOT           = 44;
	public final static int  			VK_INSERT             = 45;
	public final static int  			VK_DELETE             = 46;
	public final static int  			VK_HELP               = 47;

	public final static int  			VK_NUMPAD0            = KeyEvent.VK_NUMPAD0; // numeric keypad keys (0-9)
	public final static int  			VK_NUMPAD1            = KeyEvent.VK_NUMPAD1;
	public final static int  			VK_NUMPAD2            = KeyEvent.VK_NUMPAD2;
	public final static int  			VK_NUMPAD3            = KeyEvent.VK_NUMPAD3;
	public final static int  			VK_NUMPAD4            = KeyEvent.VK_NUMPAD4;
	public final static int  			VK_NUMPAD5            = KeyEvent.VK_NUMPAD5;
	public final static int  			VK_NUMPAD6            = KeyEvent.VK_NUMPAD6;
	public final static int  			VK_NUMPAD7            = KeyEvent.VK_NUMPAD7;
	public final static int  			VK_NUMPAD8            = KeyEvent.VK_NUMPAD8;
	public final static int  			VK_NUMPAD9            = KeyEvent.VK_NUMPAD9;
	public final static int  			VK_MULTIPLY           = KeyEvent.VK_MULTIPLY;
	public final static int  			VK_ADD                = KeyEvent.VK_ADD;
	public final static int  			VK_SEPARATOR          = KeyEvent.VK_SEPARATOR;
	public final static int  			VK_SUBTRACT           = KeyEvent.VK_SUBTRACT;
	public final static int  			VK_DECIMAL             = KeyEvent.VK_DECIMAL;
	public final static int  			VK_DIVIDE              = KeyEvent.VK_DIVIDE;
	public final static int  			VK_F1                  = KeyEvent.VK_F1;
	public final static int  			VK_F2                  = KeyEvent.VK_F2;
	public final static int  			VK_F3                  = KeyEvent.VK_F3;
	public final static int  			VK_F4                  = KeyEvent.VK_F4;
	public final static int  			VK_F5                  = KeyEvent.VK_F5;
	public final static int  			VK_F6                  = KeyEvent.VK_F6;
	public final static int  			VK_F7                  = KeyEvent.VK_F7;
	public final static int  			VK_F8                  = KeyEvent.VK_F8;
	public final static int  			VK_F9                  = KeyEvent.VK_F9;
	public final static int  			VK_F10                 = KeyEvent.VK_F10;
	public final static int  			VK_F11                 = KeyEvent.VK_F11;
	public final static int  			VK_F12                 = KeyEvent.VK_F12;
	/**
	 * F13 to F24 are the consecutive literals 124 to 135 rather than KeyEvent's own VK_F13 to
	 * VK_F24 values; 127 here is also the value of KeyEvent.VK_DELETE.
	 */
	public final static int  			VK_F13                 = 124;
	public final static int  			VK_F14                 = 125;
	public final static int  			VK_F15                 = 126;
	public final static int  			VK_F16                 = 127;
	public final static int  			VK_F17                 = 128;
	public final static int  			VK_F18                 = 129;
	public final static int  			VK_F19                 = 130;
	public final static int  			VK_F20                 = 131;
	public final static int  			VK_F21                 = 132;
	public final static int  			VK_F22                 = 133;
	public final static int  			VK_F23                 = 134;
	public final static int  			VK_F24                 = 135;
	public final static int  			VK_NUMLOCK             = KeyEvent.VK_NUM_LOCK;
	public final static int  			VK_SCROLL              = KeyEvent.VK_SCROLL_LOCK;

	/* Double-byte (DBE) keys */
	public final static int  			VK_DBE_ALPHANUMERIC    = 240;
	/**
	 * The double-byte keys are the consecutive literals 240 to 245, counting up from
	 * VK_DBE_ALPHANUMERIC.
	 */
	public final static int  			VK_DBE_KATAKANA        = 241;
	public final static int  			VK_DBE_HIRAGANA        = 242;
	public final static int  			VK_DBE_SBCSCHAR        = 243;
	public final static int  			VK_DBE_DBCSCHAR        = 244;
	public final static int  			VK_DBE_ROMAN           = 245;
	
}

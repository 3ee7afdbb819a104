/*
 * Constant groups shared by keyboard translation: USB key codes returned to the caller, a few scan
 * codes, custom virtual key codes for keys handled outside the locale tables, and a list of
 * supported virtual key codes. KeyTranslator implements this interface so it can use the names
 * unqualified. Its fallback switch maps each custom VK_ constant to the USBKEY_ constant with the
 * same name. The groups are separate number spaces whose values overlap; for example, 0x65 is
 * USBKEY_WINDOWS_APP_MENU, SCAN_CODE_CTRL_RIGHT and VK_NUMPAD5. A value therefore means nothing
 * without the group it came from.
 */
package com.valtarex.kvm.base.keyboard;

public interface InterfaceKeyCodes
{
    /**
     * USB codes for Sun keyboard keys. In KeyTranslator's fallback, HELP and FRONT come from the
     * custom VK_SUN_HELP and VK_SUN_FRONT, while STOP, AGAIN, UNDO, COPY, PASTE, FIND and CUT come
     * from the matching KeyEvent constants.
     */
    static public final int USBKEY_SUN_HELP                         = 0x75;
    static public final int USBKEY_SUN_FIND                         = 0x7e;
    static public final int USBKEY_SUN_STOP                         = 0x78;
    static public final int USBKEY_SUN_AGAIN                        = 0x79;
    static public final int USBKEY_SUN_UNDO                         = 0x7a;
    static public final int USBKEY_SUN_FRONT                        = 0x77;
    static public final int USBKEY_SUN_COPY                         = 0x7c;
    static public final int USBKEY_SUN_PASTE                        = 0x7d;
    static public final int USBKEY_SUN_CUT                          = 0x7b;

    /**
     * POWER_SLEEP is reached from VK_SUN_POWER_SLEEP and EXECUTE from VK_SUN_OPEN_EXECUTE. MENU is
     * reached from KeyEvent.VK_PROPS rather than from a custom code.
     */
    static public final int USBKEY_SUN_POWER_SLEEP                  = 0x66;
    static public final int USBKEY_SUN_EXECUTE                      = 0x74;
    static public final int USBKEY_SUN_MENU                         = 0x76;


    /**
     * Mute and volume codes are consecutive (0x7f, 0x80, 0x81) and are reached from VK_SUN_MUTE,
     * VK_SUN_VOL_PLUS and VK_SUN_VOL_MINUS.
     */
    static public final int USBKEY_SUN_MUTE                         = 0x7f;
    static public final int USBKEY_SUN_VOL_PLUS                     = 0x80;
    static public final int USBKEY_SUN_VOL_MINUS                    = 0x81;

    /**
     * Japanese key codes reached from VK_HENKEN through VK_YEN. They are not in value order
     * (HANZEN 0x87 < YEN 0x89 < HENKEN 0x8a < MUHENKAN 0x8b), so the listed order is not a numeric
     * range.
     */
    static public final int USBKEY_HENKEN                           = 0x8a;
    static public final int USBKEY_MUHENKAN                         = 0x8b;
    static public final int USBKEY_HANZEN                           = 0x87;
    static public final int USBKEY_YEN                              = 0x89;

    /**
     * Meta shares its value with the Windows start menu code below, so changing this also changes
     * USBKEY_WINDOWS_START_MENU.
     */
    static public final int USBKEY_SUN_META                         = 0xe3;

    /**
     * This is an alias, not a new value: translating VK_WINDOWS_START_MENU yields 0xe3, the same
     * as USBKEY_SUN_META, and a result cannot tell the two names apart.
     */
    static public final int USBKEY_WINDOWS_START_MENU = USBKEY_SUN_META;
    /**
     * The app menu code lies below the 0xe0 to 0xe6 modifier block. It is reached from
     * VK_WINDOWS_APP_MENU.
     */
    static public final int USBKEY_WINDOWS_APP_MENU = 0x65; 

    /**
     * Each right modifier code is its left one plus 4: ctrl 0xe0/0xe4, shift 0xe1/0xe5, alt
     * 0xe2/0xe6.
     */
    static public final int USBKEY_ALT_RIGHT = 0xe6;
    static public final int USBKEY_ALT_LEFT = 0xe2;

    /**
     * Reached from VK_CTRL_RIGHT and VK_CTRL_LEFT respectively.
     */
    static public final int USBKEY_CTRL_RIGHT = 0xe4;
    static public final int USBKEY_CTRL_LEFT = 0xe0;

    /**
     * Reached from VK_SHIFT_RIGHT and VK_SHIFT_LEFT respectively.
     */
    static public final int USBKEY_SHIFT_RIGHT = 0xe5;
    static public final int USBKEY_SHIFT_LEFT = 0xe1;

// scan codes
    static public final int SCAN_CODE_ALT_LEFT                      = 0x38;
    /**
     * Right alt and right ctrl have their own scan code values (0x69, 0x65), distinct from left
     * alt 0x38 and left ctrl 0x1D, so the side can be read from the value alone.
     */
    static public final int SCAN_CODE_ALT_RIGHT                     = 0x69;
    static public final int SCAN_CODE_CTRL_LEFT                     = 0x1D;
    static public final int SCAN_CODE_CTRL_RIGHT                    = 0x65;
    static public final int SCAN_CODE_TAB                           = 0x0F;
    static public final int SCAN_CODE_ESCAPE                        = 0x01;

// custom virtual key codes
    static public final int VK_SUN_FRONT                            = 0x65484;
    /**
     * Custom codes used as case labels beside KeyEvent constants in KeyTranslator's fallback
     * switch. All lie above 0xFFFF. Java rejects duplicate case labels, so a new value here must
     * not equal any KeyEvent code already used in that switch. The values are hex, so 0x65486 to
     * 0x65490 is a gap of ten, not four.
     */
    static public final int VK_SUN_OPEN_EXECUTE                     = 0x65486;
    static public final int VK_SUN_MUTE                             = 0x65490;
    static public final int VK_SUN_POWER_SLEEP                      = 0x65491;
    static public final int VK_SUN_VOL_PLUS                         = 0x65492;
    static public final int VK_SUN_VOL_MINUS                        = 0x65493;
    static public final int VK_SUN_HELP                             = 0x65494;

    /**
     * This block starts at 0x66000 and counts up by one in hex. After VK_SHIFT_RIGHT (0x6600b),
     * the next free value is 0x6600c.
     */
    static public final int VK_HENKEN                               = 0x66000;
    static public final int VK_MUHENKAN                             = 0x66001;
    static public final int VK_HANZEN                               = 0x66002;
    static public final int VK_YEN                                  = 0x66003;

    /**
     * The start menu code translates to 0xe3 and the app menu code to 0x65.
     */
    static public final int VK_WINDOWS_START_MENU                   = 0x66004;
    static public final int VK_WINDOWS_APP_MENU                     = 0x66005;

    /**
     * Side-specific modifiers each map to the USB code of the same side; for example,
     * VK_CTRL_RIGHT 0x66009 gives USBKEY_CTRL_RIGHT 0xe4. The plain VK_SHIFT and VK_CONTROL below
     * carry no side.
     */
    static public final int VK_ALT_LEFT                             = 0x66006;
    static public final int VK_ALT_RIGHT                            = 0x66007;
    static public final int VK_CTRL_LEFT                            = 0x66008;
    static public final int VK_CTRL_RIGHT                           = 0x66009;
    static public final int VK_SHIFT_LEFT                           = 0x6600a;
    static public final int VK_SHIFT_RIGHT                          = 0x6600b;

// supported virtual key codes
    static public final int VK_CANCEL                               = 0x3;
    /**
     * Values in this list overlap the USB group: VK_F6 0x75 equals USBKEY_SUN_HELP and VK_F24 0x87
     * equals USBKEY_HANZEN. A value from one group must therefore not be passed where the other is
     * expected.
     */
    static public final int VK_BACK                                 = 0x8;
    static public final int VK_TAB                                  = 0x9;
    static public final int VK_CLEAR                                = 0xc;
    static public final int VK_RETURN                               = 0xd;
    static public final int VK_SHIFT                                = 0x10;
    static public final int VK_CONTROL                              = 0x11;
    static public final int VK_MENU                                 = 0x12;
    static public final int VK_PAUSE                                = 0x13;
    static public final int VK_CAPITAL                              = 0x14;
    static public final int VK_KANA                                 = 0x15;
    static public final int VK_KANJI                                = 0x19;
    static public final int VK_ESCAPE                               = 0x1b;
    static public final int VK_CONVERT                              = 0x1c;
    static public final int VK_NONCONVERT                           = 0x1d;
    static public final int VK_SPACE                                = 0x20;
    static public final int VK_PRIOR                                = 0x21;
    static public final int VK_NEXT                                 = 0x22;
    static public final int VK_END                                  = 0x23;
    static public final int VK_HOME                                 = 0x24;
    static public final int VK_LEFT                                 = 0x25;
    static public final int VK_UP                                   = 0x26;
    static public final int VK_RIGHT                                = 0x27;
    static public final int VK_DOWN                                 = 0x28;
    static public final int VK_SNAPSHOT                             = 0x2c;
    static public final int VK_INSERT                               = 0x2d;
    static public final int VK_DELETE                               = 0x2e;
    static public final int VK_HELP                                 = 0x2f;
    /**
     * Keypad digits run from 0x60 to 0x69, so digit n is VK_NUMPAD0 + n; for example, 7 gives
     * 0x67.
     */
    static public final int VK_NUMPAD0                              = 0x60;
    static public final int VK_NUMPAD1                              = 0x61;
    static public final int VK_NUMPAD2                              = 0x62;
    static public final int VK_NUMPAD3                              = 0x63;
    static public final int VK_NUMPAD4                              = 0x64;
    static public final int VK_NUMPAD5                              = 0x65;
    static public final int VK_NUMPAD6                              = 0x66;
    static public final int VK_NUMPAD7                              = 0x67;
    static public final int VK_NUMPAD8                              = 0x68;
    static public final int VK_NUMPAD9                              = 0x69;
    static public final int VK_MULTIPLY                             = 0x6a;
    static public final int VK_ADD                                  = 0x6b;
    static public final int VK_SEPARATOR                            = 0x6c;
    static public final int VK_SUBTRACT                             = 0x6d;
    static public final int VK_DECIMAL                              = 0x6e;
    static public final int VK_DIVIDE                               = 0x6f;
    /**
     * Function keys are contiguous from 0x70 to 0x87, so Fn is VK_F1 + n - 1; for example, F12 =
     * 0x70 + 11 = 0x7b.
     */
    static public final int VK_F1                                   = 0x70;
    static public final int VK_F2                                   = 0x71;
    static public final int VK_F3                                   = 0x72;
    static public final int VK_F4                                   = 0x73;
    static public final int VK_F5                                   = 0x74;
    static public final int VK_F6                                   = 0x75;
    static public final int VK_F7                                   = 0x76;
    static public final int VK_F8                                   = 0x77;
    static public final int VK_F9                                   = 0x78;
    static public final int VK_F10                                  = 0x79;
    static public final int VK_F11                                  = 0x7a;
    static public final int VK_F12                                  = 0x7b;
    static public final int VK_F13                                  = 0x7c;
    static public final int VK_F14                                  = 0x7d;
    static public final int VK_F15                                  = 0x7e;
    static public final int VK_F16                                  = 0x7f;
    static public final int VK_F17                                  = 0x80;
    static public final int VK_F18                                  = 0x81;
    static public final int VK_F19                                  = 0x82;
    static public final int VK_F20                                  = 0x83;
    static public final int VK_F21                                  = 0x84;
    static public final int VK_F22                                  = 0x85;
    static public final int VK_F23                                  = 0x86;
    static public final int VK_F24                                  = 0x87;
    static public final int VK_NUMLOCK                              = 0x90;
    static public final int VK_SCROLL                               = 0x91;
    /**
     * The DBE codes are consecutive from 0xf0 to 0xf5.
     */
    static public final int VK_DBE_ALPHANUMERIC                     = 0xf0;
    static public final int VK_DBE_KATAKANA                         = 0xf1;
    static public final int VK_DBE_HIRAGANA                         = 0xf2;
    static public final int VK_DBE_SBCSCHAR                         = 0xf3;
    static public final int VK_DBE_DBCSCHAR                         = 0xf4;
    static public final int VK_DBE_ROMAN                            = 0xf5;
}

/*
 * Represents one key action of a macro as a USB code, a stroke type (make, break or
 * make-and-break) and a key-cap label, and converts it to and from a comma-separated storage
 * string. Instances come from explicit fields, from a storage string, from a single USB code with
 * a localized label from AppResourceManager, or as a copy. Static helpers give the thirteen
 * keystrokes offered for selection and map those same keys to and from Java virtual key codes.
 */
package com.valtarex.app.kvm.macros;

import com.valtarex.base.exceptions.ExceptionRequestFailed;
import com.valtarex.util.AppResourceManager;

import java.awt.event.KeyEvent;
import java.io.Serializable;

public class KeyStroke implements Serializable
{
    public static final String CNAME = "KeyStroke";
    private static final String TRACE_CONTEXT = CNAME;
    /**
     * toString() adds a localized press suffix for MAKE and a release suffix for BREAK, and shows
     * the bare key cap for MAKE_AND_BREAK or any other value.
     */
    public static final int STROKE_TYPE_MAKE = 0;
    public static final int STROKE_TYPE_BREAK = 1;
    public static final int STROKE_TYPE_MAKE_AND_BREAK = 2;

    /**
     * These codes are the values kept in m_nUsb and written to storage strings. USB_HYPEN and
     * USB_MINUS share 0x2D, so a switch can list only one of them.
     */
    public static final int USB_CAPS_LOCK = 0x39;
    public static final int USB_NUM_LOCK = 0x53;
    public static final int USB_SCROLL_LOCK = 0x47;
    public static final int USB_KANA_LOCK = 0x92;
    public static final int USB_A = 0x04;
    public static final int USB_B = 0x05;
    public static final int USB_C = 0x06;
    public static final int USB_D = 0x07;
    public static final int USB_E = 0x08;
    public static final int USB_F = 0x09;
    public static final int USB_G = 0x0A;
    public static final int USB_H = 0x0B;
    public static final int USB_I = 0x0C;
    public static final int USB_J = 0x0D;
    public static final int USB_K = 0x0E;
    public static final int USB_L = 0x0F;
    public static final int USB_M = 0x10;
    public static final int USB_N = 0x11;
    public static final int USB_O = 0x12;
    public static final int USB_P = 0x13;
    public static final int USB_Q = 0x14;
    public static final int USB_R = 0x15;
    public static final int USB_S = 0x16;
    public static final int USB_T = 0x17;
    public static final int USB_U = 0x18;
    public static final int USB_V = 0x19;
    public static final int USB_W = 0x1A;
    public static final int USB_X = 0x1B;
    public static final int USB_Y = 0x1C;
    public static final int USB_Z = 0x1D;
    public static final int USB_AGAIN = 0x79;
    public static final int USB_ALT_LEFT = 0xE2;
    public static final int USB_COPY = 0x7C;
    public static final int USB_CTRL_LEFT = 0xE0;
    public static final int USB_CUT = 0x7B;
    public static final int USB_ENTER = 0x28;
    public static final int USB_EXECUTE = 0x74;
    public static final int USB_DEL = 0x4C;
    public static final int USB_FIND = 0x7E;
    public static final int USB_ESC = 0x29;
    public static final int USB_BACKSPACE = 0x2A;
    public static final int USB_HELP = 0x75;
    public static final int USB_HYPEN = 0x2D;
    public static final int USB_MENU = 0x76;
    public static final int USB_MINUS = 0x2D;
    public static final int USB_MUTE = 0x7F;
    public static final int USB_PAUSE = 0x48;
    public static final int USB_PASTE = 0x7D;
    public static final int USB_PRINTSCREEN = 0x46;
    public static final int USB_POWER = 0x66;
    public static final int USB_SELECT = 0x77;
    public static final int USB_SPACE = 0x2C;
    public static final int USB_STOP = 0x78;
    public static final int USB_TAB = 0x2B;
    public static final int USB_UNDO = 0x7A;
    public static final int USB_VOL_DOWN = 0x81;
    public static final int USB_VOL_UP = 0x80;
    public static final int USB_SHIFT_LEFT = 0xE1;
    public static final int USB_SHIFT_RIGHT = 0xE5;
    public static final int USB_KEYPAD_MINUS = 0x56;
    public static final int USB_KEYPAD_PLUS = 0x57;
    /**
     * F1-F12 run consecutively from 0x3A to 0x45, but F13 starts again at 0x68, so F13-F24 cannot
     * be reached by adding to USB_F1.
     */
    public static final int USB_F1 = 0x3A;
    public static final int USB_F2 = 0x3B;
    public static final int USB_F3 = 0x3C;
    public static final int USB_F4 = 0x3D;
    public static final int USB_F5 = 0x3E;
    public static final int USB_F6 = 0x3F;
    public static final int USB_F7 = 0x40;
    public static final int USB_F8 = 0x41;
    public static final int USB_F9 = 0x42;
    public static final int USB_F10 = 0x43;
    public static final int USB_F11 = 0x44;
    public static final int USB_F12 = 0x45;
    public static final int USB_F13 = 0x68;
    public static final int USB_F14 = 0x69;
    public static final int USB_F15 = 0x6A;
    public static final int USB_F16 = 0x6B;
    public static final int USB_F17 = 0x6C;
    public static final int USB_F18 = 0x6D;
    public static final int USB_F19 = 0x6E;
    public static final int USB_F20 = 0x6F;
    public static final int USB_F21 = 0x70;
    public static final int USB_F22 = 0x71;
    public static final int USB_F23 = 0x72;
    public static final int USB_F24 = 0x73;

    /**
     * -1 is accepted by the int constructor and paired with the "none" label.
     */
    private int m_nUsb;

    /**
     * Normally one of the STROKE_TYPE_* values, but the storage-string constructor accepts any
     * integer here.
     */
    private int m_nStrokeType;

    /**
     * Written unescaped into the storage string, so the label must not contain a comma; a comma
     * would split into an extra token and the reader would reject the string.
     */
    private String m_szKeyCap;

    public KeyStroke(int nStrokeType, int nUsb, String szKeyCap)
    {
        m_nUsb = nUsb;
        m_nStrokeType = nStrokeType;
        m_szKeyCap = szKeyCap;
    }

    /**
     * Expects exactly usb,type,keycap, the reverse of the (type, usb, cap) constructor argument
     * order; "69,2,F12" gives USB 69 (0x45, USB_F12), make-and-break, label F12. split drops
     * trailing empty tokens, so "58,2," has two tokens and throws ExceptionRequestFailed. A
     * non-numeric first or second token throws NumberFormatException instead.
     */
    public KeyStroke(String szStorageString) throws ExceptionRequestFailed
    {
        String tokens[] = szStorageString.split(",");
        if ( tokens.length == 3 )
        {
            m_nUsb = Integer.parseInt( tokens[0] );
            m_nStrokeType = Integer.parseInt( tokens[1] );
            m_szKeyCap = tokens[2];
        }
        else
        {
            throw new ExceptionRequestFailed( "Format of storage string incorrect" );
        }
    }

    /**
     * The stroke type is always make-and-break. Labels exist only for -1, F1-F12, PrintScreen,
     * Pause and the two shift keys; any other code, such as USB_A, reaches default and throws.
     */
    public KeyStroke(int nUsbCode) throws ExceptionRequestFailed
    {
        m_nStrokeType = STROKE_TYPE_MAKE_AND_BREAK;
        m_nUsb = nUsbCode;
        switch ( nUsbCode )
        {
        case -1:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_None" );
            break;
        case USB_F1:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F1" );
            break;
        case USB_F2:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F2" );
            break;
        case USB_F3:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F3" );
            break;
        case USB_F4:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F4" );
            break;
        case USB_F5:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F5" );
            break;
        case USB_F6:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F6" );
            break;
        case USB_F7:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F7" );
            break;
        case USB_F8:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F8" );
            break;
        case USB_F9:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F9" );
            break;
        case USB_F10:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F10" );
            break;
        case USB_F11:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F11" );
            break;
        case USB_F12:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_F12" );
            break;
        case USB_PRINTSCREEN:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_PRTSCN" );
            break;
        case USB_PAUSE:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_PAUSE" );
            break;
        case USB_SHIFT_LEFT:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_LSHIFT" );
            break;
        case USB_SHIFT_RIGHT:
            m_szKeyCap = AppResourceManager.get( "KeyStroke_KEYCAP_RSHIFT" );
            break;
        default:
            throw new ExceptionRequestFailed( "Unrecognized USB code.  Must be F1-F12 or PrtScrn or Pause" );
        }
    }

    /**
     * Copies the three fields one by one; a null source throws NullPointerException on the first
     * field access.
     */
    public KeyStroke(KeyStroke source)
    {
        m_nUsb = source.m_nUsb;
        m_nStrokeType = source.m_nStrokeType;
        m_szKeyCap = source.m_szKeyCap;
    }

    public final int getStrokeType()
    {
        return m_nStrokeType;
    }

    public final String getKeyCap()
    {
        return m_szKeyCap;
    }

    public final int getUsbCode()
    {
        return m_nUsb;
    }

    /**
     * Produces the usb,type,keycap layout that the String constructor reads back; USB_F1
     * make-and-break with label F1 gives "58,2,F1". A null key cap is written as the text null.
     */
    public String getStorageString()
    {
        return "" + m_nUsb + "," + m_nStrokeType + "," + m_szKeyCap;
    }

    @Override
    public String toString()
    {
        // Joins the key cap and the localized suffix with an underscore, e.g. "F1_" followed by
        // the press text for a MAKE stroke.
        if ( m_nStrokeType == STROKE_TYPE_MAKE )
        {
            return m_szKeyCap + "_" + AppResourceManager.get( "Macro_Modifier_Press" );
        }
        else if ( m_nStrokeType == STROKE_TYPE_BREAK )
        {
            return m_szKeyCap + "_" + AppResourceManager.get( "Macro_Modifier_Release" );
        }
        else
        {
            return m_szKeyCap;
        }
    }

    /**
     * Builds new objects on every call, so callers may change them freely; index 0 is Pause and
     * indexes 1-12 are F1-F12, all make-and-break with localized labels.
     */
    public static KeyStroke[] getStandardSelectionKeyStrokes()
    {
        KeyStroke[] keys = new KeyStroke[13];
        keys[0] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_PAUSE, AppResourceManager.get( "KeyStroke_KEYCAP_PAUSE" ) );
        keys[1] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F1, AppResourceManager.get( "KeyStroke_KEYCAP_F1" ) );
        keys[2] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F2, AppResourceManager.get( "KeyStroke_KEYCAP_F2" ) );
        keys[3] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F3, AppResourceManager.get( "KeyStroke_KEYCAP_F3" ) );
        keys[4] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F4, AppResourceManager.get( "KeyStroke_KEYCAP_F4" ) );
        keys[5] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F5, AppResourceManager.get( "KeyStroke_KEYCAP_F5" ) );
        keys[6] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F6, AppResourceManager.get( "KeyStroke_KEYCAP_F6" ) );
        keys[7] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F7, AppResourceManager.get( "KeyStroke_KEYCAP_F7" ) );
        keys[8] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F8, AppResourceManager.get( "KeyStroke_KEYCAP_F8" ) );
        keys[9] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F9, AppResourceManager.get( "KeyStroke_KEYCAP_F9" ) );
        keys[10] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F10, AppResourceManager.get( "KeyStroke_KEYCAP_F10" ) );
        keys[11] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F11, AppResourceManager.get( "KeyStroke_KEYCAP_F11" ) );
        keys[12] = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F12, AppResourceManager.get( "KeyStroke_KEYCAP_F12" ) );

        return keys;
    }

    /*
     * Two methods for converting to and from a scan code. The scan codes are
     * hard coded as virtual keypresses.
     */
    public static int getScanCodeForStandardSelectionKeyStroke(KeyStroke key)
    {
        int virtualKeyPress = 0;// for those keys for which we don't care the
                                // code

        switch ( key.getUsbCode() )
        {
        case USB_F1:
            virtualKeyPress = KeyEvent.VK_F1;
            break;
        case USB_F2:
            virtualKeyPress = KeyEvent.VK_F2;
            break;
        case USB_F3:
            virtualKeyPress = KeyEvent.VK_F3;
            break;
        case USB_F4:
            virtualKeyPress = KeyEvent.VK_F4;
            break;
        case USB_F5:
            virtualKeyPress = KeyEvent.VK_F5;
            break;
        case USB_F6:
            virtualKeyPress = KeyEvent.VK_F6;
            break;
        case USB_F7:
            virtualKeyPress = KeyEvent.VK_F7;
            break;
        case USB_F8:
            virtualKeyPress = KeyEvent.VK_F8;
            break;
        case USB_F9:
            virtualKeyPress = KeyEvent.VK_F9;
            break;
        case USB_F10:
            virtualKeyPress = KeyEvent.VK_F10;
            break;
        case USB_F11:
            virtualKeyPress = KeyEvent.VK_F11;
            break;
        case USB_F12:
            virtualKeyPress = KeyEvent.VK_F12;
            break;
        case USB_PAUSE:
            virtualKeyPress = KeyEvent.VK_PAUSE;
            break;
        }
        return virtualKeyPress;
    }

    /**
     * Inverse of the method above for the same thirteen keys: each call builds a new
     * make-and-break KeyStroke with a localized label. Any other code leaves key null, so callers
     * must check the result. Round trip: VK_F5 gives USB_F5 (0x3E), which maps back to VK_F5.
     */
    public static KeyStroke getStandardSelectionKeyStrokeFromScanCode(int scanCode)
    {
        KeyStroke key = null;

        switch ( scanCode )
        {
        case KeyEvent.VK_F1:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F1, AppResourceManager.get( "KeyStroke_KEYCAP_F1" ) );
            break;
        case KeyEvent.VK_F2:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F2, AppResourceManager.get( "KeyStroke_KEYCAP_F2" ) );
            break;
        case KeyEvent.VK_F3:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F3, AppResourceManager.get( "KeyStroke_KEYCAP_F3" ) );
            break;
        case KeyEvent.VK_F4:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F4, AppResourceManager.get( "KeyStroke_KEYCAP_F4" ) );
            break;
        case KeyEvent.VK_F5:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F5, AppResourceManager.get( "KeyStroke_KEYCAP_F5" ) );
            break;
        case KeyEvent.VK_F6:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F6, AppResourceManager.get( "KeyStroke_KEYCAP_F6" ) );
            break;
        case KeyEvent.VK_F7:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F7, AppResourceManager.get( "KeyStroke_KEYCAP_F7" ) );
            break;
        case KeyEvent.VK_F8:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F8, AppResourceManager.get( "KeyStroke_KEYCAP_F8" ) );
            break;
        case KeyEvent.VK_F9:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F9, AppResourceManager.get( "KeyStroke_KEYCAP_F9" ) );
            break;
        case KeyEvent.VK_F10:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F10, AppResourceManager.get( "KeyStroke_KEYCAP_F10" ) );
            break;
        case KeyEvent.VK_F11:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F11, AppResourceManager.get( "KeyStroke_KEYCAP_F11" ) );
            break;
        case KeyEvent.VK_F12:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_F12, AppResourceManager.get( "KeyStroke_KEYCAP_F12" ) );
            break;
        case KeyEvent.VK_PAUSE:
            key = new KeyStroke( STROKE_TYPE_MAKE_AND_BREAK, USB_PAUSE, AppResourceManager.get( "KeyStroke_KEYCAP_PAUSE" ) );
            break;
        }
        return key;
    }
}

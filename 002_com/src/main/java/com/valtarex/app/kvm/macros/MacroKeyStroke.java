/*
 * Represents one key press or release by its USB scan code for macro playback, and defines named
 * USB codes. It also keeps small tables that translate between USB codes and java.awt KeyEvent
 * modifier masks or F1 to F12 virtual key codes. Each lookup goes through get__, which returns the
 * paired value from the first matching row, or -1.
 */
package com.valtarex.app.kvm.macros;

import java.awt.event.KeyEvent;

public class MacroKeyStroke
{

    /**
     * These lock-key codes are not in any of the lookup tables below.
     */
    public static final int USB_CAPS_LOCK = 0x39;

    public static final int USB_NUM_LOCK = 0x53;

    public static final int USB_SCROLL_LOCK = 0x47;
    
    public static final int USB_KANA_LOCK = 0x92;

    /**
     * The letter codes run consecutively from 0x04 for A to 0x1D for Z.
     */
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

    /**
     * Both ALT codes appear in MODIFIER_KEYS_USB_TO_EVENT, but only the left one appears in the
     * reverse table.
     */
    public static final int USB_ALT_LEFT = 0xE2;

    public static final int USB_ALT_RIGHT = 0xE6;

    public static final int USB_WIN_LEFT = 0xE3;

    /**
     * This code sits inside the modifier range 0xE0–0xE7 used by the other modifier constants.
     */
    public static final int USB_WIN_RIGHT = 0xE7;

    public static final int USB_COPY = 0x7C;

    public static final int USB_CTRL_LEFT = 0xE0;

    public static final int USB_CTRL_RIGHT = 0xE4;

    public static final int USB_CUT = 0x7B;

    public static final int USB_ENTER = 0x28;

    public static final int USB_EXECUTE = 0x74;

    public static final int USB_DEL = 0x4C;

    public static final int USB_FIND = 0x7E;

    public static final int USB_ESC = 0x29;

    public static final int USB_BACKSPACE = 0x2A;

    public static final int USB_HELP = 0x75;

    /**
     * USB_HYPEN and USB_MINUS share the same value, so either name yields the same code.
     */
    public static final int USB_HYPEN = 0x2D;
    
    public static final int USB_MENU = 0x76;  // APPLICATION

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
    
    /**
     * The shift codes complete the six modifier codes that MODIFIER_KEYS_USB_TO_EVENT covers.
     */
    public static final int USB_SHIFT_LEFT = 0xE1;

    public static final int USB_SHIFT_RIGHT = 0xE5;
    
    public static final int USB_KEYPAD_MINUS = 0x56;
    public static final int USB_KEYPAD_PLUS = 0x57;




    /**
     * F1 to F12 run from 0x3A to 0x45 and F13 to F24 run from 0x68 to 0x73; only F1 to F12 appear
     * in the function-key tables.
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
     * The key code is sent as it is to sendRawKeyPressed or sendRawKeyReleased by the executors.
     */
    protected int m_keyCode;

    /**
     * True marks a press and false a release; getKeyStrokesFor creates one of each for every key.
     */
    protected boolean m_isPress;

    public MacroKeyStroke(int keyCode, boolean isPress)
    {
        m_keyCode = keyCode;
        m_isPress = isPress;
    }

    public int getKeyCode()
    {
        return m_keyCode;
    }

    public boolean isKeyPress()
    {
        return m_isPress;
    }

    
    /**
     * Left and right keys map to the same mask, so the side is lost in this direction.
     */
    private static int [] [] MODIFIER_KEYS_USB_TO_EVENT = {
                    {USB_ALT_LEFT,      KeyEvent.ALT_MASK},         // 1
                    {USB_ALT_RIGHT,     KeyEvent.ALT_MASK},         // 2
                    {USB_CTRL_LEFT,     KeyEvent.CTRL_MASK},        // 3
                    {USB_CTRL_RIGHT,    KeyEvent.CTRL_MASK},        // 4
                    {USB_SHIFT_LEFT,    KeyEvent.SHIFT_MASK},       // 5
                    {USB_SHIFT_RIGHT,   KeyEvent.SHIFT_MASK},       // 6
        };
    
    /**
     * Masks map back to the left-side code only, so a right Ctrl (0xE4) translated to CTRL_MASK
     * and back becomes 0xE0. The Windows keys appear in neither modifier table.
     */
    private static int [] [] MODIFIER_KEYS_EVENT_TO_USB = {
                {KeyEvent.ALT_MASK,    USB_ALT_LEFT},      // 1
                {KeyEvent.CTRL_MASK,   USB_CTRL_LEFT},     // 2
                {KeyEvent.SHIFT_MASK,  USB_SHIFT_LEFT},    // 3
    };
    
    /**
     * The literal codes in this table equal USB_F1 through USB_F12, listed in the same order.
     */
    private static int [] [] FUNCTION_KEYS_USB_TO_EVENT = {
        {   0x3A  ,   KeyEvent.VK_F1},      // 1
        {   0x3B  ,   KeyEvent.VK_F2},      // 2
        {   0x3C  ,   KeyEvent.VK_F3},      // 3
        {   0x3D  ,   KeyEvent.VK_F4},      // 4
        {   0x3E  ,   KeyEvent.VK_F5},      // 5
        {   0x3F  ,   KeyEvent.VK_F6},      // 6
        {   0x40  ,   KeyEvent.VK_F7},      // 7
        {   0x41  ,   KeyEvent.VK_F8},      // 8
        {   0x42  ,   KeyEvent.VK_F9},      // 9
        {   0x43  ,   KeyEvent.VK_F10},      // 10
        {   0x44  ,   KeyEvent.VK_F11},      // 11
        {   0x45  ,   KeyEvent.VK_F12},      // 12
    };
    
    /**
     * This is the inverse of FUNCTION_KEYS_USB_TO_EVENT, built from the named constants.
     */
    private static int [] [] FUNCTION_KEYS_EVENT_TO_USB = {
                    {KeyEvent.VK_F1 , USB_F1},      // 1
                    {KeyEvent.VK_F2 , USB_F2},      // 2
                    {KeyEvent.VK_F3 , USB_F3},      // 3
                    {KeyEvent.VK_F4 , USB_F4},      // 4
                    {KeyEvent.VK_F5 , USB_F5},      // 5
                    {KeyEvent.VK_F6 , USB_F6},      // 6
                    {KeyEvent.VK_F7 , USB_F7},      // 7
                    {KeyEvent.VK_F8 , USB_F8},      // 8
                    {KeyEvent.VK_F9 , USB_F9},      // 9
                    {KeyEvent.VK_F10, USB_F10},      // 10
                    {KeyEvent.VK_F11, USB_F11},      // 11
                    {KeyEvent.VK_F12, USB_F12},      // 12
    };
    

    /**
     * Will get the event key down mask if param USB scan code is defined for CTRL | ALT | SHIFT key.
     * @param usbScanCode
     *            The USB scan code
     * @return The event mask, or -1 if not a modifier key
     */
    public static int getModifierKeyEvent(int usbScanCode){
        // For example, 0xE4 gives CTRL_MASK, while 0xE3 (USB_WIN_LEFT) gives -1.
        return get__(MODIFIER_KEYS_USB_TO_EVENT, usbScanCode);
    }

    public static int getFunctionKeyEvent(int usbScanCode){
        // For example, 0x3C gives VK_F3, while F13 (0x68) is not in the table and gives -1.
        return get__(FUNCTION_KEYS_USB_TO_EVENT, usbScanCode);
    }

    public static int getModifierKeyUSB(int event){
        // The input must equal a single mask, so a combined value such as CTRL_MASK | SHIFT_MASK
        // matches no row and gives -1.
        return get__(MODIFIER_KEYS_EVENT_TO_USB, event);
    }

    public static int getFunctionKeyUSB(int event){
        // Only VK_F1 to VK_F12 are mapped; any other key code gives -1.
        return get__(FUNCTION_KEYS_EVENT_TO_USB, event);
    }
    
    private static int get__(int [] [] map, int key){
        // The scan is linear and only the first column is compared; the first matching row wins.
        for(int i = 0; i < map.length; i++){
            if(key == map[i] [0]){
                return map[i] [1];
            }
        }
        // -1 signals that no row matched; none of the tables holds -1 as a value, so a caller can
        // test for it.
        return -1;
    }
}

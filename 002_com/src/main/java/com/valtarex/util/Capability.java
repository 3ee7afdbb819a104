/*
 * Declares a flat set of string constants that other code compares by value; the interface has no
 * methods and no state. Every field is implicitly public, static and final, so code reads them as
 * Capability.X, or unqualified in a class that implements the interface. All are compile-time
 * constants, so the compiler copies each value into every class that reads it, and a changed value
 * reaches only the classes that are recompiled. Each value string appears once, so no two
 * constants compare equal.
 */
package com.valtarex.util;

/**
 * No constant depends on another, so entries can be reordered or added without changing any
 * existing value.
 */
public interface Capability
{
    /**
     * ENABLE and DISABLE are the only values without the CAPABILITY_ or PROPERTY_ prefix, so they
     * can never equal any of the key strings below.
     */
    static final public String CAPABILITY_ENABLE = "ENABLE";
    static final public String CAPABILITY_DISABLE = "DISABLE";
    static final public String CAPABILITY_CAP_TOFILE = "CAPABILITY_CAP_TOFILE";
    static final public String CAPABILITY_CAP_TOCLIP = "CAPABILITY_CAP_TOCLIP";
    static final public String CAPABILITY_COLOR_ADJUST = "CAPABILITY_COLOR_ADJUST";
    static final public String CAPABILITY_COLOR_EXTEND = "CAPABILITY_COLOR_EXTEND";
    static final public String CAPABILITY_COLOR_SLIDER = "CAPABILITY_COLOR_SLIDER";
    static final public String CAPABILITY_REFRESH = "CAPABILITY_REFRESH";
    static final public String CAPABILITY_FIT = "CAPABILITY_FIT";
    static final public String CAPABILITY_FULLSCREEN = "CAPABILITY_FULLSCREEN";
    /**
     * This and the next two constants keep their spellings exactly as written, in names and values
     * alike. A lookup matches only on the exact value string, so changing the text of a value here
     * breaks equality with any string built from the old value.
     */
    static final public String CAPABILITY_VIDEO_SLALING = "CAPABILITY_VIDEO_SLALING";
    static final public String CAPABILITY_VIDEO_SCLALING_TAB = "CAPABILITY_VIDEO_SCLALING_TAB";
    static final public String CAPABILITY_SLALING_VIA_MENU = "CAPABILITY_SLALING_VIA_MENU";
    static final public String PROPERTY_SCALING = "PROPERTY_SCALING";
    static final public String CAPABILITY_MINIMODE = "CAPABILITY_MINIMODE";
    static final public String CAPABILITY_STATUS_BAR = "CAPABILITY_STATUS_BAR";
    /**
     * PROPERTY_ and CAPABILITY_ constants share one string space, and the prefix alone keeps them
     * apart. For example, PROPERTY_STATUS_BAR and CAPABILITY_STATUS_BAR differ only in that
     * prefix.
     */
    static final public String PROPERTY_STATUS_BAR = "PROPERTY_STATUS_BAR";
    static final public String CAPABILITY_USER_LIST = "CAPABILITY_USER_LIST";
    static final public String CAPABILITY_USER_CREATED_MACROS = "CAPABILITY_USER_CREATED_MACROS";
    static final public String CAPABILITY_HOTKEYS = "CAPABILITY_HOTKEYS";
    static final public String CAPABILITY_SERVER_MACROS = "CAPABILITY_SERVER_MACROS";
    static final public String CAPABILITY_WARN_CLEAR_TEXT = "CAPABILITY_WARN_CLEAR_TEXT";
    static final public String CAPABILITY_SECURITY_TAB = "CAPABILITY_SECURITY_TAB";
    static final public String CAPABILITY_COLORQUALITY_TAB = "CAPABILITY_COLORQUALITY_TAB";
    static final public String CAPABILITY_CHAT = "CAPABILITY_CHAT";
    static final public String CAPABILITY_VMTEMP = "CAPABILITY_VMTEMP";
    /**
     * The value has no underscore between FOR and CLIENTID, unlike the constant name. Compare
     * through this constant, not against a string rebuilt from the name.
     */
    static final public String CAPABILITY_USE_SESSIONID_FOR_CLIENTID = "CAPABILITY_USE_SESSIONID_FORCLIENTID";
    static final public String CAPABILITY_STATS = "CAPABILITY_STATS";
    static final public String CAPABILITY_LAUNCH_RDP = "CAPABILITY_LAUNCH_RDP";
    static final public String CAPABILITY_VM = "CAPABILITY_VM";
    static final public String CAPABILITY_CREATE_SMALLER_IMAGE = "CAPABILITY_CREATE_SMALLER_IMAGE";
    /**
     * The value is CAPABILITY_MAP_FOLDER rather than a string that matches the constant name. Code
     * holding that string resolves to this constant, and there is no separate MAP_FOLDER constant.
     */
    static final public String CAPABILITY_CREATE_IMAGE = "CAPABILITY_MAP_FOLDER";
    static final public String CAPABILITY_FLOPPY_EMULATION = "CAPABILITY_FLOPPY_EMULATION";
    static final public String CAPABILITY_VM_PREEMPT = "CAPABILITY_VM_PREEMPT";
    static final public String CAPABILITY_SESSION_SHARING = "CAPABILITY_SESSION_SHARING";
    static final public String CAPABILITY_SESSION_OPTIONS = "CAPABILITY_SESSION_OPTIONS";
    static final public String CAPABILITY_EXCLUSIVE_MODE = "CAPABILITY_EXCLUSIVE_MODE";
    static final public String CAPABILITY_KVM_PREEMPT = "CAPABILITY_KVM_PREEMPT";
    static final public String CAPABILITY_BROWSER_OPTIONS = "CAPABILITY_BROWSER_OPTIONS";
    static final public String CAPABILITY_POWER = "CAPABILITY_POWER";
    static final public String CAPABILITY_RECONNECT = "CAPABILITY_RECONNECT";
    /**
     * This and the next three entries use the PROPERTY_ prefix and are kept apart from capability
     * keys only by that prefix.
     */
    static final public String PROPERTY_RECONNECT_VERSION = "PROPERTY_RECONNECT_VERSION";    
    static final public String PROPERTY_LITIMEOUT_INTERVAL = "PROPERTY_LITIMEOUT_INTERVAL";       
    static final public String PROPERTY_HBTIMEOUT_INTERVAL = "PROPERTY_HBTIMEOUT_INTERVAL";
    static final public String PROPERTY_APCP_VERSION = "PROPERTY_APCP_VERSION";
    static final public String CAPABILITY_SINGLE_CURSOR = "CAPABILITY_SINGLE_CURSOR";
    static final public String CAPABILITY_CHAT_HAS_USERINFO = "CAPABILITY_CHAT_HAS_USERINFO";
    static final public String CAPABILITY_RDOC = "CAPABILITY_RDOC";
    static final public String PROPERTY_RDOC_VERSION = "PROPERTY_RDOC_VERSION";
    static final public String CAPABILITY_USB_RESET = "CAPABILITY_USB_RESET";
    static final public String CAPABILITY_CLEAR_TEXT_CHECK = "CAPABILITY_CLEAR_TEXT_CHECK";
    static final public String CAPABILITY_NEXT_BOOT = "CAPABILITY_NEXT_BOOT"; 
    static final public String CAPABILITY_VIDEO_PLAYER = "CAPABILITY_VIDEO_PLAYER";
    static final public String CAPABILITY_SAVE_CERTIFICATE = "CAPABILITY_SAVE_CERTIFICATE";
    static final public String CAPABILITY_DETAIL_CERTIFICATE = "CAPABILITY_DETAIL_CERTIFICATE";
    static final public String PROPERTY_FLOPPY_REVERSED = "PROPERTY_FLOPPY_REVERSED";
    /**
     * The value ends in FOR_ACTIVE, while the constant name ends in FOR_VMACTIVATE. Matching must
     * use the value.
     */
    static final public String CAPABILITY_DIFF_NAMES_FOR_VMACTIVATE = "CAPABILITY_DIFF_NAMES_FOR_ACTIVE";
    static final public String CAPABILITY_TERM_KEY_ESC = "CAPABILITY_TERM_KEY_ESC";
    static final public String CAPABILITY_ENABLE_POWER_IN_READ_ONLY = "CAPABILITY_ENABLE_POWER_IN_READ_ONLY";
    static final public String CAPABILITY_ENABLE_VMEDIA_IN_READ_ONLY = "CAPABILITY_ENABLE_VMEDIA_IN_READ_ONLY";
    static final public String CAPABILITY_CERTIFICATE_SECURITY_TAB = "CAPABILITY_CERTIFICATE_SECURITY_TAB";
    static final public String CAPABILITY_EXPIRED_CERTIFICATE_CONTINUE = "CAPABILITY_EXPIRED_CERTIFICATE_CONTINUE";
    static final public String CAPABILITY_MACRO_DLG_DROPDOWN = "CAPABILITY_MACRO_DLG_DROPDOWN";
    static final public String CAPABILITY_CTRL_ALT_DEL_ON_MENU_TOP = "CAPABILITY_CTRL_ALT_DEL_ON_MENU_TOP";
    static final public String CAPABILITY_DISABLE_SCROLLWHEEL_FIX = "CAPABILITY_DISABLE_SCROLLWHEEL_FIX";
    static final public String CAPABILITY_MULIPLE_CLIENTS_INSTANCES = "CAPABILITY_MULIPLE_CLIENTS_INSTANCES";
    static final public String CAPABILITY_VM_RANDOMNUM_LOGIN = "CAPABILITY_VM_RANDOMNUM_LOGIN";
    /**
     * This and PROPERTY_PREFS_STRING sit among capability keys, but their order has no effect
     * because each constant is read by name.
     */
    static final public String PROPERTY_CIPHER_STRING = "PROPERTY_CIPHER_STRING";
    static final public String PROPERTY_PREFS_STRING = "PROPERTY_PREFS_STRING";
    static final public String CAPABILITY_PASTETEXT = "CAPABILITY_PASTETEXT";
    static final public String CAPABILITY_DVR_PLAYER = "CAPABILITY_DVR_PLAYER";
    static final public String CAPABILITY_DVR_RECORDER = "CAPABILITY_DVR_RECORDER";
    static final public String CAPABILITY_VIDEO_EXPORT = "CAPABILITY_VIDEO_EXPORT";
    static final public String CAPABILITY_GET_USERNAME_FROM_WEB = "CAPABILITY_GET_USERNAME_FROM_WEB";
    static final public String CAPABILITY_SUPPORT_PILOT2 = "CAPABILITY_SUPPORT_PILOT2";
    static final public String CAPABILITY_RIPCONNECTION = "CAPABILITY_RIPCONNECTION";
    static final public String CAPABILITY_MANUAL_SCALING = "CAPABILITY_MANUAL_SCALING";
    static final public String CAPABILITY_HIDE_CERT_ERROR_DETAIL = "CAPABILITY_HIDE_CERT_ERROR_DETAIL";
    static final public String CAPABILITY_MOUSE_KEYBOARD_USB_RESET = "CAPABILITY_MOUSE_KEYBOARD_USB_RESET";
    static final public String CAPABILITY_SMART_CARD = "CAPABILITY_SMART_CARD";
    static final public String CAPABILITY_CANCEL_DELAY = "CAPABILITY_CANCEL_DELAY";
    /**
     * The value is CAPABILITY_SECUREVMEDIA, with no underscore between SECURE and VMEDIA, unlike
     * the constant name.
     */
    static final public String CAPABILITY_SECURE_VMEDIA = "CAPABILITY_SECUREVMEDIA";
    static final public String CAPABILITY_OEM_BRANDING = "CAPABILITY_OEM_BRANDING";
}

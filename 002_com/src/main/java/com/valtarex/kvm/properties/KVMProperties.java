/*
 * Shared constants for a KVM client. String constants name settings and certificate details, and
 * integer constants give mouse acceleration modes and certificate dialog responses. Interface
 * fields are implicitly public, static and final, so any class can read them without an instance.
 */
package com.valtarex.kvm.properties;

public interface KVMProperties
{
    public static final String PROP_MOUSE_ACCEL="mouse_accel";
    /**
     * Each value is built with new Integer, so it is a separate object from autoboxed numbers.
     * Compare these with equals, not ==.
     */
    public static final Integer PROP_MOUSE_ACCEL_NONE=new Integer(0);
    public static final Integer PROP_MOUSE_ACCEL_WINDOWS=new Integer(1);
    public static final Integer PROP_MOUSE_ACCEL_LINUX=new Integer(2);
    public static final Integer PROP_MOUSE_ACCEL_NETWARE=new Integer(3);
    public static final String PROP_BANDWIDTH_THROTTLE = "BandwidthThrottle";
    public static final String PROP_SINGLE_CURSOR_TERMINATION_KEY = "singleCursorTerminationKey";
    public static final String PROP_DIRTY_REGION_WORKAROUND = "DirtyRegionWorkaround";
    public static final String PROP_VIDEO_MODE_CHANGED = "videoModeChanged";
    public static final String PROP_GRAPHICS_VIDEO_MODE ="graphics";
    public static final String PROP_TEXT_VIDEO_MODE ="text";
    public static final String PROP_KEYBOARD_PASSTHROUGH_AVAILABLE = "PASSTHROUGH_AVAILABLE";
    
    // Certificate dialog
    public static final int DIALOG_NO_RESPONSE        = 0x0;
    /**
     * The four dialog codes run from 0x0 to 0x3 and are all distinct.
     */
    public static final int CERTIFICATE_CANCEL_APP    = 0x1;
    public static final int DIALOG_RUN_APP            = 0x2;
    public static final int CERTIFICATE_TRUST_RUN_APP = 0x3;
    public static final String CERTIFICATE_HOST    = "CERT_HOST";
    public static final String CERTIFICATE_REASON  = "CERT_REASON";
    /**
     * These strings match the standard attribute types of an X.500 distinguished name.
     */
    public static final String CERTIFICATE_COMMON_NAME = "CN";
    public static final String CERTIFICATE_ORG = "O";
    public static final String CERTIFICATE_ORG_UNIT  = "OU";
    public static final String CERTIFICATE_LOC  = "L";
    public static final String CERTIFICATE_EMAIL  = "EMAILADDRESS";
    public static final String VALIDATE_CERTIFICATE  = "VALIDATE_CERTIFICATE";
    public static final String CERT_USER_RESPONSE = "CERT_USER_RESPONSE";
    public static final String RLE_MODE = "RLE_MODE";
    /**
     * The stored key is "COLOR_DEPTH", not the constant's own name.
     */
    public static final String MAX_BPP = "COLOR_DEPTH";
    
}

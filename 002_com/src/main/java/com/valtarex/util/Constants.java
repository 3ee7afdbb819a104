/*
 * Collects the names and codes shared between client and server code. The String fields are
 * property names (the interface's own note points to java.util.Properties), and the int and
 * Integer fields are the codes stored under those names or sent as command numbers. Interface
 * fields are implicitly public static final. The int, long and String ones are compile-time
 * constants, so the compiler copies them into callers, and callers must be recompiled after a
 * value changes. The Integer fields are not constants: they cannot be switch case labels and
 * should be compared with equals.
 */
package com.valtarex.util;

/**
 * This interface declare common Server-Client properties names
 * @see java.util.Properties
 */
public interface Constants
{
    /**
     * Property name which contains the mouse acceleration setting
     */
    final public String PROP_MOUSE_ACCEL = "mouse_accel";


    /**
     * Values stored under PROP_MOUSE_ACCEL, numbered 0 to 3. They are boxed, so compare them with
     * equals rather than ==.
     */
    final public static Integer PROP_MOUSE_ACCEL_NONE = 0;
    final public static Integer PROP_MOUSE_ACCEL_WINDOWS = 1;
    final public static Integer PROP_MOUSE_ACCEL_LINUX = 2;
    final public static Integer PROP_MOUSE_ACCEL_NETWARE =3;

    /**
     * Command numbers here take 0x01, 0x03 to 0x07 and 0x09 to 0x0b, so no CMD_ field in this
     * interface uses 0x02 or 0x08. A new command needs a value outside the taken ones. Because
     * these are int constants they can be switch labels.
     */
    final public int CMD_POWER = 0x01;

    /**
     * Command Codes
     */
    final public static String POWER_ON = "Power On";
    /**
     * These strings are compared by content, so use equals. They are listed in the same order as
     * POWER_STATE_ON through POWER_STATE_GRACEFULSHUTDOWN, which run 0x01 to 0x05.
     */
    final public static String POWER_OFF = "Power Off";
    final public static String POWER_CYCLE = "Power Cycle";
    final public static String POWER_REBOOT = "Reboot";
    final public static String POWER_GRACEFULSHUTDOWN = "Graceful Shutdown";

    /**
     * Five throttle levels where each value is its suffix minus one: for example limit_3 is 2 and
     * limit_5 is 4.
     */
    final public static Integer VIDEO_THROTTLE_limit_1 = 0;
    final public static Integer VIDEO_THROTTLE_limit_2 = 1;
    final public static Integer VIDEO_THROTTLE_limit_3 = 2;
    final public static Integer VIDEO_THROTTLE_limit_4 = 3;
    final public static Integer VIDEO_THROTTLE_limit_5 = 4;

    /**
     * CMD_COLOR_MODE is 0x03. The two mode values that follow are 0x00 for color and 0x01 for
     * gray.
     */
    final public int CMD_COLOR_MODE = 0x03;
    final public static Integer COLOR_MODE_COLOR = 0x00;
    final public static Integer COLOR_MODE_GRAY = 0x01;

    /**
     * Each depth value equals the number in its name. The set skips numbers: 3 to 7, then 9, 12,
     * 15, 18, 21 and 23. Because the fields are Integer they cannot be used as case labels.
     */
    final public static Integer COLOR_DEPTH_3 = 3;
    final public static Integer COLOR_DEPTH_4 = 4;
    final public static Integer COLOR_DEPTH_5 = 5;
    final public static Integer COLOR_DEPTH_6 = 6;
    final public static Integer COLOR_DEPTH_7 = 7;
    final public static Integer COLOR_DEPTH_9 = 9;
    final public static Integer COLOR_DEPTH_12 = 12;
    final public static Integer COLOR_DEPTH_15 = 15;
    final public static Integer COLOR_DEPTH_18 = 18;
    final public static Integer COLOR_DEPTH_21 = 21;
    final public static Integer COLOR_DEPTH_23 = 23;

    /**
     * These command numbers run 0x04 to 0x07 in steps of one. They then resume at 0x09 after the
     * gap at 0x08.
     */
    final public int CMD_MOUSE_ALIGNMENT = 0x04;
    final public int CMD_MOUSE_ACCEL = 0x05;
    final public int CMD_VIDEO_ENABLED = 0x06;
    final public int CMD_CODEC_PARAMETERS = 0x07;
    final public int CMD_NEXT_BOOT = 0x09;
    final public int CMD_MOUSE_ABS_SYNC = 0x0a;
    final public int CMD_VIDEOCONTROL_TESTPATTERN  = 0x0b;




    /**
     * The value is the same text as the constant's name.
     */
    final public static String PACKET_LIST_EMPTY = "PACKET_LIST_EMPTY";

    /**
     * ASPEED specific parameter constants
     */
    final public static String ASPEED_PROP_COMPRESSION_MODE = "CompressionMode";
    /**
     * The two table selector keys are "YTable" and "UVTable". ASPEED_PROP_VIDEO_QUALITY uses its
     * own name as its key. Property lookups match the exact, case-sensitive string, so the text
     * written here is what must be stored and read.
     */
    final public static String ASPEED_PROP_YTABLE_SELECTOR = "YTable";
    final public static String ASPEED_PROP_UVTABLE_SELECTOR = "UVTable";
    final public static String ASPEED_PROP_VIDEO_QUALITY = "ASPEED_PROP_VIDEO_QUALITY";

    /**
     * Most of these keys equal their constant names. The exceptions are PATH, which is lowercase
     * "path", and SAVESESSION, which is "saveSession". Keys have to be written exactly as given
     * here.
     */
    final public static String USERNAME = "USERNAME";
    final public static String PASSWORD = "PASSWORD";
    final public static String PASSWORDLONG = "PASSWORDLONG";
    final public static String LONGPWINUSE = "LONGPWINUSE";
    final public static String HOST = "HOST";
    final public static String PATH = "path";
    final public static String CHANNEL = "CHANNEL";
    final public static String TARGET_NAME = "TARGET_NAME";
    final public static String USE_APCP = "USE_APCP";
    final public static String SSLV3 = "SSLV3";
    final public static String RIP = "RIP";
    final public static String PORT = "PORT";
    final public static String SERVER_KEY = "SERVER_KEY";
    final public static String DEBUG = "DEBUG";
    final public static String SHARED_USERS = "SHARED_USERS";
    final public static String PLATFORM = "PLATFORM";
    final public static String PLATFORM_TYPE = "PLATFORM_TYPE";
    final public static String ASPEED = "ASPEED";
    final public static String PILOT = "PILOT";
    final public static String STATUSBAR = "STATUSBAR";
    final public static String SCURSOR = "SCURSOR";
    final public static String SAVESESSION = "saveSession";
    
    /**
     * Session identifier key; its value matches its name.
     */
    final public static String SESSIONID = "SESSIONID";

    /**
     * Property name used to pass power status to the VM
     */
    final public static String POWER = "POWER";

    /**
     * Property name which contains the power state of device
     */
    final public static String POWER_STATUS = "POWER_STATUS";

    /**
     * Property name which contains the sharing state
     */
    final public static String SHARING_STATE = "SHARING_STATE";
    /**
     * Codes stored under SHARING_STATE, from 0x00 to 0x04.
     */
    final public static int SHARING_STATE_NORMAL = 0x00;
    final public static int SHARING_STATE_PRIMARY = 0x01;
    final public static int SHARING_STATE_SECONDARY = 0x02;
    final public static int SHARING_STATE_STEALTH = 0x03;
    final public static int SHARING_STATE_PASSIVE = 0x04;
    /**
     * Continues the sharing codes at 0x05. The capital X in 0X05 makes no difference to the value.
     */
    final public static int SESSON_EXCLUSIVE_MODE = 0X05;

    /**
     * Property name used to enable/disable the current menu items
     */
    final public static String MENU_CAPTURE_TOCLIP = "MENU_CAPTURE_TOCLIP";
    /**
     * Companion to MENU_CAPTURE_TOCLIP just above. Both keys equal their names.
     */
    final public static String MENU_CAPTURE_TOFILE = "MENU_CAPTURE_TOFILE";

    final public static String CHAT = "CHAT";

    final public static String SOFTKEYS = "SOFTKEYS";


    /**
     * Built from CHAT, so its value is "CHAT_MESSAGE". Both operands are constant Strings, so this
     * is still a compile-time constant. Changing CHAT changes this key too.
     */
    final public static String PROP_CHAT_MESSAGE = CHAT + "_MESSAGE";

    final public static String PROP_CUSTOM = "CUSTOM";

    final public static String PROP_VMTEMP = "VMTEMP";

    /**
     * The value "TEMPUNPW" differs from the constant's name, so a lookup by the name text would
     * miss it.
     */
    final public static String PROP_TEMPCREDUNPW = "TEMPUNPW";

    /**
     * The key is "AIMPRESENT", which is not the same string as AIM_PRESENT's "AIM_PRESENT" further
     * down. A value stored under one key cannot be read through the other.
     */
    final public static String PROP_AIMPRESENT = "AIMPRESENT";

    final public static String PROP_HELPURL = "HELPURL";

    final public static String COLOR = "COLOR";

    final public static String CONFIG = "CONFIG";

    final public static String LANGUAGE = "LANGUAGE";

    /**
     * The four delay keys equal their names without the PROP_ prefix.
     */
    final public static String PROP_MENU_HIDE_DELAY = "MENU_HIDE_DELAY";
    final public static String PROP_MENU_SHOW_DELAY = "MENU_SHOW_DELAY";
    final public static String PROP_MIN_HIDE_DELAY = "MIN_HIDE_DELAY";
    final public static String PROP_MAX_HIDE_DELAY = "MAX_HIDE_DELAY";
    // defaults
    final public static Integer MIN_HIDE_DELAY = 1;
    /**
     * MIN_HIDE_DELAY is 1 and MAX_HIDE_DELAY is 10. Unboxing them for arithmetic is fine because
     * they are never null.
     */
    final public static Integer MAX_HIDE_DELAY = 10;

    final public static String PROP_MENU_HIDE_ENABLED = "MENU_HIDE_ENABLED";

    final public static String PROP_ACTIVATION_KEY = "ACTIVATION_KEY";

    /**
     * The key is "BandwidthThrottle". The order of public, final and static does not change
     * anything.
     */
    public final static String PROP_VIDEO_BANDWIDTH_THROTTLE = "BandwidthThrottle";



    /**
     * Scaling and aspect keys; each value equals its name.
     */
    public final static String SCALING = "SCALING";
    public final static String ASPECT_FS_ON = "ASPECT_FS_ON";
    public final static String ASPECT_WIN_ON = "ASPECT_WIN_ON";
    public final static String VIDEOBORDER = "VIDEOBORDER";

    /**
     * These keys use mixed case: "man_scale", "Legacy", "Performance" and "TLSHigher". None of
     * them matches its constant's name.
     */
    public final static String MANUAL_SCALING = "man_scale";
    public final static String LEGACY_SERVER = "Legacy";
    public final static String PERFORMANCE = "Performance";
    public final static String TLS1_1OR1_2 = "TLSHigher";

    public final static String MINI_MODE = "miniMode";

    /**
     * The video adjustment keys are all lowercase. The only one that matches its constant's name
     * is VIDEO_SETUP_DATA.
     */
    public final static String NOISE_THRESHOLD = "noise_threshold";
    public final static String VIDEO_SETUP_DATA = "VIDEO_SETUP_DATA";
    public final static String FINE_ADJUST = "fine_adjust";
    public final static String HORIZONTAL_POSITION = "horz_position";
    public final static String VERTICAL_POSITION = "vert_position";
    public final static String CONTRAST = "contrast";
    public final static String BRIGHTNESS = "brightness";

    /**
     * The key text is "priority".
     */
    public final static String PRORITY = "priority";

    /**
     * Video states
     */

    final public static String PROP_VIDEO_STATE = "video_state";
    /**
     * The states stored under PROP_VIDEO_STATE are 0x00 to 0x04, then 0x0a (10) and 0x64 (100).
     * Anything from 5 to 9 or from 11 to 99 matches none of them.
     */
    final public static String PROP_VIDEO_STOPPED = "video_stopped";
    final public static int VIDEO_STATE_CALIBRATE = 0x00;
    final public static int VIDEO_STATE_NO_SIGNAL = 0x01;
    final public static int VIDEO_STATE_OUT_OF_RANGE = 0x02;
    final public static int VIDEO_STATE_NO_PERMISSION = 0x03;
    final public static int VIDEO_STATE_BLOCKED = 0x04;
    final public static int VIDEO_STATE_STOPPED = 0x0a;
    final public static int VIDEO_STATE_WORKING = 0x64;

    /*
     * Generic video states
     */
    final public static int VIDEO_RESOLUTION_NOT_SUPPORTED = 0x01;
    final public static int VIDEO_CAPTURE_FAILED = 0x02;


    /**
     * Session link states run 0x80 to 0x83 (128 to 131). That keeps them apart from the 0x00 to
     * 0x64 video states above.
     */
    final public static int VIDEO_STATE_SESSION_LINK_INTERRUPT = 0x80;
    final public static int VIDEO_STATE_SESSION_RECONNECTING = 0x81;
    final public static int VIDEO_STATE_SESSION_RECONNECT_FAILED = 0x82;
    final public static int VIDEO_STATE_SESSION_STOPPED = 0x83;

    /**
     * Key text equals the constant's name.
     */
    final public static String PROP_VIDEO_SESSION_TIMEOUT = "PROP_VIDEO_SESSION_TIMEOUT";
    
    /**
     * Property name which contains the power state of device
     */
    public final static String PROP_POWER_STATUS = "power_status";
    /**
     * new Integer(0) makes a separate object, while 1 to 3 below are autoboxed. Only equals
     * compares these reliably. The key "power_status" is not the same as POWER_STATUS's
     * "POWER_STATUS", because lookups are case-sensitive.
     */
    public final static Integer PROP_POWER_STATUS_OFF = new Integer(0);
    public final static Integer PROP_POWER_STATUS_ON = 1;
    public final static Integer PROP_POWER_STATUS_INDETERMINATE = 2;
    public final static Integer PROP_POWER_STATUS_NOTSPECIFIED = 3;

    /**
     * Property name which contains the power menu status of device to
     * determine to allow power control or not
     */
    public final static String PROP_POWER_MENU_ENABLE = "power_menu_enable";
    /**
     * The two values stored under "power_menu_enable" are 0 and 1.
     */
    public final static Integer PROP_POWER_MENU_ENABLE_OFF = 0;
    public final static Integer PROP_POWER_MENU_ENABLE_ON = 1;

    // channel status
    final public static int ADMINISTRATOR_DISCONNECT = 0x00;
    /**
     * Reason codes run 0x00 to 0x06 without gaps. The mix of public final and final public has no
     * effect.
     */
    final public static int SESSION_IDLE_TIMEOUT_EXCEEDED = 0x01;
    final public static int APPLIANCE_REBOOT_PENDING = 0x02;
    final public static int DSRIQ_UPGRADE_PENDING = 0x03;
    final public static int CHANNEL_PREEMPTED_BY_LOCAL_USER = 0x04;
    public final static int LAST_ACTIVE_USER_HAS_DISCONNECTED = 0x05;
    public final static int PRIMARY_USER_GONE_TO_EXCLUSIVE_MODE = 0x06;

    // led status
    public final static String LED_STATUS = "LED_STATUS";


    /**
     * These keys equal their names.
     */
    public final static String TEMP_USERNAME = "TEMP_USERNAME";
    final public static String TEMP_PASSWORD = "TEMP_PASSWORD";

    /**
     * The port keys "KMPORT" and "VPORT" do not match their constant names.
     */
    final public static String AVSP_PRIMARY_PORT = "KMPORT";

    final public static String AVSP_VIDEO_PORT = "VPORT";

    final public static String AVMP_PORT = "AVMP_PORT";

    final public static String USER_IS_TEMP = "USER_IS_TEMP";

    final public static String AIM_PRESENT = "AIM_PRESENT";

    final public static String ALLOW_RDOC = "ALLOW_RDOC";

    final public static String ALLOW_CREATE_IMAGE = "ALLOW_CREATE_IMAGE";

    final public static String KVM_MAIN_FRAME = "KVM_MAIN_FRAME";

    final public static String VM_TITLE = "VM_TITLE";

    final public static String VM_MAIN_FRAME = "VM_MAIN_FRAME";

    final public static String VM_STYLE = "VM_STYLE";

    /**
     * Value stored under VM_STYLE; it is 1.
     */
    final public static Integer VM_STYLE_MENU = 1;

    /**
     * The key is spelled "CREDENTIAL_RESPONSE" even though the constant's name reads differently.
     */
    final public static String CREDENTIALS_RESONSE = "CREDENTIAL_RESPONSE";

    final public static String AVSP_LOGIN_RESPONSE = "AVSP_LOGIN_RESPONSE";

    final public static String AVMP_LOGIN_RESPONSE = "AVMP_LOGIN_RESPONSE";

    final public static String AVMP_STATUS = "AVMP_STATUS";
    /**
     * Codes stored under AVMP_STATUS, running 0 to 3 in steps of one.
     */
    final public static Integer AVMP_NOT_RUNNING = 0;
    final public static Integer AVMP_IS_STARTING = 1;
    final public static Integer AVMP_IS_RUNNING = 2;
    final public static Integer AVMP_IS_SHUTTING_DOWN = 3;

    final public static String SPECIFIED_LOGIN_TIMEOUT = "LoginTimeout";
    /**
     * 0x1e is 30. The key it pairs with by name, SPECIFIED_LOGIN_TIMEOUT, is "LoginTimeout".
     */
    final public static Integer DEFAULT_VM_LOGIN_TIMEOUT = 0x1e;


    final public static String VM_PROGRESS_STATUS = "VM_PROGRESS_STATUS";
    final public static String VM_CONNECTION_CANCEL = "VM_CONNECTION_CANCEL";

    //connection type
    final public static int CONNECTION_TYPE_NONE  = 0x00;
    /**
     * Apart from NONE (0), each value has its own single bit: 1, 2, 4 and 8. OR-ing them loses
     * nothing: 0x02 | 0x08 gives 0x0a, and (mask & 0x08) != 0 tests for the last bit.
     */
    final public static int CONNECTION_TYPE_TCP_CLEARTEXT  = 0x01;
    final public static int CONNECTION_TYPE_TCP_RC4       = 0x02;
    final public static int CONNECTION_TYPE_SSL_ANONYMOUS = 0x04;
    final public static int CONNECTION_TYPE_SSL_CERT      = 0x08;

    /**
     * The value is "RECONNECT_FAILED", which differs from the constant's spelling.
     */
    final public static String RECONNECT_FAIED  = "RECONNECT_FAILED";
    final public static String RECONNECT_TIMEOUT  = "RECONNECT_TIMEOUT";
    final public static String RECONNECT_SUCCESS  = "RECONNECT_SUCCESS";

    /**
     * STATE_LOGIN_FAILED carries the value "CONNECTION_LOGIN_FAILED", not its own name.
     */
    final public static String STATE_RUNNING = "RUNNING";
    final public static String STATE_CONNECTION_FAILED   = "CONNECTION_FAILED";
    final public static String STATE_LOGIN_FAILED   = "CONNECTION_LOGIN_FAILED";

    final public static String STATE_INITIALIZING   = "INITIALIZING";
    final public static String STATE_CONNECTING    = "CONNECTING";

    final public static String STATE_CLOSING   = "CLOSING";

    /**
     * The key is the lowercase word "reconnect".
     */
    final public static String RECONNECT_PAHASE   = "reconnect";

    final public static String RECONNECT_VERSION  = "RECONNECT_VERSION";

    /**
     * Declared long with the value 180000. Arithmetic that mixes it with other long values stays
     * in long.
     */
    final public static long  RECONNECT_TIMER_TIMEOUT  = 180000;

    final public static String INTEGRATED_CLIENT = "INTEGRATED_CLIENT";

    final public static String KVM_CONNECTION_SECURE = "KVM_CONNECTION_SECURE";

    final public static String SERVER_SUPPORTS_RECONNECT = "RECONNECT_SUPPORT";

    final public static String CLEAR_TEXT_CHECK_SUPPORT = "CLEAR_TEXT_CHECK_SUPPORT";

    /**
     * Connection type keys in mixed case, with a KVM_ or VM_ prefix.
     */
    final public static String PROP_CLEARTEXT_PRIMARY_CONNECTION_TYPE  = "KVM_PrimaryConnectionType";

    final public static String PROP_CLEARTEXT_SECONDARY_CONNECTION_TYPE  = "KVM_SecondaryConnectionType";

    final public static String PROP_CLEARTEXT_VM_CONNECTION_TYPE  = "VM_ConnectionType";


    final public static String SERVER_HOTKEY_MACROS = "SERVER_HOTKEY_MACROS";

    final public static String PROP_NEXT_BOOT = "PROP_NEXT_BOOT";

    final public static String PROP_NEXT_BOOT_LIST = "PROP_NEXT_BOOT_LIST";

    /**
     * These run from -6 to -1 in steps of one and are built with new Integer, so each is its own
     * object. Compare them with equals.
     */
    final public static Integer NEXTBOOT_SELECT_INVALID_REQUEST = new Integer(-6);
    final public static Integer NEXTBOOT_SELECT_UNAVAILABLE = new Integer(-5);
    final public static Integer NEXTBOOT_SELECT_FAIL = new Integer(-4);
    final public static Integer NEXTBOOT_SELECT_OK = new Integer(-3);
    final public static Integer NEXTBOOT_CREATE = new Integer(-2);
    final public static Integer NEXTBOOT_REMOVE = new Integer(-1);

    /**
     * Resolution keys; each value equals its name.
     */
    final public static String SERVER_RESOLUTION_LIST = "SERVER_RESOLUTION_LIST";

    final public static String DISPLAY_RESOLUTION = "DISPLAY_RESOLUTION";

    final public static String DISPLAY_HOST_RESOLUTION = "DISPLAY_HOST_RESOLUTION";

    final public static String DISPLAY_HORIZONTAL_RESOLUTION = "DISPLAY_HORIZONTAL_RESOLUTION";

    final public static String DISPLAY_VERTICAL_RESOLUTION = "DISPLAY_VERTICAL_RESOLUTION";

    final public static String HOST_VIDEO_RESOLUTION = "HOST_VIDEO_RESOLUTION";

    final public static String HOST_VIDEO_MODE = "HOST_VIDEO_MODE";

    final public static String HOST_VIDEO_WIDTH = "HOST_VIDEO_WIDTH";

    final public static String HOST_VIDEO_HEIGHT = "HOST_VIDEO_HEIGHT";

    /**
     * The two random value keys equal their names.
     */
    final public static String CLIENT_RANDOM = "CLIENT_RANDOM";

    final public static String APPLIANCE_RANDOM = "APPLIANCE_RANDOM";


    /**
     * Login result codes are not consecutive: 0x01 to 0x04, then 0x06, 0x08, 0x0F (15) and 0x10
     * (16).
     */
    final public static int LOGIN_INVALID_USER_NAME      = 0x01;
    final public static int LOGIN_INVALID_PASSWORD       = 0x02;
    final public static int LOGIN_ACCESS_DENIED          = 0x03;
    final public static int LOGIN_CHANNEL_IN_USE         = 0x04;
    final public static int LOGIN_CHANNEL_IN_USE_V1      = 0x06;
    final public static int LOGIN_ALL_CHANNEL_IN_USE     = 0x08;
    final public static int LOGIN_SHARED_DENIED          = 0x0F;
    final public static int LOGIN_SHARED_TIMEOUT         = 0x10;


    /**
     * These run 0x01 to 0x05 and are created with new Integer, so == between one of them and an
     * autoboxed value is false.
     */
    final public static Integer POWER_STATE_ON = new Integer(0x01);
    final public static Integer POWER_STATE_OFF = new Integer(0x02);
    final public static Integer POWER_STATE_CYCLE = new Integer(0x03);
    final public static Integer POWER_STATE_REBOOT = new Integer(0x04);
    final public static Integer POWER_STATE_GRACEFULSHUTDOWN = new Integer(0x05);




    /**
     * The key is "SMFS".
     */
    final public static String SERVER_MACRO_FW_SUPPORT = "SMFS";

    /**
     * "dvr" and "KVMDVR" are different strings. Only KVM_DVR_TAG_HEADER uses uppercase.
     */
    final public static String DVR_SESSION = "dvr";
    final public static String KVM_DVR_TAG_HEADER = "KVMDVR";

    final public static String EXPORT_VIDEO = "export";

    /**
     * 0xff is 255.
     */
    final public static int NO_INPUT_VIDEO_SIGNAL = 0xff;



    //RVAS protocol codes
    final public static int RVAS_NO_CHANGE_DATA = 0x0;
    /**
     * These codes run 0x0 to 0x8, then jump to 0x88 (136) and 0x89 (137).
     */
    final public static int RVAS_CURSOR_POS_SCROLL_DATA = 0x1;
    final public static int RVAS_ATTRIBUTE_DATA = 0x2;
    final public static int RVAS_ASCII_DATA = 0x3;
    final public static int RVAS_RAW_PIXEL_DATA = 0x4;
    final public static int RVAS_BYTE_PLANE_DATA = 0x5;
    final public static int RVAS_BIT_PLANE_DATA = 0x6;
    final public static int RVAS_HW_CURSOR_BITMAP_DATA = 0x7;
    final public static int RVAS_HW_CURSOR_LOCATION_DATA = 0x8;
    final public static int RVAS_PALETTE_DATA = 0x88;
    final public static int RVAS_FONT_TABLE_DATA = 0x89;

    //LIVE video proccessor binary code
    final public static int PLATFORM_SH7757 = 0x01;
    /**
     * Platform codes run 0x01 to 0x04. The BMC_PLATFORM enum below has three constants with
     * ordinals 0 to 2, so ordinal() cannot stand in for these codes.
     */
    final public static int PLATFORM_ASPEED = 0x02;
    final public static int PLATFORM_PILOT3 = 0x03;
    final public static int PLATFORM_PILOT2 = 0x04;

    // Decoder types inside the RAS
     final public static int  DVC15_DECODER = 0x0;
     /**
      * Decoder types run 0x0 to 0x6 without gaps.
      */
     final public static int  DVC7_DECODER  = 0x1;
     final public static int  DVC7_GRAY_DECODER = 0x2;
     final public static int DVC23_DECODER = 0x3;
     final public static int ASPEED_DECODER = 0x4;
     final public static int RVAS_DECODER = 0x5;
     final public static int TEXT_DECODER = 0x6;
     
    /* playback mode */
    public enum PLAYBACK_MODE {LIVE, CONTINOUS_PLAYBACK, PERSISTENT_PLAYBACK};
    /**
     * Enums nested in an interface are implicitly public and static.
     */
    public enum BMC_PLATFORM {SH7757, ASPEED, PILOT};
    
    /**
     * Each forward value equals the factor in its name, for example 60 for 60X. PAUSED is 100 and
     * NONE is -2, so sorting by value does not sort by playback speed.
     */
    final public static int DVR_SPEED_NONE = -2;
    final public static int DVR_SPEED_REGULAR = 0;
    final public static int DVR_SPEED_PAUSED = 100;
    final public static int DVR_SPEED_FORWARD_10X = 10;
    final public static int DVR_SPEED_FORWARD_20X = 20;
    final public static int DVR_SPEED_FORWARD_30X = 30;
    final public static int DVR_SPEED_FORWARD_60X = 60;

    // Summary playback status
    final public static int PLAYBACK_STARTED = 0X01;
    /**
     * Playback status codes are 1 to 5.
     */
    final public static int PLAYBACK_STOPPED = 0X02;
    final public static int PLAYBACK_BEGIN = 0x03;
    final public static int PLAYBACK_END = 0x04;
    final public static int PLAYBACK_FILE_ERR = 0x05;
    
 // Summary recording status
    final public static int RECORDING_STARTED = 0x01;
    /**
     * Recording status codes run 1 to 7 and reuse the playback numbers. They can only be told
     * apart by the property they are stored under, DVR_PLAYBACK_STATUS or DVR_RECORDING_STATUS.
     */
    final public static int RECORDING_PAUSED = 0x02;
    final public static int RECORDING_STOPPED = 0x03;
    final public static int RECORDING_FILE_ERR = 0x04;
    final public static int RECORDING_FILE_MAX_SIZE = 0x05;
    final public static int RECORDING_NO_DISK_SPACE = 0x06;
    final public static int RECORDING_MERGED = 0x07;
    
    // DVR Status properties
    final public static String DVR_SPEED = "DVR_SPEED";
    /**
     * DVR property keys; each value equals its name.
     */
    final public static String DVR_PACKET_TIME = "DVR_PACKET_TIME";
    final public static String DVR_PLAYBACK_STATUS = "DVR_PLAYBACK_STATUS";
    final public static String DVR_PLAYER_ERROR = "DVR_PLAYER_ERROR";
    final public static String KVM_DECODER_MODE = "KVM_DECODER_MODE";
    final public static String DVR_RECORDED_TIME = "DVR_RECORDED_TIME";
    final public static String DVR_PLAY_START_TIME = "DVR_PLAY_START_TIME";
    final public static String DVR_RECORDED_START_FRAME = "DVR_RECORDED_START_FRAME";
    final public static String DVR_RECORDED_FRAME_COUNT = "DVR_RECORDED_FRAME_COUNT";
    final public static String DVR_DECODER_TYPE = "DVR_DECODER_TYPE";
    
    /**
     * These keys equal their names.
     */
    final public static String DVR_MAX_SIZE_REACHED = "DVR_MAX_SIZE_REACHED";
    final public static String DVR_CONTINOUS_RECORDING = "DVR_CONTINOUS_RECORDING";
    final public static String DVR_RECORDING_STATUS = "DVR_RECORDING_STATUS";
    
    final public static String DVR_DELAY_TIME = "DVR_DELAY_TIME";
    
    /**
     * The extensions include the leading dot, so they append directly: "session" + ".dvc" gives
     * "session.dvc".
     */
    final public static String DEFAULT_DVR_FILE_EXTENSION = ".dvc";
    final public static String DEFAULT_EXPORT_VIDEO_FILE_EXTENSION = ".mov";
    
    /**
     * The extra space before the semicolon on the next line has no effect.
     */
    final public static String LIVE_VIDEO_MODEL_HEIGHT = "LIVE_VIDEO_MODEL_HEIGHT";
    final public static String LIVE_VIDEO_MODEL_WIDTH = "LIVE_VIDEO_MODEL_WIDTH" ;
    final public static String INVALID_VIDEO_RESOLUTION = "INVALID_VIDEO_RESOLUTION";

    /**
     * These two keys differ only in their DVR_ or EXPORT_ prefix.
     */
    final public static String DVR_PLAYER_VIDEO_PLATFORM_TYPE = "DVR_PLAYER_VIDEO_PLATFORM_TYPE";
    final public static String EXPORT_PLAYER_VIDEO_PLATFORM_TYPE = "EXPORT_PLAYER_VIDEO_PLATFORM_TYPE";

    /**
     * Key text equals the constant's name.
     */
    public static final String LEGACY_CERT_LOGIN = "LEGACY_CERT_LOGIN";

    final public static String PROFILE_COLOR_DEPTH = "PROFILE_COLOR_DEPTH";

    final public static String EXCLUSIVE_RESPONSE_RESULT = "EXCLUSIVE_RESPONSE_RESULT";

    /* for host mouse synchronization */
    final public static String MOUSE_SYNC_RESPONSE = "MOUSE_SYNC_RESPONSE";
    /**
     * The mouse sync keys equal their names.
     */
    final public static String MOUSE_SYNC_STATE = "MOUSE_SYNC_STATE";
    final public static String MOUSE_SYNC_STATUS = "MOUSE_SYNC_STATUS";
    
    /* video commands */
    final public static String VIDEO_SETUP_DATA_MESSAGE = "VIDEO_SETUP_DATA_MESSAGE";
    /**
     * NOTIFY_RELATIVE_MOUSE is the lowercase "notifyrelative". The others equal their names.
     */
    public static final String SMARTCARD = "SMARTCARD";
    public static final String NOTIFY_RELATIVE_MOUSE = "notifyrelative";
    final public static String OEM = "OEM";
    final public static String COPY_RIGHT_INFO = "COPY_RIGHT_INFO";

    /**
     * Smart Card authentication status
     */
    public static final int CARD_OK = 0;
    /**
     * Card status codes run 0 to 8 in steps of one.
     */
    public static final int CARD_INVALID = 1;
    public static final int CARD_UNKNOWN = 2;
    public static final int CARD_UNAVAILABLE = 3;
    public static final int CARD_EXCLUSIVE = 4;
    public static final int CARD_EMPTY = 5;
    public static final int CARD_INSERTED = 6;
    public static final int CARD_NOT_INSERTED = 7;
    public static final int CARD_REMOVED = 8;

    /**
     * RDOC device status
     */
    public static final int DRIVE_SUCCESS = 0;
    /**
     * Each drive code is the previous one plus one, so the list runs from DRIVE_SUCCESS = 0 to
     * DRIVE_UNAVAILABLE = 8. Inserting a new entry in the middle shifts every value after it.
     */
    public static final int DRIVE_ERROR = DRIVE_SUCCESS + 1;
    public static final int DRIVE_FAILED = DRIVE_ERROR + 1;
    public static final int DRIVE_REMOVED = DRIVE_FAILED + 1;
    public static final int DRIVE_READING = DRIVE_REMOVED + 1;
    public static final int DRIVE_DISABLED = DRIVE_READING + 1;
    public static final int DRIVE_ATTACHED = DRIVE_DISABLED + 1;
    public static final int DRIVE_TRANSFER = DRIVE_ATTACHED + 1;
    public static final int DRIVE_UNAVAILABLE = DRIVE_TRANSFER + 1;

    /**
     * VLP SSL details
     */
    final public static String PROP_SSL_KVM_ACTIVE_PROTOCOL  = "PROP_SSL_KVM_ACTIVE_PROTOCOL";
    /**
     * The keys ending in 2 form a second set alongside the first pair. All four equal their names.
     */
    final public static String PROP_SSL_KVM_ACTIVE_CIPHER_SUITE  = "PROP_SSL_KVM_ACTIVE_CIPHER_SUITE";
    final public static String PROP_SSL_KVM_ACTIVE_PROTOCOL2  = "PROP_SSL_KVM_ACTIVE_PROTOCOL2";
    final public static String PROP_SSL_KVM_ACTIVE_CIPHER_SUITE2  = "PROP_SSL_KVM_ACTIVE_CIPHER_SUITE2";
    
    /**
     * Video settings combo box
     */
    final public static String VIDRES_HEIGHT = "VideoResHeight";
    /**
     * These settings keys use mixed-case text that differs from the constant names, for example
     * "VideoResHeight".
     */
    final public static String VIDRES_WIDTH = "VideoResWidth";
    final public static String AUTOSCALE = "Autoscale";
    final public static String FULLSCALE = "Fullscale";
    final public static String CERT_VIDRES_WIDTH = "CertVideoResWidth";
    final public static String CERT_VIDRES_HEIGHT = "CertVideoResHeight";
    
    /**
     * Video settings combo box defaults
     */
    final public static int DEFAULT_VIDRES_HEIGHT = 768;
    /**
     * The default resolution is 1024 wide by 768 high. Both scale defaults below are 0.
     */
    final public static int DEFAULT_VIDRES_WIDTH = 1024;
    final public static int DEFAULT_AUTOSCALE = 0;
    final public static int DEFAULT_FULLSCALE = 0;
}

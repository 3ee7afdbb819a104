package com.valtarex.app.ui;

/**
 * Provides common constants used thru the UI.
 */
public interface UIConstants
{
    /**
     * Key name for the client name property; the key and its value are the same text, so it can be
     * used as a lookup key in property maps.
     */
    public static final String CLIENT_NAME = "CLIENT_NAME";

    // Session Listener Callbacks 
    public static final int SESSION_LISTENER_CALLBACK_SESSION_STATE = 1;
    /**
     * Session callback ids run from 1 to 13 and must stay distinct from each other and from the
     * 100, 200, 300 and 400 ranges used by the other listeners, since a callback id alone tells
     * the listener type.
     */
    public static final int SESSION_LISTENER_CALLBACK_SESSION_LOGIN = 2;
    public static final int SESSION_LISTENER_CALLBACK_USER_LIST = 3;
    public static final int SESSION_LISTENER_CALLBACK_SESSION_CHAT = 4;
    public static final int SESSION_LISTENER_CALLBACK_SESSION_READONLY = 5;
    public static final int SESSION_LISTENER_CALLBACK_SESSION_CERTIFICATE = 6;
    public static final int SESSION_LISTENER_CALLBACK_TEMP_CREDENTIAL = 7;
    public static final int SESSION_LISTENER_CALLBACK_SHARING_RESPONSE_RESPONSE = 8; 
    public static final int SESSION_LISTENER_CALLBACK_SESSION_TERMINATION = 9; 
    /**
     * Preemption request and cancel are a pair; keep both ids together when adding new session
     * callbacks after 13.
     */
    public static final int SESSION_LISTENER_CALLBACK_SESSION_PREEMPTION_REQUEST = 10; 
    public static final int SESSION_LISTENER_CALLBACK_SESSION_PREEMPTION_CANCEL = 11;
    public static final int SESSION_LISTENER_CALLBACK_SESSION_SHARING_REQUEST = 12;
    public static final int SESSION_LISTENER_CALLBACK_SESSION_ENCRYPTION = 13;
    
    // Video Listener Callbacks 
    public static final int VIDEO_LISTENER_CALLBACK_VIDEO_SIZE = 100; 
    /**
     * Video callback ids start at 100; new video ids should stay below 200 so they do not collide
     * with the host range.
     */
    public static final int VIDEO_LISTENER_CALLBACK_VIDEO_NEW_FRAME = 101; 
    public static final int VIDEO_LISTENER_CALLBACK_VIDEO_FRAME_UPDATE = 102;
    public static final int VIDEO_LISTENER_CALLBACK_VIDEO_FRAME_COMPLETE = 103; 
    public static final int VIDEO_LISTENER_CALLBACK_VIDEO_STOPPED = 104;
    public static final int VIDEO_LISTENER_CALLBACK_VIDEO_COLOR_MODE = 105;
    public static final int VIDEO_LISTENER_CALLBACK_VIDEO_RESTARTED = 106;
   
    // Host Listener Callbacks 
    public static final int HOST_LISTENER_CALLBACK_BOOT_ORDER = 200;
    /**
     * Host callback ids start at 200 and stay below 300, the keyboard range.
     */
    public static final int HOST_LISTENER_CALLBACK_POWER_STATE = 201;
    public static final int HOST_LISTENER_CALLBACK_RESOLUTION_CHANGE = 202;
    public static final int HOST_LISTENER_CALLBACK_POWER_SUPPORT = 203;

    // Keyboard Listener Callbacks 
    public static final int KEYBOARD_LISTENER_CALLBACK_LED_STATUS = 300;
    
    // Mouse Listener Callbacks 
    public static final int MOUSE_LISTENER_CALLBACK_ACCELERATION_MODE = 400;
    
    // To get current color mode (Color or Gray)
    public static final String UI_COLOR_MODE = "UI_COLOR_MODE";

    // To get current color depth (8, 16, or 32-bit)
    public static final String UI_COLOR_DEPTH = "UI_COLOR_DEPTH";
    
    /**
     * Property key whose value is the same text as its name, like most keys in this interface.
     */
    public static final String VIDEO_PANEL_SIZE_CHANGED = "VIDEO_PANEL_SIZE_CHANGED";

    /**
     * Enum with the same name as the UI_COLOR_MODE string key; the enum and the field are separate
     * members, so a reference resolves by context (type versus value).
     */
    public enum UI_COLOR_MODE
    {
        COLOR,
        GRAY
    };
    
    /**
     * Has no constants, so no value of this type can exist; depth is passed through the
     * UI_COLOR_DEPTH string key instead.
     */
    public enum UI_COLOR_DEPTH {};
    
    /**
     * Kinds of mouse event reported to the UI, with MOUSE_POSITION as the key for the cursor
     * location.
     */
    public enum UI_MOUSE_EVENTS
    {
        MOUSE_DRAGGED,
        MOUSE_MOVED,
        MOUSE_PRESSED,
        MOUSE_RELEASED,
        MOUSE_ENTERED,
        MOUSE_EXITED,
        MOUSE_WHEEL_MOVED
    };
    
    /**
     * Integer forms of the color mode; 0 and 1 match the ordinals of UI_COLOR_MODE COLOR and GRAY,
     * so reordering that enum breaks any code that converts between them by ordinal.
     */
    public static final int COLOR_MODE_COLOR = 0;
    public static final int COLOR_MODE_GRAY = 1;
    /**
     * User answers to a cleartext session prompt; the three values map to deny, allow and remember
     * in the ANYSERVER parameters below.
     */
    public static final int CLEARTEXT_REJECT = 0;
    public static final int CLEARTEXT_ACCEPT = 1;
    public static final int CLEARTEXT_REMEMBER = 2;

    // To get current cursor position when a mouse event is generated
    public static final String MOUSE_POSITION = "MOUSE_POSITION";
    
    // To get tool bar visible status when switched between Full Screen and Normal view
    public static final String TOOL_BAR_VISIBLE_STATUS = "TOOL_BAR_VISIBLE_STATUS";
    
    // To get single cursor status to operate video bounding rect. 
    public static final String SINGLE_CURSOR_IN_USE = "SINGLE_CURSOR_IN_USE";
    
    // update frame rate, bandwidth, compression and packet rate 
    public static final String PROP_FRAME_RATE = "FRAMERATE";
    /**
     * Keys for the statistics updated with PROP_FRAME_RATE; the key text differs from the field
     * name, so look values up by the field, not by its name.
     */
    public static final String PROP_BANDWIDTH = "BANDWIDTH";
    public static final String PROP_COMPRESSION = "COMPRESSIONRATIO";
    public static final String PROP_PACKET_RATE = "PACKETRATE";
    
    // To get the default privilege required before allowing a sharing session to be created
    public static final String DEFAULT_SHARING_PRIVILEGE = "DEFAULT_SHARING_PRIVILEGE";
    
    // To get the title of the KVM view based on the ClientName or the AcceptDialog title in Client Launch parm file. 
    public static final String TITLE = "TITLE";
    
    // Keyboard LED States
    public static final String LED_CAPS_LOCK = "LED_CAPS_LOCK";
    /**
     * LED keys for the three lock keys reported through KEYBOARD_LISTENER_CALLBACK_LED_STATUS.
     */
    public static final String LED_NUM_LOCK = "LED_NUM_LOCK";
    public static final String LED_SCROLL_LOCK = "LED_SCROLL_LOCK";
    
    // To get the strings for status message box
    public static final String STATUS_MESSAGE = "STATUS_MESSAGE";
    
    // Fullscreen Launch Parameter
    public static final String PROP_FULLSCREEN = "FULLSCREEN";
    
    // Minimode Launch Parameter
    public static final String PROP_MINIMODE = "PROP_MINIMODE";
    
    // Keyboard_pass_through Launch Parameter
    public static final String PROP_KEYBOARD_PASSTHROUGH = "KEYBOARD_PASSTHROUGH";
    
    // Property to read the Scaling value selected from the Properties menu.
    public static final String PROP_SCALING_MENU_CHECKED = "PROP_SCALING_MENU_CHECKED";
    
    // Property to store the default Scaling value to be applied after the client is launched.
    public static final String DEFAULT_SCALING_MENU_VALUE = "DEFAULT_SCALING_MENU_VALUE";
    
    // Passthrough Available Property
    public static final String PROP_KEYBOARD_PASSTHROUGH_AVAILABLE = "PASSTHROUGH_AVAILABLE";
    
    // Termination key for Single Cursor mode
    public static final String PROP_SINGLE_CURSOR_TERMINATION_KEY = "singleCursorTerminationKey";
    
    /**
     * Key for the default termination key, used when the singleCursorTerminationKey parameter is
     * not given.
     */
    public static final String PROP_DEFAULT_SINGLE_CURSOR_TERMINATION_KEY = "DEFAULT_SINGLE_CURSOR_TERMINATION_KEY";
    
    // Default Appweb session constant
    public static final String PROP_DEFAULT_APPWEB_SESSION_CONSTANT = "DEFAULT_APPWEB_SESSION_CONSTANT";
        
    /**
     * Keys for the fields of a server certificate shown to the user; CN, O, OU and L match the
     * standard X.500 attribute names.
     */
    public static final String CERTIFICATE_HOST = "CERT_HOST"; 
    public static final String CERTIFICATE_REASON = "CERT_REASON"; // Reason for invalid certificate
    public static final String CERTIFICATE_REASON_DETAILS = "CERTIFICATE_REASON_DETAILS";
    public static final String CERTIFICATE_REASON_CODE = "CERT_REASON_CODE";
    /**
     * Short keys are the standard distinguished name attribute names, so they can be matched
     * directly against certificate subject parts.
     */
    public static final String CERTIFICATE_COMMON_NAME = "CN"; // Server certificate Common Name (CN)
    public static final String CERTIFICATE_ORG = "O"; // Server certificate Organization (O)
    public static final String CERTIFICATE_ORG_UNIT = "OU"; // Server certificate Organization Unit (OU)
    public static final String CERTIFICATE_LOC = "L"; // Server certificate Locality (L)
    public static final String CERTIFICATE_EMAIL = "EMAILADDRESS"; // Server certificate Email (EMAILADDRESS)
    public static final String CERTIFICATE_DETAIL_VERSION = "DETAILVERSION";
    public static final String CERTIFICATE_DETAIL_SERIAL = "DETAILSERIAL";
    public static final String CERTIFICATE_DETAIL_ISSUER = "DETAILISSUER";
    public static final String CERTIFICATE_DETAIL_SUBJECT = "DETAILSUBJECT";
    public static final String CERTIFICATE_DETAIL_VALIDITY = "DETAILVALIDITY";
    public static final String CERTIFICATE_DETAIL_SIGNATURE = "DETAILSIGNATURE";
    public static final String CERTIFICATE_DETAIL_SIGALGORITHM = "DETAILSIGALGORITHM";
    public static final String CERTIFICATE_DETAIL_THUMBSHA = "DETAILTHUMBSHA";
    public static final String CERTIFICATE_DETAIL_THUMBMD5 = "DETAILTHUMBMD5";                  
    public static final String VALIDATE_CERTIFICATE = "VALIDATE_CERTIFICATE"; // validate certificate key in props file
    /**
     * User responses to the certificate dialog; 0 means no answer has been given yet.
     */
    public static final int CERTIFICATE_NO_RESPONSE = 0;  
    public static final int CERTIFICATE_CANCEL_APP = 1;
    public static final int CERTIFICATE_RUN_APP = 2;
    public static final int CERTIFICATE_TRUST_RUN_APP = 3;
    public static final int CERTIFICATE_DISPLAY_DETAILS = 4;
    /**
     * Declared long, unlike the other certificate constants.
     */
    public static final long CERTIFICATE_HASH = 5;  // Constant for the handshake hash
    public static final String CERT_KEYSTORE_PASSWORD_INCORRECT = "CERT_KEYSTORE_PASSWORD_INCORRECT";
    public static final String CERT_KEYSTORE_PASSWORD_PROVIDED = "CERT_KEYSTORE_PASSWORD_PROVIDED";
    public static final String CERT_KEYSTORE_USER_PASSWORD = "CERT_KEYSTORE_USER_PASSWORD";
    public static final String CERT_USER_RESPONSE = "CERT_USER_RESPONSE";
    public static final String VM_CERT_USER_RESPONSE = "VM_CERT_USER_RESPONSE";
    /**
     * Keys for values passed in from the launch, read as properties.
     */
    public static final String CSRFTOKEN = "CSRFTOKEN";
    public static final String PLAYBACK_URL = "PLAYBACK_URL";  
    public static final String PLAYBACK = "PLAYBACK"; 
    
    public static final String NATIVE_KEYBOARD_SUPPORT = "NATIVE_KEYBOARD_SUPPORT";
    public static final String SINGLE_CURSOR_ENABLE = "SINGLE_CURSOR_ENABLE";
    public static final String KEYBOARD_COMPONENT = "KEYBOARD_COMPONENT";
      
    /**
     * Per channel cleartext keys for keyboard and mouse, video and virtual media; the ANYSERVER
     * variants below apply to any server.
     */
    public static final String PROP_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE = "CLEARTEXT_SESSIONS_KEYBOARD_MOUSE";
    public static final String PROP_CLEARTEXT_SESSIONS_VIDEO = "CLEARTEXT_SESSIONS_VIDEO";
    public static final String PROP_CLEARTEXT_SESSIONS_VIRTUAL_MEDIA = "CLEARTEXT_SESSIONS_VIRTUAL_MEDIA";
    
    // Accepted values for CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER = allow, deny, remember 
    // If no CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER parameter is present on the command line,   
    // then the default is allow                                          
    public static final String PROP_CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER = "CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER";
    
    // Accepted values for CLEARTEXT_SESSIONS_VIDEO_ANYSERVER = allow, deny, remember 
    // If no CLEARTEXT_SESSIONS_VIDEO_ANYSERVER parameter is present on the command line,   
    // then the default is allow                                          
    public static final String PROP_CLEARTEXT_SESSIONS_VIDEO_ANYSERVER = "CLEARTEXT_SESSIONS_VIDEO_ANYSERVER";
    
    // Accepted values for CLEARTEXT_SESSIONS_VIRTUAL_MEDIA_ANYSERVER = allow, deny, remember 
    // If no CLEARTEXT_SESSIONS_VIRTUAL_MEDIA_ANYSERVER parameter is present on the command line,   
    // then the default is allow                                          
    public static final String PROP_CLEARTEXT_SESSIONS_VIRTUAL_MEDIA_ANYSERVER = "CLEARTEXT_SESSIONS_VIRTUAL_MEDIA_ANYSERVER";
    
    /**
     * Value, not a key: the text sent to ask for a fit action.
     */
    public static final String NOTIFY_FIT_ACTION = "fit";
    public static final String HELP_URL = "HELP_URL";
    public static final String SHARED_SESSION = "SHARED_SESSION";
    public static final String PLATFORM = "PLATFORM";
    public static final String MAX_CUSTOM_MACRO_NUM = "MAX_CUSTOM_MACRO_NUM";
    public static final String ALLOW_MACRO_DUPLICATE = "ALLOW_MACRO_DUPLICATE";
    public static final String WINDOW_CLOSING = "WINDOW_CLOSING";
    public static final String PROP_BROWSER_PATH = "BrowserPath"; // To get Browser Path
    public static final String PROP_BROWSER_ARGS = "BrowserArgs"; // To get the arguments of the Browser to open with AP link
    
    // Reconnect
    public static final int RECONNECT_INIT_VER = 0;
    /**
     * Reconnect protocol versions; 0 is the initial form, 1 the advanced one.
     */
    public static final int RECONNECT_ADV_VER = 1;

    /**
     * Key for the folder where image files are read or written; image files use
     * IMAGE_FILE_EXTENSTION.
     */
    public static final String PROP_IMAGE_FILES_PATH = "PROP_IMAGE_FILES_PATH";

    /**
     * Keys keep mixed case text, so lookups must match case exactly.
     */
    public static final String WINDOW_ASPECT_RATIO = "WindowAspectRatio";
    public static final String FULL_SCREEN_ASPECT_RATIO = "FSAspectRatio";
	
    /**
     * Security flags for the KVM connection as a whole, its primary and secondary links, and
     * virtual media.
     */
    public static final String KVM_CONNECTION_SECURE = "KVM_CONNECTION_SECURE";
    public static final String KVM_PRIMARY_CONNECTION_SECURE = "KVM_PRIMARY_CONNECTION_SECURE";
    public static final String KVM_SECONDARY_CONNECTION_SECURE = "KVM_SECONDARY_CONNECTION_SECURE";
    public static final String VM_CONNECTION_SECURE = "VM_CONNECTION_SECURE";
    public static final String PRIMARY_LOGIN_SUCCESS = "PRIMARY_LOGIN_SUCCESS";
    
    /**
     * Value, not a key: the menu shortcut text for creating an image.
     */
    public static final String VM_CREATE_IMAGE_MENU = "F1";

    // User certificate store path
    public static final String USER_CERT_STORE_PATH = "USER_CERT_STORE_PATH";
    
    // SSL protocol and method of the active KVM session
    public static final String PROP_SSL_KVM_ACTIVE_PROTOCOL = "PROP_SSL_KVM_ACTIVE_PROTOCOL";
    /**
     * Cipher suite of the active KVM session, paired with PROP_SSL_KVM_ACTIVE_PROTOCOL.
     */
    public static final String PROP_SSL_KVM_ACTIVE_CIPHER_SUITE = "PROP_SSL_KVM_ACTIVE_CIPHER_SUITE";
    
    // SSL protocol and method of the secondary KVM session
    public static final String PROP_SSL_KVM_ACTIVE_PROTOCOL2 = "PROP_SSL_KVM_ACTIVE_PROTOCOL2";
    /**
     * Same as above for the secondary KVM session.
     */
    public static final String PROP_SSL_KVM_ACTIVE_CIPHER_SUITE2 = "PROP_SSL_KVM_ACTIVE_CIPHER_SUITE2";
    
    // SSL protocol and method of the active VM session
    public static final String PROP_SSL_VM_ACTIVE_PROTOCOL = "PROP_SSL_VM_ACTIVE_PROTOCOL";
    /**
     * Cipher suite of the active virtual media session.
     */
    public static final String PROP_SSL_VM_ACTIVE_CIPHER_SUITE = "PROP_SSL_VM_ACTIVE_CIPHER_SUITE";
    
    // Return Codes
    public static final int X509_V_OK = 0;
    /**
     * Verification result codes match the OpenSSL X509_V_ values; 1 is not defined here, and 33 to
     * 49 are skipped before 50.
     */
    public static final int X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT = 2;
    public static final int X509_V_ERR_UNABLE_TO_GET_CRL = 3;
    public static final int X509_V_ERR_UNABLE_TO_DECRYPT_CERT_SIGNATURE = 4;
    public static final int X509_V_ERR_UNABLE_TO_DECRYPT_CRL_SIGNATURE = 5;
    public static final int X509_V_ERR_UNABLE_TO_DECODE_ISSUER_PUBLIC_KEY = 6;
    public static final int X509_V_ERR_CERT_SIGNATURE_FAILURE = 7;
    public static final int X509_V_ERR_CRL_SIGNATURE_FAILURE = 8;
    public static final int X509_V_ERR_CERT_NOT_YET_VALID = 9;
    public static final int X509_V_ERR_CERT_HAS_EXPIRED = 10;
    public static final int X509_V_ERR_CRL_NOT_YET_VALID = 11;
    public static final int X509_V_ERR_CRL_HAS_EXPIRED = 12;
    public static final int X509_V_ERR_ERROR_IN_CERT_NOT_BEFORE_FIELD = 13;
    public static final int X509_V_ERR_ERROR_IN_CERT_NOT_AFTER_FIELD = 14;
    public static final int X509_V_ERR_ERROR_IN_CRL_LAST_UPDATE_FIELD = 15;
    public static final int X509_V_ERR_ERROR_IN_CRL_NEXT_UPDATE_FIELD = 16;
    public static final int X509_V_ERR_OUT_OF_MEM = 17;
    public static final int X509_V_ERR_DEPTH_ZERO_SELF_SIGNED_CERT = 18;
    public static final int X509_V_ERR_SELF_SIGNED_CERT_IN_CHAIN = 19;
    public static final int X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT_LOCALLY = 20;
    public static final int X509_V_ERR_UNABLE_TO_VERIFY_LEAF_SIGNATURE = 21;
    public static final int X509_V_ERR_CERT_CHAIN_TOO_LONG = 22;
    public static final int X509_V_ERR_CERT_REVOKED = 23;
    public static final int X509_V_ERR_INVALID_CA = 24;
    public static final int X509_V_ERR_PATH_LENGTH_EXCEEDED = 25;
    public static final int X509_V_ERR_INVALID_PURPOSE = 26;
    public static final int X509_V_ERR_CERT_UNTRUSTED = 27;
    public static final int X509_V_ERR_CERT_REJECTED = 28;
    public static final int X509_V_ERR_SUBJECT_ISSUER_MISMATCH = 29;
    public static final int X509_V_ERR_AKID_SKID_MISMATCH = 30;
    public static final int X509_V_ERR_AKID_ISSUER_SERIAL_MISMATCH = 31;
    public static final int X509_V_ERR_KEYUSAGE_NO_CERTSIGN = 32;
    public static final int X509_V_ERR_APPLICATION_VERIFICATION = 50;
    
    // Error Codes
    public static final int NATIVE_LIBRARY_LOAD_FAILED = 100;

    /**
     * Extension includes the leading dot, so append it directly to a base name.
     */
    public static final String IMAGE_FILE_EXTENSTION = ".img";

    /**
     * Value, not a key: the text that requests a shutdown without the graceful step.
     */
    public static final String NO_GRACEFUL_SHUTDOWN = "nograceful";
    
    public static final String ENABLE_CONTINUOUS_RECORD = "ENABLE_CONTINUOUS_RECORD";    
    public static final String AUTOMATIC_MAPPING = "AUTOMATIC_MAPPING";
    
    // Client Launch Parameters for persistent and continuous recording file sizes
    public static final String MAX_PERSISTENT_FILE_SIZE = "MAX_PERSISTENT_FILE_SIZE";
    /**
     * Launch keys for file size limits; when absent the defaults below apply.
     */
    public static final String MAX_CONTINUOUS_FILE_SIZE = "MAX_CONTINUOUS_FILE_SIZE";
    
    // Client default constants for persistent and continuous recording file sizes
    public static final int DEFAULT_PERSISTENT_FILE_SIZE = 1000;
    /**
     * Defaults are 1000 for persistent and 300 for continuous recording, in the same unit as the
     * launch parameters.
     */
    public static final int DEFAULT_CONTINUOUS_FILE_SIZE = 300;
    
    // Constants for minimum persistent and continuous recording file sizes
    public static final int MINIMUM_PERSISTENT_FILE_SIZE = 100;
    /**
     * Both sizes have a floor of 100; a smaller given value falls below these bounds.
     */
    public static final int MINIMUM_CONTINUOUS_FILE_SIZE = 100;
    
    public static final String CERT_DETAILS_OBJ = "CERT_DETAILS_OBJ";
    /**
     * Key for the raw certificate data, paired with CERT_DETAILS_OBJ for the parsed details.
     */
    public static final String CERT_BINDAY_DATA = "CERT_BINDAY_DATA";
    
    public static final String VP_MESSAGE_BACKGROUND_CLR = "VP_MESSAGE_BACKGROUND_CLR";
    public static final String VP_MESSAGE_COLOR = "VP_MESSAGE_COLOR";
    
    // DVR player mode
    public static final String DVR_PLAYER_MODE = "DVR_PLAYER_MODE";
    
    // DVR playback url downloading status
    public static final String DVR_PLAYBACK_URL_DOWNLOADING = "DVR_PLAYBACK_URL_DOWNLOADING";
    
    // DVR playback url downloading complete 
    public static final String DVR_PLAYBACK_URL_DOWNLOADING_COMPLETE = "DVR_PLAYBACK_URL_DOWNLOADING_COMPLETE";
    
    // DVR playback last directory path
    public static final String DVR_PLAYBACK_LAST_DIRECTORY_PATH = "DVR_PLAYBACK_LAST_DIRECTORY_PATH";
    
    public static final String WEB_USER_NAME = "WEB_USER_NAME";
    
    // PASTE_TEXTEN property
    public static final String PASTE_TEXTEN = "PASTE_TEXTEN";
    public static final String MACRO_SEMICOLON = "MACRO_SEMICOLON";
    public static final String MACRO_NUMPADPLUS = "MACRO_NUMPADPLUS";
    public static final String MACRO_MAC_NUMPADPLUS = "MACRO_MAC_NUMPADPLUS";
    public static final String MACRO_DISPLAY_ON_MENU_OPTION = "MACRO_DISPLAY_ON_MENU_OPTION";
    
    // Mouse Scaling Launch Parameter
    public static final int MOUSESCALING_NORMAL = 0;
    /**
     * Mouse scaling values read through MOUSE_SCALING_TYPE; 0 is normal, 1 low, 2 high.
     */
    public static final int MOUSESCALING_LOW = 1;
    public static final int MOUSESCALING_HIGH = 2;
    public static final String MOUSE_SCALING_TYPE = "MOUSE_SCALING_TYPE";
    
    public static final String MOUSE_ABS_SYNC_ENABLED = "AbsMouseSyncEnabled";
        
    public static final String VID_RES_HEIGHT = "VidResHeight";
    public static final String VID_RES_WIDTH = "VidResWidth";
    public static final String WIDE_RESOLUTION_LIST = "WIDE_RESOLUTION_LIST"; 
    public static final String STANDARD_RESOLUTION_LIST = "STANDARD_RESOLUTION_LIST"; 
    public static final String MINI_WIDTH = "miniWidth"; 
    public static final String MINI_HEIGHT = "miniHeight"; 
    /**
     * Default mini mode size is 128 by 96, used when miniWidth and miniHeight are not given.
     */
    public static final int DEFAULT_MINI_MODE_WIDTH = 128; 
    public static final int DEFAULT_MINI_MODE_HEIGHT = 96; 

    public static final String SELECTED_CURSOR = "SELECTED_CURSOR";
    
    // Dview Launch Param
    public static final String DVIEW = "DVIEW"; 
    
    /**
     * How the video size is chosen: fit the view area, use the server resolution, or pick from the
     * wide or standard resolution lists.
     */
    public enum MANUAL_SCALING_OPTION
    {
    	AUTO_SCALING,           // Automatically (fit VMV area)
    	SERVER_RESOLUTION,      // Server Resolution
    	RESOLUTION_FROM_LIST    // Resolution from list
    }
}

/*
 * Gathers the string keys and integer codes that the virtual media layer exchanges, grouped by
 * numeric range: session and SSL prompts in the 200 to 400 range, image creation results from 0
 * downward, API results near -1000, connection states near -2000 and information events near
 * -4000. Some values repeat across groups, so a code can only be read together with the group it
 * belongs to.
 */
package com.valtarex.vm.jni;

public class VMConstants {
    /**
     * String keys, each the key name with its VM_ prefix, except that the server image key ends in
     * a plural.
     */
    public static final String VM_SESSION_KEY = "VM_SESSION";
    public static final String VM_PERCENTAGE_KEY = "VM_PERCENTAGE";
    public static final String VM_DRIVELIST_KEY = "VM_DRIVELIST";
    public static final String VM_SERVERIMAGE_KEY = "VM_SERVERIMAGES";
    public static final String VM_CERTIFICATE_KEY = "VM_CERTIFICATE";

    /**
     * Shares the value 0 with CERTIFICATE_RUN_ONCE, PLAIN_CONNECTION_STOP and
     * CREATE_IMAGE_SUCCESS.
     */
    public static final int MESSAGE_CODE_ZERO = 0;
    public static final int SESSION_STATUS = 200;
    
    /**
     * Plain-connection prompt codes take 300 to 303 in sequence.
     */
    public static final int CONNECTION_NOSSL = 300;
    public static final int NOSSL_CONTINUE = 301;
    public static final int NOSSL_CANCEL = 302;
    public static final int NOSSL_TIMEDOUT = 303;

    /**
     * Preemption codes continue the sequence from 304 to 308.
     */
    public static final int PREEMPT_TIMEDOUT = 304;
    public static final int PREEMPT_REQUEST = 305;
    public static final int PREEMPT_CANCEL = 306;
    public static final int PREEMPT_ALLOW = 307;
    public static final int PREEMPT_DENY = 308;

    /**
     * No code in this class uses 310, so PLAIN_CONNECTION follows CERTIFICATE_RETURNED with a gap.
     */
    public static final int CERTIFICATE_RETURNED = 309;
    public static final int PLAIN_CONNECTION = 311;
    /**
     * Small run and stop values of 1 and 0 that overlap other groups, so they are compared only
     * with PLAIN_CONNECTION replies.
     */
    public static final int PLAIN_CONNECTION_RUN = 1;
    public static final int PLAIN_CONNECTION_STOP = 0;
    
    public static final int DRIVE_LIST_UPDATE = 400;

    /**
     * Answer codes 0 to 2 for certificate prompts, while the timeout answer sits apart at 500.
     */
    public static final int CERTIFICATE_RUN_ONCE = 0;
    public static final int CERTIFICATE_RUN_ALWAYS = 1;
    public static final int CERTIFICATE_CANCEL = 2;
    public static final int CERTIFICATE_TIMEDOUT = 500;

    public static final int SERVER_IMAGE_LIST_UPDATED = 700;

    /**
     * Zero means success, and each failure is a distinct negative from -1 down to -20 with no
     * gaps.
     */
    public static final int CREATE_IMAGE_SUCCESS = 0;
    public static final int CREATE_IMAGE_ERROR = -1;
    public static final int CREATE_IMAGE_SPACE = -2;
    public static final int CREATE_IMAGE_ALLOC = -3;
    public static final int CREATE_IMAGE_WRITE = -4;
    public static final int CREATE_IMAGE_RUNNING = -5;
    public static final int CREATE_IMAGE_EXIST = -6;
    public static final int CREATE_IMAGE_PATH = -7;
    public static final int CREATE_IMAGE_ACCESS = -8;
    public static final int CREATE_IMAGE_BUSY = -9;
    public static final int CREATE_IMAGE_INPUT_EMPTY = -10;
    public static final int CREATE_IMAGE_INPUT_DIRECTORY = -11;
    public static final int CREATE_IMAGE_INPUT_NAME = -12;
    public static final int CREATE_IMAGE_INPUT_READ = -13;
    public static final int CREATE_IMAGE_INPUT_ACCESS = -14;
    public static final int CREATE_IMAGE_INPUT_BUSY = -15;
    public static final int CREATE_IMAGE_INPUT_ERROR = -16;
    public static final int CREATE_IMAGE_INPUT_RECURSION = -17;
    public static final int CREATE_IMAGE_INPUT_SYMLINK = -18;
    public static final int CREATE_IMAGE_CANCELLED = -19;
    public static final int CREATE_IMAGE_INPUT_MAX_SIZE_4G = -20;

    /**
     * Per-drive access error codes in the 900 range.
     */
    public static final int DRIVE_NOT_WRITABLE = 901;
    public static final int DRIVE_NOT_READABLE = 902;
    
    /**
     * API_SUCCESS is itself negative, so a plain "less than zero means failure" test would treat
     * success as an error.
     */
    public static final int API_SUCCESS = -1000;
    public static final int API_NOT_SUPPORTED = -1001;
    public static final int API_NOT_IMPLEMENTED = -1002;
    public static final int API_ERROR = -1003;
    public static final int API_NOT_VALID = -1004;
    public static final int API_INVALID_INPUT = -1005;
    public static final int API_CANCELLED = -1006;
    public static final int API_IMAGEBUSY = -1007;
    
    /**
     * Connection states run from -2000 to -2006, one value for each step.
     */
    public static final int VMAPI_DISCONNECTED = -2000;
    public static final int VMAPI_CONNECTING = -2001;
    public static final int VMAPI_CONNECTED = -2002;
    public static final int VMAPI_RECONNECTING = -2003;
    public static final int VMAPI_DISCONNECTING = -2004;
    public static final int VMAPI_LOGGEDIN = -2005;
    public static final int VMAPI_LOGGEDOUT = -2006;
    
    /**
     * Information events run from -4000 to -4003.
     */
    public static final int VMAPI_INFO_CANCEL_DONE = -4000;
    public static final int VMAPI_INFO_CANCEL_FAIL = -4001;
    public static final int VMAPI_INFO_CONNECTION_STATUS_UPDATE = -4002;
    public static final int VMAPI_INFO_CONNECTION_SSL_INFO = -4003;
}

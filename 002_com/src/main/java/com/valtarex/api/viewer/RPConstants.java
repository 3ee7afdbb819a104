/*
 * Shared vocabulary for the viewer API: two string constants and a set of enums for return codes,
 * recording and playback status, DVR speed, decoder type, session lifecycle, sharing, preemption,
 * shutdown, power, login, card and video-stopped reasons. The DVR listener interfaces and the
 * export session listener take these enums as callback arguments, so a value added here reaches
 * client code through those callbacks. Nested enums of an interface are implicitly public and
 * static.
 */
package com.valtarex.api.viewer;

public interface RPConstants {

    /**
     * The value of each string constant is its own name.
     */
    public static final String PREMPT_SHARING_VAL = "PREMPT_SHARING_VAL";
    public static final String MAIN_USER_VAL      = "MAIN_USER_VAL";

    public enum RP_RET_CODE {
        RET_SUCCESS,
        RET_CLIENT_INVALID,
        RET_PARAM_INVALID,
        RET_RESPONSE_INVALID,
        RET_LISTEN_FULL,
        RET_FAIL
    }

    /**
     * Passed to RPAPIDVRRecorderListener.onDVRRecordingStatus together with a flag saying whether
     * the record is persistent.
     */
    public enum RP_RECORDING_STATUS {
        RECORDING_STARTED,                 // recording started
        RECORDING_MERGED,
        RECORDING_PAUSED,
        RECORDING_STOPPED,                 // recording stopped
        RECORDING_FILE_ERR,
        RECORDING_FILE_MAX_SIZE,
        RECORDING_NO_DISK_SPACE
    }

    /**
     * Reported alongside an RP_PLAYBACK_MODE in onDVRPlaybackModeChanged, so a mode change also
     * carries the playback status.
     */
    public enum RP_PLAYBACK_STATUS {
        PLAYBACK_STARTED,                 // playback started
        PLAYBACK_STOPPED,                 // playback stopped
        PLAYBACK_BEGIN,                   // begin of playback
        PLAYBACK_END,                     // end of playback
        PLAYBACK_FILE_ERR                 // playback fail 
    }

    /**
     * Delivered through onDVRPlaybackSpeedChanged; the only fast speeds listed are forward ones.
     */
    public enum RP_DVR_PLAYBACK_SPEED {
        DVR_SPEED_NONE,                   // no playback speed
        DVR_SPEED_REGULAR,                // 1x
        DVR_SPEED_PAUSED,                 // pause
        DVR_SPEED_FORWARD_10X,
        DVR_SPEED_FORWARD_20X,
        DVR_SPEED_FORWARD_30X,
        DVR_SPEED_FORWARD_60X
    }

    /**
     * Delivered through RPAPIDVRPlayerListener.onDVRDecoderChanged.
     */
    public enum RP_DECODER_TYPE {
        DVC15,
        DVC7,
        DVC7_GRAY,
        DVC23,
        ASPEED,
        RVAS
    }


    public enum RP_PLAYBACK_MODE {
        LIVE,                  // live playback
        CONTINUOUS_PLAYBACK,   // playback using video packets from the continuous record
        PERSISTENT_PLAYBACK    // playback using video packets from the persistent record
    }



    public enum RP_MOUSE_ACCELERATION {
        ACCEL_NONE,
        ACCEL_ABSOLUTE,
        ACCEL_RELATIVE
    }

    public enum RP_HOST_BOOT_SELECTION {
        SELECTION_SUCCESS,
        SELECTION_FAILED,
        SELECTION_INVALID,
        SELECTION_UNAVAILABLE
    }

    public enum RP_SESSION_REQUEST {
        REQUEST_NORMAL,
        REQUEST_SHARED
    }

    public enum RP_SESSION_CONNECTION {
        NORECONNECT,   //No Reconnect feature
        RECONNECT,     //Reconnect feature
        RECONNECTV1    //Reconnect feature with disconnected video view
    }



    public enum RP_SESSION_SHARING {
        SHARING_REJECT,
        SHARING_ACCEPT,
        SHARING_PASSIVE,
        SHARING_TIMEOUT
    }

    public enum RP_SESSION_PREEMPTION {
        PREEMPT_NOTHING,
        PREEMPT_ACCEPT,
        PREEMPT_REJECT,
        PREEMPT_TERMINATE
    }

    public enum RP_SESSION_SHUTDOWN {
        SHUTDOWN_ADMIN,
        SHUTDOWN_TIMEOUT,
        SHUTDOWN_CONNECTION,
        SHUTDOWN_CANCELLED,
        SHUTDOWN_REBOOT,
        SHUTDOWN_UPGRADE,
        SHUTDOWN_EXLUSIVE,
        SHUTDOWN_UNSHARE,
        SHUTDOWN_PREEMPT,
        PREEMPT_SHARED,
        PREEMPT_TARGET,
        PREEMPT_KNOCK
    }

    // power state
    public enum RP_HOST_POWER {
        POWER_ON,
        POWER_OFF,
        POWER_CYCLE,   // power off/on
        POWER_REBOOT,
        POWER_SHUTDOWN,
        POWER_UNKNOWN
    }

    public enum RP_SESSION_LOGIN {
        LOGIN_SUCCESS,
        LOGIN_DENIED,
        LOGIN_INVALID_USER,
        LOGIN_INVALID_PASSWORD,
        LOGIN_EXCLUSIVE,
        LOGIN_INUSE,
        LOGIN_FULL,
        LOGIN_TIMEOUT,
        LOGIN_LICENCE,
        LOGIN_NOSHARE,
        LOGIN_FAILED,
        LOGIN_INUSE_PREMPT_AVAILABLE

    }

    public enum RP_SESSION_STATE {
        SESSION_UNINITIALIZED,
        SESSION_INITIALIZING,
        SESSION_CONNECTING,
        SESSION_RECONNECTING,
        SESSION_RECONNECTED,
        RECONNECT_FAIED,
        SESSION_RUNNING,
        SESSION_CLOSING,
        SESSION_CLOSED,
        SESSION_STALLED,
        SESSION_RETURNTONORMAL_FROM_STALLED,
        SESSION_FAILED,
        SESSION_TIMEOUT,
        SESSION_CANCELLED
    }

    public enum RP_SESSION_CAPABILITY {
        CAPABILITY_RECONNECT,
        CAPABILITY_SHARING,
        CAPABILITY_POWER,
        CAPABILITY_CHAT,
        CAPABILITY_SMARTCARD
    }

    public enum RP_CARD_STATUS {
        CARD_OK,
        CARD_INVALID,
        CARD_UNKNOWN,
        CARD_UNAVAILABLE,
        CARD_EXCLUSIVE,
        CARD_EMPTY,
        CARD_INSERTED
    }

    public enum RP_CARD_ERROR {
        DRIVE_SUCCESS,
        DRIVE_ERROR,
        DRIVE_FAILED,
        DRIVE_REMOVED,
        DRIVE_READING,
        DRIVE_DISABLED,
        DRIVE_ATTACHED,
        DRIVE_TRANSFER,
        DRIVE_UNAVAILABLE
    }

    /**
     * ExportCoreSessionListener.propertyChange maps packet reason codes onto these constants by
     * name in a switch, not by ordinal, so reordering this enum does not change that mapping; for
     * example reason 0 gives VIDEO_CALIBRATING even though it is declared sixth.
     */
    public enum RP_VIDEO_STOPPED {
        VIDEO_SIGNAL,
        VIDEO_RANGE,
        VIDEO_RANGE_NOT_SUPPORTED,
        VIDEO_CAPTURE_FAILED,
        VIDEO_PERMISSION,
        VIDEO_CALIBRATING,
        VIDEO_BLOCKED,
        VIDEO_STOPPED,
        VIDEO_SESSION_RECONNECTING,
        VIDEO_SESSION_RECONNECT_FAILED,
        VIDEO_SESSION_LINK_INTERRUPTED,
        VIDEO_SESSION_STOPPED

    }

    /**
     * The explicit static modifier changes nothing here, since member types of an interface are
     * static anyway.
     */
    public static enum RP_MOUSE_ABS_SYNC_STATUS {
        NOT_DETERMINE, SYNCHRONIZED, NOT_SYNCHRONIZED
    }

}

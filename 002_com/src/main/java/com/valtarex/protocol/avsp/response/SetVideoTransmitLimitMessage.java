package com.valtarex.protocol.avsp.response;

import com.valtarex.packet.avsp.SetByteMessage;

/**
 * This class sets the actual value for SetVideoThrottle command based on the
 * UI value.
 *
 */
public class SetVideoTransmitLimitMessage extends SetByteMessage {

    public static final int LIMIT_ETHERNET = 0;
    public static final int LIMIT_T1       = 1;
    public static final int LIMIT_512      = 2;
    public static final int LIMIT_256      = 3;
    public static final int LIMIT_GATEWAY  = 4;

    /**
     * Default Constructor
     */
    public SetVideoTransmitLimitMessage() {
        this(LIMIT_ETHERNET);
    }

    /**
     * Constructor with set value.
     * @param value The transmit limit, one of the LIMIT_ constants.
     */
    public SetVideoTransmitLimitMessage(int value) {
        // The byte is built from the low eight bits before the range check, so an invalid value
        // still reaches the superclass before the exception is thrown.
        super(1026, "SetVideoTransmitLimit", (byte)(value & 0xFF));
        // Only the five LIMIT_ constants, 0 through 4, are accepted; anything else fails
        // construction.
        switch(value) {
            case LIMIT_ETHERNET:
            case LIMIT_T1:
            case LIMIT_512:
            case LIMIT_256:
            case LIMIT_GATEWAY:
                break;
            default:
                throw new RuntimeException("Invalid video transmit limit: " + value);
        }
    }

    /**
     * Maps a UI throttle value to the transmit limit; unknown values map to LIMIT_ETHERNET.
     */
    public void setKVMMessageValue(Object value) {
        // The value must not be null, since equals is called on it. Any unmatched value silently
        // falls back to LIMIT_ETHERNET instead of throwing like the constructor does.
        if(value.equals(com.valtarex.util.Constants.VIDEO_THROTTLE_limit_1)) {
            m_value = LIMIT_ETHERNET;
        } else if(value.equals(com.valtarex.util.Constants.VIDEO_THROTTLE_limit_2)) {
            m_value = LIMIT_T1;
        } else if(value.equals(com.valtarex.util.Constants.VIDEO_THROTTLE_limit_3)) {
            m_value = LIMIT_512;
        } else if(value.equals(com.valtarex.util.Constants.VIDEO_THROTTLE_limit_4)) {
            m_value = LIMIT_256;
        } else if(value.equals(com.valtarex.util.Constants.VIDEO_THROTTLE_limit_5)) {
            m_value = LIMIT_GATEWAY;
        } else {
            m_value = LIMIT_ETHERNET;
        }
    }
}

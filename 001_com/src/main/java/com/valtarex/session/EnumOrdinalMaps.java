/*
 * Builds lookup tables that turn an enum constant's ordinal into a fixed case number starting at
 * 1, so a switch can branch on stable numbers even if the enum's constants are reordered. Each
 * array is filled once when the class is first loaded, and slots left untouched stay 0, which
 * matches no case. Each assignment sits in its own try block that catches NoSuchFieldError, so a
 * constant missing from the enum at run time leaves its slot at 0 instead of failing class
 * initialization.
 */
package com.valtarex.session;

/** Switch maps from enum ordinals to case indices */
class EnumOrdinalMaps {

    /**
     * A switch on SessionMode reads modeOrdinals[mode.ordinal()]: LIVE gives 1,
     * CONTINUOUS_PLAYBACK gives 2, PERSISTENT_PLAYBACK gives 3, and any other constant gives 0.
     */
    static final int[] modeOrdinals;
    static {
        // Sizing by values().length makes every ordinal of the enum a valid index.
        modeOrdinals = new int[SessionMode.values().length];
        try {
            modeOrdinals[SessionMode.LIVE.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            modeOrdinals[SessionMode.CONTINUOUS_PLAYBACK.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            modeOrdinals[SessionMode.PERSISTENT_PLAYBACK.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {
        }
    }
    /**
     * The five listed Capability constants map to 1 through 5 in listed order, from reconnect to
     * smartcard.
     */
    static final int[] capabilityOrdinals;
    static {
        capabilityOrdinals = new int[Capability.values().length];
        try {
            capabilityOrdinals[Capability.CAPABILITY_RECONNECT.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            capabilityOrdinals[Capability.CAPABILITY_SHARING.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            capabilityOrdinals[Capability.CAPABILITY_POWER.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            capabilityOrdinals[Capability.CAPABILITY_CHAT.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            capabilityOrdinals[Capability.CAPABILITY_SMARTCARD.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError e) {
        }
    }
    /**
     * SharingResult constants map to 1 through 4, with reject first and timeout last.
     */
    static final int[] sharingOrdinals;
    static {
        sharingOrdinals = new int[SharingResult.values().length];
        try {
            sharingOrdinals[SharingResult.SHARING_REJECT.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            sharingOrdinals[SharingResult.SHARING_ACCEPT.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            sharingOrdinals[SharingResult.SHARING_PASSIVE.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            sharingOrdinals[SharingResult.SHARING_TIMEOUT.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError e) {
        }
    }
    /**
     * PowerAction constants map to 1 through 5 in the order on, off, cycle, reboot, shutdown.
     */
    static final int[] powerOrdinals;
    static {
        powerOrdinals = new int[PowerAction.values().length];
        try {
            powerOrdinals[PowerAction.POWER_ON.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            powerOrdinals[PowerAction.POWER_OFF.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            powerOrdinals[PowerAction.POWER_CYCLE.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            powerOrdinals[PowerAction.POWER_REBOOT.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            powerOrdinals[PowerAction.POWER_SHUTDOWN.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError e) {
        }
    }
    /**
     * AccelMode none, absolute and relative map to 1, 2 and 3.
     */
    static final int[] accelOrdinals;
    static {
        accelOrdinals = new int[AccelMode.values().length];
        try {
            accelOrdinals[AccelMode.ACCEL_NONE.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            accelOrdinals[AccelMode.ACCEL_ABSOLUTE.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            accelOrdinals[AccelMode.ACCEL_RELATIVE.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {
        }
    }
}

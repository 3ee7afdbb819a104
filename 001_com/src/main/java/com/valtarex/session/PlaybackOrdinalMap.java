/*
 * Builds a table from PlaybackType ordinals to switch case numbers, filled once at class load:
 * LIVE gives 1, CONTINOUS_PLAYBACK gives 2, PERSISTENT_PLAYBACK gives 3. Any other constant keeps
 * the default 0, as does one missing at run time, whose NoSuchFieldError is caught.
 */
package com.valtarex.session;

import com.valtarex.media.PlaybackType;

/** Switch map from PlaybackType ordinals to case indices */
class PlaybackOrdinalMap {

    static final int[] playbackOrdinals;
    static {
        playbackOrdinals = new int[PlaybackType.values().length];
        try {
            playbackOrdinals[PlaybackType.LIVE.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            playbackOrdinals[PlaybackType.CONTINOUS_PLAYBACK.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {
        }
        try {
            playbackOrdinals[PlaybackType.PERSISTENT_PLAYBACK.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {
        }
    }
}

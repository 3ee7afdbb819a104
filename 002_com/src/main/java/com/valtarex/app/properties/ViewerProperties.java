/*
 * Shared string keys for viewer settings; the options dialog code stores ACTIVATION_KEY and
 * PASSTHROUGH under them, so changing a value changes which stored entry is read.
 */
package com.valtarex.app.properties;

public interface ViewerProperties
{
    public static final String PROP_FULLSCREEN = "FULLSCREEN";
    public static final String PROP_ACTIVATION_KEY = "ACTIVATION_KEY";
    public static final String PROP_KEYBOARD_PASSTHROUGH = "PASSTHROUGH";
    public static final String PROP_VIDEO_BANDWIDTH_THROTTLE = "BandwidthThrottle";
    public static final String PROP_BROWSER_PATH = "BrowserPath";
    public static final String PROP_BROWSER_ARGS = "BrowserArgs";
}

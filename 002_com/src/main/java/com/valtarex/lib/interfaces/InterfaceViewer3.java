package com.valtarex.lib.interfaces;

import java.awt.Window;
import java.util.Properties;

/**
 * Contract between a viewer and its host for session setup, power control, event logging and
 * preference storage; int results use the STATUS_ codes below.
 */
public interface InterfaceViewer3
{
    /// status codes
    public final static int STATUS_OK      = 0;
    public final static int STATUS_FAILED  = 1;

    /// ADSAP Parameter Constants

    //Session types
    public final static int ADSAP_NORMAL = 0;
    /**
     * Session types passed as the sessionType argument of startSession.
     */
    public final static int ADSAP_EXCLUSIVE = 1;
    public final static int ADSAP_PREEMPT = 2;
    public final static int ADSAP_PREEMPT_EXCLUSIVE = 3;
    public final static int ADSAP_STEALTH = 4;
    public final static int ADSAP_SHARE = 5;
    public final static int ADSAP_SHARE_PASSIVE = 6;
    public final static int ADSAP_SCAN = 7;

    /// Virtual Session Types
    public final static int TYPE_NATIVE = 0;
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_SERIAL = 2;
    public final static int TYPE_VIRTUAL_MEDIA = 3;
    
    /// power controller states
    public final static int POWER_UNKNOWN = 0;
    public final static int POWER_ON = 1;
    public final static int POWER_OFF = 2;
    public final static int POWER_CYCLING = 3;
    public final static int POWER_MIXED = 4;

    /**
     * Returns STATUS_OK or STATUS_FAILED; the viewer depends on it having run before the other
     * calls.
     */
    public int init(Properties properties);

    public void destroy();

    /**
     * The returned SessionStatus carries the outcome, so a refused connection is still a
     * non-exception result.
     */
    public SessionStatus startSession(String externalInfo, int sessionType);

    public int powerOn(String externalInfo);
    public int powerOff(String externalInfo);
    public int powerCycle(String externalInfo);
    public int getPowerState(String externalInfo);
    
    public int logEvent(int logCode, String[] args);

    //config functions called by viewer
    public Properties getGlobalPreferences();
    public String getGlobalPreference(String preferenceName);
    public int setGlobalPreferences(Properties globalPrefs);
    public int setGlobalPreference(String preferenceName, String value);
    public Properties getUserPreferences();
    public String getUserPreference(String preferenceName);
    public int setUserPreferences(Properties userPrefs);
    public int setUserPreference(String preferenceName, String value);
    public Properties getUserDevicePreferences(String externalInfo);
    public String getUserDevicePreference(String externalInfo, String preferenceName);
    public int setUserDevicePreferences(String externalInfo, Properties prefs);
    public int setUserDevicePreference(String externalInfo, String preferenceName, String value);
    
	/**
	 * Called by the viewer to report a new top level window.
	 * 
	 * @param topLevelWindow - AWT root container for various GUI like Window, Dialog  
	 * @param wndObjId - identifies this window on the native side 
	 * @param topLevelWinTypeCode - kind of top level window
	 */
	public void registerWindow(Window topLevelWindow, String wndObjId, int topLevelWinTypeCode );
}

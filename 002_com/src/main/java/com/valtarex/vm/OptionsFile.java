package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.util.ResourceBundle;

/**
 * Class to access the Options properties resource bundle.
 * 
 */
public class OptionsFile
{
    public static final String TRACE_CONTEXT = "OptionsFile";
    static ResourceBundle m_resourcebundle = null;

    /**
     * The bundle loads once, when the class is first used. If it fails to load, m_resourcebundle
     * stays null and every getter below returns its default.
     */
    static
    {
	try
	{
	    Trace.logInfo(TRACE_CONTEXT, "Loading Options.properties resource bundle");
	    // This is a base name in the class path. ResourceBundle picks a locale variant, so a
	    // localized Options file can override keys.
	    m_resourcebundle = ResourceBundle.getBundle("com.valtarex.vm.Options");
	    Trace.logInfo(TRACE_CONTEXT, "Successfully loaoded options.properties");
	}
	catch (Exception e)
	{
	    Trace.logError(TRACE_CONTEXT, "FAILED TO LOAD options.properties");
	}
    }

    public static final String JFRAME_VM = "FrameMain";
    public static final String JPANEL_VM = "PanelMain";
    public static final String FRAME_SET_TIMEOUT = "FrameSetTimeout";
    public static final String USE_APCP = "UseApcp";
    public static final String USER_ON_PATH = "UserNameMustBeOnPath";
    public static final String TCP_PORT_ON_PATH = "TcpPortSpecifiedOnPath";
    public static final String USE_BARCELONA_SETUP = "UseBarcelonaSetupReq";
    
    // vmedia timeouts
    public static final String VDISK_INFO_TIMEOUT = "VdiskInfoTimeout";
    public static final String EJECT_CD_AT_UNMAP = "EjectCdWhenUnmapped";
    public static final String SPECIFIED_LOGIN_TIMEOUT = "UseLoginTimeout";

    // vmedia internal command line arguments
    public static final String USE_PASSED_TITLE = "UsePassedTitle";
    public static final String SHOW_EXTENDED_GUI_ITEMS = "ShowExtendedGuiItems";
    public static final String SHOW_USB_RESET = "ShowUsbReset";
    public static final String SHOW_RESERVE = "ShowReserve";
    
    /**
     * Gets the default string or the value from the properties file if defined
     * 
     * @param key
     * @param szDefault
     *            default value
     * @return the value from the properties file, or the default value
     */
    public static String getString(String key, String szDefault)
    {
	try
	{
	    // This throws for a missing key, and also when the bundle never loaded (null). Both cases
	    // fall through to the default.
	    return m_resourcebundle.getString(key);
	}
	catch (Exception e)
	{
	    Trace.logInfo(TRACE_CONTEXT, "NOTE: Default string returned");
	}

	return szDefault;
    }
    
    /**
     * Gets the default boolean or the value from the properties file if defined
     * 
     * @param key
     * @param bDefault
     * @return the value from the properties file, or the default value
     */
    public static boolean getBoolean(String key, boolean bDefault)
    {
	try
	{
	    // Boolean.valueOf accepts only "true", ignoring case. Any other text, such as "yes" or
	    // "1", gives false, not the default.
	    return Boolean.valueOf(m_resourcebundle.getString(key)).booleanValue();
	}
	catch (Exception e)
	{
	    Trace.logInfo(TRACE_CONTEXT, "NOTE: Default boolean returned");
	}
	return bDefault;
    }

    /**
     * Gets the default integer value or the value defined in the properties file if defined
     * 
     * @param key
     * @param nDefault
     * @return the value from the properties file, or the default value
     */
    public static int getInteger(String key, int nDefault)
    {
	try
	{
	    // Text that is not a number, such as "10s", throws NumberFormatException, so the caller
	    // gets nDefault.
	    return Integer.parseInt(m_resourcebundle.getString(key));
	}
	catch (Exception e)
	{
	    Trace.logInfo(TRACE_CONTEXT, "NOTE: Default value returned");
	}

	return nDefault;
    }
}

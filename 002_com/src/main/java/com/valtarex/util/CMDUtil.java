/*
 * Turns client settings held in PropertyManager into yes-or-no answers and small integer values
 * for the rest of the client, and writes a few of them back. The SCALING property is a bit field:
 * 1 for scaling on, 2 for scale down, 4 for scale up and 8 for keep aspect. Each scaling getter
 * tests one bit, and each setter first masks out its own bit so the other bits are kept. Most
 * capability checks need a CAPABILITY_* string equal to "ENABLE" plus a second property. The
 * STATUSBAR property is a comma-separated list of short tokens, and each statusbar check looks for
 * its own token. No state is kept here, so every method except round reads PropertyManager again
 * on each call.
 */
package com.valtarex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * <p>
 * Title: CMDUtil
 * </p>
 * <p>
 * Description: Utility with static methods/constants for getting values in the
 * PropertyManager.
 * </p>
 */
public class CMDUtil 
{
    /**
     * Read when SCALING is unset. With 0 no bit matches, so every scaling getter returns false.
     */
    private static int DEFAULT_SCALING_VALUE = 0;
    private static int SCALING_ON = 1;
    /**
     * 14 is 2|4|8, so AND with it clears only the SCALING_ON bit. For example, 11 (1+2+8) & 14
     * gives 10.
     */
    private static int SCALING_ON_INVERSE = 14;
    private static int SCALE_DOWN = 2;
    private static int SCALE_UP = 4;
    private static int KEEP_ASPECT = 8;
    /**
     * 7 is 1|2|4, so AND with it clears only the KEEP_ASPECT bit. For example, 13 (1+4+8) & 7
     * gives 5.
     */
    private static int WIN_ASPECT_INVERSE = 7;
    
    /**
     * Bit flags inside the integer CUSTOM property, tested by isCustomPowerWarning and
     * isHideIPAddress.
     */
    public static int PROP_CUSTOM_GRACEFUL_SHUTDOWN_WARN = 1;
    public static int PROP_CUSTOM_HIDE_IP_ADDRESS = 2;
    


    public static boolean isScalingOn()
    {
        boolean scalingon = false;
        // Tests bit 1 only. SCALING 5 (1+4) gives true, while 6 (2+4) gives false.
        int prop = PropertyManager.getIntProperty("SCALING", DEFAULT_SCALING_VALUE);
        if (prop != 0)
            scalingon = ((prop & SCALING_ON) == SCALING_ON ? true : false);
        return scalingon;
    }
    
    public static void setScalingOn(boolean scale)
    {
        System.out.println("CMDUtil setscalingon = "+scale);
        int prop = PropertyManager.getIntProperty("SCALING", DEFAULT_SCALING_VALUE);
        if(prop != 0)
        {
           // Keeps the down, up and aspect bits. With prop 11, tmp is 10, so true stores 11 and
           // false stores 10.
           int tmp = (prop & SCALING_ON_INVERSE);
           if(scale)
           {
               prop =( tmp | 1) ;
           }else{
               prop =( tmp | 0) ;
           }

        }
        // Stored under the same SCALING key that the getters read, so the change is seen on their
        // next call.
        PropertyManager.setSilentProperty("SCALING", new Integer(prop));
    }

    public static void setWindowsAspect(boolean scale)
    {
        int prop = PropertyManager.getIntProperty("SCALING", DEFAULT_SCALING_VALUE);
        if(prop != 0)
        {
           // With prop 13, tmp is 5, so true stores 13 (5|8) and false stores 5.
           int tmp = (prop & WIN_ASPECT_INVERSE);
           if(scale)
           {
               prop =( tmp | KEEP_ASPECT) ;
           }else{
               prop =( tmp | 0) ;
           }
        }
        PropertyManager.setSilentProperty("SCALING", new Integer(prop));
    }

    public static boolean isScaleDownOn()
    {
        boolean scaledown = false;
        int prop = PropertyManager.getIntProperty("SCALING", DEFAULT_SCALING_VALUE);
        // Tests bit 2. SCALING 3 (1+2) gives true.
        if (prop != 0)
            scaledown = ((prop & SCALE_DOWN) == SCALE_DOWN ? true : false);
        return scaledown;
    }
    
    public static boolean isScaleUpOn()
    {
        boolean scaleup = false;
        int prop = PropertyManager.getIntProperty("SCALING", DEFAULT_SCALING_VALUE);
        // Tests bit 4. SCALING 5 (1+4) gives true.
        if (prop != 0)
            scaleup = ((prop & SCALE_UP) == SCALE_UP ? true : false);
        return scaleup;
    }
    
    public static boolean getWinAspectVal()
    {
        boolean winAspect = false;
        int prop = PropertyManager.getIntProperty("SCALING", DEFAULT_SCALING_VALUE);
        // Tests bit 8, the same bit that setWindowsAspect sets or clears.
        if (prop != 0)
            winAspect = ((prop & KEEP_ASPECT) == KEEP_ASPECT ? true : false);
        return winAspect;
    }
    
    public static boolean isScaleFSKeepAspectOn()
    {
        boolean scalingon = false;
        // Uses the one-argument getBooleanProperty, with no default given here, unlike the other
        // flags in this class.
        scalingon = PropertyManager.getBooleanProperty("ASPECT_FS_ON");
        return scalingon;
    }

    public static boolean isChatEnabled()
    {
        boolean chat = PropertyManager.getBooleanProperty("CHAT", false);
        return chat;
    }
    
    public static boolean isPowerEnabled()
    {
        boolean power = PropertyManager.getBooleanProperty("POWER", false);
        return power;
    }
    
    public static boolean isColorOptionEnabled()
    {
        //Note: the current implemantaion of the property 'COLOR' is not 
        //      a typical BOOLEAN expression.
        int color = PropertyManager.getIntProperty("COLOR", 0);
        // Any positive COLOR counts as enabled. Zero or a negative value, including the default 0
        // when unset, counts as disabled.
        if(color > 0)
            return true;
        return false;
    }
    
    public static int getColorOptionValue()
    {
        return PropertyManager.getIntProperty("COLOR", 0);
    }

    public static int getVMStyleValue()
    {
        return PropertyManager.getIntProperty("VM_STYLE", 0);
    }

    public static boolean isVMMenuStyle()
    {
        // True only when VM_STYLE equals Constants.VM_STYLE_MENU. An unset property reads as 0 for
        // this comparison.
        if(PropertyManager.getIntProperty("VM_STYLE", 0) == Constants.VM_STYLE_MENU.intValue())
            return true;
        else
            return false;
    }

    public static boolean isCaptureToCBEnabled()
    {
        // Defaults to true, so the capture-to-clipboard option stays on unless the property is set
        // to false.
        boolean toClip = PropertyManager.getBooleanProperty("MENU_CAPTURE_TOCLIP", Boolean.TRUE.booleanValue());
        return toClip;
    }

    public static boolean isCaptureToFileEnabled()
    {
        boolean toFile = PropertyManager.getBooleanProperty("MENU_CAPTURE_TOFILE", Boolean.TRUE.booleanValue());
        return toFile;
    }
    
    public static String getStatusbarParams()
    {
        return PropertyManager.getStringProperty("STATUSBAR");
    }

    public static boolean isIPInStatusbar()
    {
        boolean ip = false;
        // Tokens are matched whole and ignoring case, but they are not trimmed. "IP,fr" gives
        // true, while "fr, ip" gives false because the token is " ip".
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        if(null != params && params.length()>0)
        {
            // An empty or null STATUSBAR skips the split, so the method returns false.
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 if(values[i].equalsIgnoreCase("ip"))
                        return true;
            }
        }
        return ip;
    }

    public static boolean isSharingInStatusbar()
    {
        boolean share = false;
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        if(null != params && params.length()>0)
        {
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 if(values[i].equalsIgnoreCase("sh"))
                        return true;
            }
        }
        return share;
    }

    public static boolean isUserNameInStatusbar()
    {
        boolean uName = false;
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        if(null != params && params.length()>0)
        {
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 if(values[i].equalsIgnoreCase("un"))
                        return true;
            }
        }
        return uName;
    }
    
    public static boolean isUserIPOnlyStatusbar()
    {
        boolean uIP = false;
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        // Compares tokens against the localized Client_Name string, not a fixed code. If that key
        // is missing from the bundle, get() returns it wrapped in the missing-resource markers,
        // and only that exact text would match.
        String userIp = AppResourceManager.get("Client_Name");
        if(null != params && params.length()>0)
        {
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 if(values[i].equalsIgnoreCase(userIp))
                        return true;
            }
        }
        return uIP;
    }
    
    public static boolean isFrameRateInStatusbar()
    {
        boolean frameRate = false;
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        if(null != params && params.length()>0)
        {
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 if(values[i].equalsIgnoreCase("fr"))
                        return true;
            }
        }
        return frameRate;
    }
    
    public static boolean isBandWidthInStatusbar()
    {
        boolean bandWidth = false;
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        if(null != params && params.length()>0)
        {
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 if(values[i].equalsIgnoreCase("bw"))
                        return true;
            }
        }
        return bandWidth;
    }

    public static boolean isKPTInStatusbar()
    {
        boolean bandWidth = false;
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        if(null != params && params.length()>0)
        {
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 // Looks for the token "kp". The local variable name is shared with the bandwidth
                 // check, but the token differs.
                 if(values[i].equalsIgnoreCase("kp"))
                        return true;
            }
        }
        return bandWidth;
    }
    
    public static boolean isLEDInStatusbar()
    {
        boolean led = false;
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        if(null != params && params.length()>0)
        {
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 if(values[i].equalsIgnoreCase("led"))
                        return true;
            }
        }
        return led;
    }
    
    public static boolean isPowerInStatusbar()
    {
        boolean power = false;
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        if(null != params && params.length()>0)
        {
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 if(values[i].equalsIgnoreCase("pwr"))
                        return true;
            }
        }
        return power;
    }
    
    public static boolean isSecureIconInStatusbar()
    {
        boolean showSecureIcon = false;
        String params =  PropertyManager.getStringProperty("STATUSBAR");
        if(null != params && params.length()>0)
        {
            String[] values = params.split(",");
             for(int i=0;i< values.length;i++)
            {
                 if(values[i].equalsIgnoreCase("enc"))
                        return true;
            }
        }
        return showSecureIcon;
    }

    public static boolean isSmartCardIconInStatusbar()
    {
        boolean showSecureIcon = false;
        // The "sc" token is looked for only when isSmartCardSupported() is true. Otherwise an "sc"
        // entry is ignored and the method returns false.
        if(isSmartCardSupported())
        {
            String params =  PropertyManager.getStringProperty("STATUSBAR");
            if(null != params && params.length()>0)
            {
                String[] values = params.split(",");
                for(int i=0;i< values.length;i++)
                {
                    if(values[i].equalsIgnoreCase("sc"))
                        return true;
                }
            }
        }
        return showSecureIcon;
    }
    
    // if(CAPABILITY_RECONNECT == ENABLE) && (RECONNECT_SUPPORT == true) => reconnect is enabled
    // if(CAPABILITY_RECONNECT == ENABLE) && (RECONNECT_SUPPORT == false) => reconnect is disabled
    // if(CAPABILITY_RECONNECT != ENABLE) => reconnect is disabled
	public static boolean isReconnectSupported()
    {
        boolean reconnectSupport = false;
		// Cast to String, so a value of another type stored under this key would throw
		// ClassCastException here.
		String isCmdSupportEnable = ((String)PropertyManager.getProperty("CAPABILITY_RECONNECT"));

        // isCmdSupportEnable may be null
        if(isCmdSupportEnable != null
		   && isCmdSupportEnable.equals("ENABLE")
		   && PropertyManager.getBooleanProperty("RECONNECT_SUPPORT", true))
		{
			// RECONNECT_SUPPORT defaults to true, so with CAPABILITY_RECONNECT set to "ENABLE" and
			// RECONNECT_SUPPORT unset, reconnect counts as supported.
			reconnectSupport = true;
		}
        
        return reconnectSupport;
    }
	
    // Returns true if reconnect is configured as enabled
	public static boolean isReconnectConfig()
	{
        boolean reconnectConfig = false;
		// Matching is case-sensitive here, so "enable" is not accepted, unlike the
		// equalsIgnoreCase checks further down.
		String isCmdSupportEnable = ((String)PropertyManager.getProperty("CAPABILITY_RECONNECT"));
        
        // isCmdSupportEnable may be null
		if((isCmdSupportEnable != null)&&(isCmdSupportEnable.equals("ENABLE")))
		{
			reconnectConfig = true;
		}
		return reconnectConfig;
	}

	// Update PROPERTY_RECONNECT_VERSION from RECONNECT_VERSION
	// RECONNECT_VERSION = 0,1,2
	// PROPERTY_RECONNECT_VERSION = -1,0,1
    public static void setUpdatedReconnVersion()
	{
        int defVersion = -1;
        // A value of -1 stands for unset in both properties. RECONNECT_VERSION 2 with
        // PROPERTY_RECONNECT_VERSION unset gives updVersion 1, which is then stored.
        int cmdVersion = PropertyManager.getIntProperty("RECONNECT_VERSION", defVersion);
        int priVersion = PropertyManager.getIntProperty("PROPERTY_RECONNECT_VERSION", defVersion);
        int updVersion = priVersion;

        // only when RECONNECT_VERSION is set
        if(cmdVersion > defVersion)
		{
            // Values above 2 match no branch, so updVersion stays at the current value and nothing
            // is written.
            if(cmdVersion == 0)
			{
                updVersion = -1;
			}
            else if(cmdVersion == 1)
			{
                updVersion = 0;
			}
            else if(cmdVersion == 2)
			{
                updVersion = 1;
			}

            // Setting property in PropertyManager
            if(priVersion != updVersion)
			{
                // Written only on change, so repeated calls with the same input leave the property
                // alone.
                PropertyManager.setSilentProperty("PROPERTY_RECONNECT_VERSION", updVersion);
			}
		}
	}

    public static int getReconVersion()
    {
        int defVersion = -1;
        // Returns -1 when setUpdatedReconnVersion has never stored a value and the property is
        // absent.
        int prop = PropertyManager.getIntProperty("PROPERTY_RECONNECT_VERSION", defVersion);
        return prop;
    }

    public static boolean isSingleCursorSupported()
    {
        boolean single = PropertyManager.getBooleanProperty("SCURSOR", false);
        
        return single;
    }
    
    public static boolean isClearTextCheckSupported()
    {
        boolean isCmdSupport = false;
        String toggle = PropertyManager.getStringProperty("CAPABILITY_CLEAR_TEXT_CHECK");
        // Case-insensitive, so both "enable" and "ENABLE" turn the check on.
        if((toggle != null) && (toggle.equalsIgnoreCase("ENABLE")))
        {
            isCmdSupport = true;
        }
        return isCmdSupport;
    }

    public static boolean isVideoQualityTabSupported()
    {
        boolean isCmdSupport = false;
        String CmdSupport = PropertyManager.getStringProperty("CAPABILITY_COLORQUALITY_TAB");
        
        if((CmdSupport != null) && (CmdSupport.equalsIgnoreCase("ENABLE")))
        {
            // Requires the ASPEED platform as well. With the capability enabled on any other
            // platform, or with none set, the result is false.
            String productType = PropertyManager.getStringProperty("PLATFORM");
            if((productType != null) && (productType.equalsIgnoreCase("ASPEED")))
                isCmdSupport = true;
        }

        return isCmdSupport;
    }

    public static boolean isTempVMSupported()
    {
        boolean isCmdSupport = false;
        String reqTemp = PropertyManager.getStringProperty("CAPABILITY_VMTEMP");
        if((reqTemp != null) && (reqTemp.equalsIgnoreCase("ENABLE")))
        {
            // VMTEMP must be positive, and it defaults to 0 when unset.
            if((PropertyManager.getIntProperty("VMTEMP", 0))>0)
            isCmdSupport = true;
        }
        return isCmdSupport;
    }
    
    public static boolean isColorModeMenuSupported()
    {
        boolean isSupportedInCMD = false;
        String toggle = PropertyManager.getStringProperty("CAPABILITY_COLOR_ADJUST");
        if((toggle != null) && (toggle.equalsIgnoreCase("ENABLE")))
        {
            // colorModeMenu is disabled on the ASPEED and PILOT platforms
            String productType = PropertyManager.getStringProperty("PLATFORM");
            // A null PLATFORM falls to the else branch, so an enabled capability with no platform
            // set yields true.
            if((productType != null) && ((productType.equalsIgnoreCase("ASPEED")) 
            		|| (productType.equalsIgnoreCase("PILOT"))))
            {
                isSupportedInCMD = false;
            }else
                isSupportedInCMD = true;
        }
        return isSupportedInCMD;
    }
    
    public static boolean isTempCredUserPassSupported()
    {
        boolean isTempCredUserPassSupported = false;
        // Defaults to 1, so an unset property reads as supported. Only 0 or a negative value turns
        // it off.
        if (PropertyManager.getIntProperty("TEMPUNPW", 1) > 0)
        {
            isTempCredUserPassSupported = true;
        }
        return isTempCredUserPassSupported;
    }
    
    public static boolean isAimPresentSupported()
    {
        boolean isAimPresentSupported = false;
        // Same default of 1 as TEMPUNPW: the feature is on unless AIMPRESENT is set to 0 or below.
        if (PropertyManager.getIntProperty("AIMPRESENT", 1) > 0)
        {
            isAimPresentSupported = true;
        }
        return isAimPresentSupported;
    }

    public static boolean isCustomPowerWarning()
    {
        boolean custom = false;
        // Tests bit 1 of CUSTOM. CUSTOM 3 makes both this check and isHideIPAddress true, while 2
        // makes only isHideIPAddress true.
        if((PropertyManager.getIntProperty("CUSTOM", 0) & PROP_CUSTOM_GRACEFUL_SHUTDOWN_WARN) 
    		== PROP_CUSTOM_GRACEFUL_SHUTDOWN_WARN)
        {
            custom = true;
        }
        
        return custom;
    }
    
    public static boolean isHideIPAddress()
    {
        boolean hide = false;
        // Tests bit 2 of CUSTOM, independent of the shutdown-warning bit.
        if((PropertyManager.getIntProperty("CUSTOM", 0) & PROP_CUSTOM_HIDE_IP_ADDRESS) 
    		== PROP_CUSTOM_HIDE_IP_ADDRESS)
        {
            hide = true;
        }
        
        return hide;
    }
    
    public static boolean isDVRPlayerSupported()
    {
        boolean isDVRPlayerSupported = false;

        if(PropertyManager.getStringProperty("CAPABILITY_DVR_PLAYER")!= null && PropertyManager.getStringProperty("CAPABILITY_DVR_PLAYER").equals("ENABLE"))
        {
            int dvr = PropertyManager.getIntProperty("dvr", 0);
            // A dvr value of 1 allows the player only, while 2 allows both the player and the
            // recorder check below. Any other value disables the player.
            if(dvr==1 || dvr==2)
                isDVRPlayerSupported = true;
        }

        return isDVRPlayerSupported;
    }

    public static boolean isDVRRecorderSupported()
    {
        boolean isDVRRecorderSupported = false;
        if(PropertyManager.getStringProperty("CAPABILITY_DVR_RECORDER")!= null && PropertyManager.getStringProperty("CAPABILITY_DVR_RECORDER").equals("ENABLE"))
        {
            // Only dvr 2 enables recording. The capability match is case-sensitive "ENABLE".
            if((PropertyManager.getIntProperty("dvr", 0))==2)
            isDVRRecorderSupported = true;
        }
        return isDVRRecorderSupported;
    }

    public static boolean isExportVideoSupported()
    {
        boolean isExportVideoSupported = false;
        if(PropertyManager.getStringProperty("CAPABILITY_VIDEO_EXPORT")!= null && PropertyManager.getStringProperty("CAPABILITY_VIDEO_EXPORT").equals("ENABLE"))
        {
            // The export property must equal exactly 1. An unset value reads as 0 and disables the
            // feature.
            if((PropertyManager.getIntProperty("export", 0))==1)
                isExportVideoSupported = true;
        }
        return isExportVideoSupported;

    }
    
    public static boolean isMacrosSupported()
    {
        return PropertyManager.getBooleanProperty("SOFTKEYS", false);
    }
    
    public static boolean isManualScalingSupported()
    {
        boolean isscaling = false;
        String manscale = PropertyManager.getStringProperty("CAPABILITY_MANUAL_SCALING");
        if(manscale != null && manscale.equals("ENABLE"))
        {
            // When the capability is enabled, the result is whatever man_scale holds, which is
            // false when unset.
            isscaling = PropertyManager.getBooleanProperty("man_scale", false);
        }
        return isscaling;
    }
    public static boolean isRipConnectionSupported()
    {
		boolean ripConnect = false;
		String isCmdSupportEnable = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
        
        // isCmdSupportEnable may be null
		if((isCmdSupportEnable != null)&&(isCmdSupportEnable.equals("ENABLE")))
		{
			ripConnect = true;
		}
		return ripConnect;

    }
    
    public static boolean isCertLogin()
    {
        return PropertyManager.getBooleanProperty("LEGACY_CERT_LOGIN", false);
    }
        
    public static boolean isSmartCardSupported()
    {
        // requires CAPABILITY_SMART_CARD == ENABLE and SMARTCARD == 1
        boolean singleLogin = false;
        String smartcardSupport = PropertyManager.getStringProperty("CAPABILITY_SMART_CARD");
        
        // Case-sensitive match, and SMARTCARD must be exactly 1. This result also gates
        // isSmartCardIconInStatusbar.
        if((smartcardSupport != null)&& (smartcardSupport.equals("ENABLE")))
        {
            if((PropertyManager.getIntProperty("SMARTCARD", 0))==1)
                singleLogin = true;
        }

        return singleLogin;
        
    }

    public static boolean isNotifyRelativeMouse()
    {
        return PropertyManager.getBooleanProperty("notifyrelative", false);
    }    
    
	public static double round(double unrounded, int precision){
	    // A negative precision is rejected. NaN or an infinite value makes the BigDecimal
	    // constructor throw NumberFormatException.
	    if (precision < 0) throw new IllegalArgumentException();
	    BigDecimal bd = new BigDecimal(unrounded);
	    // HALF_UP is applied to the exact binary value of the double. round(0.125, 2) gives 0.13,
	    // and round(1.2345, 2) gives 1.23.
	    bd = bd.setScale(precision, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}    

}

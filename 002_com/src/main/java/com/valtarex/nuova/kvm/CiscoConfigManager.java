/*
 * Loads a fixed set of capability flags and client settings into the global PropertyManager store.
 * setCscoCapability writes most keys unconditionally, so each call resets them. It enables the two
 * next-boot flags only when NEXTBOOT is positive, and it stores some version and interval values
 * as strings. It then calls setDefaultValues, which fills only keys that are still unset and
 * forces a few status bar, macro and security settings.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.util.CMDUtil;
import com.valtarex.util.Capability;
import com.valtarex.util.PropertyManager;

public class CiscoConfigManager implements Capability 
{
    CiscoViewerMainController ciscoController;
    public CiscoConfigManager( CiscoViewerMainController controller )
    {
        ciscoController = controller;
    }
    
    /**
     * Every key here is written without checking its current value, so a second call overwrites
     * any change made to these keys since the first call.
     */
    public void setCscoCapability()
    {        
        PropertyManager.setProperty( "CAPABILITY_CAP_TOFILE", "ENABLE" );

        PropertyManager.setProperty( "CAPABILITY_REFRESH", "ENABLE" );
        
        
        PropertyManager.setProperty( "CAPABILITY_FIT", "ENABLE" );
        
        PropertyManager.setProperty( "CAPABILITY_FULLSCREEN", "ENABLE" );
           
        PropertyManager.setProperty( "CAPABILITY_USER_CREATED_MACROS", "ENABLE" );
        
        PropertyManager.setProperty( "CAPABILITY_STATS", "ENABLE" );

        PropertyManager.setProperty( "CAPABILITY_VM", "ENABLE" );

        PropertyManager.setProperty( "CAPABILITY_SESSION_SHARING", "ENABLE" );

        PropertyManager.setProperty( "CAPABILITY_SESSION_OPTIONS", "ENABLE" );

        PropertyManager.setProperty( "CAPABILITY_HOTKEYS", "ENABLE" );

        PropertyManager.setProperty( "CAPABILITY_SERVER_MACROS", "ENABLE" );    
        
        PropertyManager.setProperty( "CAPABILITY_CLEAR_TEXT_CHECK", "ENABLE" );

        PropertyManager.setProperty( "CAPABILITY_VIDEO_SLALING", "ENABLE" );
        PropertyManager.setProperty( "CAPABILITY_SLALING_VIA_MENU", "ENABLE" );
        PropertyManager.setProperty( "CAPABILITY_SECURITY_TAB", "ENABLE" );

        PropertyManager.setProperty( "CAPABILITY_WARN_CLEAR_TEXT", "ENABLE" ); 

        PropertyManager.setProperty( "CAPABILITY_MINIMODE", "ENABLE" ); 

        PropertyManager.setProperty( "CAPABILITY_POWER", "ENABLE" );
       
        PropertyManager.setProperty( "CAPABILITY_STATUS_BAR", "ENABLE" );     
        
        PropertyManager.setProperty( "CAPABILITY_USB_RESET", "ENABLE" );

        
        // This is the only CAPABILITY_ key this method turns off; every other capability key set
        // here is enabled.
        PropertyManager.setProperty( "CAPABILITY_MOUSE_KEYBOARD_USB_RESET", "DISABLE" );
        
        PropertyManager.setProperty( "CAPABILITY_MAP_FOLDER", "ENABLE" );

        PropertyManager.setProperty( "CAPABILITY_USER_LIST", "ENABLE" ); 
        
        PropertyManager.setProperty( "CAPABILITY_CHAT", "ENABLE" ); 
        
        PropertyManager.setSilentProperty( "CAPABILITY_USE_SESSIONID_FORCLIENTID", "ENABLE" );
        
        // NEXTBOOT is read as an int with default 0. A value such as 2 enables both next-boot
        // flags. A value of 0, a negative value or an absent key leaves those flags untouched
        // rather than writing DISABLE.
        if ( PropertyManager.getIntProperty( "NEXTBOOT", 0 ) > 0)
        {
            PropertyManager.setProperty( "CAPABILITY_NEXT_BOOT", "ENABLE" );
            PropertyManager.setProperty( "CAPABILITY_NEXT_BOOT_FLATMENU", "ENABLE" );
        }
       
        PropertyManager.setProperty( "CAPABILITY_DISABLE_SCROLLWHEEL_FIX", "ENABLE" );
        PropertyManager.setProperty( "CAPABILITY_MULIPLE_CLIENTS_INSTANCES", "ENABLE" );
        PropertyManager.setProperty( "CAPABILITY_RECONNECT", "ENABLE" );
        // The reconnect version is stored before CMDUtil.setUpdatedReconnVersion() is called, and
        // it is stored as a string rather than a number.
        PropertyManager.setSilentProperty( "PROPERTY_RECONNECT_VERSION", "1" );
        CMDUtil.setUpdatedReconnVersion();
        // These numeric settings are stored as strings ("102", "20"), so readers must parse them
        // rather than cast them to a number type.
        PropertyManager.setSilentProperty( "PROPERTY_APCP_VERSION", "102" );
        PropertyManager.setSilentProperty( "PROPERTY_LITIMEOUT_INTERVAL", "20" );
        PropertyManager.setSilentProperty( "PROPERTY_HBTIMEOUT_INTERVAL", "20" );
	PropertyManager.setSilentProperty( "CAPABILITY_ENABLE_VMEDIA_IN_READ_ONLY", "ENABLE" );
        PropertyManager.setSilentProperty( "CAPABILITY_MACRO_DLG_DROPDOWN", "ENABLE" );
        PropertyManager.setSilentProperty( "CAPABILITY_CTRL_ALT_DEL_ON_MENU_TOP", "ENABLE" );
        PropertyManager.setSilentProperty( "CAPABILITY_DVR_PLAYER", "ENABLE" );
        PropertyManager.setSilentProperty( "CAPABILITY_DVR_RECORDER", "ENABLE" );
	PropertyManager.setSilentProperty( "CAPABILITY_VIDEO_EXPORT", "ENABLE" );
        PropertyManager.setSilentProperty( "CAPABILITY_CERTIFICATE_SECURITY_TAB", "ENABLE" );
        // Unlike the ENABLE strings around it, this value is a Boolean object, and each call
        // resets it to false.
        PropertyManager.setSilentProperty ("KEYBOARD_PASSTHROUGH", Boolean.FALSE);

        PropertyManager.setSilentProperty( "CAPABILITY_ENABLE_POWER_IN_READ_ONLY", "ENABLE");

        PropertyManager.setSilentProperty("CAPABILITY_SUPPORT_PILOT2", "ENABLE");
        PropertyManager.setSilentProperty( "CAPABILITY_EXPIRED_CERTIFICATE_CONTINUE", "ENABLE");
        PropertyManager.setSilentProperty( "CAPABILITY_CANCEL_DELAY", "ENABLE");

        PropertyManager.setSilentProperty ("CAPABILITY_SECUREVMEDIA", "ENABLE");
        PropertyManager.setSilentProperty ("CAPABILITY_PASTETEXT", "ENABLE");
    
        PropertyManager.setSilentProperty("CAPABILITY_HIDE_EMPTY_SERVER_MACRO_MENU", "ENABLE");
        
        // Runs last, after every capability key is written; none of its keys overlap with the ones
        // above.
        setDefaultValues();
    }

    /**
     * Sets default values for properties that have not been set yet, and
     * applies the fixed status bar, macro and security settings.
     */
    private void setDefaultValues()
    {
        // Each null-guarded default applies only when the key is absent, so a value already
        // present is kept. The defaults mix Integer and Boolean types (VM_STYLE 0, POWER true), so
        // each reader must cast to the type used here.
        if (PropertyManager.getProperty("VM_STYLE") == null)
            PropertyManager.setSilentProperty("VM_STYLE", 0);
        
        if (PropertyManager.getProperty("F1") == null)
            PropertyManager.setSilentProperty("F1", 1);
        
        if (PropertyManager.getProperty("VM_MAP_FOLDER") == null)
            PropertyManager.setSilentProperty("VM_MAP_FOLDER", 1);
        
        
        if (PropertyManager.getProperty("POWER") == null)
            PropertyManager.setSilentProperty("POWER", true);
        
        if (PropertyManager.getProperty("miniMode") == null)
            PropertyManager.setSilentProperty("miniMode", 1);
        
        // SCALING becomes the boxed Integer 21 only when no value exists yet.
        if (PropertyManager.getProperty("SCALING") == null)
            PropertyManager.setSilentProperty("SCALING", new Integer(21));
        
        // PROPERTY_STATUS_BAR, MAX_CUSTOM_MACRO_NUM and the last three keys are written
        // unconditionally, so they replace any existing value, unlike the guarded defaults beside
        // them.
        PropertyManager.setSilentProperty("PROPERTY_STATUS_BAR", "enc");
        if (PropertyManager.getProperty("SCURSOR") == null)
            PropertyManager.setSilentProperty("SCURSOR", true);
        
        PropertyManager.setSilentProperty("MAX_CUSTOM_MACRO_NUM", new Integer(6));
        if (PropertyManager.getProperty("SOFTKEYS") == null)
                PropertyManager.setSilentProperty("SOFTKEYS", true);
        
        // The value uses OpenSSL-style cipher-list syntax, where "!" excludes the named family; it
        // starts from ALL and removes the listed ones.
        PropertyManager.setSilentProperty("PROPERTY_CIPHER_STRING", "ALL:!RC2:!RC4:!DES:!3DES:!SSLv2:!eNULL:!aNULL");
        PropertyManager.setSilentProperty("PROPERTY_PREFS_STRING", "TLSv1");
        PropertyManager.setSilentProperty("DEFAULT_SCALING_MENU_VALUE", true);
    }

}

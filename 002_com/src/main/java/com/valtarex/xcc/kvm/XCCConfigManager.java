/*
 * Publishes the viewer's feature set into the shared PropertyManager store. setXCCCapability
 * writes ENABLE under each capability key, some through setProperty and most of the later ones
 * through setSilentProperty. It also fixes the reconnect and protocol version strings, then ends
 * by calling setDefaultValues. That helper fills user-adjustable settings only where no value
 * exists yet, and then overwrites a fixed group of settings on every call.
 */
package com.valtarex.xcc.kvm;

import com.valtarex.util.CMDUtil;
import com.valtarex.util.Capability;
import com.valtarex.util.PropertyManager;

public class XCCConfigManager implements Capability{
	XCCViewerMainController xccController;

	public XCCConfigManager(XCCViewerMainController xccController){
		this.xccController = xccController;
	}

	/**
	 * Called from XCCViewerMainController.initialize after the base initialize has run, so these
	 * writes come after anything that step stored.
	 */
	public void setXCCCapability(){
               PropertyManager.setProperty("CAPABILITY_CAP_TOFILE", "ENABLE");
               PropertyManager.setProperty("CAPABILITY_COLOR_ADJUST", "ENABLE");

		PropertyManager.setProperty("CAPABILITY_COLOR_EXTEND", "ENABLE");

                PropertyManager.setProperty("CAPABILITY_REFRESH", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_FIT", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_FULLSCREEN", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_VIDEO_SLALING", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_SLALING_VIA_MENU", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_MINIMODE", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_STATUS_BAR", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_USER_CREATED_MACROS", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_STATS", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_LAUNCH_RDP", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_VM", "ENABLE");
 
                PropertyManager.setProperty("CAPABILITY_SESSION_SHARING", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_KVM_PREEMPT", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_POWER", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_SESSION_OPTIONS", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_HOTKEYS", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_SERVER_MACROS", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_CREATE_SMALLER_IMAGE", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_USB_RESET", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_MAP_FOLDER", "ENABLE");

                // From here most keys go through setSilentProperty rather than setProperty;
                // CAPABILITY_RECONNECT is the only setProperty call in this group.
                PropertyManager.setSilentProperty("CAPABILITY_DVR_PLAYER", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_DVR_RECORDER", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_RDOC", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_VM_MOUNT_ONLY", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_CHAT", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_USE_SESSIONID_FORCLIENTID", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_USER_LIST", "ENABLE");
                PropertyManager.setProperty("CAPABILITY_RECONNECT", "ENABLE");
                PropertyManager.setSilentProperty("PROPERTY_RECONNECT_VERSION", "1");
                // Called only once both reconnect entries are already in the store.
                CMDUtil.setUpdatedReconnVersion();
                PropertyManager.setSilentProperty("PROPERTY_APCP_VERSION", "102");
                PropertyManager.setSilentProperty("CAPABILITY_VIDEO_EXPORT", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_CERTIFICATE_SECURITY_TAB", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_EXPIRED_CERTIFICATE_CONTINUE", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_VIRTUAL_KEYBOARD", "ENABLE");
                PropertyManager.setSilentProperty("CAPABILITY_MANUAL_SCALING", "ENABLE");
                // Runs last, so the fixed values it writes follow all of the capability entries.
                setDefaultValues();
	}
	
	/**
	 * Each of the first seven keys is written only when getProperty returns null. For example, if
	 * SCALING already holds a value it is kept, and if it is absent it becomes Integer 21. Unlike
	 * the capability flags, these values are Integer and Boolean objects rather than strings, so
	 * readers must expect those types.
	 */
	private void setDefaultValues(){
		if(PropertyManager.getProperty("VM_STYLE")==null)
			PropertyManager.setSilentProperty("VM_STYLE",new Integer(0));

		if(PropertyManager.getProperty("POWER")==null)
			PropertyManager.setSilentProperty("POWER",new Boolean(true));

		if(PropertyManager.getProperty("F1")==null)
        	PropertyManager.setSilentProperty("F1",new Integer(1));	
	
		if(PropertyManager.getProperty("miniMode")==null)
        	PropertyManager.setSilentProperty("miniMode",new Integer(1));	

		if(PropertyManager.getProperty("SCALING")==null)
        	PropertyManager.setSilentProperty("SCALING",new Integer(21));	        	
                
		if(PropertyManager.getProperty("SCURSOR")==null)
			PropertyManager.setSilentProperty("SCURSOR",new Boolean(true));

		if(PropertyManager.getProperty("SOFTKEYS")==null)
			PropertyManager.setSilentProperty("SOFTKEYS",new Boolean(true));
		
		// From here values are written unconditionally, replacing whatever was stored before.
		PropertyManager.setSilentProperty("PROPERTY_STATUS_BAR","led");
		PropertyManager.setSilentProperty("PROPERTY_DROC_VERSION", "2");
		PropertyManager.setSilentProperty("MAX_CUSTOM_MACRO_NUM",new Integer(4));
		// Colon-separated list of two cipher names held as a single string.
		PropertyManager.setSilentProperty("PROPERTY_CIPHER_STRING","AES128:AES256");
		PropertyManager.setSilentProperty("DEFAULT_SCALING_MENU_VALUE",new Boolean(true));
                /*** Fixed initial window resize & expansion ***/
                PropertyManager.setSilentProperty("FIXED_INIT_WINDOW_SIZE",new Boolean(true));
                /*** Fixed final window resize  ***/
                PropertyManager.setSilentProperty("FIXED_WINDOW_SIZE",new Boolean(true));
                PropertyManager.setSilentProperty("VM_MAP_FOLDER", new Integer(1));
               
                
	}
}

/*
 * Resolves display names for the DSR IQ, server and appliance by calling the same-named static
 * method of an optional branding class through reflection, passing bStandardName along. When that
 * class, method or call is unavailable or fails, the name comes from the resource bundle instead,
 * and that fallback ignores bStandardName.
 */
package com.valtarex.vm;

import com.valtarex.lib.util.ResourceManager;

import java.lang.reflect.Method;

/**
 * Determines the brand names used by virtual media.  The names are taken by reflection from the
 * 'AVWorksBranding' class when it is available, otherwise from the resource file.
 *
 */
public class BrandNaming {
    /**
     * The bundle name comes from the ResourceFile system property, read once at class load, with
     * com.valtarex.vm.Res as the default.
     */
    final static ResourceManager RES = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));
    
    public static String getDsrIqName(boolean bStandardName) { 
        String strDsrIqName = "";
        
        try{
            Class av = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
            Method methodDsrIqName = av.getMethod("getDsrIqName", new Class[] {boolean.class});
            // invoke gets a null receiver, so the target must be static; any exception, including
            // a failed cast of the result, lands in the catch.
            strDsrIqName = (String)methodDsrIqName.invoke(null, new Object[] {new Boolean(bStandardName)});
        } catch (Exception e) {
            strDsrIqName = RES.getString("VirtualMedia_Standard_DSRIQ_Name");
        }
            
        return strDsrIqName;
    }

    public static String getServerName(boolean bStandardName) { 
        String strServerName = "";
        
        try{
            Class av = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
            Method methodServerName = av.getMethod("getServerName", new Class[] {boolean.class});
            strServerName =  (String)methodServerName.invoke(null, new Object[] {new Boolean(bStandardName)});
            
        } catch (Exception e) {
            strServerName = RES.getString("VirtualMedia_Standard_Server_Name");
        }
        
        return strServerName;
    }
    
	public static String getApplianceName( boolean bStandardName ) {
		String strApplianceName = "";
		
		try{
			Class av = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
			Method methodApplianceName = av.getMethod("getApplianceName", new Class[] {boolean.class});
			strApplianceName =  (String)methodApplianceName.invoke(null, new Object[] {new Boolean(bStandardName)});
			
		} catch (Exception e) {
			strApplianceName = RES.getString("VirtualMedia_Standard_Appliance_Name");
		}
		
		return strApplianceName;
	}
}

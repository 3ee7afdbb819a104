package com.valtarex.lib.win32;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Rectangle;

/**
 * This class loads and handles the native functions within the avctUtil.dll
 * Library.
 */
public class Win32Library
{
    /**
     * This will query the Operating System for the desktop working rectangle.
     */
    public native String GetDesktopWorkArea();
    
    /**
     * This will query the Operating System for the default web browser
     */
    public native String GetDefaultBrowser();
    
    /**
     * This will query the Operating System for "shell folder" paths.
     */
    public native String GetSpecialFolderPath(int a_nCSIDLFolder);
    
    /** Determines if the Win32 Library is loaded. This is a static variable to
     * prevent needing an object reference to determine library availability.
     */
    private static boolean m_bAvctWin32LibLoaded = false;   
    
    static {
        Trace.logInfo("Win32Library", "Loading avctUtil.dll");        
        try {
            // Loading happens once, when the class is first used; on failure the flag stays false
            // and every native wrapper that checks it throws instead.
            System.loadLibrary("avctUtil");
            m_bAvctWin32LibLoaded = true;
            Trace.logInfo("Win32Library", "avctUtil.dll Loaded successfully");                
        } catch (java.lang.LinkageError l_E) {
            Trace.logError("Win32Library", "LinkageError");                        
        } catch (java.lang.SecurityException l_SE) {
            Trace.logError("Win32Library", "SecurityException");        
        } catch (Exception l_e) {            
            Trace.logError("Win32Library", " FAILED to load avctUtil.dll", l_e);        
        }        
    }

    /** 
     * Default Win32 Library Loader.
     */
    public Win32Library() {}

    
    /** 
     * Return the Desktop working rectangle.
     * 
     * @return rectangle bounds of the work area
     * @throws ExceptionRequestFailed if the library is not loaded or the call is unsuccessful
     */
    public Rectangle getDesktopWorkArea()
        throws ExceptionRequestFailed
    {        
        if (!m_bAvctWin32LibLoaded) {
            Trace.logError("Win32Library", "GetWorkArea Failed - DLL Not Loaded");                        
            throw new ExceptionRequestFailed();
        }
            
        try {    
            Trace.logInfo("Win32Library", "Calling avctUtil.dll to get Work Area");
        
            String l_szValue = GetDesktopWorkArea();    
            
            Trace.logInfo("Win32Library", "Successful. WorkArea=" + l_szValue);
                        
            int l_iIdx1 = 0;
            
            // The value is formatted as "left,top,right,bottom".
            l_iIdx1 = l_szValue.indexOf(",");
            
            if (l_iIdx1 == -1) { 
                throw new ExceptionRequestFailed();
            }
            
            String l_szLeft = l_szValue.substring(0,l_iIdx1);
            l_szValue = l_szValue.substring(l_iIdx1+1,l_szValue.length());
            Trace.logInfo("Win32Library", "Left=" + l_szLeft);                                    
            int l_iLeft = Integer.parseInt(l_szLeft);
            
            l_iIdx1 = l_szValue.indexOf(",");
            if (l_iIdx1 == -1) {
                throw new ExceptionRequestFailed();
            }
            String l_szTop = l_szValue.substring(0,l_iIdx1);
            l_szValue = l_szValue.substring(l_iIdx1+1,l_szValue.length());
            Trace.logInfo("Win32Library", "Top=" + l_szTop);                                    
            int l_iTop = Integer.parseInt(l_szTop);

            l_iIdx1 = l_szValue.indexOf(",");
            if (l_iIdx1 == -1) {
                throw new ExceptionRequestFailed();
            }
            String l_szRight = l_szValue.substring(0,l_iIdx1);
            l_szValue = l_szValue.substring(l_iIdx1+1,l_szValue.length());
            Trace.logInfo("Win32Library", "Right=" + l_szRight);                                    
            int l_iRight = Integer.parseInt(l_szRight);
            Trace.logInfo("Win32Library", "Bottom=" + l_szValue);                                    
            int l_iBottom = Integer.parseInt(l_szValue);
                                                    
            // Rectangle wants width and height, so they are derived from the edges:
            // "0,0,1920,1040" gives a rectangle at 0,0 sized 1920x1040.
            Rectangle l_Rect = new Rectangle(l_iLeft, l_iTop, 
                                             l_iRight - l_iLeft, 
                                             l_iBottom - l_iTop);
                                             
            Trace.logInfo("Win32Library", "Returning Work Area " + l_Rect.toString());
                                             
            return l_Rect;
        } catch (Exception l_e) {
            Trace.logError("Win32Library", "GetWorkArea Failed", l_e);
            throw new ExceptionRequestFailed();
        }
    }
    
    /** 
     * Return the special folder path.
     * 
     * @throws ExceptionRequestFailed if the call is unsuccessful
     */
    public String getSpecialFolderPath(int a_nCSIDLID)
        throws ExceptionRequestFailed
    {        
        try {    
            Trace.logInfo("Win32Library", "Calling avctUtil.dll to get FolderPath");
        
            // As in the other wrappers, an unloaded library is reported as a failed request.
            if (!m_bAvctWin32LibLoaded) {
                throw new ExceptionRequestFailed();
            }
            String l_szValue = GetSpecialFolderPath(a_nCSIDLID);    
            
            Trace.logInfo("Win32Library", "Successful. FolderPath=" + l_szValue);
                        
            return l_szValue;
        } catch (Exception l_e) {
            Trace.logError("Win32Library", "FolderPath Failed", l_e);
            throw new ExceptionRequestFailed();
        }
    }
    
    /**
     * Retrieves the default web browser by querying the Operating System
     */
    public String getDefaultBrowser() throws ExceptionRequestFailed
    {        
        if (!m_bAvctWin32LibLoaded) {
            Trace.logError("Win32Library", "GetDefaultBrowser Failed - DLL Not Loaded");                        
            throw new ExceptionRequestFailed();
        }
            
        try {    
            Trace.logInfo("Win32Library", "Calling avctUtil.dll to get Default Browser");
        
            String l_szValue = GetDefaultBrowser();    
            
            Trace.logInfo("Win32Library", "GetDefaultBrowser Successful. Return=" + l_szValue);
                        
            return l_szValue;
        } catch (Exception l_e) {
            Trace.logError("Win32Library", "GetDefaultBrowser Failed", l_e);
            throw new ExceptionRequestFailed();
        }
    }
    
    /**
     * Is avctUtil.dll loaded?
     */
    public static boolean isWin32LibLoaded() { return m_bAvctWin32LibLoaded; }    
}
